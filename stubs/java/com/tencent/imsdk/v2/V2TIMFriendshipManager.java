// Stand-in for the Tencent IM SDK's V2TIMFriendshipManager: friend list, remarks, friend requests and
// relation checks on the in-process IMServer. Results are posted to the main looper.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class V2TIMFriendshipManager {
    private static final int ERR_NOT_FRIEND = 31704;
    private static final int ERR_DENY_ANY = 30516;
    private static final int PENDING = 30539;

    V2TIMFriendshipManager() {
    }

    public void setFriendListener(V2TIMFriendshipListener listener) {
        IMServer.friendListener = listener;
    }

    public void getFriendList(V2TIMValueCallback<List<V2TIMFriendInfo>> callback) {
        IMServer.User me = IMServer.me();
        if (me == null) {
            IMServer.fail(callback, IMServer.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<V2TIMFriendInfo> list = new ArrayList<>();
        for (String id : me.friends.keySet()) list.add(IMServer.friendInfo(me, id));
        IMServer.ok(callback, list);
    }

    public void setFriendInfo(V2TIMFriendInfo info, V2TIMCallback callback) {
        IMServer.User me = IMServer.me();
        if (me == null) {
            IMServer.fail(callback, IMServer.ERR_NOT_LOGGED_IN, "not logged in");
        } else if (!me.friends.containsKey(info.getUserID())) {
            IMServer.fail(callback, ERR_NOT_FRIEND, "not a friend");
        } else {
            me.friends.put(info.getUserID(), info.getFriendRemark() == null ? "" : info.getFriendRemark());
            IMServer.ok(callback);
        }
    }

    /**
     * allowType 0: friends at once; 1: a request waits for the other (unless they asked first or already
     * have me as friend); 2: refused.
     */
    public void addFriend(V2TIMFriendAddApplication application, V2TIMValueCallback<V2TIMFriendOperationResult> callback) {
        IMServer.User me = IMServer.me();
        if (me == null) {
            IMServer.fail(callback, IMServer.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        IMServer.User other = IMServer.users.get(application.userID);
        if (other == null) {
            IMServer.fail(callback, IMServer.ERR_NO_USER, "user not found");
            return;
        }
        boolean both = application.addType == V2TIMFriendInfo.V2TIM_FRIEND_TYPE_BOTH;
        if (other.allowType == 0 || me.requests.containsKey(other.id) || other.friends.containsKey(me.id)) {
            IMServer.makeFriends(me, other, both);
            IMServer.ok(callback, new V2TIMFriendOperationResult(other.id, 0, "OK"));
        } else if (other.allowType == 2) {
            // A user who refuses all requests makes this stub call onError. The SDK instead
            // reports this case through the result code in onSuccess, as this stub does for a
            // pending request.
            IMServer.fail(callback, ERR_DENY_ANY, "the user accepts no friend requests");
        } else {
            other.requests.put(me.id, application.addWording);
            List<V2TIMFriendApplication> list = Collections.singletonList(new V2TIMFriendApplication(me.id, me.nick,
                    application.addWording, V2TIMFriendApplication.V2TIM_FRIEND_APPLICATION_COME_IN));
            IMServer.event(other.id, () -> {
                if (IMServer.friendListener != null) IMServer.friendListener.onFriendApplicationListAdded(list);
            });
            IMServer.ok(callback, new V2TIMFriendOperationResult(other.id, PENDING, "waiting for confirmation"));
        }
    }

    public void deleteFromFriendList(List<String> userIDList, int deleteType,
                                     V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        IMServer.User me = IMServer.me();
        if (me == null) {
            IMServer.fail(callback, IMServer.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<V2TIMFriendOperationResult> results = new ArrayList<>();
        for (String id : userIDList) {
            if (me.friends.remove(id) == null) {
                results.add(new V2TIMFriendOperationResult(id, ERR_NOT_FRIEND, "not a friend"));
                continue;
            }
            results.add(new V2TIMFriendOperationResult(id, 0, "OK"));
            IMServer.User other = IMServer.users.get(id);
            if (deleteType == V2TIMFriendInfo.V2TIM_FRIEND_TYPE_BOTH && other.friends.remove(me.id) != null) {
                List<String> deleted = Collections.singletonList(me.id);
                IMServer.event(other.id, () -> {
                    if (IMServer.friendListener != null) IMServer.friendListener.onFriendListDeleted(deleted);
                });
            }
        }
        IMServer.ok(callback, results);
    }

    /**
     * This stub checks one userID and returns one result, unlike the SDK, whose checkFriend takes
     * a list of userIDs and returns a list of results.
     */
    public void checkFriend(String userID, int checkType, V2TIMValueCallback<V2TIMFriendCheckResult> callback) {
        IMServer.User me = IMServer.me();
        if (me == null) {
            IMServer.fail(callback, IMServer.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        IMServer.User other = IMServer.users.get(userID);
        if (other == null) {
            IMServer.fail(callback, IMServer.ERR_NO_USER, "user not found");
            return;
        }
        int type = me.friends.containsKey(userID) ? 1 : 0;
        if (checkType == V2TIMFriendInfo.V2TIM_FRIEND_TYPE_BOTH && other.friends.containsKey(me.id)) type |= 2;
        IMServer.ok(callback, new V2TIMFriendCheckResult(userID, type));
    }
}
