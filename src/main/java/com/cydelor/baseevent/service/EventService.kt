/*
 * Runs the event hub that other components reach through an IEventInterface binder. Each logged
 * event is first broadcast, as a name or as a parameter map, to the registered remote listeners,
 * then forwarded to the event SDK and the event config held by EventManager, each gated by its own
 * flag. Most control calls, such as consent, debug mode and blocked events, are passed straight to
 * those same two objects, and each is skipped when EventManager returns null for it. On start the
 * service binds KeepLiveService, and it binds again after a disconnect while the process with the
 * pid recorded by ServiceFactory still runs.
 */
package com.cydelor.baseevent.service

import android.app.Notification
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.RemoteCallbackList
import android.os.RemoteException
import com.cydelor.baseevent.EventManager
import com.cydelor.baseevent.RetrofitClient
import com.cydelor.baseevent.service.IEventInterface.Stub
import com.cydelor.baseevent.util.ProcessUtil
import com.cydelor.common.utils.Logger
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class EventService: Service() {
  /**
   * Set in onCreate; onBind hands this one instance to every client.
   */
  private var binder: Stub? = null

  /**
   * 此接口专门用于通知App层发生事件名称
   */
  private val eventListeners = RemoteCallbackList<IEventListener>()
  /**
   * Holds listeners that want the parameter map. Each list has its own lock, sendLock or mapLock,
   * because a RemoteCallbackList allows only one broadcast at a time and a second beginBroadcast
   * on the same list throws.
   */
  private val eventMapListeners = RemoteCallbackList<IEventMapListener>()
  private val sendLock: Lock = ReentrantLock()
  private val mapLock: Lock = ReentrantLock()

  override fun onBind(intent: Intent): IBinder? {
    return binder
  }

  override fun onCreate() {
    super.onCreate()
    binder = EventStubBinder()
  }

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    Logger.log("onStartCommand", "EventService onStartCommand")
    val innerIntent = Intent(this, KeepLiveService::class.java)
    // BIND_AUTO_CREATE starts KeepLiveService if it is not running; the connection object passed
    // here is what rebinds on disconnect.
    bindService(innerIntent, EventServiceConnection(), Context.BIND_AUTO_CREATE)
    return super.onStartCommand(intent, flags, startId)
  }

  inner class EventStubBinder: Stub() {
    fun setHost(host: String) {
      RetrofitClient.setBaseUrl(host)
    }

    override fun setReportEnabled(enabled: Boolean) {
      // Only the config side receives this flag; the event SDK is not told.
      EventManager.instance.getEventConfig()?.setTestMode(enabled)
    }

    override fun setEnabled(enabled: Boolean) {
      EventManager.instance.getEventSdk()?.setConsent(enabled)
      EventManager.instance.getEventConfig()?.setConsent(enabled)
    }

    fun setUserProperty(name: String?, value: String?) {
      EventManager.instance.getEventSdk()?.setUserProperty(name, value)
      EventManager.instance.getEventConfig()?.setUserProperty(name, value)
    }

    override fun logEvent(eventName: String?) {
      // Every flag is true, so the event goes to the listeners, the SDK and the config.
      logEventWithFlags(eventName, true, true, true, true, true)
    }

    override fun logEventWithValue(eventName: String?, param: String?) {
      // Wraps the single value under the key value. A null param is dropped by logEventWithParams,
      // which leaves the listeners, SDK and config with an empty map.
      logEventWithParams(eventName, mutableMapOf<Any?, Any?>("value" to param), true, true, true, true, true)
    }

    override fun logEventWithFlags(eventName: String?, remoteSDK: Boolean, remoteToken: Boolean, vipState: Boolean, vipEntryName: Boolean, vipEntryId: Boolean) {
      sendLock.withLock {
        // beginBroadcast takes a snapshot of the registered callbacks and returns their count;
        // finishBroadcast must follow in every case, which the finally block ensures.
        val count = eventListeners.beginBroadcast()
        try {
          // The count > 0 guard is what lets a do-while run here; without it getBroadcastItem(0)
          // would be called on an empty snapshot.
          if (count > 0) {
            var i = 0
            do {
              try {
                eventListeners.getBroadcastItem(i++).onEvent(eventName)
              }
              catch (e: RemoteException) {
                e.printStackTrace()
                break
              }
            }
            while (i < count)
          }
        }
        finally {
          eventListeners.finishBroadcast()
        }
      }
      // remoteSDK gates the SDK call and vipState gates the config call; the listener broadcast
      // above runs whatever either flag says.
      EventManager.instance.getEventSdk()?.apply {
        if (remoteSDK) {
          logEvent(applicationContext, eventName)
        }
      }
      EventManager.instance.getEventConfig()?.apply {
        if (vipState) {
          logEvent(applicationContext, eventName)
        }
      }
    }

    override fun logEventWithParams(eventName: String?, remoteMap: MutableMap<Any?, Any?>?, remoteSDK: Boolean, remoteToken: Boolean, vipState: Boolean, vipEntryName: Boolean, vipEntryId: Boolean) {
      // Builds a String-to-String copy, with keys and values passed through toString, so a value
      // of 3 arrives as "3". ConcurrentHashMap cannot hold nulls, which is why entries with a null
      // key or value are skipped.
      val params = ConcurrentHashMap<String, String>().apply {
        // remoteMap must not be null, or the !! throws NullPointerException. Entries with a null
        // key or value are also removed from remoteMap itself, not only left out of params.
        val it = remoteMap!!.entries.iterator()
        while (it.hasNext()) {
          val entry = it.next()
          if (null == entry.key || null == entry.value) {
            it.remove()
          } else {
            put(entry.key.toString(), entry.value.toString())
          }
        }
      }
      // Same broadcast pattern as logEventWithFlags, but under mapLock, over eventMapListeners,
      // and carrying the filtered params.
      mapLock.withLock {
        val count = eventMapListeners.beginBroadcast()
        try {
          if (count > 0) {
            var i = 0
            do {
              try {
                eventMapListeners.getBroadcastItem(i++).onEventMap(eventName, params)
              }
              catch (e: RemoteException) {
                e.printStackTrace()
                break
              }
            }
            while (i < count)
          }
        }
        finally {
          eventMapListeners.finishBroadcast()
        }
      }
      // The SDK and the config receive the same params instance that the listeners were sent.
      EventManager.instance.getEventSdk()?.apply {
        if (remoteSDK) {
          logEventWithParams(applicationContext, eventName, params)
        }
      }
      EventManager.instance.getEventConfig()?.apply {
        if (vipState) {
          logEventWithParams(applicationContext, eventName, params)
        }
      }
    }

    override fun setBlockedEvents(filterKeyList: MutableList<String>) {
      EventManager.instance.getEventSdk()?.setFilterKeys(filterKeyList)
      EventManager.instance.getEventConfig()?.setFilterKeys(filterKeyList)
    }

    override fun setDebugMode(enabled: Boolean) {
      EventManager.instance.getEventSdk()?.setDebugMode(enabled)
      EventManager.instance.getEventConfig()?.setDebugMode(enabled)
    }

    override fun addListener(listener: IEventListener?) {
      // RemoteCallbackList keys each registration by the listener's binder, so registering the
      // same listener twice leaves one entry, and the entry is dropped when the listener's process
      // dies.
      eventListeners.register(listener)
    }

    override fun removeListener(listener: IEventListener?) {
      eventListeners.unregister(listener)
    }

    override fun addMapListener(listener: IEventMapListener?) {
      eventMapListeners.register(listener)
    }

    override fun removeMapListener(listener: IEventMapListener?) {
      eventMapListeners.unregister(listener)
    }
  }

  inner class EventServiceConnection: ServiceConnection {
    override fun onServiceDisconnected(name: ComponentName) {
      Logger.log("onServiceDisconnected", "EventService onServiceDisconnected" + ServiceFactory.getInstance().pid)
      // Rebinds only while the process with the pid recorded by ServiceFactory is alive; otherwise
      // it logs and stops, so the two services stop rebinding each other once that process is
      // gone.
      if (!ProcessUtil.isProcessExist(applicationContext, ServiceFactory.getInstance().pid)) {
        Logger.log("onServiceDisconnected", "EventService 主进程结束")
        return
      }
      val innerIntent = Intent(this@EventService, KeepLiveService::class.java)
      // Each rebind uses a new connection object.
      bindService(innerIntent, EventServiceConnection(), Context.BIND_AUTO_CREATE)
    }

    /**
     * Nothing happens on connect; this connection is only here to notice the disconnect.
     */
    override fun onServiceConnected(name: ComponentName, service: IBinder) {
    }
  }

  companion object

  class InnnerService: Service() {

    override fun onCreate() {
      super.onCreate()
      startForeground(10, Notification())
      stopSelf()
    }

    override fun onBind(intent: Intent): IBinder? {
      return null
    }
  }
}
