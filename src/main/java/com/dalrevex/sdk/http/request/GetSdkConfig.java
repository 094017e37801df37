package com.dalrevex.sdk.http.request;

/**
 * Asks for the game's SDK config.
 */
public class GetSdkConfig extends UnionReqBody {
    public String gameKey;

    public GetSdkConfig(String gameKey) {
        this.gameKey = gameKey;
    }
}
