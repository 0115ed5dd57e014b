/*
 * Entry screen that computes the app's signature hash, starts loading an interstitial ad and fills
 * a grid of promoted apps. When online, GridItem.getItems() seeds appList, and FetchAppsTask posts
 * this package name to a promo server in the background and appends each returned entry. When the
 * task completes, a grid is built if the list has entries, and taps open that app's store page.
 * Offline, the no-internet view is shown, and the task still runs but skips the request. goNext
 * opens MainActivity, goExit tears the app down, and back does nothing.
 */
package app.alert.notification.lockscreen;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseActivity;
import unnamed.ExitActivity;
import unnamed.GridItem;
import unnamed.GridAdapter;
import unnamed.InterstitialAd;

public class StartActivity extends BaseActivity {
    private static final String TAG = StartActivity.class.getSimpleName();
    GridView adGrid;
    private InterstitialAd interstitialAd;
    boolean loaded = false;
    /**
     * Shared by onCreate, the background fetch that appends to it and the grid click handler that
     * indexes it by grid position; the grid adapter is built on this same list.
     */
    ArrayList<GridItem> appList = new ArrayList<GridItem>();
    private LayoutInflater inflater;
    private DisplayMetrics metrics;
    String appSignature = "";
    /**
     * Set in onCreate before the task starts, because isNetworkAvailable reads it from the
     * background thread.
     */
    Context context;

    boolean clickPending = false;

    private final Runnable resetClickFlag = new Runnable() {
        @Override
        public void run() {
            clickPending = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        context = this;
        appSignature = computeSignatureHash();
        setupInterstitialAd();


        metrics = new DisplayMetrics();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
        }

        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if (isNetworkAvailable()) {
            inflater = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The fetch later appends its entries to the list returned here.
            appList = GridItem.getItems();
        } else {
            findViewById(R.id.nointernet).setVisibility(View.VISIBLE);
        }
        // Runs even offline: doInBackground checks the network again and returns without fetching,
        // so appList stays empty and showAppGrid builds nothing.
        new FetchAppsTask().execute("");

    }

    public void goNext(View view) {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * The steps run in this order. The activity is finished, along with its task on API 21 and
     * later, and the task is moved to the back. ExitActivity then starts in a fresh task kept out
     * of recents, and finally the process is killed, so code after killProcess normally never
     * runs.
     */
    public void goExit(View view) {
        finish();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
        }
        moveTaskToBack(true);

        Intent intent = new Intent(this, ExitActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    @Override
    public void onBackPressed() {
        // back is ignored on this screen
    }

    /**
     * Hashes each signing certificate with MD5 and Base64-encodes it, but only the last
     * certificate's hash survives the loop. Base64 flag 0 appends a line break, which trim
     * removes. With no signatures, hash stays null, trim throws, and the catch leaves the result
     * as the empty string.
     */
    private String computeSignatureHash() {
        String signature = "";
        String hash = null;
        Signature[] sigs;
        try {
            sigs = getPackageManager().getPackageInfo(getPackageName(),
                            PackageManager.GET_SIGNATURES).signatures;
            for (Signature sig : sigs) {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(sig.toByteArray());
                hash = new String(Base64.encode(md.digest(), 0));
            }
            signature = hash.trim();
        } catch (Exception e) {
            e.printStackTrace();

        }
        return signature;
    }

    /**
     * Runs on the task's worker thread. Any failure, such as no response, an unparseable body or a
     * missing "app_list" key, ends in a catch that only prints the stack trace. Entries parsed
     * before the failure stay in appList.
     */
    public void fetchAppList() {
        JSONObject jsonObj = null;
        HttpClient httpClient = new DefaultHttpClient();
        HttpResponse httpResponse = null;
        HttpPost httpPost = null;
        try {
            // The "promo.url" setting points a run at another server, e.g. the stand-in in stubs/.
            httpPost = new HttpPost(System.getProperty("promo.url", "https://promo.example/www/app_alert.php"));

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
            // The form body carries a single "pid" field holding this package name.
            nameValuePairs.add(new BasicNameValuePair("pid", getPackageName()));

            try {
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Execute HTTP Post Request

            try {
                httpResponse = httpClient.execute(httpPost);
            } catch (IOException e) {
                e.printStackTrace();
            }
            String contentAsString = EntityUtils
                    .toString(httpResponse.getEntity());
            Log.w("msg", "" + contentAsString.toString());
            try {
                jsonObj = new JSONObject(contentAsString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The expected shape is an object whose "app_list" array holds objects with
            // "app_name", "package_name" and "infinity_icon" strings; a missing key in any element
            // stops the loop at that element.
            JSONArray jArray = jsonObj.getJSONArray("app_list");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jObj = jArray.getJSONObject(i);
                String appName = jObj.getString("app_name");
                String packageName = jObj.getString("package_name");
                String logo = jObj.getString("infinity_icon");
                GridItem item = new GridItem();
                item.setTitle(appName);
                // The package name is stored through setImageUrl and the icon value through
                // setCaption. The grid click reads getImageUrl as the store id, so these two must
                // stay paired this way.
                item.setImageUrl(packageName);
                item.setCaption(logo);
                appList.add(item);
            }

        } catch (ClientProtocolException e) {

            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();


        } catch (JSONException e) {
            e.printStackTrace();


        } catch (Exception e) {

            e.printStackTrace();


        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        // For request code 112, every result that still lacks storage access triggers another
        // request for it.
        switch (requestCode) {
            case 112:
                boolean permissionGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

                if (!permissionGranted) {
                    ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, 112);
                }
                break;
            default:
                break;

        }
    }

    private void setupInterstitialAd() {
        interstitialAd = new InterstitialAd(this, getString(R.string.inst_placement));
        interstitialAd.load();
    }

    class FetchAppsTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String appResult = null;
            if (isNetworkAvailable()) {
                fetchAppList();
            }

            // appResult stays null, so onPostExecute always receives null and showAppGrid works
            // from appList alone.
            return appResult;
        }

        @Override
        protected void onPostExecute(String s) {

            showAppGrid(s);
        }

        protected void showAppGrid(String s) {
            // With an empty list, no adapter or click listener is attached.
            if (appList.size() > 0) {
                final GridAdapter gridAdapter = new GridAdapter(StartActivity.this, appList);
                adGrid = (GridView) findViewById(R.id.adGrid);
                adGrid.setAdapter(gridAdapter);
                adGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Clicks act only when the list has at least two entries. The market: URI
                        // needs a store app to handle it; without one, ActivityNotFoundException
                        // falls back to the web page for the same package id.
                        if (appList.size() > 1) {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appList.get(position).getImageUrl().toString())));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appList.get(position).getImageUrl().toString())));
                            }
                        }
                    }
                });

            }
        }
    }

    protected boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns true only for an active network that reports itself connected; with no active
        // network the result is false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

}
