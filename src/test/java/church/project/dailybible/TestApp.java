package church.project.dailybible;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import church.project.dailybible.app.lecture.LectureFragment;
import church.project.dailybible.app.main.MainActivity;
import church.project.dailybible.app.splash.SplashActivity;
import church.project.dailybible.services.NotificationService;
import church.project.dailybible.utils.FileManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import wikistub.WikiStub;

/**
 * Test helpers: the wiki stand-in (stubs/) with today's sample data, and the app started from its
 * launcher as Android starts it.
 */
public final class TestApp {
    public static File wikiDir;
    /** The MainActivity that startApp started last. */
    public static ActivityController<MainActivity> mainController;
    private static HttpServer server;

    /** Starts the stand-in once and points the app at it through its "dailybible.server" setting. */
    public static File startWiki() throws IOException {
        if (server == null) {
            wikiDir = Files.createTempDirectory("wiki").toFile();
            WikiStub.writeSampleData(wikiDir, "1", LocalDate.now());
            server = WikiStub.start(0, wikiDir);
        }
        System.setProperty("dailybible.server", "http://127.0.0.1:" + server.getAddress().getPort());
        registerAudio(wikiDir);
        return wikiDir;
    }

    /** The host's media player (Robolectric's) plays what it is told of: the stand-in's audio files. */
    public static void registerAudio(File dir) {
        File[] files = new File(dir, "audio").listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            String url = System.getProperty("dailybible.server") + "/audio/" + files[i].getName();
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 100));
        }
    }

    /** Turns the connection on or off and sends the connectivity broadcast, as Android does. */
    public static void setConnected(boolean connected) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stores the stand-in's sample quarters around the given day in the app, as DownloadData does. */
    public static void storeQuartersAround(Context context, LocalDate day) throws Exception {
        File dir = Files.createTempDirectory("quarters").toFile();
        WikiStub.writeSampleData(dir, "1", day);
        for (File file : new File(dir, "doc-sach/KTHN").listFiles((d, name) -> name.startsWith("svtk-quy-"))) {
            String json = new String(Files.readAllBytes(file.toPath()), "UTF-8");
            String details = new org.json.JSONObject(json).getJSONObject("contents").toString();
            FileManager.saveJsonDataToInternalStorage(context, "/DAILY_BIBLE", file.getName() + ".txt", json);
            FileManager.saveJsonDataToInternalStorage(context, "/DAILY_BIBLE", file.getName() + "-details.txt", details);
        }
    }

    /** Installs an app with a launcher activity (the Bible app, say) and answers that activity. */
    public static ComponentName installApp(String packageName) {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        packageManager.installPackage(info);
        ComponentName launcher = new ComponentName(packageName, packageName + ".Start");
        packageManager.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(launcher, filter);
        return launcher;
    }

    /** The daily alarm that MainActivity set goes off: it runs NotificationService until it stops. */
    public static void runDailyAlarm() {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class,
                shadowOf(alarm.operation).getSavedIntent()).create().startCommand(0, 1);
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    /** Taps the reference link that shows the text, as a finger on the lecture text would. */
    public static void clickLink(TextView view, String text) {
        Spanned spanned = (Spanned) view.getText();
        for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            if (spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString().equals(text)) {
                span.onClick(view);
            }
        }
        settle();
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the background tasks that are under way finish, and the animations end. */
    public static void settle() {
        long end = System.currentTimeMillis() + 400;
        waitFor(() -> System.currentTimeMillis() > end);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Starts the launcher as Android would, follows it to MainActivity and returns that once its
     * lecture page is shown. Android hands a new receiver the sticky connectivity broadcast through
     * the main looper, after the page is built; Robolectric would do it inside registerReceiver, so
     * it is sent here at the moment Android delivers it.
     */
    public static MainActivity startApp() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> splash.get().isFinishing());
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = mainController.get();
        waitFor(() -> lectureFragment(main) != null && lectureFragment(main).getView() != null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        return main;
    }

    public static LectureFragment lectureFragment(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof LectureFragment
                ? (LectureFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame) : null;
    }
}
