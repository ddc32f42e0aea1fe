/*
 * Gathers device and app details as short strings and writes this process's own logcat lines to a
 * dated file in the cache directory. Every function sits in the companion object and reads system
 * state on demand, so none depends on another or on the order of calls. collectLogFile blocks
 * while it reads the log and writes the file. It reports I/O failures as a toast posted to the
 * main thread instead of throwing them.
 */
package com.lanrovo.feedback.lib

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import java.io.BufferedReader
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DeviceInfo {
    companion object {
        /**
         * Maps the running API level to a fixed label. Any level not listed, such as 20 or
         * anything above 30, yields "N/A".
         */
        fun getOsVersionName(): String {
            return when (Build.VERSION.SDK_INT) {
                19 -> "Android 4.4.4"
                21 -> "Android 5.0"
                22 -> "Android 5.1"
                23 -> "Android 6.0"
                24 -> "Android 7.0"
                25 -> "Android 7.1"
                26 -> "Android 8.0.0"
                27 -> "Android 8.1.0"
                28 -> "Android 9.0"
                29 -> "Android 10.0"
                30 -> "Android 11.0"
                else -> "N/A"
            }
        }

        fun getAppVersionCode(context: Context): String {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // longVersionCode exists from API 28 (P), so older levels fall back to the int
            // versionCode.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                packageInfo.longVersionCode.toString()
            else
                packageInfo.versionCode.toString()
        }


        fun getDeviceModel(): String {
            return Build.MODEL
        }

        fun getTotalMemoryMb(context: Context): String {
            // Returns "-" when the system service cannot be obtained as an ActivityManager.
            val actibityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
                    ?: return "-"
            val memoryInfo = ActivityManager.MemoryInfo()
            actibityManager.getMemoryInfo(memoryInfo)
            // totalMem is in bytes, so two divisions by 1024 give whole mebibytes, truncated:
            // 4294967296 bytes becomes "4096".
            return (memoryInfo.totalMem / 1024 / 1024).toString()
        }

        fun getSystemLanguage(): String {
            return Locale.getDefault().language
        }

        fun collectLogFile(context: Context): File {
            val mDateTimeFormatDate = SimpleDateFormat("yyyy-MM-dd", Locale.ITALY)
            val mDate = Date()
            val date = mDateTimeFormatDate.format(mDate)
            // The name is the formatted date followed directly by appLog.log, with no separator. A
            // second call on the same day deletes that day's file and writes it again.
            val filePathName = date + "appLog.log"
            val file = File(context.cacheDir.toString() + "/log/")
            if (!file.exists()) {
                file.mkdirs()
            }
            val collectLogFile = File(context.cacheDir.toString() + "/log/", filePathName)

            // 先删除旧的日志文件
            if (collectLogFile.exists()) {
                collectLogFile.delete()
            }

            val pid = android.os.Process.myPid()

            try {
                val process = Runtime.getRuntime().exec("logcat -d -v threadtime *:*")
                val bufferedReader = BufferedReader(InputStreamReader(process.inputStream))
                val sb = StringBuilder()
                var line: String? = ""
                try {
                    while (bufferedReader.readLine().also { line = it } != null) {
                        // In threadtime format the whitespace-separated fields begin with date,
                        // time and PID, so index 2 is the PID. Only this process's lines are kept.
                        // A line with fewer than three fields gives null and is dropped.
                        if (line!!.trim().split(Regex("\\s+")).getOrNull(2) == pid.toString()) {
                            sb.append(line)
                            sb.append("\n")
                        }
                    }
                } finally {
                    // The reader is closed and the logcat process destroyed even if reading
                    // throws, so the child process does not outlive the read.
                    bufferedReader.close()
                    process.destroy()
                }

                val fileWriter = FileWriter(collectLogFile)
                fileWriter.write(sb.toString())
                fileWriter.close()
            } catch (exception: IOException) {
                // The toast is posted to the main looper because this function runs on a
                // background thread when FeedBackTool calls it.
                Handler(Looper.getMainLooper()).post { Toast.makeText(context.applicationContext, exception.toString(), Toast.LENGTH_SHORT).show() }
            }

            try {
                // Clears the log buffer after the dump, so a later report holds only newer lines.
                // The command is started but not waited on.
                Runtime.getRuntime().exec("logcat -c")
            } catch (exception: IOException) {
                Handler(Looper.getMainLooper()).post { Toast.makeText(context.applicationContext, exception.toString(), Toast.LENGTH_SHORT).show() }
            }

            // The file is returned even if the dump failed, and in that case it may not exist.
            return collectLogFile
        }
    }
}
