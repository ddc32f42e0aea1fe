/*
 * Describes one entry in a music picker: a display name, an asset thumbnail path, a music path and
 * a list position, plus optional download fields. The three shared presets use their name constant
 * as the path, so equals matches them by that string.
 */
package com.rendalia.selfie.statictemplate.bean;

import android.text.TextUtils;

public class MusicItem {
    public static final String MUSIC_NONE = "None";
    public static final String MUSIC_LOCAL = "Local";
    public static final String MUSIC_DEFAULT = "Default";
    public static final int NONE_POS = 0;
    public static final int LOCAL_POS = 1;
    public static final int DEFAULT_POS = 2;

    public static final MusicItem NONE = new MusicItem(MUSIC_NONE, "music/m0/thumbNew.png", MUSIC_NONE, NONE_POS);
    public static final MusicItem LOCAL = new MusicItem(MUSIC_LOCAL, "music/mLocal/thumbNew.png", MUSIC_LOCAL, LOCAL_POS);
    public static final MusicItem DEFAULT = new MusicItem(MUSIC_DEFAULT, "music/mvdefault/thumbNew.png", MUSIC_DEFAULT, DEFAULT_POS);


    public String mMusicName;
    public String mMusicIcon;
    public String mMusicPath;
    public int mPosition;

    public String mMusicUrl;
    public int mMusicID;

    public int mPriority;
    public int mMusicSize;

    public MusicItem() {

    }

    public MusicItem(String name, String icon, String path, int position) {
        this.mMusicName = name;
        this.mMusicIcon = icon;
        this.mMusicPath = path;
        this.mPosition = position;
    }

    @Override
    public boolean equals(Object obj) {
        // A non-empty path compares by path alone, so two items with the same path are equal
        // whatever their names; a null or empty path falls back to identity.
        if (!TextUtils.isEmpty(mMusicPath) && obj != null && obj instanceof MusicItem) {
            return mMusicPath.equals(((MusicItem)obj).mMusicPath);
        }
        return super.equals(obj);
    }
}
