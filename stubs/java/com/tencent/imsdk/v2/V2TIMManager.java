// Stand-in for the Tencent IM SDK's V2TIMManager: client session (init, login), profiles and C2C text
// sending, over the in-process IMServer. Results are posted to the main looper.
package com.tencent.imsdk.v2;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class V2TIMManager {
    private static final V2TIMManager INSTANCE = new V2TIMManager();
    private static final V2TIMFriendshipManager FRIENDSHIP = new V2TIMFriendshipManager();
    private static final V2TIMMessageManager MESSAGE = new V2TIMMessageManager();
    private static final V2TIMConversationManager CONVERSATION = new V2TIMConversationManager();

    private V2TIMManager() {
    }

    public static V2TIMManager getInstance() {
        return INSTANCE;
    }

    public static V2TIMFriendshipManager getFriendshipManager() {
        return FRIENDSHIP;
    }

    public static V2TIMMessageManager getMessageManager() {
        return MESSAGE;
    }

    public static V2TIMConversationManager getConversationManager() {
        return CONVERSATION;
    }

    /** Starts a new client session: drops the listeners and login of any earlier one, then connects. */
    public boolean initSDK(Context context, int sdkAppID, V2TIMSDKConfig config, V2TIMSDKListener listener) {
        // sdkAppID and config are ignored, so this always returns true and reports a connection,
        // unlike the SDK, which needs a valid sdkAppID to connect.
        IMServer.loginUser = null;
        IMServer.friendListener = null;
        IMServer.convListener = null;
        IMServer.msgListeners.clear();
        if (listener != null) {
            IMServer.post(listener::onConnecting);
            IMServer.post(listener::onConnectSuccess);
        }
        return true;
    }

    public void login(String userID, String userSig, V2TIMCallback callback) {
        // Any non-empty userSig is accepted, unlike the SDK, which verifies the signature before
        // logging in.
        if (userID == null || userID.isEmpty() || userSig == null || userSig.isEmpty()) {
            IMServer.fail(callback, 70003, "invalid userID or userSig");
            return;
        }
        IMServer.ok(callback);
        IMServer.login(userID);
    }

    public String getLoginUser() {
        return IMServer.loginUser;
    }

    public void getUsersInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMUserFullInfo>> callback) {
        if (IMServer.me() == null) {
            IMServer.fail(callback, IMServer.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<V2TIMUserFullInfo> list = new ArrayList<>();
        for (String id : userIDList) {
            IMServer.User u = IMServer.users.get(id);
            if (u != null) list.add(IMServer.profile(u));
        }
        IMServer.ok(callback, list);
    }

    /** Sets only the fields whose setters were called on info. */
    public void setSelfInfo(V2TIMUserFullInfo info, V2TIMCallback callback) {
        IMServer.User me = IMServer.me();
        if (me == null) {
            IMServer.fail(callback, IMServer.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        if ((info.setFields & V2TIMUserFullInfo.NICK) != 0) me.nick = info.nickName;
        if ((info.setFields & V2TIMUserFullInfo.GENDER) != 0) me.gender = info.gender;
        if ((info.setFields & V2TIMUserFullInfo.ALLOW_TYPE) != 0) me.allowType = info.allowType;
        IMServer.ok(callback);
    }

    public String sendC2CTextMessage(String text, String userID, V2TIMValueCallback<V2TIMMessage> callback) {
        int error = IMServer.sendError(userID);
        if (error != 0) {
            IMServer.fail(callback, error, error == IMServer.ERR_NO_USER ? "user not found" : "not logged in");
            return null;
        }
        V2TIMMessage msg = IMServer.send(text, userID, V2TIMMessage.V2TIM_PRIORITY_DEFAULT);
        IMServer.ok(callback, msg);
        return msg.getMsgID();
    }
}
