/*
 * Creates and versions the SQLite file download.db with a single download table, an autoincrement
 * _id plus path, threadid and downloadlength columns, which DownloadProvider opens through this
 * helper.
 */
package app.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDatabaseHelper extends SQLiteOpenHelper {

    public DownloadDatabaseHelper(Context context) {
        super(context, "download.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "create table download(_id integer primary key autoincrement,"
                + "path text,threadid integer,downloadlength integer)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
