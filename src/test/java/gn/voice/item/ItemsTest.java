package gn.voice.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import gn.com.voice.R;
import gn.voice.TestHost;
import gn.voice.service.ContactProcessor;

import java.util.LinkedHashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItemsTest {

    private Activity activity;
    private int skipped;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** SMS card: one spoken label per number, message buttons only, body passed on, turn left. */
    @Test
    public void contactCardMessagesTheTappedNumberAndLeavesTheTurn() {
        TestHost.addContact("张三", "10086", "10010");
        SimpleContactInfoItem card = new SimpleContactInfoItem(activity, "张三",
                ContactProcessor.getContactProcessor(activity).getNumberByName("张三"), 1) {
            @Override
            public void SkipOudside() {
                skipped++;
            }
        };
        card.setContent("晚点到");
        LinkedHashMap<String, String> labels = new LinkedHashMap<String, String>();
        labels.put("手机1", "10086");
        labels.put("手机2", "10010");
        assertEquals(labels, card.getPhoneLabelMap());

        View view = card.getView(activity.getLayoutInflater(), new LinearLayout(activity));
        View row = ((LinearLayout) view.findViewById(R.id.contacts_group)).getChildAt(1);
        assertEquals(View.GONE, row.findViewById(R.id.dial).getVisibility());
        row.findViewById(R.id.sms).performClick();
        Intent sent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("smsto:10010", sent.getDataString());
        assertEquals("晚点到", sent.getStringExtra("sms_body"));
        assertEquals(1, skipped);
    }

    /** The card of one raw contact dials from its own numbers; a card without numbers has no rows. */
    @Test
    public void rawContactCardDialsItsNumber() {
        int id = TestHost.addContact("李四", "95555");
        SimpleContactInfoItem card = new SimpleContactInfoItem(activity, id, "李四", 0);
        View view = card.getView(activity.getLayoutInflater(), new LinearLayout(activity));
        view.findViewById(R.id.dial).performClick();
        Intent call = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:95555", call.getDataString());
        assertEquals(id, card.getConfirmId());

        SimpleContactInfoItem empty = new SimpleContactInfoItem(activity, "王五", null, 0);
        View emptyView = empty.getView(activity.getLayoutInflater(), new LinearLayout(activity));
        assertEquals(0, ((LinearLayout) emptyView.findViewById(R.id.contacts_group)).getChildCount());
        empty.onClick();
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }

    @Test
    public void welcomeBubbleOpensTheCategoryPanel() {
        WelcomeHelpItem welcome = new WelcomeHelpItem(activity, "你好");
        View view = welcome.getView(activity.getLayoutInflater(), new LinearLayout(activity));
        view.findViewById(R.id.help).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.custom_panel).getVisibility());
    }
}
