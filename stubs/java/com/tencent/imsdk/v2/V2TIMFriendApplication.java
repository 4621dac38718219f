// Stand-in for the Tencent IM SDK's V2TIMFriendApplication: a friend request (1 come in, 2 send out).
package com.tencent.imsdk.v2;

/**
 * Unlike the SDK class, gives no face URL or add time.
 */
public class V2TIMFriendApplication {
    public static final int V2TIM_FRIEND_APPLICATION_COME_IN = 1;
    public static final int V2TIM_FRIEND_APPLICATION_SEND_OUT = 2;

    private final String userID;
    private final String nickname;
    private final String addWording;
    private final int type;

    V2TIMFriendApplication(String userID, String nickname, String addWording, int type) {
        this.userID = userID;
        this.nickname = nickname;
        this.addWording = addWording;
        this.type = type;
    }

    public String getUserID() {
        return userID;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAddWording() {
        return addWording;
    }

    public int getType() {
        return type;
    }
}
