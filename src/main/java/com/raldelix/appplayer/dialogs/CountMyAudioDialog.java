/*
 * Lets the user choose, in steps of 100, how many of their audio tracks to sync, with one extra
 * top step that means all tracks. onCreateDialog inflates and binds the layout, then asks
 * AudioService for the total. When the total arrives, createProgress sizes the seekbar from it and
 * sets the start position from the stored preference. The seek listener keeps seekArcProgress
 * current, and the Set button stores it as a track count. A listener passed to
 * setOnDismissListener is called after the fragment's own dismiss handling.
 */
package com.raldelix.appplayer.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;
import com.raldelix.appplayer.R;
import com.raldelix.appplayer.service.AudioService;
import com.raldelix.appplayer.util.PreferenceHelper;

import kotlin.Unit;

public class CountMyAudioDialog extends DialogFragment {

    @BindView(R.id.seek_layout)
    LinearLayout seekLayout;

    @BindView(R.id.seek_arc)
    SeekBar seekArc;

    @BindView(R.id.timer_display)
    TextView timerDisplay;

    @BindView(R.id.progress)
    ProgressBar progress;
    /**
     * Number of whole hundreds in the track total. Seekbar step count + 1 stands for all tracks.
     */
    private int count;
    /**
     * Selected step, in hundreds of tracks. The stored preference holds this value times 100, and
     * 0 there means all tracks.
     */
    private int seekArcProgress;
    private DialogInterface.OnDismissListener onDismissListener;

    private Unit saveCountMyAudio(MaterialDialog dialog) {
        if (getActivity() == null) {
            return null;
        }
        // A step above count is the extra all-tracks step and is saved as 0. For example, with
        // count 3, step 4 saves 0 and step 2 saves 200.
        if (seekArcProgress > count) {
            PreferenceHelper.getInstance(getActivity()).setCountMyAudio(0);
        } else {
            PreferenceHelper.getInstance(getActivity()).setCountMyAudio(seekArcProgress * 100);
        }
        return null;
    }

    private void createProgress() {
        // A stored 300 becomes step 3. A stored 0 becomes step 0, which takes the all-tracks
        // branch below.
        seekArcProgress = PreferenceHelper.getInstance(getActivity()).getCountMyAudio() / 100;
        seekLayout.setVisibility(View.VISIBLE);
        // Steps 1..count are hundreds of tracks and count + 1 means all. For example, a total of
        // 1250 gives count 12 and max 13.
        seekArc.setMax(count + 1);
        if (seekArcProgress == 0) {
            seekArc.setProgress(count + 1);
            updateAllTracks();
        } else {
            seekArc.setProgress(seekArcProgress);
            updateCountTracks();
        }
        seekArc.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progressChanged, boolean fromUser) {

                // Step 0 is not allowed, so the bar snaps back to 1. The callback fired by that
                // setProgress then updates the state.
                if (progressChanged < 1) {
                    seekArc.setProgress(1);
                    return;
                }

                seekArcProgress = progressChanged;

                if (seekArcProgress > count) {
                    updateAllTracks();
                } else {
                    updateCountTracks();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void updateAllTracks() {
        timerDisplay.setText(getResources().getString(R.string.pref_all_count_title));
    }

    private void updateCountTracks() {
        // Shows the step as a track count. For example, step 5 shows 500 followed by the tracks
        // string.
        timerDisplay.setText(seekArcProgress * 100 + getResources().getString(R.string.tracks));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AudioService audioService = new AudioService(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_count_my_audio, null);
        MaterialDialog dialog = new MaterialDialog(getActivity(), MaterialDialog.getDEFAULT_BEHAVIOR());
        DialogCustomViewExtKt.customView(dialog, null, view, false, false, true, false);
        dialog.title(R.string.pref_sync_count, null);
        dialog.positiveButton(R.string.action_set, null, (it)->saveCountMyAudio(it));

        ButterKnife.bind(this, view);

        // The spinner stays visible until the total is known, because createProgress needs count.
        progress.setVisibility(View.VISIBLE);
        // The number of my VK audios, in hundreds, sets the seekbar's steps.
        audioService.getMyAudioCount(new AudioService.ListenerTitle() {
            @Override
            public void onComplete(String total) {
                // Ignores a result that arrives after the fragment has been detached.
                if (getActivity() == null) return;
                // Integer division drops any partial hundred, so 1250 gives 12. A non-numeric
                // total makes parseInt throw.
                count = Integer.parseInt(total) / 100;
                progress.setVisibility(View.GONE);
                createProgress();
            }

            @Override
            public void onError(String error) {
                // On failure only the spinner is hidden. createProgress never runs, so the seekbar
                // is not configured and count stays 0.
                progress.setVisibility(View.GONE);
            }
        });
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Forwards the dismissal to the optional external listener, if one was set.
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }
}
