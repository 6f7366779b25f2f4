/*
 * Hosts a timeline panel for editing one kind of material (music, text or sticker) on top of a
 * multi-track view. Callers must call initView, which inflates the layout and wires it for the
 * chosen type, before initData, which hands the Project to the track view. setListener must also
 * come before any click or track event, because every handler calls the listener without a null
 * check. Taps, button clicks and the add or select methods all change the track view's selection
 * and then call updateSelect, which sets each button's visibility and enabled state from the
 * selected part.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.tracks.StarVideoUMultipleTracksView;

import mobi.alriro.ffplayerlib.core.MusicPart;
import mobi.alriro.ffplayerlib.core.Project;
import mobi.alriro.ffplayerlib.core.TimeRange;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.resource.VideoSticker;

import nobo.svideop.animtext.AnimTextSticker;
import nobo.svideop.lib.sysutillib.DensityUtil;
import nobo.svideop.videotracks.MultipleTracksView;

public class EditMaterialView extends FrameLayout implements View.OnClickListener {
    private String TAG = "EditMaterialView";
    private StarVideoUMultipleTracksView multipleTracksView;
    private View btnAdd;
    private View btnDel;
    private View btnBack;
    private View btnEdit;
    private View btnBefore;
    private View btnNext;
    private ImageView imgAdd;
    private ImageView imgBefore;
    private ImageView imgNext;
    private View layoutSounds;
    private SeekBar seekBar;
    private View layoutLinear;
    private ImageView btnVideoSounds;
    private ImageView btnMusicSounds;
    private OnEditMusicListener listener;
    /**
     * Set only by initView. It decides which buttons and listeners initLayout sets up, and
     * updateSelect shows the sound layout only for MUSIC.
     */
    private StarVideoUMultipleTracksView.ViewType viewType;
    /**
     * Null until initData. setShowVolumeProgress reads its video and music volumes from here.
     */
    private Project videoProject;

    public EditMaterialView(Context context) {
        this(context, null);
    }

    public EditMaterialView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * None of the constructors inflate anything, so every view field stays null until initView
     * runs initLayout.
     */
    public EditMaterialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * Inflates with attachToRoot true, so the layout's views become children of this FrameLayout
     * and the findViewById calls below can resolve them. Calling it again inflates a second copy.
     */
    private void initLayout() {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_material_manage, this, true);
        multipleTracksView = findViewById(R.id.multiple_tracks_view);
        btnAdd = findViewById(R.id.btn_music_add);
        imgAdd = findViewById(R.id.img_music_add);
        btnDel = findViewById(R.id.btn_music_del);
        btnEdit = findViewById(R.id.btn_text_edit);
        btnBack = findViewById(R.id.btn_back);
        btnBefore = findViewById(R.id.btn_sticker_before);
        imgBefore = findViewById(R.id.img_sticker_before);
        btnNext = findViewById(R.id.btn_sticker_next);
        imgNext = findViewById(R.id.img_sticker_next);
        layoutSounds = findViewById(R.id.layout_sounds);
        seekBar = findViewById(R.id.sounds_seek_bar);
        layoutLinear = findViewById(R.id.layout_linear);
        btnVideoSounds = findViewById(R.id.img_video_sounds);
        btnMusicSounds = findViewById(R.id.img_music_sounds);
        // Android's setOnClickListener marks the view clickable even when given null, so taps on
        // empty parts of the panel are consumed here and do not reach views behind it.
        findViewById(R.id.layout).setOnClickListener(null);

        btnAdd.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnDel.setOnClickListener(this);
        btnEdit.setOnClickListener(this);
        btnBefore.setOnClickListener(this);
        btnNext.setOnClickListener(this);

        // Tapping a material part forwards it to the listener and refreshes the buttons. Seek,
        // frame and pause events pass straight through to the listener.
        multipleTracksView.setTracksListener(new MultipleTracksView.TracksListener() {
            @Override
            public void onClickPart(final TimeRange part) {

                listener.onClickPart(part);
                updateSelect();


            }

            @Override
            public void onClickVideoPart(VideoPart part) {
                // A tap on a video clip counts as a cancel, exactly like onCancelSelect: the host
                // is told, the track selection is cleared and the buttons are refreshed.
                listener.cancelSelect();
                multipleTracksView.unSelectPart();
                updateSelect();
            }

            @Override
            public void onClickTransition(VideoPart part) {

            }

            @Override
            public void onAddVideoClick() {

            }

            @Override
            public void moveToTime(long time) {
                listener.moveToTime(time);
            }

            @Override
            public void moveFrameNumber(int number) {
                listener.moveFrameNumber(number);
            }

            @Override
            public void changePartTime(long time) {
                // Only moves the track view's own progress marker; the listener is not told.
                multipleTracksView.setProgress(time);
            }

            @Override
            public void changeCutEnable(boolean isEnabled) {
                listener.changeCutEnable(isEnabled);
            }

            @Override
            public void onCancelSelect() {
                listener.cancelSelect();
                multipleTracksView.unSelectPart();
                updateSelect();
            }

            @Override
            public void onPausePlay() {
                listener.onPausePlay();
            }

            public void showZoomPrompt() {

            }

            public void showEditPartPrompt(int screenWidth) {

            }
        });

        if (viewType == StarVideoUMultipleTracksView.ViewType.MUSIC) {
            imgAdd.setImageResource(R.drawable.btn_edit_music_add);

            // The volume is reported only when the drag ends, not on every progress change.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    listener.onAudioProgressChange(seekBar.getProgress());
                }
            });

            // Sends the slider's end values: 0, which setShowVolumeProgress shows for a silent
            // video track, and 100 (from the music icon), which it shows for a silent music track.
            btnVideoSounds.setOnClickListener(view -> {
                listener.onAudioProgressChange(0);
            });

            btnMusicSounds.setOnClickListener(v -> {
                listener.onAudioProgressChange(100);
            });

            // The volume row is visible only in music mode. Text and sticker modes use INVISIBLE,
            // so the row still keeps its space.
            layoutLinear.setVisibility(View.VISIBLE);
        } else if (viewType == StarVideoUMultipleTracksView.ViewType.TEXT) {
            imgAdd.setImageResource(R.drawable.btn_edit_text_add);
            btnBefore.setVisibility(View.VISIBLE);
            btnNext.setVisibility(View.VISIBLE);
            layoutLinear.setVisibility(View.INVISIBLE);
        } else if (viewType == StarVideoUMultipleTracksView.ViewType.STICKER) {
            imgAdd.setImageResource(R.drawable.btn_edit_sticker_add);
            btnBefore.setVisibility(View.VISIBLE);
            btnNext.setVisibility(View.VISIBLE);
            layoutLinear.setVisibility(View.INVISIBLE);
        }
        // Runs once after wiring so the buttons match whatever selection the track view already
        // holds.
        updateSelect();
    }

    public void addAudio(MusicPart musicPart) {
        multipleTracksView.addMusicPart(musicPart);
        updateSelect();
    }

    /**
     * If this same sticker object is already the selected part, it is not added a second time;
     * only the buttons are refreshed.
     */
    public void addVideoSticker(VideoSticker videoSticker) {
        if (multipleTracksView.getSelectTrackPart() != null) {
            if (videoSticker == multipleTracksView.getSelectTrackPart()) {
                updateSelect();
                return;
            }
        }
        multipleTracksView.addVideoSticker(videoSticker);
        updateSelect();
    }

    /**
     * Returns false when the call only cleared a selection, so the host should stay on this panel.
     * Returns true when the listener was told onBack, or when release has already cleared the
     * track view.
     */
    public boolean back() {
        if (multipleTracksView == null) {
            return true;
        }
        if (multipleTracksView.isSelectPart()) {
            listener.cancelSelect();
            multipleTracksView.unSelectPart();
            updateSelect();
            return false;
        }
        listener.onBack();
        return true;
    }

    /**
     * Removes the part from the track and clears the selection before telling the listener. The
     * delete button does the reverse and calls onDel while the part is still selected.
     */
    public void delPart(TimeRange part) {
        multipleTracksView.delPart(part);
        multipleTracksView.unSelectPart();
        listener.onDel(part);
        listener.cancelSelect();
        updateSelect();
    }

    public void delete() {

    }

    /**
     * The track view works out the sticker's end time before the tracks are redrawn, then the
     * sticker is selected and scrolled into view.
     */
    public void firstShowAddVideoSticker(VideoSticker sticker) {
        sticker.setEndTime(multipleTracksView.calculationEndTim(sticker));
        multipleTracksView.updateMultipleTracks();
        multipleTracksView.selectVideoSticker(sticker);
        multipleTracksView.moveToSelectPart();
        updateSelect();
    }

    public TimeRange getSelectPart() {
        return multipleTracksView.getSelectTrackPart();
    }

    public StarVideoUMultipleTracksView.ViewType getViewType() {
        return viewType;
    }

    /**
     * Needs initView to have run first. The 192 dp height is converted to pixels for the current
     * screen density.
     */
    public void initData(Project videoProject) {
        this.videoProject = videoProject;
        multipleTracksView.setViewType(viewType);
        multipleTracksView.iniTracks(videoProject);
        multipleTracksView.setPxTimeScale();
        multipleTracksView.setViewHeight(DensityUtil.dp2px(getContext(), 192.0F));
    }

    public void initView(StarVideoUMultipleTracksView.ViewType viewType) {
        this.viewType = viewType;
        initLayout();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                back();
                break;
            case R.id.btn_music_add:
                // This early return has the same effect as break, because nothing follows the
                // switch.
                if (multipleTracksView == null) {
                    return;
                }
                listener.cancelSelect();
                multipleTracksView.unSelectPart();
                updateSelect();
                listener.onAdd(viewType);

                break;
            case R.id.btn_music_del:
                if (multipleTracksView == null) {
                    return;
                }
                // With nothing selected the button does nothing. Otherwise the listener receives
                // the selected part before the track view removes it.
                if (!multipleTracksView.isSelectPart()) {
                    return;
                }
                listener.cancelSelect();
                listener.onDel(multipleTracksView.getSelectTrackPart());
                multipleTracksView.delPart(multipleTracksView.getSelectTrackPart());
                multipleTracksView.unSelectPart();
                updateSelect();
                break;
            case R.id.btn_text_edit:
                // updateSelect shows this button only while an AnimTextSticker is selected. That
                // is the part passed to the listener here.
                listener.onEditText(multipleTracksView.getSelectTrackPart());
                break;
            case R.id.btn_sticker_before:
                // Playback is paused before the selection moves. Whatever selectBefore returns is
                // passed to the listener as the clicked part.
                listener.onPausePlay();
                listener.onClickPart(multipleTracksView.selectBefore());
                updateSelect();
                break;
            case R.id.btn_sticker_next:
                listener.onPausePlay();
                listener.onClickPart(multipleTracksView.selectNext());
                updateSelect();
                break;
            default:
                break;
        }
    }

    /**
     * Saves the time scale, then drops the track view. After this, only back and the add and
     * delete clicks check for null; every other method dereferences the field.
     */
    public void release() {
        multipleTracksView.savePxTimeScale();
        multipleTracksView = null;
    }

    public void selectMusic(TimeRange part) {
        multipleTracksView.selectMusic(part);
        updateSelect();
    }

    public void selectVideoSticker(VideoSticker sticker) {
        multipleTracksView.selectVideoSticker(sticker);
        multipleTracksView.moveToSelectPart();
        updateSelect();
    }

    public void setListener(OnEditMusicListener listener) {
        this.listener = listener;
    }

    public void setProgress(long time) {
        multipleTracksView.setProgress(time);
    }

    /**
     * Maps two volumes onto one 0 to 100 slider. A video volume below 1 gives 0 to 50; otherwise
     * the result is 50 plus the missing music share. For example, video 0.4 gives 20, and video 1
     * with music 0.3 gives 50 + 35 = 85. Nothing happens while the slider is hidden.
     */
    public void setShowVolumeProgress() {
        if (seekBar.getVisibility() != View.VISIBLE) {
            return;
        }
        int volume;
        if (videoProject.getVideoVolume() < 1f) {
            volume = Math.round(videoProject.getVideoVolume() * 50);
        } else {
            volume = 50 + Math.round((1 - videoProject.getMusicVolume()) * 50);
        }
        seekBar.setProgress(volume);
        // At 0 the video icon shows muted, at 100 the music icon shows muted, and any value in
        // between shows both icons active.
        if (volume == 0) {
            btnVideoSounds.setImageResource(R.mipmap.img_edit_video_sound_no);
            btnMusicSounds.setImageResource(R.drawable.btn_edit_music_sound);
        } else if (volume == 100) {
            btnVideoSounds.setImageResource(R.drawable.btn_edit_video_sound);
            btnMusicSounds.setImageResource(R.mipmap.img_edit_music_sound_no);
        } else {
            btnVideoSounds.setImageResource(R.drawable.btn_edit_video_sound);
            btnMusicSounds.setImageResource(R.drawable.btn_edit_music_sound);
        }
    }

    public void updatePart() {
        multipleTracksView.updateAllPart();
    }

    /**
     * Chooses the layout from the runtime type of the selected part. A music part hides the before
     * and next buttons. The edit button is changed only for text stickers (shown) and for no
     * selection (hidden); otherwise it keeps its previous state.
     */
    public void updateSelect() {
        if (multipleTracksView.getSelectTrackPart() != null) {

            if (multipleTracksView.getSelectTrackPart() instanceof MusicPart) {
                btnBefore.setVisibility(View.GONE);
                btnNext.setVisibility(View.GONE);
                btnDel.setVisibility(View.VISIBLE);
            } else if (multipleTracksView.getSelectTrackPart() instanceof AnimTextSticker) {
                btnBefore.setVisibility(View.VISIBLE);
                btnNext.setVisibility(View.VISIBLE);
                btnDel.setVisibility(View.VISIBLE);
                btnEdit.setVisibility(View.VISIBLE);
            } else {

                btnBefore.setVisibility(View.VISIBLE);
                btnNext.setVisibility(View.VISIBLE);
                btnDel.setVisibility(View.VISIBLE);

            }
        } else {
            btnBefore.setVisibility(View.GONE);
            btnNext.setVisibility(View.GONE);
            btnDel.setVisibility(View.INVISIBLE);
            btnEdit.setVisibility(View.GONE);
        }
        // The sound layout depends only on the view type, never on the selection.
        int visibility = View.INVISIBLE;
        if (viewType == StarVideoUMultipleTracksView.ViewType.MUSIC) {
            visibility = View.VISIBLE;
        }
        layoutSounds.setVisibility(visibility);

        // The enabled state is refreshed only while the button is visible. When isNextShow returns
        // true, the button is disabled and shows a fixed image instead of its selector drawable.
        if (btnNext.getVisibility() == View.VISIBLE) {
            if (multipleTracksView.isNextShow()) {
                btnNext.setEnabled(false);
                imgNext.setImageResource(R.mipmap.img_next);
            } else {
                btnNext.setEnabled(true);
                imgNext.setImageResource(R.drawable.btn_sticker_next);
            }
        }
        // Same rule for the before button, driven by isBeforeShow.
        if (btnBefore.getVisibility() == View.VISIBLE) {
            if (multipleTracksView.isBeforeShow()) {
                btnBefore.setEnabled(false);
                imgBefore.setImageResource(R.mipmap.img_before);
            } else {
                btnBefore.setEnabled(true);
                imgBefore.setImageResource(R.drawable.btn_sticker_before);
            }
        }
    }

    /**
     * Callbacks to the hosting screen. This view calls each one directly, with no null check.
     */
    public interface OnEditMusicListener {
        /**
         * Receives slider progress in the 0 to 100 range, or exactly 0 or 100 from the two sound
         * icons.
         */
        void onAudioProgressChange(int volume);

        void changeCutEnable(boolean isEnabled);

        void onBack();

        void onDel(TimeRange delTimeRange);

        /**
         * 点击Part
         *
         * @param selectTrackPart 所选的Part
         */
        void onClickPart(TimeRange selectTrackPart);

        void onEditText(TimeRange selectRange);

        /**
         * @param timeRangeType 素材类型（音乐，文字，贴纸）
         */
        void onAdd(StarVideoUMultipleTracksView.ViewType timeRangeType);


        void onPausePlay();

        /**
         * Forwarded unchanged from the track view's moveToTime callback.
         */
        void moveToTime(long timeInTimeline);

        void moveFrameNumber(int frameNumber);

        void cancelSelect();

    }
}
