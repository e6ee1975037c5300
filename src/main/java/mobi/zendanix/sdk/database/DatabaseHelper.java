/*
 * Keeps the apps of every placement in one SQLite table, each row with its placement (appType) and
 * the conf version it came with. A list inserted for a placement replaces the rows stored for it.
 */
package mobi.zendanix.sdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import mobi.zendanix.sdk.model.RApp;

/**
 * Rows of all placements share one table and are told apart by app_type. The schema is version 1,
 * so onCreate builds it once per install.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "zendanix_sdk.db";
	private static final String TABLE = "recommend_app";
	/**
	 * Created from the application context, so the static helper does not hold on to the Activity
	 * that first asked for it.
	 */
	private static DatabaseHelper instance = null;

	private DatabaseHelper(Context context) {
		super(context, DB_NAME, null, 1);
	}

	/**
	 * Synchronized so two threads asking for the first time cannot create two helpers over the
	 * same file.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " app_type INTEGER, version INTEGER, name TEXT, icon TEXT, image_url TEXT,"
				+ " description TEXT, rating INTEGER, point INTEGER, point_tag TEXT, type INTEGER,"
				+ " file_url TEXT, url_type INTEGER)");
	}

	/**
	 * With the version fixed at 1, this is never reached. A higher version passed to the
	 * constructor would keep the old table unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * The delete and the inserts run in one transaction. If an insert throws,
	 * setTransactionSuccessful is skipped and endTransaction rolls back, so the placement's old
	 * rows remain. An empty list clears the placement. Every row gets the same version.
	 */
	public synchronized void insertRecommendApp(List<RApp> apps, int appType, long version) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// For example, 5 stored rows for appType 2 followed by a 3-app insert leave exactly
			// those 3 rows for appType 2. Other placements are untouched.
			db.delete(TABLE, "app_type = ?", new String[] { String.valueOf(appType) });
			for (RApp app : apps) {
				ContentValues values = new ContentValues();
				values.put("app_type", appType);
				values.put("version", version);
				values.put("name", app.getName());
				values.put("icon", app.getIcon());
				values.put("image_url", app.getImageUrl());
				values.put("description", app.getDesc());
				values.put("rating", app.getRating());
				values.put("point", app.getPoint());
				values.put("point_tag", app.getPointTag());
				values.put("type", app.getType());
				values.put("file_url", app.getFileUrl());
				values.put("url_type", app.getUrlType());
				db.insert(TABLE, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Rows come back in _id order, which is insertion order, with id taken from _id. The version
	 * column is not read, and mDownloading is not stored, so it stays 0. Returns an empty list
	 * when nothing is stored.
	 */
	public synchronized List<RApp> getRecommendAppData(int appType) {
		List<RApp> apps = new ArrayList<RApp>();
		Cursor c = getReadableDatabase().query(TABLE, null, "app_type = ?",
				new String[] { String.valueOf(appType) }, null, null, "_id");
		try {
			while (c.moveToNext()) {
				RApp app = new RApp();
				app.setId(c.getInt(c.getColumnIndexOrThrow("_id")));
				app.setAppType(appType);
				app.setName(c.getString(c.getColumnIndexOrThrow("name")));
				app.setIcon(c.getString(c.getColumnIndexOrThrow("icon")));
				app.setImageUrl(c.getString(c.getColumnIndexOrThrow("image_url")));
				app.setDesc(c.getString(c.getColumnIndexOrThrow("description")));
				app.setRating(c.getInt(c.getColumnIndexOrThrow("rating")));
				app.setPoint(c.getInt(c.getColumnIndexOrThrow("point")));
				app.setPointTag(c.getString(c.getColumnIndexOrThrow("point_tag")));
				app.setType(c.getInt(c.getColumnIndexOrThrow("type")));
				app.setFileUrl(c.getString(c.getColumnIndexOrThrow("file_url")));
				app.setUrlType(c.getInt(c.getColumnIndexOrThrow("url_type")));
				apps.add(app);
			}
		} finally {
			c.close();
		}
		return apps;
	}

	/** The newest conf version stored, or -1 when nothing is stored. */
	public synchronized long getRecommendAppVarsion() {
		// MAX over all placements together. On an empty table it still returns one row holding
		// NULL, which is why the null check yields -1.
		Cursor c = getReadableDatabase().rawQuery("SELECT MAX(version) FROM " + TABLE, null);
		try {
			return c.moveToFirst() && !c.isNull(0) ? c.getLong(0) : -1;
		} finally {
			c.close();
		}
	}
}
