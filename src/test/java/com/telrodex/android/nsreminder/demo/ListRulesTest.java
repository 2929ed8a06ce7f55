/*
 * Checks how the reminder list renders database rows: the time-left or state label with its
 * colours, the day and month headers, and the alpha of the option icons. It also covers the
 * combined query of hide-expired and the category filter, and the formatDate styles. Each test
 * starts the list, inserts rows through the harness, then calls rows() to read the rendered views,
 * so results reflect the database at that moment. Preferences such as prefColorBlind and
 * hideExpired are changed between reads and show up on the next rows() call.
 */
package com.telrodex.android.nsreminder.demo;

import static com.telrodex.android.nsreminder.demo.Reminder.ReminderColumns.ALARM;
import static com.telrodex.android.nsreminder.demo.Reminder.ReminderColumns.CATEGORY;
import static com.telrodex.android.nsreminder.demo.Reminder.ReminderColumns.DATE;
import static com.telrodex.android.nsreminder.demo.Reminder.ReminderColumns.EXPIRED;
import static com.telrodex.android.nsreminder.demo.Reminder.ReminderColumns.INSISTENT;
import static com.telrodex.android.nsreminder.demo.Reminder.ReminderColumns.MESSAGE;
import static com.telrodex.android.nsreminder.demo.Reminder.ReminderColumns.PREALARM;
import static com.telrodex.android.nsreminder.demo.Reminder.ReminderColumns.VIBRATION;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** The rules the list rests on: time left, state colours, headers, icons, the query, the dates. */
public class ListRulesTest extends AppHarness {

    @Test
    public void rowsShowTheTimeLeftOrTheirStateInTheirColours() {
        startList();
        // now is read once, so each date is a fixed offset from it; the extra 30000 ms is a margin
        // so that time spent by the test cannot push "5min" below five whole minutes.
        long now = System.currentTimeMillis();
        // EXPIRED 2 is labelled Postponed and EXPIRED 1 Expired; the third row, past but with no
        // EXPIRED value, still shows Postponed.
        insert(DATE, now - 3 * HOUR, EXPIRED, 2);
        insert(DATE, now - HOUR, EXPIRED, 1);
        insert(DATE, now - 2 * MINUTE);
        insert(DATE, now + 5 * MINUTE + 30000);
        insert(DATE, now + 2 * HOUR + 5 * MINUTE + 30000);
        insert(DATE, now + 2 * DAY + 3 * HOUR + 5 * MINUTE + 30000);

        // Rows come back oldest date first, which here matches the insert order.
        List<View> rows = rows();
        assertRow(rows.get(0), app.getString(R.string.lbPostponed), R.color.PostponedBg, R.color.PostponedFont01);
        assertRow(rows.get(1), app.getString(R.string.lbExpired), R.color.ExpiredBg, R.color.ExpiredFont01);
        assertRow(rows.get(2), app.getString(R.string.lbPostponed), R.color.PostponedBg, R.color.PostponedFont01);
        // Future rows count days, hours and minutes left and leave out leading zero units: 2 days
        // 3 h 5 min reads "2d 3h 5min", 5 min reads "5min".
        assertRow(rows.get(3), "5min left", R.color.NormalBg, R.color.NormalFont01);
        assertRow(rows.get(4), "2h 5min left", R.color.NormalBg, R.color.NormalFont01);
        assertRow(rows.get(5), "2d 3h 5min left", R.color.NormalBg, R.color.NormalFont01);

        // With the colour-blind option, the same states switch to the Blind colour set.
        setPreference("prefColorBlind", true);
        rows = rows();
        assertRow(rows.get(1), app.getString(R.string.lbExpired), R.color.BlindExpiredBg, R.color.BlindExpiredFont01);
        assertRow(rows.get(3), "5min left", R.color.BlindNormalBg, R.color.BlindNormalFont01);
    }

    /**
     * tTime reads like "[time] state"; the text after the first "] " is compared with the state,
     * with the full text as the failure message, and the row background must be a ColorDrawable of
     * the expected colour.
     */
    private void assertRow(View row, String state, int background, int font) {
        TextView time = row.findViewById(R.id.tTime);
        String text = time.getText().toString();
        assertEquals(text, state, text.substring(text.indexOf("] ") + 2));
        assertEquals(app.getColor(background), ((ColorDrawable) row.getBackground()).getColor());
        assertEquals(app.getColor(font), time.getCurrentTextColor());
    }

    @Test
    public void headersMarkTodayTomorrowAndEachNewMonth() {
        startList();
        // One second past midnight, so the next insert a second later falls on the same day and
        // gets no header of its own.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 1);
        Calendar tomorrow = (Calendar) today.clone();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 12);
        Calendar later = (Calendar) today.clone();
        // The 1st of the month two months ahead is always a new month and sometimes a new year;
        // from November it lands in January.
        later.add(Calendar.MONTH, 2);
        later.set(Calendar.DAY_OF_MONTH, 1);
        insert(DATE, today.getTimeInMillis(), EXPIRED, 1);
        insert(DATE, today.getTimeInMillis() + 1000, EXPIRED, 1);
        insert(DATE, tomorrow.getTimeInMillis());
        insert(DATE, later.getTimeInMillis());

        List<View> rows = rows();
        // The first row of a day carries the day label, and the first row of the list also carries
        // its month.
        assertHeader(rows.get(0), app.getString(R.string.lbToday), month(today));
        assertHeader(rows.get(1), null, null);
        // Tomorrow gets a month header only when it starts a new month, for example when today is
        // the 31st.
        boolean newMonth = tomorrow.get(Calendar.MONTH) != today.get(Calendar.MONTH);
        assertHeader(rows.get(2), app.getString(R.string.lbTomorrow), newMonth ? month(tomorrow) : null);
        boolean otherYear = later.get(Calendar.YEAR) != today.get(Calendar.YEAR);
        // A later month's header adds the year only outside the current year; otherwise the
        // expected text keeps a trailing space.
        assertHeader(rows.get(3), null, month(later) + " " + (otherYear ? later.get(Calendar.YEAR) : ""));
    }

    /**
     * Full month name in the default locale with its first letter upper-cased; a locale that
     * writes "janvier" yields "Janvier".
     */
    private static String month(Calendar calendar) {
        String month = new SimpleDateFormat("MMMM", Locale.getDefault()).format(calendar.getTime());
        return month.substring(0, 1).toUpperCase(Locale.getDefault()) + month.substring(1);
    }

    /**
     * A null expectation means that header view must be GONE; otherwise it must be VISIBLE with
     * exactly that text.
     */
    private static void assertHeader(View row, String day, String month) {
        TextView dayView = row.findViewById(R.id.tDividerDay);
        TextView monthView = row.findViewById(R.id.tDividerMonth);
        assertEquals(day != null ? View.VISIBLE : View.GONE, dayView.getVisibility());
        assertEquals(month != null ? View.VISIBLE : View.GONE, monthView.getVisibility());
        if (day != null) {
            assertEquals(day, dayView.getText().toString());
        }
        if (month != null) {
            assertEquals(month, monthView.getText().toString());
        }
    }

    @Test
    public void iconsFadeWhenTheirOptionIsOff() {
        startList();
        // Options that are off draw at alpha 70 and options that are on at 255; no repeat or
        // contact is stored, so those icons fade too.
        insert(ALARM, 0, INSISTENT, 0, PREALARM, 1, VIBRATION, 1);

        View row = rows().get(0);
        assertEquals(70, ((ImageView) row.findViewById(R.id.iconAlarm)).getImageAlpha());
        assertEquals(70, ((ImageView) row.findViewById(R.id.iconInsistent)).getImageAlpha());
        assertEquals(255, ((ImageView) row.findViewById(R.id.iconVibrate)).getImageAlpha());
        assertEquals(70, ((ImageView) row.findViewById(R.id.iconRepeating)).getImageAlpha());
        assertEquals(70, ((ImageView) row.findViewById(R.id.iconCall)).getImageAlpha());
    }

    @Test
    public void hideExpiredAndTheCategoryFilterNarrowTheQueryTogether() {
        SmemoryActivity list = startList();
        // Three of the four rows are in category 3, and two of those carry expired states 1 and 2.
        insert(MESSAGE, "kept", CATEGORY, 3);
        insert(MESSAGE, "expired", CATEGORY, 3, EXPIRED, 1);
        insert(MESSAGE, "fired", CATEGORY, 3, EXPIRED, 2);
        insert(MESSAGE, "other category", CATEGORY, 4);
        setPreference("hideExpired", true);
        assertEquals(3, rows().size());

        shadowOf(list).clickMenuItem(R.id.action_main_filter);
        // The filter dialog lists categories in loadCategories order, so the item index for id 3
        // is looked up rather than assumed.
        shadowOf(latestAlert()).clickOnItem(new Category().indexOfId(new Category().loadCategories(app, 1), 3));
        press(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        // With the category filter on top of hideExpired, queryReminders returns 2 rows, so both
        // conditions apply in one query.
        assertEquals(2, list.queryReminders().getCount());
    }

    @Test
    public void formatDateStyles() {
        Calendar calendar = Calendar.getInstance();
        // Wednesday 3 Jan 2024, 21:05 local time; a TIME_12_24 value of "12" selects the 12-hour
        // clock for style 2.
        calendar.set(2024, Calendar.JANUARY, 3, 21, 5);
        long date = calendar.getTimeInMillis();
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "12");

        // Style 1 is the full date with weekday, 2 follows the system clock setting with an a/p
        // suffix, 3 is day and month, 4 the weekday, 5 always 24-hour time, and 6 an empty string.
        assertEquals("Wed, 03 Jan 2024", SmemoryActivity.formatDate(date, 1, app));
        assertEquals("09:05p", SmemoryActivity.formatDate(date, 2, app));
        assertEquals("03 Jan", SmemoryActivity.formatDate(date, 3, app));
        assertEquals("Wed", SmemoryActivity.formatDate(date, 4, app));
        assertEquals("21:05", SmemoryActivity.formatDate(date, 5, app));
        assertEquals("", SmemoryActivity.formatDate(date, 6, app));
        // Switching the setting to 24 makes style 2 match style 5.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        assertEquals("21:05", SmemoryActivity.formatDate(date, 2, app));
    }
}
