/*
 * Displays the avatar, name, number and gender icon of a user taken from the static fields, which
 * must be set before the activity starts. A tap on the button sends that number a two-way friend
 * request through the IM friendship manager. On success a toast is shown and the screen closes. On
 * failure a toast is shown and the screen stays open, so the user can tap again.
 */
package com.bellatro.family;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.imsdk.v2.V2TIMFriendAddApplication;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMFriendOperationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;

/**
 * Shows the user found by the location tab's search (set in the static fields before starting)
 * and sends that user a friend request through the IM.
 */
public class FSAddFriendActivity extends AppCompatActivity {
    /**
     * These fields are read only in onCreate, so values set after the activity is created do not
     * change what it shows.
     */
    public static String number = "";
    public static String nickname = "";
    public static int gender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addfriend);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.parseColor("#fafafa"));

        ((CircleImageView) findViewById(R.id.addfriend_header)).setHeaderImage(number);
        ((TextView) findViewById(R.id.addfriend_name)).setText(nickname == null || nickname.isEmpty() ? "未设置昵称" : nickname);
        ((TextView) findViewById(R.id.addfriend_number)).setText(number);
        // Gender 1 shows the male icon and 2 the female icon; any other value leaves the layout's
        // own image unchanged.
        ImageView genderView = findViewById(R.id.addfriend_gender);
        if (gender == 1) {
            genderView.setImageResource(R.drawable.male);
        } else if (gender == 2) {
            genderView.setImageResource(R.drawable.female);
        }

        Button addButton = findViewById(R.id.addfriend_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                V2TIMFriendAddApplication application = new V2TIMFriendAddApplication(number);
                application.setAddWording("请求添加你为好友");
                // Requests a two-way friendship rather than a one-way one, the same type the
                // request screen uses when accepting.
                application.setAddType(V2TIMFriendInfo.V2TIM_FRIEND_TYPE_BOTH);
                V2TIMManager.getFriendshipManager().addFriend(application, new V2TIMValueCallback<V2TIMFriendOperationResult>() {
                    @Override
                    public void onSuccess(V2TIMFriendOperationResult result) {
                        showToast("好友请求已发送!");
                        // The screen closes only after the IM reports the request as sent.
                        finish();
                    }

                    @Override
                    public void onError(int code, String desc) {
                        // The IM error code and text are discarded, and the activity stays open.
                        showToast("发送好友请求失败!");
                    }
                });
            }
        });
    }

    private void showToast(String text) {
        // A long toast centred on screen instead of at the default bottom position.
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
