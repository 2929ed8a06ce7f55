package com.telrodex.android.nsreminder.demo;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Application class that holds global flags and version info, applies the saved language and
 * offers helpers used by several screens.
 */
public class MyApp extends Application {

    //define versions
    public static final Boolean isDemoVersion = true;
    /**
     * Both flags are compile-time constants set to true, so every branch that tests them is fixed.
     */
    public static final Boolean isFullVersion = true;

    //variables used as internal globals
    public static String appVersionName = "";
    public static final String androidRelease = Build.VERSION.RELEASE;
    public static final String deviceManufacturer = Build.MANUFACTURER;
    public static final String deviceModel = Build.MODEL;

    //variables used as external globals
    public static String appVersion = "";
    public static String marketPackageName = "com.android.vending";
    public static final int sdkVersion = Build.VERSION.SDK_INT;

    /**
     * Formats the hour and minute for today's date as "HH:mm" or "hh:mm a", following the device's
     * 24 hour setting, in lower case, e.g. 14 and 5 give "14:05" or "02:05 pm".
     */
    public static String formatTime(int hour, int minute, Context c) {

        SimpleDateFormat fmt;
        if (DateFormat.is24HourFormat(c)) {
            fmt = new SimpleDateFormat("HH:mm", Locale.getDefault());
        } else {
            fmt = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        }
        
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);

        return fmt.format(cal.getTime()).toLowerCase(Locale.getDefault());
    }

    /**
     * Returns writable vold storage mount points taken from the output of the "mount" command; if
     * none are found, the default external storage folder is returned.
     */
    public static HashSet<String> getMountedStorageDirs(Context c) {

        // Set to collect mount points in
        HashSet<String> out = new HashSet<String>();

        // Build process to read into buffer	
        Process mountVol = null;
        String mountResult = "";

        try {

            mountVol = new ProcessBuilder()
                    .command("mount")
                    .redirectErrorStream(true)
                    .start();
            // Waits for the process before reading; a large output that fills the pipe could block
            // the process before it ends.
            mountVol.waitFor();

            InputStream inputStream = mountVol.getInputStream();
            byte[] buffer = new byte[1024];

            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                // Each chunk is decoded on its own with the default charset, so a multi-byte
                // character split across two reads may be garbled.
                mountResult = mountResult + new String(buffer, 0, count);
            }
            inputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Split the lines in mounted
        String[] lines = mountResult.split("\n");

        for (String line : lines) {
            // Skip asec filesystems
            boolean isAsec = line.toLowerCase(Locale.US).contains("asec");

            // Keep only writable vold mounts with a known filesystem
            boolean isVold = line.matches("(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*");

            if (!isAsec && isVold) {

                // Separate the line by spaces
                String[] details = line.split(" ");

                for (String detail : details) {

                    // Choose every line starting with / and not containing vold
                    if (detail.startsWith("/") && !detail.toLowerCase(Locale.US).contains("vold")) {
                        // Add the mount point to the collection, in case it is not already
                        out.add(detail);
                    }
                }
            }
        }

        // Ensures the set is never empty, so the storage picker always has at least one entry.
        if (out.size() == 0) {
            // Add the default state
            out.add(Environment.getExternalStorageDirectory().toString());
        }

        // Return the result
        return out;
    }

    //show a toast message
    public static void showToast(Context c, int messageId, int duration) {
        Toast.makeText(c, messageId, duration).show();
    }

    //use differet API to create alarm
    public static void scheduleAlarm(Context c, Long timeAtEvent, PendingIntent pendingIntentAlarm) {

        AlarmManager alarms = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);

        //setExact is available from API level 19, setExactAndAllowWhileIdle from 23
        if (sdkVersion < 19) {
            alarms.set(AlarmManager.RTC_WAKEUP, timeAtEvent, pendingIntentAlarm);
        }

        if (sdkVersion >= 19 && sdkVersion < 23) {
            alarms.setExact(AlarmManager.RTC_WAKEUP, timeAtEvent, pendingIntentAlarm);
        }

        if (sdkVersion >= 23) {
            alarms.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeAtEvent, pendingIntentAlarm);
        }

    }

    //receive and apply user locale
    public static void applyLocale(Configuration config, Context c) {
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(c);
        // Falls back to "en" when no language has been saved.
        String lang = mPreferences.getString("langSelected", "en");
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        // Works on a copy so the passed configuration object is not changed.
        Configuration conf = new Configuration(config);
        conf.locale = myLocale;
        c.getResources().updateConfiguration(conf, c.getResources().getDisplayMetrics());
    }

    //compatibility method for transparency
    public static void setViewsAlpha(ImageView v, ImageButton b, int alpha) {

        //set transparency compatible with older devices
        if (v != null) {
            // API 16 and up use setImageAlpha; older versions use the older setAlpha(int), which
            // takes the same 0 to 255 range.
            if (MyApp.sdkVersion >= 16) {
                v.setImageAlpha(alpha);
            } else {
                v.setAlpha(alpha);
            }
        }

        if (b != null) {
            if (MyApp.sdkVersion >= 16) {
                b.setImageAlpha(alpha);
            } else {
                b.setAlpha(alpha);
            }
        }
    }

    //check if app has launcher intent
    public static boolean hasLaunchIntent(Context c, String packageName) {

        // True only when the package has a launch intent and at least one activity can take it.
        PackageManager pManager = c.getPackageManager();

        // Grab the intent. Pull it out now to only call getLaunchIntentForPackage once.
        Intent launchIntent = pManager.getLaunchIntentForPackage(packageName);

        if (launchIntent != null) {
            // We've got a launch intent, check whether we can launch activity
            List<ResolveInfo> activityList = pManager.queryIntentActivities(launchIntent, PackageManager.MATCH_DEFAULT_ONLY);
            //if the activity-list-size is > 0 we have
            //an activity we can start.
            if (activityList.size() > 0) return true;
        }
        //default return statement
        return false;
    }

    /**
     * Reapplies the saved language after any configuration change, such as rotation, which would
     * otherwise bring back the system locale.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(MyApp.this);
        String lang = mPreferences.getString("langSelected", "en");
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration conf = new Configuration(newConfig);
        conf.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(conf, getBaseContext().getResources().getDisplayMetrics());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //preload user locale
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        Configuration conf = new Configuration(getBaseContext().getResources().getConfiguration());
        // An empty default marks "no language saved yet", unlike the "en" default used elsewhere.
        String lang = sp.getString("langSelected", "");

        //if user lang is not present then take from device
        if (lang == "") {

            //check if device lang has a translation
            lang = Locale.getDefault().getLanguage();
            // Device languages other than it, fr or es fall back to "en", e.g. "de" gives "en".
            String translatedLang = "en";

            if (lang.equals("en")) {
                translatedLang = "en";
            }
            if (lang.equals("it")) {
                translatedLang = "it";
            }
            if (lang.equals("fr")) {
                translatedLang = "fr";
            }
            if (lang.equals("es")) {
                translatedLang = "es";
            }

            Locale myLocale = new Locale(translatedLang);
            Locale.setDefault(myLocale);
            conf.locale = myLocale;
            getBaseContext().getResources().updateConfiguration(conf, getBaseContext().getResources().getDisplayMetrics());

            // Stores the chosen language so later starts take the else branch.
            sp.edit().putString("langSelected", translatedLang).apply();
        } else {
            Locale myLocale = new Locale(lang);
            Locale.setDefault(myLocale);
            conf.locale = myLocale;
            getBaseContext().getResources().updateConfiguration(conf, getBaseContext().getResources().getDisplayMetrics());
        }

        //get and assign as global app version
        try {
            MyApp.appVersionName = "";
            MyApp.appVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            MyApp.appVersion = "";
            // Falls back to an empty string if the package lookup fails.
            MyApp.appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ne) {
            ne.printStackTrace();
        }

    }
}
