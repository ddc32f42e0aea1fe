/*
 * Builds a feedback email with device details and this app's recent log attached, then opens a
 * chooser limited to installed mail apps. Callers reach a shared instance through getInstance and
 * set listener before sending; the listener is read only when the send reports back. The send runs
 * on the IO dispatcher. It writes the log via DeviceInfo, wraps the file in a content URI and
 * turns one ACTION_SEND template into one explicit intent per mail app. It then either starts the
 * chooser or reports that no mail app exists, and listener callbacks run on the main dispatcher.
 */
package com.lanrovo.feedback.lib

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Parcelable
import androidx.core.content.FileProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FeedBackTool {
    interface FeedbackListener {
        fun onChooserStarted()
        fun onNoMailApp()
    }

    companion object {
        /**
         * getInstance always returns this same Holder-created object.
         */
        private val INSTANCE: FeedBackTool = Holder.holder
        fun getInstance(): FeedBackTool = INSTANCE
    }

    // 延迟创建单例
    private object Holder {
        val holder = FeedBackTool()
    }

    /**
     * Read on the main dispatcher when a send finishes. If it is null, the result is dropped
     * silently.
     */
    var listener: FeedbackListener? = null

    /**
     *
     * @param preContent 问题描述
     * @param userId 用户ID
     * @param mailTo 受邮箱
     * @param contentId 邮件问题描述
     * @param titleId 邮件标题
     * @param chooseId 邮件选择器标题
     * @param context Context
     */
    fun sendFeedbackEmailAsync(
        preContent: String,
        userId: String,
        mailTo: String,
        contentId: Int,
        titleId: Int,
        chooseId: Int,
        context: Context
    ) {
        // The work moves to the IO dispatcher because the logcat dump, the file write and the
        // package query all block.
        CoroutineScope(Dispatchers.IO).launch {
            val attachmentFile = DeviceInfo.collectLogFile(context.applicationContext)

            // The text of contentId heads a block of labelled lines, one per DeviceInfo value.
            // preContent then goes above this block, separated by two blank lines.
            val contentStr = (
                    context.resources.getString(contentId)
                            + "\nUserId: " + userId
                            + "\nOS Version: " + DeviceInfo.getOsVersionName()
                            + "\nApp Version: " + DeviceInfo.getAppVersionCode(context)
                            + "\nDevice Model: " + DeviceInfo.getDeviceModel()
                            + "\nDeviceRAM: " + DeviceInfo.getTotalMemoryMb(context)
                            + "\nOS Language: " + DeviceInfo.getSystemLanguage()
                    )

            val mailBody = preContent + "\n\n\n" + contentStr
            val mailSubject = context.resources.getString(titleId)

            // 用以指定邮件的相关附件文件
            val fileUri = FileProvider.getUriForFile(
                context,
                context.packageName + ".feedback.provider",
                attachmentFile
            )

            val mailTypeIntent = Intent(Intent.ACTION_SEND)
            // 设置mail type
            mailTypeIntent.type = "*/*"
            // 指定收件箱Email地址
            mailTypeIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(mailTo))
            // 邮件的主题
            mailTypeIntent.putExtra(Intent.EXTRA_SUBJECT, mailSubject)
            // 邮件的内容
            mailTypeIntent.putExtra(Intent.EXTRA_TEXT, mailBody)
            // 将Uri添加到邮件
            mailTypeIntent.putExtra(Intent.EXTRA_STREAM, fileUri)

            // 查询可处理mailto的邮件APP
            val queryClientIntent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
            // Each match is an activity that handles mailto URIs. An empty list leads to
            // onNoMailApp.
            val personList = context.packageManager.queryIntentActivities(
                queryClientIntent,
                PackageManager.MATCH_DEFAULT_ONLY or PackageManager.GET_RESOLVED_FILTER
            )

            val first: MutableList<Intent> = ArrayList()
            for (rInfo in personList) {
                val activityInfo = rInfo.activityInfo
                // Copying the template keeps every extra, and setting the package and component
                // makes each copy open exactly that activity.
                val intent = Intent(mailTypeIntent)
                intent.setPackage(activityInfo.packageName)
                intent.component =
                    ComponentName(activityInfo.packageName, activityInfo.name)
                // Each listed package is granted read and write access to the attachment URI in
                // turn, because the intents themselves carry no grant flags.
                context.grantUriPermission(
                    activityInfo.packageName,
                    fileUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                )
                first.add(intent)
            }

            if (first.isNotEmpty()) {
                // The first copy becomes the chooser's target and the rest go in as initial
                // intents, so each app appears once. With apps A, B and C, A is the target and B
                // and C are the extra choices.
                val mailAppChooser = Intent.createChooser(
                    first.removeAt(0),
                    context.resources.getString(chooseId)
                )
                mailAppChooser.putExtra(
                    Intent.EXTRA_INITIAL_INTENTS,
                    first.toTypedArray<Parcelable>()
                )

                // The callback is launched on the main dispatcher and not awaited, so it may run
                // after startActivity has already been called.
                CoroutineScope(Dispatchers.Main).launch {
                    listener?.onChooserStarted()
                }
                context.startActivity(mailAppChooser)
            } else {
                // Reached when the query found no mailto handler. No intent is started in this
                // case.
                CoroutineScope(Dispatchers.Main).launch {
                    listener?.onNoMailApp()
                }
            }
        }
    }
}
