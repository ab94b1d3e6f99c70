/*
 * Serves a single SQLite table of name/value settings through content URIs. "setting" and
 * "setting/#" are for reads, and "update_setting" and "update_setting/#" are for writes. query
 * builds a SQLiteQueryBuilder and sets the notification URI on the returned cursor. update writes
 * rows and then notifies the matching "setting" URI, so cursors from query see the change.
 * Inserts, deletes and getType do nothing. DatabaseHelper creates the table with four fixed rows.
 */
package gn.com.voice;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.HashMap;

public class VoiceProvider extends ContentProvider {

    private DatabaseHelper dbHelper;

    private static final String AUTHORITY = "gn.com.voice";

    private static final UriMatcher sUriMatcher;

    private static final int VOICE_QUERY_SETTING = 1;

    private static final int VOICE_QUERY_SETTING_ID = 2;

    private static final int VOICE_UPDATE_SETTING = 3;

    private static final int VOICE_UPDATE_SETTING_ID = 4;

    /**
     * Row ids of the four seeded settings; they share numbers with the URI match codes above but
     * are used only as _id values.
     */
    private static final int VOICE_WAKEUP = 1;

    private static final int ALARM_IN_CALL = 2;

    private static final int ALARM_IN_MMS = 3;

    private static final int STOP_WHEN_TURN_PHONE = 4;

    private static final String DATABASE_NAME = "voice.setting";

    private static final String TABLE_NAME = "VoiceSetting";

    private static final int DATABASE_VERSION = 1;

    private static final HashMap<String, String> mProjectionMap;

    static {

	sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	sUriMatcher.addURI(AUTHORITY, "setting", VOICE_QUERY_SETTING);

	sUriMatcher.addURI(AUTHORITY, "setting/#", VOICE_QUERY_SETTING_ID);

	sUriMatcher.addURI(AUTHORITY, "update_setting", VOICE_UPDATE_SETTING);

	sUriMatcher.addURI(AUTHORITY, "update_setting/#",
		VOICE_UPDATE_SETTING_ID);

	// Only setting_name and setting_value are listed, so a null projection returns just these two
	// columns and _id is left out.
	mProjectionMap = new HashMap<String, String>();

	mProjectionMap.put("setting_name", "setting_name");

	mProjectionMap.put("setting_value", "setting_value");
    }

    @Override
    public boolean onCreate() {

	dbHelper = new DatabaseHelper(getContext());

	return (dbHelper == null) ? false : true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
	    String[] selectionArgs, String sortOrder) {

	int match = sUriMatcher.match(uri);

	SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

	// Only the read URIs are accepted here; the update_setting URIs throw.
	switch (match) {

	case VOICE_QUERY_SETTING:
	    qb.setTables(TABLE_NAME);
	    qb.setProjectionMap(mProjectionMap);
	    break;

	case VOICE_QUERY_SETTING_ID:
	    qb.setTables(TABLE_NAME);
	    qb.setProjectionMap(mProjectionMap);
	    // The id from a "setting/5" URI is added to the WHERE clause along with any caller
	    // selection.
	    qb.appendWhere(" _id = " + uri.getLastPathSegment());
	    break;
	default:
	    throw new IllegalArgumentException("Unknown URI " + uri);
	}

	SQLiteDatabase db = dbHelper.getReadableDatabase();

	// No grouping or having clause is used; selection and sortOrder come straight from the caller.
	Cursor c = qb.query(db, projection, selection, selectionArgs, null, null,
		sortOrder);
	c.setNotificationUri(getContext().getContentResolver(), uri);

	return c;
    }

    @Override
    public String getType(Uri uri) {

	return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentvalues) {

	return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

	return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentvalues, String selection,
	    String[] selectionArgs) {

	int count = 0;

	int match = sUriMatcher.match(uri);

	SQLiteDatabase db = dbHelper.getWritableDatabase();

	switch (match) {

	case VOICE_UPDATE_SETTING:
	    // Observers of the whole "setting" URI are notified after the update, even when no row
	    // matched.
	    count = db.update(TABLE_NAME, contentvalues, selection, selectionArgs);
	    getContext().getContentResolver().notifyChange(
		    Uri.parse("content://" + AUTHORITY + "/setting"), null);
	    break;

	case VOICE_UPDATE_SETTING_ID:
	    // The caller's selection and the id are joined with AND, and the id is appended to the
	    // caller's arguments. Example: selection "setting_name = ?" with args ["alarm_in_call"] on
	    // "update_setting/2" becomes "(setting_name = ?) AND (_id = ?)" with args
	    // ["alarm_in_call", "2"].
	    count = db.update(TABLE_NAME, contentvalues, DatabaseUtils.concatenateWhere(
		    selection, "_id = ?"), DatabaseUtils.appendSelectionArgs(
		    selectionArgs, new String[] { uri.getLastPathSegment() }));
	    // Notifies the read URI for the same id, "setting/<id>", rather than the update URI that
	    // was called.
	    getContext().getContentResolver().notifyChange(
		    Uri.parse("content://" + AUTHORITY + "/setting/"
			    + uri.getLastPathSegment()), null);
	    break;

	default:
	    throw new IllegalArgumentException("Unknown URI " + uri);
	}
	return count;
    }

    public static class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context) {
	    super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	    // Creates the table and seeds ids 1 to 4, all set to the string 'false'. Values are stored
	    // as text, so readers must parse them.
	    db.execSQL("Create table " + TABLE_NAME + "( " + "_id"
		    + " INTEGER PRIMARY KEY , "
		    + "setting_name" + " varchar, "
		    + "setting_value" + " varchar);");
	    db.execSQL("insert into "
		    + TABLE_NAME
		    + " ("
		    + "_id"
		    + ", "
		    + "setting_name"
		    + ", "
		    + "setting_value"
		    + " ) "
		    + "values ("
		    + VOICE_WAKEUP
		    + ",'voice_wakeup','false');");

	    db.execSQL("insert into "
		    + TABLE_NAME
		    + " ("
		    + "_id"
		    + ", "
		    + "setting_name"
		    + ", "
		    + "setting_value"
		    + " ) "
		    + "values ("
		    + ALARM_IN_CALL + ",'alarm_in_call','false');");

	    db.execSQL("insert into "
		    + TABLE_NAME
		    + " ("
		    + "_id"
		    + ", "
		    + "setting_name"
		    + ", "
		    + "setting_value"
		    + " ) "
		    + "values ("
		    + ALARM_IN_MMS + ",'alarm_in_mms','false');");
	    db.execSQL("insert into "
		    + TABLE_NAME
		    + " ("
		    + "_id"
		    + ", "
		    + "setting_name"
		    + ", "
		    + "setting_value"
		    + " ) "
		    + "values ("
		    + STOP_WHEN_TURN_PHONE + ",'stop_when_turn_phone','false');");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    // Any version change drops the table and reseeds it, so saved setting values go back to
	    // 'false'.
	    db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
	    onCreate(db);

	}

    }

}
