/*
 * open lazily builds the SQLiteOpenHelper and fetches a writable database into db, which every
 * read and write method uses, so open must come first. close closes the helper and drops it. Each
 * table carries a non-null did column. Inserts return the new row id; updates and deletes report
 * whether any row matched. Query methods return cursors the caller must close, except
 * queryCameraValue, which closes its own.
 */
package object.p2pipcam.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * The app's SQLite store: cameras, the first picture of each camera, pictures and videos, preset
 * pictures and the alarm log. Every use pairs open() with close().
 */
public class DatabaseUtil {
	private static final String TAG = "DatabaseUtil";
	private static final String DATABASE_NAME = "ipcam.db";
	/**
	 * onUpgrade only logs, so raising this number leaves existing tables as they are.
	 */
	private static final int DATABASE_VERSION = 1;

	public static final String TABLE_CAMERA = "cameralist";
	public static final String TABLE_FIRSTPIC = "firstpic";
	public static final String TABLE_VIDEOPICTURE = "videopicture";
	public static final String TABLE_PRESENT = "present";
	public static final String TABLE_ALARMLOG = "alarmlog";

	public static final String KEY_ID = "_id";
	public static final String KEY_NAME = "name";
	public static final String KEY_DID = "did";
	public static final String KEY_USER = "user";
	public static final String KEY_PWD = "pwd";
	public static final String KEY_FILEPATH = "filepath";
	public static final String KEY_TYPE = "type";
	public static final String KEY_DATE = "createdate";
	public static final String KEY_POSITION = "position";
	public static final String KEY_CONTENT = "content";
	public static final String KEY_CREATETIME = "createtime";

	public static final String TYPE_PICTURE = "picture";
	public static final String TYPE_VIDEO = "video";

	private final Context context;
	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// SQLiteOpenHelper runs onCreate only when the database file does not exist yet.
			db.execSQL("create table " + TABLE_CAMERA + " (" + KEY_ID + " integer primary key autoincrement, "
					+ KEY_NAME + " text, " + KEY_DID + " text not null, " + KEY_USER + " text, " + KEY_PWD + " text)");
			db.execSQL("create table " + TABLE_FIRSTPIC + " (" + KEY_ID + " integer primary key autoincrement, "
					+ KEY_DID + " text not null, " + KEY_FILEPATH + " text)");
			db.execSQL("create table " + TABLE_VIDEOPICTURE + " (" + KEY_ID + " integer primary key autoincrement, "
					+ KEY_DID + " text not null, " + KEY_FILEPATH + " text, " + KEY_TYPE + " text, " + KEY_DATE + " text)");
			db.execSQL("create table " + TABLE_PRESENT + " (" + KEY_ID + " integer primary key autoincrement, "
					+ KEY_DID + " text not null, " + KEY_POSITION + " text, " + KEY_FILEPATH + " text)");
			db.execSQL("create table " + TABLE_ALARMLOG + " (" + KEY_ID + " integer primary key autoincrement, "
					+ KEY_DID + " text not null, " + KEY_CONTENT + " text, " + KEY_CREATETIME + " text)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// No schema change is made on upgrade.
			Log.w(TAG, "upgrade " + oldVersion + " -> " + newVersion);
		}
	}

	public DatabaseUtil(Context context) {
		this.context = context;
	}

	public DatabaseUtil open() {
		// The helper is reused by later open calls until close discards it.
		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(context);
		}
		// The first call may create the file and so run onCreate.
		db = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		if (dbHelper != null) {
			dbHelper.close();
			dbHelper = null;
		}
	}

	// ---- cameras ----
	public long createCamera(String name, String did, String user, String pwd) {
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, name);
		values.put(KEY_DID, did);
		values.put(KEY_USER, user);
		values.put(KEY_PWD, pwd);
		// SQLiteDatabase.insert returns -1 on failure. did is not unique, so adding the same DID
		// twice gives two rows.
		return db.insert(TABLE_CAMERA, null, values);
	}

	public boolean updateCamera(String oldDid, String name, String did, String user, String pwd) {
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, name);
		values.put(KEY_DID, did);
		values.put(KEY_USER, user);
		values.put(KEY_PWD, pwd);
		// Every row whose did equals oldDid is rewritten; true when at least one matched.
		return db.update(TABLE_CAMERA, values, KEY_DID + "=?", new String[] { oldDid }) > 0;
	}

	public boolean deleteCamera(String did) {
		// Removes every row with this DID, duplicates included.
		return db.delete(TABLE_CAMERA, KEY_DID + "=?", new String[] { did }) > 0;
	}

	/** Columns by index: 0 _id, 1 name, 2 did, 3 user, 4 pwd; in the order added. */
	public Cursor fetchAllCameras() {
		return db.query(TABLE_CAMERA, new String[] { KEY_ID, KEY_NAME, KEY_DID, KEY_USER, KEY_PWD }, null, null,
				null, null, KEY_ID);
	}

	/** Column key (KEY_NAME, KEY_PWD, ...) of the camera last added with did; def when none is (or did is null). */
	public String queryCameraValue(String did, String key, String def) {
		if (did == null) {
			return def;
		}
		// Descending _id with limit 1 picks the newest row. With rows 3 and 7 for one DID, row 7's
		// value is returned.
		Cursor cursor = db.query(TABLE_CAMERA, new String[] { key }, KEY_DID + "=?", new String[] { did }, null, null,
				KEY_ID + " desc", "1");
		// No matching row yields def.
		String value = cursor.moveToFirst() ? cursor.getString(0) : def;
		cursor.close();
		return value;
	}

	// ---- first picture of a camera ----
	public Cursor queryFirstpic(String did) {
		// Every first-picture row of did, oldest first; addFirstpic appends rather than replacing.
		return db.query(TABLE_FIRSTPIC, new String[] { KEY_ID, KEY_DID, KEY_FILEPATH }, KEY_DID + "=?",
				new String[] { did }, null, null, KEY_ID);
	}

	public long addFirstpic(String did, String filepath) {
		ContentValues values = new ContentValues();
		values.put(KEY_DID, did);
		values.put(KEY_FILEPATH, filepath);
		return db.insert(TABLE_FIRSTPIC, null, values);
	}

	// ---- pictures and videos ----
	public long createVideoOrPic(String did, String filepath, String type, String date) {
		ContentValues values = new ContentValues();
		values.put(KEY_DID, did);
		values.put(KEY_FILEPATH, filepath);
		values.put(KEY_TYPE, type);
		values.put(KEY_DATE, date);
		return db.insert(TABLE_VIDEOPICTURE, null, values);
	}

	public Cursor queryVideoOrPictureByDate(String did, String date, String type) {
		// The date, DID and type must all match the stored text exactly.
		return db.query(TABLE_VIDEOPICTURE, new String[] { KEY_ID, KEY_DID, KEY_FILEPATH, KEY_TYPE, KEY_DATE },
				KEY_DID + "=? and " + KEY_DATE + "=? and " + KEY_TYPE + "=?", new String[] { did, date, type }, null,
				null, KEY_ID);
	}

	public Cursor queryAllPicture(String did) {
		return queryAllVideoOrPicture(did, TYPE_PICTURE);
	}

	public Cursor queryAllVideo(String did) {
		return queryAllVideoOrPicture(did, TYPE_VIDEO);
	}

	private Cursor queryAllVideoOrPicture(String did, String type) {
		// Sorted on the createdate text, so newest first holds only for date strings whose text
		// order matches time order.
		return db.query(TABLE_VIDEOPICTURE, new String[] { KEY_ID, KEY_DID, KEY_FILEPATH, KEY_TYPE, KEY_DATE },
				KEY_DID + "=? and " + KEY_TYPE + "=?", new String[] { did, type }, null, null, KEY_DATE + " desc");
	}

	// ---- presets ----
	public long createPresent(String did, String position, String filepath) {
		ContentValues values = new ContentValues();
		values.put(KEY_DID, did);
		values.put(KEY_POSITION, position);
		values.put(KEY_FILEPATH, filepath);
		return db.insert(TABLE_PRESENT, null, values);
	}

	public boolean deleteOnePresent(String did, String position) {
		// Removes every row with this DID and position, duplicates included.
		return db.delete(TABLE_PRESENT, KEY_DID + "=? and " + KEY_POSITION + "=?", new String[] { did, position }) > 0;
	}

	public Cursor queryAllPresent(String did, String position) {
		// Filters on both DID and position, oldest row first.
		return db.query(TABLE_PRESENT, new String[] { KEY_ID, KEY_DID, KEY_POSITION, KEY_FILEPATH },
				KEY_DID + "=? and " + KEY_POSITION + "=?", new String[] { did, position }, null, null, KEY_ID);
	}

	// ---- alarm log ----
	/** Columns createtime and content, newest first. */
	public Cursor queryAllAlarmLog(String did) {
		// With the yyyy-MM-dd HH:mm:ss strings the alarm receiver stores, text order equals time
		// order.
		return db.query(TABLE_ALARMLOG, new String[] { KEY_ID, KEY_DID, KEY_CONTENT, KEY_CREATETIME },
				KEY_DID + "=?", new String[] { did }, null, null, KEY_CREATETIME + " desc");
	}

	/** One alarm-log row: the camera, what happened and when. */
	public long createAlarmLog(String did, String content, String createtime) {
		ContentValues values = new ContentValues();
		values.put(KEY_DID, did);
		values.put(KEY_CONTENT, content);
		values.put(KEY_CREATETIME, createtime);
		return db.insert(TABLE_ALARMLOG, null, values);
	}

	public boolean delAlarmLog(String did, String createtime) {
		// Deletes every row of did with that createtime, so two alarms logged in the same second
		// are removed together.
		return db.delete(TABLE_ALARMLOG, KEY_DID + "=? and " + KEY_CREATETIME + "=?",
				new String[] { did, createtime }) > 0;
	}
}
