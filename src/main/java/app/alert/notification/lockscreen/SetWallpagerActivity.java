/*
 * Shows a grid of wallpapers with banner and interstitial ads. Tapping an item opens
 * ShowWallpagerActivity at that position; when it returns result 10, the wallpaper whose id it
 * stored under "imageid" is applied and this screen closes. Back shows a loaded interstitial first
 * and finishes once it is dismissed.
 */
package app.alert.notification.lockscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import unnamed.WallpaperAdapter;
import unnamed.PrefsHelper;
import unnamed.DisplayUtils;
import unnamed.AdItem;
import unnamed.AdError;
import unnamed.AdSize;
import unnamed.BannerAd;
import unnamed.InterstitialAd;
import unnamed.AdListener;

public class SetWallpagerActivity extends Activity {

    private GridView mlstWallpager;
    private WallpaperAdapter mWallpagerAdapter;
    private BannerAd bannerAd;
    private InterstitialAd interstitialAd;

    @Override
    protected void onDestroy() {
        // Releases the banner that onCreate attached to the adView container.
        bannerAd.destroy();
        super.onDestroy();
    }

    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this, getString(R.string.inst_placement));
        // Called from onCreate and again after each dismissal, so a fresh ad is requested for the
        // next back press.
        interstitialAd.load();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_wallpager_layout);
        // The banner is placed in the adView container before loading, so it shows in place once
        // an ad arrives.
        bannerAd = new BannerAd(this, getString(R.string.banner_placement), AdSize.BANNER);
        LinearLayout bannerAdLay = (LinearLayout) findViewById(R.id.adView);
        bannerAdLay.addView(bannerAd);
        bannerAd.load();
        loadInterstitial();

        setupGrid();

    }

    private void setupGrid() {
        mlstWallpager = (GridView) findViewById(R.id.gr_listWallpager);

        // The detail screen indexes DisplayUtils.getWallpaperIds() with the tapped position, so
        // this list and that one must keep the same order.
        mWallpagerAdapter = new WallpaperAdapter(this, DisplayUtils.getWallpapers());

        mlstWallpager.setAdapter(mWallpagerAdapter);

        mlstWallpager.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(SetWallpagerActivity.this, ShowWallpagerActivity.class);
                i.putExtra("position", position);
                startActivityForResult(i, 10);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Without a loaded interstitial the screen closes at once; nothing waits for loading to
        // finish.
        if (interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClicked(AdItem adItem) {

                }

                @Override
                public void onAdDismissed(AdItem adItem) {
                    // Finishing waits for dismissal, so this screen stays behind the ad until the
                    // user closes it.
                    loadInterstitial();
                    finish();
                }

                @Override
                public void onAdError(AdItem adItem, AdError adError) {

                }

                @Override
                public void onAdReady(AdItem adItem) {

                }

                @Override
                public void onAdDisplayed(AdItem adItem) {

                }
            });
            interstitialAd.show();
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 10 comes from the detail screen's set-wallpaper button, which saved the chosen id
        // first, so reading "imageid" here returns that choice. Result 11 just closes, and a
        // cancel (result 0) keeps the grid open.
        if (resultCode == 10) {
            DisplayUtils.setWallpaper(getApplication(), PrefsHelper.getString(this, "imageid"));
            finish();
        } else if (resultCode == 11) {
            finish();
        }
    }

}
