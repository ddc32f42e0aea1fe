/*
 * Tracks the app's push notifications so that a small fixed set of ids can be reused, and so that
 * chosen notifications can be re-posted with a fresh timestamp. notify posts through the system
 * manager and records the id in a cache and an order queue. getNextNotifyId picks a free id from
 * NOTIFY_IDS, and when none is free it reuses the head of that queue. removeNotify forgets an id
 * everywhere, while keepNotificationTop walks the keep-top ids on a pool thread under mNotifyLock
 * and hands each cached one to the Handler for a quiet repost. The Handler is built with the
 * singleton, so the first getInstance call must run on a thread that has a Looper.
 */
package com.cydelor.common.push.pushCore;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.cydelor.baseevent.StatOnEvent;
import com.cydelor.common.push.util.CacheThreadPool;
import com.cydelor.common.push.util.SetQueue;

import java.util.Iterator;
import java.util.concurrent.locks.ReentrantLock;

public class NotifyHelper {

  private final static String TAG = "NotifyHelper";

  public static NotifyHelper getInstance() {
    return SingleTon.instance;
  }

  private static class SingleTon {

    private static NotifyHelper instance = new NotifyHelper();
  }

  /**
   * Ids are tried in this array order, so the first one that is neither cached nor pending wins.
   */
  public final int[] NOTIFY_IDS = new int[]{22168, 22169, 22272, 22424, 22425};
  /**
   * Maps each id to the last notification posted under it and keeps it until removeNotify; it
   * marks ids as taken and is the source for reposting.
   */
  private ArrayMap<Integer, Notification> mCacheNotification = new ArrayMap<>();
  /**
   * Holds ids in the order notify saw them; getNextNotifyId polls it once every pool id is taken,
   * and it is accessed outside mNotifyLock.
   */
  private SetQueue<Integer> mNotifyIdQueue = new SetQueue<>();
  private SetQueue<Integer> mKeepTop = new SetQueue<>();
  /**
   * Holds ids reserved before posting; they count as taken until notify or removeNotify clears
   * them.
   */
  private ArrayMap<Integer, Notification> mPendingQueue = new ArrayMap<>();
  private Integer mNextNotifyId = 0;
  private Handler mHandler = new Handler();
  /**
   * Guards the two maps and mKeepTop; mNotifyIdQueue is never touched while it is held.
   */
  final ReentrantLock mNotifyLock = new ReentrantLock();

  /**
   * Example: with 22168 and 22169 cached and nothing pending, the loop returns 22272. If all five
   * are cached or pending, the check at the last index polls mNotifyIdQueue, which also takes that
   * id out of the queue, and falls back to 22168 when the queue is empty.
   */
  public int getNextNotifyId() {
    for (int i = 0; i < NOTIFY_IDS.length; i++) {
      if (!mCacheNotification.containsKey(NOTIFY_IDS[i]) && !mPendingQueue
          .containsKey(NOTIFY_IDS[i])) {
        mNextNotifyId = NOTIFY_IDS[i];
        return mNextNotifyId;
      }
      if (i == NOTIFY_IDS.length - 1) {
        if (!mNotifyIdQueue.isEmpty()) {
          mNextNotifyId = mNotifyIdQueue.poll();
          Log.e(TAG, "getNextNotifyId queue get current=" + mNextNotifyId);
          return mNextNotifyId;
        }
        mNextNotifyId = NOTIFY_IDS[0];
        return mNextNotifyId;
      }
    }
    // Reached only if NOTIFY_IDS is empty, and returns the previous choice, which is 0 at first.
    return mNextNotifyId;
  }


  public void notify(int id, Notification notification, String messageId) {
    NotificationManager manager = PushManager.getNotificationManager();
    // The manager is null until PushManager.init has stored a context; in that case nothing is
    // posted or recorded.
    if (manager == null) {
      return;
    }
    manager.notify(id, notification);
    try {
      mNotifyLock.lock();
      // Posting fulfils any pending reservation for this id.
      mCacheNotification.put(id, notification);
      mPendingQueue.remove(id);
    } finally {
      mNotifyLock.unlock();
    }
    // Removing first means a repeated id is not queued twice.
    mNotifyIdQueue.remove(id);
    mNotifyIdQueue.offer(id);
    Context context = PushManager.getContext();
    if (context != null) {
      // A non-empty messageId selects the first event name; an empty or null one selects the
      // second.
      if (!TextUtils.isEmpty(messageId)) {
        StatOnEvent.Companion.logEvent(context, "push_display_erp");
      } else {
        StatOnEvent.Companion.logEvent(context, "push_display_firebase");
      }
    }
  }

  /**
   * Clears the id from every structure, so getNextNotifyId sees it as free again and
   * keepNotificationTop stops reposting it; the system notification itself is not cancelled here.
   */
  public void removeNotify(int id) {
    try {
      mNotifyLock.lock();
      mCacheNotification.remove(id);
      mPendingQueue.remove(id);
      mKeepTop.remove(id);
    } finally {
      mNotifyLock.unlock();
    }

    mNotifyIdQueue.remove(id);
  }

  public void addPendingNotifyId(int id, Notification notification) {
    try {
      mNotifyLock.lock();
      mPendingQueue.remove(id);
      mPendingQueue.put(id, notification);
    } finally {
      mNotifyLock.unlock();
    }
  }


  /**
   * Removing before offering keeps one entry per id.
   */
  public void addKeepTopId(int id) {
    try {
      mNotifyLock.lock();
      mKeepTop.remove(id);
      mKeepTop.offer(id);
    } finally {
      mNotifyLock.unlock();
    }
  }

  public void removeTopId(int id) {
    try {
      mNotifyLock.lock();
      mKeepTop.remove(id);
    } finally {
      mNotifyLock.unlock();
    }
  }

  /**
   * Returns at once because the walk runs on a pool thread; ids whose notification is no longer
   * cached are dropped from mKeepTop as they are met.
   */
  public void keepNotificationTop() {
    CacheThreadPool.getInstance().addTask(new Runnable() {
      @Override
      public void run() {
        NotificationManager manager = PushManager.getNotificationManager();
        if (manager == null) {
          return;
        }
        try {
          mNotifyLock.lock();
          Iterator<Integer> iterator = mKeepTop.iterator();
          while (iterator.hasNext()) {
            Integer id = iterator.next();
            if (id == null || !mCacheNotification.containsKey(id)) {
              iterator.remove();
              continue;
            }
            Notification notification = mCacheNotification.get(id);
            if (notification != null) {
              // This only queues the repost; the cancel and notify happen later on the Handler's
              // thread, after this lock is released.
              reNotify(manager, id, notification);
            }
          }
        } finally {
          mNotifyLock.unlock();
        }

      }
    });

  }

  /**
   * Cancels and reposts the same Notification object on the Handler's thread, clearing the sound
   * and setting a zero vibration pattern and the current time, so the repost is quiet and carries
   * a new timestamp.
   */
  private void reNotify(final NotificationManager manager, final Integer id,
      final Notification notification) {
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        if (manager == null || notification == null) {
          return;
        }
        manager.cancel(id);
        notification.defaults = 8;
        notification.sound = null;
        notification.vibrate = new long[]{0};
        notification.when = System.currentTimeMillis();
        manager.notify(id, notification);
      }
    });
  }
}
