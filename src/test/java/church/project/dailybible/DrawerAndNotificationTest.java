/*
 * Exercises the navigation drawer, the introduce page, the share popup shown at start, the daily
 * notification alarm and the wake lock of NotificationService under Robolectric. Each test starts
 * the wiki server and launches MainActivity itself through TestApp. Some tests switch connectivity
 * off first, or tear the activity down through TestApp.mainController and relaunch it.
 * Notification checks read the shadow of the system NotificationManager fetched in setUp. Alarm
 * checks read ShadowAlarmManager.
 */
package church.project.dailybible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import church.project.dailybible.app.Introduce.IntroduceFragment;
import church.project.dailybible.app.main.MainActivity;
import church.project.dailybible.services.NotificationService;

import java.time.LocalDate;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/** The share popup, the drawer, the introduce page and the notification. */
@RunWith(RobolectricTestRunner.class)
public class DrawerAndNotificationTest {
    private final LocalDate today = LocalDate.now();
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * System notification service, whose shadow records every posted notification.
     */
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        TestApp.startWiki();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void select(MainActivity main, int position) {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        TestApp.settle();
        ((RecyclerView) main.findViewById(R.id.RecyclerView)).findViewHolderForAdapterPosition(position + 1).itemView.performClick();
        TestApp.settle();
    }

    private static Intent chosen(MainActivity main) {
        // Share and mail actions start through a chooser, whose wrapped intent is carried in
        // EXTRA_INTENT.
        return shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static boolean backShown(MainActivity main) {
        // The back arrow is shown exactly when the DISPLAY_HOME_AS_UP bit is set in the action bar
        // options.
        return (main.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    @Test
    public void drawerItemsDoTheirPartAndTheTitleFollows() {
        MainActivity main = TestApp.startApp();
        assertEquals(6, ((RecyclerView) main.findViewById(R.id.RecyclerView)).getAdapter().getItemCount());
        // Item 1 only shows a toast.
        select(main, 1);
        assertEquals("T\u00ednh n\u0103ng \u0111ang ph\u00e1t tri\u1ec3n.", ShadowToast.getTextOfLatestToast());
        select(main, 2);
        // Item 2 builds a mailto intent with a fixed subject prefix.
        Intent mail = chosen(main);
        assertEquals("mailto:feedback@mail.example", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("H\u1ecdc Bi\u1ebft Ch\u00faa M\u1ed7i Ng\u00e0y - Android"));
        select(main, 3);
        // Item 3 shares the app's store link when online; offline it shows a toast instead.
        assertTrue(chosen(main).getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=church.project.dailybible"));
        TestApp.setConnected(false);
        select(main, 3);
        assertEquals("Vui l\u00f2ng k\u1ebft n\u1ed1i Internet \u0111\u1ec3 s\u1eed d\u1ee5ng t\u00ednh n\u0103ng n\u00e0y.", ShadowToast.getTextOfLatestToast());

        assertFalse(backShown(main));
        // Item 4 replaces content_frame with IntroduceFragment, sets the title and shows the back
        // arrow.
        select(main, 4);
        assertEquals("Gi\u1edbi thi\u1ec7u", main.getSupportActionBar().getTitle());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof IntroduceFragment);
        assertTrue(((TextView) main.findViewById(R.id.txtIntroduce)).getText().toString().contains("Phi\u00ean b\u1ea3n 1.0"));
        assertTrue(backShown(main));
        // Back from the introduce page returns to the lecture page and hides the arrow again; item
        // 0 does the same from the drawer.
        main.onBackPressed();
        TestApp.settle();
        assertFalse(backShown(main));
        assertTrue(TestApp.lectureFragment(main) != null);
        select(main, 4);
        select(main, 0);
        assertTrue(TestApp.lectureFragment(main) != null);
    }

    @Test
    public void onlineStartOffersToShareTheApp() {
        MainActivity main = TestApp.startApp();
        // When online, the app shows the share popup at start; its positive button starts an
        // ACTION_SEND chooser.
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(popup.isShowing());
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.settle();
        assertEquals(Intent.ACTION_SEND, chosen(main).getAction());

        TestApp.setConnected(false);
        // The old activity is torn down and the recorded dialogs are reset, so a null result
        // proves the offline start showed no popup.
        TestApp.mainController.pause().stop().destroy();
        ShadowAlertDialog.reset();
        TestApp.startApp();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void dailyAlarmPostsTodaysVerseOnceAndItsTapOpensTheApp() {
        TestApp.startApp();
        // Start-up schedules one repeating daily alarm, set for 06:30 local time.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));

        TestApp.runDailyAlarm();
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        String verse = posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // The notification text must be non-empty and free of HTML tags.
        assertTrue(verse, verse.length() > 0 && !verse.contains("<"));
        // After the first notification is cancelled, a second alarm run on the same day posts
        // nothing.
        notifications.cancelAll();
        TestApp.runDailyAlarm();
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        // Rebuilding the activity from the notification's saved intent acts like a tap. The
        // activity knows it came from the service and carries today's date.
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, shadowOf(posted.contentIntent).getSavedIntent()).setup().get();
        assertTrue(opened.isCallFromService());
        assertEquals(today.getDayOfMonth(), opened.notificationDayNumber);
        assertEquals(today.getMonthValue(), opened.notificationMonthNumber);
        assertEquals(today.getYear(), opened.notificationYearNumber);
    }

    @Test
    public void resumingDoesNotSetTheAlarmAgain() {
        TestApp.startApp();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // A full pause, stop, restart and resume cycle must leave the same single alarm;
        // assertSame proves it was not replaced.
        TestApp.mainController.pause().stop().restart().start().resume();
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertSame(alarm, alarms.peekNextScheduledAlarm());
    }

    @Test
    public void aSecondStartWhileTheFirstRunsLeavesNoWakeLockHeld() {
        // Start ids 1 and 2 give two start commands, the second sent while the first is still
        // running.
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        service.startCommand(0, 2);
        // Waits for the service to stop itself, then settles and destroys it before checking the
        // first wake lock.
        TestApp.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        TestApp.settle();
        service.destroy();
        assertFalse(first.isHeld());
    }

    @Test
    public void noQuarterFileMeansNoNotification() {
        // Offline, no quarter file is ever downloaded, so the alarm run finds no verse to post.
        TestApp.setConnected(false);
        TestApp.startApp();
        TestApp.runDailyAlarm();
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }
}
