// Stand-in for the Tencent IM SDK's V2TIMMessage: a C2C text message as one side sees it.
package com.tencent.imsdk.v2;

public class V2TIMMessage {
    public static final int V2TIM_ELEM_TYPE_TEXT = 1;
    public static final int V2TIM_PRIORITY_DEFAULT = 0;
    public static final int V2TIM_PRIORITY_HIGH = 1;
    public static final int V2TIM_PRIORITY_NORMAL = 2;
    public static final int V2TIM_PRIORITY_LOW = 3;

    private final String msgID;
    private final String sender;
    private final String userID;
    private final boolean self;
    private final int priority;
    private final V2TIMTextElem textElem;
    private final long timestamp;

    V2TIMMessage(String msgID, String sender, String userID, boolean self, int priority, String text, long timestamp) {
        this.msgID = msgID;
        this.sender = sender;
        this.userID = userID;
        this.self = self;
        this.priority = priority;
        this.textElem = new V2TIMTextElem(text);
        this.timestamp = timestamp;
    }

    public String getMsgID() {
        return msgID;
    }

    public String getSender() {
        return sender;
    }

    public String getUserID() {
        return userID;
    }

    public boolean isSelf() {
        return self;
    }

    public int getPriority() {
        return priority;
    }

    public int getElemType() {
        // This is always text in this stub; the SDK returns the message's own element type, such
        // as image or custom.
        return V2TIM_ELEM_TYPE_TEXT;
    }

    public V2TIMTextElem getTextElem() {
        return textElem;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
