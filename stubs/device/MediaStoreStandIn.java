/*
 * Stand-in for the device's media provider (authority "media"), which Robolectric lacks in a usable
 * form. SQLite-backed: the video, audio and images collections each hold their own rows, the files
 * collection all of them. Runs and tests register it in place of Robolectric's:
 * Robolectric.setupContentProvider(MediaStoreStandIn.class, "media"). The app does not declare it.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaStoreStandIn extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The database lives only in memory, so all rows vanish when the provider goes away,
        // unlike the device's media provider, which keeps them.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY AUTOINCREMENT, collection TEXT,"
                + " _data TEXT, _display_name TEXT, title TEXT, mime_type TEXT, relative_path TEXT,"
                + " date_added INTEGER, datetaken INTEGER)");
        return true;
    }

    /** content://media/VOLUME/video|audio|images/media[/ID] or content://media/VOLUME/file[/ID]. */
    private String where(Uri uri, String selection, String[] selectionArgs, List<String> args) {
        List<String> segments = uri.getPathSegments();
        StringBuilder where = new StringBuilder("1");
        if (!segments.get(1).equals("file")) {
            where.append(" AND collection=?");
            args.add(segments.get(1));
        }
        String last = segments.get(segments.size() - 1);
        if (last.matches("\\d+")) {
            where.append(" AND _id=?");
            args.add(last);
        }
        if (selection != null) {
            where.append(" AND (").append(selection).append(")");
            args.addAll(Arrays.asList(selectionArgs));
        }
        return where.toString();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<>();
        Cursor rows = db.query("media", null, where(uri, selection, selectionArgs, args),
                args.toArray(new String[0]), null, null, sortOrder);
        String[] columns = projection != null ? projection : rows.getColumnNames();
        MatrixCursor cursor = new MatrixCursor(columns);
        while (rows.moveToNext()) {
            MatrixCursor.RowBuilder row = cursor.newRow();
            for (String column : columns) {
                // The size is read from the file on disk at query time, not from a stored column
                // as on the device.
                row.add(column.equals(MediaStore.MediaColumns.SIZE)
                        ? new File(rows.getString(rows.getColumnIndexOrThrow("_data"))).length()
                        : rows.getString(rows.getColumnIndexOrThrow(column)));
            }
        }
        rows.close();
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String relativePath = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
        relativePath = relativePath.endsWith("/") ? relativePath : relativePath + "/";
        String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        File file = new File(Environment.getExternalStorageDirectory(), relativePath + name);
        file.getParentFile().mkdirs();
        ContentValues row = new ContentValues(values);
        row.put("collection", uri.getPathSegments().get(1));
        row.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        row.put(MediaStore.MediaColumns.TITLE, name.replaceFirst("\\.[^.]*$", ""));
        row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        row.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
        return ContentUris.withAppendedId(uri, db.insert("media", null, row));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Cursor cursor = query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (!cursor.moveToFirst()) {
            throw new FileNotFoundException(uri.toString());
        }
        File file = new File(cursor.getString(0));
        cursor.close();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        Cursor cursor = db.query("media", new String[]{"_data"}, where, args.toArray(new String[0]), null, null, null);
        while (cursor.moveToNext()) {
            new File(cursor.getString(0)).delete();
        }
        cursor.close();
        return db.delete("media", where, args.toArray(new String[0]));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        return db.update("media", values, where(uri, selection, selectionArgs, args), args.toArray(new String[0]));
    }

    @Override
    public String getType(Uri uri) {
        // This stub returns null for every URI, whereas the device's media provider answers with
        // the item's MIME type.
        return null;
    }
}
