/*
 * Keeps one shared connection, opened through DataBaseHelper, and offers insert, read and delete
 * calls for the install, page-view and error tables. getInstance builds the shared manager on
 * first use and opens the database at that moment. close shuts the connection and clears the
 * shared manager, so the next getInstance opens a fresh one. Each insert, query and delete first
 * checks that the connection is open; if not, inserts and deletes do nothing and queries return
 * null. Lists read by queryPV and queryError are meant to be passed back to deletePV and
 * deleteErrors, which match rows by column value.
 */
package com.meldarex.androidapp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.meldarex.androidapp.bean.server.ErrorInfo;
import com.meldarex.androidapp.bean.server.InstallInfo;
import com.meldarex.androidapp.bean.server.PVInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class DatabaseManager {
	private DataBaseHelper helper;
	private SQLiteDatabase sqliteDB;
	private static DatabaseManager instance = null;

	private DatabaseManager(Context context) {
		helper = new DataBaseHelper(context);
		// The inserts and deletes below write through this same handle as the queries.
		sqliteDB = helper.getReadableDatabase();
	}

	/**
	 * Once an instance exists, the context passed in is ignored.
	 */
	public static DatabaseManager getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseManager(context);
		}
		return instance;
	}

	/**
	 * A manager obtained before close stays closed afterwards, and its calls do nothing or return
	 * null because of the isOpen checks.
	 */
	public void close() {
		if (sqliteDB.isOpen()) {
			sqliteDB.close();
		}

		if (helper != null) {
			helper.close();
		}

		if (instance != null) {
			instance = null;
		}
	}

	/**
	 * 插入一条安装信息记录
	 * 
	 * @param installInfo
	 *            the install record
	 */
	public void insertInstall(InstallInfo installInfo) {
		if (sqliteDB != null && sqliteDB.isOpen()) {
			sqliteDB.execSQL("INSERT INTO tb_install(itype, date) VALUES(?, ?)", new Object[] { installInfo.getItype(), installInfo.getDate() });
		}
	}

	/**
	 * 插入一条pv记录
	 * 
	 * @param pvInfo
	 *            the pv record
	 */
	public void insertPV(PVInfo pvInfo) {
		if (sqliteDB != null && sqliteDB.isOpen()) {
			sqliteDB.execSQL("INSERT INTO tb_page_view_history(param) VALUES(?)", new Object[] { pvInfo.getParam() });
		}
	}

	/**
	 * 插入一条错误信息记录
	 * 
	 * @param errorInfo
	 *            the error record
	 */
	public void insertError(ErrorInfo errorInfo) {
		if (sqliteDB != null && sqliteDB.isOpen()) {
			sqliteDB.execSQL("INSERT INTO tb_error(errorinfo, errordate) VALUES(?, ?)", new Object[] { errorInfo.getErrorInfo(), errorInfo.getErrorDate() });
		}
	}

	/**
	 * query installList
	 * 
	 * @return an installList.
	 */
	public ArrayList<InstallInfo> queryInstall() {
		// Returns null when the connection is closed and an empty list when the table has no rows.
		// Unlike queryPV and queryError, it reads every row with no cap.
		ArrayList<InstallInfo> installList = null;
		if (sqliteDB != null && sqliteDB.isOpen()) {

			installList = new ArrayList<InstallInfo>();
			Cursor cursor = null;
			try {
				cursor = sqliteDB.rawQuery("select itype, date from tb_install ", null);
				while (cursor != null && cursor.moveToNext()) {
					InstallInfo item = new InstallInfo();
					item.setItype(cursor.getString(0));
					item.setDate(cursor.getString(1));
					installList.add(item);
				}
			} finally {
				closeCursor(cursor);
			}
		}
		return installList;
	}

	/**
	 * query pvList
	 * 
	 * @return an pvList.
	 */
	public ArrayList<PVInfo> queryPV() {
		ArrayList<PVInfo> pvList = null;
		if (sqliteDB != null && sqliteDB.isOpen()) {

			pvList = new ArrayList<PVInfo>();
			Cursor cursor = null;
			try {
				cursor = sqliteDB.rawQuery("select param from tb_page_view_history ", null);
				// getPosition counts from zero, so at most 100 rows are read, at positions 0 to
				// 99. Reaching position 100 ends the loop.
				while (cursor != null && cursor.moveToNext() && cursor.getPosition() < 100) {
					PVInfo item = new PVInfo();
					item.setParam(cursor.getString(0));
					pvList.add(item);
				}
			} finally {
				closeCursor(cursor);
			}
		}
		return pvList;
	}

	/**
	 * query errorList
	 * 
	 * @return an errorList.
	 */
	public ArrayList<ErrorInfo> queryError() {
		ArrayList<ErrorInfo> errorList = null;
		if (sqliteDB != null && sqliteDB.isOpen()) {

			errorList = new ArrayList<ErrorInfo>();
			Cursor cursor = null;
			try {
				cursor = sqliteDB.rawQuery("select errorinfo, errordate from tb_error ", null);
				// Same 100-row cap as queryPV, so a table with 250 errors returns its first 100.
				while (cursor != null && cursor.moveToNext() && cursor.getPosition() < 100) {
					ErrorInfo item = new ErrorInfo();
					item.setErrorInfo(cursor.getString(0));
					item.setErrorDate(cursor.getString(1));
					errorList.add(item);
				}
			} finally {
				closeCursor(cursor);
			}
		}
		return errorList;
	}

	/**
	 * 删除一条安装记录，根据时间(date)
	 * 
	 * @param installInfo
	 */
	public void deleteInstall(InstallInfo installInfo) {
		if (installInfo != null && sqliteDB != null && sqliteDB.isOpen()) {
			// Deletes every install row with this date, not only one. A null date binds as NULL,
			// and date=NULL matches no row.
			sqliteDB.execSQL("DELETE FROM tb_install WHERE date=?", new Object[] { installInfo.getDate() });
		}
	}

	/**
	 * 删除pv列表中的记录
	 * 
	 * @param pvList
	 */
	public void deletePV(ArrayList<PVInfo> pvList) {
		if (pvList != null && pvList.size() != 0) {
			if (sqliteDB == null || !sqliteDB.isOpen()) {
				return;
			}

			for (Iterator<PVInfo> iterator = pvList.iterator(); iterator.hasNext();) {
				PVInfo item = iterator.next();
				String param = item.getParam();
				// Runs one DELETE per list item, and each removes every row whose param equals
				// that value, including matching rows beyond the 100 that queryPV returned.
				sqliteDB.execSQL("DELETE FROM tb_page_view_history WHERE param=?", new Object[] { param });
			}
		}
	}

	/**
	 * 删除error列表中的记录
	 * 
	 * @param errorList
	 */
	public void deleteErrors(ArrayList<ErrorInfo> errorList) {
		if (errorList != null && errorList.size() != 0) {
			if (sqliteDB == null || !sqliteDB.isOpen()) {
				return;
			}

			for (Iterator<ErrorInfo> iterator = errorList.iterator(); iterator.hasNext();) {
				ErrorInfo item = iterator.next();
				String errorDate = item.getErrorDate();
				// Matches by errordate, so all errors that share a timestamp are removed together,
				// including any not in the list.
				sqliteDB.execSQL("DELETE FROM tb_error WHERE errordate=?", new Object[] { errorDate });
			}
		}
	}
	/**
	 * 删除一条错误报告，根据时间(errordate)
	 * 
	 * @param errorInfo
	 */
	public void deleteError(ErrorInfo errorInfo) {
		if (errorInfo != null && sqliteDB != null && sqliteDB.isOpen()) {
			sqliteDB.execSQL("DELETE FROM tb_error WHERE errordate=?", new Object[] { errorInfo.getErrorDate() });
		}
	}

	private void closeDB(SQLiteDatabase db) {
		if (db != null) {
			db.close();
		}
	}

	/**
	 * Accepts null so the finally blocks can call it even when rawQuery threw before the cursor
	 * was assigned.
	 */
	private void closeCursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}

}
