/*
 * Stand-in for the system contacts provider (authority com.android.contacts), which Robolectric
 * lacks. A small SQLite store with the URIs and columns the app uses: raw_contacts (insert, query,
 * raw_contacts/#; each raw contact is its own contact), data (insert, query), data/phones and
 * phone_lookup/<number>. A structured-name row sets its raw contact's display name, which the data
 * rows show as display_name. Batches run through ContentProvider.applyBatch. Not in the manifest:
 * the host registers it (Robolectric.setupContentProvider).
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

public class ContactsProvider extends ContentProvider {

    private static final int RAW_CONTACTS = 1;
    private static final int RAW_CONTACT_ID = 2;
    private static final int DATA = 3;
    private static final int PHONES = 4;
    private static final int PHONE_LOOKUP = 5;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts/#", RAW_CONTACT_ID);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
    }

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), "contacts.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " contact_id INTEGER, account_type TEXT, account_name TEXT,"
                        + " display_name TEXT, deleted INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT,"
                        + " data3 TEXT)");
                db.execSQL("CREATE VIEW data_view AS SELECT data.*, contact_id, display_name"
                        + " FROM data JOIN raw_contacts ON raw_contact_id = raw_contacts._id");
                db.execSQL("CREATE VIEW phone_lookup AS SELECT contact_id AS _id, display_name,"
                        + " data1 AS number, data2 AS type, data3 AS label FROM data_view"
                        + " WHERE mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String table;
        String where = null;
        String arg = null;
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
                table = "raw_contacts";
                break;
            case RAW_CONTACT_ID:
                table = "raw_contacts";
                where = "_id=?";
                arg = uri.getLastPathSegment();
                break;
            case DATA:
                table = "data_view";
                break;
            case PHONES:
                table = "data_view";
                where = "mimetype=?";
                arg = Phone.CONTENT_ITEM_TYPE;
                break;
            case PHONE_LOOKUP:
                // Stored numbers match whatever blanks and dashes they were written with.
                table = "phone_lookup";
                where = "replace(replace(number,' ',''),'-','')=?";
                arg = uri.getLastPathSegment().replaceAll("[ -]", "");
                break;
            default:
                return null;
        }
        if (where != null) {
            selection = DatabaseUtils.concatenateWhere(where, selection);
            selectionArgs = selectionArgs == null ? new String[] { arg }
                    : DatabaseUtils.appendSelectionArgs(new String[] { arg }, selectionArgs);
        }
        Cursor c = mHelper.getReadableDatabase().query(table, projection, selection,
                selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        long id;
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
                id = db.insert("raw_contacts", "account_type", values);
                ContentValues contact = new ContentValues();
                contact.put("contact_id", id);
                db.update("raw_contacts", contact, "_id=?", new String[] { String.valueOf(id) });
                break;
            case DATA:
                id = db.insert("data", null, values);
                if (StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype"))) {
                    ContentValues name = new ContentValues();
                    name.put("display_name", values.getAsString(StructuredName.DISPLAY_NAME));
                    db.update("raw_contacts", name, "_id=?", new String[] {
                        values.getAsString("raw_contact_id")
                    });
                }
                break;
            default:
                return null;
        }
        getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Update writes nothing and reports 0 rows in this stub, unlike the system contacts
        // provider, which changes the matching rows and returns their count.
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Delete removes nothing and returns 0 here, whereas the system contacts provider removes
        // the matching rows and returns their count; for raw contacts deleted by an app, it marks
        // them deleted instead.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is given for any URI in this stub, unlike the system contacts provider,
        // which names a type for the URIs it serves.
        return null;
    }
}
