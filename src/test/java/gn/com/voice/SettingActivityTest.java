/*
 * Tests the settings screen and the content provider behind it. The main screen's setting menu
 * item must start SettingActivity. Clicking the three alarm switches must update their provider
 * rows, and choosing a language must change the role the speech synthesizer uses. The provider
 * holds four rows with ids 1 to 4. It answers queries for all rows or for one id, and it applies
 * updates by name or by id on the update_setting path, notifying the setting URI.
 */
package gn.com.voice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.widget.ListView;

import com.iflytek.client.speech.impl.SpeechSynthesizer;
import com.iflytek.client.speech.impl.TtsParam;

import gn.voice.TestHost;
import gn.voice.service.RecognizerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The settings screen, opened from the main screen's menu, and the settings rows other apps read. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Querying this URI returns every row, and appending an id returns one row. It is also the URI
     * that updates notify.
     */
    private static final Uri SETTING = Uri.parse("content://gn.com.voice/setting");
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        // A silent ringer keeps the welcome from speaking, as in the main screen tests.
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 0, 0);
    }

    private String row(int id) {
        try (Cursor c = app.getContentResolver().query(Uri.withAppendedPath(SETTING, "" + id), null, null, null, null)) {
            c.moveToFirst();
            // Rows are formatted as name=value, so one assertion checks both columns.
            return c.getString(c.getColumnIndexOrThrow("setting_name")) + "="
                    + c.getString(c.getColumnIndexOrThrow("setting_value"));
        }
    }

    /** The menu opens the screen; the three alarm switches reach their rows; the language sets the voice. */
    @Test
    public void menuOpensSettingsWhoseChoicesReachTheRowsAndTheVoice() throws Exception {
        ActivityController<RecoMainActivity> main = Robolectric.buildActivity(RecoMainActivity.class).setup();
        // Clicking the menu item records the started intent without launching anything, and that
        // intent is replayed into a SettingActivity controller below.
        shadowOf(main.get()).clickMenuItem(R.id.setting_alarm);
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
        PreferenceScreen screen = settings.getPreferenceScreen();
        ListView list = settings.findViewById(android.R.id.list);
        assertEquals(5, list.getAdapter().getCount());

        assertTrue(screen.findPreference("voice_wakeup") instanceof CheckBoxPreference);
        for (String key : new String[] {"alarm_in_call", "alarm_in_mms", "stop_when_turn_phone"}) {
            // performItemClick takes a list position, and each preference's order is used as that
            // position.
            shadowOf(list).performItemClick(screen.findPreference(key).getOrder());
            assertTrue(key, ((CheckBoxPreference) screen.findPreference(key)).isChecked());
        }
        // Wake-up stays false because it was not clicked, while rows 2 to 4 now hold true for the
        // switches that were.
        assertEquals("voice_wakeup=false", row(1));
        assertEquals("alarm_in_call=true", row(2));
        assertEquals("alarm_in_mms=true", row(3));
        assertEquals("stop_when_turn_phone=true", row(4));

        ListPreference lang = (ListPreference) screen.findPreference("local_language");
        shadowOf(list).performItemClick(lang.getOrder());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Position 2 picks the entry value 14, which is the role the synthesizer must report
        // below.
        assertArrayEquals(new CharSequence[] {"9", "11", "14", "15"}, lang.getEntryValues());
        shadowOf(dialog).clickOnItem(2);
        dialog.dismiss(); // the choice is taken as the dialog closes; under the host it stays open after the click
        // Idling the main looper runs the posted work, so the summary is updated before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(settings.getString(R.string.language_sichuan), lang.getSummary());

        RecognizerManager.getTTSInstance(app).speak("你好", "hello");
        // The role is checked after a speak call, read from the synthesizer's private mParam field
        // by reflection.
        TtsParam param = ReflectionHelpers.getField(SpeechSynthesizer.getInstance(app), "mParam");
        assertEquals(14, param.getRoleCn());
    }

    /** Other apps read every row or one by id; an update by name or by id changes only that row and notifies readers. */
    @Test
    public void providerAnswersAndUpdatesRows() {
        try (Cursor c = app.getContentResolver().query(SETTING, null, null, null, null)) {
            // A fresh provider holds four rows.
            assertEquals(4, c.getCount());
        }
        ContentValues v = new ContentValues();
        v.put("setting_value", "true");
        // An update by name on the update_setting path changes exactly one row.
        assertEquals(1, app.getContentResolver().update(Uri.parse("content://gn.com.voice/update_setting"), v,
                "setting_name = ?", new String[] {"voice_wakeup"}));
        assertEquals("voice_wakeup=true", row(1));
        // The other rows keep their defaults.
        assertEquals("alarm_in_call=false", row(2));
        // The first notification goes to the setting URI, not to the update path.
        assertEquals(SETTING, shadowOf(app.getContentResolver()).getNotifiedUris().get(0).uri);
        // An id appended to the update path selects that row with no selection needed; here it is
        // row 4, the last one.
        assertEquals(1, app.getContentResolver().update(Uri.parse("content://gn.com.voice/update_setting/4"), v, null, null));
        // Row 3 is left unchanged by the update by id.
        assertEquals("alarm_in_mms=false", row(3));
        assertEquals("stop_when_turn_phone=true", row(4));
    }
}
