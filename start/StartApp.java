/*
 * Hosts the app under Robolectric from its launcher, runs a scripted list of user actions against
 * it, and records screenshots and log lines after each one. start() calls TestApp.startApp. It
 * then passes each action to run(), waits with TestApp.settle, and calls report(), so output
 * reflects what background tasks and animations posted. find and findByText both look first in a
 * showing popup, then in a showing dialog, then in the activity. The main field is replaced by the
 * restart and notification actions, so later actions act on the newest MainActivity.
 */
package church.project.dailybible;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import church.project.dailybible.app.main.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.time.LocalDate;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import wikistub.WikiStub;

/**
 * The app's start here: Robolectric hosts it as Android would, from the launcher, against the
 * server that -Ddailybible.server names (the wiki's stand-in, see README). Then it runs the actions
 * of -Dactions ("a;b;c", listed in README) and writes target/start/NN-action.png after each (with
 * -dialog.png and -popup.png for what is open over the page) and target/start/app.log.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * The path is relative to the working directory; start() creates it before the first
     * screenshot.
     */
    private final File out = new File("target/start");
    private MainActivity main;
    /**
     * Counts reports, giving each file its prefix: the first report is 00-start and the first
     * action 01. Past 99 the prefix grows to three digits, since %02d only sets a minimum width.
     */
    private int shot;
    /**
     * The toast text that was logged last, compared by identity in report so the same toast object
     * is not logged again by later reports.
     */
    private CharSequence lastToast;

    @Test
    public void start() throws Exception {
        out.mkdirs();
        // When set, wiki.dir is the server's data folder. Its audio files are registered with the
        // media player before the app starts, and the wikidata action writes into it.
        String wikiDir = System.getProperty("wiki.dir");
        if (wikiDir != null) {
            TestApp.registerAudio(new File(wikiDir));
        }
        main = TestApp.startApp();
        report("start");
        // An empty or unset property yields one empty string, which the isEmpty check skips;
        // "menu:x;back" yields two actions.
        for (String action : System.getProperty("actions", "").split(";")) {
            if (!action.trim().isEmpty()) {
                Log.d("LOG_APP", "START ACTION: " + action.trim());
                // The limit of 3 keeps any further colons in the last part: "link:txtLecture:John
                // 3:16" gives click target "txtLecture" and link text "John 3:16".
                run(action.trim().split(":", 3));
                TestApp.settle();
                report(action.trim());
            }
        }
        try (PrintWriter log = new PrintWriter(new File(out, "app.log"), "UTF-8")) {
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                // Only LOG_APP lines are kept, which include the START lines this class writes.
                if (item.tag.equals("LOG_APP")) {
                    log.println(item.msg);
                }
            }
        }
    }

    private void run(String[] a) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        switch (a[0]) {
            case "click":
                find(a[1]).performClick();
                break;
            case "tap":
                View target = findByText(a[1]);
                if (target == null) {
                    throw new IllegalArgumentException("no view shows " + a[1]);
                }
                target.performClick();
                break;
            case "menu":
                ((Toolbar) main.findViewById(R.id.tool_bar)).getMenu().performIdentifierAction(id(a[1]), 0);
                break;
            case "drawer":
                ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
                TestApp.settle();
                if (a.length > 1) {
                    RecyclerView list = main.findViewById(R.id.RecyclerView);
                    // The index counts from adapter position 1, so drawer:0 clicks the row at
                    // adapter position 1.
                    list.findViewHolderForAdapterPosition(Integer.parseInt(a[1]) + 1).itemView.performClick();
                    // The app closes the drawer animated, which never ends under Robolectric.
                    ((DrawerLayout) main.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START, false);
                }
                break;
            case "link":
                TestApp.clickLink((TextView) find(a[1]), a[2]);
                break;
            case "item":
                // The row view is built fresh from the adapter and passed with its position as
                // both position and id.
                ListView list = a[1].equals("dialog") ? ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()
                        : (ListView) find(a[1]);
                int position = Integer.parseInt(a[2]);
                list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
                break;
            case "tab":
                ((TabLayout) find("tabLayoutVerse")).getTabAt(Integer.parseInt(a[1])).select();
                break;
            case "back":
                main.onBackPressed();
                break;
            case "home":
                // Takes the same activity through the lifecycle of leaving for the home screen and
                // coming back, without recreating it.
                TestApp.mainController.pause().stop().restart().start().resume();
                break;
            case "offline":
            case "online":
                TestApp.setConnected(a[0].equals("online"));
                break;
            case "dismiss":
                // When a popup is showing it alone is closed, so one dismiss closes at most one
                // window.
                Dialog dialog = ShadowDialog.getLatestDialog();
                PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                } else if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            case "restart":
                // The old activity is destroyed before startApp runs the splash again, and main
                // then points at the new MainActivity.
                TestApp.mainController.pause().stop().destroy();
                main = TestApp.startApp();
                break;
            case "wikidata":
                // Rewrites the sample data for today into wiki.dir with the given argument; it
                // needs wiki.dir to be set.
                WikiStub.writeSampleData(new File(System.getProperty("wiki.dir")), a[1], LocalDate.now());
                break;
            case "install":
                TestApp.installApp(a[1]);
                break;
            case "alarm":
                // Runs the alarm MainActivity scheduled, then logs the title and text of every
                // posted notification.
                TestApp.runDailyAlarm();
                for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
                    Log.d("LOG_APP", "START NOTIFICATION: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
                }
                break;
            case "notification":
                // Opens a new MainActivity from the first notification's content intent and logs
                // the day, month and year it read from it.
                Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
                main = Robolectric.buildActivity(MainActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
                Log.d("LOG_APP", "START OPENED FROM NOTIFICATION: " + main.isCallFromService() + " " + main.notificationDayNumber
                        + "/" + main.notificationMonthNumber + "/" + main.notificationYearNumber);
                break;
            default:
                // An unknown action name ends the run with this exception.
                throw new IllegalArgumentException("unknown action " + a[0]);
        }
    }

    private int id(String name) {
        // getIdentifier gives 0 for an unknown name.
        return main.getResources().getIdentifier(name, "id", main.getPackageName());
    }

    /** The view with that id in the open popup or dialog, else in the activity. */
    private View find(String name) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing() && popup.getContentView().findViewById(id(name)) != null) {
            return popup.getContentView().findViewById(id(name));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            // The dialog's lists are scrolled first so that a footer with this id is in the view
            // tree when it is looked up.
            scrollListsToEnd(dialog.getWindow().getDecorView(), id(name));
            if (dialog.findViewById(id(name)) != null) {
                return dialog.findViewById(id(name));
            }
        }
        return main.findViewById(id(name));
    }

    /** A list's footer is in the view tree only while it is on screen: scrolls there when it is not. */
    private void scrollListsToEnd(View root, int id) {
        // Recursion stops at any subtree that already holds the id. Each ListView met is scrolled
        // to its last item and settled instead of being searched.
        if (root.findViewById(id) == null && root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View child = ((android.view.ViewGroup) root).getChildAt(i);
                if (child instanceof ListView) {
                    ((ListView) child).setSelection(((ListView) child).getCount() - 1);
                    TestApp.settle();
                } else {
                    scrollListsToEnd(child, id);
                }
            }
        }
    }

    /** The view showing that text, in the open popup or dialog first, else in the activity. */
    private View findByText(String text) {
        ArrayList<View> found = new ArrayList<>();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (popup != null && popup.isShowing()) {
            // FIND_VIEWS_WITH_TEXT matches a view's shown text, case-insensitively and as a
            // substring, and the first match found wins.
            popup.getContentView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        }
        if (found.isEmpty() && dialog != null && dialog.isShowing()) {
            dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        }
        if (found.isEmpty()) {
            main.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        }
        return found.isEmpty() ? null : found.get(0);
    }

    /** Screenshots, and the log lines of what the action started and toasted. */
    private void report(String action) throws Exception {
        // Characters other than letters, digits, underscore and hyphen become underscores: shot 3
        // with "link:txt:John 3:16" gives "03-link_txt_John_3_16".
        String name = String.format("%02d-%s", shot++, action.replaceAll("[^A-Za-z0-9_-]", "_"));
        draw(main.getWindow().getDecorView(), name + ".png");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            draw(dialog.getWindow().getDecorView(), name + "-dialog.png");
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            draw(popup.getContentView(), name + "-popup.png");
        }
        Intent started;
        // Drains every intent the activity started since the last report, so each is logged once.
        // A chooser-style intent's inner EXTRA_INTENT is logged with its extras.
        while ((started = shadowOf(main).getNextStartedActivity()) != null) {
            Intent inner = started.getParcelableExtra(Intent.EXTRA_INTENT);
            Log.d("LOG_APP", "START STARTED: " + started + (inner != null ? " " + inner + " " + inner.getExtras() : ""));
        }
        if (ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast() != lastToast) {
            lastToast = ShadowToast.getTextOfLatestToast();
            Log.d("LOG_APP", "START TOAST: " + lastToast);
        }
    }

    private void draw(View view, String file) throws Exception {
        // A view not yet laid out has zero size, and Bitmap.createBitmap rejects zero dimensions,
        // so nothing is drawn for it.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // A new ARGB bitmap is fully transparent; filling it white gives the PNG an opaque
        // background behind the drawn views.
        bitmap.eraseColor(Color.WHITE);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(new File(out, file))) {
            // PNG is lossless, so the quality value 100 is ignored by compress.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
