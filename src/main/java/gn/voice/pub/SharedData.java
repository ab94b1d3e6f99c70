/*
 * Holds the working state of one voice command while it is carried out: the scene and command
 * name, the chosen contact and SIM slot, SMS text, an alarm time and id, a reminder's text, date,
 * time, id and start/end values, and a list of candidate contacts. Callers get it through
 * getInstance(), which empties the fields via clean() before returning it. A caller should
 * therefore fetch it once and keep that reference while it fills and reads the fields. The nested
 * ContactInfo holds one id/name/number entry for the candidate list.
 */
package gn.voice.pub;

import gn.voice.item.SimpleMoreContactInfoItem;

import java.util.List;

public class SharedData {
	/**
	 * Private; the first getInstance() call builds it and every later call hands out the same one.
	 */
	private static SharedData mSharedData = null;

	/**
	 * Not reset by clean(), so it keeps its value across getInstance() calls on a held instance.
	 */
	private SimpleMoreContactInfoItem SMCitem = null;

	/**
	 * Set to null by clean(), so getContactsInfo() can return null until a list is stored.
	 */
	private List<ContactInfo> mContactsInfo;

	private int mSimSlot;
	private int mSimId;
	private String mNumber;
	private String mName;
	private int mContactId;
	private String mPhoneTypeName;
	private String mSmsContent;
	/**
	 * Starts at Scene.IDLE, and clean() puts it back there, so a reset instance reports the idle
	 * scene.
	 */
	private Scene mCurScene = Scene.IDLE;
	private String mCmdName;

	private int mHour;
	private int mMinutes;
	private String mClock;
	private int mClockId;

	private String mReminderContent;
	private int mReminderHour;
	private int mReminderMinutes;

	private int mYear;
	private int mMonth;
	private int mDay;
	private String mReminderClock;
	private long mReminderId;
	private long mReminderStart;
	private long mReminderEnd;

	private String mFriendName;

	private int infoState;

	private String mReceiver;

	private SharedData() {
	}

	/**
	 * With no held instance it returns a new one; otherwise it calls clean() on the held one and
	 * returns it. Either way the result has every field except SMCitem at its reset value, so
	 * anything an earlier caller stored is gone.
	 */
	public static SharedData getInstance() {
		if (mSharedData == null) {
			mSharedData = new SharedData();
		} else {
			mSharedData.clean();
		}
		return mSharedData;
	}

	/**
	 * Resets every field except SMCitem: strings and the contacts list to null, numbers to 0, and
	 * the scene to IDLE.
	 */
	public void clean() {
		mNumber = null;
		mName = null;
		mSmsContent = null;
		mPhoneTypeName = null;
		mContactId = 0;
		mSimSlot = 0;
		mSimId = 0;
		mCurScene = Scene.IDLE;
		mCmdName = null;
		mHour = 0;
		mMinutes = 0;
		mClock = null;
		mClockId = 0;
		mReminderContent = null;
		mReminderHour = 0;
		mReminderMinutes = 0;
		mYear = 0;
		mMonth = 0;
		mDay = 0;
		mReminderClock = null;
		mReminderId = 0;
		mReminderStart = 0;
		mReminderEnd = 0;
		mContactsInfo = null;
		mFriendName = null;
		mReceiver = null;
		infoState = 0;
	}

	public String getmFriendName() {
		return mFriendName;
	}

	public void setmFriendName(String mFriendName) {
		this.mFriendName = mFriendName;
	}

	public int getInfoState() {
		return infoState;
	}

	public void setInfoState(int infoState) {
		this.infoState = infoState;
	}

	public String getmReceiver() {
		return mReceiver;
	}

	public void setmReceiver(String mReceiver) {
		this.mReceiver = mReceiver;
	}

	public void setGlobalScene(Scene scene) {
		mCurScene = scene;
	}

	public Scene getGlobalScene() {
		return mCurScene;
	}

	public void setCmdName(String cmd) {
		mCmdName = cmd;
	}

	public String getCmdName() {
		return mCmdName;
	}

	public void setContactId(int id) {
		this.mContactId = id;
	}

	public int getContactId() {
		return mContactId;
	}

	public void setContactName(String name) {
		this.mName = name;
	}

	/**
	 * Never returns null: a missing name is replaced by an empty string and stored, so the field
	 * stays empty rather than null until it is set again; getContactNumber() and
	 * getPhoneTypeName() do the same.
	 */
	public String getContactName() {
		if (mName == null) {
			mName = "";
		}
		return mName;
	}

	public void setSimSlot(int slot) {
		this.mSimSlot = slot;
	}

	public int getSimSlotCached() {
		return mSimSlot;
	}

	public void setSmsContent(String content) {
		this.mSmsContent = content;
	}

	public String getSmsContent() {
		return mSmsContent;
	}

	// call name/number
	public void setContactNumber(String number) {
		this.mNumber = number;
	}

	public String getContactNumber() {
		if (mNumber == null) {
			mNumber = "";
		}
		return mNumber;
	}

	public void setPhoneTypeName(String name) {
		this.mPhoneTypeName = name;
	}

	public String getPhoneTypeName() {
		if (mPhoneTypeName == null) {
			mPhoneTypeName = "";
		}
		return mPhoneTypeName;
	}

	// clock
	public void setClockHour(int hour) {
		this.mHour = hour;
	}

	public int getClockHourCached() {
		return mHour;
	}

	public void setClockMinutes(int minutes) {
		this.mMinutes = minutes;
	}

	public int getClockMinutes() {
		return mMinutes;
	}

	public void setClock(String clock) {
		this.mClock = clock;
	}

	public String getClock() {
		return mClock;
	}

	public void setClockId(int clockid) {
		this.mClockId = clockid;
	}

	public int getClockId() {
		return mClockId;
	}

	// reminder
	public void setReminderContent(String content) {
		this.mReminderContent = content;
	}

	public String getReminderContent() {
		return mReminderContent;
	}

	public void setReminderHour(int hour) {
		this.mReminderHour = hour;
	}

	public int getReminderHour() {
		return mReminderHour;
	}

	public void setReminderMinutes(int minutes) {
		this.mReminderMinutes = minutes;
	}

	public int getReminderMinutes() {
		return mReminderMinutes;
	}

	public void setReminderYear(int year) {
		this.mYear = year;
	}

	public int getReminderYear() {
		return mYear;
	}

	public void setReminderMonth(int month) {
		this.mMonth = month;
	}

	public int getReminderMonth() {
		return mMonth;
	}

	public void setReminderDay(int day) {
		this.mDay = day;
	}

	public int getReminderDay() {
		return mDay;
	}

	public void setReminderClock(String clock) {
		this.mReminderClock = clock;
	}

	public String getReminderClock() {
		return mReminderClock;
	}

	public void setReminderId(long id) {
		this.mReminderId = id;
	}

	public long getReminderId() {
		return mReminderId;
	}

	public void setReminderStart(long start) {
		this.mReminderStart = start;
	}

	public long getReminderStart() {
		return mReminderStart;
	}

	public void setReminderEnd(long end) {
		this.mReminderEnd = end;
	}

	public long getReminderEnd() {
		return mReminderEnd;
	}

	public List<ContactInfo> getContactsInfo() {
		return mContactsInfo;
	}

	public void setContactsInfo(List<ContactInfo> contactsInfo) {
		mContactsInfo = contactsInfo;
	}

	public SimpleMoreContactInfoItem getSMCitem() {
		return SMCitem;
	}

	public void setSMCitem(SimpleMoreContactInfoItem sMCitem) {
		SMCitem = sMCitem;
	}

	/**
	 * An inner (non-static) class, so an instance can only be created through a SharedData object,
	 * e.g. data.new ContactInfo(5, name).
	 */
	public class ContactInfo {
		private int id;
		private String name;
		/**
		 * Stays null when the two-argument constructor is used.
		 */
		private String number = null;

		public ContactInfo(int id, String name) {
			this.id = id;
			this.name = name;
		}

		public ContactInfo(int id, String name, String number) {
			this.id = id;
			this.name = name;
			this.number = number;
		}
		
		/**
		 * Entry for a bare number with no contact: the id is -1 and the number doubles as the
		 * name, so anything that shows the name shows the number.
		 */
		public ContactInfo(String number) {
			this.id = -1;
			this.name = number;
			this.number = number;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getNumber() {
			return number;
		}

		public void setNumber(String number) {
			this.number = number;
		}

	}

}
