/*
 * Both methods build and show an AlertDialog on the given activity in the app's dialog style;
 * cancelable decides whether Back or an outside tap closes it. In the share dialog, the positive
 * button goes to Utilities.shareMyApp and the negative button only closes. The suggestion dialog
 * turns two parallel string-array resources into AppSuggest items and lists them through
 * AppSuggestAdapter.
 */
package church.project.dailybible.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

import church.project.dailybible.R;
import church.project.dailybible.adapter.AppSuggestAdapter;

import java.util.ArrayList;

/**
 * Popups shown at start and from the passage popup: sharing the app, and the suggested apps.
 */
public class AppStartUtils {

    public static void showSharePopup(final Activity activity, boolean cancelable) {
        new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                .setTitle("Chia s\u1ebb \u1ee9ng d\u1ee5ng")
                .setMessage("N\u1ebfu b\u1ea1n th\u1ea5y \u1ee9ng d\u1ee5ng h\u1eefu \u00edch, h\u00e3y chia s\u1ebb cho b\u1ea1n b\u00e8 v\u00e0 ng\u01b0\u1eddi th\u00e2n c\u00f9ng h\u1ecdc L\u1eddi Ch\u00faa m\u1ed7i ng\u00e0y.")
                .setCancelable(cancelable)
                .setPositiveButton("Chia s\u1ebb", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Utilities.shareMyApp(activity);
                    }
                })
                .setNegativeButton("\u0110\u1ec3 sau", null)
                .show();
    }

    /** The apps of app_suggest_package_array; tapping one opens its store page. */
    public static void showAppSuggestPopup(final Activity activity, boolean cancelable) {
        // Names are read by the package index, so the name array needs at least as many entries as
        // the package array, or the loop throws ArrayIndexOutOfBoundsException.
        String[] packages = activity.getResources().getStringArray(R.array.app_suggest_package_array);
        String[] names = activity.getResources().getStringArray(R.array.app_suggest_name_array);
        final ArrayList<AppSuggest> apps = new ArrayList<>();
        for (int i = 0; i < packages.length; i++) {
            AppSuggest app = new AppSuggest();
            app.setName(names[i]);
            app.setAppPackageName(packages[i]);
            // Every item gets the same drawable, fetched again for each item.
            app.setIcon(ContextCompat.getDrawable(activity, R.drawable.ic_app_suggest));
            apps.add(app);
        }
        new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                .setTitle("\u1ee8ng d\u1ee5ng \u0111\u1ec1 xu\u1ea5t")
                .setCancelable(cancelable)
                .setAdapter(new AppSuggestAdapter(activity, R.layout.list_item_app_suggest, apps), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row's position and matches apps because the adapter
                        // is built from that same list. With no app able to handle the store URI,
                        // startActivity throws ActivityNotFoundException.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + apps.get(which).getAppPackageName())));
                    }
                })
                .show();
    }
}
