/*
 * Posts at most one notification per calendar day, showing today's verse, and then stops itself.
 * Each start takes a partial wake lock if none is held and runs PollTask off the main thread. The
 * task builds today's date, then checks and records a per-day key in shared preferences. Only when
 * that key is new does it load the lecture through LectureProvider and post the notification.
 * Tapping the notification opens MainActivity with year, month and day as extras. The service
 * stops in the task's onPostExecute and releases the wake lock in onDestroy.
 */
package church.project.dailybible.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import church.project.dailybible.R;
import church.project.dailybible.app.main.MainActivity;
import church.project.dailybible.dataprovider.LectureProvider;
import church.project.dailybible.model.Lecture;
import church.project.dailybible.utils.HtmlUtil;
import church.project.dailybible.utils.ShareReferenceManager;

import java.util.Calendar;

import org.json.JSONException;

public class NotificationService extends Service {

    /**
     * Intent extra keys under which a tapped notification passes its date to MainActivity.
     */
    public static final String KEY_NOTIFICATION_DAY_NUMBER = "KEY_NOTIFICATION_DAY";
    public static final String KEY_NOTIFICATION_MONTH_NUMBER = "KEY_NOTIFICATION_MONTH";
    public static final String KEY_NOTIFICATION_YEAR_NUMBER = "KEY_NOTIFICATION_YEAR";
    private PowerManager.WakeLock mWakeLock;

    /**
     * Preference key holding the last day key handled, plus the default returned when none is
     * stored. The default never equals a NOTIFICATION_ day key, so the first check always
     * proceeds.
     */
    public static final String KEY_REFERENCE_NOTIFICATION_EXECUTED = "KEY_REFERENCE_NOTIFICATION_EXECUTED";
    public static final String KEY_REFERENCE_NOTIFICATION_DEFAULT = "KEY_REFERENCE_NOTIFICATION_DEFAULT";



    /**
     * The service is started rather than bound, so no binder is offered.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs the day check, file reading and JSON parsing on a background thread. Its onPostExecute
     * then calls stopSelf, which leads to onDestroy releasing the wake lock.
     */
    private class PollTask extends AsyncTask<Void, Void, Void> {

        private Context mContext;

        public PollTask(Context context) {
            mContext = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            Log.d("LOG_APP","DO PULL T NOTIFICATION ---");
            // Notify once per day, using today's date
            NotifyDay notifyDay = getNotifyDay();
            if (notifyDay != null) {
                // When checkNotificationExecuted returns false it has already stored today's key.
                // So if showNotification then finds no lecture, later starts on the same day do
                // nothing.
                if (!checkNotificationExecuted(mContext, notifyDay)) {
                    showNotification(mContext, notifyDay);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            stopSelf();
        }

    }

    /**
     * The partial wake lock keeps the CPU running until the background task finishes; it is
     * taken once per service, so a second start reuses it, and released in onDestroy.
     */
    private void handleIntent(Intent intent) {
        Log.d("LOG_APP","HANDLE SERVICE NOTIFICATION ---");
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (mWakeLock == null) {
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakeLock");
            mWakeLock.acquire();
        }

        // do the actual work, in a separate thread
        new PollTask(this).execute();
    }

    /**
     * Older start callback routed to the same handler as onStartCommand; the intent's contents are
     * not read in either path.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        handleIntent(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        // Not sticky, so if the process is killed the system does not restart the service just to
        // repeat the check.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mWakeLock.release();
    }

    /**
     * Builds and posts the notification when today's lecture yields a verse. A null result is
     * logged, and a JSONException from loading is printed; in both cases nothing is shown.
     */
    private void showNotification(Context context, NotifyDay notificationDay) {
        Log.d("LOG_APP","SHOW NOTIFICATION ---");
        try {
            String mess = getVerseForCurrentDay(context, notificationDay);
            if (mess != null) {
                NotificationManager mNM = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
                // The PendingIntent to launch our activity if the user selects
                // this notification
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra(KEY_NOTIFICATION_YEAR_NUMBER, notificationDay.getYear());
                intent.putExtra(KEY_NOTIFICATION_MONTH_NUMBER, notificationDay.getMonth());
                intent.putExtra(KEY_NOTIFICATION_DAY_NUMBER, notificationDay.getDay());
                // NEW_TASK is needed to start an activity from a service context. CLEAR_TOP with
                // SINGLE_TOP delivers the intent to an existing MainActivity instead of stacking a
                // new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                Log.d("LOG_APP","NOTIFICATION: : " + notificationDay.getDay() +
                        " - MONTH: " + notificationDay.getMonth() +
                        " - YEAR: " + notificationDay.getYear());

                PendingIntent contentIntent = null;
                // Android 12 and later require a mutability flag on PendingIntent. UPDATE_CURRENT
                // refreshes the date extras on the reused request code 0, so a tap opens the
                // newest day.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "notify_001")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                        .setContentTitle("BÀI HỌC KINH THÁNH HẰNG NGÀY")
                        .setContentIntent(contentIntent)
                        .setContentText(mess)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setAutoCancel(true)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(mess));

                // On Android 8 and later a notification must have a channel. Creating a channel
                // that already exists has no effect, so doing it on every run is harmless.
                // setChannelId replaces the id given to the builder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String channelId = "Your_channel_id";
                    NotificationChannel channel = new NotificationChannel(
                            channelId,
                            "Channel human readable title",
                            NotificationManager.IMPORTANCE_HIGH);
                    mNM.createNotificationChannel(channel);
                    mBuilder.setChannelId(channelId);
                }

                // A fixed id, so a new day's notification replaces the previous one if it is still
                // showing.
                int NOTIFICATION = 100;
                mNM.notify(NOTIFICATION, mBuilder.build());
                Log.d("LOG_APP","SHOW NOTIFICATION SUCCESS ---");
            } else {
                Log.d("LOG_APP","ERROR GET NOTIFICATION ---");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the verse as plain text rendered from its HTML, or null when the quarter's details
     * file cannot be read. A date missing from the file throws JSONException instead.
     */
    private String getVerseForCurrentDay(Context context, NotifyDay notificationDay) throws JSONException {
        LectureProvider provider = new LectureProvider(context);
        Lecture lecture = provider.getLectureWithDay(notificationDay.getDay(), notificationDay.getMonth(), notificationDay.getYear());
        if (lecture != null) {
            return HtmlUtil.fromHtml(lecture.getVerse()).toString();
        } else {
            return null;
        }
    }

    /**
     * Builds today's key from unpadded numbers, so month 3 and day 7 give _3_7 at the end. A match
     * with the stored key means this day was already handled. A mismatch stores the new key right
     * away, before any notification is posted, and returns false.
     */
    private boolean checkNotificationExecuted(Context context, NotifyDay notifyDay) {
        String oldKey = ShareReferenceManager.loadStringReferences(context, KEY_REFERENCE_NOTIFICATION_EXECUTED, KEY_REFERENCE_NOTIFICATION_DEFAULT);
        Log.d("LOG_APP","OLD NOTIFICATION KEY: " + oldKey);
        String key = "NOTIFICATION_" + notifyDay.getYear() + "_" + notifyDay.getMonth() + "_" + notifyDay.getDay();
        if (oldKey.equals(key)) {
            Log.d("LOG_APP","JUST RUN NOTIFICATION ---");
            return true;
        } else {
            Log.d("LOG_APP","NO RUN NOTIFICATION ---");
            ShareReferenceManager.saveStringPreferences(context, KEY_REFERENCE_NOTIFICATION_EXECUTED, key);
            return false;
        }
    }

    /**
     * Uses the device's current date; Calendar months are zero-based, hence the plus one.
     */
    private NotifyDay getNotifyDay() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        Log.d("LOG_APP","CURRENT NOTIFICATION DAY: " + day);

        NotifyDay notifyDay = new NotifyDay();
        notifyDay.setYear(year);
        notifyDay.setMonth(month);
        notifyDay.setDay(day);
        return notifyDay;
    }

    private int getCurrentWeekNumber() {
        return Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * Same one-based month conversion as getNotifyDay.
     */
    private int getCurrentMonthNumber() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    private int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

}
