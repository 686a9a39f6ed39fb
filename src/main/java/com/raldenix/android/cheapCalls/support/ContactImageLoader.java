package com.raldenix.android.cheapCalls.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Binds contact photos to ImageViews, with a worker doing the loading. The Handler is tied to the
 * constructing thread's Looper. Cache entries move from 0 (needs load) to 1 (handed to the worker)
 * to 2 (finished, with or without a bitmap).
 */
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

  public ContactImageLoader(Context context, int i) {
    bitmapCache = new ConcurrentHashMap();
    viewRequests = new ConcurrentHashMap();
    placeholderRes = i;
    appContext = context;
    handler = new Handler(this);
}

/**
 * Results are dropped while paused. A failed decode or OutOfMemoryError still stores state 2 with
 * no bitmap, so the placeholder shows and no retry happens.
 */
private void cacheBitmap(long l, byte abyte0[]) {
  if (!paused) {
    CacheEntry cacheentry = new CacheEntry();
    cacheentry.state = 2;
    if (abyte0 != null) {
      try {
        Bitmap bitmap = BitmapFactory.decodeByteArray(abyte0, 0, abyte0.length, null);
        cacheentry.bitmap = new SoftReference(bitmap);
      } catch (OutOfMemoryError outofmemoryerror) { }
    }
    bitmapCache.put(Long.valueOf(l), cacheentry);
  }
}

// Entry points for the worker thread.
static void deliverPhoto(ContactImageLoader loader, long l, byte abyte0[]) {
  loader.cacheBitmap(l, abyte0);
}

static void collectRequests(ContactImageLoader loader, ArrayList arraylist, ArrayList arraylist1) {
  loader.collectPending(arraylist, arraylist1);
}

/**
 * Only entries in state 0 are collected and set to 1, so an id shared by several views goes to the
 * worker once. The second list holds the same ids as strings.
 */
private void collectPending(ArrayList arraylist, ArrayList arraylist1) {
  arraylist.clear();
  arraylist1.clear();
  Iterator iterator = viewRequests.values().iterator();
  do {
    if (!iterator.hasNext()) {
      break;
    }
    Long long1 = (Long)iterator.next();
    CacheEntry cacheentry = (CacheEntry)bitmapCache.get(long1);
    if (cacheentry != null && cacheentry.state == 0) {
      cacheentry.state = 1;
      arraylist.add(long1);
      arraylist1.add(long1.toString());
    }
  } while (true);
}

 /**
  * Returns true once the view shows its final image. A soft reference cleared by the GC resets the
  * entry to state 0 so it loads again.
  */
 private boolean 
 bindImage(ImageView imageview, long l) {
   CacheEntry cacheentry = (CacheEntry)bitmapCache.get(Long.valueOf(l));
   if (cacheentry == null) {
     cacheentry = new CacheEntry();
     bitmapCache.put(Long.valueOf(l), cacheentry);
   } else if (cacheentry.state == 2) {
     if (cacheentry.bitmap == null) {
       imageview.setImageResource(placeholderRes);
       return true;
     }
     Bitmap bitmap = (Bitmap)cacheentry.bitmap.get();
     if (bitmap != null) {
       imageview.setImageBitmap(bitmap);
       return true;
     }
     cacheentry.bitmap = null;
   }
   imageview.setImageResource(placeholderRes);
   cacheentry.state = 0;
   return false;
 }

  /**
   * requestPending folds repeated requests into one message until handleMessage clears it.
   */
  private void scheduleLoad() {
    if (!requestPending) {
      requestPending = true;
      handler.sendEmptyMessage(1);
    }
  }
  
  /**
   * Bound views are removed. If any remain, another pass is scheduled.
   */
  private void processPending() {
    Object obj = ((AbstractMap) viewRequests).keySet().iterator();
    do {
      if (!((Iterator) (obj)).hasNext()) {
        break;
      }
      ImageView imageview = (ImageView)((Iterator) (obj)).next();
      if (bindImage(imageview, ((Long)viewRequests.get(imageview)).longValue())) {
        ((Iterator) (obj)).remove();
      }
    } while (true);
    if (!viewRequests.isEmpty()) {
      scheduleLoad();
    }
  }
  
  public void shutdown() {
    // Pausing first makes late worker results get discarded by cacheBitmap.
    pause();
    if (worker != null) {
      worker.quit();
      worker = null;
    }
    viewRequests.clear();
    bitmapCache.clear();
  }
  
  public void loadImage(ImageView imageview, long l) {
    // Id 0 shows the placeholder and drops any pending request, so a late load cannot replace it.
    if (l == 0L) {
      imageview.setImageResource(placeholderRes);
      viewRequests.remove(imageview);
    } else {
      if (bindImage(imageview, l)) {
        viewRequests.remove(imageview);
      } else {
        viewRequests.put(imageview, Long.valueOf(l));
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
    // Message 1 creates the worker on first use and hands it requests. Message 2 rebinds waiting
    // views. Both do nothing while paused.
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
