/*
 * A bottom panel for tuning seven image adjustments of a video clip (brightness, contrast,
 * saturation, exposure, white balance, sharpen, vignette) with one shared seek bar. A tab button
 * picks the adjustment the bar drives, and adjustSeekBar loads that adjustment's stored progress
 * into the bar. Each progress change writes into the current part's VideoPartFilters, or into
 * every part's when isAllChange is set, then redraws the seven circular indicators. Filters are
 * rebuilt with buildFilters only when the thumb is released or on reset, and listener.onUpdate
 * follows. iniFilterAdjust must supply the project and part before the bar is touched, because the
 * seek bar and tab handlers read part.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pribelio.starglitch.vlogstar.vidvlog.R;

import mobi.alriro.ffplayerlib.core.Project;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.part.VideoPartFilters;

import nobo.svideop.lib.filter.gpu.GPUFilterType;
import nobo.svideop.lib.sysutillib.DensityUtil;

public class FilterAdjustBarView extends FrameLayout {
    /**
     * Callbacks to the host: onDone for the done button, onBack for the back button (followed by a
     * reset of all values), and onUpdate after filters have been rebuilt.
     */
    public interface FilterAdjustBarListener {
        void onDone();
        void onUpdate();
        void onBack();
    }
    /**
     * Static, so the one-time scroll hint in onSizeChanged runs once per process, shared by every
     * instance rather than once per bar.
     */
    private static boolean isScroll=true;
    private FilterAdjustBarListener listener;
    private Project videoProject;
    private VideoPart part;
    private HorizontalScrollView bottomScroll;
    private View buttonsLayout;
    private TextView textBrightness,textContrast,textSaturation,textExposure,textBalance,textSharpen,textVignette;
    private SeekBar seekBar;
    private View viewBrightness,viewContrast,viewSaturation,viewExposure,viewBalance,viewSharpen,viewVignette;
    private MCircleSeekBar mcBrightness,mcContrast, mcSaburation, mcBalance,mcExposure, mcSharpen, mcVignette;
    /**
     * Created on the constructing thread, normally the UI thread, so the delayed scroll and margin
     * tasks run where views may be touched.
     */
    private Handler handler=new Handler();
    /**
     * Which adjustment the seek bar reads and writes; starts as brightness to match the tab
     * highlighted in initLayout.
     */
    private GPUFilterType adjustFilterType =GPUFilterType.BRIGHTNESS;
    /**
     * Minimum width of the scrollable button row, set to seven fifths of the screen width so the
     * row overflows and must scroll.
     */
    private int buttonWidth;
    /**
     * When true, every value change is copied to all parts of videoProject and all parts are
     * rebuilt, not only part.
     */
    private boolean isAllChange=false;
    private boolean isVignetting;
    
    public FilterAdjustBarView(final Context context, boolean isVignetting) {
        super(context);
        this.isVignetting = isVignetting;
        initLayout();
    }
    /**
     * Moves the seek bar to the stored progress of the selected adjustment. Because setProgress
     * fires onProgressChanged, this also writes that value back and, with isAllChange, copies the
     * current part's seven values to every part.
     */
    private void adjustSeekBar() {
        VideoPartFilters videoPartFilters=part.getVideoPartFilters();
        switch (adjustFilterType){

            case BRIGHTNESS:
                setSeekBar(videoPartFilters.getBrightnessProgress());
                break;
            case SHARPEN:
                setSeekBar(videoPartFilters.getSharpenProgress());
                break;
            case CONTRAST:
                setSeekBar(videoPartFilters.getContrastProgress());
                break;
            case WHITE_BALANCE:
                setSeekBar(videoPartFilters.getBalanceProgress());
                break;
            case SATURATION:
                setSeekBar(videoPartFilters.getSaturationProgress());
                break;
            case EXPOSURE:
                setSeekBar(videoPartFilters.getExposureProgress());
                break;
            case VIGNETTE:
                setSeekBar(videoPartFilters.getVignetteProgress());
                break;
            default:
                throw new IllegalStateException("No filter of that type!");
        }

    }

    /**
     * Routes every button through the overridden setOnClickListener, which attaches this lambda to
     * each child button and adds the tab highlighting.
     */
    private void iniClickListener() {
        setOnClickListener((View view)->{
                // Back only acts when a listener is set: it notifies first, then resets all seven
                // values to neutral and rebuilds.
                if(view.getId()==R.id.fl_adjust_back){
                    if (listener != null) {
                        listener.onBack();
                        clearAdjustFilter();
                    }
                }else if(view.getId()==R.id.fl_adjust_done){
                    if (listener != null) {
                        listener.onDone();
                    }
                }else if(view.getId()==R.id.btn_brightness){
                    adjustFilterType =GPUFilterType.BRIGHTNESS;
                }else if(view.getId()==R.id.btn_contrast){
                    adjustFilterType =GPUFilterType.CONTRAST;
                }else if(view.getId()==R.id.btn_saturation){
                    adjustFilterType =GPUFilterType.SATURATION;
                }else if(view.getId()==R.id.btn_exposure){
                    adjustFilterType =GPUFilterType.EXPOSURE;
                }else if(view.getId()==R.id.btn_balance){
                    adjustFilterType =GPUFilterType.WHITE_BALANCE;
                }else if(view.getId()==R.id.btn_sharpen){
                    adjustFilterType =GPUFilterType.SHARPEN;
                }else if(view.getId()==R.id.btn_vignette){
                    adjustFilterType =GPUFilterType.VIGNETTE;
                }
                // Runs after every button, including back and done, so the bar always shows the
                // value of adjustFilterType.
                adjustSeekBar();
        });
    }

    /**
     * Builds the panel: inflates the layout, binds views, puts every circle in its unselected look
     * at angle 0, installs the seek bar logic, sizes the button row and highlights the brightness
     * tab. Shared by all three constructors.
     */
    private void initLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_adjust_filter_bar, this, true);
        mcBrightness = findViewById(R.id.mc_brightness);
        mcSharpen = findViewById(R.id.mc_sharpen);
        mcContrast = findViewById(R.id.mc_contrast);
        mcBalance = findViewById(R.id.mc_balance);
        mcSaburation = findViewById(R.id.mc_saturation);
        mcExposure = findViewById(R.id.mc_exposure);
        mcVignette = findViewById(R.id.mc_vignette);
        seekBar=findViewById(R.id.seek_bar);
        textBrightness = findViewById(R.id.txt_bottom_brightness);
        textContrast = findViewById(R.id.txt_bottom_contrast);
        textSaturation = findViewById(R.id.txt_bottom_saturation);
        textExposure = findViewById(R.id.txt_bottom_exposure);
        textBalance = findViewById(R.id.txt_bottom_balance);
        textSharpen = findViewById(R.id.txt_bottom_sharpen);
        textVignette = findViewById(R.id.txt_bottom_vignette);
        viewBrightness = findViewById(R.id.view_brightness_select);
        viewContrast = findViewById(R.id.view_contrast_select);
        viewSaturation = findViewById(R.id.view_saturation_select);
        viewExposure = findViewById(R.id.view_exposure_select);
        viewBalance = findViewById(R.id.view_balance_select);
        viewSharpen = findViewById(R.id.view_sharpen_select);
        viewVignette = findViewById(R.id.view_vignette_select);
        setImageMc();
        initProgress();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Last progress handled, so repeated callbacks with an unchanged value, including ones
            // from setProgress, do nothing.
            int lastProgress=-1;
            @Override
            public void onProgressChanged(SeekBar seekBar, int p, boolean fromUser) {
                if(p!=lastProgress){
                    lastProgress=p;
                    VideoPartFilters videoPartFilters=part.getVideoPartFilters();
                    // snap to the neutral value near the middle
                    if(450<p&&p<550){
                        // For example a drag to 480 lands at 500; 450 and 550 themselves are kept
                        // as they are.
                        seekBar.setProgress(500);
                        p=500;
                    }
                    // Stores the value under the selected adjustment only; the other six keep
                    // their values.
                    switch (adjustFilterType){
                        case BRIGHTNESS:
                            videoPartFilters.setBrightnessProgress(p);
                            break;
                        case SHARPEN:
                            videoPartFilters.setSharpenProgress(p);
                            break;
                        case CONTRAST:
                            videoPartFilters.setContrastProgress(p);
                            break;
                        case WHITE_BALANCE:
                            videoPartFilters.setBalanceProgress(p);
                            break;
                        case SATURATION:
                            videoPartFilters.setSaturationProgress(p);
                            break;
                        case EXPOSURE:
                            videoPartFilters.setExposureProgress(p);
                            break;
                        case VIGNETTE:
                            videoPartFilters.setVignetteProgress(p);
                            break;
                        default:
                            throw new IllegalStateException("No filter of that type!");
                    }
                    // Copies all seven values of this part, not only the changed one, to every
                    // part of the project.
                    if(isAllChange){
                        unifyVideoFilters(videoPartFilters);
                    }
                    // Redraws all seven circles from this part's values; the rebuild of the
                    // filters waits for the thumb to be released.
                    updateCircles(videoPartFilters);
                }
                

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // With isAllChange every part is rebuilt, since unifyVideoFilters has already
                // changed all of them during the drag.
                if(isAllChange){
                    for(VideoPart videoPart:videoProject.getVideoParts()){
                        VideoPartFilters videoPartFilters1=videoPart.getVideoPartFilters();
                        videoPartFilters1.buildFilters();
                    }
                }else{
                    VideoPartFilters videoPartFilters=part.getVideoPartFilters();
                    videoPartFilters.buildFilters();
                }
                if (listener != null) {
                    listener.onUpdate();
                }
            }
        });
        // Integer math, e.g. a 1080 px screen gives 1080 / 5 * 7 = 216 * 7 = 1512 px.
        buttonWidth = DensityUtil.getScreenWidth(getContext()) / 5 * 7;
        bottomScroll=findViewById(R.id.hor_scroll_view);
        bottomScroll.setMinimumWidth(buttonWidth);
        buttonsLayout=findViewById(R.id.buttons_layout);
        buttonsLayout.setMinimumWidth(buttonWidth);

        // Dims every label and hides every selection mark, then marks brightness as the starting
        // tab.
        setTextColor();
        textBrightness.setTextColor(Color.parseColor("#FFFFFFFF"));
        viewBrightness.setVisibility(VISIBLE);
        mcBrightness.initBrightness();
        iniClickListener();
    }
    /**
     * Maps progress to a signed angle around the neutral 500, e.g. 750 gives round(250 / 1000 *
     * 360) = 90 degrees and 500 gives 0.
     */
    private void setCircleProgress(MCircleSeekBar circle, int progress){
        circle.setAngle(Math.round((progress-500)/1000.0f*360));
    }

    /**
     * Puts all seven circles into their unselected look; a tab handler then switches its own
     * circle to the selected look.
     */
    private void setImageMc() {
        mcContrast.initUnContrast();
        mcExposure.initUnExposure();
        mcBrightness.initUnBrightness();
        mcBalance.initUnBalance();
        mcSaburation.initUnSaburation();
        mcSharpen.initUnSharpen();
        mcVignette.initUnVignette();

    }

    /**
     * Mostly transparent white (alpha 0x33) marks the inactive labels; the selected tab is then
     * set to opaque white by its caller.
     */
    private void setTextColor() {
        textBalance.setTextColor(Color.parseColor("#33FFFFFF"));
        textBrightness.setTextColor(Color.parseColor("#33FFFFFF"));
        textContrast.setTextColor(Color.parseColor("#33FFFFFF"));
        textExposure.setTextColor(Color.parseColor("#33FFFFFF"));
        textSaturation.setTextColor(Color.parseColor("#33FFFFFF"));
        textSharpen.setTextColor(Color.parseColor("#33FFFFFF"));
        textVignette.setTextColor(Color.parseColor("#33FFFFFF"));
        viewBrightness.setVisibility(INVISIBLE);
        viewBalance.setVisibility(INVISIBLE);
        viewContrast.setVisibility(INVISIBLE);
        viewExposure.setVisibility(INVISIBLE);
        viewSaturation.setVisibility(INVISIBLE);
        viewSharpen.setVisibility(INVISIBLE);
        viewVignette.setVisibility(INVISIBLE);
    }

    /**
     * Overwrites all seven values of each part, the source part included, so every part ends up
     * identical to the given filters.
     */
    private void unifyVideoFilters(VideoPartFilters videoPartFilters) {
        for(VideoPart videoPart:videoProject.getVideoParts()){
            VideoPartFilters videoPartFiltersAll=videoPart.getVideoPartFilters();
            videoPartFiltersAll.setBrightnessProgress(videoPartFilters.getBrightnessProgress());
            videoPartFiltersAll.setSharpenProgress(videoPartFilters.getSharpenProgress());
            videoPartFiltersAll.setContrastProgress(videoPartFilters.getContrastProgress());
            videoPartFiltersAll.setBalanceProgress(videoPartFilters.getBalanceProgress());
            videoPartFiltersAll.setSaturationProgress(videoPartFilters.getSaturationProgress());
            videoPartFiltersAll.setExposureProgress(videoPartFilters.getExposureProgress());
            videoPartFiltersAll.setVignetteProgress(videoPartFilters.getVignetteProgress());
        }
    }

    /**
     * Uses the same progress-to-angle mapping for every circle, so each circle shows its own
     * adjustment whatever tab is selected.
     */
    private void updateCircles(VideoPartFilters videoPartFilters){
        setCircleProgress(mcSharpen,videoPartFilters.getSharpenProgress());
        setCircleProgress(mcContrast,videoPartFilters.getContrastProgress());
        setCircleProgress(mcBalance,videoPartFilters.getBalanceProgress());
        setCircleProgress(mcSaburation,videoPartFilters.getSaturationProgress());
        setCircleProgress(mcExposure,videoPartFilters.getExposureProgress());
        setCircleProgress(mcVignette,videoPartFilters.getVignetteProgress());
        setCircleProgress(mcBrightness,videoPartFilters.getBrightnessProgress());
    }
    /**
     * Resets every circle to 0 degrees and every value of part to the neutral 500, then rebuilds
     * either all parts or just part, and tells the listener.
     */
    public void clearAdjustFilter() {
        initProgress();
        VideoPartFilters videoPartFilters=part.getVideoPartFilters();
        videoPartFilters.setSharpenProgress(500);
        videoPartFilters.setContrastProgress(500);
        videoPartFilters.setBrightnessProgress(500);
        videoPartFilters.setSaturationProgress(500);
        videoPartFilters.setVignetteProgress(500);
        videoPartFilters.setBalanceProgress(500);
        videoPartFilters.setExposureProgress(500);
        // The neutral values are spread to every part before any part is rebuilt, so each rebuild
        // sees 500.
        if(isAllChange){
            unifyVideoFilters(videoPartFilters);
            for(VideoPart videoPart:videoProject.getVideoParts()){
                VideoPartFilters videoPartFilters1=videoPart.getVideoPartFilters();
                videoPartFilters1.buildFilters();
            }
        }else{
            videoPartFilters.buildFilters();
        }
        if (listener != null) {
            listener.onUpdate();
        }
    }

    /**
     * Must be called before the seek bar or any tab is used. Setting the mode first matters
     * because adjustSeekBar triggers the change callback, which reads isAllChange.
     */
    public void iniFilterAdjust(Project videoProject, VideoPart part, boolean isAllChange) {
        this.videoProject=videoProject;
        this.part = part;
        this.isAllChange=isAllChange;
        adjustSeekBar();
        // Circles are set from the stored values directly, since the seek bar only triggers a
        // redraw when its value differs from the last one seen.
        updateCircles(part.getVideoPartFilters());
    }

    /**
     * Zero degrees is the angle setCircleProgress gives for the neutral progress 500.
     */
    public void initProgress() {
        mcContrast.setAngle(0);
        mcExposure.setAngle(0);
        mcBrightness.setAngle(0);
        mcBalance.setAngle(0);
        mcSaburation.setAngle(0);
        mcSharpen.setAngle(0);
        mcVignette.setAngle(0);
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The button row width becomes the larger of DensityUtil.getScreenWidth(...) and buttonWidth.
        if (DensityUtil.getScreenWidth(getContext()) < buttonWidth) {
            buttonsLayout.getLayoutParams().width = buttonWidth;
            buttonsLayout.requestLayout();
        } else {
            buttonsLayout.getLayoutParams().width = DensityUtil.getScreenWidth(getContext());
            buttonsLayout.requestLayout();
        }
        // scroll the buttons once to hint that the bar scrolls
        if(isScroll){
            // Cleared before posting, so a later size change, or another bar, does not queue the
            // hint again.
            isScroll=false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // buttonWidth, already in pixels, is run through dip2px again, giving a larger
                    // shift; the scroll moves right after one second and back after 1.5 seconds.
                    int x = DensityUtil.dip2px(getContext(), buttonWidth);
                    bottomScroll.smoothScrollBy(x,0);
                }
            },1000);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int x = DensityUtil.dip2px(getContext(), buttonWidth);
                    bottomScroll.smoothScrollBy(-x,0);
                }
            },1500);
        }
        // On panels shorter than 210 dp, the seek bar block gets a 55 dp bottom margin after a 100
        // ms delay, once the layout pass has placed it.
        if (DensityUtil.px2dip(getContext(),getHeight()) < 210) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    View seekBarView = findViewById(R.id.seek_bar_layout);
                    // The cast needs seek_bar_layout to sit inside a RelativeLayout in the
                    // inflated layout.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) seekBarView.getLayoutParams();
                    int padding = DensityUtil.dip2px(getContext(), 55.0f);
                    layoutParams.bottomMargin = padding;
                    seekBarView.setLayoutParams(layoutParams);
                    buttonsLayout.requestLayout();
                }
            }, 100);
        }
    }

    public void setListener(FilterAdjustBarListener listener) {
        this.listener = listener;
    }

    /**
     * Installs l on this view and on each button. Each tab calls l first so the type and seek bar
     * update, then dims all labels and circles and highlights its own.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        // Back is wrapped in a lambda while done gets l directly; both end in the same handler.
        findViewById(R.id.fl_adjust_back).setOnClickListener((view)->{l.onClick(view);});
        findViewById(R.id.fl_adjust_done).setOnClickListener(l);
        findViewById(R.id.btn_brightness).setOnClickListener((view)->{
            l.onClick(view);
            setTextColor();
            setImageMc();
            textBrightness.setTextColor(Color.parseColor("#FFFFFFFF"));
            viewBrightness.setVisibility(VISIBLE);
            mcBrightness.initBrightness();
        });
        findViewById(R.id.btn_contrast).setOnClickListener((view)->{
            l.onClick(view);
            setTextColor();
            setImageMc();
            textContrast.setTextColor(Color.parseColor("#FFFFFFFF"));
            viewContrast.setVisibility(VISIBLE);
            mcContrast.initContrast();
        });
        findViewById(R.id.btn_saturation).setOnClickListener((view)->{
            l.onClick(view);
            setTextColor();
            setImageMc();
            textSaturation.setTextColor(Color.parseColor("#FFFFFFFF"));
            viewSaturation.setVisibility(VISIBLE);
            mcSaburation.initSaburation();
        });
        findViewById(R.id.btn_exposure).setOnClickListener((view)->{
            l.onClick(view);
            setTextColor();
            setImageMc();
            textExposure.setTextColor(Color.parseColor("#FFFFFFFF"));
            viewExposure.setVisibility(VISIBLE);
            mcExposure.initExposure();

        });
        findViewById(R.id.btn_balance).setOnClickListener((view)->{
            l.onClick(view);
            setTextColor();
            setImageMc();
            textBalance.setTextColor(Color.parseColor("#FFFFFFFF"));
            viewBalance.setVisibility(VISIBLE);
            mcBalance.initBalance();
        });
        findViewById(R.id.btn_sharpen).setOnClickListener((view)->{
            l.onClick(view);
            setTextColor();
            setImageMc();
            textSharpen.setTextColor(Color.parseColor("#FFFFFFFF"));
            viewSharpen.setVisibility(VISIBLE);
            mcSharpen.initSharpen();
        });
        findViewById(R.id.btn_vignette).setOnClickListener((view)->{
            l.onClick(view);
            setImageMc();
            setTextColor();
            textVignette.setTextColor(Color.parseColor("#FFFFFFFF"));
            viewVignette.setVisibility(VISIBLE);
            mcVignette.initVignette();
        });
        // Looks up six of the seven label views; the vignette label is not included.
        setTextFace(R.id.txt_bottom_brightness);
        setTextFace(R.id.txt_bottom_contrast);
        setTextFace(R.id.txt_bottom_saturation);
        setTextFace(R.id.txt_bottom_exposure);
        setTextFace(R.id.txt_bottom_balance);
        setTextFace(R.id.txt_bottom_sharpen);
    }

    /**
     * Fires onProgressChanged, so setting the bar also stores the value in the selected
     * adjustment.
     */
    public void setSeekBar(int progress) {
        seekBar.setProgress(progress);

    }



    public void setTextFace(int id) {
        TextView textView = findViewById(id);
    }

    /**
     * Inflation constructors leave isVignetting false.
     */
    public FilterAdjustBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public FilterAdjustBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }
}
