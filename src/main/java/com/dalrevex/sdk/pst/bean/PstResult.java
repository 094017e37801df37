package com.dalrevex.sdk.pst.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The purchase channel check: psts picks the path ("2" web page, "3" channel picker).
 */
public class PstResult implements Serializable {
    public String psts;
    public List<PstChannel> pstChannelList;

    public static class PstChannel implements Serializable {
        public String icon;
        public String name;
        public int cft;
        public String ad;
    }
}
