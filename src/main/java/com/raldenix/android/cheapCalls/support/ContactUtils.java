package com.raldenix.android.cheapCalls.support;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.util.Log;

import com.raldenix.android.cheapCalls.R;
import com.raldenix.android.cheapCalls.backend.ContactDetail;

import java.io.IOException;
import java.io.InputStream;

public class ContactUtils {

	public static final String[] PHONE_PROJECTION = { 
			Phone._ID, 
			Phone._ID,
			Phone.DISPLAY_NAME, 
			Phone.LOOKUP_KEY, 
			Phone.PHOTO_ID,
			Phone.NUMBER, 
			Phone.TYPE };
	
/**
 * LOOKUP_KEY must stay at index 6, because getLookupKey reads that column by position.
 */
public static final String[] CONTACT_PROJECTION= { 
	Contacts._ID, 
	Contacts.DISPLAY_NAME, 
	Contacts.STARRED, 
	Contacts.TIMES_CONTACTED, 
	Contacts.CONTACT_PRESENCE, 
	Contacts.PHOTO_ID,
	Contacts.LOOKUP_KEY, 
	Contacts.HAS_PHONE_NUMBER, 	
	};
	
	/**
	 * Builds a launcher INSTALL_SHORTCUT intent. The inner intent dials phoneNumber through the
	 * app's call MIME type. Its name and badged icon come from the contact with lookupKey.
	 */
	public static Intent createCallShortcut(Context context,
			String lookupKey, String phoneNumber) {
		Intent intent = new Intent();

		Intent shortcutIntent = new Intent();
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		shortcutIntent.setAction(Intent.ACTION_NEW_OUTGOING_CALL);
		// The shortcut only resolves if an activity filters on this action, type and category.
		shortcutIntent.setType("com.raldenix.cheapCalls.mime/call");
		shortcutIntent.addCategory(Intent.CATEGORY_DEFAULT);
		shortcutIntent.putExtra("EXTRA_NUMBER_TO_CALL", phoneNumber);
		shortcutIntent.putExtra("CALL_BACKGROUND", true);
		shortcutIntent.putExtra("CALL_SHORTCUT", true);
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				ContactUtils.getDisplayName(context.getContentResolver(),
						lookupKey));
		intent.putExtra(
				Intent.EXTRA_SHORTCUT_ICON,
				ContactUtils.makeShortcutIcon(context, 
						loadContactPhoto(context, lookupKey), true));
		intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		return intent;
	}

	  public static Cursor queryPhones(Context context)
	  {
	    ContentResolver contentresolver = context.getContentResolver();
	    // Sorted by display name with the device locale's collation.
	    return contentresolver.query(android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI, ContactUtils.PHONE_PROJECTION, null, null, "display_name COLLATE LOCALIZED ASC");
	  }
	
	/**
	 * Square i-by-i ARGB_8888 bitmap at 4 bytes per pixel; 48 gives 9216 bytes.
	 */
	public static Bitmap createBlankBitmap(int i) {
		return Bitmap.createBitmap(i, i, android.graphics.Bitmap.Config.ARGB_8888);
	}

	/**
	 * bitmap must be non-null. It is scaled to the app icon size, and badges of 25 scaled pixels
	 * are drawn on top: the call badge at top-left only when flag is set, the other badge at
	 * top-right always. With scaledDensity 2.0 a badge is 50 px.
	 */
	public static Bitmap makeShortcutIcon(Context context, Bitmap bitmap,
			boolean flag) {
		Resources resources = context.getResources();
		float f = context.getResources().getDisplayMetrics().scaledDensity
				* 25.0F;
		int i = context.getResources().getDimensionPixelSize(
				android.R.dimen.app_icon_size);
		Bitmap bitmap1 = ContactUtils.createBlankBitmap(i);
		Canvas canvas = new Canvas(bitmap1);
		Paint paint = new Paint();
		paint.setDither(true);
		paint.setFilterBitmap(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		Rect rect1 = new Rect(0, 0, i, i);
		canvas.drawBitmap(bitmap, rect, rect1, paint);
		if (flag) {
			// Slots are drawn from last to first and null slots are skipped. Only slot 1 is filled
			// here.
			Bitmap aBitmap[] = new Bitmap[2];
			
			aBitmap[1] = ((BitmapDrawable) resources.getDrawable(R.drawable.badge_action_call_other))
					.getBitmap();
			for (int j = 1; j >= 0; j--) {
				Bitmap bitmap2 = aBitmap[j];
				if (bitmap2 != null) {
					rect.set(0, 0, bitmap2.getWidth(), bitmap2.getHeight());
					rect1.set(0, -1, (int) f, (int) f);
					canvas.drawBitmap(bitmap2, rect, rect1, paint);
				}
			}

		}
		{
			Bitmap bitmap2 = 
					((BitmapDrawable) resources.getDrawable(R.drawable.cheapcalls_badge_other))
					.getBitmap();
			if (bitmap2 != null) 
			{
				rect.set(0, 0, bitmap2.getWidth(), bitmap2.getHeight());
				int j = bitmap1.getWidth();
				// Right-aligned: with width 96 and f 50, the badge spans x 46 to 96.
				rect1.set(j - (int) f, -1, j, (int) f);
				canvas.drawBitmap(bitmap2, rect, rect1, paint);
			}

		}
		return bitmap1;
	}

	  public static Uri getLookupUri(Cursor cursor, int i, int j)
	  {
	    // i is the lookup-key column and j the contact id column of the cursor.
	    return Contacts.getLookupUri(cursor.getLong(j), cursor.getString(i));
	  }

	/**
	 * Accepts a phone data row URI (contains "/data/") or a contact URI. Any exception is logged
	 * and an empty or partial ContactDetail is returned. Both cursors are closed in finally.
	 */
	public static ContactDetail loadContactInfo(Context context, Uri uri) {
		ContactDetail contactdetail = new ContactDetail();
		Cursor cursor = null;
		Cursor cursor1 = null;
		try {
			if (uri.toString().contains("/data/"))
			{
				String resolverColumns[] = {
						Contacts._ID,
						CommonDataKinds.Phone.CONTACT_ID,
						CommonDataKinds.Phone.DISPLAY_NAME,
						CommonDataKinds.Phone.LOOKUP_KEY };
				cursor = context.getContentResolver().query(uri,
						resolverColumns, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					long l = cursor.getLong(cursor
							.getColumnIndex(Contacts._ID));

					long contactId = cursor.getLong(cursor
							.getColumnIndex(CommonDataKinds.Phone.CONTACT_ID));
					contactdetail.setName(cursor.getString(cursor
							.getColumnIndex(Contacts.DISPLAY_NAME)));
					contactdetail.setLookUpKey(cursor.getString(cursor
							.getColumnIndex(Contacts.LOOKUP_KEY)));
					String resolverColumns3[] = {
							CommonDataKinds.Phone.NUMBER,
							CommonDataKinds.Phone.TYPE,
							CommonDataKinds.Phone.DISPLAY_NAME,
							CommonDataKinds.Phone.LOOKUP_KEY };
					// The phone number is fetched by this data row's _ID, so at most one row
					// matches.
					cursor1 = context.getContentResolver().query(
							CommonDataKinds.Phone.CONTENT_URI,
							resolverColumns3,
							CommonDataKinds.Phone._ID + " = ?",
							new String[] { String.valueOf(l) }, null);
					contactdetail.setPhoneNumbers(readContactInfo(cursor1)
							.getPhoneNumbers());
				}
			} 
			else 
			{
				String resolverColumns[] = {
						Contacts._ID, 
						Contacts.DISPLAY_NAME,
						Contacts.LOOKUP_KEY };
				cursor = context.getContentResolver().query(uri,
						resolverColumns, null, null, null);
				cursor.moveToFirst();
				String lookupId = cursor.getString(cursor
						.getColumnIndex(Contacts._ID));
				String contactId = lookupId;
				String s1 = cursor.getString(cursor
						.getColumnIndex(Contacts.DISPLAY_NAME));
				// All phone rows of the contact, with every column.
				cursor1 = context.getContentResolver().query(
						CommonDataKinds.Phone.CONTENT_URI, null,
						CommonDataKinds.Phone.CONTACT_ID + " = ?",
						new String[] { contactId }, null);
				contactdetail.setPhoneNumbers(readContactInfo(cursor1)
						.getPhoneNumbers());
			}
		} 
		catch (Exception exception) 
		{
			exception.printStackTrace();
		}
		finally {
			Log.i("CHEAP_CALLS", "lookupContact() closing tmp cursors");
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (cursor1 != null && !cursor1.isClosed()) {
				cursor1.close();
			}
		}
		return contactdetail;
	}

	/**
	 * Expects a cursor before its first row. One row keeps the number as stored. Several rows keep
	 * only digits and '+', so "+49 (30) 123-45" becomes "+493012345". Zero rows or a null cursor
	 * give an empty list. The cursor is always closed here.
	 */
	private static ContactDetail readContactInfo(Cursor cursor) {
		ContactDetail contactdetail = new ContactDetail();
		if (cursor != null)
			if (cursor != null && cursor.getCount() == 1) {
				cursor.moveToFirst();
				contactdetail.getPhoneNumbers().add(
						cursor.getString(cursor
								.getColumnIndex(CommonDataKinds.Phone.NUMBER)));
				String s = cursor.getString(cursor
						.getColumnIndex(CommonDataKinds.Phone.TYPE));
				String displayName = cursor.getString(cursor
						.getColumnIndex(CommonDataKinds.Phone.DISPLAY_NAME));
			} else if (cursor != null && cursor.getCount() > 1) {
				for (; cursor.moveToNext(); contactdetail.getPhoneNumbers()
						.add(cursor.getString(
								cursor.getColumnIndex(CommonDataKinds.Phone.NUMBER))
								.replaceAll("[^+0-9]", "")))
					;
			}
		if (cursor != null)
			cursor.close();
		return contactdetail;
	}

	/**
	 * The contact for lookupKey is expected to exist, since its first row is read directly.
	 */
	public static String getDisplayName(ContentResolver contentresolver,
			String lookupKey) {
		Cursor cursor = contentresolver.query(Uri.withAppendedPath(
						ContactsContract.Contacts.CONTENT_LOOKUP_URI,
						Uri.encode(lookupKey)), null, null,
				null, null);
		// A contact that no longer exists has no name.
		String s = cursor.moveToFirst() ? cursor.getString(cursor
				.getColumnIndex(Contacts.DISPLAY_NAME)) : null;
		cursor.close();
		return s;
	}

	public static String getPhoneTypeLabel(Context context, Cursor cursor) {
		int i = cursor.getInt(cursor
				.getColumnIndex(Phone.TYPE));
		// The unknown-type string is passed as the label, which getTypeLabel returns for
		// TYPE_CUSTOM.
		String s = (String)Phone.getTypeLabel(context.getResources(), i,
						context.getString(R.string.contact_list_unknown_phone_type));
		return s;
	}

	/**
	 * Returns the literal "No number found" when the contact has no phone row. Otherwise returns
	 * the first number in display-name order.
	 */
	public static String getFirstNumber(Context context, String lookupKey) {
		String s = "No number found";
		ContentResolver contentresolver = context
				.getContentResolver();
		Cursor cursor = contentresolver.query(
				android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				ContactUtils.PHONE_PROJECTION,
				Phone.LOOKUP_KEY + " = ?",
				new String[] { lookupKey },
				(new StringBuilder()).append(Phone.DISPLAY_NAME)
						.append(" COLLATE LOCALIZED ASC").toString());
		if (cursor.moveToFirst()) {
			s = cursor.getString(cursor
					.getColumnIndex(Phone.NUMBER));
		}
		cursor.close();
		return s;
	}

	/**
	 * Moves to row i and reads column 6, which is LOOKUP_KEY only for cursors built with
	 * CONTACT_PROJECTION.
	 */
	public static String getLookupKey(Cursor cursor, int i) {
		cursor.moveToPosition(i);
		return cursor.getString(6);
	}

	/**
	 * When a contact is found without a photo, or is not found, the default contact picture is used.
	 */
	public static Bitmap 
	loadContactPhoto(Context context, String lookupKey) {
		ContentResolver contentresolver = context.getContentResolver();
		Resources resources = context.getResources();
		Bitmap bitmap;
		 Uri uri = Contacts
					.lookupContact(
							contentresolver,
							Uri.withAppendedPath(
									ContactsContract.Contacts.CONTENT_LOOKUP_URI,
									Uri.encode(lookupKey)));
		if (uri != null) {
			InputStream inputstream = 
					Contacts
					.openContactPhotoInputStream(contentresolver,uri);
			if (inputstream != null) {
				bitmap = BitmapFactory.decodeStream(inputstream);
				try {
					inputstream.close();
				} catch (IOException e) {
				}
			} else {
				bitmap = ((BitmapDrawable) resources
						.getDrawable(R.drawable.ic_contact_picture)).getBitmap();
			}
		} else {
			// A contact that no longer exists gets the default picture as well.
			bitmap = ((BitmapDrawable) resources
					.getDrawable(R.drawable.ic_contact_picture)).getBitmap();
		}
		return bitmap;
	}

	  public static String getDisplayNameAt(Cursor cursor, int i)
	  {
	    cursor.moveToPosition(i);
	    // Reads by column name, so any projection with display_name works.
	    return cursor.getString(cursor.getColumnIndex("display_name"));
	  }

	/**
	 * Like createCallShortcut, but opens the contact via the contact MIME type and draws no call
	 * badge.
	 */
	public static Intent createViewShortcut(Context context, String lookupKey)
	{
		Intent intent1 = new Intent();
		Intent intent2 = new Intent();
		intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent2.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent2.setAction(Intent.ACTION_VIEW);
		intent2.setType("com.raldenix.cheapCalls.mime/contact");
		intent2.addCategory(Intent.CATEGORY_DEFAULT);
		intent2.putExtra("CONTACT_LOOKUPKEY", lookupKey);
		intent1.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent2);
		intent1.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				getDisplayName(context.getContentResolver(), lookupKey));
		intent1.putExtra(Intent.EXTRA_SHORTCUT_ICON,
				makeShortcutIcon(context, loadContactPhoto(context, lookupKey), false));
		intent1.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		return intent1;
	}

}
