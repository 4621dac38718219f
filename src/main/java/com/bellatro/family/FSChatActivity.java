/*
 * Opens a one-to-one or group chat screen built on the Tencent IM UI kit's ChatLayout. The
 * conversation comes from the ChatInfo that is passed as an intent extra. The default layout is
 * initialised first, then bound to that conversation, then given a title and avatar styling.
 */
package com.bellatro.family;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;

	public class FSChatActivity extends AppCompatActivity {

		@Override
		public void onDestroy() {
			super.onDestroy();
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.activity_chat);
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			getWindow().setStatusBarColor(Color.parseColor("#fafafa"));

			ChatLayout chatLayout = findViewById(R.id.chat_layout);
			//单聊 用户id ，群聊 群id
			ChatInfo chatInfo = (ChatInfo) getIntent().getSerializableExtra("ChatInfo");

			// 单聊组件的默认UI和交互初始化
			chatLayout.initDefault();

			// Binding runs after initDefault, so the conversation is attached to a layout that is
			// already set up.
			chatLayout.setChatInfo(chatInfo);

			// The launching intent must carry a ChatInfo extra, because its chat name is read here
			// without a null check.
			chatLayout.getTitleBar().setTitle(chatInfo.getChatName(), ITitleBarLayout.POSITION.MIDDLE);

			MessageLayout messageLayout = chatLayout.getMessageLayout();
			//设置头像大小和圆角
			messageLayout.setAvatarSize(new int[]{40, 40});
			// The corner radius is half of the 40-unit avatar side.
			messageLayout.setAvatarRadius(20);

		}

	}
