/*
 * Lists audio clips in a RecyclerView and allows one selected row at a time, with selectedPosition
 * as the state every bound row reads. Tapping an unselected row records its index, plays that clip
 * through the AudioPlayManager singleton and redraws the whole list. The tapped row then swaps its
 * duration for the use button, and the others switch back. Tapping the use button hands the row's
 * AudioInfo to the action installed through configure; before configure is called, that tap does
 * nothing.
 */
package com.rendalia.selfie.mv.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.rendalia.selfie.mv.R
import com.rendalia.selfie.mv.music.local.AudioInfo
import com.rendalia.selfie.statictemplate.music.local.AudioPlayManager

class AudioListAdapter(_context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var context: Context = _context
    /**
     * Index of the selected row, or -1 when none is; bind compares each row index against it.
     */
    private var selectedPosition: Int = -1
    private var audioList: List<AudioInfo> = mutableListOf()
    private var listener: ActionHolder? = null

    companion object {
    }

    fun setAudioList(datas: List<AudioInfo>) {
        // The selection index is cleared, so a new list starts with no row selected.
        selectedPosition = -1
        audioList = datas
        notifyDataSetChanged()
    }

    fun configure(listener: ActionHolder.() -> Unit) {
        // Each call replaces the previous holder; an action the block leaves unset stays a no-op.
        this.listener = ActionHolder().apply(listener)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever yields an AudioViewHolder.
        bindItem(holder as AudioViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return inflateItemView(parent, viewType)
    }

    @SuppressLint("MissingInflatedId")
    fun inflateItemView(parent: ViewGroup, viewType: Int): AudioViewHolder {
        val audioItemView =
            LayoutInflater.from(context).inflate(R.layout.layout_audio_list_item, parent, false)
        return AudioViewHolder(audioItemView)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun bindItem(holder: AudioViewHolder, pos: Int) {
        holder.bind(pos)
        val itemView = holder.itemView
        itemView.setOnClickListener {
            // Tapping the row already selected does nothing, so its clip is not restarted; e.g.
            // with row 2 selected, a tap on row 5 sets the index to 5, plays item 5's path and
            // rebinds all rows.
            if (selectedPosition != pos) {
                selectedPosition = pos
                AudioPlayManager.getInstance().play(context, audioList[pos].path)
                notifyDataSetChanged()
            }
        }
        itemView.findViewById<AppCompatTextView>(R.id.useTxt).setOnClickListener {
            val audioInfo = audioList[pos]
            listener?.action?.invoke(audioInfo)
        }
    }

    override fun getItemCount(): Int {
        return audioList.size
    }

    inner class ActionHolder {
        var action: ((AudioInfo) -> Unit) = {}
    }

    inner class AudioViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        fun bind(pos: Int) {
            itemView.findViewById<TextView>(R.id.audioNameTxt).text = audioList[pos].name
            itemView.findViewById<TextView>(R.id.durationTxt).text = audioList[pos].durationMS
            if (selectedPosition == pos) {
                itemView.isSelected = true
                itemView.findViewById<TextView>(R.id.durationTxt).isGone = true
                itemView.findViewById<AppCompatTextView>(R.id.useTxt).isVisible = true
            } else {
                itemView.isSelected = false
                itemView.findViewById<TextView>(R.id.durationTxt).isVisible = true
                itemView.findViewById<AppCompatTextView>(R.id.useTxt).isGone = true
            }
        }
    }
}
