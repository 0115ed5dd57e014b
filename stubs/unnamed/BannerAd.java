// Stand-in for the ad SDK's banner view. This is a stand-in, not the SDK: it fetches nothing and
// stays an empty view, a banner's height (AdSize.BANNER, 50 dp) high, hidden until load() and
// again after destroy().
package unnamed;

import android.content.Context;
import android.view.View;

public class BannerAd extends View {
    public BannerAd(Context context, String placementId, AdSize adSize) {
        super(context);
        setVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(50 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    public void load() {
        setVisibility(VISIBLE);
    }

    public void destroy() {
        setVisibility(GONE);
    }
}
