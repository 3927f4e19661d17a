/*
 * Creates the local address database and seeds it once from the asset script addresss.sql. The
 * constructor sets the shared folder path. openDatabase opens or creates the file and runs the
 * script only when the file did not exist before; closeDatabase closes it.
 */
package com.vallenor.meike_user.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Prepares the local address database (provinces, cities and areas) from the app's assets on
 * the first start; DB_PATH is its folder.
 */
public class DBManager {
	public static final String DB_NAME = "addresss.db";
	public static String DB_PATH;
	private Context context;
	private SQLiteDatabase database;

	public DBManager(Context context) {
		this.context = context;
		DB_PATH = context.getDatabasePath(DB_NAME).getParent();
	}

	public void openDatabase() {
		// Checked before opening, because openOrCreateDatabase creates the file and would
		// otherwise hide a first start.
		boolean exists = context.getDatabasePath(DB_NAME).exists();
		context.getDatabasePath(DB_NAME).getParentFile().mkdirs();
		database = SQLiteDatabase.openOrCreateDatabase(DB_PATH + "/" + DB_NAME, null);
		if (exists) {
			return;
		}
		try {
			InputStream in = context.getAssets().open("addresss.sql");
			Scanner sql = new Scanner(in, "UTF-8").useDelimiter(";\\s*");
			database.beginTransaction();
			while (sql.hasNext()) {
				database.execSQL(sql.next());
			}
			database.setTransactionSuccessful();
			database.endTransaction();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void closeDatabase() {
		database.close();
	}
}
