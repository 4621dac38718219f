/*
 * Hosts the profile list: it builds the row list, sizes the ListView from the screen height and
 * routes taps by position to login, personal info, subscription or external web pages. Login is
 * started with request code 2706, and when it returns the result "ok" the host MainActivity is
 * told to run loginIM. Both onResume and becoming visible call refreshView, which makes the
 * adapter rebuild its rows from the current stored state.
 */
package com.bellatro.family;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class MeFragment extends Fragment {
    /**
     * Items that only set the row count for MeAdapter; their contents are never displayed.
     */
    private List<MeItem> meList = new ArrayList<>();

    public void onResume() {
        super.onResume();
        refreshView();
    }

    /**
     * Showing or hiding a fragment inside the same activity does not trigger onResume, so this
     * refreshes the list when the fragment is shown again.
     */
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshView();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        loadData();
        // List height is MainActivity.sh minus 170, treated as dp and converted to pixels; e.g. an
        // sh of 700 passes 530 to dip2px.
        int listHeight = DensityUtil.dip2px(getContext(), MainActivity.sh - 170);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listHeight));
        // An 80 dp top margin leaves room above the list inside the RelativeLayout.
        lp.topMargin = DensityUtil.dip2px(getContext(), 80);
        MeAdapter mAdapter = new MeAdapter(view.getContext(), R.layout.me_item, meList);
        ListView aListView = view.findViewById(R.id.meListView);
        aListView.setLayoutParams(lp);
        aListView.setAdapter(mAdapter);
        aListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position){
                    case 0: {
                        // An empty stored number means nobody is logged in, so LoginActivity is
                        // opened for a result; otherwise the personal info screen is opened.
                        SharedPreferences userInfo = getContext().getSharedPreferences("data",Context.MODE_PRIVATE);
                        String phone = userInfo.getString("PhoneNumber","");
                        if (phone.isEmpty()) {
                            Intent intent = new Intent(getContext(), LoginActivity.class);
                            startActivityForResult(intent, 2706);
                        } else {
                            Intent intent = new Intent(getActivity(), PersonalInfoActivity.class);
                            startActivity(intent);
                        }
                        break;
                    }
                    case 1: {
                        // Members get no action here. Non-members with no self record log in
                        // first; the others go to the subscription screen.
                        if (!FamilyMemberInfo.isMember(getContext())) {
                            FSDatabaseHelper dbHelper = new FSDatabaseHelper(getContext(), "user_db", 1);
                            FSFriend self = FSFriendManager.getInstance().getSelf(getContext(), dbHelper);
                            if (self == null) {
                                Intent intent = new Intent(getContext(), LoginActivity.class);
                                startActivityForResult(intent, 2706);
                            } else {
                                Intent intent = new Intent(getActivity(), SubscriptionActivity.class);
                                startActivity(intent);
                            }
                        }
                        break;
                    }
                    case 4: {
                        Uri uri = Uri.parse("http://www.homelink.example/fsts");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        break;
                    }
                    case 5: {
                        Uri uri = Uri.parse("http://www.homelink.example/fseula");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        break;
                    }
                    case 6: {
                        Uri uri = Uri.parse("http://www.homelink.example/fspp");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        break;
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2706 is handled; LoginActivity sets the "ok" extra that this checks.
        if (requestCode == 2706) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String result = data.getStringExtra("result");
                    if (result.equals("ok")) {
                        // Requires the hosting activity to be MainActivity, because the context is
                        // cast to it.
                        MainActivity mainActivity = (MainActivity)getContext();
                        mainActivity.loginIM();
                    }
                }
            }
        }
    }

    /**
     * Seven items, giving positions 0 to 6.
     */
    public void loadData() {
        meList.add(new MeItem("",1));
        meList.add(new MeItem("",1));
        meList.add(new MeItem("",1));
        meList.add(new MeItem("",1));
        meList.add(new MeItem("",1));
        meList.add(new MeItem("",1));
        meList.add(new MeItem("",1));
    }

    public void refreshView() {
        // Needs the fragment's view to exist; onResume runs after onCreateView, by which point the
        // adapter has been set.
        ListView listView = getView().findViewById(R.id.meListView);
        MeAdapter adapter = (MeAdapter)listView.getAdapter();
        adapter.notifyDataSetChanged();
    }
}
