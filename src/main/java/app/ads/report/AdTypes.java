/*
 * Holds a global enabled switch and the ad formats, each with the label used in reporting; SPLASH,
 * for example, has the label "Splash".
 */
package app.ads.report;

public class AdTypes {

    public static boolean enabled = true;

    public enum AdFormat {
        INTER("Interstitial"),
        REWARD("Rewarded"),
        REWAED_INTERSTITIAL("RewardedInterstitial"),
        BANNER("Banner"),
        NATIVE("Native"),
        SPLASH("Splash"),
        MREC("Mrec");

        public String label;

        AdFormat(String label) {
            this.label = label;
        }
    }

}
