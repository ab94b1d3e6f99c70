/*
 * Checks resources against how the app code uses them, without starting any screen. Every layout
 * in LAYOUTS is inflated in the Voice theme under a LinearLayout parent, and each listed id must
 * resolve to a view of the listed type. Further checks cover the drawables the main screen drives,
 * the minimum lengths of indexed string arrays, that the category tables line up by index, and
 * that the two result-path arrays pull the SMS body and receiver out of a sample result document.
 */
package gn.com.voice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gn.voice.pub.DataKit;
import gn.voice.service.GNTransformResult;
import gn.voice.service.GNTransformResultBuilder;
import gn.voice.widget.CategoryItemView;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /** Each layout the code inflates, then pairs of the ids it looks up and the types it casts them to. */
    private static final Object[][] LAYOUTS = {
        {R.layout.voice_main_activity_lyt, R.id.startBtn, ImageButton.class, R.id.volumeBtn, ImageButton.class,
                R.id.motion, ImageView.class, R.id.pager, ViewPager.class},
        {R.layout.voice_to_text, R.id.startBtn, ImageButton.class, R.id.volumeBtn, ImageButton.class,
                R.id.motion, ImageView.class, R.id.sure, Button.class, R.id.cancel, Button.class,
                R.id.rerecognize, Button.class, R.id.voice_title, TextView.class},
        {R.layout.settings_actionbar, R.id.setting_tittle, View.class, android.R.id.list, ListView.class},
        {R.layout.activity_preference_checkbox_item, R.id.tv_name, TextView.class,
                android.R.id.checkbox, CheckBox.class, android.R.id.summary, TextView.class},
        {R.layout.help_layout, R.id.expandable_listview, ExpandableListView.class},
        {R.layout.category_menu_item_parent_lyt, R.id.category_icon, ImageView.class, R.id.category_title, TextView.class,
                R.id.category_subtitle, TextView.class, R.id.head, View.class, R.id.custom_panel, LinearLayout.class},
        {R.layout.category_menu_item_child_lyt, R.id.name, TextView.class},
        {R.layout.category_menu_item_child_image_lyt},
        {R.layout.category_item_view, R.id.category_icon, ImageView.class, R.id.custom_panel, LinearLayout.class},
        {R.layout.help_item_lyt, R.id.help_list_panel, LinearLayout.class},
        {R.layout.simple_host_info, R.id.logo, ImageView.class, R.id.info, TextView.class, R.id.help_list_info, TextView.class},
        {R.layout.simple_user_info, R.id.logo, ImageView.class, R.id.info, TextView.class},
        {R.layout.simple_two_line_info, R.id.main_info, TextView.class, R.id.sub_info, TextView.class},
        {R.layout.contact_detail_info_parent, R.id.title, TextView.class, R.id.contacts_group, LinearLayout.class},
        {R.layout.contact_detail_info_child, R.id.info, TextView.class, R.id.action_area, LinearLayout.class,
                R.id.dial, Button.class, R.id.sms, Button.class},
        {R.layout.contact_more_info_parent, R.id.more_contact_list, ListView.class},
        {R.layout.contact_more_info_child, R.id.name_info, TextView.class, R.id.action_btn, ImageButton.class},
        {R.layout.contact_new_info_item, R.id.new_name, TextView.class, R.id.new_number, TextView.class,
                R.id.content_panel, View.class, R.id.button_bar, View.class, R.id.confirm, View.class, R.id.cancel, View.class},
        {R.layout.sms_input_info_item_lyt, R.id.sms_recipient, TextView.class, R.id.sms_content, TextView.class,
                R.id.sms_content_edit, EditText.class, R.id.content_panel, View.class, R.id.button_bar, View.class,
                R.id.confirm, View.class, R.id.rewrite, View.class, R.id.cancel, View.class},
        {R.layout.reminder_item_info, R.id.reminder_content, TextView.class, R.id.reminder_time, TextView.class,
                R.id.confirm, Button.class, R.id.cancle, Button.class, R.id.content_panel, View.class, R.id.button_bar, View.class},
        {R.layout.simple_weibo_select_layout, R.id.alert_content, TextView.class, R.id.confirm, Button.class,
                R.id.cancle, Button.class, R.id.button_bar, View.class},
        {R.layout.simple_weibo_layout, R.id.custom_panel, LinearLayout.class},
        {R.layout.simple_weibo_item_layout, R.id.info, TextView.class, R.id.view, ImageButton.class},
        {R.layout.empty_note_board, R.id.custom_panel, LinearLayout.class},
        {R.layout.restaurant_info_item_lyt, R.id.name, TextView.class, R.id.score, ImageView.class, R.id.avg_price, TextView.class,
                R.id.tel, LinearLayout.class, R.id.dial, ImageButton.class, R.id.addr, TextView.class},
        {R.layout.phone_number_call_item, R.id.number, TextView.class},
        {R.layout.list_item_divider},
        {R.layout.multi_contacts_item_parent, R.id.confirm, Button.class, R.id.cancel, Button.class,
                R.id.custom_panel, LinearLayout.class},
        {R.layout.single_stock_info_item},
        {R.layout.search_info_lyt, R.id.web, WebView.class},
        {R.layout.weather_info_lyt, R.id.box, View.class, R.id.head, TextView.class, R.id.week, TextView.class,
                R.id.temp, TextView.class, R.id.wind, TextView.class, R.id.future_panel, LinearLayout.class},
        {R.layout.weather_future_item_lyt, R.id.week, TextView.class, R.id.weather_img, ImageView.class,
                R.id.weather_txt, TextView.class, R.id.temp, TextView.class},
        {R.layout.weather_item_vertical_divider},
        {R.layout.float_view},
    };

    /**
     * Layouts are inflated in the Voice theme, so any theme attribute they use must resolve in
     * that theme.
     */
    private final Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Voice);

    @Test
    public void layoutsHoldTheViewsTheCodeLooksUp() {
        LayoutInflater inflater = LayoutInflater.from(ctx);
        for (Object[] row : LAYOUTS) {
            // The entry name starts each failure message, so a failure names the layout rather
            // than just its id number.
            String name = ctx.getResources().getResourceEntryName((Integer) row[0]);
            // Items are inflated for the conversation's LinearLayout, as VoiceAdapter does.
            View root = inflater.inflate((Integer) row[0], new LinearLayout(ctx), false);
            assertTrue(name, root.getLayoutParams() instanceof LinearLayout.LayoutParams);
            // Odd indexes hold ids and the next index holds the expected type. A row with only a
            // layout just checks that it inflates with LinearLayout params.
            for (int i = 1; i < row.length; i += 2) {
                View v = root.findViewById((Integer) row[i]);
                assertNotNull(name + " lacks " + row[i + 1], v);
                // isInstance accepts subclasses, so a custom view that extends the listed type
                // passes.
                assertTrue(name + ": " + v, ((Class<?>) row[i + 1]).isInstance(v));
            }
        }
    }

    @Test
    public void controlsShowWhatTheMainScreenDrives() {
        LayoutInflater inflater = LayoutInflater.from(ctx);
        // Inflated with no parent, since only the views and their drawables are checked here.
        View main = inflater.inflate(R.layout.voice_main_activity_lyt, null);
        ImageView motion = (ImageView) main.findViewById(R.id.motion);
        assertTrue(motion.getDrawable() instanceof AnimationDrawable);
        // The recording animation starts hidden.
        assertEquals(View.INVISIBLE, motion.getVisibility());
        ImageButton volume = (ImageButton) main.findViewById(R.id.volumeBtn);
        // Levels 0 and 4 must select different current drawables, so the volume icon changes
        // across that range of levels.
        volume.setImageLevel(0);
        Object quiet = volume.getDrawable().getCurrent();
        volume.setImageLevel(4);
        assertTrue(quiet != volume.getDrawable().getCurrent());
        View dialog = inflater.inflate(R.layout.voice_to_text, null);
        // In the dialog, the animation is the motion view's background, not its image.
        assertTrue(dialog.findViewById(R.id.motion).getBackground() instanceof AnimationDrawable);
        assertNotNull(inflater.inflate(R.layout.simple_two_line_info, null).getBackground());
        // The WebView must sit directly inside a FrameLayout.
        assertTrue(inflater.inflate(R.layout.search_info_lyt, null).findViewById(R.id.web).getParent() instanceof FrameLayout);
        // The root must be the custom CategoryItemView, and once inflated it must hold a head
        // view.
        CategoryItemView item = (CategoryItemView) View.inflate(ctx, R.layout.category_item_view, null);
        assertNotNull(item.findViewById(R.id.head));
    }

    @Test
    public void arraysHoldWhatTheirUsersIndex() {
        Resources r = ctx.getResources();
        // Each minimum guards the indexes read from that array. A shorter array fails here instead
        // of throwing when it is indexed at runtime.
        assertTrue(r.getStringArray(R.array.focus_sms_cmd).length >= 5);
        assertTrue(r.getStringArray(R.array.focus_contacts_cmd).length >= 3);
        assertTrue(r.getStringArray(R.array.user_choices).length >= 3);
        assertTrue(r.getStringArray(R.array.sim_card_names).length >= 2);
        assertTrue(r.getStringArray(R.array.china_day).length >= 1);
        assertTrue(r.getStringArray(R.array.cmd_recordIconHelp_choices).length >= 1);
        // The three category tables are walked together by index, so the name and icon tables must
        // be at least as long as the sub-choice table. Each sub-choice array and icon must load,
        // and each name must be non-empty.
        for (int i = 0; i < DataKit.CATEGORY_SUB_CHOICE_IDS.length; i++) {
            r.getStringArray(DataKit.CATEGORY_SUB_CHOICE_IDS[i]);
            r.getDrawable(DataKit.CATEGORY_MAIN_ITEM_ICON_IDS[i], null);
            assertTrue(r.getString(DataKit.CATEGORY_MAIN_ITEM_NAME_IDS[i]).length() > 0);
        }
        // The SMS body and the receivers are read from a result document by these paths.
        GNTransformResult doc = GNTransformResultBuilder.generateTransformResult(
                "<biz_result><rawtext>发短信给张三说我到了</rawtext><result><focus>message</focus>"
                + "<object><name>张三</name></object><content>我到了</content></result></biz_result>");
        // result_content and result_receiver hold the element paths that getData follows, here
        // reaching the content and the object name.
        assertArrayEquals(new String[] {"我到了"}, doc.getData(r.getStringArray(R.array.result_content)));
        assertArrayEquals(new String[] {"张三"}, doc.getData(r.getStringArray(R.array.result_receiver)));
        // The spoken cancel command and the language setting's cancel label must be the same
        // string.
        assertEquals(r.getString(R.string.cancel_cmd), r.getString(R.string.setting_language_cancle));
    }
}
