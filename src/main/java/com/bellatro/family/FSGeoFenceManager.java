/*
 * Keeps the fences of fence_table in a cached list that allFences refills from the database only
 * while fenceChanged is set. The flag is set at start and after each add, update or delete.
 * fenceWithObjectID searches that list. values writes a fence back as one row with its numbers
 * joined by commas. Each database access opens the shared database through FSDatabaseManager and
 * closes it before returning.
 */
package com.bellatro.family;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Process-wide singleton over fence_table. Like FSFriendManager it caches the rows in fenceList
 * and reloads them only after a write; a reload carries each fence's in-memory fenceStatus over.
 * The numbers of a fence are kept comma-separated in the single numbers column.
 */
public class FSGeoFenceManager {
    private static FSGeoFenceManager instance = new FSGeoFenceManager();
    /**
     * Starts true so the first allFences call loads the table.
     */
    private boolean fenceChanged = true;
    /**
     * The same list object is returned to callers and is cleared and refilled on reload, so a
     * caller holding it sees the new contents afterwards.
     */
    private List<FSGeoFence> fenceList = new ArrayList<>();

    public static FSGeoFenceManager getInstance() {
        return instance;
    }

    public List<FSGeoFence> allFences(FSDatabaseHelper mhelper) {
        if (fenceChanged) {
            // Saves each cached fence's status by objectID before clearing, so a fence still in
            // the table keeps its last status. A new fence, or one that was not cached, starts at
            // 0.
            Map<String, Integer> statuses = new HashMap<>();
            for (FSGeoFence old : fenceList) {
                statuses.put(old.objectID, old.fenceStatus);
            }
            fenceList.clear();
            SQLiteDatabase db = FSDatabaseManager.getInstance(mhelper).getReadableDatabase();
            Cursor cursor = db.query("fence_table", null, null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                FSGeoFence fence = new FSGeoFence();
                fence.objectID = text(cursor, "objectID");
                fence.remark = text(cursor, "remark");
                fence.building = text(cursor, "building");
                fence.address = text(cursor, "address");
                fence.latitude = text(cursor, "latitude");
                fence.longitude = text(cursor, "longitude");
                fence.radius = text(cursor, "radius");
                String numbers = text(cursor, "numbers");
                if (!numbers.isEmpty()) {
                    // Splits the stored text back into numbers, e.g. "a,b" gives [a, b]. The empty
                    // check makes an empty column give an empty list rather than the single ""
                    // that split would return.
                    fence.numbers.addAll(Arrays.asList(numbers.split(",")));
                }
                Integer status = statuses.get(fence.objectID);
                fence.fenceStatus = status == null ? 0 : status;
                fenceList.add(fence);
            }
            cursor.close();
            FSDatabaseManager.getInstance(mhelper).closeDatabase();
            // Cleared only after a full load, so later calls return the cache until a write sets
            // it again.
            fenceChanged = false;
        }
        return fenceList;
    }

    public FSGeoFence fenceWithObjectID(FSDatabaseHelper mhelper, String objectID) {
        // Goes through allFences, so it may reload from the database first; returns null when no
        // fence has this objectID.
        for (FSGeoFence fence : allFences(mhelper)) {
            if (fence.objectID.equals(objectID)) {
                return fence;
            }
        }
        return null;
    }

    /** Gives the new fence its objectID and stores it. */
    public void addFence(FSDatabaseHelper mhelper, FSGeoFence fence) {
        // Any objectID the caller set is replaced with a fresh random UUID before the insert.
        fence.objectID = UUID.randomUUID().toString();
        SQLiteDatabase db = FSDatabaseManager.getInstance(mhelper).getWritableDatabase();
        db.insert("fence_table", null, values(fence));
        FSDatabaseManager.getInstance(mhelper).closeDatabase();
        fenceChanged = true;
    }

    public void updateFence(FSDatabaseHelper mhelper, FSGeoFence fence) {
        SQLiteDatabase db = FSDatabaseManager.getInstance(mhelper).getWritableDatabase();
        // Matches on objectID, so the fence must carry the ID given by addFence or read back from
        // the table.
        db.update("fence_table", values(fence), "objectID=?", new String[]{fence.objectID});
        FSDatabaseManager.getInstance(mhelper).closeDatabase();
        fenceChanged = true;
    }

    public void deleteFence(FSDatabaseHelper mhelper, FSGeoFence fence) {
        SQLiteDatabase db = FSDatabaseManager.getInstance(mhelper).getWritableDatabase();
        db.delete("fence_table", "objectID=?", new String[]{fence.objectID});
        FSDatabaseManager.getInstance(mhelper).closeDatabase();
        fenceChanged = true;
    }

    private static ContentValues values(FSGeoFence fence) {
        ContentValues values = new ContentValues();
        values.put("objectID", fence.objectID);
        values.put("remark", fence.remark);
        values.put("building", fence.building);
        values.put("address", fence.address);
        values.put("latitude", fence.latitude);
        values.put("longitude", fence.longitude);
        values.put("radius", fence.radius);
        // Joined with commas, e.g. [a, b] gives "a,b", which allFences splits back on the next
        // reload.
        values.put("numbers", TextUtils.join(",", fence.numbers));
        return values;
    }

    private static String text(Cursor cursor, String column) {
        String value = cursor.getString(cursor.getColumnIndex(column));
        return value == null ? "" : value;
    }
}
