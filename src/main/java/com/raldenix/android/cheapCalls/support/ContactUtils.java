/*
 * Static helpers over the Android contacts provider: launcher shortcut intents that call or view a
 * contact, phone queries, a contact's name, first number, photo and numbers, and badged shortcut
 * icons. Both shortcut builders resolve the lookup key to a display name and a photo. They pass
 * the photo through makeShortcutIcon and wrap an inner intent in an INSTALL_SHORTCUT intent.
 * loadContactInfo takes either a phone data row URI or a contact URI and gathers the numbers
 * through readContactInfo. Most query helpers close their cursors; getLookupKey and
 * getDisplayNameAt instead move the caller's cursor.
 */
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
 * This order fixes the indexes: LOOKUP_KEY is column 6, which getLookupKey reads by position.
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
	
	public static Intent createCallShortcut(Context context,
			String lookupKey, String phoneNumber) {
		Intent intent = new Intent();

		Intent shortcutIntent = new Intent();
		// These flags start the target in a task of its own and clear activities above an existing
		// instance.
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// This inner intent is what the shortcut fires: an outgoing-call action with the app's own
		// call MIME type and the number in EXTRA_NUMBER_TO_CALL.
		shortcutIntent.setAction(Intent.ACTION_NEW_OUTGOING_CALL);
		shortcutIntent.setType("com.raldenix.cheapCalls.mime/call");
		shortcutIntent.addCategory(Intent.CATEGORY_DEFAULT);
		shortcutIntent.putExtra("EXTRA_NUMBER_TO_CALL", phoneNumber);
		shortcutIntent.putExtra("CALL_BACKGROUND", true);
		shortcutIntent.putExtra("CALL_SHORTCUT", true);
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		// The label and icon come from the lookup key, not the number; a contact that no longer
		// exists gives a null label and the default picture.
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				ContactUtils.getDisplayName(context.getContentResolver(),
						lookupKey));
		intent.putExtra(
				Intent.EXTRA_SHORTCUT_ICON,
				ContactUtils.makeShortcutIcon(context, 
						loadContactPhoto(context, lookupKey), true));
		// This is the launcher's install-shortcut action; the caller sends this intent as a
		// broadcast to add the shortcut.
		intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		return intent;
	}

	  public static Cursor queryPhones(Context context)
	  {
	    ContentResolver resolver = context.getContentResolver();
	    // All phone rows, sorted by display name with locale-aware collation.
	    return resolver.query(Phone.CONTENT_URI, ContactUtils.PHONE_PROJECTION, null, null, "display_name COLLATE LOCALIZED ASC");
	  }
	
	/**
	 * Square size-by-size ARGB_8888 bitmap at 4 bytes per pixel; 48 gives 9216 bytes.
	 */
	public static Bitmap createBlankBitmap(int size) {
		return Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
	}

	/**
	 * bitmap must be non-null. It is scaled to the app icon size, and badges of 25 scaled pixels
	 * are drawn on top: the call badge at top-left only when withCallBadge is set, the other badge
	 * at top-right always. With scaledDensity 2.0 a badge is 50 px.
	 */
	public static Bitmap makeShortcutIcon(Context context, Bitmap bitmap,
			boolean withCallBadge) {
		Resources resources = context.getResources();
		float badgeSize = context.getResources().getDisplayMetrics().scaledDensity
				* 25.0F;
		// The icon is a square at the launcher icon size. The photo is stretched to fill it, so
		// its aspect ratio is not kept.
		int iconSize = context.getResources().getDimensionPixelSize(
				android.R.dimen.app_icon_size);
		Bitmap icon = ContactUtils.createBlankBitmap(iconSize);
		Canvas canvas = new Canvas(icon);
		Paint paint = new Paint();
		// Dithering and bitmap filtering smooth the scaled photo and badges.
		paint.setDither(true);
		paint.setFilterBitmap(true);
		Rect source = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		Rect target = new Rect(0, 0, iconSize, iconSize);
		canvas.drawBitmap(bitmap, source, target, paint);
		if (withCallBadge) {
			Bitmap badges[] = new Bitmap[2];
			
			badges[1] = ((BitmapDrawable) resources.getDrawable(R.drawable.badge_action_call_other))
					.getBitmap();
			for (int j = 1; j >= 0; j--) {
				Bitmap badge = badges[j];
				if (badge != null) {
					source.set(0, 0, badge.getWidth(), badge.getHeight());
					// A top-left square of badgeSize pixels; with 50 it spans x from 0 to 50.
					target.set(0, -1, (int) badgeSize, (int) badgeSize);
					canvas.drawBitmap(badge, source, target, paint);
				}
			}

		}
		{
			Bitmap badge = 
					((BitmapDrawable) resources.getDrawable(R.drawable.cheapcalls_badge_other))
					.getBitmap();
			if (badge != null) 
			{
				source.set(0, 0, badge.getWidth(), badge.getHeight());
				int iconWidth = icon.getWidth();
				// Right-aligned: with width 96 and badgeSize 50, the badge spans x 46 to 96.
				target.set(iconWidth - (int) badgeSize, -1, iconWidth, (int) badgeSize);
				canvas.drawBitmap(badge, source, target, paint);
			}

		}
		return icon;
	}

	  public static Uri getLookupUri(Cursor cursor, int lookupKeyColumn, int idColumn)
	  {
	    // Column indexes come from the caller, so any projection holding both _ID and LOOKUP_KEY
	    // works.
	    return Contacts.getLookupUri(cursor.getLong(idColumn), cursor.getString(lookupKeyColumn));
	  }

	public static ContactDetail loadContactInfo(Context context, Uri uri) {
		ContactDetail contactDetail = new ContactDetail();
		Cursor cursor = null;
		Cursor phoneCursor = null;
		try {
			// A URI containing /data/ is treated as one phone data row; anything else is treated
			// as a contact URI.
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
					// For a data row URI, _ID is the data row id, used below to fetch exactly that
					// phone row.
					long dataId = cursor.getLong(cursor
							.getColumnIndex(Contacts._ID));

					long contactId = cursor.getLong(cursor
							.getColumnIndex(CommonDataKinds.Phone.CONTACT_ID));
					contactDetail.setName(cursor.getString(cursor
							.getColumnIndex(Contacts.DISPLAY_NAME)));
					contactDetail.setLookUpKey(cursor.getString(cursor
							.getColumnIndex(Contacts.LOOKUP_KEY)));
					String phoneColumns[] = {
							CommonDataKinds.Phone.NUMBER,
							CommonDataKinds.Phone.TYPE,
							CommonDataKinds.Phone.DISPLAY_NAME,
							CommonDataKinds.Phone.LOOKUP_KEY };
					phoneCursor = context.getContentResolver().query(
							CommonDataKinds.Phone.CONTENT_URI,
							phoneColumns,
							CommonDataKinds.Phone._ID + " = ?",
							new String[] { String.valueOf(dataId) }, null);
					// readContactInfo closes phoneCursor itself; the finally block checks isClosed
					// before closing it again.
					contactDetail.setPhoneNumbers(readContactInfo(phoneCursor)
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
				String contactId = cursor.getString(cursor
						.getColumnIndex(Contacts._ID));
				String displayName = cursor.getString(cursor
						.getColumnIndex(Contacts.DISPLAY_NAME));
				// A null projection returns all phone columns; CONTACT_ID matches every number of
				// the contact.
				phoneCursor = context.getContentResolver().query(
						CommonDataKinds.Phone.CONTENT_URI, null,
						CommonDataKinds.Phone.CONTACT_ID + " = ?",
						new String[] { contactId }, null);
				contactDetail.setPhoneNumbers(readContactInfo(phoneCursor)
						.getPhoneNumbers());
			}
		} 
		catch (Exception exception) 
		{
			// Any failure is logged and the detail built so far is still returned, possibly with a
			// name but no numbers.
			exception.printStackTrace();
		}
		finally {
			Log.i("CHEAP_CALLS", "lookupContact() closing tmp cursors");
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (phoneCursor != null && !phoneCursor.isClosed()) {
				phoneCursor.close();
			}
		}
		return contactDetail;
	}

	/**
	 * With one row the number is kept as stored. With several rows, each number is stripped to
	 * digits and '+', so '+1 (555) 010-2000' becomes '+15550102000'. A null cursor or zero rows
	 * give an empty list. A non-null cursor is closed here.
	 */
	private static ContactDetail readContactInfo(Cursor cursor) {
		ContactDetail contactDetail = new ContactDetail();
		if (cursor != null)
			if (cursor != null && cursor.getCount() == 1) {
				cursor.moveToFirst();
				contactDetail.getPhoneNumbers().add(
						cursor.getString(cursor
								.getColumnIndex(CommonDataKinds.Phone.NUMBER)));
				String type = cursor.getString(cursor
						.getColumnIndex(CommonDataKinds.Phone.TYPE));
				String displayName = cursor.getString(cursor
						.getColumnIndex(CommonDataKinds.Phone.DISPLAY_NAME));
			} else if (cursor != null && cursor.getCount() > 1) {
				// The cursor starts before the first row, so the first moveToNext reaches row 0
				// and the update clause adds every row in turn.
				for (; cursor.moveToNext(); contactDetail.getPhoneNumbers()
						.add(cursor.getString(
								cursor.getColumnIndex(CommonDataKinds.Phone.NUMBER))
								.replaceAll("[^+0-9]", "")))
					;
			}
		if (cursor != null)
			cursor.close();
		return contactDetail;
	}

	public static String getDisplayName(ContentResolver resolver,
			String lookupKey) {
		// Uri.encode keeps a lookup key with reserved characters as a single path segment.
		Cursor cursor = resolver.query(Uri.withAppendedPath(
						ContactsContract.Contacts.CONTENT_LOOKUP_URI,
						Uri.encode(lookupKey)), null, null,
				null, null);
		// A contact that no longer exists has no name.
		String name = cursor.moveToFirst() ? cursor.getString(cursor
				.getColumnIndex(Contacts.DISPLAY_NAME)) : null;
		cursor.close();
		return name;
	}

	public static String getPhoneTypeLabel(Context context, Cursor cursor) {
		int type = cursor.getInt(cursor
				.getColumnIndex(Phone.TYPE));
		// Phone.getTypeLabel maps the numeric TYPE to a localized label; the app's unknown-type
		// string goes in as the label argument.
		return (String)Phone.getTypeLabel(context.getResources(), type,
						context.getString(R.string.contact_list_unknown_phone_type));
	}

	public static String getFirstNumber(Context context, String lookupKey) {
		// This text is returned unchanged when the contact has no phone rows.
		String number = "No number found";
		ContentResolver resolver = context
				.getContentResolver();
		Cursor cursor = resolver.query(
				Phone.CONTENT_URI,
				ContactUtils.PHONE_PROJECTION,
				Phone.LOOKUP_KEY + " = ?",
				new String[] { lookupKey },
				Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
		// Takes the first matching phone row.
		if (cursor.moveToFirst()) {
			number = cursor.getString(cursor
					.getColumnIndex(Phone.NUMBER));
		}
		cursor.close();
		return number;
	}

	/**
	 * Moves to row position and reads column 6, which is LOOKUP_KEY only for cursors built with
	 * CONTACT_PROJECTION.
	 */
	public static String getLookupKey(Cursor cursor, int position) {
		cursor.moveToPosition(position);
		return cursor.getString(6);
	}

	/**
	 * When a contact is found without a photo, or is not found, the default contact picture is used.
	 */
	public static Bitmap 
	loadContactPhoto(Context context, String lookupKey) {
		ContentResolver resolver = context.getContentResolver();
		Resources resources = context.getResources();
		Bitmap bitmap;
		 // lookupContact resolves the lookup key to a current contact URI, or returns null when no
		 // contact matches.
		 Uri uri = Contacts
					.lookupContact(
							resolver,
							Uri.withAppendedPath(
									ContactsContract.Contacts.CONTENT_LOOKUP_URI,
									Uri.encode(lookupKey)));
		if (uri != null) {
			InputStream photoStream = 
					Contacts
					.openContactPhotoInputStream(resolver,uri);
			if (photoStream != null) {
				// decodeStream returns null for data it cannot decode, and that null reaches the
				// caller.
				bitmap = BitmapFactory.decodeStream(photoStream);
				try {
					photoStream.close();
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

	  public static String getDisplayNameAt(Cursor cursor, int position)
	  {
	    // This moves the caller's cursor. Because the column is found by name, any projection with
	    // display_name works.
	    cursor.moveToPosition(position);
	    return cursor.getString(cursor.getColumnIndex("display_name"));
	  }

	public static Intent createViewShortcut(Context context, String lookupKey)
	{
		Intent intent = new Intent();
		Intent shortcutIntent = new Intent();
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// The shortcut sends a VIEW intent with the app's contact MIME type and the lookup key in
		// CONTACT_LOOKUPKEY; its icon gets only the right-hand badge.
		shortcutIntent.setAction(Intent.ACTION_VIEW);
		shortcutIntent.setType("com.raldenix.cheapCalls.mime/contact");
		shortcutIntent.addCategory(Intent.CATEGORY_DEFAULT);
		shortcutIntent.putExtra("CONTACT_LOOKUPKEY", lookupKey);
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				getDisplayName(context.getContentResolver(), lookupKey));
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON,
				makeShortcutIcon(context, loadContactPhoto(context, lookupKey), false));
		intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		return intent;
	}

}
