/*
 * Shows a voice-recognised reminder (text plus time) as a card and links it to the system
 * calendar. getView inflates the card once, and bindView fills it and wires three click handlers.
 * Tapping the content panel either opens the calendar's insert screen prefilled with a one-hour
 * event or, once the view carries a CreateEventInfo tag, opens that stored event. The confirm and
 * cancel buttons only hide the button bar. Every path reports to the registered
 * CalendarEventResultLsn with a result code and the card view, and createCalendarEvent inserts the
 * event directly through the calendar provider, recording its URI and times in that same view tag.
 */
package gn.voice.item;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import gn.com.voice.R;
import gn.voice.pub.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SimpleReminderInfoItem extends BaseItem {

    private final static String TAG = "SimpleReminderInfoItem";
    private static boolean DEBUG = true;
    private Context mContext;
    /**
     * Inflated once by getView and reused afterwards; bindView and createCalendarEvent both need
     * it set, and it carries the CreateEventInfo tag that the content panel reads.
     */
    private View mCachedView = null;
    private String mContent;
    /**
     * Event start, which bindView formats; the two-argument constructor starts it now.
     */
    private Date mWhen;
    /**
     * Assigned in bindView, so getButtonBar returns null until getView has run.
     */
    private View buttonBar;

    private final static String CALENDAR_APP = "com.android.calendar";// System Calendar APP name
    private final static String CALENDAR_INSERT_EVENTS_TYPE = "vnd.android.cursor.item/event";

    /**
     * Result codes passed to CalendarEventResultLsn.onCreateEvent.
     */
    public final static int CREATE_EVENT_CONFIRM = 0;
    public final static int CREATE_EVENT_CANCEL = 1;
    public final static int CREATE_EVENT_JUMP_TO_CALENDAR = 2;
    /**
     * Compared with CreateEventInfo.createEventUri; a tag holding this value makes a panel tap
     * open nothing.
     */
    private final static String CANCEL = "CANCEL";
    private CalendarEventResultLsn mCalEventLsn;

    private final static String CALENDAR_SHOW_EVENTS_ACTIVITY = "com.android.calendar.EventInfoActivity";

    public View getmCachedView() {
        return mCachedView;
    }

    public View getButtonBar() {
        return buttonBar;
    }

    public SimpleReminderInfoItem(Context ctx, String content){
        mContext = ctx;
        mContent = content;
        mWhen = new Date();
    }

    public SimpleReminderInfoItem(Context ctx, String content, Date when){
        mContext = ctx;
        mContent = content;
        mWhen = when;
    }

    @Override
    public void onClick() {

    }

    /**
     * Inflation and binding happen only on the first call, so listeners are attached once and
     * later calls return the same view with its tag intact.
     */
    @Override
    public View getView(LayoutInflater inflater, ViewGroup parent) {

        if(mCachedView == null) {
            mCachedView = inflater.inflate(R.layout.reminder_item_info, parent, false);
            bindView();
        }

        return mCachedView;
    }

    @Override
    public void bindView() {

        TextView content = (TextView)mCachedView.findViewById(R.id.reminder_content);
        TextView time = (TextView)mCachedView.findViewById(R.id.reminder_time);
        Button confirme = (Button)mCachedView.findViewById(R.id.confirm);
        Button cancle = (Button)mCachedView.findViewById(R.id.cancle);

        View contentPanel = mCachedView.findViewById(R.id.content_panel);
        buttonBar = mCachedView.findViewById(R.id.button_bar);

        String contentPrefix = mContext.getString(R.string.reminder_content);
        String timePrefix = mContext.getString(R.string.reminder_time);
        // The pattern comes from resources and is applied with Locale.CHINA.
        DateFormat df = new SimpleDateFormat(mContext.getString(R.string.reminder_date_formate), Locale.CHINA);
        String when = df.format(mWhen);

        content.setText(contentPrefix + mContent);
        time.setText(timePrefix + when);

        contentPanel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A visible bar means neither confirm nor cancel has been pressed yet: the bar is
                // hidden and the calendar's insert screen opens prefilled.
                if(buttonBar.getVisibility() == View.VISIBLE){
                    buttonBar.setVisibility(View.GONE);
                    Intent calIntent = new Intent (Intent.ACTION_INSERT);
                    calIntent.setType(CALENDAR_INSERT_EVENTS_TYPE);
                    calIntent.putExtra(Events.TITLE, mContent);
                    calIntent.putExtra("VOICE_EDIT_CALENDAR_EVENT", true);
                    calIntent.putExtra(android.provider.CalendarContract.EXTRA_EVENT_BEGIN_TIME, mWhen.getTime());
                    // End is begin plus 3600000 ms, one hour; e.g. a begin of 1000000 ms gives an
                    // end of 4600000 ms.
                    calIntent.putExtra(android.provider.CalendarContract.EXTRA_EVENT_END_TIME, mWhen.getTime() + 3600000);
                    if(DEBUG){
                        Log.d(TAG + "------------start calendar activity for create an event");
                    }
                    mContext.startActivity(calIntent);
                    if(DEBUG){
                        Log.d(TAG + "------------end calendar activity for create an event");
                    }

                    // The listener hears CREATE_EVENT_JUMP_TO_CALENDAR on every panel tap,
                    // whichever branch ran.
                    if (mCalEventLsn != null){
                        mCalEventLsn.onCreateEvent(CREATE_EVENT_JUMP_TO_CALENDAR, mCachedView);
                    }

                }else{
                    // A CreateEventInfo tag, set by createCalendarEvent, means the event already
                    // exists, so it is shown rather than inserted again.
                    if(mCachedView.getTag() != null && mCachedView.getTag() instanceof CreateEventInfo) {
                        CreateEventInfo eventInfo = (CreateEventInfo) mCachedView.getTag();
                        // With the CANCEL marker no activity starts, yet the listener is still
                        // notified below.
                        boolean cancel = CANCEL.equals(eventInfo.createEventUri);
                        if (!cancel) {
                            // Show the event that was already created
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // Targets the calendar app's event detail activity by class name; the
                            // begin and end extras come from the tag, not from mWhen.
                            intent.setClassName(CALENDAR_APP, CALENDAR_SHOW_EVENTS_ACTIVITY);
                            intent.setData(Uri.parse(eventInfo.createEventUri));
                            intent.putExtra(android.provider.CalendarContract.EXTRA_EVENT_BEGIN_TIME, eventInfo.startTime);
                            intent.putExtra(android.provider.CalendarContract.EXTRA_EVENT_END_TIME, eventInfo.endTime);
                            if (DEBUG) {
                                Log.d(TAG + "------------start calendar activity for view an event");
                            }
                            mContext.startActivity(intent);
                            if (DEBUG) {
                                Log.d(TAG + "------------end calendar activity for view an event");
                            }
                        }

                        if (mCalEventLsn != null) {
                            mCalEventLsn.onCreateEvent(CREATE_EVENT_JUMP_TO_CALENDAR, mCachedView);
                        }
                    }else{
                        // No tag and no visible bar: the same insert intent as above, with the bar
                        // left alone.
                        Intent calIntent = new Intent (Intent.ACTION_INSERT);
                        calIntent.setType(CALENDAR_INSERT_EVENTS_TYPE);
                        calIntent.putExtra(Events.TITLE, mContent);
                        calIntent.putExtra("VOICE_EDIT_CALENDAR_EVENT", true);
                        calIntent.putExtra(android.provider.CalendarContract.EXTRA_EVENT_BEGIN_TIME, mWhen.getTime());
                        calIntent.putExtra(android.provider.CalendarContract.EXTRA_EVENT_END_TIME, mWhen.getTime() + 3600000);
                        if(DEBUG){
                            Log.d(TAG + "------------start calendar activity for create an event");
                        }
                        mContext.startActivity(calIntent);
                        if(DEBUG){
                            Log.d(TAG + "------------end calendar activity for create an event");
                        }

                        if (mCalEventLsn != null){
                            mCalEventLsn.onCreateEvent(CREATE_EVENT_JUMP_TO_CALENDAR, mCachedView);
                        }
                    }

                }

            }

        });

        // Confirm and cancel only hide the bar and report their code; neither writes to the
        // calendar.
        confirme.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                buttonBar.setVisibility(View.GONE);
                if(mCalEventLsn != null){
                    mCalEventLsn.onCreateEvent(CREATE_EVENT_CONFIRM, mCachedView);
                }
            }

        });
        cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                buttonBar.setVisibility(View.GONE);
                if(mCalEventLsn != null){
                    mCalEventLsn.onCreateEvent(CREATE_EVENT_CANCEL, mCachedView);
                }
            }
        });
    }

    @Override
    public void setItemBgType(int type) {

    }

    /**
     * Writes the event straight to the calendar provider: the first Calendars row supplies
     * CALENDAR_ID, the event spans mWhen to one hour later in the device's current time zone, and
     * a reminder is attached. getView must have run first because the result is stored as the
     * cached view's tag.
     */
    private long createCalendarEvent() {
        String calId = "";
        ContentResolver contentResolver = mContext.getContentResolver();
        Cursor userCursor = contentResolver
                .query(Calendars.CONTENT_URI, null, null, null, null);
        if (userCursor.getCount() > 0) {
            userCursor.moveToFirst();
            calId = userCursor.getString(userCursor.getColumnIndex("_id"));
        }
        userCursor.close();
        // With no calendar (no calendar account) nothing is written.
        if (calId.isEmpty()) {
            return -1;
        }
        ContentValues event = new ContentValues();
        event.put(Events.DTSTART, mWhen.getTime());
        event.put(Events.DTEND, mWhen.getTime() + 3600000);
        event.put(Events.TITLE, mContent);
        event.put(Events.CALENDAR_ID, calId);
        event.put(Events.EVENT_TIMEZONE, Time.getCurrentTimezone());
        Uri uri = contentResolver.insert(Events.CONTENT_URI, event);
		// Storing the URI and times on the view lets a later panel tap open this event instead of
		// inserting another.
		mCachedView.setTag(new CreateEventInfo(uri.toString(), mWhen.getTime(), mWhen.getTime() + 3600000));
        // The event id is the URI's last path segment, e.g. a URI ending in /42 gives 42, which
        // links the reminder row to the event.
        long id = Long.parseLong(uri.getLastPathSegment());
        ContentValues values = new ContentValues();
        values.put(Reminders.EVENT_ID, id);
        // Reminders.MINUTES counts minutes before the start, so the alert comes 10 minutes early.
        values.put(Reminders.MINUTES, 10);
        contentResolver.insert(Reminders.CONTENT_URI, values);
        return id;
    }

    /**
     * Only one listener is kept; a later call replaces it, and null stops notifications.
     */
    public void setEventReasult(CalendarEventResultLsn eventReasultLsn){
        mCalEventLsn = eventReasultLsn;
    }

    /**
     * Receives a CREATE_EVENT_* code plus the card view, whose tag may hold a CreateEventInfo.
     */
    public interface CalendarEventResultLsn{
        void onCreateEvent(int code, View view);
    }

    /**
     * Stored as the card view's tag: the event's content URI as a string, or the CANCEL marker,
     * and its begin and end in milliseconds.
     */
    public static class CreateEventInfo {
		public String createEventUri;
		public long startTime;
        public long endTime;

        public CreateEventInfo(String createEventUri, long startTime, long endTime) {
            this.createEventUri = createEventUri;
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }
}
