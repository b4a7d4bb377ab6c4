/*
 * Decides at startup whether the next quarter's lecture data needs downloading, then builds the
 * toolbar, navigation drawer and presenter, and keeps a daily notification alarm scheduled. When
 * online, onCreate asks LectureProvider whether that data exists locally. It then either checks
 * the server for the file, with the answer arriving in checkingFileFromServerWithResult, or
 * fetches the remote version, which arrives in returnJSONValueFromURL. Those callbacks start a
 * DownloadData task or go straight to loadViewData, and a completed download also ends in
 * loadViewData. loadViewData must run initView before setUpMVP, because the presenter immediately
 * calls back into createDrawerLayout and loadDefaultFragment, which use the drawer and toolbar
 * views.
 */
package church.project.dailybible.app.main;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import church.project.dailybible.R;
import church.project.dailybible.adapter.NavigateRecycleViewAdapter;
import church.project.dailybible.app.lecture.LectureFragment;
import church.project.dailybible.dataprovider.DownloadData;
import church.project.dailybible.dataprovider.LectureProvider;
import church.project.dailybible.model.NavigateItem;
import church.project.dailybible.services.NotificationService;
import church.project.dailybible.utils.AppStartUtils;
import church.project.dailybible.utils.ReadJsonUtil;
import church.project.dailybible.utils.ServerUtils;
import church.project.dailybible.utils.Utilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;

public class MainActivity extends AppCompatActivity implements MVP_Main.RequiredViewOps,
                                                            FragmentManager.OnBackStackChangedListener,
                                                            ServerUtils.NotifyIndicatorDownloadDataTaskDelegate,
                                                            ServerUtils.CheckingFileFromUrlDelegate,
                                                            ReadJsonUtil.ReadJsonUtilDelegate
{
    /**
     * Guards alarm scheduling for this activity instance only; a recreated activity starts with
     * false and relies on the service-running check instead.
     */
    private boolean isNotificationServiceActived = false;
    /**
     * Filled in onResume only when the launching intent carries all three notification values as
     * nonzero, and never cleared afterwards, so an intent without them leaves earlier values in
     * place.
     */
    public  int     notificationYearNumber = 0;
    public  int     notificationMonthNumber = 0;
    public  int     notificationDayNumber = 0;
    /**
     * Cleared at the start of every onResume and set again only when a full notification date is
     * present, so it reflects only the current launch intent.
     */
    private boolean isCallFromService = false;
    private boolean isChooseLectureNumber = false;

    public boolean isCallFromService() {
        return isCallFromService;
    }

    public void setCallFromService(boolean callFromService) {
        isCallFromService = callFromService;
    }

    public boolean isChooseLectureNumber() {
        return isChooseLectureNumber;
    }

    public void setChooseLectureNumber(boolean chooseLectureNumber) {
        isChooseLectureNumber = chooseLectureNumber;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Offline, the view is built immediately. Online, view setup waits for one of the server
        // callbacks below, so the screen stays empty until that answer arrives.
        if (Utilities.hasConnection(MainActivity.this)) {
            try {
                LectureProvider lectureProvider = new LectureProvider(this);

                // check NEXT QUARTER EXISTED
                if (!lectureProvider.checkNextQuarterDataExisted()) {
                    // check NEXT QUARTER JSON EXISTED FROM SERVER ...
                    LectureProvider.checkNextQuarterJSONExistedFromServer(this);
                }
                else {
                    // check NEXT QUARTER DATA VERSION ...
                    Log.d("LOG_APP", " ");
                    // The activity is passed as both the context and the delegate, and the fetched
                    // version string comes back through returnJSONValueFromURL.
                    LectureProvider.checkNextQuarterDataVersion(this, MainActivity.this);
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
                // A failure reading local data skips the server check entirely and still builds
                // the screen.
                loadViewData();
            }
            catch (IOException ex) {
                ex.printStackTrace();
                loadViewData();
            }
        }
        else {
            loadViewData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d("LOG_APP", "RESUME MAIN --- ");

        // reset back default is NO CALL FROM SERVICE ...
        setCallFromService(false);

        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                int year, month, day;
                year = getIntent().getExtras().getInt(NotificationService.KEY_NOTIFICATION_YEAR_NUMBER);
                month = getIntent().getExtras().getInt(NotificationService.KEY_NOTIFICATION_MONTH_NUMBER);
                day = getIntent().getExtras().getInt(NotificationService.KEY_NOTIFICATION_DAY_NUMBER);

                Log.d("LOG_APP", "NOTIFICATION YEAR: " + year);
                // Bundle.getInt returns 0 for a missing key, so any zero part means no
                // notification date. For example, an intent with only a year set counts as a
                // normal launch.
                if ( year != 0 && month != 0 && day != 0) {
                    notificationYearNumber = year;
                    notificationMonthNumber = month;
                    notificationDayNumber = day;
                    Log.d("LOG_APP", "CALL FROM NOTIFICATION --- ");
                    setCallFromService(true);
                }
                else {
                    Log.d("LOG_APP", "CALL NO NOTIFICATION --- ");
                    setCallFromService(false);
                }
            }
            else {
                Log.d("LOG_APP", "NO INTENT --- ");
                setCallFromService(false);
            }
        }
        else {
            Log.d("LOG_APP", "NO INTENT --- ");
            setCallFromService(false);
        }

        // Check Notification service is Running ?
        if (!isNotificationServiceActived && !Utilities.isServiceRunning(NotificationService.class, this)) {
            Log.d("LOG_APP", "CALL NOTIFICAION FROM NAVIGATE ---");
            Calendar currentCalendar = Calendar.getInstance();

            int currentHour = currentCalendar.get(Calendar.HOUR_OF_DAY);
            int currentMinute = currentCalendar.get(Calendar.MINUTE);
            int currentSecond = currentCalendar.get(Calendar.SECOND);

            // Daily notification at 6:30
            currentCalendar.set(Calendar.HOUR_OF_DAY, 6);
            // Only the time of day changes and the date stays today, so after 6:30 the first
            // trigger lies in the past. AlarmManager fires a past trigger at once and then repeats
            // every INTERVAL_DAY.
            currentCalendar.set(Calendar.MINUTE, 30);
            currentCalendar.set(Calendar.SECOND, 0);

            Log.d("LOG_APP", "CURRENT   : " + currentHour + ":" + currentMinute + ":" + currentSecond);
            Log.d("LOG_APP", "SET ALARM: " + currentCalendar.get(Calendar.HOUR_OF_DAY) + ":" + currentCalendar.get(Calendar.MINUTE) + ":" + currentCalendar.get(Calendar.SECOND));

            Intent myIntent = new Intent(MainActivity.this, NotificationService.class);
            PendingIntent pendingIntent;
            // From Android 12 a PendingIntent must state its mutability. FLAG_CANCEL_CURRENT drops
            // any existing PendingIntent with request code 100, so the alarm is registered with
            // this fresh intent.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent
                        .getService(this, 100, myIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
            } else {
                pendingIntent = PendingIntent
                        .getService(this, 100, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            }
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            // RTC_WAKEUP uses wall-clock time and wakes the device; on newer Android versions
            // setRepeating deliveries are inexact.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, currentCalendar.getTimeInMillis(),
                                        AlarmManager.INTERVAL_DAY, pendingIntent);
            isNotificationServiceActived = true;
        }
    }

    /**
     * Set in createDrawerLayout and kept as fields so the list's adapter and layout manager stay
     * referenced by the activity.
     */
    private RecyclerView.LayoutManager rcLayoutManager;
    private RecyclerView.Adapter       rcAdapter;
    private RecyclerView recyclerView;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout          mDrawerLayout;
    /**
     * mDrawerTitle is shown while the drawer is open and stays empty after initView. mTitle is
     * shown when the drawer closes and is updated by setTitle.
     */
    private CharSequence          mDrawerTitle;
    private CharSequence          mTitle;
    private Toolbar               toolBar;

    /**
     * Created lazily on the first show and reused afterwards, so repeated shows never stack
     * several dialogs.
     */
    private ProgressDialog downloadDataIndicatorDialog;

    /**
     * Assigned only after MainPresenter.setModel returns, which already builds the drawer. Item
     * clicks arrive later on the UI thread, by which time the presenter is set.
     */
    private MVP_Main.ProvidedPresenterOps mPresenter;

    /**
     * Holds only the fragment created by loadDefaultFragment. The LectureFragment the presenter
     * creates for drawer item 0 is not stored here, so onItemLectureListClick keeps targeting this
     * instance.
     */
    LectureFragment lectureFragment;

    @Override
    public Context getAppContext() {
        return getApplicationContext();
    }

    @Override
    public void setCurrentNavigateTitle(String title) {
        Log.d("LOG_APP", "TITLE: " + title);
        setTitle(title);
    }

    @Override
    public void createDrawerLayout(ArrayList<NavigateItem> mNavigateArray) {
        // Called by the presenter during setModel, so initView must already have set mDrawerLayout
        // and toolBar.
        recyclerView = findViewById(R.id.RecyclerView);
        recyclerView.setHasFixedSize(true);

        rcAdapter = new NavigateRecycleViewAdapter(mNavigateArray, R.mipmap.ic_launcher, this);
        recyclerView.setAdapter(rcAdapter);

        rcLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(rcLayoutManager);

        // Initialize Drawer Shadow
        mDrawerLayout.setDrawerShadow(R.mipmap.drawer_shadow, GravityCompat.START);

        // The toggle draws the drawer icon on the toolbar. The anonymous subclass swaps the action
        // bar title between mDrawerTitle and mTitle as the drawer settles.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolBar,
                R.string.drawer_open,  /* "open drawer" description */
                R.string.drawer_close /* "close drawer" description */) {

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                // getSupportActionBar is non-null here because initView installed the toolbar
                // before the drawer was built.
                getSupportActionBar().setTitle(mTitle);
                super.onDrawerClosed(view);
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                // Set the title on the action when drawer open
                getSupportActionBar().setTitle(mDrawerTitle);
                super.onDrawerOpened(drawerView);
            }
        };

        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // Listener to Back Stack Changed
        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    public void loadDefaultFragment() {
        // load default fragment
        lectureFragment = LectureFragment.newInstance();
        Utilities.replaceFragment(lectureFragment, MainActivity.this);
    }

    @Override
    public void onSelectDrawerItem(int position) {
        // The presenter decides what the position does; the drawer closes whatever the item was,
        // including positions with no action.
        mPresenter.onDrawerListItemSelected(position);
        mDrawerLayout.closeDrawers();
    }

    @Override
    public void onBackStackChanged() {
        // With more than one back-stack entry the toolbar shows an up arrow that pops. With one or
        // none it returns to the drawer icon, so a single entry is treated as the root screen.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Handle Back Button Click Here.
                    onBackPressed();
                }
            });

        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            // syncState redraws the drawer icon in place of the up arrow that was just disabled.
            mDrawerToggle.syncState();

            // A click listener set on the toolbar replaces the toggle's own handling, so opening
            // the drawer must be wired here explicitly.
            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Open the navigation drawer.
                    mDrawerLayout.openDrawer(GravityCompat.START);
                }
            });

        }
    }

    /*
    *
    * Init Stater Code
    *
    * */

    /**
     * Init View
     */
    void initView() {
        // Empty titles keep the action bar blank until setTitle supplies a page title.
        mDrawerTitle = "";
        mTitle = "";

        // Initialize Drawer Layout
        mDrawerLayout = findViewById(R.id.drawer_layout);

        // Initialize Tool bar
        toolBar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolBar);
        // getSupportActionBar is non-null right after setSupportActionBar, which is why this call
        // needs no null check.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * Init Component For MVP
     */
    void setUpMVP() {
        // setModel loads data immediately and calls back into this activity, so the views from
        // initView must already exist.
        MainPresenter presenter = new MainPresenter(MainActivity.this);
        presenter.setModel(new MainModel(presenter));
        mPresenter = presenter;
    }
    
    /*
    *
    * Indicator Download Data
    *
    * */

    /**
     * Show Indicator to Download Data
     */
    @Override
    public void showIndicatorDownloadData() {
        // The first call creates a dialog the user cannot cancel, so it stays up until
        // hideIndicatorDownloadData or onDownloadDataComplete dismisses it. Later calls only
        // re-show it if it is hidden.
        if (downloadDataIndicatorDialog == null) {
            downloadDataIndicatorDialog = new ProgressDialog(MainActivity.this);
            downloadDataIndicatorDialog.setCanceledOnTouchOutside(false);
            downloadDataIndicatorDialog.setCancelable(false);
            downloadDataIndicatorDialog.setMessage("\u0110ang t\u1ea3i d\u1eef li\u1ec7u ...");
            downloadDataIndicatorDialog.show();
        }
        else if (downloadDataIndicatorDialog != null) {
            if (!downloadDataIndicatorDialog.isShowing()) {
                downloadDataIndicatorDialog.show();
            }
        }
    }

    /**
     * Hide Indicator to Download Data
     */
    @Override
    public void hideIndicatorDownloadData() {
        if (downloadDataIndicatorDialog != null) {
            downloadDataIndicatorDialog.dismiss();
        }
        // Dismissing the indicator always continues into building the screen, even when no dialog
        // was created.
        loadViewData();
    }

    @Override
    public void onDownloadDataComplete(DownloadData.DownloadType downloadType) throws JSONException {
        if (downloadDataIndicatorDialog != null) {
            downloadDataIndicatorDialog.dismiss();
        }
        // The download type is not examined; every completed download continues into building the
        // screen the same way.
        loadViewData();
    }
    
    /*
    *  Title
    */
    @Override
    public void setTitle(CharSequence title) {
        // Stored so the drawer-closed callback can restore this title after the drawer showed
        // mDrawerTitle.
        mTitle = title;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(mTitle);
        }
        else {
            Log.d("LOG_APP", "SUPPORT ACTION BAR IS NULL ---");
        }
    }
    
    /**
     * Lecture list item click
     * @param day
     */
    public void onItemLectureListClick(String day){
        Log.d("LOG_APP", "SELECTED DAY: " + day);
        // Requires loadDefaultFragment to have run; until then lectureFragment is null.
        lectureFragment.onClickItemFromList(day);
    }

    /**
     * Each call creates a new presenter and rebuilds the drawer, so the startup callbacks are
     * meant to reach it once per onCreate.
     */
    private void loadViewData() {
        if (Utilities.hasConnection(MainActivity.this)) {
            AppStartUtils.showSharePopup(MainActivity.this, true);
        }

        // Init View
        initView();

        // Init MVP
        setUpMVP();

        Log.d("LOG_APP", "ONCREATE MAIN --- ");
    }

    @Override
    public void checkingFileFromServerWithResult(boolean result, boolean done) throws IOException {
        // The done flag is not read. Only result chooses between downloading the next quarter and
        // building the screen directly.
        if (result) {
            Log.d("LOG_APP", "DOWNLOAD NEXT QUARTER --- ");
            DownloadData downloadData = new DownloadData(MainActivity.this, MainActivity.this, DownloadData.DownloadType.UPDATE_NEXT_QUARTER);
            downloadData.execute();
        }
        else {
            loadViewData();
        }
    }

    @Override
    public void returnJSONValueFromURL(String value) throws JSONException {
        // A null value skips the version comparison and builds the screen with the local data.
        if (value != null) {
            LectureProvider lectureProvider = new LectureProvider(this);
            String nextMonthVersionOfLocal = lectureProvider.getVersionDataOfNextQuarter();
            // Any difference triggers a download, not only a newer server version. For example,
            // local "3" against server "2" still downloads.
            if (!nextMonthVersionOfLocal.equals(value)) {
                try {
                    Log.d("LOG_APP", "UPDATE NEXT QUARTER --- ");
                    DownloadData downloadData = new DownloadData(MainActivity.this, MainActivity.this, DownloadData.DownloadType.UPDATE_NEXT_QUARTER);
                    downloadData.execute();
                } catch (IOException e) {
                    e.printStackTrace();
                    loadViewData();
                }
            }
            else {
                loadViewData();
            }
            // This logs after the download has been started or the view built, so it shows the
            // versions that decided the branch.
            Log.d("LOG_APP", "VERSION NEXT MONTH FROM URL: " + value + " - LOCAL VERSION NEXT MONTH: " + nextMonthVersionOfLocal);
        }
        else {
            loadViewData();
        }
    }

    @Override
    public Context getActivityContext() {
        // Returns the activity itself rather than the application context, for uses such as
        // fragment transactions, toasts and intents that need an activity.
        return this;
    }
}
