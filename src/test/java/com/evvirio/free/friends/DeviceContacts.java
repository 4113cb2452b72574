/*
 * A fake contacts provider, registered under the ContactsContract authority, so app code that
 * reads the address book under Robolectric gets the rows set by give. give fills two static lists
 * and registers the provider. query then serves contact rows for the contacts URI and e-mail rows
 * for the e-mail URI, and the write methods change nothing.
 */
package com.evvirio.free.friends;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The device's address book as ContactsContract serves it: contacts, and the e-mail rows of each. */
public class DeviceContacts extends ContentProvider {

	/**
	 * The lists are static so the provider instance that Robolectric creates sees them; they keep
	 * their rows until the next give.
	 */
	private static final List<Object[]> contacts = new ArrayList<Object[]>();
	private static final List<Object[]> emails = new ArrayList<Object[]>();

	/** Puts the given contacts on the device: each {name, hasPhoneNumber "1"/"0", e-mails...}. */
	public static void give(String[]... people) {
		contacts.clear();
		emails.clear();
		for (String[] person : people) {
			// Ids start at 1 and follow argument order: three people get 1, 2 and 3, and each
			// person's e-mail rows carry that id.
			long id = contacts.size() + 1;
			contacts.add(new Object[] { id, person[0], person[1] });
			for (int i = 2; i < person.length; i++) {
				emails.add(new Object[] { id, person[i] });
			}
		}
		// The provider is registered only after the lists are filled, and every call registers it
		// again.
		Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
			MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.Contacts._ID,
					ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER });
			for (Object[] contact : contacts) {
				cursor.addRow(contact);
			}
			return cursor;
		}
		MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Email.CONTACT_ID,
				ContactsContract.CommonDataKinds.Email.DATA1 });
		// Any URI other than the contacts and e-mail URIs gets an empty cursor with the e-mail
		// columns.
		for (Object[] email : uri.equals(ContactsContract.CommonDataKinds.Email.CONTENT_URI) ? emails : new ArrayList<Object[]>()) {
			// With no selection arguments, every e-mail row is returned. Otherwise only rows whose
			// contact id, as text, equals the first argument are returned, and the selection
			// string itself is ignored.
			if (selectionArgs == null || String.valueOf(email[0]).equals(selectionArgs[0])) {
				cursor.addRow(email);
			}
		}
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
