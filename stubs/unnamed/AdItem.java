// Stand-in for the ad SDK's ad item, handed to AdListener callbacks. This is a stand-in, not the
// SDK.
package unnamed;

public class AdItem {
}
