/*
 * Runs the counterpart of EventService. On start it binds EventService, and once connected it
 * stores EventService's binder in ServiceFactory and registers the app's listeners from
 * ServiceFactory on it. Its own binder implements IEventInterface with empty methods, so any call
 * sent to it is dropped. When the link to EventService drops, it binds again while the process
 * whose pid ServiceFactory holds is still running, the same check EventService makes in the other
 * direction.
 */
package com.cydelor.baseevent.service

import android.app.Notification
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.cydelor.baseevent.service.IEventInterface.Stub
import com.cydelor.baseevent.util.ProcessUtil
import com.cydelor.common.utils.Logger

class KeepLiveService: Service() {
  /**
   * Created in onCreate and returned from onBind; EventService binds here and receives this
   * binder.
   */
  private var stubBinder: KeepLiveStubBinder? = null

  override fun onBind(intent: Intent): IBinder? {
    return stubBinder
  }

  override fun onCreate() {
    super.onCreate()
    stubBinder = KeepLiveStubBinder()
  }

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    Logger.log("onStartCommand", "KeepLiveService onStartCommand")
    val innerIntent = Intent(this, EventService::class.java)
    // Each onStartCommand opens a new binding with a new connection object, so repeated starts add
    // bindings instead of reusing one.
    bindService(innerIntent, KeepLiveServiceConnection(), Context.BIND_AUTO_CREATE)
    return super.onStartCommand(intent, flags, startId)
  }

  inner class KeepLiveStubBinder: Stub() {
    fun setHost(host: String) {
    }

    override fun setReportEnabled(enabled: Boolean) {
    }

    override fun setEnabled(enabled: Boolean) {
    }

    fun setUserProperty(name: String, value: String) {
    }

    override fun logEvent(eventName: String?) {
    }

    override fun logEventWithValue(eventName: String?, param: String?) {
    }

    override fun logEventWithFlags(eventName: String, remoteSDK: Boolean, remoteToken: Boolean, vipState: Boolean, vipEntryName: Boolean, vipEntryId: Boolean) {
    }

    override fun logEventWithParams(eventName: String, remoteMap: MutableMap<Any?, Any?>?, remoteSDK: Boolean, remoteToken: Boolean, vipState: Boolean, vipEntryName: Boolean, vipEntryId: Boolean) {
    }

    override fun setBlockedEvents(filterKeyList: MutableList<String>) {
    }

    override fun setDebugMode(enabled: Boolean) {
    }

    override fun addListener(listener: IEventListener) {
    }

    override fun removeListener(listener: IEventListener) {
    }

    override fun addMapListener(listener: IEventMapListener) {
    }

    override fun removeMapListener(listener: IEventMapListener) {
    }
  }

  inner class KeepLiveServiceConnection: ServiceConnection {
    override fun onServiceConnected(name: ComponentName, service: IBinder) {
      // Order matters: the binder is stored first so the next two calls can use it, and flush on
      // the listener runs only after both listeners are registered with EventService.
      ServiceFactory.getInstance().binder = Stub.asInterface(service)
      ServiceFactory.getInstance().binder?.addListener(ServiceFactory.getInstance().listener)
      ServiceFactory.getInstance().binder?.addMapListener(ServiceFactory.getInstance().mapListener)
      ServiceFactory.getInstance().listener?.flush()
    }

    override fun onServiceDisconnected(name: ComponentName) {
      Logger.log("onServiceDisconnected", "KeepLiveService onServiceDisconnected" + ServiceFactory.getInstance().pid)
      // Without a living recorded process it logs and returns without rebinding.
      if (!ProcessUtil.isProcessExist(applicationContext, ServiceFactory.getInstance().pid)) {
        Logger.log("onServiceDisconnected", "KeepLiveService 主进程结束")
        return
      }
      val innerIntent = Intent(this@KeepLiveService, EventService::class.java)
      // BIND_AUTO_CREATE recreates EventService if it was killed. A successful reconnect runs
      // onServiceConnected again, which stores the new binder and registers both listeners again.
      bindService(innerIntent, KeepLiveServiceConnection(), Context.BIND_AUTO_CREATE)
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
