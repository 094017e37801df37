/*
 * Reformats a store-formatted price string. ASCII letters are removed, and for the currency codes
 * held in transferFormat the currency symbol is moved from the front to the end of the amount.
 */
package com.dalrevex.sdk.billing.utils;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 价格工具类
 */
public class PriceUtils {

    /**
     * Keyed by ISO currency code; targetCurrencyCode only tests whether a code is one of these
     * keys.
     */
    private static final HashMap<String, String> transferFormat;

    static {

        transferFormat = new HashMap<>();
        //捷克共和国 CZK K&#269;
        transferFormat.put("CZK", "Kč");

        //欧元区（欧盟） EUR €
        transferFormat.put("EUR", "€");

        //匈牙利 HUF Ft
        transferFormat.put("HUF", "Ft");

        //摩洛哥 MAD د.م.
        transferFormat.put("MAD", "د.م.");

        //波兰 PLN z&#322;
        transferFormat.put("PLN", "zł");

        //俄罗斯 RUB &#1088;.
        transferFormat.put("RUB", "р.");

        //瑞典 SEK kr
        transferFormat.put("SEK", "kr");

        //泰国 THB &#3647;
        transferFormat.put("THB", "฿");

        //越南 VND &#8363;
        transferFormat.put("VND", "₫");

    }

    public static String getTransferPrice(String price, String priceCurrencyCode) {
        String result = price;
        try {
            // Strips ASCII letters only, e.g. "US$1.99" becomes "$1.99"; non-ASCII letters stay.
            result = result.replaceAll("[a-zA-Z]","");//过滤字母
            if (targetCurrencyCode(priceCurrencyCode)) {

                // Splitting on any Unicode currency symbol leaves the amount as the last part,
                // e.g. "€1,99" gives ["", "1,99"].
                String[] parts = price.split("\\p{Sc}");

                Pattern pattern = Pattern.compile("\\p{Sc}");
                Matcher matcher = pattern.matcher(price);

                // The break means only the first symbol found counts, so "€1,99" with EUR becomes
                // "1,99€". The split and match use the original price, not the letter-stripped
                // one, and with no symbol present the stripped string is returned.
                while (matcher.find()) {
                    // matcher.group() 返回匹配到的货币符号
                    result = parts[parts.length - 1] + matcher.group();
                    break;
                }
            }
        }catch (Exception e){
            // Reached e.g. when price is null, where replaceAll throws; null then yields "".
            result = price == null ? "" : price;
        }
        return result;
    }

    private static boolean targetCurrencyCode(String priceCurrencyCode) {
        return transferFormat.containsKey(priceCurrencyCode);
    }
}
