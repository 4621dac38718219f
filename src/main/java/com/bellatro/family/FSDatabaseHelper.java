/*
 * Opens the local SQLite database through SQLiteOpenHelper and creates three tables on first
 * creation: friends, geo-fences and friend requests. Callers pass the database name and version
 * each time they build a helper.
 */
package com.bellatro.family;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

	public class FSDatabaseHelper extends SQLiteOpenHelper {

		public FSDatabaseHelper(Context context, String name, int version) {

			// Passing null selects the default cursor factory.
			super(context, name, null, version);

		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			// Coordinates are stored as text, matching the String fields used elsewhere. "if not
			// exists" makes running this again harmless.
			db.execSQL("create table if not exists friend_table(_id integer primary key," +
					"number text," +
					"address text," +
					"latitude text," +
					"longitude text," +
					"nickname text," +
					"remark text," +
					"allowType int," +
					"gender int," +
					"emergency int" +
					");");

			// A fence's list of notified numbers is held in a single text column, numbers.
			db.execSQL("create table if not exists fence_table(_id integer primary key," +
					"objectID text," +
					"address text," +
					"latitude text," +
					"longitude text," +
					"building text," +
					"numbers text," +
					"radius text," +
					"remark text" +
					");");

			db.execSQL("create table if not exists friendrequest_table(_id integer primary key," +
					"identifier text," +
					"nickname text," +
					"addWording text" +
					");");

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


		}

		public void onOpen(SQLiteDatabase db) {

			super.onOpen (db);

		}

	}
