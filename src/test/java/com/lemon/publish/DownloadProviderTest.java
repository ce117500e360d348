/*
 * Drives the download-progress provider through the application's ContentResolver. It inserts one
 * row for a path and thread, updates its downloadlength and deletes it. After each step it checks
 * the table with a query filtered on path and threadid. lengths() joins each matching row's
 * downloadlength followed by ';', so one row of 1024 reads "1024;".
 */
package com.lemon.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadProviderTest {

    private static final Uri DOWNLOADS = Uri.parse("content://guandandownload/download");
    private static final String[] COLUMNS = {"path", "threadid", "downloadlength"};
    private static final String BY_PATH = "path=? and threadid=?";
    private static final String[] ROW = {"/cards/set.zip", "2"};

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /** The downloadlength of each row of the path and thread, in row order. */
    private String lengths() {
        // Ordering by _id keeps the joined lengths in insertion order when more than one row
        // matches.
        try (Cursor cursor = resolver.query(DOWNLOADS, COLUMNS, BY_PATH, ROW, "_id")) {
            assertNotNull("the provider answers", cursor);
            StringBuilder found = new StringBuilder();
            while (cursor.moveToNext()) {
                assertEquals(ROW[0], cursor.getString(0));
                // The selection passes the thread id as the text "2", while the column is read
                // back as an int.
                assertEquals(2, cursor.getInt(1));
                found.append(cursor.getLong(2)).append(';');
            }
            return found.toString();
        }
    }

    @Test
    public void rowsAreInsertedUpdatedAndDeleted() {
        ContentValues values = new ContentValues();
        values.put("path", ROW[0]);
        values.put("threadid", 2);
        values.put("downloadlength", 1024L);
        Uri row = resolver.insert(DOWNLOADS, values);
        assertEquals("1024;", lengths());
        // Looking the row up by the last path segment of the returned Uri checks that insert
        // answers with the new row's id.
        try (Cursor cursor = resolver.query(DOWNLOADS, COLUMNS, "_id=?", new String[]{row.getLastPathSegment()}, null)) {
            assertTrue("the returned uri names the new row", cursor.moveToFirst());
        }

        ContentValues length = new ContentValues();
        length.put("downloadlength", 4096L);
        // Only downloadlength is in the values, so path and threadid stay as inserted, and the
        // same filter still finds the row.
        resolver.update(DOWNLOADS, length, BY_PATH, ROW);
        assertEquals("4096;", lengths());

        resolver.delete(DOWNLOADS, BY_PATH, ROW);
        // Delete uses the same filter, so no row is left for the path and thread.
        assertTrue(lengths().isEmpty());
    }
}
