/*
 * Formats a signed byte count as a short string with a B, kB, MB, GB, TB or PB suffix, dividing by
 * 1000 or, with FLAG_IEC_UNITS, by 1024. The number of decimals depends on the scaled size and on
 * FLAG_SHORTER, and both format overloads hand off to formatBytes, the one-argument form passing
 * FLAG_SI_UNITS.
 */
package com.dalrevex.sdk.common.utils;

public class SizeFormat {

    public static final int FLAG_SHORTER = 1;

    public static final int FLAG_SI_UNITS = 4;

    public static final int FLAG_IEC_UNITS = 8;

    public static String format(long sizeBytes) {
        return format(sizeBytes, FLAG_SI_UNITS);
    }

    public static String format(long sizeBytes, int flags) {
        return formatBytes(sizeBytes, flags);
    }

    public static String formatBytes(long sizeBytes, int flags) {
        final int roundFactor;
        final String roundFormat;
        // Only the IEC bit is tested, so FLAG_SI_UNITS has no effect of its own and any flags
        // without bit 8 divide by 1000.
        if ((flags & FLAG_IEC_UNITS) != 0) {
            roundFactor = 1024;
        } else {
            roundFactor = 1000;
        }

        final boolean isNegative = (sizeBytes < 0);

        float result = isNegative ? -sizeBytes : sizeBytes;
        String suffix = "B";
        long mult = 1;

        // Each step scales once more while the value still exceeds 900, so 950 bytes becomes 0.95
        // with mult 1000 and prints as 0.95kB; PB is the last unit, so larger values stay in PB.
        if (result > 900) {
            suffix = "kB";
            mult = roundFactor;
            result = result / roundFactor;
        }
        if (result > 900) {
            suffix = "MB";
            mult *= roundFactor;
            result = result / roundFactor;
        }
        if (result > 900) {
            suffix = "GB";
            mult *= roundFactor;
            result = result / roundFactor;
        }
        if (result > 900) {
            suffix = "TB";
            mult *= roundFactor;
            result = result / roundFactor;
        }
        if (result > 900) {
            suffix = "PB";
            mult *= roundFactor;
            result = result / roundFactor;
        }

        // Unscaled bytes and values of 100 or more get no decimals, and FLAG_SHORTER trims to one
        // decimal below 10 and none from 10 up.
        if (mult == 1 || result >= 100) {
            roundFormat = "%.0f";
        } else if (result < 1) {
            roundFormat = "%.2f";
        } else if (result < 10) {
            if ((flags & FLAG_SHORTER) != 0) {
                roundFormat = "%.1f";
            } else {
                roundFormat = "%.2f";
            }
        } else {
            if ((flags & FLAG_SHORTER) != 0) {
                roundFormat = "%.0f";
            } else {
                roundFormat = "%.2f";
            }
        }

        // String.format uses the default locale, so the decimal separator can differ between
        // devices.
        String roundedString = String.format(roundFormat, isNegative ? -result : result);
        return roundedString + suffix;
    }

}
