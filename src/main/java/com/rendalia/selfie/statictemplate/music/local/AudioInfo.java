/*
 * Serializable holder for one audio entry, with public fields filled by the loader. It formats the
 * duration as minutes and seconds, strips newlines from the name for display, and compares entries
 * by value across all eight fields.
 */
package com.rendalia.selfie.statictemplate.music.local;

import android.text.TextUtils;

import java.io.Serializable;

public class AudioInfo implements Serializable {
    public String name;
    public String path;
    public long size;
    public long duration;
    public long addTime;
    public String mimeType;
    public String album;
    public String artist;

    /**
     * Truncates milliseconds to whole seconds, then pads minutes and seconds to two digits. For
     * example, 65,400 ms is 65 s, which gives "01:05", and 9,999 ms gives "00:09". There is no
     * hour part, so 6,000 s gives "100:00".
     */
    public String getDurationMS() {
        long secondDuration = (duration/1000);
        if (secondDuration < 10) {
            return "00:0" + secondDuration;
        } else if(secondDuration < 60) {
            return "00:" + secondDuration;
        } else {
            return (secondDuration/60 < 10 ? ("0"+secondDuration/60) : secondDuration/60)
                    +":"
                    +(secondDuration%60 < 10 ? ("0"+secondDuration%60) : secondDuration%60);
        }
    }

    public String getName() {
        // The name field must be set before this is called, because replace is invoked on it
        // directly.
        return name.replace("\n","");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AudioInfo audioInfo = (AudioInfo) o;
        // TextUtils.equals treats two null strings as equal, so entries without an album or artist
        // can still match.
        return size == audioInfo.size &&
                duration == audioInfo.duration &&
                addTime == audioInfo.addTime &&
                TextUtils.equals(name, audioInfo.name) &&
                TextUtils.equals(mimeType, audioInfo.mimeType) &&
                TextUtils.equals(path, audioInfo.path) &&
                TextUtils.equals(album, audioInfo.album) &&
                TextUtils.equals(artist, audioInfo.artist);
    }

    @Override
    public String toString() {
        return "AudioInfo{" +
                "name='" + name + "\n" +
                ", path='" + path + "\n" +
                ", size=" + size +
                ", duration=" + duration +
                ", addTime=" + addTime +
                ", mimeType='" + mimeType + "\n" +
                ", album='" + album + "\n" +
                ", artist='" + artist + '\'' +
                '}';
    }
}
