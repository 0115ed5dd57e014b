// Stand-in for the ad SDK's ad listener interface. This is a stand-in, not the SDK.
package unnamed;

/**
 * Events of one ad, each naming the ad it concerns.
 */
public interface AdListener {
    void onAdClicked(AdItem adItem);

    void onAdDismissed(AdItem adItem);

    void onAdError(AdItem adItem, AdError adError);

    void onAdReady(AdItem adItem);

    void onAdDisplayed(AdItem adItem);
}
