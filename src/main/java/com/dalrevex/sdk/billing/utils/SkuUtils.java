/*
 * Converts Google Play Billing ProductDetails into UnionSku objects, one per non-null map entry
 * under the same key. One-time products take their price from the one-time offer. Subscriptions
 * are scanned across every offer and pricing phase to collect the offer type, free-trial period,
 * introductory price, base-plan price and the lowest price. Each displayed price also goes through
 * PriceUtils.getTransferPrice to produce its local form.
 */
package com.dalrevex.sdk.billing.utils;

import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.dalrevex.sdk.bean.UnionConstants;
import com.dalrevex.sdk.bean.UnionSku;

import java.util.HashMap;
import java.util.Map;

public class SkuUtils {

    /**
     * 需要转换Unicode，解决部分国家货币符号无法正确识别问题
     * 捷克共和国 CZK K&#269;
     * 欧元区（欧盟） EUR €
     * 匈牙利 HUF Ft
     * 摩洛哥 MAD د.م.
     * 波兰 PLN z&#322;
     * 俄罗斯 RUB &#1088;.
     * 瑞典 SEK kr
     * 泰国 THB &#3647;
     * 越南 VND &#8363;
     */
    public static Map<String, UnionSku> skuDetails2UnionSku(Map<String, ProductDetails> skusWithSkuDetails) {
        Map<String, UnionSku> productMap = new HashMap<>(skusWithSkuDetails.size());
        for (Map.Entry<String, ProductDetails> entry : skusWithSkuDetails.entrySet()) {
            // Null values are skipped, so the result can be smaller than the input; a product type
            // that is neither in-app nor subscription still yields an entry holding only sku and
            // type.
            if(entry.getValue() == null){
                continue;
            }
            UnionSku product = new UnionSku();
            ProductDetails productDetails = entry.getValue();
            product.setSku(productDetails.getProductId());
            product.setType(productDetails.getProductType());

            // For in-app products price holds the store's formatted string and localPrice the
            // reformatted one; with no one-time offer both stay unset.
            if(TextUtils.equals(productDetails.getProductType(), BillingClient.ProductType.INAPP)) {
                if (productDetails.getOneTimePurchaseOfferDetails() != null) {
                    product.setPriceCurrencyCode(productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                    product.setPrice(productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                    product.setLocalPrice(PriceUtils.getTransferPrice(productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice(), productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode()));
                }
            }
            /**
             * productDetailsParamsList待售价有多条
             * 订阅有两种价格，一种首次优惠价
             * 一种循环价格
             */
            else if(TextUtils.equals(productDetails.getProductType(), BillingClient.ProductType.SUBS)) {
                // lowestPrice is shared by all offers of this product, so the base price fields
                // end up describing the cheapest phase across the whole subscription.
                if (productDetails.getSubscriptionOfferDetails() != null) {
                    //记录当前最低价格
                    long lowestPrice = Long.MAX_VALUE;
                    for(ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails : productDetails.getSubscriptionOfferDetails()) {
                        //获取offerId
                        if(!TextUtils.isEmpty(subscriptionOfferDetails.getOfferId())) {
                            // Tested in this order, so an id containing both "new-customer" and
                            // "upgrade" counts as new-customer; each matching offer overwrites the
                            // type, so the last matching offer in the list decides it.
                            if(subscriptionOfferDetails.getOfferId().contains("new-customer")) {
                                //新客价
                                product.setOfferType(UnionConstants.OFFER_TYPE_NEW_CUSTOMER);
                            }else if(subscriptionOfferDetails.getOfferId().contains("upgrade")) {
                                //升级
                                product.setOfferType(UnionConstants.OFFER_TYPE_UPGRADE);
                            }else if(subscriptionOfferDetails.getOfferId().contains("developer")) {
                                //固定价
                                product.setOfferType(UnionConstants.OFFER_TYPE_DEVELOPER_DETERMINED);
                            }
                        }
                        // Every phase of every offer is visited and the setters overwrite, so for
                        // each field the last qualifying phase wins. A phase at 0 micros records
                        // the free-trial period, a paid non-recurring or finite-recurring phase is
                        // taken as the introductory price, and phases of an offer with an empty id
                        // set the default price.
                        for(ProductDetails.PricingPhase pricingPhase : subscriptionOfferDetails.getPricingPhases().getPricingPhaseList()) {
                            //获取价格
                            if(pricingPhase.getPriceAmountMicros() == 0) {
                                //获取免费试用时长
                                product.setFreeBillingPeriod(pricingPhase.getBillingPeriod());
                            }else if(pricingPhase.getRecurrenceMode() == ProductDetails.RecurrenceMode.NON_RECURRING
                                    || pricingPhase.getRecurrenceMode() == ProductDetails.RecurrenceMode.FINITE_RECURRING){
                                // Introductory fields; if several offers have such phases, the
                                // values from the last one visited remain.
                                product.setBillingFormattedPrice(PriceUtils.getTransferPrice(pricingPhase.getFormattedPrice(), pricingPhase.getPriceCurrencyCode()));
                                product.setBillingCycleCount(pricingPhase.getBillingCycleCount());
                                product.setBillingRecurrenceMode(pricingPhase.getRecurrenceMode());
                            }
                            //offerId为空为默认标准价
                            if(TextUtils.isEmpty(subscriptionOfferDetails.getOfferId())) {
                                //得到标准价-应该始终是regular price
                                product.setDefaultPrice(PriceUtils.getTransferPrice(pricingPhase.getFormattedPrice(), pricingPhase.getPriceCurrencyCode()));
                            }
                            //设置基本信息为最低价
                            if(pricingPhase.getPriceAmountMicros() < lowestPrice) {
                                // Strict less-than keeps the first phase on a tie. A free phase
                                // beats any paid one, so with phases of 0, 990000 and 4990000
                                // micros, price and billingPeriod describe the 0-micros phase.
                                lowestPrice = pricingPhase.getPriceAmountMicros();
                                product.setBillingPeriod(pricingPhase.getBillingPeriod());
                                product.setPriceCurrencyCode(pricingPhase.getPriceCurrencyCode());
                                product.setPrice(pricingPhase.getFormattedPrice());
                                product.setLocalPrice(PriceUtils.getTransferPrice(pricingPhase.getFormattedPrice(), pricingPhase.getPriceCurrencyCode()));
                            }
                        }
                    }
                }

            }
            // Stored even when no price field was filled, e.g. a subscription with no offer
            // details.
            productMap.put(entry.getKey(), product);
        }
        return productMap;
    }
}
