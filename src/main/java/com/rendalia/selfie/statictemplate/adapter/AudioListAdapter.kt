/*
 * Lists audio entries in a RecyclerView: tapping a row starts playback through AudioPlayManager
 * and marks that row selected, and the selected row swaps its duration text for a "use" button
 * that passes the entry to a registered callback. The adapter and its inner holder share audioList
 * and selectedIndex, and every bind reads selectedIndex to decide which views show. setAudioList
 * replaces the data and clears the selection. "Use" taps do nothing until setListener has been
 * called.
 */
package com.rendalia.selfie.statictemplate.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.rendalia.selfie.statictemplate.R
import com.rendalia.selfie.statictemplate.music.local.AudioInfo
import com.rendalia.selfie.statictemplate.music.local.AudioPlayManager
import java.util.ArrayList

class AudioListAdapter(_context: Context) :
    RecyclerView.Adapter<AudioListAdapter.AudioViewHolder>() {

    companion object

    private val context: Context = _context
    private var audioList: List<AudioInfo> = ArrayList()
    /**
     * Stays null until setListener runs, and while it is null onUseClicked does nothing.
     */
    private var actionHolder: AudioActionHolder? = null
    /**
     * -1 matches no position, so every row renders unselected.
     */
    private var selectedIndex = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AudioViewHolder {
        return createHolder(parent, viewType)
    }

    fun createHolder(parent: ViewGroup, viewType: Int): AudioViewHolder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.st_layout_audio_list_item, parent, false
        )
        return AudioViewHolder(view)
    }

    override fun onBindViewHolder(holder: AudioViewHolder, position: Int) {
        bindHolder(holder, position)
    }

    fun bindHolder(holder: AudioViewHolder, position: Int) {
        holder.bindPosition(position)
        val itemView = holder.itemView
        // Listeners are set again on every bind, so each one captures the position being bound
        // now.
        itemView.setOnClickListener {
            selectAudio(position)
        }
        // The button has its own listener, so a tap on it goes to onUseClicked and not to the
        // row's selectAudio.
        itemView.findViewById<AppCompatTextView>(R.id.useTxt)!!.setOnClickListener {
            onUseClicked(position)
        }
    }

    private fun selectAudio(position: Int) {
        // Tapping the row that is already selected does nothing, so playback is not restarted.
        if (selectedIndex != position) {
            selectedIndex = position
            val audioInfo = audioList[position]
            AudioPlayManager.getInstance().play(context, audioInfo.path)

            // A full refresh redraws both the old and the new selected row; moving from row 2 to
            // row 5 rebinds both.
            notifyDataSetChanged()
        }
    }

    private fun onUseClicked(position: Int) {
        val audioInfo = audioList[position]
        actionHolder?.action?.let { it(audioInfo) }
    }

    override fun getItemCount() = audioList.size

    inner class AudioViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindPosition(position: Int) {
            itemView.findViewById<TextView>(R.id.audioNameTxt)!!.text = audioList[position].name
            itemView.findViewById<TextView>(R.id.durationTxt)!!.text = audioList[position].durationMS
            // Only the selected row hides the duration and shows the use button, and every other
            // row does the reverse.
            if (selectedIndex == position) {
                itemView.isSelected = true
                itemView.findViewById<TextView>(R.id.durationTxt)!!.visibility = View.GONE
                itemView.findViewById<AppCompatTextView>(R.id.useTxt)!!.visibility = View.VISIBLE
            } else {
                itemView.isSelected = false
                itemView.findViewById<TextView>(R.id.durationTxt)!!.visibility = View.VISIBLE
                itemView.findViewById<AppCompatTextView>(R.id.useTxt)!!.visibility = View.GONE
            }
        }

    }

    /**
     * The list is held by reference, not copied; selectedIndex is cleared, so a new list starts
     * with no row selected.
     */
    fun setAudioList(datas: List<AudioInfo>) {
        selectedIndex = -1
        audioList = datas
        notifyDataSetChanged()
    }

    inner class AudioActionHolder {
        /**
         * Defaults to a no-op until a caller assigns it inside setListener.
         */
        var action: (AudioInfo) -> Unit = {

        }
    }

    fun setListener(listener: (AudioActionHolder) -> Unit) {
        // The lambda configures the new holder, as in setListener { it.action = { info -> ... } }.
        actionHolder = AudioActionHolder().also(listener)
    }
}
