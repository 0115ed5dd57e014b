// Stand-in for the ad SDK's error type, handed to AdListener.onAdError. This is a stand-in, not
// the SDK; the stand-in ads never fail, so nothing creates one.
package unnamed;

public class AdError {
}
