/*
 * Dispatches an incoming intent to an editor screen chosen by its KEY_INIT_TYPE extra, which
 * defaults to 1; Java callers see these functions on a class named StEffectIntentRouter. Nothing
 * happens without an intent or a non-empty key_element list. Type 1 opens the static-effect editor
 * when the current template's extra mentions dispersionCfg, and otherwise forwards selected extras
 * to StEditorActivity. Types 2 and 3 open the static-effect editor in modes 1 and 2; types 5–8 and
 * 10 open CloudCropActivity; type 9 opens MuscleEditActivity. Any other value is ignored.
 */
@file:JvmName("StEffectIntentRouter")

package com.rendalia.selfie.statictemplate.activity

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import com.rendalia.selfie.mv.utils.MvResManager
import com.rendalia.selfie.statictemplate.cloud.CloudCropActivity
import com.rendalia.selfie.statictemplate.cloud.muscle.MuscleEditActivity
import com.calnonex.component.base.component.static_edit.icellview.IAction

fun routeIntent(context: Activity, intent: Intent?) {
    if(intent == null) return
    val elements = intent.getStringArrayListExtra("key_element")
    // Later branches read elements[0], so this guard keeps that index valid.
    if(elements.isNullOrEmpty()) return
    val initType = intent.getIntExtra("KEY_INIT_TYPE", 1)
    when(initType) {
        1 -> {
            // A null item or a null extra makes the check false, so the flow falls through to
            // StEditorActivity.
            val item = MvResManager.templateDataList[MvResManager.currentIndex]
            if (item?.extra?.contains("dispersionCfg") == true) {
                StEffectEditorActivity.start(context, 3, elements, "")
            } else {
                // This local shadows the parameter, but a Kotlin local is not in scope within its
                // own initializer. Every intent read inside apply therefore still refers to the
                // incoming intent, while apply's receiver is the new one. Missing key_id and
                // key_pos become -1.
                val intent = Intent(context, StEditorActivity::class.java).apply {
                    putStringArrayListExtra("key_element", elements)
                    putExtra("key_path", intent.getStringExtra(
                        "key_path"
                    ))
                    putExtra("key_id", intent.getIntExtra("key_id", -1))
                    putExtra("key_aspect_ratio", intent.getStringExtra(
                        "key_aspect_ratio"))
                    putExtra("key_pos", intent.getIntExtra("key_pos", -1))
                }
                context.startActivity(intent)
            }
        }
        2 -> {
            StEffectEditorActivity.start(context, 1, elements, "")
        }
        3 -> {
            StEffectEditorActivity.start(context, 2, elements, intent.getStringExtra("KEY_EXTRA") ?: "")
        }
        // Types 5–8 and 10 copy the same extras and differ only in crop_mode: 1 here and 0 for
        // type 10. KEY_INIT_TYPE passes the original value through, so CloudCropActivity can still
        // tell the types apart.
        5,
        6,
        7,
        8 -> {
            val cloudIntent = Intent(context, CloudCropActivity::class.java).apply {
                putExtra("KEY_INIT_TYPE", initType)
                putExtra("key_path", intent.getStringExtra("key_path"))
                putExtra("key_id", intent.getIntExtra("key_id", -1))
                putExtra("key_is_need_delete", intent.getBooleanExtra(
                    "key_is_need_delete",false))
                putExtra("key_from_shere", intent.getStringExtra("key_from_shere"))
                putExtra("key_cloud_style_path", intent.getParcelableExtra<Parcelable>("key_cloud_style_path"))
                // Only the first element is forwarded; any further elements are dropped.
                putExtra("element", elements[0])
                putExtra("free_template", intent.getBooleanExtra("free_template", false))
                putExtra("crop_mode", 1)
            }
            context.startActivity(cloudIntent)
        }

        10 -> {
            val cloudIntent = Intent(context, CloudCropActivity::class.java).apply {
                putExtra("KEY_INIT_TYPE", initType)
                putExtra("key_path", intent.getStringExtra("key_path"))
                putExtra("key_from_shere", intent.getStringExtra("key_from_shere"))
                putExtra("key_id", intent.getIntExtra("key_id", -1))
                putExtra("key_is_need_delete", intent.getBooleanExtra(
                    "key_is_need_delete",false))
                putExtra("key_cloud_style_path", intent.getParcelableExtra<Parcelable>("key_cloud_style_path"))
                putExtra("element", elements[0])
                putExtra("free_template", intent.getBooleanExtra("free_template", false))
                putExtra("crop_mode", 0)
            }
            context.startActivity(cloudIntent)
        }
        9 -> {
            // The action extra is required: if it is missing, !! throws a NullPointerException,
            // and if it is not an IAction, the cast throws a ClassCastException. key_id is passed
            // as a string, which is "-1" when absent.
            MuscleEditActivity.start(context,
                intent.getIntExtra("key_id", -1).toString(), elements[0], intent.getBooleanExtra("free_template", false),
                intent.getParcelableExtra<Parcelable>("action")!! as IAction)
        }
        else -> {}
    }
}
