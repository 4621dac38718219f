// Stand-in for the Tencent IM server and the SDK's client session, in process: users, profiles, friends,
// friend requests, C2C messages and conversations, kept in static state. Events for the logged-in user are
// posted to the main looper; events for anyone else wait and are posted when that user next logs in.
package com.tencent.imsdk.v2;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class IMServer {
    static final int ERR_NOT_LOGGED_IN = 6014;
    static final int ERR_NO_USER = 30003;

    static final class User {
        final String id;
        String nick = "";
        int gender;
        int allowType;
        final Map<String, String> friends = new LinkedHashMap<>();   // friend id -> remark
        final Map<String, String> requests = new LinkedHashMap<>();  // id of who asked -> add wording
        final Map<String, Conv> convs = new LinkedHashMap<>();       // peer id -> conversation, oldest first
        final List<Runnable> pending = new ArrayList<>();

        User(String id) {
            this.id = id;
        }
    }

    static final class Conv {
        final List<V2TIMMessage> msgs = new ArrayList<>();
        int unread;
    }

    static final Map<String, User> users = new LinkedHashMap<>();
    static String loginUser;
    static V2TIMFriendshipListener friendListener;
    static V2TIMConversationListener convListener;
    static final List<V2TIMAdvancedMsgListener> msgListeners = new ArrayList<>();
    private static int nextMsgID;

    private IMServer() {
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static void ok(V2TIMCallback cb) {
        if (cb != null) post(cb::onSuccess);
    }

    static <T> void ok(V2TIMValueCallback<T> cb, T value) {
        if (cb != null) post(() -> cb.onSuccess(value));
    }

    static void fail(V2TIMCallback cb, int code, String desc) {
        if (cb != null) post(() -> cb.onError(code, desc));
    }

    static void fail(V2TIMValueCallback<?> cb, int code, String desc) {
        if (cb != null) post(() -> cb.onError(code, desc));
    }

    static User me() {
        return loginUser == null ? null : users.get(loginUser);
    }

    /** Posts r now if userID is logged in, else keeps it for that user's next login. */
    static void event(String userID, Runnable r) {
        if (userID.equals(loginUser)) {
            post(r);
        } else {
            users.get(userID).pending.add(r);
        }
    }

    static void login(String userID) {
        User u = users.get(userID);
        if (u == null) {
            u = new User(userID);
            users.put(userID, u);
        }
        loginUser = userID;
        for (Runnable r : u.pending) post(r);
        u.pending.clear();
    }

    static V2TIMUserFullInfo profile(User u) {
        V2TIMUserFullInfo info = new V2TIMUserFullInfo();
        info.userID = u.id;
        info.nickName = u.nick;
        info.gender = u.gender;
        info.allowType = u.allowType;
        return info;
    }

    static V2TIMFriendInfo friendInfo(User owner, String friendID) {
        V2TIMFriendInfo info = new V2TIMFriendInfo();
        info.userID = friendID;
        info.friendRemark = owner.friends.get(friendID);
        info.userProfile = profile(users.get(friendID));
        return info;
    }

    /** Puts b in a's friend list, telling a; and a in b's list too when both. */
    static void makeFriends(User a, User b, boolean both) {
        a.requests.remove(b.id);
        b.requests.remove(a.id);
        if (!a.friends.containsKey(b.id)) {
            a.friends.put(b.id, "");
            List<V2TIMFriendInfo> added = Collections.singletonList(friendInfo(a, b.id));
            event(a.id, () -> {
                if (friendListener != null) friendListener.onFriendListAdded(added);
            });
        }
        if (both) makeFriends(b, a, false);
    }

    static V2TIMConversation conversation(User owner, String peer) {
        User p = users.get(peer);
        String remark = owner.friends.get(peer);
        String name = remark != null && !remark.isEmpty() ? remark : !p.nick.isEmpty() ? p.nick : peer;
        return new V2TIMConversation(peer, name, owner.convs.get(peer).unread);
    }

    static void conversationEvent(User owner, String peer, boolean isNew) {
        event(owner.id, () -> {
            if (convListener == null) return;
            List<V2TIMConversation> list = Collections.singletonList(conversation(owner, peer));
            if (isNew) {
                convListener.onNewConversation(list);
            } else {
                convListener.onConversationChanged(list);
            }
        });
    }

    private static void store(User owner, String peer, V2TIMMessage msg, boolean unread) {
        Conv c = owner.convs.remove(peer);
        boolean isNew = c == null;
        if (isNew) c = new Conv();
        owner.convs.put(peer, c);
        c.msgs.add(msg);
        if (unread) c.unread++;
        conversationEvent(owner, peer, isNew);
    }

    static List<V2TIMConversation> conversations(User owner) {
        List<V2TIMConversation> list = new ArrayList<>();
        for (String peer : owner.convs.keySet()) list.add(0, conversation(owner, peer));
        return list;
    }

    static void markRead(User owner, String peer) {
        Conv c = owner.convs.get(peer);
        if (c != null && c.unread > 0) {
            c.unread = 0;
            conversationEvent(owner, peer, false);
        }
    }

    /** Error code for sending to userID now: 0 when it can be sent. */
    public static int sendError(String userID) {
        if (loginUser == null) return ERR_NOT_LOGGED_IN;
        return users.containsKey(userID) ? 0 : ERR_NO_USER;
    }

    /** Sends a C2C text from the logged-in user (check sendError first); returns the sender's copy. */
    public static V2TIMMessage send(String text, String userID, int priority) {
        User me = me();
        User to = users.get(userID);
        String id = "msg-" + (++nextMsgID);
        long time = System.currentTimeMillis() / 1000;
        V2TIMMessage mine = new V2TIMMessage(id, me.id, to.id, true, priority, text, time);
        V2TIMMessage theirs = new V2TIMMessage(id, me.id, me.id, false, priority, text, time);
        store(me, to.id, mine, false);
        event(to.id, () -> {
            for (V2TIMAdvancedMsgListener l : new ArrayList<>(msgListeners)) l.onRecvNewMessage(theirs);
        });
        store(to, me.id, theirs, true);
        return mine;
    }

    /** The logged-in user's messages with userID, oldest first. */
    public static List<V2TIMMessage> history(String userID) {
        User me = me();
        Conv c = me == null ? null : me.convs.get(userID);
        return c == null ? new ArrayList<>() : new ArrayList<>(c.msgs);
    }
}
