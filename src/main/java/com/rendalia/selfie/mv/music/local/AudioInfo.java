/*
 * Serializable value object describing one audio file, filled field by field by its creator. Its
 * helpers format the length, strip line breaks from the name, and compare two entries by every
 * field.
 */
package com.rendalia.selfie.mv.music.local;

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

    public AudioInfo() {

    }

    /**
     * Treats duration as milliseconds and drops the fraction of a second: 75500 ms becomes 75 s
     * and "01:15", and 7000 ms becomes "00:07". Minutes are not capped, so 6000 s gives "100:00".
     */
    public String getDurationMS() {
        long duration = this.duration / 1000;
        String hms = "";
        if (duration < 10) {
            return "00:0" + duration;
        } else if (duration < 60) {
            return "00:" + duration;
        } else {
            hms = "";
            long minute = duration / 60;
            if (minute < 10) {
                hms += "0" + minute;
            } else {
                hms += minute;
            }
            hms += ":";
            long second = duration % 60;
            if (second < 10) {
                hms += "0" + second;
            } else {
                hms += second;
            }
        }
        return hms;
    }

    public String getName(){
        // Requires name to be set, and only newline characters are removed.
        return name.replace("\n", "");
    }

    @Override
    public boolean equals( Object o ) {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;
        AudioInfo audio = (AudioInfo) o;
        // TextUtils.equals treats two null strings as equal, so unset album or artist fields still
        // match.
        return size == audio.size &&
        duration == audio.duration &&
        addTime == audio.addTime &&
        TextUtils.equals(name, audio.name ) &&
        TextUtils.equals(mimeType, audio.mimeType ) &&
        TextUtils.equals(path, audio.path ) &&
                TextUtils.equals(album, audio.album ) &&
        TextUtils.equals( artist,audio.artist );
    }

    @Override
    public String toString() {
        return "AudioInfo{" + "name='" + name + "\n" + ", path='" + path + "\n" + ", size=" + size + ", duration=" + duration + ", addTime=" + addTime + ", mimeType='" + mimeType + "\n" + ", album='" + album + "\n" + ", artist='" + artist + '\'' + '}';
    }
}
