/*
 * Robolectric tests for attaching a contact in EditAlarmActivity: a typed number, a contact from
 * the contacts picker, and an entry from the call log. PhoneBook is registered for both the
 * contacts authority and call_log, and it answers every query with the same single row. Each test
 * opens the editor from the list's add button and drives the contact dialogs. It then saves back
 * to the list and reads row 1 from the database.
 */
package com.telrodex.android.nsreminder.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Attaching a contact to a reminder in the editor. */
public class ContactTest extends AppHarness {

    /** The device's contacts and call log, with one person in each. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The one row holds columns for both providers: _id, lookup and display_name for a
            // contact, number and name for a call log entry. Projection, selection and order are
            // ignored.
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "lookup", "display_name", "number", "name"});
            cursor.addRow(new Object[] {7, "ada-key", "Ada Lovelace", "5550177", "Charles Babbage"});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Writes change nothing, so every query returns the same row.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private SmemoryActivity list;
    private Intent request;

    private EditAlarmActivity openEditor() {
        // Registered before the list starts, so queries made from then on reach PhoneBook.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(PhoneBook.class, "call_log");
        list = startList();
        list.findViewById(R.id.fab).performClick();
        // The add button starts the editor for a result; save needs this same request intent
        // later.
        request = shadowOf(list).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(EditAlarmActivity.class, request).setup().get();
    }

    /**
     * Opens the contact type list; in these tests item 0 is the contacts picker, 1 the call log
     * and 2 a typed number.
     */
    private void chooseContactType(EditAlarmActivity editor, int which) {
        editor.findViewById(R.id.bSelectContact).performClick();
        shadowOf(latestAlert()).clickOnItem(which);
    }

    @Test
    public void aTypedNumberCanBeCalledAndRemoved() {
        EditAlarmActivity editor = openEditor();
        // With no contact attached, the call button is disabled.
        assertFalse(editor.findViewById(R.id.bCallContact).isEnabled());

        chooseContactType(editor, 2);
        android.app.AlertDialog number = latestAlert();
        ((EditText) shadowOf(number).getView()).setText("5550100");
        press(number, DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.msgContactAdded), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.findViewById(R.id.bCallContact).isEnabled());

        editor.findViewById(R.id.bCallContact).performClick();
        Intent call = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals(Uri.parse("tel:5550100"), call.getData());

        editor.findViewById(R.id.bRemoveContact).performClick();
        assertFalse(editor.findViewById(R.id.bCallContact).isEnabled());
        assertEquals(app.getString(R.string.msgContactRemoved), ShadowToast.getTextOfLatestToast());
        save(list, request, editor);
        // A removed contact is saved as an empty contact id; row 1 is the reminder just saved into
        // this test's database.
        assertEquals("", load(1).contactId);
    }

    @Test
    public void aContactFromThePickerOrTheCallLogIsAttachedAndSaved() {
        EditAlarmActivity editor = openEditor();

        chooseContactType(editor, 0);
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Returns the contacts picker's result to the editor: the URI of contact 7, as if the user
        // had picked it.
        shadowOf(editor).receiveResult(pick.intent, android.app.Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertTrue(editor.findViewById(R.id.bCallContact).isEnabled());
        editor.findViewById(R.id.bCallContact).performClick();
        // A picked contact is opened through its lookup URI, built from PhoneBook's lookup key and
        // _id as ada-key/7, rather than dialled.
        assertEquals(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, "ada-key/7"),
                shadowOf(editor).getNextStartedActivity().getData());

        chooseContactType(editor, 1);
        // Item 0 of the call log list is PhoneBook's single entry.
        shadowOf(latestAlert()).clickOnItem(0);
        save(list, request, editor);
        Reminder saved = load(1);
        // A call log entry replaces the picked contact and is saved like a typed number: lookupKey
        // digit_number, with 5550177 as the contact id.
        assertEquals("digit_number", saved.lookupKey);
        assertEquals("5550177", saved.contactId);
    }
}
