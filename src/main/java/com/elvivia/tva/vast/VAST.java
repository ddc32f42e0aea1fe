/*
 * Simple XML binding model for a VAST ad response. A Persister maps the VAST root element to a
 * list of Ad entries, each holding an optional InLine or Wrapper. An InLine leads through its
 * Creative list to Linear media files, icons, tracking and click URLs, and to NonLinearAds
 * overlays. Fields are package-private, so VASTParser in the same package reads them directly
 * after parsing. Under Simple XML's default, classes whose @Root lacks strict = false are read
 * strictly, so an unmapped child element or attribute inside them makes the whole read fail.
 */
package com.elvivia.tva.vast;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * VAST Fields
 *
 **/
@Root(name = "VAST", strict = false)
public class VAST {

    /**
     * inline = true means the Ad elements sit directly under VAST with no enclosing list element;
     * each one becomes one Ad, in document order.
     */
    @ElementList(inline = true, entry = "Ad", name = "Ad")
    public List<Ad> ads = new ArrayList<>();

    /**
     * Required: a VAST root without a version attribute fails the read.
     */
    @Attribute(name = "version")
    public String version;

    /**
     * Optional root-level Error text; VASTParser adds it to every video's error events, even when
     * it is null.
     */
    @Element(name = "Error", required = false)
    public String error;

    /**
     * The parameter annotations let Simple XML match constructor arguments to fields by name, so
     * the object can be built through this constructor.
     */
    public VAST(@ElementList(name = "Ad") List<Ad> ads, @Attribute(name = "version") String version) {
        this.ads = ads;
        this.version = version;
    }

    /**
     * No-argument constructor; this allows plain instantiation, with fields then filled by
     * annotation.
     */
    public VAST() {

    }

    public List<Ad> getAds() {
        return ads;
    }

    @Root(name = "Ad", strict = false)
    public static class Ad {

        @Attribute(name = "id", required = false)
        String id;

        @Attribute(name = "type", required = false)
        String type;

        /**
         * webview and sequence are primitive ints, so they read as 0 when the attribute is absent;
         * VASTParser copies webview into VideoData.isWebview.
         */
        @Attribute(name = "webview", required = false)
        int webview;

        @Attribute(name = "sequence", required = false)
        int sequence;

        /**
         * VASTParser fills a VideoData only from an InLine; an Ad that has only a Wrapper is
         * logged and produces nothing.
         */
        @Element(name = "InLine", required = false)
        InLine inLine;

        @Element(name = "Wrapper", required = false)
        Wrapper wrapper;

        /**
         * Ad has no no-argument constructor, so Simple XML must build it through this one,
         * matching each parameter to the field that carries the same annotation name.
         */
        public Ad(@Attribute(name = "id") String id, @Attribute(name = "type") String type,
                  @Attribute(name = "webview") int webview, @Attribute(name = "sequence") int sequence,
                  @Element(name = "InLine") InLine inLine, @Element(name = "Wrapper") Wrapper wrapper) {
            this.id = id;
            this.type = type;
            this.webview = webview;
            this.sequence = sequence;
            this.inLine = inLine;
            this.wrapper = wrapper;
        }

        @Root(name = "Extension")
        public static class Extension {

            public static class AdContext {

            }
        }

        @Root(name = "InLine", strict = false)
        public static class InLine {

            /**
             * Optional in the binding; when present, its text becomes the video's adSystem after
             * trimming.
             */
            @Element(name = "AdSystem", required = false)
            AdSystem adSystem;

            /**
             * Required: an InLine with no AdTitle element fails the read, unlike Description,
             * which may be absent.
             */
            @Element(name = "AdTitle")
            String adTitle;

            @Element(name = "Description", required = false)
            String description;

            /**
             * An inline list: repeated Error elements directly under InLine are collected, and each
             * one's text is kept as an error URL.
             */
            @ElementList(inline = true, entry = "Error", name = "Error", required = false)
            List<Error> errors;

            /**
             * Inline: repeated Impression elements directly under InLine are collected, and each
             * one's text becomes an impression URL in VideoData.
             */
            @ElementList(inline = true, entry = "Impression", name = "Impression", required = false,
                    type = Impression.class)
            List<Impression> impressions;

            /**
             * Required: an InLine without a Creatives element fails the read. VASTParser scans
             * this list twice, once for the first creative with a linear media file and once for
             * the first creative with non-linear ads.
             */
            @ElementList(name = "Creatives", entry = "Creatives", type = Creative.class)
            List<Creative> creatives;
        }

        /**
         * Declares no fields, and strict = false lets all of its content be skipped, so a Wrapper
         * ad parses but yields no VideoData.
         */
        @Root(name = "Wrapper", strict = false)
        public static class Wrapper {
        }

        @Root(name = "Creative", strict = false)
        public static class Creative {

            /**
             * Defaults to 0 when absent; the chosen creative's sequence is what VASTParser passes
             * to VideoData.setSequence.
             */
            @Attribute(name = "sequence", required = false)
            int sequence;

            @Element(name = "Linear", required = false)
            Linear linear;

            @Element(name = "NonLinearAds", required = false)
            NonLinearAds nonLinearAds;

            @Root(name = "Tracking", strict = false)
            public static class Tracking {
                /**
                 * Required; VASTParser matches this value against TRACKING_EVENTS_TYPE constant
                 * names exactly, including letter case.
                 */
                @Attribute(name = "event")
                String event;

                /**
                 * The element text is the URL stored under that event type.
                 */
                @Text(required = false)
                String trackingUrl;
            }

            @Root(name = "StaticResource", strict = false)
            public static class StaticResource {

                /**
                 * VASTParser checks this value for "image" or "x-javascript" to decide how a
                 * non-linear static resource is used.
                 */
                @Attribute(name = "creativeType", required = false)
                String creativeType;

                @Text(data = false, required = false)
                String resourceUrl;
            }

            @Root(name = "NonLinearAds", strict = false)
            public static class NonLinearAds {

                /**
                 * An inline list of NonLinear elements directly under NonLinearAds; VASTParser
                 * takes only the first entry.
                 */
                @ElementList(inline = true, required = false)
                List<NonLinear> nonLinears;

                /**
                 * These tracking URLs are merged into the same per-event map as the linear
                 * creative's tracking URLs.
                 */
                @ElementList(name = "TrackingEvents", required = false)
                List<Tracking> trackingEvents;


                @Root(name = "NonLinear", strict = false)
                public static class NonLinear {

                    /**
                     * width and height are required attributes, so a NonLinear missing either one
                     * fails the read.
                     */
                    @Attribute(name = "width")
                    int width;

                    @Attribute(name = "height")
                    int height;

                    @Element(name = "StaticResource", required = false)
                    StaticResource staticResource;

                    /**
                     * VASTParser uses the iframe and HTML resources only when no StaticResource is
                     * present, and in that order.
                     */
                    @Element(name = "IFrameResource", required = false)
                    String iFrameResource;

                    @Element(name = "HTMLResource", required = false)
                    String htmlResource;

                    /**
                     * Copied untrimmed, whereas the click-tracking value below is trimmed by
                     * VASTParser.
                     */
                    @Element(name = "NonLinearClickThrough", required = false)
                    String nonLinearClickThrough;

                    @Element(name = "NonLinearClickTracking", required = false)
                    String nonLinearClickTracking;


                }

            }


            @Root(name = "CompanionAds", strict = false)
            public static class CompanionAds {

                @Root(name = "Companion", strict = false)
                public static class Companion {

                }
            }

            @Root(name = "Icon", strict = false)
            public static class Icon {

                /**
                 * Required; the values action, thumbnail and brand select what VASTParser fills,
                 * and any other value is ignored.
                 */
                @Attribute(name = "type")
                String iconType;

                /**
                 * The attribute is still required despite the empty initial value, so an Icon
                 * without program fails the read.
                 */
                @Attribute(name = "program")
                String program = "";

                @Element(name = "StaticResource", required = false)
                StaticResource staticResource;

            }

            @Root(name = "Linear", strict = false)
            public static class Linear {

                /**
                 * Mandatory. The duration of the video creative.
                 */
                @Element(name = "Duration")
                String duration;

                /**
                 * Optional. List of media files of the creative.
                 */
                @ElementList(entry = "MediaFiles", name = "MediaFiles", required = false)
                List<MediaFile> mediaFiles;

                /**
                 * Optional. Gets a list of tracking URLs for different tracking events.
                 */
                @ElementList(name = "TrackingEvents", entry = "TrackingEvents", required = false)
                List<Tracking> trackingEvents;

                /**
                 * Optional. Provides list creative elements to be displayed as icons during video playback
                 */
                @ElementList(name = "Icons", entry = "Icons", required = false)
                List<Icon> icons;

                /**
                 * Optional. Click-through and click tracking data of the video.
                 */
                @Element(name = "VideoClicks", required = false)
                VideoClicks videoClicks;

                /**
                 * A non-strict root, so children of a VideoClicks element that are not mapped
                 * here are skipped.
                 */
                @Root(name = "VideoClicks", strict = false)
                public static class VideoClicks {
                    /**
                     * Optional. Defines the destination URL to be accessed when the ad creative is clicked.
                     */
                    @Element(name = "ClickThrough", required = false)
                    String clickThrough;

                    /**
                     * Optional. Defines a list of tracking URLs to fire when the ad creative is clicked.
                     */
                    @ElementList(inline = true, entry = "ClickTracking", name = "ClickTracking", required = false)
                    List<ClickTracking> clickTrackings;

                }

                @Root(name = "ClickTracking")
                public static class ClickTracking {
                    /**
                     * VASTParser trims this text before adding it to the video's click-tracking
                     * list.
                     */
                    @Text(required = false)
                    String trackingUrl;

                }

                @Root(name = "CustomClick")
                public static class CustomClick {

                }

                @Root(name = "MediaFile", strict = false)
                public static class MediaFile {

                    /**
                     * If the delivery value contains "streaming", VideoData.delivery is set to 1;
                     * any other value, or none, gives 0.
                     */
                    @Attribute(name = "delivery", required = false)
                    String delivery;

                    @Attribute(name = "type", required = false)
                    String type;

                    /**
                     * Kept as text; it is copied into VideoData only when present, otherwise the
                     * VideoData default stays.
                     */
                    @Attribute(name = "bitrate", required = false)
                    String bitrate;

                    /**
                     * width and height read as 0 when absent, and VASTParser copies them as is.
                     */
                    @Attribute(name = "width", required = false)
                    int width;

                    @Attribute(name = "height", required = false)
                    int height;

                    /**
                     * The media URL; VASTParser trims it and, when caching is on, prefetches it.
                     */
                    @Text(required = false)
                    String mediaUrl;
                }
            }
        }

        @Root(name = "Error", strict = false)
        public static class Error {
            /**
             * Added to the video's error events without trimming.
             */
            @Text(required = false)
            String errorUrl;
        }


        @Root(strict = false)
        @Path("Impression")
        public static class Impression {

            /**
             * Each impression's text is appended to impressionEvents in document order.
             */
            @Text(required = false)
            String impressionUrl;
        }

        @Root(name = "AdSystem", strict = false)
        public static class AdSystem {

            /**
             * The element text, trimmed into VideoData.adSystem.
             */
            @Text(required = false)
            String systemName;
        }
    }
}
