/*
 * Holds one reminder row in public boxed fields and carries it through Parcels. writeToParcel and
 * the private Parcel constructor walk the same seventeen fields in the same fixed order. Numbers
 * go through writeValue and strings through writeString, so null fields come back as null. CREATOR
 * is what Android calls to rebuild an instance or an array, and ReminderColumns names the matching
 * SQLite columns.
 */
package com.telrodex.android.nsreminder.demo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the reminders table. The fields are boxed, so a reminder that was never saved has a
 * null id. It is Parcelable, so bundles carry it between the list, the editor and the alert
 * screen; nulls survive the trip.
 */
public class Reminder implements Parcelable {

	public Long id;
	public String message;
	/**
	 * date maps to the DATE column and holds epoch milliseconds; the tests store
	 * System.currentTimeMillis values in it.
	 */
	public Long date;
	public Integer expired, repeat, type, category;
	public String lookupKey, contactId;
	/**
	 * hoursCountDown and minutesCountDown map to the HH_TIMER and MM_TIMER columns.
	 */
	public Integer hoursCountDown, minutesCountDown, alarm, vibration, insistent, preAlarm, intFlag;
	public String strFlag;

	/**
	 * Table and column names, as created by the SQLiteOpenHelpers of SmemoryActivity and
	 * SlidingDrawerActivity.
	 */
	public static final class ReminderColumns {
		public static final String TABLE_NAME = "reminders";
		public static final String ID = "_id";
		public static final String TYPE = "type";
		public static final String CATEGORY = "category";
		public static final String MESSAGE = "message";
		public static final String DATE = "date";
		public static final String EXPIRED = "expired";
		public static final String REPEAT = "repeat";
		public static final String CONTACT_LOOKUP_KEY = "contactlk";
		public static final String CONTACT_ID = "contactid";
		public static final String HH_TIMER = "hh_timer";
		public static final String MM_TIMER = "mm_timer";
		public static final String ALARM = "alarm";
		public static final String VIBRATION = "vibration";
		public static final String INSISTENT = "insistent";
		public static final String PREALARM = "prealarm";
		public static final String INT_FLAG = "int_flag";
		public static final String STR_FLAG = "str_flag";
		/**
		 * PROJECTION lists all 17 columns, starting with ID, in an order unlike the parcel's field
		 * order, so neither order can be derived from the other.
		 */
		public static final String[] PROJECTION = { ID, TYPE, CATEGORY, MESSAGE, DATE, EXPIRED, REPEAT,
				CONTACT_LOOKUP_KEY, CONTACT_ID, HH_TIMER, MM_TIMER, ALARM, VIBRATION, INSISTENT, PREALARM,
				INT_FLAG, STR_FLAG };
	}

	public Reminder() {
	}

	private Reminder(Parcel in) {
		// readValue takes a class loader; each value it returns is cast back to the boxed type
		// that writeToParcel wrote at the same position.
		ClassLoader loader = Reminder.class.getClassLoader();
		// Reads must follow writeToParcel exactly, message second and strFlag last; a reordered or
		// added field would shift every later read and make the casts fail.
		id = (Long) in.readValue(loader);
		message = in.readString();
		date = (Long) in.readValue(loader);
		expired = (Integer) in.readValue(loader);
		repeat = (Integer) in.readValue(loader);
		type = (Integer) in.readValue(loader);
		category = (Integer) in.readValue(loader);
		lookupKey = in.readString();
		contactId = in.readString();
		hoursCountDown = (Integer) in.readValue(loader);
		minutesCountDown = (Integer) in.readValue(loader);
		alarm = (Integer) in.readValue(loader);
		vibration = (Integer) in.readValue(loader);
		insistent = (Integer) in.readValue(loader);
		preAlarm = (Integer) in.readValue(loader);
		intFlag = (Integer) in.readValue(loader);
		strFlag = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeValue tags each value with its type, so a null Long or Integer survives the trip;
		// writeString also accepts null.
		dest.writeValue(id);
		dest.writeString(message);
		dest.writeValue(date);
		dest.writeValue(expired);
		dest.writeValue(repeat);
		dest.writeValue(type);
		dest.writeValue(category);
		dest.writeString(lookupKey);
		dest.writeString(contactId);
		dest.writeValue(hoursCountDown);
		dest.writeValue(minutesCountDown);
		dest.writeValue(alarm);
		dest.writeValue(vibration);
		dest.writeValue(insistent);
		dest.writeValue(preAlarm);
		dest.writeValue(intFlag);
		dest.writeString(strFlag);
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	public static final Parcelable.Creator<Reminder> CREATOR = new Parcelable.Creator<Reminder>() {
		@Override
		public Reminder createFromParcel(Parcel in) {
			return new Reminder(in);
		}

		@Override
		public Reminder[] newArray(int size) {
			// Parcel uses this for arrays; every element starts as null.
			return new Reminder[size];
		}
	};
}
