/*
 * Drives the main voice screen end to end under Robolectric. Each turn queues what the microphone
 * will hear through TestHost.say, taps start, and waits for the conversation box to grow. The
 * tests then check the bubbles and cards added to that box, the activities and services the screen
 * started, the media the player opened, and the rows written to the calendar and contacts
 * providers. Follow-up answers are queued with further say calls and no tap, so those steps rely
 * on the screen listening again by itself. Every test builds its activity through start(), and
 * tearDown needs the controller that start() sets.
 */
package gn.com.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static gn.voice.TestHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import gn.voice.TestHost;
import gn.voice.pub.Scene;
import gn.voice.pub.SharedData;
import gn.voice.service.ContactProcessor;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Voice turns through the main screen: the microphone speaks the result document, start is tapped. */
@RunWith(RobolectricTestRunner.class)
public class RecoMainActivityTest {

    private ActivityController<RecoMainActivity> controller;
    private RecoMainActivity activity;
    /**
     * Holds the conversation list. Its children are the items of each turn in the order they were
     * added, starting with the welcome item at index 0.
     */
    private LinearLayout box;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        Context ctx = RuntimeEnvironment.getApplication();
        // A muted ringer keeps the welcome silent, so listening starts only from the start button.
        ctx.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 0, 0);
        // The SIM and a contact with one number are in place before the activity is built, so the
        // contact and call turns below can find that contact.
        TestHost.insertSim();
        TestHost.addContact("张三", "10086");
    }

    @After
    public void tearDown() {
        // Relies on start() having run in the test; without it, controller is still null here.
        controller.pause().stop().destroy();
    }

    private void start() {
        // setup() takes the activity through create, start, resume and visible, so the welcome
        // item is already in the box before the first turn.
        controller = Robolectric.buildActivity(RecoMainActivity.class).setup();
        activity = controller.get();
        box = activity.findViewById(R.id.childBox);
    }

    /** Speaks the document and taps start; returns the index of the first item the turn added. */
    private int ask(String doc) throws InterruptedException {
        // The document is queued before the tap, so the listening that the tap starts receives it.
        TestHost.say(doc);
        // The count is taken before the tap, so the returned index is the first child of this turn
        // even when earlier turns left cards behind.
        final int before = box.getChildCount();
        activity.findViewById(R.id.startBtn).performClick();
        // Two children, the user's words and the reply, are the least a turn adds. Cards that
        // follow them may still be arriving when this returns, which is why callers wait again
        // before reading them.
        waitFor(() -> box.getChildCount() >= before + 2);
        return before;
    }

    private String text(int index) {
        // Items without an info view give null, so the caller's assertEquals fails with its
        // message instead of a NullPointerException.
        TextView info = box.getChildAt(index).findViewById(R.id.info);
        return info == null ? null : info.getText().toString();
    }

    /**
     * Puts raw and result into the envelope the parser reads, without escaping them, so both must
     * already be valid XML content.
     */
    private static String doc(String raw, String result) {
        return "<biz_result><rawtext>" + raw + "</rawtext><result>" + result + "</result></biz_result>";
    }

    /** One result document per focus: the user's words, then the reply, as bubbles. */
    @Test
    public void eachFocusEchoesTheWordsAndReplies() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Each row holds the spoken words, the result body, and the text expected in the reply
        // bubble right after the words.
        String[][] cases = {
            { "你好", "<focus>dialog</focus><object><answer>你好呀</answer></object>", "你好呀" },
            { "翻译你好", "<focus>translation</focus><object><translated>hello</translated></object>", "hello" },
            { "中国石油股价", "<focus>stock</focus><action><tip>为您查询中国石油</tip></action><object><name>中国石油</name></object>", "为您查询中国石油" },
            { "打开新浪", "<focus>website</focus><action><tip>正在为您打开新浪</tip></action><object><name>新浪</name><code>http://sina.cn</code></object>", "正在为您打开新浪" },
            { "去天安门", "<focus>map</focus><action><tip>为您查找路线</tip></action><object><url>http://map.example/a</url></object>", "为您查找路线" },
            { "明天去上海的航班", "<focus>flight</focus><action><tip>为您查询航班</tip></action><object><url>http://f.example/</url></object>", "为您查询航班" },
            { "去上海的火车", "<focus>train</focus><action><tip>为您查询火车</tip></action><object><url>http://t.example/</url></object>", "为您查询火车" },
            { "附近的餐厅", "<focus>restaurant</focus><action><tip>为您找到这些餐厅</tip></action>", "为您找到这些餐厅" },
            { "天气", "<focus>weather</focus><action><tip>请问您要查哪个城市</tip></action>", "请问您要查哪个城市" },
            { "搜索长城", "<focus>other</focus><action><tip>为您搜索</tip></action><object><name>长城</name></object>", "为您搜索" },
            { "我想听月亮代表我的心", "<focus>music</focus><action><tip>为您播放</tip></action><object><name>月亮代表我的心</name><url>http://m.example/a.mp3</url></object>", "为您播放" },
            { "打开计算器", "<focus>app</focus><action><operation>launch</operation></action><object><name>计算器</name></object>", ctx.getString(R.string.rsp_app_not_found) },
            { "下载便签", "<focus>app</focus><action><operation>search</operation></action><object><name>便签</name></object>", "这个应用已经安装了" },
            { "张三的电话", "<focus>contacts</focus><action><operation>query</operation></action><object><name>张三</name></object>", ctx.getString(R.string.rsp_contact_detail, "张三") },
            { "取消", "<focus>other</focus>", ctx.getString(R.string.rsp_cancel_noting) },
        };
        // Only this notes app is installed. The launch row names an app that is missing and gets
        // the not-found reply, while the search row names this installed one.
        TestHost.installLauncherApp("com.example.notes", "便签");
        start();
        // All rows run on the same screen, so each ask returns the index just past the previous
        // turn's items.
        for (String[] c : cases) {
            int first = ask(doc(c[0], c[1]));
            // The result body is the assertion message, so a failure shows which row broke.
            assertEquals(c[1], c[0], text(first));
            assertEquals(c[1], c[2], text(first + 1));
        }
        // A contact card to send with no one named: the message focus asks whom to send it to.
        int card = ask(doc("发送名片", "<focus>contacts</focus><action><operation>send</operation></action>"));
        // The reply is a two-line item, so its text is read from main_info rather than info. The
        // format argument is empty because no name was said.
        waitFor(() -> box.getChildCount() > card + 1);
        assertEquals(ctx.getString(R.string.rsp_no_contact_with_request_sms, ""),
                ((TextView) box.getChildAt(card + 1).findViewById(R.id.main_info)).getText().toString());
    }

    /** The weather card shows the day asked for and a column for each other day. */
    @Test
    public void weatherCardHasAColumnForEachOtherDay() throws Exception {
        // Builds four forecasts starting today: the day asked about and three more for the future
        // panel.
        StringBuilder forecasts = new StringBuilder();
        for (int d = 0; d < 4; d++) {
            // LocalDate's toString gives the ISO year-month-day form, the same form used for the
            // interest date below, which is today and so the first of the four.
            forecasts.append("<forecast><datetime><date>" + LocalDate.now().plusDays(d) + "</date></datetime><condition>"
                    + "<description>晴</description><bg_image>晴</bg_image><image>晴</image></condition>"
                    + "<low>10</low><high>22</high><wind>北风3级</wind></forecast>");
        }
        start();
        final int first = ask(doc("今天北京天气", "<focus>weather</focus><action><tip>北京天气</tip></action><object><city>北京</city>"
                + "<interest_datetime><datetime><date>" + LocalDate.now() + "</date></datetime></interest_datetime>"
                + forecasts + "</object>"));
        // The weather card is the third item of the turn, after the words and the tip bubble. ask
        // only waits for two items, so the card may arrive after it returns.
        waitFor(() -> box.getChildCount() > first + 2);
        final LinearLayout days = box.getChildAt(first + 2).findViewById(R.id.future_panel);
        // day, divider, day, divider, day
        waitFor(() -> days.getChildCount() == 5 && days.getChildAt(4).getWidth() > 0);
        // Indexes 0, 2 and 4 are the day columns, and each must be wider than the divider at index
        // 1.
        for (int i = 0; i < 5; i += 2) {
            assertTrue(days.getChildAt(i).getWidth() > days.getChildAt(1).getWidth());
        }
    }

    /** Once the reply is spoken, the app starts what was asked: the call, the app, the page. */
    @Test
    public void requestsStartWhatWasAskedAfterTheReply() throws Exception {
        // The calculator is the only installed launcher app, and the launch row expects its
        // component.
        TestHost.installLauncherApp("com.example.calculator", "计算器");
        start();
        // Each row holds the words, the result body, and the expected start. The start is written
        // as the component for an explicit launch, or as action plus data otherwise.
        String[][] cases = {
            { "打电话给张三", "<focus>telephone</focus><action><operation>call</operation></action><object><name>张三</name></object>",
                Intent.ACTION_CALL + " tel:10086" },
            { "打开计算器", "<focus>app</focus><action><operation>launch</operation></action><object><name>计算器</name></object>",
                "com.example.calculator/.Main" },
            { "打开新浪", "<focus>website</focus><action><tip>正在为您打开新浪</tip></action><object><name>新浪</name><code>http://sina.cn</code></object>",
                Intent.ACTION_VIEW + " http://sina.cn" },
        };
        for (String[] c : cases) {
            int first = ask(doc(c[0], c[1]));
            assertEquals(c[1], c[0], text(first));
            // The start happens only after the reply is spoken, so it is polled for instead of
            // read right after ask.
            waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent started = shadowOf(activity).getNextStartedActivity();
            // An intent with a component and no action is shown by its short name. A class named
            // after its package shortens to the package, a slash and ".Main". Any other intent is
            // shown as its action, a space and its data.
            assertEquals(c[1], c[2], started.getComponent() != null && started.getAction() == null
                    ? started.getComponent().flattenToShortString() : started.getAction() + " " + started.getDataString());
        }
        // A phone whose only browser is another one opens the page there.
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addCategory(Intent.CATEGORY_BROWSABLE);
        web.addDataScheme("http");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);
        // With checking on, startActivity throws for any intent that no registered activity
        // resolves, so the page has to go to an activity matching the filter above.
        shadowOf(activity.getApplication()).checkActivities(true);
        // Repeats the website row. Only the data string is compared, not the action or the
        // component.
        ask(doc(cases[2][0], cases[2][1]));
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("http://sina.cn", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /** Follow-up answers, said when the app listens again, finish each job the request began. */
    @Test
    public void followUpAnswersFinishTheJob() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // A second contact with two numbers: the first has no label, and the second has the label
        // that is spoken below.
        TestHost.addContact("李四", new String[] {"13900139000", "01062345678"}, new String[] {null, "单位"});
        // A calendar must exist for the reminder later in this test to be saved.
        TestHost.addCalendar();
        start();
        // Two numbers: a word that names none asks again, then the label said picks the one dialled.
        ask(doc("打电话给李四",
                "<focus>telephone</focus><action><operation>call</operation></action><object><name>李四</name></object>"));
        // This word matches neither label, so the call stays pending and the choose-type prompt
        // becomes the last item.
        TestHost.say("公司");
        waitFor(() -> ctx.getString(R.string.rsp_ask_choose_phone_type_to_call_promp).equals(text(box.getChildCount() - 1)));
        // The spoken label matches the second number's label, so that number is the one dialled.
        TestHost.say("单位");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("tel:01062345678", shadowOf(activity).getNextStartedActivity().getDataString());
        // The message body is dictated when asked for, then sent through the messaging app once
        // the user says send.
        final int sms = ask(doc("发短信给张三", "<focus>message</focus><action><operation>send</operation></action>"
                + "<object><name>张三</name></object>"));
        assertEquals(ctx.getString(R.string.rsp_ask_input_sms_content, "张三"), text(sms + 1));
        // This is a dictation result in JSON. The words in each ws entry's cw list are joined, so
        // the two pieces become the single body asserted below.
        TestHost.say("{\"sn\":\"1\",\"ls\":true,\"ws\":[{\"cw\":[{\"w\":\"我\"}]},{\"cw\":[{\"w\":\"晚点到\"}]}]}");
        // The dictation adds more items after the prompt. Waiting for five children past sms makes
        // sure they are in before the send command is spoken.
        waitFor(() -> box.getChildCount() >= sms + 5);
        // The first entry of the SMS command array is the send command.
        TestHost.say(ctx.getResources().getStringArray(R.array.focus_sms_cmd)[0]);
        final List<Intent> sent = new ArrayList<Intent>();
        // Started services are drained one at a time, keeping only the no-confirmation send
        // intents, until at least one has been seen. Any other services the screen starts are
        // discarded.
        waitFor(() -> {
            for (Intent i; (i = shadowOf(activity).getNextStartedService()) != null; ) {
                if ("com.android.mms.intent.action.SENDTO_NO_CONFIRMATION".equals(i.getAction())) {
                    sent.add(i);
                }
            }
            return !sent.isEmpty();
        });
        // The send goes to the messaging package named in resources, with the contact's number as
        // smsto data and the joined dictation as EXTRA_TEXT.
        assertEquals(ctx.getString(R.string.sms_package_name), sent.get(0).getPackage());
        assertEquals("smsto:10086", sent.get(0).getDataString());
        assertEquals("我晚点到", sent.get(0).getStringExtra(Intent.EXTRA_TEXT));
        // The reminder is written to the calendar once the user confirms it.
        int reminder = ask(doc("明天下午三点提醒我开会", "<focus>schedule</focus><action><operation>create</operation></action><object>"
                + "<datetime><date>2030-05-02</date><time>15:00:00</time></datetime></object><content>开会</content>"));
        // The confirmation prompt is built from the date and time in the result's datetime
        // element.
        assertEquals("2030年5月2日15点00分提醒您，要保存吗？", text(reminder + 1));
        // The first user choice is the answer that confirms saving.
        TestHost.say(ctx.getResources().getStringArray(R.array.user_choices)[0]);
        waitFor(() -> {
            // Polled until exactly one event titled with the reminder content exists. The cursor
            // is closed after every try.
            try (Cursor c = ctx.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                    null, CalendarContract.Events.TITLE + "=?", new String[] {"开会"}, null)) {
                return c != null && c.getCount() == 1;
            }
        });
        // The new contact is saved once the user says save, and is known at once.
        ask(doc("新建联系人王五13700137000", "<focus>contacts</focus><action><operation>create</operation></action>"
                + "<object><name>王五</name><code>13700137000</code></object>"));
        // The first contacts command is the save command.
        TestHost.say(ctx.getResources().getStringArray(R.array.focus_contacts_cmd)[0]);
        waitFor(() -> ctx.getString(R.string.rsp_contact_saved).equals(text(box.getChildCount() - 1)));
        waitFor(() -> !ContactProcessor.getContactProcessor(ctx).getNumberByName("王五").isEmpty());
        // getNumberByName maps a phone label to a list of numbers, and the new number is filed
        // under the mobile label.
        assertEquals("[13700137000]", ContactProcessor.getContactProcessor(ctx).getNumberByName("王五")
                .get(ctx.getString(R.string.phone_label_mobile)).toString());
    }

    /**
     * Expects date in year-month-day form and time in hour:minute:second form, as the tests below
     * pass them.
     */
    private static String reminder(String raw, String date, String time, String content) {
        return doc(raw, "<focus>schedule</focus><action><operation>create</operation></action><object><datetime><date>"
                + date + "</date><time>" + time + "</time></datetime></object><content>" + content + "</content>");
    }

    /** Tapping confirm on a reminder card saves that card's reminder, and says so only where a calendar took it. */
    @Test
    public void tappedReminderConfirmSavesThatCard() throws Exception {
        final Context ctx = RuntimeEnvironment.getApplication();
        start();
        // Left unanswered, each card keeps its buttons while the next reminder is asked for.
        final int first = ask(reminder("提醒我开会", "2030-05-02", "15:00:00", "开会"));
        // The second reminder is asked for only once the shared scene is back to IDLE after the
        // first card's prompt.
        waitFor(() -> SharedData.getInstance().getGlobalScene() == Scene.IDLE);
        final int second = ask(reminder("提醒我买菜", "2030-05-03", "09:00:00", "买菜"));
        // No calendar account on the phone: nothing is saved, and the reply says so.
        box.getChildAt(first + 2).findViewById(R.id.confirm).performClick();
        // The failure reply becomes the new last item.
        waitFor(() -> ctx.getString(R.string.remind_create_remind_failed).equals(text(box.getChildCount() - 1)));
        // The calendar is added after the first tap. A third reminder turn then runs before the
        // second card is tapped, so the tap has to act on its own card rather than on the latest
        // one.
        TestHost.addCalendar();
        ask(reminder("提醒我跑步", "2030-05-04", "07:00:00", "跑步"));
        // second + 2 is the second reminder's card, coming after the words and the prompt.
        box.getChildAt(second + 2).findViewById(R.id.confirm).performClick();
        waitFor(() -> ctx.getString(R.string.remind_create_remind_success).equals(text(box.getChildCount() - 1)));
        // Exactly one event exists, the second card's. Its start time is that local time in the
        // default zone, in epoch milliseconds. The third reminder was never confirmed, so it is
        // not there.
        try (Cursor c = ctx.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[] {CalendarContract.Events.TITLE, CalendarContract.Events.DTSTART}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("买菜", c.getString(0));
            assertEquals(LocalDateTime.of(2030, 5, 3, 9, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), c.getLong(1));
        }
    }

    /** The welcome opens its category panel; a contact card dials or messages the number tapped. */
    @Test
    public void tappedBubblesAndCardsAct() throws Exception {
        TestHost.addContact("李四", new String[] {"13900139000", "01062345678"}, new String[] {null, "单位"});
        start();
        // The first child is the welcome item, and its help button makes the category panel
        // visible.
        box.getChildAt(0).findViewById(R.id.help).performClick();
        assertEquals(View.VISIBLE, box.getChildAt(0).findViewById(R.id.custom_panel).getVisibility());

        final int query = ask(doc("张三的电话",
                "<focus>contacts</focus><action><operation>query</operation></action><object><name>张三</name></object>"));
        waitFor(() -> box.getChildCount() > query + 2);
        // query + 2 is the contact card after the words and the reply. Tapping dial starts the
        // call at once, so nothing is waited for.
        box.getChildAt(query + 2).findViewById(R.id.dial).performClick();
        assertEquals("tel:10086", shadowOf(activity).getNextStartedActivity().getDataString());

        final int sms = ask(doc("发短信给李四说我晚点到", "<focus>message</focus><action><operation>send</operation></action>"
                + "<object><name>李四</name></object><content>我晚点到</content>"));
        waitFor(() -> box.getChildCount() > sms + 2);
        LinearLayout rows = box.getChildAt(sms + 2).findViewById(R.id.contacts_group);
        // Rows are told apart by the number each one shows. Only the row with the labelled second
        // number has its sms button tapped.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i).findViewById(R.id.info)).getText().toString().contains("01062345678")) {
                rows.getChildAt(i).findViewById(R.id.sms).performClick();
            }
        }
        // A tapped sms button opens an activity with smsto data and the result's content in the
        // sms_body extra. The voice send path instead uses a service and EXTRA_TEXT.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("smsto:01062345678", sent.getDataString());
        assertEquals("我晚点到", sent.getStringExtra("sms_body"));
    }

    /** A song result is played once the tip is spoken, one that can't be opened is skipped; a tapped link bubble opens its page. */
    @Test
    public void songPlaysAfterTheTipAndLinkBubbleOpensOnTap() throws Exception {
        start();
        final Context ctx = RuntimeEnvironment.getApplication();
        final List<DataSource> played = new CopyOnWriteArrayList<DataSource>();
        final DataSource gone = DataSource.toDataSource(ctx, Uri.parse("http://m.example/gone.mp3"));
        // Every data source given to the shadow player is recorded, so waiting on the list shows
        // which songs playback tried to open.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // A song the player cannot open has no media; the next song still plays.
            return source.equals(gone) ? null : new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        ask(doc("我想听甜蜜蜜", "<focus>music</focus><action><tip>为您播放</tip></action>"
                + "<object><url>http://m.example/gone.mp3</url></object>"));
        // The missing song is tried and fails, and the next turn's song must still reach the
        // player.
        waitFor(() -> played.contains(gone));
        ask(doc("我想听月亮代表我的心", "<focus>music</focus><action><tip>为您播放</tip></action>"
                + "<object><url>http://m.example/a.mp3</url></object>"));
        // A DataSource built again from the same URI equals the recorded one, which is also what
        // the equals check in the provider relies on.
        waitFor(() -> played.contains(DataSource.toDataSource(ctx, Uri.parse("http://m.example/a.mp3"))));

        // The dialog reply that carries url_dialog is the last item. Tapping the item itself, not
        // a child view, opens the link.
        ask(doc("你是谁", "<focus>dialog</focus><object><url_dialog>http://a.example/who</url_dialog></object>"));
        box.getChildAt(box.getChildCount() - 1).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://a.example/who", open.getDataString());
    }
}
