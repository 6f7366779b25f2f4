/*
 * Builds an editing panel that adjusts the framing of one VideoPart. Four mutually exclusive
 * option buttons pick which transform the shared seek bar drives: Z, Y or X rotation, or scale.
 * Two momentary buttons fire the mirror and flip callbacks. Each seek bar change is routed through
 * cropOperation to the matching OnFrameCropListener method, so the panel never modifies the
 * VideoPart itself. syncSeekProgress reads the part's current value back into the seek bar
 * whenever the operation changes or a restore happens.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pribelio.starglitch.vlogstar.vidvlog.R;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.part.VideoPart;

import nobo.svideop.lib.sysutillib.DensityUtil;

public class VideoFrameCropView extends FrameLayout {

    /**
     * Read only by syncSeekProgress to position the seek bar; when it is null the seek bar is left
     * where it is.
     */
    private VideoPart videoPart;

    public VideoFrameCropView(Context context, VideoPart videoPart) {
        super(context);
        this.videoPart = videoPart;
        iniView();
    }

    private SeekBar seekBar;

    /**
     * Decides which listener method receives seek bar moves and which conversion syncSeekProgress
     * uses; it starts as ROTATE_Z to match the first button, which is selected at the end of
     * iniView.
     */
    private CropOperation cropOperation = CropOperation.ROTATE_Z;

    public enum CropOperation {
        ROTATE_Z,
        ROTATE_X,
        ROTATE_Y,
        SCALE
    }

    private LinearLayout linearLayout;

    private void iniView() {
        // The empty listener makes the inflated root clickable, so taps on the panel background
        // are consumed instead of reaching views behind it.
        inflate(getContext(), R.layout.view_video_frame_crop, this).setOnClickListener(v -> {

        });
        seekBar = findViewById(R.id.seek_bar);
        linearLayout = findViewById(R.id.frame_crop_options_ll);
        // Order matters: selectButton maps list positions 0 to 3 onto operations, so the four
        // selectable items must be added first, while the two click items sit at 4 and 5 and never
        // change the operation.
        views = new ArrayList<>();
        views.add(buildItemSelects(R.mipmap.img_rotate_rptary, R.mipmap.img_rotate_rptary_pressed, R.string.rotary));
        views.add(buildItemSelects(R.mipmap.img_rotate_horizontal, R.mipmap.img_rotate_horizontal_pressed, R.string.horizontal));
        views.add(buildItemSelects(R.mipmap.img_rotate_vertical, R.mipmap.img_rotate_vertical_pressed, R.string.vertical));
        views.add(buildItemSelects(R.mipmap.img_rotate_zoom, R.mipmap.img_rotate_zoom_pressed, R.string.zoom));

        views.add(buildItemClicks(R.mipmap.img_rotate_mirror, R.mipmap.img_rotate_mirror_pressed, R.string.mirror));
        views.add(buildItemClicks(R.mipmap.img_rotate_flip, R.mipmap.img_rotate_flip_pressed, R.string.flip));


        findViewById(R.id.fl_adjust_done).setOnClickListener(v -> {
            if (onFrameCropListener != null) {
                onFrameCropListener.onBack();
            }
        });
        findViewById(R.id.fl_adjust_restore).setOnClickListener(v -> {
            if (onFrameCropListener != null) {
                onFrameCropListener.onClickRestore();
                // Re-reads the part after the listener has restored it; the resulting setProgress
                // fires onProgressChanged, which forwards the restored position back to the
                // listener.
                syncSeekProgress();
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int lastProgress = -1;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also fires for programmatic setProgress calls from syncSeekProgress and the snap
                // below, because fromUser is not checked.
                if (onFrameCropListener != null) {
                    switch (cropOperation) {
                        case ROTATE_Z:
                            onFrameCropListener.rotateZProgress(progress);
                            break;
                        case ROTATE_X:
                            onFrameCropListener.rotateXProgress(progress);
                            break;
                        case ROTATE_Y:
                            onFrameCropListener.rotateYProgress(progress);
                            break;
                        case SCALE:
                            onFrameCropListener.scaleProgress(progress);
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Scale has no centre detent; rotations snap because progress 500 is the zero
                // angle in syncSeekProgress's mapping, and a release at the same position as the
                // last one skips the check.
                if (cropOperation != CropOperation.SCALE) {
                    int p = seekBar.getProgress();
                    if (p != lastProgress) {
                        // snap to the centre when released close to it
                        if (450 < p && p < 550) {
                            p = 500;
                            // For example, a release at 520 becomes 500, and setProgress triggers
                            // onProgressChanged so the listener receives the centred value.
                            seekBar.setProgress(p);
                        }
                        lastProgress = p;
                    }
                }
            }
        });
        selectButton(views.get(0));
    }

    private List<View> views;

    /**
     * Builds a momentary button whose icon swaps to imgPressed only while pressed and adds it to
     * the options row with equal weight; on click it identifies itself by comparing img with known
     * image resources.
     */
    private View buildItemClicks(int img, int imgPressed, int resID) {
        View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_frame_crop_op, null, false);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.weight = 1;
        linearLayout.addView(view, lp);
        ImageView imageView = view.findViewById(R.id.image_view);
        TextView textView = view.findViewById(R.id.text_view);
        textView.setText(resID);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{-android.R.attr.state_pressed}, getResources().getDrawable(img));
        drawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(imgPressed));
        imageView.setImageDrawable(drawable);
        view.setOnClickListener(v -> {
            if (img == R.mipmap.img_rotate_flip) {
                if (onFrameCropListener != null) {
                    onFrameCropListener.onClickFilp();
                }
            } else if (img == R.mipmap.img_rotate_mirror) {
                if (onFrameCropListener != null) {
                    onFrameCropListener.onClickMirror();
                }
            } else if (img == R.mipmap.img_edit_rotate) {
                if (onFrameCropListener != null) {
                    onFrameCropListener.onClickRestore();
                }
            }
        });
        return view;
    }

    /**
     * Builds a toggle button added to the options row with equal weight; its icon shows the first
     * drawable while selected and the second otherwise, and a click goes through selectButton.
     */
    private View buildItemSelects(int imgSelected, int imgUn, int resID) {
        View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_frame_crop_op, null, false);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.weight = 1;
        linearLayout.addView(view, lp);
        ImageView imageView = view.findViewById(R.id.image_view);
        TextView textView = view.findViewById(R.id.text_view);
        textView.setText(resID);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_selected},
                getResources().getDrawable(imgSelected));
        drawable.addState(new int[]{-android.R.attr.state_selected}, getResources().getDrawable(imgUn));
        imageView.setImageDrawable(drawable);
        view.setOnClickListener(v -> selectButton(view));
        return view;
    }

    /**
     * Index 1 (horizontal) drives ROTATE_Y and index 2 (vertical) drives ROTATE_X. A view not in
     * the list gives index -1, which leaves cropOperation unchanged and deselects every item.
     */
    private void selectButton(View view) {
        int index = views.indexOf(view);
        if (index == 0) {
            cropOperation = CropOperation.ROTATE_Z;
            syncSeekProgress();
        } else if (index == 1) {
            cropOperation = CropOperation.ROTATE_Y;
            syncSeekProgress();
        } else if (index == 2) {
            cropOperation = CropOperation.ROTATE_X;
            syncSeekProgress();
        } else if (index == 3) {
            cropOperation = CropOperation.SCALE;
            syncSeekProgress();
        }
        // Only the chosen item is selected, which switches its StateListDrawable and makes its
        // label fully opaque while the other labels are dimmed.
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            if (i == index) {
                v.setSelected(true);
                ((TextView) v.findViewById(R.id.text_view)).setTextColor(Color.parseColor("#ffffff"));
            } else {
                v.setSelected(false);
                ((TextView) v.findViewById(R.id.text_view)).setTextColor(Color.parseColor("#44ffffff"));
            }
        }
    }

    /**
     * Created on the constructing thread, so the delayed runnable runs on that thread's looper.
     */
    private Handler handler = new Handler();

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Height is compared in dp so the threshold does not depend on screen density; on panels
        // shorter than 210 dp the seek bar row is lifted 55 dp from the bottom.
        int height = DensityUtil.px2dip(getContext(), getHeight());
        if (height < 210) {
            // Posting applies the layout-param change 100 ms later, outside the size-change
            // callback rather than inside it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    View seekBarLayout = findViewById(R.id.seek_bar_layout);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) seekBarLayout.getLayoutParams();
                    layoutParams.bottomMargin = DensityUtil.dip2px(getContext(), 55);
                    seekBarLayout.setLayoutParams(layoutParams);
                }
            }, 100);
        }
    }

    public interface OnFrameCropListener {
        void onBack();

        void rotateZProgress(int progress);

        void rotateXProgress(int progress);

        void rotateYProgress(int progress);

        void scaleProgress(int progress);

        void onClickFilp();


        void onClickMirror();


        void onClickRestore();

    }

    private OnFrameCropListener onFrameCropListener;

    public void setOnFrameCropListener(OnFrameCropListener onFrameCropListener) {
        this.onFrameCropListener = onFrameCropListener;
    }


    /**
     * Rotations map -30..30 onto 0..1000 via round((angle + 30) / 60 * 1000), so an angle of 0
     * gives 500 and 15 gives 750. Scale maps scale - 1, capped at 1, onto progress, so 1.5 gives
     * 500 and 2.5 gives 1000.
     */
    public void syncSeekProgress() {
        if (videoPart != null) {
            switch (cropOperation) {
                case ROTATE_Z:
                    int progress = Math.round(((videoPart.getRotateZCrop() + 30f)/ 60) * 1000);
                    seekBar.setProgress(progress);
                    break;
                case ROTATE_X:
                    int progress2 = Math.round(((videoPart.getRotateXCrop() + 30f)/ 60) * 1000);
                    seekBar.setProgress(progress2);
                    break;
                case ROTATE_Y:
                    int progress3 = Math.round(((videoPart.getRotateYCrop() + 30f)/ 60) * 1000);
                    seekBar.setProgress(progress3);
                    break;
                case SCALE:
                    float s = videoPart.getScaleCrop() - 1;
                    if (s > 1) {
                        s = 1;
                    }
                    int progress4 = (int) (s * 1000);
                    seekBar.setProgress(progress4);
                    break;
                default:
                    break;
            }
        }
    }
}
