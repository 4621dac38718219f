/*
 * Builds every row of the place-notice list in code, choosing the content by position: 0 is the
 * remark editor, 1 is the location summary, 2 is a header, and 3 onward are friends. Its public
 * fields are the shared form state, and FSAddPlaceNoticeActivity reads and writes them directly.
 * The remark row writes text back into remark as the user types, and the friend rows draw a
 * checkmark for each number held in numbers. All sizes are given in dp and converted with
 * DensityUtil.dip2px.
 */
package com.bellatro.family;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

	public class FSAddPlaceNoticeAdapter extends ArrayAdapter<MeItem> {

		private int resourceId = 0;
		private Context context = null;

		/**
		 * Form values start as "" so that length() checks work without null tests. The activity
		 * treats an empty objectID as a new fence.
		 */
		public String objectID = "";
		public String remark = "";
		public String building = "";
		public String address = "";
		public String latitude = "";
		public String longitude = "";
		public String radius = "200";
		/**
		 * Phone numbers of the friends selected for notification. A friend row draws its checkmark
		 * only when its number is in this list.
		 */
		public List<String> numbers = new ArrayList<String>();

		public FSAddPlaceNoticeAdapter(Context context, int textViewResourceId, List<MeItem> objects) {

			super(context, textViewResourceId, objects);

			resourceId = textViewResourceId;
			this.context = context;

		}

		public Context getTheContext() {
			return context;
		}

		/**
		 * A recycled row is emptied with removeAllViews and rebuilt from scratch, so no child view
		 * carries over between positions. The background is reset to white because row 2 makes it
		 * transparent, and a recycled view could still carry that.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {

			RelativeLayout relativeLayout = null;
			if (convertView == null) {
				relativeLayout = new RelativeLayout(getContext());
				relativeLayout.setBackgroundColor(Color.parseColor("#ffffff"));
			}
			else {
				relativeLayout = (RelativeLayout) convertView;
				relativeLayout.removeAllViews();
				relativeLayout.setBackgroundColor(Color.parseColor("#ffffff"));
			}

			if (position == 0) {

				relativeLayout.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 60)));

				// The field width is MainActivity.sw minus 20, converted from dp, and the 10 dp
				// left margin is part of that 20.
				int editTextWidth = DensityUtil.dip2px(getContext(), MainActivity.sw - 20);
				ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(editTextWidth, ViewGroup.LayoutParams.MATCH_PARENT);
				LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(param);
				linearParams.leftMargin = DensityUtil.dip2px(getContext(), 10);
				final EditText remarkEdit = new EditText(getContext());
				remarkEdit.setLayoutParams(linearParams);
				remarkEdit.setHint("备注，例如：家、公司或学校");
				// Filling the field from remark keeps the typed text when the row is rebuilt after
				// a notify or a scroll.
				remarkEdit.setText(remark);
				remarkEdit.setBackgroundColor(Color.parseColor("#00000000"));
				relativeLayout.addView(remarkEdit);
				remarkEdit.setOnEditorActionListener(new EditText.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

						// Returns true only for an Enter key event, which marks it handled. Other
						// editor actions fall through to the default handling.
						if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)
							return true;
						else
							return false;

					}

				});
				remarkEdit.addTextChangedListener(new TextWatcher() {

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {

					}

					@Override
					public void afterTextChanged(Editable editable) {
						// Copies the text on every change, so the save handler reads the latest
						// remark without needing a reference to this view.
						remark = remarkEdit.getText().toString();
					}

				});

			}

			if (position == 1) {

				relativeLayout.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 60)));

				// The test is on address alone, so a building name without an address still shows
				// the placeholder. With an address, the building sits at the top and the address
				// at the bottom, each 7 dp from its edge.
				if (address.length() > 0) {
					RelativeLayout.LayoutParams relativeParams = null;
					int textWidth = DensityUtil.dip2px(getContext(), 20);
					ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, textWidth);
					relativeParams = new RelativeLayout.LayoutParams(param);
					relativeParams.leftMargin = DensityUtil.dip2px(getContext(), 10);
					relativeParams.topMargin = DensityUtil.dip2px(getContext(), 7);
					TextView locationTextView = new TextView(getContext());
					locationTextView.setLayoutParams(relativeParams);
					locationTextView.setGravity(Gravity.CENTER_VERTICAL);
					locationTextView.setText(building);
					locationTextView.setTextSize(16);
					locationTextView.setTextColor(Color.parseColor("#000000"));
					relativeLayout.addView(locationTextView);
					relativeParams = new RelativeLayout.LayoutParams(param);
					relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					relativeParams.leftMargin = DensityUtil.dip2px(getContext(), 10);
					relativeParams.bottomMargin = DensityUtil.dip2px(getContext(), 7);
					TextView reminderTextView = new TextView(getContext());
					reminderTextView.setLayoutParams(relativeParams);
					reminderTextView.setGravity(Gravity.CENTER_VERTICAL);
					reminderTextView.setText(address);
					reminderTextView.setTextSize(14);
					reminderTextView.setTextColor(Color.parseColor("#959595"));
					relativeLayout.addView(reminderTextView);
				}
				else {
					RelativeLayout.LayoutParams relativeParams = null;
					ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
					relativeParams = new RelativeLayout.LayoutParams(param);
					relativeParams.leftMargin = DensityUtil.dip2px(getContext(), 10);
					TextView reminderTextView =new TextView(getContext());
					reminderTextView.setLayoutParams(relativeParams);
					reminderTextView.setGravity(Gravity.CENTER_VERTICAL);
					reminderTextView.setText("选择位置");
					reminderTextView.setTextSize(18);
					reminderTextView.setTextColor(Color.parseColor("#959595"));
					relativeLayout.addView(reminderTextView);
				}

				// The 20 dp arrow uses a 20 dp top margin, which centres it in the 60 dp row: (60
				// - 20) / 2 = 20.
				int arrowWidth = DensityUtil.dip2px(getContext(), 20);
				ViewGroup.LayoutParams arrowLayoutParams = new ViewGroup.LayoutParams(arrowWidth, arrowWidth);
				RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(arrowLayoutParams);
				arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				arrowParams.rightMargin = DensityUtil.dip2px(getContext(), 10);
				arrowParams.topMargin = DensityUtil.dip2px(getContext(), 20);
				ImageView arrowImageView = new ImageView(getContext());
				arrowImageView.setLayoutParams(arrowParams);
				arrowImageView.setImageResource(R.drawable.rightarrow);
				relativeLayout.addView(arrowImageView);

			}

			if (position == 2) {

				// The header row is transparent and has a single label anchored bottom-left, 10 dp
				// in from each edge.
				relativeLayout.setBackgroundColor(Color.parseColor("#00000000"));
				relativeLayout.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 60)));
				RelativeLayout.LayoutParams relativeParams = null;
				ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				relativeParams = new RelativeLayout.LayoutParams(param);
				relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				relativeParams.bottomMargin = DensityUtil.dip2px(getContext(), 10);
				relativeParams.leftMargin = DensityUtil.dip2px(getContext(), 10);
				TextView textView = new TextView(getContext());
				textView.setLayoutParams(relativeParams);
				textView.setText("选择需要通知的家人或好友");
				textView.setTextSize(16);
				textView.setTextColor(Color.parseColor("#959595"));
				relativeLayout.addView(textView);

			}

			if (position > 2) {

				relativeLayout.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 70)));
				FSDatabaseHelper dbHelper = new FSDatabaseHelper(getContext(), "user_db", 1);
				// The friend list is queried from the database again for every friend row and
				// indexed by position - 3. This matches the indexing in the activity's click
				// handler.
				FSFriend friend = FSFriendManager.getInstance().allFriendExceptSelf(getContext(), dbHelper).get(position - 3);
				RelativeLayout.LayoutParams relativeParams = null;
				int imageWidth = DensityUtil.dip2px(getContext(), 50);
				ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(imageWidth, imageWidth);
				relativeParams = new RelativeLayout.LayoutParams(param);
				relativeParams.leftMargin = DensityUtil.dip2px(getContext(), 10);
				relativeParams.topMargin = DensityUtil.dip2px(getContext(), 10);
				// The avatar is read from a file on external storage whose name includes the
				// friend's number. If the file is missing or the read throws IOException, the
				// default header image is shown instead.
				File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/familyshare_" + friend.number + "_header.jpg");
				CircleImageView imageImageView = new CircleImageView(getTheContext());
				imageImageView.setLayoutParams(relativeParams);
				if (file.exists()) {
					try (InputStream in = getTheContext().getContentResolver().openInputStream(Uri.fromFile(file))) {
						Bitmap bitmap = BitmapFactory.decodeStream(in);
						imageImageView.setImageBitmap(bitmap);
					} catch (IOException e) {
						e.printStackTrace();
						imageImageView.setImageResource(R.drawable.headerimage);
					}
				} else {
					imageImageView.setImageResource(R.drawable.headerimage);
				}
				relativeLayout.addView(imageImageView);
				param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				relativeParams = new RelativeLayout.LayoutParams(param);
				relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				relativeParams.topMargin = DensityUtil.dip2px(getContext(), 10);
				// The 70 dp left margin is the 10 dp avatar margin, plus the 50 dp avatar, plus a
				// 10 dp gap.
				relativeParams.leftMargin = DensityUtil.dip2px(getContext(), 70);
				TextView nickNameTextView = new TextView(getContext());
				nickNameTextView.setLayoutParams(relativeParams);
				// The name shown is the remark if one is set, otherwise the nickname, otherwise a
				// fixed fallback text.
				if (friend.remark.length() > 0)
					nickNameTextView.setText(friend.remark);
				else
					nickNameTextView.setText(friend.nickname.isEmpty() ? "未设置昵称" : friend.nickname);
				nickNameTextView.setTextSize(20);
				nickNameTextView.setTextColor(Color.parseColor("#000000"));
				relativeLayout.addView(nickNameTextView);
				relativeParams = new RelativeLayout.LayoutParams(param);
				relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				relativeParams.leftMargin = DensityUtil.dip2px(getContext(), 70);
				relativeParams.bottomMargin = DensityUtil.dip2px(getContext(), 10);
				TextView numberTextView = new TextView(getContext());
				numberTextView.setLayoutParams(relativeParams);
				numberTextView.setText(friend.number);
				numberTextView.setTextSize(16);
				numberTextView.setTextColor(Color.parseColor("#000000"));
				relativeLayout.addView(numberTextView);

				if (numbers.contains(friend.number)) {
					// The 30 dp checkmark with a 20 dp top margin is centred in the 70 dp row: (70
					// - 30) / 2 = 20.
					int checkWidth = DensityUtil.dip2px(getContext(), 30);
					param = new ViewGroup.LayoutParams(checkWidth, checkWidth);
					relativeParams = new RelativeLayout.LayoutParams(param);
					relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					relativeParams.rightMargin = DensityUtil.dip2px(getContext(), 10);
					relativeParams.topMargin = DensityUtil.dip2px(getContext(), 20);
					ImageView checkImageView = new ImageView(getContext());
					checkImageView.setLayoutParams(relativeParams);
					checkImageView.setImageResource(R.drawable.gou);
					relativeLayout.addView(checkImageView);
				}

			}

			return relativeLayout;

		}

}
