/*
 * Declares the account operations the SDK offers to the game. Each one takes the calling Activity
 * and reports its outcome through a Dispatcher, typed UnionUser where a user results and None
 * where only success or failure matters.
 */
package com.dalrevex.sdk.ucenter;

import android.app.Activity;

import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.interfaces.Dispatcher;

/**
 * 账号中心接口: account sign-in, binding, passwords, deletion and the profile UI.
 */
public interface UserCenterApi {

    void signInWithGID(Activity activity, Dispatcher<UnionUser> dispatcher);

    void signInWithAccount(Activity activity, String userName, String password, Dispatcher<UnionUser> dispatcher);

    void bindWithAccount(Activity activity, String userName, String password, String captcha, Dispatcher<UnionUser> dispatcher);

    void sendGuardCode(Activity activity, String email, Dispatcher<None> dispatcher);

    void forgotPassword(Activity activity, String userName, String newPassword, String emailCode, Dispatcher<None> dispatcher);

    void changePassword(Activity activity, String oldPassword, String newPassword, Dispatcher<None> dispatcher);

    void revokeAccount(Activity activity, Dispatcher<None> dispatcher);

    /**
     * Unlike the other calls, this takes three dispatchers, one for each outcome the profile
     * screen can end in, together with the role to show.
     */
    void startProfile(Activity activity, UnionRole role, Dispatcher<UnionUser> changeOtherUserCallback, Dispatcher<UnionUser> bindGIdCallback, Dispatcher<None> logoutCallback);
}
