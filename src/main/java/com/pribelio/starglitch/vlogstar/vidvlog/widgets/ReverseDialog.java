/*
 * Runs the reversal of one video part of a project while a dialog shows its progress. prepare must
 * come first: it stores the project, part and listener and switches the project into reverse type
 * and mode, which the finish and cancel paths set back to NONE. Tapping start builds an export job
 * and registers a RecorderListener. Its start, codingProgress, stop and onError callbacks move the
 * dialog between its confirm, in-progress and closed states. Output paths go into a static list so
 * delReverseVideo can remove the files later.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.application.VideoApplication;
import com.pribelio.starglitch.vlogstar.vidvlog.view.RoundProgress;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mobi.alriro.ffplayerlib.core.ExportJob;
import mobi.alriro.ffplayerlib.core.Project;
import mobi.alriro.ffplayerlib.core.RecorderListener;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.tools.ReverseRecorder;
import mobi.alriro.ffplayerlib.tools.ReverseVideoEncoder;
import mobi.alriro.ffplayerlib.tools.VideoReverse;

public class ReverseDialog extends Dialog {

    /**
     * Receives the reversed file's path on success, or a cancel notice when the user backs out
     * before or during the job.
     */
    public interface ReverseDialogListener {
        public void finish(String videoPath);

        public void cancel();
    }

    private Context context;
    private RoundProgress roundProgress;
    private TextView dialogContent;
    private TextView cancal;
    private TextView start;
    private TextView cancal2;
    private LinearLayout cancelLayout;
    private TextView progressTxt;
    private DecimalFormat df = new DecimalFormat("#0.0");
    private ReverseDialogListener dialogListener;

    private Project videoProject;
    private VideoPart videoPart;
    private ExportJob recorder;

    /**
     * Static and never cleared here, so it holds every output path recorded by any dialog in the
     * process.
     */
    private static List<String> VideoPathList = new ArrayList<>();

    /**
     * Deletes each recorded output file that still exists. The paths stay in the list, so a later
     * call skips files that are already gone.
     */
    public static void delReverseVideo() {
        if (VideoPathList != null) {
            for (String f : VideoPathList) {
                if (f != null) {
                    File file = new File(f);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }
    }


    public ReverseDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    private void startReverse() {
        // JELLY_BEAN_MR2 is API 18. From that level on the encoder-based job is used; below it,
        // the recorder-based one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            recorder = new ReverseVideoEncoder(videoProject, videoPart, null);
        } else {
            recorder = new ReverseRecorder(videoProject, videoPart, null);
        }
        File file = new File("/sdcard/StarVideo");
        if (!file.exists()) {
            file.mkdirs();
        }
        recorder.onEvent(new RecorderListener() {
            @Override
            public void start() {
                // While the job runs, the dialog cannot be cancelled by back or by an outside tap;
                // stop restores cancelability.
                ReverseDialog.this.setCancelable(false);
                dialogContent.setText(context.getResources().getString(R.string.transcoding));
                String outputPath = videoProject.getSaveVideoPath();
                // The path is recorded when the job starts, so delReverseVideo can remove the file
                // whether the job finishes or is cancelled.
                VideoPathList.add(outputPath);
                // Swaps the cancel/confirm pair for the single cancel button shown while the job
                // runs.
                cancelLayout.setVisibility(View.GONE);
                cancal2.setVisibility(View.VISIBLE);
            }

            @Override
            public void codingProgress(int progress) {
                roundProgress.setProgress(progress);
                // Progress arrives in tenths of a percent: 537 becomes 53.7, is rounded up to two
                // places, and shows as 53.70%.
                BigDecimal b = BigDecimal.valueOf(progress, 1);
                float f1 = b.setScale(2, BigDecimal.ROUND_UP).floatValue();
                progressTxt.setText(String.format(Locale.US, "%.2f", f1) + "%");
                // Uses one text colour while progress is zero and another once any progress is
                // reported.
                if (progress > 0) {
                    progressTxt.setTextColor(0xff3290ff);
                } else {
                    progressTxt.setTextColor(0xffd5d5d5);
                }
            }

            @Override
            public void stop() {
                ReverseDialog.this.setCancelable(true);
                if (dialogListener != null) {
                    // The finished file is the project's save path, the same path recorded in
                    // start.
                    dialogListener.finish(videoProject.getSaveVideoPath());
                }
                ReverseDialog.this.dismiss();
                // Takes the project out of reverse mode now that the reversed file exists.
                // recorder is cleared so the dialog no longer holds the finished job.
                videoProject.setReverseType(VideoReverse.ReverseType.NONE);
                recorder = null;
            }

            @Override
            public void onError() {
                // The encoder-based reverser could not open its encoder: the recorder takes over,
                // as the share screen falls back to VideoRecorder.
                if (recorder instanceof ReverseVideoEncoder) {
                    recorder = new ReverseRecorder(videoProject, videoPart, null);
                    // Registers this same listener, so the replacement job's callbacks update the
                    // same views and the same list.
                    recorder.onEvent(this);
                    // Returning skips the outside-tap setting below, so the dialog stays open
                    // while the replacement job works.
                    return;
                }
                // When the recorder-based job fails, an outside tap can close the dialog.
                ReverseDialog.this.setCanceledOnTouchOutside(true);
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_reverse);

        roundProgress = findViewById(R.id.progress);
        dialogContent = findViewById(R.id.dialog_custom_content);
        cancal = findViewById(R.id.dialog_custom_cancel);
        start = findViewById(R.id.dialog_custom_confirm);
        cancal2 = findViewById(R.id.cancel);
        cancelLayout = findViewById(R.id.cancel_layout);
        progressTxt = findViewById(R.id.progress_text);

        cancal.setTypeface(VideoApplication.TextFont);
        start.setTypeface(VideoApplication.TextFont);
        cancal2.setTypeface(VideoApplication.TextFont);
        progressTxt.setTypeface(VideoApplication.TextFont);
        dialogContent.setTypeface(VideoApplication.ThemeFont);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only builds and registers the job. The start callback, not this click, switches
                // the dialog into its in-progress state.
                startReverse();
            }
        });
        cancal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReverseDialog.this.dismiss();
                // No job exists yet, so resetting the project and sending the cancel notice is all
                // that is needed.
                cancelBeforeStart();
            }
        });

        cancal2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReverseDialog.this.dismiss();
                videoProject.setReverseType(VideoReverse.ReverseType.NONE);
                if (recorder != null) {
                    // Tells the running job to finish before the listener hears the cancel.
                    recorder.onFinish();
                }
                if (dialogListener != null) {
                    dialogListener.cancel();
                }
            }
        });

        dialogContent.setText(context.getResources().getString(R.string.is_transcoding));
        // Starts out ignoring outside taps but cancelable by back, which onBackPressed relies on.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
    }

    @Override
    public void onBackPressed() {
        // Dialog cancels itself here only when cancelable. During a job, start has made the dialog
        // non-cancelable and recorder is set, so a back press then does nothing.
        super.onBackPressed();
        if (recorder == null) {
            cancelBeforeStart();
        }
    }

    private void cancelBeforeStart() {
        videoProject.setReverseType(VideoReverse.ReverseType.NONE);
        if (dialogListener != null) {
            dialogListener.cancel();
        }
    }

    /**
     * Must run before the dialog is shown and before either button is tapped, since every handler
     * reads videoProject.
     */
    public void prepare(Project project, VideoPart part, ReverseDialogListener dialogListener) {
        this.videoProject = project;
        this.videoPart = part;
        project.setReverseType(VideoReverse.ReverseType.REVERSE);
        project.setReverseMode(VideoReverse.ReverseMode.REVERSE);
        this.dialogListener = dialogListener;
    }
}
