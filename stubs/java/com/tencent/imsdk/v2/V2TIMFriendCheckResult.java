// Stand-in for the Tencent IM SDK's V2TIMFriendCheckResult: relation with a user
// (0 none, 1 in my list, 2 I am in theirs, 3 both).
package com.tencent.imsdk.v2;

public class V2TIMFriendCheckResult {
    private final String userID;
    private final int resultType;

    V2TIMFriendCheckResult(String userID, int resultType) {
        this.userID = userID;
        this.resultType = resultType;
    }

    public String getUserID() {
        return userID;
    }

    public int getResultCode() {
        return 0;
    }

    public int getResultType() {
        return resultType;
    }
}
