/*
 * Shows one daily lecture and moves between lectures through a presenter that is built in onCreate
 * and wired to a model. Previous, next and list-item requests set the isCallNewLecture flag and go
 * through the presenter, which pushes the result back into loadLecture. loadLecture fills the text
 * views and then checks whether the lecture's audio file is on the server. The asynchronous answer
 * arrives in checkingFileFromServerWithResult, which enables or disables the audio button and
 * controls the shared media popup. A connectivity receiver, registered in onCreate and
 * unregistered in onDestroy, repeats the audio and share checks whenever the network state
 * changes.
 */
package church.project.dailybible.app.lecture;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Layout;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import church.project.dailybible.R;
import church.project.dailybible.app.calendarContainer.CalendarContainerFragment;
import church.project.dailybible.model.Lecture;
import church.project.dailybible.receiver.NetworkConnectionBroadcastReceiver;
import church.project.dailybible.settings.PopupShowSetting;
import church.project.dailybible.utils.HtmlUtil;
import church.project.dailybible.utils.ReadBibleUtil;
import church.project.dailybible.utils.ServerUtils;
import church.project.dailybible.utils.Utilities;

import org.json.JSONException;

public class LectureFragment extends Fragment implements MVP_Lecture.RequiredViewOps, View.OnClickListener,
        PopupShowSetting.PopupSettingDelegate, PopupShowMedia.PopupShowMediaDelegate,
        CompoundButton.OnCheckedChangeListener, ServerUtils.CheckingFileFromUrlDelegate,
        NetworkConnectionBroadcastReceiver.InternetReceiverDelegate{

    /**
     * The lecture on screen, or null when none was found; the share item, audio URL and check box
     * all read it.
     */
    private Lecture currentLecture;

    private RelativeLayout layoutController;
    private ScrollView scrollViewContent;
    private TextView txtLectureDay, txtLectureTitle, txtLecturePassage, txtLectureVerse, txtLectureQuestion,
            txtLectureContent, txtLectureQuestionEnding, txtLecturePray, txtLectureReadBible;
    private ImageButton btnPreviousLecture, btnNextLecture, btnAudio, btnCalendar;
    private Button btnSetting, btnCheckLecture;
    private CheckBox cbCheckLecture;

    private MVP_Lecture.ProvidedPresenterOps mPresenter;

    private PopupShowSetting dialogSetting;
    public PopupShowMedia dialogMedia;

    /**
     * Stays registered for the whole fragment lifetime and calls OnInternetConnectionChange on
     * every connectivity broadcast.
     */
    NetworkConnectionBroadcastReceiver broadcastReceiver;

    private int currentYear = 0;
    /**
     * True only between a user asking for another lecture and the first audio check for it, so
     * that the check runs once per navigation and not on every reload.
     */
    private boolean isCallNewLecture;

    MenuItem shareMenuItem;

    public LectureFragment() {
        // Required empty public constructor
    }

    public static LectureFragment newInstance() {
        // The bundle is always empty; it is attached only so that getArguments is not null.
        Bundle args = new Bundle();

        LectureFragment fragment = new LectureFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("LOG_APP", "ONCREATE LECTURE FRAGMENT ---");

        // The presenter must exist before onCreateView, which calls it straight away; a
        // JSONException is only logged, leaving mPresenter possibly unset.
        try {
            setUpMVP();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        broadcastReceiver = new NetworkConnectionBroadcastReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on the activity, so the matching unregister in onDestroy must use the same
        // activity.
        getActivity().registerReceiver(broadcastReceiver, intentFilter);

        isCallNewLecture = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("LOG_APP", "ONCREATE VIEW LECTURE FRAGMENT ---");
        /*Hiển thị menu*/
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.fragment_lecture, container, false);

        initView(view);

        try {
            // The first lecture loads with isCallNewLecture still false, so loadLecture starts no
            // audio check; only OnInternetConnectionChange can check its audio.
            mPresenter.getLectureFromCurrentDay();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs after initView, because it writes to the text views.
        setContentTextSize(getSettingTextSize());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(((AppCompatActivity) getActivity()).getSupportActionBar() != null)
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");

        // Syncs the check box with the stored lecture state, which may have changed while the
        // fragment was paused.
        if(currentLecture != null){
            if(currentLecture.isChecked())
                cbCheckLecture.setChecked(true);
            else cbCheckLecture.setChecked(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.option_menu_lecture_tool, menu);

        shareMenuItem = menu.findItem(R.id.action_share);
        shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Until a lecture exists, sharing is shown dimmed (alpha 130 of 255) and disabled;
        // setEnableShareButton later applies the presenter's result.
        if(currentLecture == null){
            shareMenuItem.setEnabled(false);
            shareMenuItem.getIcon().setAlpha(130);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.action_setting_text_size:
                Log.d("LOG_APP", "CLICK SETTING TEXT ---");
                mPresenter.onClickMenuTextSetting();
                break;
            case R.id.action_share:
                mPresenter.onClickMenuShareLecture();
                break;
        }
        // Both items are handled by the presenter, yet the call still returns the superclass
        // result, so the item is not reported as consumed.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnPreviousLecture:
                // Set before the presenter call because the presenter may call loadLecture
                // synchronously, and loadLecture reads the flag; on a JSON error it is cleared so
                // a later load does not run a stale audio check.
                isCallNewLecture = true;
                try {
                    mPresenter.onClickPreviousDayButton();
                } catch (JSONException e) {
                    e.printStackTrace();
                    isCallNewLecture = false;
                }
                break;
            case R.id.btnNextLecture:
                isCallNewLecture = true;
                try {
                    mPresenter.onClickNextDayButton();
                } catch (JSONException e) {
                    e.printStackTrace();
                    isCallNewLecture = false;
                }
                break;
            case R.id.btnShowMediaPopup:
                // Showing a dialog on a finishing activity throws, so the popup opens only while
                // the host is alive.
                if(!getActivity().isFinishing()){
                    dialogMedia.show();
                }
                break;
            case R.id.btnCalendar:
                Utilities.replaceFragment(CalendarContainerFragment.newInstance(), getActivity());
                break;
        }
    }

    @Override
    public void onClickMediaNextButton() throws JSONException {

    }

    @Override
    public void onClickMediaPreviousButton() throws JSONException {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Audio is stopped before the receiver is removed, and the host activity is then finished,
        // so destroying this fragment also closes its screen.
        dialogMedia.stopChapterAudio();
        getActivity().unregisterReceiver(broadcastReceiver);
        getActivity().finish();
    }

    @Override
    public Context getAppContext() {
        return getActivity().getApplicationContext();
    }

    @Override
    public Context getActivityContext() {
        return getActivity();
    }

    @Override
    public void loadLecture(Lecture lecture) throws JSONException {
        currentLecture = lecture;
        if(lecture != null){
            Log.d("LOG_APP", "LECTURE: " + lecture.getDay() + " - " + lecture.getName());
            txtLectureDay.setText("Ng\u00e0y " + lecture.getDay());
            txtLectureTitle.setText(lecture.getTitle().toUpperCase() + "\n");
            txtLectureTitle.setTextColor(Color.parseColor("#FFA500"));
            // The clickable Bible texts need LinkMovementMethod on their TextView, or their links
            // would not react to taps.
            txtLecturePassage.setText(ReadBibleUtil.getClickableBibleFromText("<b>Kinh Th\u00e1nh:</b> "
                    + lecture.getPassage(), getActivity()));
            txtLecturePassage.setMovementMethod(LinkMovementMethod.getInstance());
            txtLectureVerse.setText(HtmlUtil.fromHtml("<b>C\u00e2u g\u1ed1c:</b> " + lecture.getVerse()));
            txtLectureQuestion.setText(ReadBibleUtil.getClickableBibleFromText("</br>"
                    + "<b>C\u00e2u h\u1ecfi suy g\u1eabm:</b> " + lecture.getQuestion(), getActivity()));
            txtLectureQuestion.setMovementMethod(LinkMovementMethod.getInstance());
            // The question ending is appended to the content text here, so the view for the
            // content shows both.
            txtLectureContent.setText(ReadBibleUtil.getClickableBibleFromText("</br>" + lecture.getContent()
                    + "</br>" + lecture.getQuestionEnding() + "</br>", getActivity()));
            txtLectureContent.setMovementMethod(LinkMovementMethod.getInstance());

            // Inter-word justification exists only from API 26 (Android O), so older devices keep
            // the default alignment.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                txtLectureContent.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
            }

            txtLecturePray.setText(HtmlUtil.fromHtml("<b>C\u1ea7u nguy\u1ec7n: </b>" + lecture.getPray()));
            String readBible = "</br>\u0110\u1ecdc Kinh Th\u00e1nh trong ba n\u0103m: " + lecture.getReadBible() + "</br>";
            txtLectureReadBible.setText(ReadBibleUtil.getClickableBibleFromText(readBible, getActivity()));
            txtLectureReadBible.setMovementMethod(LinkMovementMethod.getInstance());

            if(lecture.isChecked()){
                cbCheckLecture.setChecked(true);
            } else {
                cbCheckLecture.setChecked(false);
            }

            // Each new lecture starts at the top instead of at the previous lecture's scroll
            // position.
            scrollViewContent.fullScroll(View.FOCUS_UP);

            // The current connection state decides between a server lookup and disabling audio at
            // once; see checkAudioOfCurrentLecture.
            checkAudioOfCurrentLecture(Utilities.checkConnection(getActivity()));

            Log.d("LOG_APP", "CHECK SHARE BUTTON ON LOAD LECTURE ---");
            mPresenter.checkShareLinkByLectureTitle(lecture.getTitle());
        }else {
            // With no lecture, audio is disabled and any playback is stopped and its controller
            // reset, so the previous lecture's audio cannot keep playing.
            Toast.makeText(getActivity(), "Kh\u00f4ng t\u00ecm th\u1ea5y b\u00e0i h\u1ecdc", Toast.LENGTH_SHORT).show();

            btnAudio.setEnabled(false);
            btnAudio.setAlpha(0.5f);
            if(dialogMedia.isAudioPlaying()) {
                dialogMedia.stopChapterAudio();
                dialogMedia.resetMediaController();
            }
            if(dialogMedia.isShowing()) {
                dialogMedia.dismiss();
            }
        }
    }

    @Override
    public void showPopupSettingText() {
        dialogSetting.show();
    }

    @Override
    public void setEnableShareButton(boolean isEnable) {
        // The presenter can answer before onCreateOptionsMenu has run, so a missing item is
        // skipped; the menu then shows its own disabled default.
        if(shareMenuItem != null) {
            if (isEnable) {
                shareMenuItem.setEnabled(true);
                shareMenuItem.getIcon().setAlpha(255);
            } else {
                shareMenuItem.setEnabled(false);
                shareMenuItem.getIcon().setAlpha(130);
            }
        }
    }

    @Override
    public String getAudioUrl() {
        // Assumes a lecture is loaded; the caller must not ask while currentLecture is null.
        return currentLecture.getAudioUrl();
    }

    @Override
    public int getSettingTextSize() {
        return mPresenter.getLectureTextSize();
    }

    @Override
    public void refreshTextAfterChangeTextSize(int newTextSize) {
        // The views are resized first and the presenter is then told, so it can store the new
        // size.
        setContentTextSize(newTextSize);
        mPresenter.onCompleteChangeTextSize(newTextSize);
    }

    void setUpMVP() throws JSONException {
        // The presenter is given this view, the model is given the presenter, and only then is the
        // field set, so the field never points at a presenter without a model.
        LecturePresenter presenter = new LecturePresenter(this);
        LectureModel model = new LectureModel(presenter);
        presenter.setModel(model);
        mPresenter = presenter;
    }

    private void initView(View view) {
        layoutController = view.findViewById(R.id.layoutController);

        scrollViewContent = view.findViewById(R.id.scrollViewContent);

        txtLectureDay = view.findViewById(R.id.txtLectureDay);
        txtLectureTitle = view.findViewById(R.id.txtLectureTitle);
        txtLecturePassage = view.findViewById(R.id.txtLecturePassage);
        txtLectureVerse = view.findViewById(R.id.txtLectureVerse);
        txtLectureQuestion = view.findViewById(R.id.txtLectureQuestion);
        txtLectureContent = view.findViewById(R.id.txtLectureContent);
        txtLectureQuestionEnding = view.findViewById(R.id.txtLectureQuestionEnding);
        txtLecturePray = view.findViewById(R.id.txtLecturePray);
        txtLectureReadBible = view.findViewById(R.id.txtLectureReadBible);

        btnPreviousLecture = view.findViewById(R.id.btnPreviousLecture);
        btnNextLecture = view.findViewById(R.id.btnNextLecture);
        btnAudio = view.findViewById(R.id.btnShowMediaPopup);
        btnCalendar = view.findViewById(R.id.btnCalendar);
        cbCheckLecture = view.findViewById(R.id.cbCheckLecture);

        // Both popups are created only once per fragment instance, so if the view is recreated the
        // same media popup, and any audio it is playing, is kept.
        if(dialogSetting == null){
            dialogSetting = new PopupShowSetting(getActivity(), layoutController, this);
        }
        if(dialogMedia == null) {
            Log.d("LOG_APP", "INIT NEW MEDIA DIALOG ---");
            dialogMedia = new PopupShowMedia(getActivity(), layoutController, this);
        }

        // A single onClick handles all four buttons by view id; the check box goes to
        // onCheckedChanged.
        btnPreviousLecture.setOnClickListener(this);
        btnNextLecture.setOnClickListener(this);
        btnAudio.setOnClickListener(this);
        btnCalendar.setOnClickListener(this);
        cbCheckLecture.setOnCheckedChangeListener(this);
    }

    private void setContentTextSize(int newTextSize) {
        txtLectureDay.setTextSize(newTextSize);
        // The title is two units larger than the rest; for example, a setting of 16 gives a title
        // of 18 and body text of 16.
        txtLectureTitle.setTextSize(newTextSize + 2);
        txtLecturePassage.setTextSize(newTextSize);
        txtLectureVerse.setTextSize(newTextSize);
        txtLectureContent.setTextSize(newTextSize);
        txtLectureQuestion.setTextSize(newTextSize);
        txtLecturePray.setTextSize(newTextSize);
        txtLectureReadBible.setTextSize(newTextSize);
    }

    /**
     * Called by the host with a lecture title; like previous and next, it sets the flag so the
     * lecture's audio is checked after it loads.
     */
    public void onClickItemFromList(String title) {
        Log.d("LOG_APP", "CLICK FROM LIST ---");
        isCallNewLecture = true;
        mPresenter.onClickItemFromList(title);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        Log.d("LOG_APP", "ON CHANGE CHECKED ---");
        // Changes are ignored while no lecture is shown; otherwise the presenter gets the box's
        // new state.
        if(currentLecture != null) {
            if (isChecked)
                currentLecture.setChecked(true);
            else currentLecture.setChecked(false);

            mPresenter.onChangeCheckingLecture(isChecked);

        }
    }

    @Override
    public void checkingFileFromServerWithResult(boolean success, boolean isFromActivity) {
        // isFromActivity is false when a new lecture triggered the check and true when a
        // connectivity change did. Only the first case restarts audio that is playing, so a
        // network change does not restart the track.
        if(success){//File audio is existed
            if(dialogMedia.isAudioPlaying()){
                if(!isFromActivity){
                    dialogMedia.playSong();
                }
            }else{
                dialogMedia.resetMediaController();
            }
            btnAudio.setEnabled(true);
            btnAudio.setAlpha(1.0f);

            Log.d("LOG_APP", "AUDIO EXISTED ---");
        }else{
            // When the file is missing, any playback stops with a toast, the popup closes and the
            // button is dimmed to half opacity.
            if(dialogMedia.isAudioPlaying()) {
                dialogMedia.stopChapterAudio();
                Toast.makeText(getActivity(), "B\u00e0i h\u1ecdc hi\u1ec7n ch\u01b0a h\u1ed7 tr\u1ee3 audio.", Toast.LENGTH_SHORT).show();
            }
            if(dialogMedia.isShowing()) {
                dialogMedia.dismiss();
            }
            dialogMedia.resetMediaController();
            btnAudio.setEnabled(false);
            btnAudio.setAlpha(0.5f);

            Log.d("LOG_APP", "NO AUDIO ---");
        }
    }

    @Override
    public void OnInternetConnectionChange(boolean isConnected) {
        if(isConnected){//Connection is available
            // If audio is already playing, the button is simply re-enabled; otherwise a server
            // check runs with isFromActivity true, so its result does not restart playback.
            if(dialogMedia.isAudioPlaying()) {
                btnAudio.setEnabled(true);
                btnAudio.setAlpha(1.0f);
            } else if (currentLecture != null) {
                ServerUtils.CheckFileFromUrlTask checkFileFromUrlTask = new ServerUtils.CheckFileFromUrlTask(this, true);
                checkFileFromUrlTask.execute(currentLecture.getAudioUrl());
            }
        }else{
            // Losing the connection disables the audio button only when nothing is playing; audio
            // that is already playing is left running.
            if(!dialogMedia.isAudioPlaying()){
                dialogMedia.resetMediaController();
                btnAudio.setEnabled(false);
                btnAudio.setAlpha(0.5f);
            }
        }
        // Availability of the share link is checked again on every connectivity change, because it
        // can depend on reaching the server.
        if(currentLecture != null) {
            Log.d("LOG_APP", "CHECK SHARE BUTTON ON CONNECTION CHANGE ---");
            mPresenter.checkShareLinkByLectureTitle(currentLecture.getTitle());
        }
    }

    private void checkAudioOfCurrentLecture(boolean isConnected) {
        if(isConnected){//Connection is available
            // With a connection, the server lookup runs only once per navigation; the flag is
            // cleared right away, and the result arrives later in
            // checkingFileFromServerWithResult.
            if(isCallNewLecture){
                ServerUtils.CheckFileFromUrlTask checkFileFromUrlTask = new ServerUtils.CheckFileFromUrlTask(this, false);
                checkFileFromUrlTask.execute(currentLecture.getAudioUrl());
                isCallNewLecture = false;
            }
        }else{
            // With no connection, a new lecture stops any audio from the previous one, closes the
            // popup and disables the button; reloads without navigation leave the audio state as
            // it is.
            if(isCallNewLecture){
                if(dialogMedia.isAudioPlaying()) {
                    dialogMedia.stopChapterAudio();
                    Toast.makeText(getActivity(),
                            "L\u1ed7i. Kh\u00f4ng t\u00ecm th\u1ea5y k\u1ebft n\u1ed1i internet \u0111\u1ec3 ph\u00e1t audio.",
                            Toast.LENGTH_SHORT).show();
                }
                if(dialogMedia.isShowing()) {
                    dialogMedia.dismiss();
                }
                dialogMedia.resetMediaController();
                btnAudio.setEnabled(false);
                btnAudio.setAlpha(0.5f);

                Log.d("LOG_APP", "NO INTERNET ---");
                isCallNewLecture = false;
            }
        }
    }
}
