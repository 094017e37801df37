// Stand-in for the Facebook SDK's com.facebook.share.ShareApi: a share posts at once and answers with a new post id.
package com.facebook.share;

import com.facebook.FacebookCallback;
import com.facebook.share.model.SharePhotoContent;

import java.util.UUID;

public final class ShareApi {
    public static void share(SharePhotoContent shareContent, FacebookCallback<Sharer.Result> callback) {
        callback.onSuccess(new Sharer.Result(UUID.randomUUID().toString()));
    }
}
