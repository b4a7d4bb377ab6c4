/*
 * Stateless static helpers that each ask the platform for one answer or start one intent, plus
 * date helpers that are pure arithmetic and formatting. getQuarterFromMonth and getDayKey give the
 * names and keys under which the quarterly files are fetched and read, so they must stay
 * consistent with those files.
 */
package church.project.dailybible.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import church.project.dailybible.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Helpers shared by the screens: connectivity, fragments, intents and the date rules of the
 * quarterly files.
 */
public class Utilities {

    public static boolean hasConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network the lookup gives null, which counts as disconnected.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean checkConnection(Context context) {
        return hasConnection(context);
    }

    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by class name among the running services the activity manager reports;
        // Integer.MAX_VALUE asks for all of them. From Android O on, that list holds only this
        // app's own services.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the fragment in the main container and puts it on the back stack, so Back returns to
     * the page before it.
     */
    public static void replaceFragment(Fragment fragment, Context context) {
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .addToBackStack(null)
                .commit();
    }

    public static void sendEmail(Context context, String email, String subject) {
        // The mailto URI limits the chooser to apps that handle email.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        context.startActivity(Intent.createChooser(intent, "G\u1eedi g\u00f3p \u00fd"));
    }

    public static void shareMyApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        context.startActivity(Intent.createChooser(intent, "Chia s\u1ebb \u1ee9ng d\u1ee5ng"));
    }

    public static boolean checkAppInstalled(Context context, String packageName) {
        try {
            // The lookup throws NameNotFoundException for a package that is not installed, which
            // is read as false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Months 1-3 are quarter 1, 4-6 quarter 2, and so on. */
    public static int getQuarterFromMonth(int month) {
        // Integer division groups months in threes: month 5 gives (5-1)/3+1 = 2, and month 12
        // gives 11/3+1 = 4. Months outside 1 to 12 are not rejected and give quarters outside 1 to
        // 4.
        return (month - 1) / 3 + 1;
    }

    public static int numberOfDaysInMonth(int month, int year) {
        Calendar calendar = Calendar.getInstance();
        // clear drops the current time fields, so only the year and month set next decide the
        // result.
        calendar.clear();
        // Calendar months start at 0, hence month - 1; getActualMaximum then gives 28 or 29 for
        // February depending on the year.
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** A day as the quarterly files key it: "YYYY-MM-DD". */
    public static String getDayKey(int year, int month, int day) {
        // Month 3 and day 7 become year-03-07; the year itself is not padded.
        return year + "-" + getStringFromNumber(month) + "-" + getStringFromNumber(day);
    }

    /** Two digits, as the keys of the quarterly files write months and days: 5 gives "05". */
    public static String getStringFromNumber(int number) {
        // Locale.US keeps the digits ASCII whatever the device locale.
        return String.format(Locale.US, "%02d", number);
    }
}
