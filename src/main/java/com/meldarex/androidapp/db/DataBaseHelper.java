/*
 * Creates the local SQLite database with three tables, each keyed by an integer row id: install
 * records, page-view parameters and error reports. onCreate uses IF NOT EXISTS, so onUpgrade can
 * drop all three tables and call it to rebuild them empty.
 */
package com.meldarex.androidapp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "joyme_client";
	/**
	 * Raising this runs onUpgrade, which drops and makes again every table; there is no migration.
	 */
	private static final int DATABASE_VERSION = 1;
	private Context context;

	public DataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// itype and errorinfo are NOT NULL, so an insert that binds null to either one makes
		// execSQL throw.
		String installTable = "CREATE TABLE IF NOT EXISTS tb_install (_id INTEGER PRIMARY KEY,itype TEXT NOT NULL,date TEXT)";
		String pvTable = "CREATE TABLE IF NOT EXISTS tb_page_view_history (_id INTEGER PRIMARY KEY,param TEXT)";
		String errorTable = "CREATE TABLE IF NOT EXISTS tb_error (_id INTEGER PRIMARY KEY,errorinfo TEXT NOT NULL,errordate TEXT)";
		
		db.execSQL(installTable);
		db.execSQL(pvTable);
		db.execSQL(errorTable);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS tb_install");
		db.execSQL("DROP TABLE IF EXISTS tb_page_view_history");
		db.execSQL("DROP TABLE IF EXISTS tb_error");
		onCreate(db);
	}
}
