package com.cydelor.baseevent.service

import android.content.Context
import android.content.Intent
import android.os.Process

class ServiceFactory private constructor() {

  var binder: IEventInterface? = null
  var listener: IEventListener? = null
    private set
  var mapListener: IEventMapListener? = null
    private set
  /**
   * Captured once when the singleton is created, in the process that first calls getInstance.
   */
  val pid = Process.myPid()

  /**
   * Keeps the app's listeners and starts KeepLiveService, which binds EventService and registers
   * them on its binder.
   */
  fun start(context: Context, listener: IEventListener, mapListener: IEventMapListener) {
    this.listener = listener
    this.mapListener = mapListener
    context.startService(Intent(context, KeepLiveService::class.java))
  }

  private object InstanceHolder {
    val instance = ServiceFactory()
  }

  companion object {
    fun getInstance() = InstanceHolder.instance
  }
}
