/*
 * Builds each friend-request row from scratch. It inflates the row layout and reads the stored
 * request at the same index from friendrequest_table. It then adds the avatar, name, wording and
 * accept button in code. The adapter's MeItem list only supplies the row count, so it must hold as
 * many items as the table holds requests. A successful accept deletes the table row and removes
 * one list item, so both shrink together.
 */
package com.bellatro.family;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.imsdk.v2.V2TIMFriendAddApplication;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMFriendOperationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.List;

/**
 * Row position shows stored friend request position: avatar, nickname (else identifier), the
 * request's wording and an accept button. Accepting adds the requester back through the IM,
 * which makes both friends, then deletes the stored request and drops one row.
 */
public class FSFriendRequestAdapter extends ArrayAdapter<MeItem> {
    /**
     * The layout inflated for every row; it must contain a RelativeLayout with id item_container.
     */
    private int resourceId;

    public FSFriendRequestAdapter(Context context, int textViewResourceId, List<MeItem> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is not reused, so each call inflates a fresh row and adds new child views to
        // it; reusing it here would stack new views on the old ones.
        View item = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
        RelativeLayout row = item.findViewById(R.id.item_container);
        final FSDatabaseHelper dbHelper = new FSDatabaseHelper(getContext(), "user_db", 1);
        // Reads the whole table on every getView call and takes the entry at position; a position
        // past the stored requests makes get throw IndexOutOfBoundsException.
        final FSFriendRequest request = FSFriendRequestManager.getInstance().allFriendRequest(dbHelper).get(position);

        // The avatar is 50dp square with a 10dp left margin, so the text placed at 70dp starts
        // 10dp past it (10 + 50 + 10 = 70).
        int headSize = DensityUtil.dip2px(getContext(), 50);
        RelativeLayout.LayoutParams headParams = new RelativeLayout.LayoutParams(headSize, headSize);
        headParams.addRule(RelativeLayout.CENTER_VERTICAL);
        headParams.leftMargin = DensityUtil.dip2px(getContext(), 10);
        CircleImageView header = new CircleImageView(getContext());
        header.setLayoutParams(headParams);
        header.setHeaderImage(request.identifier);
        row.addView(header);

        RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nameParams.topMargin = DensityUtil.dip2px(getContext(), 10);
        nameParams.leftMargin = DensityUtil.dip2px(getContext(), 70);
        TextView name = new TextView(getContext());
        name.setLayoutParams(nameParams);
        // An empty nickname falls back to the requester's identifier.
        name.setText(request.nickname.isEmpty() ? request.identifier : request.nickname);
        name.setTextSize(20);
        name.setTextColor(Color.parseColor("#000000"));
        row.addView(name);

        RelativeLayout.LayoutParams wordingParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        wordingParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        wordingParams.bottomMargin = DensityUtil.dip2px(getContext(), 10);
        wordingParams.leftMargin = DensityUtil.dip2px(getContext(), 70);
        TextView wording = new TextView(getContext());
        wording.setLayoutParams(wordingParams);
        wording.setText(request.addWording);
        wording.setTextSize(16);
        wording.setTextColor(Color.parseColor("#959595"));
        row.addView(wording);

        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(DensityUtil.dip2px(getContext(), 70), DensityUtil.dip2px(getContext(), 36));
        buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonParams.rightMargin = DensityUtil.dip2px(getContext(), 10);
        Button accept = new Button(getContext());
        accept.setLayoutParams(buttonParams);
        accept.setText("接受");
        accept.setTextColor(Color.parseColor("#ffffff"));
        accept.setBackgroundColor(Color.parseColor("#3cb371"));
        // Not focusable, so the button does not take focus from the list row.
        accept.setFocusable(false);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                V2TIMFriendAddApplication application = new V2TIMFriendAddApplication(request.identifier);
                // The request is accepted by adding the requester back as a two-way friend.
                application.setAddType(V2TIMFriendInfo.V2TIM_FRIEND_TYPE_BOTH);
                V2TIMManager.getFriendshipManager().addFriend(application, new V2TIMValueCallback<V2TIMFriendOperationResult>() {
                    @Override
                    public void onSuccess(V2TIMFriendOperationResult result) {
                        // The stored request is deleted only after the IM call succeeds, so a
                        // failed accept keeps the row and the user can tap again.
                        FSFriendRequestManager.getInstance().deleteFriendRequest(dbHelper, request);
                        // Drops the item at this row's position so the row count falls by one.
                        // Because rows read the table by index, the remaining rows then show the
                        // remaining requests in table order.
                        remove(getItem(position));
                    }

                    // Errors are ignored, and nothing changes on screen.
                    @Override
                    public void onError(int code, String desc) {
                    }
                });
            }
        });
        row.addView(accept);
        return item;
    }
}
