/*
 * Contact cache over ContactsContract for the recognizer's contact lexicon and the telephone, SMS
 * and contacts focuses. updateContactData() reads the raw contact id and display name of every
 * structured-name row; the name lookups search that cache, while getNumberByName reads the numbers
 * of the matched raw contacts from the provider each time. Names are compared with their blanks
 * removed, as the recognizer hands them back.
 */
package gn.voice.service;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

import gn.com.voice.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public class ContactProcessor {
    private static ContactProcessor sInstance;
    private Context mCtx;
    /**
     * raw contact id -> display name; each refresh builds a new map and swaps it in, so lookups on
     * the main thread never see one half filled by the worker thread.
     */
    private volatile Map<Integer, String> mContacts = new LinkedHashMap<Integer, String>();

    private ContactProcessor(Context ctx) {
        mCtx = ctx;
        updateContactData();
    }

    /**
     * Lazy singleton on the application context; the first call fills the cache.
     */
    public static synchronized ContactProcessor getContactProcessor(Context ctx) {
        if (sInstance == null) {
            sInstance = new ContactProcessor(ctx.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Reloads the cache from the provider. A null cursor (no provider) leaves it empty.
     */
    public void updateContactData() {
        Map<Integer, String> contacts = new LinkedHashMap<Integer, String>();
        Cursor c = mCtx.getContentResolver().query(Data.CONTENT_URI, new String[] {
                Data.RAW_CONTACT_ID, StructuredName.DISPLAY_NAME
        }, Data.MIMETYPE + "=?", new String[] {
                StructuredName.CONTENT_ITEM_TYPE
        }, null);
        if (c != null) {
            while (c.moveToNext()) {
                if (c.getString(1) != null) {
                    contacts.put(c.getInt(0), c.getString(1));
                }
            }
            c.close();
        }
        mContacts = contacts;
    }

    /**
     * Every cached name once, in provider order, for the contact lexicon.
     */
    public ArrayList<String> getRawContactNameList() {
        return new ArrayList<String>(new LinkedHashSet<String>(mContacts.values()));
    }

    /**
     * Raw contact ids whose name equals the given one; empty, never null, when none does.
     */
    public ArrayList<Integer> getIdListByTrimName(String trimName) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (Map.Entry<Integer, String> e : mContacts.entrySet()) {
            if (trimName != null && trim(e.getValue()).equals(trim(trimName))) {
                ids.add(e.getKey());
            }
        }
        return ids;
    }

    /**
     * Numbers of every contact with that name, grouped by phone label, e.g. {"mobile":["123"]}.
     * An empty map means no contact has the name; null means it exists but has no number.
     */
    public HashMap<String, ArrayList<String>> getNumberByName(String name) {
        HashMap<String, ArrayList<String>> numberMap = new HashMap<String, ArrayList<String>>();
        ArrayList<Integer> ids = getIdListByTrimName(name);
        for (int id : ids) {
            addNumbers(numberMap, id);
        }
        return ids.size() > 0 && numberMap.isEmpty() ? null : numberMap;
    }

    /**
     * Numbers of one raw contact grouped by phone label; empty when it has none.
     */
    public HashMap<String, ArrayList<String>> getNumberById(int rawContactId) {
        HashMap<String, ArrayList<String>> numberMap = new HashMap<String, ArrayList<String>>();
        addNumbers(numberMap, rawContactId);
        return numberMap;
    }

    private void addNumbers(HashMap<String, ArrayList<String>> numberMap, int rawContactId) {
        Cursor c = mCtx.getContentResolver().query(Phone.CONTENT_URI, new String[] {
                Phone.NUMBER, Phone.TYPE, Phone.LABEL
        }, Phone.RAW_CONTACT_ID + "=?", new String[] {
            String.valueOf(rawContactId)
        }, null);
        if (c == null) {
            return;
        }
        while (c.moveToNext()) {
            String label = getLabel(c.getInt(1), c.getString(2));
            ArrayList<String> numbers = numberMap.get(label);
            if (numbers == null) {
                numbers = new ArrayList<String>();
                numberMap.put(label, numbers);
            }
            if (!numbers.contains(c.getString(0))) {
                numbers.add(c.getString(0));
            }
        }
        c.close();
    }

    /**
     * Names whose first name equals the given one: the first word of a name with blanks, or what
     * follows the one-character surname of a name without, so "小明" finds "王小明".
     */
    public ArrayList<String> getNameListByFirstName(String name) {
        ArrayList<String> names = new ArrayList<String>();
        for (String contact : getRawContactNameList()) {
            String t = contact.trim();
            String first = t.indexOf(' ') > 0 ? t.substring(0, t.indexOf(' '))
                    : t.length() > 1 ? t.substring(1) : "";
            if (name != null && first.length() > 0 && first.equals(trim(name))) {
                names.add(contact);
            }
        }
        return names;
    }

    private String getLabel(int type, String custom) {
        switch (type) {
            case Phone.TYPE_MOBILE:
                return mCtx.getString(R.string.phone_label_mobile);
            case Phone.TYPE_HOME:
                return mCtx.getString(R.string.phone_label_home);
            case Phone.TYPE_WORK:
                return mCtx.getString(R.string.phone_label_work);
            case Phone.TYPE_CUSTOM:
                if (custom != null) {
                    return custom;
                }
            default:
                return mCtx.getString(R.string.phone_label_other);
        }
    }

    private static String trim(String name) {
        return name.replace('\u00A0', ' ').replaceAll(" ", "");
    }
}
