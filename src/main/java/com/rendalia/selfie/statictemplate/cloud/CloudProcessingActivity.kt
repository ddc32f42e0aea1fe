package com.rendalia.selfie.statictemplate.cloud

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.lanrovo.component.cloudalgo.filter.CloudAlgoFilters
import com.rendalia.selfie.statictemplate.cloud.barbie.BarbieEditActivity
import com.rendalia.selfie.statictemplate.cloud.avatar.AvatarEditActivity
import com.rendalia.selfie.statictemplate.cloud.globalcartoon.GlobalCartoonEditActivity
import com.rendalia.selfie.statictemplate.cloud.threedi.ThreeDiEditActivity
import java.io.File
import java.io.FileOutputStream

/**
 * The page between the face crop and a cloud style screen. The CloudProcessing overlay shows
 * while the cropped face ("element") goes through the template's cloud algorithm (the style, see
 * getStyle, and KEY_INIT_TYPE, see CloudFilterFactory); the result is saved to the
 * cache and LaunchRunnable opens the style's screen (getTargetClass) with it as "effect".
 */
class CloudProcessingActivity : AppCompatActivity(), CloudProcessing.Provider {

    private val initType by lazy { intent.getIntExtra("KEY_INIT_TYPE", -1) }
    private var processing: CloudProcessing? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        processing = CloudProcessing(this, initType).apply {
            provider = this@CloudProcessingActivity
            processSucceed = { path -> LaunchRunnable(this@CloudProcessingActivity, path).run() }
        }
        setContentView(processing)
        processing?.startProcess()
    }

    fun getProcessing(): CloudProcessing? = processing

    fun getTargetClass(): Class<out Activity> = when (initType) {
        // A style from the template list (it has an id) opens the avatar styles, else the 3D cartoon
        5 -> if (getStyle()?.id.isNullOrEmpty()) ThreeDiEditActivity::class.java else AvatarEditActivity::class.java
        10 -> GlobalCartoonEditActivity::class.java
        else -> BarbieEditActivity::class.java
    }

    fun getSource(): String? = intent.getStringExtra("element")

    /**
     * The crop page sends no style for type 8 (Barbie): its style is whether the crop found a face
     * (the filter's "ifFace"; no emotion is picked on this path).
     */
    fun getStyle(): CloudBean? = if (initType == 8) {
        CloudBean.styleOfBarbie(intent.getBooleanExtra("key_is_has_face", false).toString(), "")
    } else {
        intent.getParcelableExtra("key_cloud_style_path")
    }

    fun getKeyId(): String? = intent.getStringExtra("key_id")

    fun getFreeTemplate(): Boolean = intent.getBooleanExtra("free_template", false)

    fun getKeyLock(): Boolean = intent.getBooleanExtra("key_lock", false)

    fun onNextPageLaunched() {
        finish()
    }

    override fun getActivity(): Activity = this

    override fun getTopOffset(): Int = 0

    override fun onSubscribe() {}

    override fun getResult(): CloudResult? {
        val bitmap = BitmapFactory.decodeFile(getSource()) ?: return CloudResult.fromError("no source")
        val style = getStyle()
        val filter = style?.handle(this, initType, bitmap)
            ?: CloudAlgoFilters.createStyleFilter(this, bitmap, style?.style ?: "")
        val result = filter.process()
        val output = result.bitmap
        if (!result.success || output == null) {
            return CloudResult.fromError(result.errorCode?.name ?: "unknown")
        }
        val file = File(cacheDir, "cloud_${System.currentTimeMillis()}.jpg")
        FileOutputStream(file).use { output.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        return CloudResult.fromPath(file.absolutePath)
    }

    override fun close() {
        finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (processing?.onBackPressed() != true) {
            super.onBackPressed()
        }
    }
}
