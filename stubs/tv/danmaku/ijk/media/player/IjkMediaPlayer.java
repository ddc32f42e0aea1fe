/*
 * Stand-in for the ijkplayer engine (IjkMediaPlayer, a native FFmpeg player not served by any
 * registry): it plays through the platform's MediaPlayer, with the seek by a long time that the
 * music component calls.
 */
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;

public class IjkMediaPlayer extends MediaPlayer {

    public void seekTo(long msec) {
        super.seekTo((int) msec);
    }
}
