/*
 * Shows a full-width popup with play/pause, stop, a seek bar and a time label, and plays the URL
 * from the delegate through a MediaPlayer prepared asynchronously. A null mediaPlayer means
 * nothing is loaded. A player with isPrepared false is still loading. Once prepared, onPrepared
 * starts playback and posts a runnable that copies the position into the seek bar and time label
 * every 500 ms. stopChapterAudio releases the player and cancels the runnable, and
 * resetMediaController does that and also resets the controls, so each new playSong starts from a
 * fresh player.
 */
package church.project.dailybible.app.lecture;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import church.project.dailybible.R;
import church.project.dailybible.utils.ServerUtils;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;

/**
 * A popup over the lecture page's controller that plays the lecture's audio: play/pause, stop
 * and a seek bar.
 */
public class PopupShowMedia implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    /**
     * getAudioUrl is read on each playSong and passed through ServerUtils.resolveUrl before it
     * becomes the player's data source.
     */
    public interface PopupShowMediaDelegate {
        String getAudioUrl();

        void onClickMediaNextButton() throws JSONException;

        void onClickMediaPreviousButton() throws JSONException;
    }

    private Activity activity;
    private View anchor;
    private PopupShowMediaDelegate delegate;
    private PopupWindow popupWindow;
    private ImageButton btnPlayPause;
    private SeekBar sbAudio;
    private TextView txtAudioTime;

    /**
     * Null whenever no audio is loaded; onClick uses this to decide whether a tap starts a new
     * player.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Guards each call that MediaPlayer allows only after preparation, such as getCurrentPosition,
     * pause and seekTo.
     */
    private boolean isPrepared;
    /**
     * Bound to the main looper so the progress runnable can touch the seek bar and label.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable updateProgress = new Runnable() {
        @Override
        public void run() {
            // The runnable reschedules itself only while a prepared player exists, so releasing
            // the player ends the chain at its next run.
            if (mediaPlayer != null && isPrepared) {
                sbAudio.setProgress(mediaPlayer.getCurrentPosition());
                int seconds = mediaPlayer.getCurrentPosition() / 1000;
                // Positions are in milliseconds. 125000 ms gives 125 s and shows "02:05". Minutes
                // are not wrapped into hours, so 3725 s shows "62:05".
                txtAudioTime.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
                handler.postDelayed(this, 500);
            }
        }
    };

    public PopupShowMedia(Activity activity, View anchor, PopupShowMediaDelegate delegate) {
        this.activity = activity;
        this.anchor = anchor;
        this.delegate = delegate;
        // Inflated without a parent because the PopupWindow, not the activity layout, hosts the
        // view.
        View view = activity.getLayoutInflater().inflate(R.layout.popup_media, null);
        btnPlayPause = view.findViewById(R.id.btnPlayPause);
        sbAudio = view.findViewById(R.id.sbAudio);
        txtAudioTime = view.findViewById(R.id.txtAudioTime);
        btnPlayPause.setOnClickListener(this);
        view.findViewById(R.id.btnStopAudio).setOnClickListener(this);
        sbAudio.setOnSeekBarChangeListener(this);
        // Full width and as tall as its content; the true argument makes the popup focusable so it
        // receives input.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
    }

    public void show() {
        // With Gravity.BOTTOM the y offset is measured up from the bottom of the anchor's window,
        // so the popup sits above a strip as tall as the anchor.
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, anchor.getHeight());
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public boolean isAudioPlaying() {
        // isPlaying is only asked of a prepared player; during loading this returns false.
        return mediaPlayer != null && isPrepared && mediaPlayer.isPlaying();
    }

    /** Plays the current lecture's audio from its start. */
    public void playSong() {
        // Any previous player is released first, so at most one player exists and an old progress
        // chain is cancelled.
        stopChapterAudio();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        try {
            mediaPlayer.setDataSource(ServerUtils.resolveUrl(delegate.getAudioUrl()));
            // prepareAsync returns at once; playback begins in onPrepared, and the pause icon is
            // shown while the audio loads.
            mediaPlayer.prepareAsync();
            btnPlayPause.setImageResource(R.drawable.ic_pause);
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            Log.d("LOG_APP", "AUDIO ERROR: " + e);
            Toast.makeText(activity, "Kh\u00f4ng ph\u00e1t \u0111\u01b0\u1ee3c audio.", Toast.LENGTH_SHORT).show();
            stopChapterAudio();
            resetMediaController();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        isPrepared = true;
        // The seek bar's maximum is the duration in milliseconds, so getCurrentPosition values and
        // seekTo targets share one scale.
        sbAudio.setMax(mp.getDuration());
        mp.start();
        handler.post(updateProgress);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // After the audio ends, the player is released and the controls are reset, so the next tap
        // on play builds a new player from the start.
        resetMediaController();
    }

    /** Stops and releases the player. */
    public void stopChapterAudio() {
        // Callbacks are removed before release so the runnable never touches a released player.
        handler.removeCallbacks(updateProgress);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Cleared here so that no call before the next onPrepared treats the new player as ready.
        isPrepared = false;
    }

    /** Back to the start: no player, the seek bar at 0 and the play icon shown. */
    public void resetMediaController() {
        stopChapterAudio();
        // The stop button and the end of playback both return the seek bar and label to zero.
        sbAudio.setProgress(0);
        txtAudioTime.setText("00:00");
        btnPlayPause.setImageResource(R.drawable.ic_play);
    }

    @Override
    public void onClick(View view) {
        // The cases run in this order: stop resets; no player starts playSong; a playing player
        // pauses; a prepared paused player resumes; a player still loading ignores the tap.
        if (view.getId() == R.id.btnStopAudio) {
            resetMediaController();
        } else if (mediaPlayer == null) {
            playSong();
        } else if (isPrepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            btnPlayPause.setImageResource(R.drawable.ic_play);
        } else if (isPrepared) {
            mediaPlayer.start();
            btnPlayPause.setImageResource(R.drawable.ic_pause);
            // The progress updates are posted again on resume so the seek bar moves from the
            // resumed position.
            handler.post(updateProgress);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user seek. The runnable's own setProgress calls arrive with fromUser
        // false and are not fed back into seekTo.
        if (fromUser && mediaPlayer != null && isPrepared) {
            mediaPlayer.seekTo(progress);
        }
    }

    /**
     * Required by SeekBar.OnSeekBarChangeListener; seeking is handled in onProgressChanged alone.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Nothing is needed at the end of a drag because each step has already been applied.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
