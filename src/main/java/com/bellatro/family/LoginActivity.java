/*
 * Signs a user in by phone number using an SMS verification code: one button asks SMSSDK to send a
 * code, and another submits the code the user typed. SMSSDK reports each outcome to eventHandler,
 * which repackages it as a Message for mHandler, and all screen updates happen there. When a code
 * is sent, the code button is locked for 60 seconds. When a code is accepted, the trimmed number
 * is stored under "PhoneNumber" in the "data" preferences, a local friend record is added if none
 * exists, and the activity finishes with result "ok". A failure closes the loading dialog and
 * shows a toast chosen by the status in the error's JSON message.
 */
package com.bellatro.family;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.mob.MobSDK;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    /**
     * Loading dialog created before each request and closed by mHandler on every outcome; only the
     * most recent one is held.
     */
    private Dialog dialogHUD;
    /**
     * Captured when the code is submitted and read in the accepted-code branch, so edits to the
     * field while the request is pending do not change the number that is stored.
     */
    private String phoneNumber;
    /**
     * SMSSDK callback that puts the event type, result and payload into arg1, arg2 and obj, then
     * hands the message to mHandler, which does all UI work.
     */
    private EventHandler eventHandler = new EventHandler() {
        @Override
        public void afterEvent(int event, int result, Object data) {
            Message msg = new Message();
            msg.arg1 = event;
            msg.arg2 = result;
            msg.obj = data;
            mHandler.sendMessage(msg);
        }
    };
    /**
     * Created while the activity is constructed, so it uses that thread's looper. Its callback is
     * the single dispatch point for SMSSDK outcomes and always returns true to mark the message as
     * consumed.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int event = msg.arg1;
            int result = msg.arg2;
            Object data = msg.obj;
            // Looked up once here so that both timer callbacks below update the same button.
            final Button codeBtn = findViewById(R.id.code_button);
            if (result == SMSSDK.RESULT_COMPLETE) {
                if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    DialogHUD.closeDialog(dialogHUD);
                    // Runs for 60000 ms and ticks every 1000 ms. onTick shows whole seconds by
                    // integer division, e.g. 45999 ms left shows "45s", and keeps the button
                    // disabled and grey.
                    final CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            if (codeBtn != null) {
                                codeBtn.setClickable(false);
                                codeBtn.setEnabled(false);
                                codeBtn.setText((millisUntilFinished / 1000) + "s");
                                codeBtn.setTextColor(Color.parseColor("#959595"));
                            }
                        }

                        @Override
                        public void onFinish() {
                            // Restores the original label, the green colour and clickability so
                            // that a new code can be requested.
                            if (codeBtn != null) {
                                codeBtn.setText("获取验证码");
                                codeBtn.setTextColor(Color.parseColor("#3cb371"));
                                codeBtn.setClickable(true);
                                codeBtn.setEnabled(true);
                            }
                            cancel();
                        }
                    };
                    countDownTimer.start();
                }
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    // commit writes synchronously, so the number is stored before finish.
                    // MeFragment and MeAdapter read "PhoneNumber" from this same "data" file.
                    SharedPreferences.Editor userInfo = getSharedPreferences("data", MODE_PRIVATE).edit();
                    userInfo.putString("PhoneNumber", phoneNumber.trim());
                    userInfo.commit();
                    FSDatabaseHelper dbHelper = new FSDatabaseHelper(LoginActivity.this, "user_db", 1);
                    // Inserts a friend that carries only the number, and only when the lookup
                    // finds no record; a second login with the same number finds the record and
                    // skips the insert.
                    FSFriend self = FSFriendManager.getInstance().friendWithNumber(dbHelper, phoneNumber.trim());
                    if (self == null) {
                        FSFriend user = new FSFriend();
                        user.number = phoneNumber.trim();
                        FSFriendManager.getInstance().addFriend(dbHelper, user);
                    }
                    DialogHUD.closeDialog(dialogHUD);
                    // MeFragment.onActivityResult checks that the "result" extra equals "ok"
                    // before it calls loginIM.
                    Intent intent = new Intent();
                    intent.putExtra("result", "ok");
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } else {
                DialogHUD.closeDialog(dialogHUD);
                // The error message is expected to be JSON with an integer "status". A message
                // that does not parse goes to the catch block, and no toast is shown.
                String msgInfo = ((Throwable) data).getMessage();
                try {
                    JSONObject json = new JSONObject(msgInfo);
                    int status = (int) json.get("status");
                    // Default text, used for every status other than the two handled below.
                    String alertStr = "网络异常，请稍候再试";
                    switch (status) {
                        case 603:
                            alertStr = "手机号码格式错误";
                            break;
                        case 468:
                            alertStr = "验证码错误";
                            break;
                    }
                    Toast.makeText(LoginActivity.this, alertStr, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.parseColor("#fafafa"));
        initView();
        // Paired with unregisterAllEventHandler in onDestroy, so SMSSDK callbacks stop reaching
        // the activity once it is destroyed.
        SMSSDK.registerEventHandler(eventHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 销毁回调监听接口
        SMSSDK.unregisterAllEventHandler();
    }

    /**
     * Builds the consent line from two clickable spans joined by a plain one, then wires up the
     * code button, the login button and the consent control.
     */
    private void initView() {
        TextView readTextView = findViewById(R.id.read_textview);
        SpannableString span1 = new SpannableString("服务条款");
        // Each span opens its document in an external viewer through ACTION_VIEW and is drawn in
        // the app's green instead of the default link colour.
        span1.setSpan(new ClickableSpan() {
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.homelink.example/fseula"));
                startActivity(intent);
            }

            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#3cb371"));
            }
        }, 0, span1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        readTextView.append(span1);
        SpannableString span2 = new SpannableString("和");
        readTextView.append(span2);
        SpannableString span3 = new SpannableString("隐私政策");
        span3.setSpan(new ClickableSpan() {
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.homelink.example/fspp"));
                startActivity(intent);
            }

            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#3cb371"));
            }
        }, 0, span3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        readTextView.append(span3);
        // Without LinkMovementMethod, taps on the TextView would not reach the ClickableSpans.
        readTextView.setMovementMethod(LinkMovementMethod.getInstance());
        final EditText phoneEditText = findViewById(R.id.phone_edittext);
        final EditText codeEditText = findViewById(R.id.code_edittext);
        final RadioButton radioButton = findViewById(R.id.read_radiobutton);
        final Button codeButton = findViewById(R.id.code_button);
        final Button loginButton = findViewById(R.id.login_btn);
        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The consent button must be checked before a code is requested. Otherwise a
                // centred toast is shown and no request is sent.
                if (!radioButton.isChecked()) {
                    Toast toast = Toast.makeText(LoginActivity.this, "请先阅读并同意服务条款和隐私政策!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                dialogHUD = DialogHUD.createLoadingDialog(LoginActivity.this, "加载中...");
                // Sends the trimmed phone number with country code "86"; the outcome arrives later
                // in mHandler.
                SMSSDK.getVerificationCode("14373836", "86", phoneEditText.getText().toString().trim());
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the raw length is checked here: exactly 11 characters, counted before
                // trimming. The code is sent as typed and is not checked locally.
                if (phoneEditText.getText().length() != 11) {
                    Toast toast = Toast.makeText(LoginActivity.this, "手机号码格式不正确!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                dialogHUD = DialogHUD.createLoadingDialog(LoginActivity.this, "加载中...");
                // handleMessage reads this field when the submitted code is accepted, so it must be
                // set before submitting.
                phoneNumber = phoneEditText.getText().toString().trim();
                SMSSDK.submitVerificationCode("86", phoneNumber.trim(), codeEditText.getText().toString());
            }
        });
        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Reports consent to MobSDK only when the button becomes checked; unchecking it
                // sends nothing.
                if (isChecked) {
                    MobSDK.submitPolicyGrantResult(true, null);
                }
            }
        });
    }
}
