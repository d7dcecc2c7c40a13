// Stand-in for the phone's MediaStore provider (authority "media"), which Robolectric lacks: rows of the
// images and video collections in an in-memory SQLite table, their bytes in memory. The start registers it
// with the phone's start-up providers, and so do the tests that download task media.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MediaStoreStandIn extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The table is in memory, so rows and streams are lost when the provider is created again,
        // whereas MediaStore keeps them on disk.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, collection TEXT, _display_name TEXT,"
                + " mime_type TEXT, relative_path TEXT, is_pending INTEGER)");
        return true;
    }

    /** "images" or "video" from content://media/<volume>/<collection>/media[/<id>]. */
    private static String collection(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    private static String where(Uri uri, String selection) {
        String own = "collection = ?" + (uri.getPathSegments().size() > 3 ? " AND _id = ?" : "");
        return selection == null ? own : own + " AND (" + selection + ")";
    }

    /** The collection and the row's id from the uri, then the caller's own values. */
    private static String[] args(Uri uri, String[] args) {
        List<String> all = new ArrayList<>(List.of(collection(uri)));
        if (uri.getPathSegments().size() > 3) all.add(String.valueOf(ContentUris.parseId(uri)));
        if (args != null) all.addAll(Arrays.asList(args));
        return all.toArray(new String[0]);
    }

    public Cursor rows(String collection) {
        return db.rawQuery("SELECT * FROM files WHERE collection = ?", new String[] {collection});
    }

    /** What was written to each row. */
    public final Map<Long, ByteArrayOutputStream> bytes = new HashMap<>();

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        values.put("collection", collection(uri));
        // MediaStore keeps relative paths ending in a slash.
        String path = values.getAsString("relative_path");
        if (path != null && !path.endsWith("/")) values.put("relative_path", path + "/");
        long id = db.insert("files", null, values);
        Uri row = ContentUris.withAppendedId(uri, id);
        // Robolectric opens no file descriptors on Java 17: the row's stream is handed out as it does for
        // registered ones.
        bytes.put(id, new ByteArrayOutputStream());
        shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(row, () -> bytes.get(id));
        return row;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query("files", projection, where(uri, selection), args(uri, args), null, null, order);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("files", values, where(uri, selection), args(uri, args));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Only the row goes: its stream stays in bytes and registered with the resolver, whereas
        // MediaStore deletes the media file with its row.
        return db.delete("files", where(uri, selection), args(uri, args));
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, whereas MediaStore answers with the item's MIME type.
        return null;
    }
}
