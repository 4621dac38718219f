/*
 * Lists the stored friend requests in a ListView backed by FSFriendRequestAdapter, with one list
 * item per request.
 */
package com.bellatro.family;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class FSFriendRequestActivity extends AppCompatActivity {

    private List<MeItem> meList = new ArrayList<MeItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friendrequest);

        //设置状态栏黑字
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        //设置状态栏颜色
        getWindow().setStatusBarColor(Color.parseColor("#fafafa"));

        // Runs before the adapter is created so the adapter receives the filled list.
        loadData();

        FSFriendRequestAdapter adapter = new FSFriendRequestAdapter(FSFriendRequestActivity.this, R.layout.friendrequest_item,meList);
        ListView listView = findViewById(R.id.friendrequest_listview);
        listView.setAdapter(adapter);
    }

    public void loadData() {
        // Adds one placeholder item per request returned by FSFriendRequestManager, so the row
        // count follows the number of stored requests. The items themselves carry no request data.
        FSDatabaseHelper mhelper = new FSDatabaseHelper(this, "user_db", 1);
        List<FSFriendRequest> fList = FSFriendRequestManager.getInstance().allFriendRequest(mhelper);
        for (int i = 0; i<fList.size(); i++) {
            MeItem meItem = new MeItem("",1);
            meList.add(meItem);
        }
    }
}
