// Stand-in for the ad SDK's banner view. This is a stand-in, not the SDK: it fetches nothing and
// stays an empty view, hidden until load() and again after destroy().
package unnamed;

import android.content.Context;
import android.view.View;

public class BannerAd extends View {
    public BannerAd(Context context, String placementId, AdSize adSize) {
        super(context);
        setVisibility(GONE);
    }

    public void load() {
        setVisibility(VISIBLE);
    }

    public void destroy() {
        setVisibility(GONE);
    }
}
