package com.dalrevex.sdk.http.request;

/**
 * Asks for a page of a server's announcements.
 */
public class GetAnnouncementList extends UnionReqBody {
    public String serverId;
    public int pageSize;
    public int index;

    public GetAnnouncementList(String serverId, int pageSize, int index) {
        this.serverId = serverId;
        this.pageSize = pageSize;
        this.index = index;
    }
}
