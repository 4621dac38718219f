/*
 * Shows one friend's profile as a fixed seven-row list and acts on taps on those rows. Here and in
 * FSFriendProfileAdapter, the friend is always resolved as allFriendExceptSelf(...).get(index), so
 * index must point into that list while the screen is open. A tap can edit the remark, toggle the
 * emergency flag or delete the friend. Each edit writes through FSFriendManager and then calls
 * refreshView, so the adapter rebuilds the rows from the updated cache. The remark and the
 * deletion are also sent to the IM SDK's friendship manager.
 */
package com.bellatro.family;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMFriendOperationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.ArrayList;
import java.util.List;

public class FSFriendProfileActivity extends AppCompatActivity {

    private List<MeItem> meList = new ArrayList<MeItem>();
    private Dialog dialogHUD;
    /**
     * Position of the shown friend within allFriendExceptSelf. It is static, so the adapter reads
     * it without a reference to this activity.
     */
    public static int index;

    @Override
    public void onResume() {
        super.onResume();
        // Re-renders each time the screen returns; onCreate has already set the adapter that
        // refreshView looks up.
        refreshView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friendprofile);

        //设置状态栏黑字
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        //设置状态栏颜色
        getWindow().setStatusBarColor(Color.parseColor("#fafafa"));

        // Must run before the adapter is built so the list has its seven rows.
        loadData();

        FSFriendProfileAdapter adapter = new FSFriendProfileAdapter(FSFriendProfileActivity.this, R.layout.me_item, meList);
        ListView listView = findViewById(R.id.friendprofile_listview);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final FSDatabaseHelper mhelper = new FSDatabaseHelper(FSFriendProfileActivity.this, "user_db", 1);
                // Resolved from the current cache on every tap, so edits made since the last tap
                // are seen.
                final FSFriend friend = FSFriendManager.getInstance().allFriendExceptSelf(FSFriendProfileActivity.this, mhelper).get(index);
                switch (position) {
                    // Positions 0, 1, 3 and 5 are the header and the spacer rows, and tapping them
                    // does nothing.
                    case 0:
                        System.out.println("");
                        break;
                    case 1:
                        break;
                    case 2: {
                        TextView tv = new TextView(FSFriendProfileActivity.this);
                        tv.setTop(DensityUtil.dip2px(FSFriendProfileActivity.this, 10));
                        tv.setGravity(Gravity.CENTER);
                        tv.setText("修改备注");
                        tv.setTextColor(Color.parseColor("#000000"));
                        tv.setTextSize(20);
                        final EditText remarkEdit = new EditText(FSFriendProfileActivity.this);
                        // Limits the remark to 20 characters as it is typed.
                        remarkEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                        remarkEdit.setHint("备注");
                        remarkEdit.setText(friend.getRemark());
                        AlertDialog.Builder builder = new AlertDialog.Builder(FSFriendProfileActivity.this);
                        builder.setCustomTitle(tv).setView(remarkEdit).setNegativeButton("取消", null);
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                String inputName = remarkEdit.getText().toString();
                                // An empty remark is ignored, so a remark can be changed here but
                                // not cleared.
                                if ((inputName == null) || (inputName.isEmpty())) {
                                    return;
                                } else {
                                    FSDatabaseHelper mhelper = new FSDatabaseHelper(FSFriendProfileActivity.this, "user_db", 1);
                                    // friend is the cached object itself, so the new remark is in
                                    // the cache before updateFriend writes the row.
                                    friend.setRemark(inputName);
                                    FSFriendManager.getInstance().updateFriend(mhelper, friend);
                                    refreshView();

                                    V2TIMFriendInfo v2TIMFriendInfo = new V2TIMFriendInfo();
                                    v2TIMFriendInfo.setUserID(friend.getNumber());
                                    v2TIMFriendInfo.setFriendRemark(inputName);
                                    // The remote update passes no callback, so its outcome is not
                                    // observed here.
                                    V2TIMManager.getFriendshipManager().setFriendInfo(v2TIMFriendInfo, null);
                                }
                            }
                        });
                        builder.show();
                        break;
                    }
                    case 3:
                        break;
                    case 4: {
                        // Toggles 0 to 1 and any other value to 0. For example, a stored 1 becomes
                        // 0 and the check mark disappears on refresh.
                        friend.setEmergency(friend.getEmergency() == 0 ? 1 : 0);
                        FSFriendManager.getInstance().updateFriend(mhelper, friend);
                        refreshView();
                        break;
                    }
                    case 5:
                        break;
                    case 6:
                        AlertDialog.Builder builder = new AlertDialog.Builder(FSFriendProfileActivity.this);
                        builder.setTitle("删除该联系人，并删除与该联系人的聊天记录").setNegativeButton("取消", null);
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialogHUD = DialogHUD.createLoadingDialog(FSFriendProfileActivity.this, "加载中...");
                                List<String> mList = new ArrayList<>();
                                mList.add(friend.getNumber());
                                // Asks for the remote deletion in both directions first; the local
                                // row is removed only in onSuccess.
                                V2TIMManager.getFriendshipManager().deleteFromFriendList(mList, V2TIMFriendInfo.V2TIM_FRIEND_TYPE_BOTH, new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {
                                    @Override
                                    public void onSuccess(List<V2TIMFriendOperationResult> v2TIMFriendOperationResults) {
                                        // After the local delete the activity finishes. The list
                                        // is now one shorter, so the same index would select a
                                        // different friend or none.
                                        FSFriendManager.getInstance().deleteFriend(mhelper, friend);

                                        DialogHUD.closeDialog(dialogHUD);
                                        Toast toast = Toast.makeText(FSFriendProfileActivity.this, "删除好友成功!", Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();

                                        FSFriendProfileActivity.this.finish();
                                    }

                                    @Override
                                    public void onError(int errorCode, String errorInfo) {
                                        DialogHUD.closeDialog(dialogHUD);
                                        Toast toast = Toast.makeText(FSFriendProfileActivity.this, "删除好友失败!", Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                    }
                                });
                            }
                        });
                        builder.show();

                        break;
                }
            }
        });
    }

    public void loadData() {
        // Seven blank items set the row count. FSFriendProfileAdapter builds each row from its
        // position and ignores the item.
        meList.add(new MeItem("", 1));
        meList.add(new MeItem("", 1));
        meList.add(new MeItem("", 1));
        meList.add(new MeItem("", 1));
        meList.add(new MeItem("", 1));
        meList.add(new MeItem("", 1));
        meList.add(new MeItem("", 1));
    }

    public void refreshView() {
        ListView listView = findViewById(R.id.friendprofile_listview);
        // The cast relies on the adapter set in onCreate. notifyDataSetChanged makes the list call
        // getView again, which re-reads the friend.
        FSFriendProfileAdapter fmAdapter = (FSFriendProfileAdapter) listView.getAdapter();
        fmAdapter.notifyDataSetChanged();
    }

}
