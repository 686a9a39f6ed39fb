/*
 * Runs contact-photo lookups on its own looper thread. processRequests posts message 0 to a
 * handler bound to that looper, handleMessage runs one loadPhotos pass, and then it posts message
 * 2 back to the loader's handler. The ids and idStrings lists are reused across passes and are
 * refilled by ContactImageLoader.collectRequests. start() must come first, because the handler is
 * built on getLooper.
 */
package com.raldenix.android.cheapCalls.support;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.ContactsContract;

import java.util.ArrayList;

/**
 * The thread that reads contact photos for a ContactImageLoader. Each pass takes the ids the loader
 * has waiting, reads their photo blobs from the contacts data table in one query, hands every id
 * to the loader (null for a photo that was not found) and then sends message 2 to the loader's
 * handler so the waiting views are bound.
 */
class ContactImageWorker extends HandlerThread implements Handler.Callback {

	private final ContactImageLoader loader;
	private final ContentResolver resolver;
	/**
	 * Holds the waiting ids as Long values; idStrings holds the selection arguments as Strings.
	 */
	private final ArrayList ids = new ArrayList();
	private final ArrayList idStrings = new ArrayList();
	/**
	 * Created lazily on the first processRequests, once the looper exists.
	 */
	private Handler workerHandler;

	ContactImageWorker(ContactImageLoader loader, ContentResolver resolver) {
		super("ContactImageWorker");
		this.loader = loader;
		this.resolver = resolver;
	}

	/**
	 * Called on the loader's thread after start(); the pass itself runs on this thread.
	 */
	void processRequests() {
		if (workerHandler == null) {
			workerHandler = new Handler(getLooper(), this);
		}
		// The message content is ignored; every message runs a full pass, so several calls queue
		// several passes.
		workerHandler.sendEmptyMessage(0);
	}

	@Override
	public boolean handleMessage(Message message) {
		loadPhotos();
		// Sent even when no id was waiting, so the loader learns of every finished pass.
		loader.handler.sendEmptyMessage(2);
		return true;
	}

	private void loadPhotos() {
		ContactImageLoader.collectRequests(loader, ids, idStrings);
		if (ids.isEmpty()) {
			return;
		}

		// One placeholder per id, e.g. three ids give "_id IN(?,?,?)", so the ids are bound as
		// arguments rather than written into the SQL.
		StringBuilder where = new StringBuilder("_id IN(");
		for (int i = 0; i < ids.size(); i++) {
			where.append(i == 0 ? "?" : ",?");
		}
		where.append(')');

		// The loop reads column 0 as the data row id and column 1 as the photo blob.
		Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, loader.PROJECTION, where.toString(),
				(String[]) idStrings.toArray(ContactImageLoader.EMPTY), null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					Long id = Long.valueOf(cursor.getLong(0));
					ContactImageLoader.deliverPhoto(loader, id.longValue(), cursor.getBlob(1));
					// A Long argument removes by value, not by index, so the ids left afterwards
					// are those the query did not return.
					ids.remove(id);
				}
			} finally {
				cursor.close();
			}
		}

		// Ids without a data row get no photo, so their views keep the placeholder.
		for (int i = 0; i < ids.size(); i++) {
			ContactImageLoader.deliverPhoto(loader, ((Long) ids.get(i)).longValue(), null);
		}
	}
}
