/*
 * Parses an XML file from assets into a flat map from element name to text content; parse and I/O
 * errors propagate to the caller.
 */
package com.elrebex.utils;

import android.content.Context;
import android.util.Xml;

import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * XML工具类
 */
public class XmlTools {

    /**
     * 读取XML配置文件
     */
    public static HashMap<String, String> readXml(Context context, String xml) throws Exception {
        HashMap<String, String> map = new HashMap<>();
        try (InputStream inputStream = context.getAssets().open(xml)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "utf-8");
            int type = parser.getEventType();
            // This moves past the root start tag while type still holds START_DOCUMENT. As a
            // result, the root never becomes an entry and only the elements inside it are read.
            parser.next();
            while (type != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG) {
                    // A repeated element name keeps the last value read.
                    map.put(parser.getName(), parser.nextText());
                }
                type = parser.next();
            }
        }
        return map;
    }
}
