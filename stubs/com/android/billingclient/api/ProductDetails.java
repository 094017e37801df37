// Stand-in for Google Play Billing's ProductDetails: a catalogue entry of the Play Billing stand-in, priced from micros and a currency code.
package com.android.billingclient.api;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public final class ProductDetails {

    public @interface RecurrenceMode {
        int INFINITE_RECURRING = 1;
        int FINITE_RECURRING = 2;
        int NON_RECURRING = 3;
    }

    private final String productId;
    private final String productType;
    private final OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;
    private final List<SubscriptionOfferDetails> subscriptionOfferDetails;

    /** A subscription (billingPeriod set) gets one base plan; anything else is a one-time product. */
    ProductDetails(String productId, String productType, long priceAmountMicros, String currencyCode, String billingPeriod) {
        this.productId = productId;
        this.productType = productType;
        String formattedPrice = format(priceAmountMicros, currencyCode);
        if (billingPeriod == null) {
            oneTimePurchaseOfferDetails = new OneTimePurchaseOfferDetails(formattedPrice, currencyCode);
            subscriptionOfferDetails = null;
        } else {
            oneTimePurchaseOfferDetails = null;
            PricingPhase phase = new PricingPhase(priceAmountMicros, formattedPrice, currencyCode, billingPeriod);
            // A subscription gets one base-plan offer with one phase and a fresh random UUID as
            // its token, whereas Play Billing can list several offers and phases and issues its
            // own tokens.
            subscriptionOfferDetails = Collections.singletonList(new SubscriptionOfferDetails(UUID.randomUUID().toString(), phase));
        }
    }

    private static String format(long priceAmountMicros, String currencyCode) {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        format.setCurrency(Currency.getInstance(currencyCode));
        return format.format(BigDecimal.valueOf(priceAmountMicros, 6));
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimePurchaseOfferDetails;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOfferDetails;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final String formattedPrice;
        private final String priceCurrencyCode;

        OneTimePurchaseOfferDetails(String formattedPrice, String priceCurrencyCode) {
            this.formattedPrice = formattedPrice;
            this.priceCurrencyCode = priceCurrencyCode;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String offerToken, PricingPhase phase) {
            this.offerToken = offerToken;
            this.pricingPhases = new PricingPhases(Collections.singletonList(phase));
        }

        /** A base plan has no offer id. */
        public String getOfferId() {
            return null;
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> pricingPhaseList;

        PricingPhases(List<PricingPhase> pricingPhaseList) {
            this.pricingPhaseList = pricingPhaseList;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    public static final class PricingPhase {
        private final long priceAmountMicros;
        private final String formattedPrice;
        private final String priceCurrencyCode;
        private final String billingPeriod;

        PricingPhase(long priceAmountMicros, String formattedPrice, String priceCurrencyCode, String billingPeriod) {
            this.priceAmountMicros = priceAmountMicros;
            this.formattedPrice = formattedPrice;
            this.priceCurrencyCode = priceCurrencyCode;
            this.billingPeriod = billingPeriod;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }

        public String getBillingPeriod() {
            return billingPeriod;
        }

        /** The base plan renews until cancelled. */
        public int getRecurrenceMode() {
            // The mode is fixed here, whereas Play Billing reports each phase's own mode, such as
            // FINITE_RECURRING for an introductory price.
            return RecurrenceMode.INFINITE_RECURRING;
        }

        /** Infinitely recurring phases have no cycle count. */
        public int getBillingCycleCount() {
            return 0;
        }
    }
}
