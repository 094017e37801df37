package com.dalrevex.sdk.http.request;

/**
 * Asks for one announcement of a server.
 */
public class GetAnnouncementDetail extends UnionReqBody {
    public String serverId;
    public int id;

    public GetAnnouncementDetail(String serverId, int id) {
        this.serverId = serverId;
        this.id = id;
    }
}
