/*
 * Binds contact photos to ImageViews through a soft-referenced cache keyed by photo id, loading
 * misses on a ContactImageWorker thread. loadImage serves a view at once, or records it in
 * viewRequests and posts message 1. That message starts the worker on first use and asks it to
 * process requests through the static collectRequests and deliverPhoto. Message 2 rebinds the
 * recorded views. Entries move from state 0 (wanted) to 1 (claimed) to 2 (loaded). pause blocks
 * loading; shutdown also quits the worker and clears both maps.
 */
package com.raldenix.android.cheapCalls.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class ContactImageLoader implements Handler.Callback {

	final String PROJECTION[] = {"_id", "data15"};
  static final String EMPTY[] = new String[0];
  private final ConcurrentHashMap bitmapCache;
  private ContactImageWorker worker;
  final Handler handler;
  private final ConcurrentHashMap viewRequests;
  private final int placeholderRes;
  private final Context appContext;
  private boolean paused;
  private boolean requestPending;

  public ContactImageLoader(Context context, int placeholderRes) {
    bitmapCache = new ConcurrentHashMap();
    viewRequests = new ConcurrentHashMap();
    this.placeholderRes = placeholderRes;
    appContext = context;
    handler = new Handler(this);
}

private void cacheBitmap(long photoId, byte[] photo) {
  // While paused the photo is dropped and the entry stays in state 1; bindImage later resets it to
  // 0 so it is requested again.
  if (!paused) {
    CacheEntry entry = new CacheEntry();
    // A null photo or an OutOfMemoryError leaves state 2 with no bitmap, which bindImage serves as
    // the placeholder without asking again.
    entry.state = 2;
    if (photo != null) {
      try {
        Bitmap bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length, null);
        entry.bitmap = new SoftReference(bitmap);
      } catch (OutOfMemoryError e) { }
    }
    bitmapCache.put(Long.valueOf(photoId), entry);
  }
}

// Entry points for the worker thread.
static void deliverPhoto(ContactImageLoader loader, long photoId, byte[] photo) {
  loader.cacheBitmap(photoId, photo);
}

static void collectRequests(ContactImageLoader loader, ArrayList ids, ArrayList idStrings) {
  loader.collectPending(ids, idStrings);
}

private void collectPending(ArrayList ids, ArrayList idStrings) {
  // Both output lists are refilled in place: the Long ids and the same ids as strings.
  ids.clear();
  idStrings.clear();
  Iterator iterator = viewRequests.values().iterator();
  do {
    if (!iterator.hasNext()) {
      break;
    }
    Long photoId = (Long)iterator.next();
    CacheEntry entry = (CacheEntry)bitmapCache.get(photoId);
    // Only state 0 entries are claimed, so an id already handed to the worker is not queued twice,
    // even when several views share it.
    if (entry != null && entry.state == 0) {
      entry.state = 1;
      ids.add(photoId);
      idStrings.add(photoId.toString());
    }
  } while (true);
}

 /**
  * Returns true once the view is final: either a live cached bitmap, or the placeholder for a
  * loaded entry without one. Otherwise it shows the placeholder and marks the entry 0, creating
  * the entry if absent; a bitmap reclaimed by the garbage collector is reloaded this way.
  */
 private boolean 
 bindImage(ImageView imageView, long photoId) {
   CacheEntry entry = (CacheEntry)bitmapCache.get(Long.valueOf(photoId));
   if (entry == null) {
     entry = new CacheEntry();
     bitmapCache.put(Long.valueOf(photoId), entry);
   } else if (entry.state == 2) {
     if (entry.bitmap == null) {
       imageView.setImageResource(placeholderRes);
       return true;
     }
     Bitmap bitmap = (Bitmap)entry.bitmap.get();
     if (bitmap != null) {
       imageView.setImageBitmap(bitmap);
       return true;
     }
     entry.bitmap = null;
   }
   imageView.setImageResource(placeholderRes);
   entry.state = 0;
   return false;
 }

  private void scheduleLoad() {
    if (!requestPending) {
      // At most one message 1 waits in the queue until handleMessage clears this flag.
      requestPending = true;
      handler.sendEmptyMessage(1);
    }
  }
  
  private void processPending() {
    Iterator iterator = viewRequests.keySet().iterator();
    do {
      if (!iterator.hasNext()) {
        break;
      }
      ImageView imageView = (ImageView)iterator.next();
      if (bindImage(imageView, ((Long)viewRequests.get(imageView)).longValue())) {
        // Served views leave the map; if any remain, another load round is scheduled.
        iterator.remove();
      }
    } while (true);
    if (!viewRequests.isEmpty()) {
      scheduleLoad();
    }
  }
  
  public void shutdown() {
    pause();
    if (worker != null) {
      worker.quit();
      worker = null;
    }
    viewRequests.clear();
    bitmapCache.clear();
  }
  
  public void loadImage(ImageView imageView, long photoId) {
    // Id 0 means no photo; removing the request stops a later rebind from replacing the
    // placeholder.
    if (photoId == 0L) {
      imageView.setImageResource(placeholderRes);
      viewRequests.remove(imageView);
    } else {
      if (bindImage(imageView, photoId)) {
        viewRequests.remove(imageView);
      } else {
        // Replaces any earlier id for this view, so only the latest request is bound.
        viewRequests.put(imageView, Long.valueOf(photoId));
        if (!paused) {
          scheduleLoad();
        }
      }
    }
  }

  public void pause() {
      paused = true;
    }

  public void resume() {
    paused = false;
    if (!viewRequests.isEmpty()) {
      scheduleLoad();
    }
  }

  @Override
  public boolean handleMessage(Message message) {
    switch (message.what) {
      case 1:
        requestPending = false;
        if (!paused) {
          if (worker == null) {
            worker = new ContactImageWorker(this, appContext.getContentResolver());
            worker.start();
          }
          worker.processRequests();
        }
        return true;

      case 2:
          if (!paused) {
            processPending();
          }
          return true;

      default:
        return false;
    }
  }

}
