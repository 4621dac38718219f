/*
 * Shows an SOS countdown that, unless the user leaves first, notifies the emergency friends by
 * instant message. onCreate builds the screen and starts a CountDownTimer through initView; each
 * tick writes the remaining seconds into sos_textview3. onFinish swaps that counter for a success
 * image, relabels the button and sends one high-priority C2C text message to each friend returned
 * by FSFriendManager.allEmergencyFriend. The cancel button only finishes the activity, and
 * onDestroy then cancels the timer, so onFinish does not run and no message goes out.
 */
package com.bellatro.family;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessagePriority;
import com.tencent.imsdk.TIMTextElem;

import java.util.List;

/*
    @brief SOS界面活动类
*/
public class FSSOSActivity extends AppCompatActivity {
    /**
     * Public and static, so it is shared by all instances: the last created instance sets it true
     * at the end of onCreate, and any destroyed instance sets it false.
     */
    public static boolean displayed;

    /**
     * Created and started in initView; onDestroy cancels it, which relies on onCreate having run
     * initView first.
     */
    private CountDownTimer countDownTimer = null;
    /**
     * Seconds shown on the next tick. It starts at 30 to match the 31000 ms timer, which leaves
     * room for one tick per second from 30 down to 0.
     */
    private int leftTime = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sos);
        // The light status bar flag makes the status-bar icons dark so they stay visible on the
        // near-white #fafafa bar set next.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.parseColor("#fafafa"));

        initView();

        displayed = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        displayed = false;
        // Cancelling here stops later ticks and the onFinish that would otherwise send messages
        // after the screen is gone.
        countDownTimer.cancel();
    }

    public void initView() {
        FSRoundLinearLayout sos_layout1 = findViewById(R.id.sos_layout1);
        sos_layout1.setCornerRadius(DensityUtil.dip2px(this, 100));

        FSRoundLinearLayout sos_layout2 = findViewById(R.id.sos_layout2);
        sos_layout2.setCornerRadius(DensityUtil.dip2px(this, 60));

        TextView sos_tv3 = findViewById(R.id.sos_textview3);

        Button cancelButton = findViewById(R.id.sos_button);
        cancelButton.setText("取消");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FSSOSActivity.this.finish();

            }
        });


        // 创建定时器
        countDownTimer = new CountDownTimer(31000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Shows the value before the decrement, so the first tick displays 30; the clamp
                // below holds the counter at 0 if a further tick arrives.
                sos_tv3.setText(leftTime + "");
                leftTime = leftTime - 1;
                if(leftTime < 0)
                    leftTime = 0;

            }

            @Override
            public void onFinish() {

                cancel();
                cancelButton.setText("完成");

                // 底下的改变圈颜色并显示发送成功
                sos_layout1.removeView(sos_tv3);
                sos_layout1.setBackgroundColor(Color.parseColor("#ffffff"));

                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                ImageView sos_imageview = new ImageView(FSSOSActivity.this);
                sos_imageview.setLayoutParams(params1);
                sos_imageview.setImageResource(R.drawable.sosok);
                sos_layout1.addView(sos_imageview);

                // 通知紧急好友
                FSDatabaseHelper dbHelper = new FSDatabaseHelper(FSSOSActivity.this,"user_db",1);
                FSFriend self = FSFriendManager.getInstance().getSelf(FSSOSActivity.this, dbHelper);


                List<FSFriend>list = FSFriendManager.getInstance().allEmergencyFriend(dbHelper);
                for (int i = 0; i < list.size(); i++) {

                    FSFriend friend = list.get(i);

                    String sosContent = "我现在遇到紧急情况，需要你的帮助！";
                    // The address is appended after two CRLF pairs only when it is non-empty;
                    // otherwise the message is the fixed help sentence alone.
                    if(self.address.length() > 0)
                        sosContent = "我现在遇到紧急情况，需要你的帮助！\r\n\r\n" + self.address;

                    // 发消息给紧急好友
                    TIMTextElem elem = new TIMTextElem();
                    elem.setText(sosContent);

                    TIMMessage msg = new TIMMessage();
                    msg.addElement(elem);

                    msg.setPriority(TIMMessagePriority.High);
                    // Each friend's number is used as the C2C peer id. Passing null as the
                    // callback leaves the send result unobserved here.
                    TIMConversation conv = TIMManager.getInstance().getConversation(TIMConversationType.C2C, friend.number);
                    conv.sendMessage(msg, null);

                }

            }
        }.start();
    }

}
