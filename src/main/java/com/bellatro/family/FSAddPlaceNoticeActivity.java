/*
 * Lets a user create or edit a place notice: a saved location plus a remark and a set of friends
 * to notify. onCreate reads the starting values from the launching intent into the adapter's
 * public fields, and those fields then hold the form state for the whole screen. Taps on the list
 * either open a location picker, whose result comes back through onActivityResult, or toggle a
 * friend's number in the selection. The save button validates the fields and then adds a new fence
 * or updates an existing one through FSGeoFenceManager before closing the screen.
 */
package com.bellatro.family;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

	public class FSAddPlaceNoticeActivity extends AppCompatActivity {

		/**
		 * Each entry only adds one row to the list; the adapter builds rows from their position
		 * and never reads the entries themselves.
		 */
		private List<MeItem> meList = new ArrayList<MeItem>();
		private ListView listView = null;

		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.activity_addplacenotice);
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			getWindow().setStatusBarColor(Color.parseColor("#fafafa"));
			// Fills meList before the adapter is built, so the row count is already set: two fixed
			// rows, plus one header row and one row per friend.
			loadData();

			final FSAddPlaceNoticeAdapter adapter = new FSAddPlaceNoticeAdapter (this, R.layout.friendrequest_item, meList);

			// Each extra falls back to "" when it is absent, so the length() checks in the save
			// handler never see null. An empty objectID later means a new fence.
			String objectID = "";
			if (getIntent().getStringExtra("objectID") != null)
				objectID = getIntent().getStringExtra("objectID");

			String remark = "";
			if (getIntent().getStringExtra("remark") != null)
				remark = getIntent().getStringExtra("remark");

			String latitude = "";
			if (getIntent().getStringExtra("latitude") != null)
				latitude = getIntent().getStringExtra("latitude");

			String longitude = "";
			if (getIntent().getStringExtra("longitude") != null)
				longitude = getIntent().getStringExtra("longitude");

			String building = "";
			if (getIntent().getStringExtra("building") != null)
				building = getIntent().getStringExtra("building");

			String address = "";
			if (getIntent().getStringExtra("address") != null)
				address = getIntent().getStringExtra("address");

			// From here on the adapter owns the form state that the rows, the picker result and
			// the save handler all read and write.
			adapter.objectID = objectID;
			adapter.remark = remark;
			adapter.latitude = latitude;
			adapter.longitude = longitude;
			adapter.building = building;
			adapter.address = address;

			// Preselects friends when editing, so their rows show a checkmark straight away.
			if (getIntent().getStringArrayExtra("numbers") != null) {
				adapter.numbers.addAll(Arrays.asList(getIntent().getStringArrayExtra("numbers")));
			}

			listView = findViewById(R.id.addplacenotice_listview);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// Row 1 is the location row. The current coordinates go to the picker, and
					// request code 2705 must match the case in onActivityResult.
					if (position == 1) {
						Intent intent = new Intent(FSAddPlaceNoticeActivity.this, FSSelectLocationActivity.class);
						intent.putExtra("latitude", adapter.latitude);
						intent.putExtra("longitude", adapter.longitude);
						startActivityForResult(intent, 2705);
					}

					// Friend rows start at position 3, so position 5 maps to friend index 2. The
					// friend list is queried in the same way as in loadData and getView, so the
					// indices stay in line. Toggling with contains, then remove or add, keeps a
					// number from being stored twice by repeated taps.
					if (position > 2) {
						FSDatabaseHelper dbHelper = new FSDatabaseHelper(FSAddPlaceNoticeActivity.this, "user_db", 1);
						FSFriend friend = FSFriendManager.getInstance().allFriendExceptSelf(FSAddPlaceNoticeActivity.this, dbHelper).get(position - 3);
						if (adapter.numbers.contains(friend.number))
							adapter.numbers.remove(friend.number);
						else
							adapter.numbers.add(friend.number);
						// Rebuilds the rows so that the checkmark appears or disappears.
						adapter.notifyDataSetChanged();
					}

				}

			});


			Button saveButton = findViewById(R.id.saveButton);
			saveButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Toast toast = null;
					// The checks run in order: remark, then address, then at least one number. The
					// first check that fails shows a centred toast and returns without saving
					// anything.
					if (adapter.remark.length() == 0) {
						toast = Toast.makeText(FSAddPlaceNoticeActivity.this, "请填写备注!", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						return;
					}
					if (adapter.address.length() == 0) {
						toast = Toast.makeText(FSAddPlaceNoticeActivity.this, "请选择位置!", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						return;
					}
					if (adapter.numbers.size() == 0) {
						toast = Toast.makeText(FSAddPlaceNoticeActivity.this, "请至少选择一个需要通知的家人或好友!", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						return;
					}

					FSDatabaseHelper dbHelper = new FSDatabaseHelper(FSAddPlaceNoticeActivity.this, "user_db", 1);
					// An empty objectID creates a new fence. Otherwise the stored fence is loaded
					// by its ID and overwritten.
					if (adapter.objectID.length() == 0) {
						FSGeoFence fence = new FSGeoFence();
						fence.remark = adapter.remark;
						fence.building = adapter.building;
						fence.address = adapter.address;
						fence.latitude = adapter.latitude;
						fence.longitude = adapter.longitude;
						fence.numbers.addAll(adapter.numbers);
						FSGeoFenceManager.getInstance().addFence(dbHelper, fence);
					}
					else {
						FSGeoFence fence = FSGeoFenceManager.getInstance().fenceWithObjectID(dbHelper, adapter.objectID);
						fence.remark = adapter.remark;
						fence.building = adapter.building;
						fence.address = adapter.address;
						fence.latitude = adapter.latitude;
						fence.longitude = adapter.longitude;
						// Clears the numbers before adding the current ones, so friends the user
						// deselected are dropped from the stored fence.
						fence.numbers.clear();
						fence.numbers.addAll(adapter.numbers);
						FSGeoFenceManager.getInstance().updateFence(dbHelper, fence);
					}

					// Closes the screen only after the add or update call has returned.
					FSAddPlaceNoticeActivity.this.finish();
				}
			});

		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);

			switch (requestCode) {
				case 2705:
					// Only accepts a result that is OK and carries data. The four picked values
					// replace the adapter fields, and the notify call redraws row 1 with the new
					// building and address.
					if(resultCode == Activity.RESULT_OK && null != data) {
						FSAddPlaceNoticeAdapter adapter = (FSAddPlaceNoticeAdapter) listView.getAdapter();
						adapter.building = data.getStringExtra("building");
						adapter.address = data.getStringExtra("address");
						adapter.latitude = data.getStringExtra("latitude");
						adapter.longitude = data.getStringExtra("longitude");
						adapter.notifyDataSetChanged();
					}
				default:
					break;
			}
		}

		/**
		 * With no friends the list has just the remark and location rows and no header. With three
		 * friends it has 2 + 1 + 3 = 6 rows.
		 */
		public void loadData() {

			meList.add(new MeItem("", 1));
			meList.add(new MeItem("", 1));

			FSDatabaseHelper dbHelper = new FSDatabaseHelper(FSAddPlaceNoticeActivity.this, "user_db", 1);
			List<FSFriend> friends = FSFriendManager.getInstance().allFriendExceptSelf(this, dbHelper);

			if (friends.size() > 0) {
				meList.add(new MeItem("", 1));
				for (int i = 0; i < friends.size(); i++) {
					meList.add(new MeItem("", 1));
				}
			}

		}

	}
