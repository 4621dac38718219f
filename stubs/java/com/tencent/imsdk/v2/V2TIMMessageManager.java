// Stand-in for the Tencent IM SDK's V2TIMMessageManager: new-message listeners and read marks.
package com.tencent.imsdk.v2;

public class V2TIMMessageManager {
    V2TIMMessageManager() {
    }

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        IMServer.msgListeners.add(listener);
    }

    public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        IMServer.msgListeners.remove(listener);
    }

    public void markC2CMessageAsRead(String userID, V2TIMCallback callback) {
        IMServer.User me = IMServer.me();
        if (me == null) {
            IMServer.fail(callback, IMServer.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        // Marks read in the local IMServer state, not on the IM backend as the SDK does.
        IMServer.markRead(me, userID);
        IMServer.ok(callback);
    }
}
