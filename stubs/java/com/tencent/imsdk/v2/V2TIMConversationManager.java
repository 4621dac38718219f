// Stand-in for the Tencent IM SDK's V2TIMConversationManager: the logged-in user's conversations,
// most recent first, and the conversation listener.
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMConversationManager {
    V2TIMConversationManager() {
    }

    public void setConversationListener(V2TIMConversationListener listener) {
        IMServer.convListener = listener;
    }

    public void getConversationList(long nextSeq, int count, V2TIMValueCallback<V2TIMConversationResult> callback) {
        IMServer.User me = IMServer.me();
        if (me == null) {
            IMServer.fail(callback, IMServer.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<V2TIMConversation> all = IMServer.conversations(me);
        int from = (int) Math.min(nextSeq, all.size());
        int to = Math.min(from + count, all.size());
        IMServer.ok(callback, new V2TIMConversationResult(all.subList(from, to)));
    }
}
