/*
 * Exposes the download table of DownloadDatabaseHelper as a ContentProvider under authority
 * "guandandownload". Each operation opens the database, then asks uriMatcher for a code; only the
 * path "download" maps to 10, and any other URI gives 0, or null for insert and query, leaving the
 * table unchanged.
 */
package com.lemon.publish;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

import app.store.DownloadDatabaseHelper;

public class DownloadProvider extends ContentProvider {
	private SQLiteOpenHelper dbHelper;

	private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	public static String authority = "guandandownload";

	public static String tableName = "download";

	static {
		// The code 10 registered here is what every switch below tests.
		uriMatcher.addURI(authority, tableName, 10);

	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = 0;
		switch (uriMatcher.match(uri)) {
		case 10:
			count = db.delete(tableName, selection, selectionArgs);
			break;

		}
		return count;
	}

	@Override
	public String getType(Uri uri) {

		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Uri insertUri = null;
		switch (uriMatcher.match(uri)) {
		case 10:
			// db.insert returns -1 on failure, and that is appended as the id; passing _ID as the
			// null-column hack lets an empty values set still insert a row.
			insertUri = ContentUris.withAppendedId(uri, db.insert(tableName, BaseColumns._ID, values));
			break;
		}
		return insertUri;
	}

	@Override
	public boolean onCreate() {
		// The database file is opened, and created on first use, only by the get*Database calls in
		// each operation.
		dbHelper = new DownloadDatabaseHelper(getContext());

		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		switch (uriMatcher.match(uri)) {
		case 10:
			cursor = db.query(tableName, projection, selection, selectionArgs,
					null, null, sortOrder);
			break;

		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = 0;
		switch (uriMatcher.match(uri)) {
		case 10:
			count = db.update(tableName, values, selection, selectionArgs);
			break;

		}
		return count;
	}
}
