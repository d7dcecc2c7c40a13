/*
 * Opens the app's one SQLite file at schema version 1 and creates both tables on first open. Each
 * DbHelper points at the static shared helper. That helper is built lazily under a class lock and
 * replaced only when a different application context arrives. The read and write methods just hand
 * out that helper's database.
 */
package db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database: captures queued for upload (Comment) and received push messages
 * (Notification). Callers make a new DbHelper for each use, from several threads; all of them
 * share one open helper per application, so they share its connection.
 */
public final class DbHelper {

    private static SQLiteOpenHelper shared;
    private static Context sharedFor;

    private final SQLiteOpenHelper helper;

    public DbHelper(Context context) {
        // The application context is used so that the shared helper keeps no activity alive.
        Context appContext = context.getApplicationContext();
        synchronized (DbHelper.class) {
            // The lock stops two threads from each building a helper for the same context at the
            // same time.
            if (shared == null || sharedFor != appContext) {
                shared = new Schema(appContext);
                sharedFor = appContext;
            }
            helper = shared;
        }
    }

    public SQLiteDatabase getReadableDatabase() {
        // The first call opens the file and runs onCreate when the tables do not exist yet.
        return helper.getReadableDatabase();
    }

    public SQLiteDatabase getWritableDatabase() {
        return helper.getWritableDatabase();
    }

    private static final class Schema extends SQLiteOpenHelper {

        Schema(Context context) {
            super(context, "draralio.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // id is the text primary key, so inserting a second row with an existing non-null id
            // conflicts. Every other column is text.
            db.execSQL("CREATE TABLE Comment (id TEXT PRIMARY KEY, message TEXT, link TEXT, type TEXT, "
                    + "screenshotName TEXT, screenshot TEXT, createDate TEXT, userId TEXT, teamId TEXT, jobId TEXT, "
                    + "profileName TEXT, profileUrl TEXT, source TEXT, postLink TEXT, postLinkId TEXT, "
                    + "mainCommentLink TEXT, scType TEXT, profileId TEXT, clientId TEXT, capturedAt TEXT, "
                    + "postLinkError TEXT, taskId TEXT)");
            // Read by column position: id, title, message, date.
            db.execSQL("CREATE TABLE Notification (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, "
                    + "message TEXT, date TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
