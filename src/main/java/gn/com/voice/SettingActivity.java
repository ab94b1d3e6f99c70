/*
 * Shows the voice settings screen and stores its preferences in the gn_voice_setting shared
 * preferences file. Three preferences route their changes through onPreferenceChange, which also
 * pushes the new value to the content provider row matched by the preference key. The
 * local-language entry has its own listener, which only refreshes its summary. A theme is picked
 * from system properties before the activity is created.
 */
package gn.com.voice;

import android.app.ThemeManager;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemProperties;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;

public class SettingActivity extends PreferenceActivity implements OnPreferenceChangeListener {
	public static final String PREFERENCE_NAME = "gn_voice_setting";
	public static final String LOCAL_LANGUAGE_KEY = "local_language";

	private Preference mLocalLanguage;
	private View title_back;

	private static final Uri URI = Uri.parse("content://gn.com.voice/update_setting");
	/**
	 * Language codes are stored as strings under LOCAL_LANGUAGE_KEY, and setLocalLanguageSummary
	 * parses them to pick the summary text.
	 */
	public static final int LANGUAGE_MANDARIN_CODE = 9;
    public static final int LANGUAGE_DONGBEI_CODE = 11;
    public static final int LANGUAGE_SICHUAN_CODE = 14;
    public static final int LANGUAGE_GUANGDONG_CODE = 15;
    


	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // Runs before super.onCreate so the chosen style is in place when the window is set up.
	    getGnTheme();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_actionbar);
	
		PreferenceManager manager = getPreferenceManager();
		// Set before addPreferencesFromResource so the inflated preferences read and write this
		// file rather than the default one.
		manager.setSharedPreferencesName(PREFERENCE_NAME);
		
		addPreferencesFromResource(R.xml.settings);

		Preference pAlarmInCall = findPreference("alarm_in_call");
		pAlarmInCall.setOnPreferenceChangeListener(this);

		Preference pAlarmInMMS = findPreference("alarm_in_mms");
		pAlarmInMMS.setOnPreferenceChangeListener(this);

		Preference pStopAlarm = findPreference("stop_when_turn_phone");
		pStopAlarm.setOnPreferenceChangeListener(this);

		mLocalLanguage = findPreference(LOCAL_LANGUAGE_KEY);
		// Uses its own listener instead of this activity's, so language changes are kept in the
		// preferences file but are not sent to the content provider.
		mLocalLanguage
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						setLocalLanguageSummary(preference, String.valueOf(newValue));
						return true;
					}
				});

		// Shows the stored language at start, falling back to the mandarin code resource when
		// nothing is stored.
		setLocalLanguageSummary(mLocalLanguage, getPreferenceManager()
				.getSharedPreferences()
				.getString(LOCAL_LANGUAGE_KEY, getString(R.string.language_mandarin_code)));

		title_back = findViewById(R.id.setting_tittle);
		title_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setLocalLanguageSummary(Preference preference, String value) {
		// value must be a decimal integer, or Integer.valueOf throws NumberFormatException. Any
		// number without its own case, such as 10, shows the mandarin summary.
		switch (Integer.valueOf(value)) {
		case LANGUAGE_MANDARIN_CODE:
			preference.setSummary(getString(R.string.language_mandarin));
			break;
		case LANGUAGE_DONGBEI_CODE:
			preference.setSummary(getString(R.string.language_dongbei));
			break;
		case LANGUAGE_SICHUAN_CODE:
			preference.setSummary(getString(R.string.language_sichuan));
			break;
		case LANGUAGE_GUANGDONG_CODE:
			preference.setSummary(getString(R.string.language_guangdong));
			break;
		default:
			preference.setSummary(getString(R.string.language_mandarin));
			break;
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object value) {
		String key = preference.getKey();
		ContentValues contentValues = new ContentValues();
		// The provider row whose setting_name equals the preference key receives the value as text
		// in setting_value. Returning true lets the preference keep the new value.
		contentValues.put("setting_value", value.toString());
		System.out.println();
		getContentResolver().update(URI, contentValues, " setting_name = '"
				+ key + "' ", null);
		return true;
	}
    /**
     * When ro.gn.theme.prop is yes, the style is the third character of the theme manager's style
     * string, or ro.gn.theme.style if that string is empty. Otherwise ro.gn.theme.style is used
     * directly. Only style 1 selects VoiceWhite; every other value, including the default 0,
     * selects Voice.
     */
    private void getGnTheme() {
        String gnThemeStyle = "";
        if (SystemProperties.get("ro.gn.theme.prop", "no").equals("yes")) {
            ThemeManager themeManger = (ThemeManager)
                    getApplicationContext().getSystemService("theme");
                gnThemeStyle = themeManger.getAppThemeStyle(1000);
            if (!TextUtils.isEmpty(gnThemeStyle)) {
                gnThemeStyle = gnThemeStyle.substring(2, 3);
            } else {
                gnThemeStyle = SystemProperties.get("ro.gn.theme.style", "0");
            }
        } else {
            gnThemeStyle = SystemProperties.get("ro.gn.theme.style", "0");

        }
        if ("1".equals(gnThemeStyle)) {
            setTheme(R.style.VoiceWhite);
        } else {
            setTheme(R.style.Voice);
        }
    }

}
