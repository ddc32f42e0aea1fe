/*
 * Checks whether a pid appears among the running app processes reported by ActivityManager; both
 * services call it to decide whether to rebind.
 */
package com.cydelor.baseevent.util

import android.app.ActivityManager
import android.content.Context
import com.cydelor.common.utils.Logger

class ProcessUtil {

  companion object {

    /**
     * 主进程是否存在的状态
     */
    fun isProcessExist(context: Context, pid: Int): Boolean {
      val am = context.getSystemService(Context.ACTIVITY_SERVICE) as (ActivityManager)
      // On recent Android versions this lists only the calling app's own processes, so the pid of
      // another app's process counts as not running.
      val infos = am.getRunningAppProcesses()

      for (info in infos) {
        if (info.pid == pid) {
          Logger.d("ProcessUtil", "isProcessExist")
          return true
        }
      }
      return false
    }
  }

}
