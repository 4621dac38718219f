// Stand-in for the Tencent IM SDK's old-API TIMConversation: sends a message's text into the same
// in-process store as V2TIMManager; it arrives as a V2TIMMessage (priority High -> 1). Results are
// posted to the main looper.
package com.tencent.imsdk;

import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.v2.IMServer;
import com.tencent.imsdk.v2.V2TIMMessage;

public class TIMConversation {
    private final String peer;

    TIMConversation(String peer) {
        this.peer = peer;
    }

    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        int error = IMServer.sendError(peer);
        if (error != 0) {
            if (callback != null) main.post(() -> callback.onError(error, "send failed"));
            return;
        }
        StringBuilder text = new StringBuilder();
        for (TIMElem e : msg.elems) {
            if (e instanceof TIMTextElem) text.append(((TIMTextElem) e).getText());
        }
        int priority;
        switch (msg.priority) {
            case High:
                priority = V2TIMMessage.V2TIM_PRIORITY_HIGH;
                break;
            case Normal:
                priority = V2TIMMessage.V2TIM_PRIORITY_NORMAL;
                break;
            default:
                priority = V2TIMMessage.V2TIM_PRIORITY_LOW;
        }
        IMServer.send(text.toString(), peer, priority);
        if (callback != null) main.post(() -> callback.onSuccess(msg));
    }
}
