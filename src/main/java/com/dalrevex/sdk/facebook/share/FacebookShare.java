/*
 * Routes a share request to Facebook's share dialog. A ShareLinkPicture becomes link content built
 * from its URL and quote. A local picture or a window screenshot becomes a one-photo
 * SharePhotoContent. Both paths register a result listener on one lazily created CallbackManager
 * held by the singleton. That listener reports success, cancel or error to the caller's
 * ShareCallback. The host activity must pass its onActivityResult to this class so the manager can
 * deliver the dialog's outcome. When the photo dialog cannot show, the code posts through ShareApi
 * if the current token already holds publish_actions, and otherwise toasts and reports failure.
 */
package com.dalrevex.sdk.facebook.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.dalrevex.sdk.common.utils.Toaster;
import com.dalrevex.sdk.share.ShareCallback;
import com.dalrevex.sdk.share.ShareLinkPicture;
import com.dalrevex.sdk.share.ShareLocalPicture;
import com.dalrevex.sdk.share.SharePicture;
import com.dalrevex.sdk.share.ShareScreenshotPicture;

import java.util.ArrayList;
import java.util.List;

public class FacebookShare {
	public static final int SHARE = 0xe65;

	private FacebookShare() {}

	/**
	 * Creates the single instance on first call, so every share reuses the same callbackManager
	 * and callback field.
	 */
	public static FacebookShare getInstance() {
		if (instance == null) {
			instance = new FacebookShare();
		}
		return instance;
	}

	/**
	 * Stays null until the first share, so onActivityResult forwards nothing before then.
	 */
	private CallbackManager callbackManager;
	/**
	 * Holds the callback from the most recent share call. The link-share listener reads it only
	 * when the result arrives, so a later share call decides who hears about an earlier link
	 * dialog.
	 */
	private ShareCallback callback;
	private static volatile FacebookShare instance;

	/**
	 * A ShareLinkPicture takes the link path. Any other subtype goes to the photo path. A subtype
	 * that yields no bitmap reaches the photo path with null content and fails with
	 * "SharePhotoContent is null".
	 */
	public void share(final Activity activity, SharePicture sharePicture, ShareCallback callback) {
		this.callback = callback;
		if (sharePicture instanceof ShareLinkPicture) {
			shareLinkPicture(activity, (ShareLinkPicture) sharePicture);
		} else {
			Bitmap bitmap = null;
			if (sharePicture instanceof ShareLocalPicture) {
				ShareLocalPicture shareLocalPicture = (ShareLocalPicture) sharePicture;
				bitmap = shareLocalPicture.toBitmap();
			} else if (sharePicture instanceof ShareScreenshotPicture) {
				// The drawing cache must be enabled before it is read, so that getDrawingCache
				// returns a bitmap of the window's whole decor view.
				activity.getWindow().getDecorView().setDrawingCacheEnabled(true);
				bitmap = activity.getWindow().getDecorView().getDrawingCache();
			}
			if (bitmap != null) {
				List<SharePhoto> photoList = new ArrayList<SharePhoto>();
				photoList.add(new SharePhoto.Builder().setBitmap(bitmap).build());
				shareLocalPhotoImpl(activity, callback,
						new SharePhotoContent.Builder().addPhotos(photoList).build());
			} else {
				shareLocalPhotoImpl(activity, callback, null);
			}
		}
	}

	/**
	 * The listener reports through the callback field. A user cancel is mapped to
	 * onFailure("Cancel"), and an error passes on its message. An empty URL or quote is left out
	 * of the content instead of being set.
	 */
	private void shareLinkPicture(final Activity activity, ShareLinkPicture shareLinkPicture) {
		FacebookCallback<Sharer.Result> facebookCallback = new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				Log.d("plugin-facebook", "onSuccess");
				if (result != null) {
					Log.d("plugin-facebook", "onSuccess,post id:" + result.getPostId());
				}
				if (FacebookShare.this.callback != null) {
					FacebookShare.this.callback.onSuccess("success");
				}
			}

			@Override
			public void onCancel() {
				if (FacebookShare.this.callback != null) {
					FacebookShare.this.callback.onFailure("Cancel");
				}
			}

			@Override
			public void onError(FacebookException e) {
				if (e != null) {
					Log.d("plugin-facebook", "onError:" + e.getMessage());
				}
				if (FacebookShare.this.callback != null) {
					FacebookShare.this.callback.onFailure(e.getMessage());
				}
			}
		};

		ShareDialog shareDialog = new ShareDialog(activity);
		// Both share paths register on this one manager, so a single onActivityResult entry point
		// serves whichever dialog is open.
		if (callbackManager == null) {
			callbackManager = CallbackManager.Factory.create();
		}
		shareDialog.registerCallback(callbackManager, facebookCallback);
		ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
		if (!TextUtils.isEmpty(shareLinkPicture.shareLinkUrl)) {
			builder.setContentUrl(Uri.parse(shareLinkPicture.shareLinkUrl));
		}
		if (!TextUtils.isEmpty(shareLinkPicture.quote)) {
			builder.setQuote(shareLinkPicture.quote);
		}
		ShareLinkContent shareLinkContent = builder.build();
		// When the dialog cannot show, the failure is logged and reported.
		if (ShareDialog.canShow(ShareLinkContent.class)) {
			shareDialog.show(shareLinkContent);
		} else {
			Log.e("plugin-facebook", "shareDialog.show return false!");
			if (this.callback != null) {
				this.callback.onFailure("shareDialog.show return false!");
			}
		}
	}

	/**
	 * Uses the callback passed as a parameter and captured by the listener, not the field. The
	 * order of attempts is: the share dialog, then a direct ShareApi post, then an immediate
	 * failure with a toast.
	 */
	private void shareLocalPhotoImpl(final Activity activity, final ShareCallback callback, final SharePhotoContent spc) {
		if (spc == null) {
			if (callback != null) {
				callback.onFailure("SharePhotoContent is null");
			}
			return;
		}
		FacebookCallback<Sharer.Result> facebookCallback = new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				Log.d("plugin-facebook", "onSuccess");
				if (result != null) {
					Log.d("plugin-facebook", "postId:" + result.getPostId());
				}
				if (callback != null) {
					callback.onSuccess("success");
				}
			}

			@Override
			public void onCancel() {
				Log.d("plugin-facebook", "onCancel");
				if (callback != null) {
					callback.onFailure("Cancel");
				}
			}

			@Override
			public void onError(FacebookException e) {
				Log.d("plugin-facebook", "onError");
				if (e != null) {
					Log.d("plugin-facebook", "onError:" + e.getMessage());
					e.printStackTrace();
				}
				if (callback != null) {
					callback.onFailure(e.getMessage());
				}
			}
		};

		ShareDialog shareDialog = new ShareDialog(activity);
		if (callbackManager == null) {
			callbackManager = CallbackManager.Factory.create();
		}
		shareDialog.registerCallback(callbackManager, facebookCallback);
		// ShareApi posts with the current access token and shows no dialog. Its result arrives
		// through the same facebookCallback, so the caller sees identical success and failure
		// strings on either route.
		if (ShareDialog.canShow(SharePhotoContent.class)) {
			shareDialog.show(spc);
		} else if (hasPublishPermission()) {
			// The user has already approved the permission
			ShareApi.share(spc, facebookCallback);
		} else {
			// The toast is posted to the UI thread so it works from whatever thread called share.
			// The failure callback below still runs at once on the calling thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toaster.show(activity, "facebook app is not installed");
				}
			});
			if (callback != null) {
				callback.onFailure("facebook app is not installed and no publish_actions permission");
			}
		}
	}

	/**
	 * Returns false when there is no current access token. Otherwise it returns true only if the
	 * granted permission set contains publish_actions.
	 */
	private boolean hasPublishPermission() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		return accessToken != null && accessToken.getPermissions().contains("publish_actions");
	}

	/**
	 * The host activity must call this from its own onActivityResult. The CallbackManager matches
	 * the request code to the registered dialog listener; before any share has run, this does
	 * nothing.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (callbackManager != null) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}
}
