/* Stand-in for the media codec library's transcode listener; the callers override nothing. */
package com.cydelor.mediacodeclib.listener;

public interface IVideoComposeListener {
}
