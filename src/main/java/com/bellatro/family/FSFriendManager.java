/*
 * Keeps a process-wide cache of the friend_table rows and routes friend reads and writes through
 * it. Reads go through allFriends, which rebuilds the cached list from the database only while the
 * dirty flag is set; the number lookup, the self filter and the emergency filter all scan that
 * list. Writes go straight to the database through FSDatabaseManager and then set the flag, so the
 * next read reloads. Each database access is opened through FSDatabaseManager and followed by
 * closeDatabase.
 */
package com.bellatro.family;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class FSFriendManager {
    /**
     * Created eagerly as a single instance, so the cache and the dirty flag are shared by every
     * caller.
     */
    private static FSFriendManager instance = new FSFriendManager();
    /**
     * Dirty flag. It starts true so the first allFriends call loads from the database, and writes
     * set it again.
     */
    private boolean friendChanged = true;
    /**
     * Cached rows. allFriends hands out this same list object, so callers holding it see it
     * cleared and refilled on the next reload.
     */
    private List<FSFriend> friendList = new ArrayList<>();
    
    public static FSFriendManager getInstance() {
        return instance;
    }
    
    /**
     * Scans the cached list for an exact number match and returns the first one found. f is reset
     * to null after each miss, so with three friends and no match the loop ends with null rather
     * than the last friend.
     */
    public FSFriend friendWithNumber(FSDatabaseHelper mhelper,String number) {
        FSFriend f = null;
        List<FSFriend> fList = allFriends(mhelper);
        for (int j = 0; j < fList.size(); j++) {
            f = fList.get(j);
            if (f.getNumber().equals(number)) {
                break;
            }
            f = null;
        }
        return  f;
    }
    
    public FSFriend getSelf(Context context,FSDatabaseHelper mhelper) {
        SharedPreferences settings = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        // Holds the stored own number, or the empty default when the key is absent; either way it
        // is looked up like any other number.
        String friendNumber = settings.getString("PhoneNumber", "");
        return friendWithNumber(mhelper, friendNumber);
    }
    
    public List<FSFriend> allFriends(FSDatabaseHelper mhelper) {
        // A clean cache is returned as is, without touching the database.
        if (friendChanged) {
            friendList.clear();
            SQLiteDatabase db = FSDatabaseManager.getInstance(mhelper).getReadableDatabase();
            Cursor cursor = db.query("friend_table", null, null, null, null, null, null, null);
    
            while (cursor.moveToNext()) {
                // Columns are looked up by name, so their order in the table does not matter.
                String number = cursor.getString(cursor.getColumnIndex("number"));
                String address = cursor.getString(cursor.getColumnIndex("address"));
                String latitude = cursor.getString(cursor.getColumnIndex("latitude"));
                String longitude = cursor.getString(cursor.getColumnIndex("longitude"));
                String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
                String remark = cursor.getString(cursor.getColumnIndex("remark"));
                int allowType = cursor.getInt(cursor.getColumnIndex("allowType"));
                int gender = cursor.getInt(cursor.getColumnIndex("gender"));
                int emergency = cursor.getInt(cursor.getColumnIndex("emergency"));
                
                FSFriend f = new FSFriend();
        
                f.setNumber(number);
                f.setAddress(address);
                f.setLatitude(latitude);
                f.setLongitude(longitude);
                f.setNickname(nickname);
                f.setRemark(remark);
                f.setGender(gender);
                f.setAllowType(allowType);
                f.setEmergency(emergency);
                
                friendList.add(f);
            }
            // The cursor is closed before the manager closes the database it was read from.
            cursor.close();
            FSDatabaseManager.getInstance(mhelper).closeDatabase();
            // Cleared only after a full load, so later calls reuse this list until a write sets
            // the flag.
            friendChanged = false;
        }
        return friendList;
    }
    
    /**
     * Keeps every friend whose number differs from the own number (all of them while the own
     * number has no row), preserving table order; the profile screen indexes into this result.
     */
    public List<FSFriend> allFriendExceptSelf(Context context,FSDatabaseHelper mhelper) {
        List<FSFriend> fList = allFriends(mhelper);
        List<FSFriend> fAList = new ArrayList<>();
        FSFriend self = getSelf(context, mhelper);
        for (int i = 0; i < fList.size(); i++) {
            FSFriend f =  fList.get(i);
            if (self == null || !f.getNumber().equals(self.getNumber())) {
                fAList.add(f);
            }
        }
        return  fAList;
    }
    
    public List<FSFriend> allEmergencyFriend(FSDatabaseHelper mhelper) {
        List<FSFriend> fList = new ArrayList<>();
        List<FSFriend> fAList = allFriends(mhelper);
        for (int i =0;i<fAList.size();i++) {
            FSFriend f =  fAList.get(i);
            // Only a stored value of exactly 1 counts; 0 or any other value is left out.
            if (f.getEmergency() == 1) {
                fList.add(f);
            }
        }
        return fList;
    }
    
    public void addFriend(FSDatabaseHelper mhelper,FSFriend f) {
        
        // The duplicate check reads through the cache. A number already present means nothing is
        // inserted.
        if (friendWithNumber(mhelper,f.getNumber()) == null) {
            ContentValues values = new ContentValues();
            values.put("number", f.getNumber());
            values.put("address", f.getAddress());
            values.put("latitude", f.getLatitude());
            values.put("longitude", f.getLongitude());
            values.put("nickname", f.getNickname());
            values.put("remark", f.getRemark());
            values.put("allowType", f.getAllowType());
            values.put("gender", f.getGender());
            values.put("emergency", f.getEmergency());
            
            SQLiteDatabase db = FSDatabaseManager.getInstance(mhelper).getWritableDatabase();
            db.insert("friend_table", null, values);
            FSDatabaseManager.getInstance(mhelper).closeDatabase();
        }
        
        // Set even when nothing was inserted, which forces a reload on the next read.
        friendChanged = true;
    }
    
    public void updateFriend(FSDatabaseHelper mhelper,FSFriend f) {
        SQLiteDatabase db = FSDatabaseManager.getInstance(mhelper).getWritableDatabase();
        // The existence query uses the writable database, so both branches below must call
        // closeDatabase.
        Cursor cursor = db.query("friend_table",null,"number=?",new String[]{""+f.getNumber()},null,null,null);
    
        if (cursor != null && cursor.moveToNext()){           //cursor不为空，并且它的索引值+1之后还是指向第一行
            ContentValues values=new ContentValues();
            values.put("number",f.getNumber());
            values.put("address",f.getAddress());
            values.put("latitude", f.getLatitude());
            values.put("longitude", f.getLongitude());
            values.put("nickname", f.getNickname());
            values.put("remark", f.getRemark());
            values.put("allowType", f.getAllowType());
            values.put("gender", f.getGender());
            values.put("emergency", f.getEmergency());
            
            // Rows are matched by number, so every row sharing that number receives the same
            // values.
            db.update("friend_table",values,"number=?",new String[]{f.getNumber()});
            cursor.close();
            FSDatabaseManager.getInstance(mhelper).closeDatabase();
    
            // The cache is marked dirty only when a row was found; a missing number leaves it as
            // is.
            friendChanged = true;
        } else {
            if (cursor != null) cursor.close();
            FSDatabaseManager.getInstance(mhelper).closeDatabase();
        }
    }
    
    public void deleteFriend(FSDatabaseHelper mhelper,FSFriend f) {
        SQLiteDatabase db = FSDatabaseManager.getInstance(mhelper).getWritableDatabase();
        // Removes every row with this number. The flag is set whether or not any row matched.
        db.delete("friend_table", "number=?", new String[]{f.getNumber()});
        FSDatabaseManager.getInstance(mhelper).closeDatabase();
    
        friendChanged = true;
    }
}
