/*
 * Creates calendar reminders from speech in two stages. procXmlResult parses the spoken date and
 * time, shows and speaks a confirmation, adds a reminder item and sets the shared scene to
 * SCHEDULE_NEW_WAIT_CONFIRM. When that speech ends, ttsCompleted restarts recognition with the
 * user_choices list. The answer comes back either through procOtherFocusCalling as the shared
 * command name or through onCreateEvent from the reminder item, and createCalendarEvent then
 * writes the event and its reminder. remindDate, title and lastSimpleReminderInfoItem carry the
 * pending reminder between these calls.
 */
package gn.voice.focus;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.View;

import gn.com.voice.R;
import gn.com.voice.RecoMainActivity;
import gn.voice.item.SimpleInfoItem;
import gn.voice.item.SimpleReminderInfoItem;
import gn.voice.pub.DataKit;
import gn.voice.pub.Focus;
import gn.voice.pub.Scene;
import gn.voice.service.GNTransformResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FocusSchedule extends BaseFocus implements FocusCallBack.TtsLsn,SimpleReminderInfoItem.CalendarEventResultLsn {
	private static final String UTTER_ID_FIRE_FOCUS = "sms_focus";
	private FocusCallBack mFCB;
	/**
	 * This is the latest reminder item. procOtherFocusCalling and stopFocus hide its button bar,
	 * so they need procXmlResult to have set it first.
	 */
	private SimpleReminderInfoItem lastSimpleReminderInfoItem;
	private Date remindDate;
	private String title;

	public FocusSchedule(Context ctx) {
		super(ctx);
	}

	@Override
	public void setFocusCallBack(FocusCallBack fcb) {
		mFCB = fcb;
	}

	@Override
	public void procXmlResult(GNTransformResult xmlResult) {
		String rawText = xmlResult.getRawText();
		Log.i("FocusSchedule------------", rawText);
		SimpleInfoItem sii = new SimpleInfoItem(mCtx, rawText,
				DataKit.ITEM_TYPE_USER_INFO);
		mFCB.appendItem(sii);
		String opt = xmlResult.getResultActionOperation();
		if("create".equals(opt)){
			String[] date = xmlResult.getResultObjectData("datetime", "date");
			String[] time = xmlResult.getResultObjectData("datetime", "time");
			String[] content = xmlResult.getData("result", "content");
			String[] tips = xmlResult.getResultActionData("tip");
			// If any of the three parts is missing, the tip (when there is one) is spoken and the
			// scene goes back to IDLE instead of waiting for a confirmation.
			if (date != null && time != null && content != null) {
				try {
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					remindDate = sdf.parse(date[0] + " " + time[0]);
					Date now = new Date(System.currentTimeMillis());
					Calendar targetCal = Calendar.getInstance();
					targetCal.setTime(remindDate);
					Calendar nowCal = Calendar.getInstance();
					nowCal.setTime(now);
					String datePrefix = null;
					if (targetCal.get(Calendar.YEAR) == nowCal
							.get(Calendar.YEAR)) {
						// This is the number of days between now and the target within the same
						// year. For example, a target day-of-year of 45 and a current day-of-year
						// of 43 give 2, which picks china_day[2]. A past day, or a difference
						// beyond the array, leaves datePrefix null.
						int dif = targetCal.get(Calendar.DAY_OF_YEAR)
								- nowCal.get(Calendar.DAY_OF_YEAR);
						String[] dayPrefix = mCtx.getResources()
								.getStringArray(R.array.china_day);
						if (dif >= 0 && dif < dayPrefix.length) {
							datePrefix = dayPrefix[dif];
						}
					} else if (targetCal.get(Calendar.YEAR) > nowCal
							.get(Calendar.YEAR)) {
						// A later year uses the year/month/day format, while a past year leaves
						// datePrefix null. Calendar months are zero-based, hence the +1.
						datePrefix = mCtx.getString(
								R.string.remind_after_year_date_format,
								targetCal.get(Calendar.YEAR),
								targetCal.get(Calendar.MONTH) + 1,
								targetCal.get(Calendar.DAY_OF_MONTH));
					}
					// Every case not settled above falls back to the month/day format.
					if(TextUtils.isEmpty(datePrefix)){
						datePrefix = mCtx.getString(R.string.remind_specify_day_format,
								targetCal.get(Calendar.MONTH) + 1,
								targetCal.get(Calendar.DAY_OF_MONTH));
					}
					String rsp = mCtx.getString(R.string.remind_suc_rsp_format,
							datePrefix,
							targetCal.get(Calendar.HOUR_OF_DAY),
							targetCal.get(Calendar.MINUTE));
					SimpleInfoItem host = new SimpleInfoItem(mCtx,
							rsp,
							DataKit.ITEM_TYPE_HOST_INFO);
					mFCB.appendItem(host);
					SimpleReminderInfoItem srii = new SimpleReminderInfoItem(
							mCtx, content[0], remindDate);
					// Each item's buttons hand back that item's title and time, so an older
					// reminder's confirm writes its own event, not the newest one.
					final Date when = remindDate;
					final String what = content[0];
					srii.setEventReasult(new SimpleReminderInfoItem.CalendarEventResultLsn() {
						@Override
						public void onCreateEvent(int how, View tagView) {
							remindDate = when;
							title = what;
							FocusSchedule.this.onCreateEvent(how, tagView);
						}
					});
					
					title = content[0];
					lastSimpleReminderInfoItem = srii;
					mFCB.appendItem(srii);
					// procOtherFocusCalling acts only while this scene is set.
					mFCB.getSharedData().setGlobalScene(Scene.SCHEDULE_NEW_WAIT_CONFIRM);
					// Tagging the speech with UTTER_ID_FIRE_FOCUS makes ttsCompleted listen for
					// the user's choice once it ends.
					mFCB.playTts(rsp, UTTER_ID_FIRE_FOCUS,this);
				} catch (ParseException e) {
					// On an unparsable date, only the echoed text has been added and the scene is
					// left unchanged.
					e.printStackTrace();
				}
			} else if (tips != null) {
				SimpleInfoItem host = new SimpleInfoItem(mCtx,
						tips[0],
						DataKit.ITEM_TYPE_HOST_INFO);
				mFCB.appendItem(host);
				mFCB.playTts(tips[0], "",null);
				mFCB.getSharedData().setGlobalScene(Scene.IDLE);
			}
		}else if("view".equals(opt)){
			
		}
	}

	@Override
	public void procOtherFocusCalling() {
		// Reads the command that FocusSelect stored in the shared data. Index 0 of user_choices
		// confirms, and indexes 1 and 2 cancel. Any other non-empty text does nothing and keeps
		// the scene waiting.
		final Scene scene = mFCB.getSharedData().getGlobalScene();
		switch (scene) {
		case SCHEDULE_NEW_WAIT_CONFIRM:
			String cmd = mFCB.getSharedData().getCmdName();
			if(!TextUtils.isEmpty(cmd)){
				String[] cmds = mCtx.getResources().getStringArray(R.array.user_choices);
				if(cmds[0].equals(cmd)){
					// The buttons are hidden before createCalendarEvent tags this same view and
					// changes its background.
					lastSimpleReminderInfoItem.getmCachedView().findViewById(R.id.button_bar).setVisibility(View.GONE);
					String rsp = mCtx.getString(createCalendarEvent(lastSimpleReminderInfoItem.getmCachedView()) < 0
							? R.string.remind_create_remind_failed : R.string.remind_create_remind_success);
					mFCB.playTts(rsp, "",null);
					SimpleInfoItem host = new SimpleInfoItem(mCtx,rsp,DataKit.ITEM_TYPE_HOST_INFO);
					mFCB.appendItem(host);
					mFCB.getSharedData().setGlobalScene(Scene.IDLE);
				}
				if(cmds[1].equals(cmd) ||
						cmds[2].equals(cmd)){
					mFCB.playTts(mCtx.getString(R.string.remind_create_remind_cancel), "",null);
					lastSimpleReminderInfoItem.getmCachedView().findViewById(R.id.button_bar).setVisibility(View.GONE);
					SimpleInfoItem host = new SimpleInfoItem(mCtx,mCtx.getString(R.string.remind_create_remind_cancel),DataKit.ITEM_TYPE_HOST_INFO);
					mFCB.appendItem(host);
					mFCB.getSharedData().setGlobalScene(Scene.IDLE);
				}
			}else{
				// An empty command repeats the error prompt with UTTER_ID_FIRE_FOCUS, so
				// recognition restarts while the scene stays SCHEDULE_NEW_WAIT_CONFIRM.
				SimpleInfoItem host = new SimpleInfoItem(mCtx,mCtx.getString(R.string.remind_error_cmd),DataKit.ITEM_TYPE_HOST_INFO);
				mFCB.playTts(mCtx.getString(R.string.remind_error_cmd), UTTER_ID_FIRE_FOCUS,this);
				mFCB.appendItem(host);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public boolean procRecoError(int errCode) {
		// Returns true only for code 800003, which is handled like an empty command by prompting
		// again and listening. Other codes are left to the caller.
		boolean isProc = false;
		switch (errCode) {
		case 800003:
			SimpleInfoItem host = new SimpleInfoItem(mCtx,mCtx.getString(R.string.remind_error_cmd),DataKit.ITEM_TYPE_HOST_INFO);
			mFCB.playTts(mCtx.getString(R.string.remind_error_cmd), UTTER_ID_FIRE_FOCUS,this);
			mFCB.appendItem(host);
			isProc = true;
			break;
		default:
			break;
		}
		return isProc;
	}

	@Override
	public void stopFocus() {
		// Resets the scene and hides the pending item's buttons, so lastSimpleReminderInfoItem
		// must already be set.
		mFCB.getSharedData().setGlobalScene(Scene.IDLE);
		lastSimpleReminderInfoItem.getmCachedView().findViewById(R.id.button_bar).setVisibility(View.GONE);
	}

	@Override
	public void ttsCompleted(String utteranceId) {
		if (UTTER_ID_FIRE_FOCUS.equals(utteranceId)) {
			// 唤醒重试
			Intent intent = new Intent();
			// Recognition restarts under the SELECT focus name, with user_choices as its word
			// list.
			intent.putExtra("scene_name", Focus.SELECT.getName());
			String[] cmds = mCtx.getResources().getStringArray(R.array.user_choices);
			intent.putExtra("lexicon_item", cmds);
			mFCB.startReco(intent);
		}
	}
	
	private long createCalendarEvent(View tagView) {
		// The event goes into the first calendar the provider returns; with none (no calendar
		// account) nothing is written and -1 is returned.
		String calId = "";
		ContentResolver cr = mCtx.getContentResolver();
		Cursor userCursor = cr.query(CalendarContract.Calendars.CONTENT_URI, null, null, null,
				null);
		if (userCursor.getCount() > 0) {
			userCursor.moveToFirst();
			calId = userCursor.getString(userCursor.getColumnIndex("_id"));
		}
		userCursor.close();
		if (TextUtils.isEmpty(calId)) {
			return -1;
		}
		ContentValues event = new ContentValues();
		Calendar tcMin = Calendar.getInstance();
		tcMin.setTimeInMillis(0);
		Date minRemindDate = tcMin.getTime();
		Calendar tcMax = Calendar.getInstance();
		tcMax.set(2036, 11, 31, 23, 59, 59);
		Date maxRemindDate = tcMax.getTime();
		// A time before the epoch or after the tcMax bound is replaced by the epoch itself, not by
		// the nearer bound.
		long realRemindTime = remindDate.getTime();
		if (remindDate.before(minRemindDate)
				|| remindDate.after(maxRemindDate)) {
			realRemindTime = minRemindDate.getTime();
		}
		event.put("dtstart", realRemindTime);
		// Every event lasts one hour, ending 60 * 60 * 1000 = 3,600,000 ms after its start.
		event.put("dtend", realRemindTime + 60 * 60 * 1000);
		event.put("title", title);
		event.put("calendar_id", calId);
		event.put("eventTimezone", Time.getCurrentTimezone());
		Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, event);
		// 把这个创建的事件ID存入到传入的View的Tag中
		tagView.setTag(new SimpleReminderInfoItem.CreateEventInfo(uri.toString(), realRemindTime,
				realRemindTime + 60 * 60 * 1000));
		// Marks the item as committed, using the background that matches the current theme.
		int resId = RecoMainActivity.mLightTheme?R.drawable.note_board_body_committed_selector_white:R.drawable.note_board_body_committed_selector;
		tagView.findViewById(R.id.content_panel).setBackgroundResource(
				resId);
		// The new event id is the last path segment of the inserted row's uri, and it links the
		// reminder below to the event.
		long id = Long.parseLong(uri.getLastPathSegment());

		ContentValues values = new ContentValues();
		values.put(CalendarContract.Reminders.EVENT_ID, id);
		values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
		// This alert reminder fires 10 minutes before dtstart.
		values.put(CalendarContract.Reminders.MINUTES, 10);
		cr.insert(CalendarContract.Reminders.CONTENT_URI, values);
		return id;
	}

	@Override
	public void onCreateEvent(int how,View tagView) {
		// A how value of 0 confirms, 1 cancels and 2 abandons the focus; other values do nothing.
		// Speech and recognition are stopped first so the earlier prompt and the listening started
		// by ttsCompleted don't run on.
		switch (how) {
		case SimpleReminderInfoItem.CREATE_EVENT_CONFIRM:
			mFCB.stopTts();
			mFCB.stopReco();
			String rsp = mCtx.getString(createCalendarEvent(tagView) < 0
					? R.string.remind_create_remind_failed : R.string.remind_create_remind_success);
			mFCB.playTts(rsp, "",null);
			SimpleInfoItem hostConfirm = new SimpleInfoItem(mCtx,rsp,DataKit.ITEM_TYPE_HOST_INFO);
			mFCB.appendItem(hostConfirm);
			mFCB.getSharedData().setGlobalScene(Scene.IDLE);
			break;
		case SimpleReminderInfoItem.CREATE_EVENT_CANCEL:
			mFCB.stopTts();
			mFCB.stopReco();
			mFCB.playTts(mCtx.getString(R.string.remind_create_remind_cancel), "",null);
			SimpleInfoItem hostCancel = new SimpleInfoItem(mCtx,mCtx.getString(R.string.remind_create_remind_cancel),DataKit.ITEM_TYPE_HOST_INFO);
			mFCB.appendItem(hostCancel);
			mFCB.getSharedData().setGlobalScene(Scene.IDLE);
			break;
		case SimpleReminderInfoItem.CREATE_EVENT_JUMP_TO_CALENDAR:
			mFCB.stopTts();
			mFCB.stopReco();
			mFCB.stopPresentFocus();
			break;
		}
	}

}
