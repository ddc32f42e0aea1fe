/*
 * Turns VAST XML into VideoData objects for playback. createVastFromStream or createVastFromString
 * binds the XML into the VAST model, returning null on any failure. fillVideoDataFromVast then
 * walks each InLine ad, copying metadata, icons, the first linear media file, impressions, errors,
 * clicks, the first non-linear overlay and tracking events into one VideoData per ad. When
 * ElviviaVidAiSdk has caching on, each media URL is prefetched in the background by reading it
 * through the shared HttpProxyCacheServer. Durations in H:M:S form become whole seconds, and
 * tracking URLs are grouped by TRACKING_EVENTS_TYPE.
 */
package com.elvivia.tva.vast;

import android.content.res.Resources;
import android.os.AsyncTask;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.elvivia.tva.enums.TRACKING_EVENTS_TYPE;
import com.elvivia.tva.sdk.ElviviaVidAiSdk;
import com.elvivia.tva.utils.ElviviaLog;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class VASTParser {

    private static String TAG = VASTParser.class.getSimpleName();

    /**
     * Hours, minutes and seconds each take one or two digits, with a value no higher than 59, plus
     * up to three optional fraction digits; for example, "00:01:30.500" gives the groups 00, 01,
     * 30 and 500, and "1:2:3" also matches.
     */
    private static final Pattern DURATION_PATTERN = Pattern.compile("^([0-5]?\\d):([0-5]?\\d):([0-5]?\\d)(?:\\.(\\d?\\d?\\d))?$");
    /**
     * Up to two digits followed by %: "25%" gives group "25", while "%" alone gives an empty group
     * that fails integer parsing.
     */
    private static final Pattern PERCENT_PATTERN = Pattern.compile("^(\\d?\\d?)%$");

    //caching
    private static class VideoCachingTask extends AsyncTask<String, Void, String> implements CacheListener {

        /**
         * The params array holds a strong reference to the same string while cacheVideo runs, so
         * this weak reference cannot clear during the call.
         */
        private WeakReference<String> videoUrlWeakRef;

        @Override
        protected String doInBackground(String... strings) {
            // Runs on the AsyncTask worker thread, so the blocking download never runs on the
            // thread that called execute().
            return cacheVideo(strings);
        }

        @Override
        protected void onPostExecute(String result) {
            // The result is always the empty string from cacheVideo and carries no information.
            super.onPostExecute(result);
        }


        protected String cacheVideo(String... params) {

            try {
                videoUrlWeakRef = new WeakReference<String>(params[0]);
                if (videoUrlWeakRef.get() != null) {
                    HttpProxyCacheServer httpProxyCacheServer = ElviviaVidAiSdk.getProxy();
                    // Skips the download entirely when the proxy already holds the whole file.
                    boolean fullyCached = httpProxyCacheServer.isCached(videoUrlWeakRef.get());
                    if (!fullyCached) {
                        // Registers this task for progress callbacks on this URL; onCacheAvailable
                        // ignores them.
                        httpProxyCacheServer.registerCacheListener(this, videoUrlWeakRef.get());
                        try {
                            // Reading from the proxy URL instead of the original makes the proxy fetch
                            // the source and write to its cache as the bytes flow through.
                            URL url = new URL(httpProxyCacheServer.getProxyUrl(videoUrlWeakRef.get()));
                            InputStream inputStream = FirebasePerfUrlConnection.openStream(url);
                            try {
                                // The buffer is 1024 × 1024 × 4 = 4,194,304 bytes; the data read is
                                // discarded, because only passing the bytes through the proxy matters.
                                byte[] buff = new byte[1024 * 1024 * 4];
                                // read the whole video through the proxy so it gets cached
                                while ((inputStream.read(buff)) != -1) {

                                }
                            } finally {
                                inputStream.close();
                            }
                        } finally {
                            httpProxyCacheServer.unregisterCacheListener(this, videoUrlWeakRef.get());
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure, such as a network error or a bad URL, ends the prefetch after
                // printing the stack trace; nothing is reported to the caller.
                e.printStackTrace();
            }

            return "";
        }

        @Override
        public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {

        }
    }

    /**
     * Parses a VAST document from the given stream.
     *
     * @param inputStream stream with the VAST xml
     * @return the parsed VAST or null if parsing failed
     */
    public static VAST createVastFromStream(InputStream inputStream) {
        Serializer serializer;
        VAST vast = null;
        // A new Persister is made on every call; it reads the annotations on VAST and its nested
        // classes to map elements and attributes.
        serializer = new Persister();
        try {
            ElviviaLog.d("VASTParser", "vast creating vast");
            // Throws on malformed XML or a missing required element or attribute, so vast stays
            // null and null is returned.
            vast = serializer.read(VAST.class, inputStream);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            ElviviaLog.e("vast err", "" + e);
        } catch (Exception e) {
            ElviviaLog.e("vast err", "" + e);
            e.printStackTrace();
        }
        // Logged whether or not parsing succeeded.
        ElviviaLog.d("VASTParser", "vast created");
        return vast;
    }

    /**
     * Same as createVastFromStream, except that the argument is the XML text itself and nothing is
     * logged; the result is null on any parse failure.
     */
    public static VAST createVastFromString(String vastInputStream) {
        Serializer serializer;
        VAST vast = null;
        serializer = new Persister();
        try {
            vast = serializer.read(VAST.class, vastInputStream);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vast;
    }

    /**
     * Returns null only for a null VAST; otherwise it returns a list, possibly empty, with one
     * VideoData per InLine ad whose processing finished without an exception.
     */
    public static ArrayList<VideoData> fillVideoDataFromVast(VAST vast) {

        if (vast == null)
            return null;

        ArrayList<VideoData> videos = new ArrayList<>();

        // Each ad has its own try block, so an exception while reading one ad drops only that ad
        // and the loop continues with the next.
        for (VAST.Ad ad : vast.ads) {
            try {
                ElviviaLog.d(TAG, "AdsList item " + ad.sequence);

                if (ad.inLine != null || ad.wrapper != null) {
                    VAST.Ad.Creative creative = null;
                    VAST.Ad.Creative.Linear.MediaFile mediaFile = null;
                    if (ad.inLine != null) {
                        ElviviaLog.d(TAG, "Type InLine");
                        VideoData videoData = new VideoData();

                        videoData.isWebview = ad.webview;

                        // Set the AdSystem of the ad video
                        if (ad.inLine.adSystem.systemName != null) {
                            videoData.adSystem = ad.inLine.adSystem.systemName.trim();
                        } else {
                            videoData.adSystem = "";
                        }

                        // Set the AdTitle for the ad video
                        if (ad.inLine.adTitle != null) {
                            videoData.adTitle = ad.inLine.adTitle.trim();
                        } else {
                            videoData.adTitle = "";
                        }

                        // Set the description for the Ad video
                        if (ad.inLine.description != null) {
                            videoData.description = ad.inLine.description.trim();
                        } else {
                            videoData.description = "";
                        }


                        // The root-level error goes first in the list, followed by the InLine
                        // error URLs added further down.
                        videoData.errorEvents.add(vast.error);

                        // Get values from the first creative with a linear media file
                        for (VAST.Ad.Creative crea : ad.inLine.creatives) {
                            if (crea.linear != null && crea.linear.mediaFiles != null && !crea.linear.mediaFiles.isEmpty()) {
                                creative = crea;
                                // Only the first media file of the chosen creative is used; any
                                // other renditions are ignored.
                                mediaFile = crea.linear.mediaFiles.get(0);
                                break;
                            }
                        }

                        // When no creative has a linear media file, creative is still null here
                        // and this line throws, so the outer catch skips the ad.
                        if (creative.linear != null && creative.linear.icons != null) {
                            for (VAST.Ad.Creative.Icon icon : creative.linear.icons) {
                                // Icons of any type other than action, thumbnail or brand match no
                                // case; a later icon of the same type overwrites an earlier one.
                                switch (icon.iconType) {
                                    case "action":
                                        if (icon.program != null) {
                                            videoData.actionName = icon.program.trim();
                                        } else {
                                            videoData.actionName = "";
                                        }
                                        if (icon.staticResource.resourceUrl != null) {
                                            // Spaces are removed inside the URL as well as trimmed
                                            // from its ends; for example, " a b.png " becomes
                                            // "ab.png".
                                            videoData.actionUrl = icon.staticResource.resourceUrl.trim().replace(" ", "");
                                        } else {
                                            videoData.actionUrl = "";
                                        }
                                        break;

                                    case "thumbnail":
                                        if (icon.staticResource.resourceUrl != null) {
                                            videoData.thumbnailUrl = icon.staticResource.resourceUrl.trim().replace(" ", "");
                                        } else {
                                            // A fixed fallback image URL is used when the
                                            // thumbnail icon has no resource text.
                                            videoData.thumbnailUrl = "http://vcdn.example/07141fd6dd3dfd345fc5a9585967491e.jpg";
                                        }
                                        break;

                                    case "brand":
                                        if (icon.program != null) {
                                            videoData.brandName = icon.program.trim();
                                        } else {
                                            videoData.brandName = "";
                                        }
                                        if (icon.staticResource.resourceUrl != null) {
                                            videoData.brandLogoUrl = icon.staticResource.resourceUrl.trim().replace(" ", "");
                                        } else {
                                            videoData.brandLogoUrl = "";
                                        }
                                        break;
                                }
                            }
                        }
                        ElviviaLog.d(TAG, videoData.thumbnailUrl);
                        // The sequence comes from the chosen creative, not from the Ad's own
                        // sequence attribute logged above.
                        videoData.setSequence(creative.sequence);
                        videoData.apiFramework = 4;
                        // For example, delivery "streaming" gives 1, while "progressive" or a
                        // missing attribute gives 0.
                        if (mediaFile.delivery != null && mediaFile.delivery.contains("streaming")) {
                            videoData.delivery = 1;
                        } else {
                            videoData.delivery = 0;
                        }
                        //set protocol here
                        videoData.protocol = 0;
                        videoData.mediaType = mediaFile.type;
                        if (mediaFile.bitrate != null)
                            videoData.bitrate = mediaFile.bitrate;
                        videoData.width = mediaFile.width;
                        videoData.height = mediaFile.height;
                        if (mediaFile.mediaUrl != null) {
                            videoData.videoUrl = mediaFile.mediaUrl.trim();
                            // The prefetch starts during parsing, with one background task per
                            // video URL, and parsing does not wait for it to finish.
                            if (ElviviaVidAiSdk.isCachingEnabled) {
                                new VideoCachingTask().execute(videoData.videoUrl);
                            } else {
                                ElviviaLog.d(TAG, "video caching disabled");
                            }
                        } else {
                            videoData.videoUrl = "";
                        }
                        // Converted to whole seconds, so "00:01:30" gives 90; if Duration is null,
                        // VideoData keeps its default.
                        if (creative.linear.duration != null) {
                            videoData.duration = getDurationFromString(creative.linear.duration);
                        }

                        // Every video is marked skippable, regardless of the VAST content.
                        videoData.skippable = true;

                        // Linear tracking URLs enter the video's event map before the non-linear
                        // ones added below.
                        getTrackingEvents(videoData, creative.linear.trackingEvents);

                        // Get values from impression
                        for (VAST.Ad.Impression impression : ad.inLine.impressions) {
                            videoData.impressionEvents.add(impression.impressionUrl);
                        }

                        // Get values from error
                        for (VAST.Ad.Error error : ad.inLine.errors) {
                            videoData.errorEvents.add(error.errorUrl);
                        }

                        // Get videoClicks
                        if (creative.linear.videoClicks != null && creative.linear.videoClicks.clickThrough != null) {

                            if (creative.linear.videoClicks.clickTrackings != null) {
                                // Each ad gets a fresh list, which replaces any list already on
                                // the VideoData.
                                videoData.videoClickTracking = new ArrayList<String>();
                                for (VAST.Ad.Creative.Linear.ClickTracking clickTracking : creative.linear.videoClicks.clickTrackings) {
                                    videoData.videoClickTracking.add(clickTracking.trackingUrl.trim());
                                }
                            }
                            videoData.videoClickThrough = creative.linear.videoClicks.clickThrough.trim();
                            ElviviaLog.d(TAG, videoData.videoClickThrough);
                        }
                        VAST.Ad.Creative.NonLinearAds.NonLinear nonLinear = null;
                        VAST.Ad.Creative.NonLinearAds nonLinearAds = null;
                        // A second scan, independent of the linear choice: the first creative with
                        // any NonLinear entry supplies the overlay, and it may or may not be the
                        // same creative.
                        for (VAST.Ad.Creative creative1 : ad.inLine.creatives) {
                            if (creative1.nonLinearAds != null && creative1.nonLinearAds.nonLinears != null && !creative1.nonLinearAds.nonLinears.isEmpty()) {
                                nonLinear = creative1.nonLinearAds.nonLinears.get(0);
                                nonLinearAds = creative1.nonLinearAds;
                                break;
                            }
                        }

                        if (nonLinear != null) {
                            // The click-through is copied untrimmed; the click-tracking value is
                            // trimmed.
                            videoData.nonLinearClickThrough = nonLinear.nonLinearClickThrough;
                            videoData.nonLinearClickTracking = nonLinear.nonLinearClickTracking.trim();
                            videoData.nonLinearHeight = nonLinear.height;
                            videoData.nonLinearWidth = nonLinear.width;
                            videoData.nonLinearMode = 0;
                            videoData.nonLinearEnabled = true;
                            // Resource precedence is StaticResource, then IFrameResource, then
                            // HTMLResource; the first one present wins.
                            if (nonLinear.staticResource != null) {
                                videoData.nonLinearResourceType = 1;
                                // An image static resource sets the type to 1 but fills no HTML; a
                                // JavaScript resource is wrapped as a script tag, so "x.js"
                                // becomes <script src="x.js"></script>.
                                if (nonLinear.staticResource.creativeType.contains("image")) {

                                } else if (nonLinear.staticResource.creativeType.contains("x-javascript")) {
                                    videoData.htmlResource = "<script src=\"" + nonLinear.staticResource.resourceUrl.trim() + "\"></script>";
                                }
                            } else if (nonLinear.iFrameResource != null) {
                                videoData.nonLinearResourceType = 0;
                                videoData.iFrameResource = nonLinear.iFrameResource;
                            } else if (nonLinear.htmlResource != null) {
                                videoData.nonLinearResourceType = 1;
                                videoData.htmlResource = nonLinear.htmlResource;
                            }

                            // These URLs are appended to the same per-event vectors that the
                            // linear tracking URLs created.
                            getTrackingEvents(videoData, nonLinearAds.trackingEvents);

                        }

                        // The video is added only after every step above has succeeded; an earlier
                        // exception drops the whole ad.
                        videos.add(videoData);
                        ElviviaLog.d(TAG, "Video Data List Size: " + videos.size());
                        ElviviaLog.d(TAG, "Sequence :" + ad.sequence);
                    } else if (ad.wrapper != null) {
                        ElviviaLog.d(TAG, "Type Wrapper");
                    }
                } else {
                    ElviviaLog.d(TAG, "No InLine, No Wrapper");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ElviviaLog.d(TAG, "returning map");

        return videos;
    }

    /**
     * groupCount() comes from the pattern and is always 4, so the check reduces to find(). The
     * fraction group is ignored: "01:02:03.750" gives 3600 + 120 + 3 = 3723.
     */
    public static int getDurationFromString(String durationRaw) {
        Matcher durationMatcher = DURATION_PATTERN.matcher(durationRaw);
        // check if input string matches correct format
        if (durationMatcher.find() && durationMatcher.groupCount() == 4) {
            int duration = 0;
            try {
                // Parse hours, minutes, and seconds
                int hours = Integer.parseInt(durationMatcher.group(1));
                int minutes = Integer.parseInt(durationMatcher.group(2));
                int seconds = Integer.parseInt(durationMatcher.group(3));
                duration = hours * 3600 + minutes * 60 + seconds;
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
                ElviviaLog.e("VASTParser", "Failed to parse duration: " + durationRaw);
            }
            return duration;
        } else {
            ElviviaLog.e("VASTParser", "Failed to parse duration: " + durationRaw);
            // Text that does not match, such as "90" or "1:2", returns 0.
            return 0;
        }
    }

    /**
     * Converts a skip offset written either as H:M:S or as a percentage of videoDuration into
     * seconds; null or unmatched input gives 0.
     */
    private static int getSkipoffsetFromString(String skipoffsetString, int videoDuration) {
        int skipoffset = 0;
        if (skipoffsetString != null) {
            Matcher durationMatcher = DURATION_PATTERN.matcher(skipoffsetString);
            Matcher percentMatcher = PERCENT_PATTERN.matcher(skipoffsetString);
            // The time form is tried first, and only then the percent form.
            if (durationMatcher.find() && durationMatcher.groupCount() == 4) {
                try {
                    // Parse hours, minutes and seconds
                    int hours = Integer.parseInt(durationMatcher.group(1));
                    int minutes = Integer.parseInt(durationMatcher.group(2));
                    int seconds = Integer.parseInt(durationMatcher.group(3));
                    skipoffset = hours * 3600 + minutes * 60 + seconds;
                } catch (NumberFormatException ex) {
                    ElviviaLog.e("VASTParser", "Failed to parse skipoffset: " + skipoffsetString);
                }
            } else if (percentMatcher.find() && percentMatcher.groupCount() == 1) {
                try {
                    // Parse percent
                    int percent = Integer.parseInt(percentMatcher.group(1));
                    // The multiplication is done in long arithmetic before dividing and truncates
                    // the result; for example, 25% of 90 seconds gives 90 × 25 / 100 = 22.
                    skipoffset = (int) ((videoDuration * ((long) percent)) / 100L);
                } catch (NumberFormatException ex) {
                    // Reached for input like "%", whose empty group cannot be parsed; the offset
                    // then stays 0.
                    ElviviaLog.e("VASTParser", "Failed to parse skipoffset: " + skipoffsetString);
                }
            }
        }
        return skipoffset;
    }

    /**
     * Groups tracking URLs by event type, appending to an existing Vector or creating one the
     * first time a type appears; the caller runs it once for linear events and once for non-linear
     * events on the same VideoData.
     */
    public static void getTrackingEvents(VideoData videoData, List<VAST.Ad.Creative.Tracking> trackingEvents) {
        for (VAST.Ad.Creative.Tracking event : trackingEvents) {
            String eventName = event.event;
            TRACKING_EVENTS_TYPE eventType;
            try {
                // valueOf needs the exact constant name, so names that differ only in letter case
                // are treated as unknown and skipped.
                eventType = TRACKING_EVENTS_TYPE.valueOf(eventName);
            } catch (IllegalArgumentException iae) {
                ElviviaLog.w(TAG, "Event:" + eventName + " is not valid. Skipping it.");
                continue;
            }
            if (videoData.timeTrackingEvents.containsKey(eventType)) {
                // Duplicate URLs for the same event are kept, in document order, and a null
                // tracking text is stored as is.
                videoData.timeTrackingEvents.get(eventType).add(event.trackingUrl);
            } else {
                Vector<String> trackingUrls = new Vector<>();
                trackingUrls.add(event.trackingUrl);
                videoData.timeTrackingEvents.put(eventType, trackingUrls);
            }
        }
    }


}
