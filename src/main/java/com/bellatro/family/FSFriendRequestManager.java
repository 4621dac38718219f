/*
 * Reads, adds and deletes friend-request rows through the shared FSDatabaseManager. Each call
 * opens the database at its start and releases it at its end, so the open count stays balanced.
 * Nothing is cached, and every allFriendRequest call queries the table again.
 */
package com.bellatro.family;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton over friendrequest_table: the friend requests received through the IM.
 * A second request from the same identifier replaces the stored one.
 */
public class FSFriendRequestManager {
    private static FSFriendRequestManager instance = new FSFriendRequestManager();

    public static FSFriendRequestManager getInstance() {
        return instance;
    }

    public List<FSFriendRequest> allFriendRequest(FSDatabaseHelper mhelper) {
        List<FSFriendRequest> list = new ArrayList<>();
        // Each get…Database call in this class is paired with one closeDatabase below; leaving one
        // out would keep the shared database counted as open.
        SQLiteDatabase db = FSDatabaseManager.getInstance(mhelper).getReadableDatabase();
        // No selection or order is given, so rows come back in whatever order SQLite returns them,
        // which is the order the adapter's indexes follow.
        Cursor cursor = db.query("friendrequest_table", null, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            FSFriendRequest request = new FSFriendRequest();
            request.identifier = text(cursor, "identifier");
            request.nickname = text(cursor, "nickname");
            request.addWording = text(cursor, "addWording");
            list.add(request);
        }
        cursor.close();
        FSDatabaseManager.getInstance(mhelper).closeDatabase();
        return list;
    }

    public void addFriendRequest(FSDatabaseHelper mhelper, FSFriendRequest request) {
        ContentValues values = new ContentValues();
        values.put("identifier", request.identifier);
        values.put("nickname", request.nickname);
        values.put("addWording", request.addWording);
        SQLiteDatabase db = FSDatabaseManager.getInstance(mhelper).getWritableDatabase();
        // Delete then insert: any earlier row with this identifier is removed first, so the table
        // holds at most one row per identifier.
        db.delete("friendrequest_table", "identifier=?", new String[]{request.identifier});
        db.insert("friendrequest_table", null, values);
        FSDatabaseManager.getInstance(mhelper).closeDatabase();
    }

    public void deleteFriendRequest(FSDatabaseHelper mhelper, FSFriendRequest request) {
        SQLiteDatabase db = FSDatabaseManager.getInstance(mhelper).getWritableDatabase();
        db.delete("friendrequest_table", "identifier=?", new String[]{request.identifier});
        FSDatabaseManager.getInstance(mhelper).closeDatabase();
    }

    private static String text(Cursor cursor, String column) {
        // Null column values come back as "", so callers can call isEmpty on them, as the adapter
        // does on nickname.
        String value = cursor.getString(cursor.getColumnIndex(column));
        return value == null ? "" : value;
    }
}
