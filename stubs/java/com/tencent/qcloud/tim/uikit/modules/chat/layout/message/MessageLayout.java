// Stand-in for TUIKit's MessageLayout: the list of a conversation's messages, one text view per message
// (own messages on the right), in order.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.imsdk.v2.V2TIMMessage;

public class MessageLayout extends LinearLayout {
    private int[] avatarSize;
    private int avatarRadius;

    public MessageLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setAvatarSize(int[] size) {
        avatarSize = size;
    }

    public void setAvatarRadius(int radius) {
        avatarRadius = radius;
    }

    public void addMessage(V2TIMMessage msg) {
        TextView view = new TextView(getContext());
        view.setText(msg.getTextElem().getText());
        view.setGravity(msg.isSelf() ? Gravity.END : Gravity.START);
        view.setPadding(24, 12, 24, 12);
        view.setTag(msg);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
