/*
 * Previews wallpapers in a full-screen pager that opens at the position passed by the caller, with
 * a lock-screen-style clock and date over it. A background task builds the time, weekday and month
 * strings, following the "TimeFormat" preference, then writes them into the labels on the UI
 * thread. The set-wallpaper button stores the id of the page in view under "imageid" and returns
 * result 10; cancel just closes with no result set.
 */
package app.alert.notification.lockscreen;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.alert.notification.lockscreen.customviews.TextViewFontIOS;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.WallpaperPagerAdapter;
import unnamed.PrefsHelper;
import unnamed.DisplayUtils;

public class ShowWallpagerActivity extends Activity implements View.OnClickListener {
    private Typeface dayFont;
    /**
     * Index into wallpaperIds of the page in view. It starts from the "position" extra and changes
     * on every page selection, so the button saves whichever page is showing.
     */
    private int currentPosition;
    private String monthName;
    private ViewPager pager;
    private TextViewFontIOS wallpaperButton;
    private Typeface timeFont;
    private String weekdayName;
    private TextView timeLabel;
    private TextViewFontIOS cancelButton;
    private String dayOfWeekInMonth;
    private TextView dayLabel;
    private String timeString;
    private String dayOfMonth;
    private String hour;
    private WallpaperPagerAdapter pagerAdapter;
    private List<String> wallpaperIds;
    private String amPmText;
    private TextView amLabel;

    /**
     * Needs pager and dayLabel already bound, which holds because onCreate calls this after
     * setContentView has run onContentChanged.
     */
    private void setupPager() {
        wallpaperIds = DisplayUtils.getWallpaperIds();
        pagerAdapter = new WallpaperPagerAdapter(this, wallpaperIds);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(currentPosition);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        this.timeFont = Typeface.createFromAsset(getAssets(), "fonts/bold-font.ttf");
        this.dayFont = Typeface.createFromAsset(getAssets(), "fonts/bold-font.ttf");

        // A stored name of "0" shows the default unlock hint. Either text is temporary, because
        // the task's result overwrites dayLabel with the date.
        if (PrefsHelper.getString(this, "name").equalsIgnoreCase("0")) {
            dayLabel.setText(getResources().getString(R.string.press_home_to_unlock));
        } else {
            dayLabel.setText(PrefsHelper.getString(this, "name"));
        }

        // The task's onPostExecute runs on the UI thread, where the labels it fills must be
        // updated.
        new LoadTimeTask().execute();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.show_wallpager_activity);
        // Falls back to the first wallpaper when no position extra is present.
        currentPosition = getIntent().getIntExtra("position", 0);

        setupPager();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        this.pager = (ViewPager) findViewById(R.id.vpg_activity_selectwallpaper);
        this.timeLabel = (TextView) findViewById(R.id.txv_activity_selectwallpaper_time);
        this.dayLabel = (TextView) findViewById(R.id.txv_activity_selectwallpaper_day);
        this.amLabel = (TextView) findViewById(R.id.txv_activity_selectwallpaper_am);
        this.cancelButton = (TextViewFontIOS) findViewById(R.id.tv_cancel);
        this.wallpaperButton = (TextViewFontIOS) findViewById(R.id.tv_wallpager);

        this.cancelButton.setOnClickListener(this);
        this.wallpaperButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == cancelButton) {
            finish();
        } else if (view == wallpaperButton) {
            // The id is saved before setResult so the grid screen can read it from preferences
            // when it receives result 10; currentPosition must lie within wallpaperIds.
            PrefsHelper.putString(this, "imageid", String.valueOf(wallpaperIds.get(currentPosition)));
            setResult(10, getIntent());
            finish();
        }
    }

    /**
     * commit writes synchronously; the only call here runs inside doInBackground, off the UI
     * thread.
     */
    public static void setSoundEnabled(Context context, boolean soundEnabled) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sound_pokemon", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("onsound", soundEnabled);
        editor.commit();
    }

    class LoadTimeTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {
            timeFont = Typeface.createFromAsset(getAssets(), "fonts/bold-font.ttf");
            dayFont = Typeface.createFromAsset(getAssets(), "fonts/bold-font.ttf");
            Calendar calendar = Calendar.getInstance();
            int dayOfWeekInMonthInt = calendar.get(Calendar.DAY_OF_WEEK_IN_MONTH);
            // HOUR is the 12-hour field from 0 to 11, so noon and midnight give 0; the padding
            // below turns 9 into "09" and 0 into "00".
            int hourInt = calendar.get(Calendar.HOUR);
            calendar.get(Calendar.DAY_OF_WEEK);
            dayOfMonth = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
            dayOfWeekInMonth = String.valueOf(dayOfWeekInMonthInt);
            hour = String.valueOf(hourInt);
            if (hour.length() < 2) {
                hour = "0" + hour;
            }
            if (dayOfWeekInMonth.length() < 2) {
                dayOfWeekInMonth = "0" + dayOfWeekInMonth;
            }


            Date time = new Date();
            timeString = new SimpleDateFormat("h:mm").format(time);
            amPmText = new SimpleDateFormat("a").format(time);

            // The defaults above already give 12-hour text plus an AM/PM marker, and "Yes"
            // recomputes the same. Only "No" switches to 24-hour "H:mm" with no marker, so 14:05
            // shows "14:05" instead of "2:05" and "PM". Any other stored value keeps the 12-hour
            // result.
            if (PrefsHelper.getString(ShowWallpagerActivity.this, "TimeFormat").equalsIgnoreCase("Yes")) {
                time = new Date();
                timeString = new SimpleDateFormat("h:mm").format(time);
                amPmText = new SimpleDateFormat("a").format(time);
            }
            if (PrefsHelper.getString(ShowWallpagerActivity.this, "TimeFormat").equalsIgnoreCase("No")) {
                time = new Date();
                timeString = new SimpleDateFormat("H:mm").format(time);
                amPmText = "";
            }


            // The month comes from the calendar snapshot taken above and the weekday from a fresh
            // Date; both use the default locale's names.
            monthName = new SimpleDateFormat("MMMM").format(calendar.getTime());

            weekdayName = new SimpleDateFormat("EEEE").format(new Date());

            setSoundEnabled(ShowWallpagerActivity.this, true);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The fields were written on the worker thread and are read here only after the task
            // has finished.
            showTimeInfo(aVoid);
        }



        protected void showTimeInfo(Void voidPar){
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    final Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            timeLabel.setTypeface(timeFont);
                            // With a Vietnamese default locale the day number goes before the
                            // month, as in "weekday, 5 month"; otherwise it follows it, as in
                            // "weekday, month 5". Only the second branch sets the day typeface.
                            boolean isVN = Locale.getDefault().getLanguage().equals("vi");
                            timeLabel.setText(timeString);
                            amLabel.setText(String.valueOf(amPmText));

                            if (isVN) {
                                dayLabel.setText(weekdayName + ", " + dayOfMonth + " " + monthName);
                            } else {
                                dayLabel.setText(weekdayName + ", " + monthName + " " + dayOfMonth);
                                dayLabel.setTypeface(dayFont);

                            }
                        }
                    });
                    // run() executes on the calling (UI) thread
                    thread.run();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
