// Stand-in for the Tencent IM SDK's V2TIMConversation: a C2C conversation with its unread count.
package com.tencent.imsdk.v2;

/**
 * Only one-to-one conversations exist in this stub; the SDK's conversations can also be group
 * chats, whose type is V2TIM_GROUP.
 */
public class V2TIMConversation {
    public static final int V2TIM_C2C = 1;

    private final String userID;
    private final String showName;
    private final int unreadCount;

    V2TIMConversation(String userID, String showName, int unreadCount) {
        this.userID = userID;
        this.showName = showName;
        this.unreadCount = unreadCount;
    }

    public String getConversationID() {
        return "c2c_" + userID;
    }

    public int getType() {
        return V2TIM_C2C;
    }

    public String getUserID() {
        return userID;
    }

    public String getShowName() {
        return showName;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
