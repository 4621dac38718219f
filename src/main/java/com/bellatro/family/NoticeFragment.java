/*
 * Keeps one list of fences that the adapter and refreshView share, and sends each user action
 * either to FSAddPlaceNoticeActivity or to FSGeoFenceManager. onCreateView has to run before any
 * reload: until then the adapter is null and refreshView returns at once. Reloads happen on each
 * resume, each time the fragment is unhidden, and after a confirmed delete. Each reload and each
 * add press opens the "user_db" database afresh. A login started by the add button is matched in
 * onActivityResult, and only an "ok" result from it reaches the host MainActivity's loginIM.
 */
package com.bellatro.family;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The notices tab: the stored place notices (fences). Add opens an empty FSAddPlaceNoticeActivity
 * (after logging in when there is no own friend row), a tap opens it on that fence, a long press
 * offers to delete it. The list reloads whenever the tab is shown again.
 */
public class NoticeFragment extends Fragment {
    /**
     * The adapter is built over this one list instance. refreshView clears and refills it in place
     * and never replaces it, so the adapter always sees the current fences.
     */
    private List<FSGeoFence> fenceList = new ArrayList<>();
    /**
     * Stays null until onCreateView runs, and refreshView uses that null to skip reloading when no
     * view exists yet.
     */
    private FSNoticeListAdapter adapter = null;

    @Override
    public void onResume() {
        // Reloads on every resume, so a fence saved in FSAddPlaceNoticeActivity appears once that
        // screen returns here.
        super.onResume();
        refreshView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Showing and hiding a fragment does not run onResume, so becoming visible again reloads
        // here too. Becoming hidden does nothing.
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshView();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notice, container, false);
        // The adapter wraps fenceList itself, so later changes to that list reach the screen after
        // notifyDataSetChanged.
        adapter = new FSNoticeListAdapter(getContext(), R.layout.friendrequest_item, fenceList);
        ListView listView = view.findViewById(R.id.notice_listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes fenceList directly, which is valid because the adapter is
                // backed by the same list.
                FSGeoFence fence = fenceList.get(position);
                Intent intent = new Intent(getContext(), FSAddPlaceNoticeActivity.class);
                // The fence goes over field by field so the add screen opens filled in with it.
                // numbers travels as a String array.
                intent.putExtra("objectID", fence.objectID);
                intent.putExtra("remark", fence.remark);
                intent.putExtra("latitude", fence.latitude);
                intent.putExtra("longitude", fence.longitude);
                intent.putExtra("building", fence.building);
                intent.putExtra("address", fence.address);
                intent.putExtra("numbers", fence.numbers.toArray(new String[0]));
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                // The negative button has no listener and only closes the dialog, so nothing is
                // deleted unless the positive button is pressed.
                builder.setTitle("删除该通知").setNegativeButton("取消", null);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FSDatabaseHelper dbHelper = new FSDatabaseHelper(getContext(), "user_db", 1);
                        // The fence is looked up by position when the button is pressed, not when
                        // the long press happened.
                        FSGeoFenceManager.getInstance().deleteFence(dbHelper, fenceList.get(position));
                        refreshView();
                    }
                });
                builder.show();
                // Returning true consumes the long press, so the item click does not fire as well.
                return true;
            }
        });
        view.findViewById(R.id.notice_add_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FSDatabaseHelper dbHelper = new FSDatabaseHelper(getContext(), "user_db", 1);
                // A null own friend row means nobody is logged in. Login is started for result
                // with code 2706, which onActivityResult checks for.
                if (FSFriendManager.getInstance().getSelf(getContext(), dbHelper) == null) {
                    startActivityForResult(new Intent(getContext(), LoginActivity.class), 2706);
                } else {
                    startActivity(new Intent(getContext(), FSAddPlaceNoticeActivity.class));
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every condition must hold: code 2706, RESULT_OK, non-null data and "result" equal to
        // "ok". Anything else is ignored. The add screen is not opened afterwards, so the user has
        // to press add again.
        if (requestCode == 2706 && resultCode == Activity.RESULT_OK && data != null
                && "ok".equals(data.getStringExtra("result"))) {
            ((MainActivity) getContext()).loginIM();
        }
    }

    public void refreshView() {
        if (adapter == null) {
            return;
        }
        // A new helper is built for each reload. The list contents are replaced by every stored
        // fence before the adapter is notified.
        FSDatabaseHelper dbHelper = new FSDatabaseHelper(getContext(), "user_db", 1);
        fenceList.clear();
        fenceList.addAll(FSGeoFenceManager.getInstance().allFences(dbHelper));
        adapter.notifyDataSetChanged();
    }
}
