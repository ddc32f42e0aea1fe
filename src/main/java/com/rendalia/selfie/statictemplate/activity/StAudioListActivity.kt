/*
 * Shows the device's local audio files as a list and hands the one the user picks back to the
 * caller, as a Serializable extra under "audioInfo" with RESULT_OK. On create, the layout is
 * inflated, the views are wired up and LocalAudioLoader fills the adapter once. The bottom scan
 * button runs the loader again and plays two animations in turn, a progress fill and then a fade,
 * and puts the fresh list in place when the fill completes. The isScanning flag is shared by the
 * click handler and the animators and keeps a new scan from starting during the animation.
 * Playback in the shared AudioPlayManager follows this screen's pause, resume and destroy.
 */
package com.rendalia.selfie.statictemplate.activity

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melnetor.selfie.BaseActivity
import com.rendalia.selfie.statictemplate.R
import com.rendalia.selfie.statictemplate.adapter.AudioListAdapter
import com.rendalia.selfie.statictemplate.music.LocalAudioLoader
import com.rendalia.selfie.statictemplate.music.local.AudioInfo
import com.rendalia.selfie.statictemplate.music.local.AudioPlayManager
import com.rendalia.selfie.statictemplate.music.view.ScanProgressView
import java.io.Serializable

class StAudioListActivity : BaseActivity() {
    /**
     * Set true when a tap on the scan layout starts a scan and cleared when the fade reaches
     * zero; while it is true, taps on the scan layout are ignored.
     */
    private var isScanning = false

    /**
     * Tapping an item's action passes that AudioInfo straight to setResultAndFinish, which closes
     * the screen.
     */
    private val audioListAdapter: AudioListAdapter by lazy {
        AudioListAdapter(this).apply {
            setListener {
                it.action = { audio ->
                    setResultAndFinish(audio)
                }
            }
        }
    }

    private val localAudioResource: LocalAudioLoader by lazy {
        LocalAudioLoader(this)
    }

    private fun setResultAndFinish(audioInfo: AudioInfo) {
        Log.d(TAG, "audio name: ${audioInfo.name}   path: ${audioInfo.path}")
        val intent = Intent()
        // The key "audioInfo" must match the key the launching screen reads from the result
        // intent.
        intent.putExtra("audioInfo", audioInfo as Serializable)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun setupViews() {
        findViewById<RecyclerView>(R.id.musicRc)!!.run {
            layoutManager = LinearLayoutManager(this@StAudioListActivity)
            adapter = audioListAdapter
        }

        findViewById<ImageView>(R.id.backBtn)!!.setOnClickListener {
            finish()
        }
        findViewById<ScanProgressView>(R.id.scanProgressView)!!.setSecondProgressColor(Color.parseColor("#FF6868"))
        // Rescan flow: reload the audio, set list and tip visibility from the result, then run a
        // 2000 ms progress fill (0.1 to 1) followed by a 1500 ms fade.
        findViewById<RelativeLayout>(R.id.bottomScanLayout)!!.setOnClickListener {
            if (isScanning) {
                return@setOnClickListener
            }
            isScanning = true
            localAudioResource.loadLocalAudio(object : LocalAudioLoader.AudioLoadCallback {
                override fun onProgress(progress: Float) {
                }

                override fun onLoaded(audioInfoList: List<AudioInfo>?) {
                    // Null and empty results both hide the list and show the none tip. A non-empty
                    // result shows the list, but its contents are not replaced until the progress
                    // animation reaches 1.
                    if (audioInfoList != null) {
                        if (audioInfoList.isEmpty()) {
                            findViewById<RecyclerView>(R.id.musicRc)!!.visibility = View.GONE
                            findViewById<TextView>(R.id.noneTip)!!.visibility = View.VISIBLE
                        } else {
                            findViewById<RecyclerView>(R.id.musicRc)!!.visibility = View.VISIBLE
                            findViewById<TextView>(R.id.noneTip)!!.visibility = View.GONE
                        }
                    } else {
                        findViewById<RecyclerView>(R.id.musicRc)!!.visibility = View.GONE
                        findViewById<TextView>(R.id.noneTip)!!.visibility = View.VISIBLE
                    }
                    // A previous fade may have left the progress view hidden at alpha 0, so both
                    // are restored before animating.
                    findViewById<ScanProgressView>(R.id.scanProgressView)!!.visibility = View.VISIBLE
                    findViewById<ScanProgressView>(R.id.scanProgressView)!!.apply {
                        alpha = 1F
                    }
                    findViewById<TextView>(R.id.scanningTxt)!!.visibility = View.VISIBLE
                    findViewById<TextView>(R.id.searchTxt)!!.visibility = View.GONE

                    val valueAnimator =
                        ValueAnimator.ofFloat(0.1F, 1.0F).setDuration(2000).apply {
                            addUpdateListener { valueAnimator ->
                                isScanning = true
                                val value = valueAnimator.animatedValue as Float
                                findViewById<ScanProgressView>(R.id.scanProgressView)!!
                                    .setProgress(value)
                                // The text color flips once progress reaches 0.43. For example, a
                                // frame at 0.3 sets the dark color and a frame at 0.5 sets the
                                // white one.
                                if (value < 0.43) {
                                    findViewById<TextView>(R.id.scanningTxt)!!.setTextColor(Color.parseColor("#333333"))
                                } else if (value >= 0.43) {
                                    findViewById<TextView>(R.id.scanningTxt)!!.setTextColor(Color.parseColor("#FFFFFF"))
                                }
                                // ValueAnimator's last frame delivers the end value 1.0, so this
                                // branch runs once, at the end of the fill.
                                if (value >= 1F) {
                                    findViewById<TextView>(R.id.scanningTxt)!!.visibility = View.GONE
                                    findViewById<TextView>(R.id.emptyAddingTxt)!!.visibility =
                                        View.VISIBLE
                                    // The adapter is replaced only when the size differs from its
                                    // current item count. For example, 12 files found against 12
                                    // rows shown keeps the old list even if the entries changed.
                                    // When the list is replaced, AudioPlayManager is torn down.
                                    if (audioInfoList == null || audioInfoList.size != audioListAdapter.itemCount) {
                                        if (audioInfoList != null) {
                                            audioListAdapter.setAudioList(audioInfoList)
                                            findViewById<TextView>(R.id.noneTip)!!.visibility =
                                                if (audioInfoList.isEmpty()) View.VISIBLE else View.GONE
                                            AudioPlayManager.getInstance().onDestroy()
                                        }
                                    }
                                }
                            }
                        }

                    // Because of playSequentially, this starts only after the fill ends. It fades
                    // the text and the progress view from 1 to 0. At 0 it hides them, shows the
                    // search text again and clears isScanning, so another scan can start.
                    val animAlpha = ValueAnimator.ofFloat(1F, 0F).setDuration(1500).apply {
                        addUpdateListener { valueAnimator ->
                            val value = valueAnimator.animatedValue as Float
                            findViewById<TextView>(R.id.emptyAddingTxt)!!.alpha = value
                            findViewById<ScanProgressView>(R.id.scanProgressView)!!.alpha = value
                            if (value <= 0) {
                                isScanning = false
                                findViewById<TextView>(R.id.emptyAddingTxt)!!.visibility = View.GONE
                                findViewById<ScanProgressView>(R.id.scanProgressView)!!.visibility =
                                    View.GONE
                                findViewById<TextView>(R.id.searchTxt)!!.visibility = View.VISIBLE
                            }
                        }
                    }
                    AnimatorSet().apply {
                        playSequentially(valueAnimator, animAlpha)
                        start()
                    }
                }
            })
        }
    }

    /**
     * The initial load puts a non-empty result into the adapter right away with no animation; a
     * null or empty result shows the none tip.
     */
    private fun loadAudioList() {
        // load local audio list
        localAudioResource.loadLocalAudio(object : LocalAudioLoader.AudioLoadCallback {
            override fun onProgress(progress: Float) {
            }

            override fun onLoaded(audioInfoList: List<AudioInfo>?) {
                if (audioInfoList != null) {
                    if (audioInfoList.isEmpty()) {
                        findViewById<RecyclerView>(R.id.musicRc)!!.visibility = View.GONE
                        findViewById<TextView>(R.id.noneTip)!!.visibility = View.VISIBLE
                    } else {
                        audioListAdapter.setAudioList(audioInfoList)
                        findViewById<RecyclerView>(R.id.musicRc)!!.visibility = View.VISIBLE
                        findViewById<TextView>(R.id.noneTip)!!.visibility = View.GONE
                    }
                } else {
                    findViewById<RecyclerView>(R.id.musicRc)!!.visibility = View.GONE
                    findViewById<TextView>(R.id.noneTip)!!.visibility = View.VISIBLE
                }
            }
        })
    }

    override fun isForceLtr(): Boolean {
        return false
    }

    fun useImmersiveMode(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before setupViews, because setupViews looks up views by id.
        setContentView(R.layout.activity_st_audio_list)
        setupViews()
        loadAudioList()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Tearing down the shared player stops any playback started from the list once this screen
        // is gone.
        AudioPlayManager.getInstance().onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Pause and resume are passed to the shared player so that playback follows this screen's
        // visibility.
        AudioPlayManager.getInstance().onPause()
    }

    override fun onResume() {
        super.onResume()
        AudioPlayManager.getInstance().onResume()
    }

    companion object {
        const val TAG = "MvAudioListActivity"
    }
}
