// Stand-in for TUIKit's ChatLayout: title bar, message list and input with a send button for one C2C
// conversation of the IM stand-in. It shows the conversation's messages, marks them read, adds new
// ones as they arrive and sends typed text with sendC2CTextMessage.
package com.tencent.qcloud.tim.uikit.modules.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.tencent.imsdk.v2.IMServer;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;

public class ChatLayout extends LinearLayout {
    private TitleBarLayout titleBar;
    private ScrollView scrollView;
    private MessageLayout messageLayout;
    private EditText inputText;
    private Button sendButton;
    private ChatInfo chatInfo;

    private final V2TIMAdvancedMsgListener msgListener = new V2TIMAdvancedMsgListener() {
        @Override
        public void onRecvNewMessage(V2TIMMessage msg) {
            if (chatInfo != null && chatInfo.getId().equals(msg.getUserID())) {
                showMessage(msg);
                V2TIMManager.getMessageManager().markC2CMessageAsRead(chatInfo.getId(), null);
            }
        }
    };

    public ChatLayout(Context context) {
        this(context, null);
    }

    public ChatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void initDefault() {
        if (titleBar != null) return;
        Context context = getContext();
        titleBar = new TitleBarLayout(context);
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        scrollView = new ScrollView(context);
        messageLayout = new MessageLayout(context);
        scrollView.addView(messageLayout);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout input = new LinearLayout(context);
        inputText = new EditText(context);
        inputText.setContentDescription("chat_input");
        input.addView(inputText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        sendButton = new Button(context);
        sendButton.setText("发送");
        sendButton.setContentDescription("chat_send");
        sendButton.setOnClickListener(v -> sendInput());
        input.addView(sendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setChatInfo(ChatInfo info) {
        initDefault();
        chatInfo = info;
        messageLayout.removeAllViews();
        // History comes straight from IMServer all at once, unlike TUIKit, which loads chat
        // messages page by page through the SDK.
        for (V2TIMMessage msg : IMServer.history(info.getId())) showMessage(msg);
        V2TIMManager.getMessageManager().markC2CMessageAsRead(info.getId(), null);
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(msgListener);
        V2TIMManager.getMessageManager().addAdvancedMsgListener(msgListener);
    }

    public ChatInfo getChatInfo() {
        return chatInfo;
    }

    public TitleBarLayout getTitleBar() {
        return titleBar;
    }

    public MessageLayout getMessageLayout() {
        return messageLayout;
    }

    /**
     * The text box and send button are exposed directly here; TUIKit's ChatLayout wraps its input
     * in an InputLayout returned by getInputLayout.
     */
    public EditText getInputText() {
        return inputText;
    }

    public Button getSendButton() {
        return sendButton;
    }

    private void sendInput() {
        String text = inputText.getText().toString();
        if (chatInfo == null || text.isEmpty()) return;
        inputText.setText("");
        V2TIMManager.getInstance().sendC2CTextMessage(text, chatInfo.getId(), new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onSuccess(V2TIMMessage msg) {
                showMessage(msg);
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
    }

    private void showMessage(V2TIMMessage msg) {
        messageLayout.addMessage(msg);
        scrollView.post(() -> scrollView.fullScroll(View.FOCUS_DOWN));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (chatInfo != null) {
            V2TIMManager.getMessageManager().removeAdvancedMsgListener(msgListener);
            V2TIMManager.getMessageManager().addAdvancedMsgListener(msgListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(msgListener);
        super.onDetachedFromWindow();
    }
}
