/*
 * Turns the text output of a ping command into a PingDiagResult by scanning it line by line. Only
 * two line shapes are read. The packets transmitted summary gives count, lost packets and total
 * time, and the rtt statistics line gives min, avg and max.
 */
package com.dalrevex.sdk.http.utils.netdiagnosis.ping;

import android.util.Log;

import com.dalrevex.sdk.http.utils.netdiagnosis.bean.PingDiagResult;

public class PingDiagTools {
    //" packets transmitted, "
    private static final String packetWords = " packets transmitted";
    private static final String receivedWords = " received";
    private static final String timeWords = " time ";
    private static final String lastLinePrefix = "rtt min/avg/max/mdev = ";

    public static PingDiagResult parseResult(String result) {
        PingDiagResult pingDiagResult = new PingDiagResult();
        // The input must be non-null because split runs outside the try, while any parse error
        // inside the try stops the scan and returns the fields set so far.
        String[] lines = result.split("\n");
        //0 rtt min/avg/max/mdev = 65.790/110.794/350.739/109.340 ms total time 6554 loss rate 0%
        //1 rtt min/avg/max/mdev = 123.214/155.935/255.947/48.624 ms
        //2 7 packets transmitted, 7 received, 0% packet loss, time 888ms
        try {
            for (String line : lines) {
                if (line.contains(packetWords)) {
                	//line 7 packets transmitted, 7 received, 0% packet loss, time 888ms
                    String[] items = line.split(",");
                    // A summary line with other than four comma-separated parts is skipped.
                    if (items.length == 4) {
                        int transmitted = 0;
                        //" packets transmitted"
                        if (items[0].length() > packetWords.length()) {
                            // "7 packets transmitted" gives 7.
                            transmitted = Integer.parseInt(items[0].substring(0, items[0].length() - packetWords.length()));
                            pingDiagResult.setCount(transmitted);
                        }
                        int received = 0;
                        //" received"
                        if (items[1].length() > receivedWords.length()) {
                            received = Integer.parseInt(items[1].substring(0, items[1].length() - receivedWords.length()).trim());
                        }
                        //13 time 6561ms
                        if (items[3].length() > 8) {
                            // For " time 888ms" the first six characters are " time ", so
                            // substring(6, 9) gives "888" and total is 888.
                            long total = Long.parseLong(items[3].substring(6, items[3].indexOf("ms")).trim());
                            pingDiagResult.setTotal(total);
                        }
                        // Loss is a packet count, not the percentage: 7 transmitted and 6 received
                        // gives 1.
                        pingDiagResult.setLoss(transmitted - received);
                    }
                } else if (line.contains(lastLinePrefix)) {
                    // Dropping the prefix and the trailing " ms" from "rtt min/avg/max/mdev =
                    // 123.214/155.935/255.947/48.624 ms" leaves four slash-separated values; index
                    // 0 is min, 1 is avg, 2 is max, and mdev at index 3 is unused.
                    String[] statisticMs = line.substring(lastLinePrefix.length(), line.length() - 3).split("/");
                    if (statisticMs.length == 4) {
                        pingDiagResult.setMin(Float.parseFloat(trimNoneDigital(statisticMs[0])));
                        pingDiagResult.setMax(Float.parseFloat(trimNoneDigital(statisticMs[2])));
                        pingDiagResult.setAvg(Float.parseFloat(trimNoneDigital(statisticMs[1])));
                    }
                }
            }
        } catch (Exception e) {
            Log.d(PingDiag.TAG, "parseResult error");
        }
        
        return pingDiagResult;
    }

    /**
     * Keeps only digits and dots, so " 48.624" becomes "48.624"; null or empty input returns an
     * empty string.
     */
    private static String trimNoneDigital(String content) {
        if (content == null || content.length() == 0) {
            return "";
        }
        char[] chars = content.toCharArray();
        char[] newChars = new char[chars.length];
        int index = 0;
        for (char c : chars) {
            if ((c >= '0' && c <= '9') || c == '.') {
                newChars[index++] = c;
            }
        }

        return new String(newChars, 0, index);
    }
}
