// Stand-in for the ad SDK's interstitial ad. This is a stand-in, not the SDK: load() makes it
// ready at once and show() shows nothing, it only reports the ad as displayed and then dismissed.
package unnamed;

import android.content.Context;

public class InterstitialAd {
    private final AdItem adItem = new AdItem();
    private AdListener adListener;
    private boolean loaded = false;

    public InterstitialAd(Context context, String placementId) {
    }

    public void load() {
        loaded = true;
        if (adListener != null) {
            adListener.onAdReady(adItem);
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * An interstitial is shown once; it must be loaded again before the next show. Nothing
     * happens when it is not loaded.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (adListener != null) {
            adListener.onAdDisplayed(adItem);
            adListener.onAdDismissed(adItem);
        }
    }
}
