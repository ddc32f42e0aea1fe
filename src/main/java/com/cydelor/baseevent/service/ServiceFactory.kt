package com.cydelor.baseevent.service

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

  private object InstanceHolder {
    val instance = ServiceFactory()
  }

  companion object {
    fun getInstance() = InstanceHolder.instance
  }
}
