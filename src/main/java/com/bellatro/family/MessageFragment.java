/*
 * Shows the messages list, where row 0 is a fixed entry for new friend requests and each later row
 * is one friend, drawn by MessageAdapter by index. refreshView rebuilds meList with one empty
 * MeItem per row and redraws. It then asks the IM for up to 100 conversations and redraws again
 * with their unread counts. It runs on resume and whenever the fragment is shown again, and does
 * nothing before onCreateView has set listView.
 */
package com.bellatro.family;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The messages tab. Row 0 opens the friend requests; row 1 onward is the friend at position - 1
 * of allFriendExceptSelf, with avatar, name and unread count. A tap opens the chat, a long press
 * the friend's profile.
 */
public class MessageFragment extends Fragment {
    /**
     * Only its size matters: one item for the requests row plus one per friend; the adapter draws
     * each row from other data.
     */
    private List<MeItem> meList = new ArrayList<>();
    /**
     * Unread counts by IM user ID, filled by refreshView's callback and read by the adapter; a
     * friend missing from the map shows no badge.
     */
    private Map<String, Integer> unreadCounts = new HashMap<>();
    /**
     * Null until onCreateView runs, which is what refreshView checks before touching the list.
     */
    private ListView listView = null;

    @Override
    public void onResume() {
        super.onResume();
        refreshView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing a hidden fragment does not call onResume, so the list is refreshed here as well.
        if (!hidden) {
            refreshView();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        listView = view.findViewById(R.id.message_listview);
        listView.setAdapter(new MessageAdapter(getContext(), R.layout.friendrequest_item, meList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is the requests entry, so a tap on it opens the friend request screen
                // instead of a chat.
                if (position == 0) {
                    startActivity(new Intent(getContext(), FSFriendRequestActivity.class));
                    return;
                }
                // List row n maps to friend n - 1, e.g. row 3 is the friend at index 2.
                FSFriend friend = friendAt(getContext(), position);
                ChatInfo chatInfo = new ChatInfo();
                chatInfo.setId(friend.number);
                chatInfo.setType(V2TIMConversation.V2TIM_C2C);
                chatInfo.setChatName(showName(friend));
                Intent intent = new Intent(getContext(), FSChatActivity.class);
                intent.putExtra("ChatInfo", chatInfo);
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    return false;
                }
                // The friend's index is passed through a static field using the same position - 1
                // mapping as friendAt.
                FSFriendProfileActivity.index = position - 1;
                startActivity(new Intent(getContext(), FSFriendProfileActivity.class));
                return true;
            }
        });
        return view;
    }

    /**
     * Reloads the friend rows and then the unread counts of the IM conversations.
     */
    public void refreshView() {
        if (listView == null) {
            return;
        }
        meList.clear();
        // The requests row is always the first item, so the list has one row even with no friends.
        meList.add(new MeItem("", 1));
        FSDatabaseHelper dbHelper = new FSDatabaseHelper(getContext(), "user_db", 1);
        // Friend rows are added only when the user's own row exists; otherwise only the requests
        // entry is shown.
        if (FSFriendManager.getInstance().getSelf(getContext(), dbHelper) != null) {
            int count = FSFriendManager.getInstance().allFriendExceptSelf(getContext(), dbHelper).size();
            for (int i = 0; i < count; i++) {
                meList.add(new MeItem("", 1));
            }
        }
        ((MessageAdapter) listView.getAdapter()).notifyDataSetChanged();

        // Fetches at most 100 conversations from the start; friends whose conversations fall
        // beyond that show no badge.
        V2TIMManager.getConversationManager().getConversationList(0, 100, new V2TIMValueCallback<V2TIMConversationResult>() {
            @Override
            public void onSuccess(V2TIMConversationResult result) {
                // Cleared and refilled from each result, so counts for conversations that are no
                // longer returned disappear.
                unreadCounts.clear();
                for (V2TIMConversation conversation : result.getConversationList()) {
                    // Keyed by user ID, which the adapter looks up with the friend's number.
                    unreadCounts.put(conversation.getUserID(), conversation.getUnreadCount());
                }
                ((MessageAdapter) listView.getAdapter()).notifyDataSetChanged();
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
    }

    private static FSFriend friendAt(Context context, int position) {
        FSDatabaseHelper dbHelper = new FSDatabaseHelper(context, "user_db", 1);
        // Reads the friend list again on every call and shifts by one for the requests row.
        return FSFriendManager.getInstance().allFriendExceptSelf(context, dbHelper).get(position - 1);
    }

    /** The remark, else the nickname, else the number. */
    public static String showName(FSFriend friend) {
        // Example: remark "", nickname "nick" and number "123" give "nick"; with the nickname also
        // empty the result is "123".
        if (!friend.remark.isEmpty()) {
            return friend.remark;
        }
        return friend.nickname.isEmpty() ? friend.number : friend.nickname;
    }

    private class MessageAdapter extends ArrayAdapter<MeItem> {
        private int resourceId;

        MessageAdapter(Context context, int textViewResourceId, List<MeItem> objects) {
            super(context, textViewResourceId, objects);
            resourceId = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // As in the requests adapter, each call inflates a new row and builds its children in
            // code without reusing convertView.
            View item = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            RelativeLayout row = item.findViewById(R.id.item_container);

            int headSize = DensityUtil.dip2px(getContext(), 50);
            RelativeLayout.LayoutParams headParams = new RelativeLayout.LayoutParams(headSize, headSize);
            headParams.addRule(RelativeLayout.CENTER_VERTICAL);
            headParams.leftMargin = DensityUtil.dip2px(getContext(), 10);
            CircleImageView header = new CircleImageView(getContext());
            header.setLayoutParams(headParams);
            row.addView(header);

            RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            nameParams.addRule(RelativeLayout.CENTER_VERTICAL);
            // The name starts 70dp from the left, just past the 50dp avatar and its 10dp margin.
            nameParams.leftMargin = DensityUtil.dip2px(getContext(), 70);
            TextView name = new TextView(getContext());
            name.setLayoutParams(nameParams);
            name.setTextSize(20);
            name.setTextColor(Color.parseColor("#000000"));
            row.addView(name);

            // Row 0 gets the default avatar, a fixed title and no unread badge.
            if (position == 0) {
                header.setImageResource(R.drawable.headerimage);
                name.setText("新的朋友");
                return item;
            }
            FSFriend friend = friendAt(getContext(), position);
            header.setHeaderImage(friend.number);
            name.setText(showName(friend));

            Integer unread = unreadCounts.get(friend.number);
            // A badge appears only for a positive count; zero, or no conversation at all, shows
            // none.
            if (unread != null && unread > 0) {
                int size = DensityUtil.dip2px(getContext(), 20);
                RelativeLayout.LayoutParams unreadParams = new RelativeLayout.LayoutParams(size, size);
                unreadParams.addRule(RelativeLayout.CENTER_VERTICAL);
                unreadParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                unreadParams.rightMargin = DensityUtil.dip2px(getContext(), 20);
                TextView unreadView = new TextView(getContext());
                unreadView.setLayoutParams(unreadParams);
                unreadView.setGravity(Gravity.CENTER);
                unreadView.setText("" + unread);
                unreadView.setTextSize(14);
                unreadView.setTextColor(Color.parseColor("#ffffff"));
                unreadView.setBackgroundResource(R.drawable.roundred_textview);
                row.addView(unreadView);
            }
            return item;
        }
    }
}
