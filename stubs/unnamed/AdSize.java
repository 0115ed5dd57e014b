// Stand-in for the ad SDK's banner size. This is a stand-in, not the SDK.
package unnamed;

public class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
