// Stand-in for the Tencent IM SDK's V2TIMUserFullInfo: a user's profile; remembers which fields were set.
package com.tencent.imsdk.v2;

/**
 * Unlike the SDK class, holds no face URL, signature or birthday.
 */
public class V2TIMUserFullInfo {
    static final int NICK = 1;
    static final int GENDER = 2;
    static final int ALLOW_TYPE = 4;

    String userID;
    String nickName = "";
    int gender;
    int allowType;
    int setFields;

    public String getUserID() {
        return userID;
    }

    public String getNickName() {
        return nickName;
    }

    public int getGender() {
        return gender;
    }

    public int getAllowType() {
        return allowType;
    }

    public void setNickname(String nickName) {
        this.nickName = nickName;
        setFields |= NICK;
    }

    public void setGender(int gender) {
        this.gender = gender;
        setFields |= GENDER;
    }

    public void setAllowType(int allowType) {
        this.allowType = allowType;
        setFields |= ALLOW_TYPE;
    }
}
