/*
 * Lets the user edit a VideoSticker's show range and its keyed locations against a horizontally
 * scrolling thumbnail strip of the project. setData must run first, because it stores the sticker,
 * project and part, builds the PreviewAllPartAdapter and seeds nowTime and nowMove. The pixel
 * scroll offset nowMove maps to time as nowMove / showPartWidth × duration. Every scroll shifts
 * the tick, location and time overlays by the same dx, so they stay lined up with the strip. Range
 * edits from the time control view are written to the sticker and mirrored in the location control
 * view, and checkMobil keeps the current key index and cancel flag in step with nowTime.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.adapters.PreviewAllPartAdapter;

import mobi.alriro.ffplayerlib.core.Project;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.resource.StickerShowState;
import mobi.alriro.ffplayerlib.resource.VideoSticker;

public class EditStickerView extends FrameLayout {
    /**
     * Playhead time derived from nowMove, in the project's duration units; it is written on user
     * scrolls and read by checkMobil and setThumbCount.
     */
    private long nowTime;
    /**
     * Pixel offset of the playhead into the strip; it is summed from dx on user scrolls and
     * recomputed from nowTime whenever the strip width changes.
     */
    private int nowMove;

    private int nowPosition;
    /**
     * Last RecyclerView scroll state. It starts at 0, which equals SCROLL_STATE_IDLE, so scrolls
     * made in code before any touch do not move nowMove.
     */
    private int state;
    private Project videoProject;
    private VideoPart videoPart;
    private RecyclerView recyclerView;
    private TickView tickView;
    private PreviewAllPartAdapter adapter;
    private DialSeekBar1 dialSeekBar;
    private EditStickerListener listener;
    private VideoSticker videoSticker;
    private StickerLocationControlView stickerControlView;
    private StickerTimeControlView timeControlView;


    /**
     * Defers scrolling and overlay sizing to the thread that built the view, so they run after the
     * current pass rather than inside it.
     */
    private Handler handler = new Handler();

    public EditStickerView(Context context) {
        super(context);
        iniView();
    }

    /**
     * Syncs the location control with the location state returned for nowTime. That state's index
     * in the sticker's location list becomes the selected key, and the cancel option is hidden
     * only when the state is flagged first. With no state, no key is selected (-1) and cancel is
     * shown.
     */
    private void checkMobil() {
        StickerShowState showState = videoSticker.getPreviousStickerLocation(nowTime);
        if (showState != null) {
            int nowKey = videoSticker.getLocationList().indexOf(showState);
            if (showState.first) {
                videoSticker.setShowCancel(false);
            } else {
                videoSticker.setShowCancel(true);
            }
            stickerControlView.setKeyPos(nowKey);
        } else {
            stickerControlView.setKeyPos(-1);
            videoSticker.setShowCancel(true);
        }
    }


    /**
     * Sizes and places the three overlays from the adapter's metrics, offsetting each by -nowMove
     * so it lines up with the scrolled strip. Example: leftFillWidth 540 and nowMove 300 give a
     * left margin of 240. Does nothing until setData has created the adapter.
     */
    private void iniSlideView() {
        //时间控制UI
        RelativeLayout.LayoutParams tickLayoutParams = (RelativeLayout.LayoutParams) tickView.getLayoutParams();
        PreviewAllPartAdapter adapter1 = adapter;
        if (adapter1 == null) return;
        // The tick view's text overhang width is added on top of the strip width, so labels near
        // the strip end still fit inside the view.
        tickLayoutParams.width = adapter1.getShowPartWidth() + tickView.getTextOutWidth();
        tickLayoutParams.leftMargin = adapter1.getLeftFillWidth() - nowMove;
        tickView.setLayoutParams(tickLayoutParams);

        tickView.setTickWidth(adapter.getThumbWidth());
        tickView.setViewWidth(adapter.getShowPartWidth());

        //贴纸关键时间点调整
        RelativeLayout.LayoutParams controlLayoutParams = (RelativeLayout.LayoutParams) stickerControlView.getLayoutParams();
        controlLayoutParams.width = adapter.getShowPartWidth() + stickerControlView.getThumbSize();
        // Shifting left by half the thumb size centres each key thumb on its time position instead
        // of starting it there.
        controlLayoutParams.leftMargin = adapter.getLeftFillWidth() - nowMove - stickerControlView.getThumbSize() / 2;
        stickerControlView.setLayoutParams(controlLayoutParams);
        stickerControlView.setViewWidth(adapter.getShowPartWidth());
        //贴纸时间调整
        FrameLayout.LayoutParams controlTimeParams = (FrameLayout.LayoutParams) timeControlView.getLayoutParams();
        controlTimeParams.width = adapter.getShowPartWidth();
        controlTimeParams.leftMargin = adapter.getLeftFillWidth() - nowMove;
        timeControlView.setLayoutParams(controlTimeParams);
        timeControlView.setViewWidth(adapter.getShowPartWidth());

    }


    /**
     * Public refresh for when the sticker's locations change elsewhere: it re-derives the current
     * key and redraws both controls.
     */
    public void changeStickerLocation() {
        checkMobil();
        stickerControlView.invalidate();
        timeControlView.invalidate();
    }

    public void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_edit_sticker, this, true);
        findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoSticker != null) {
                    videoSticker.setShowBorder(false);
                    if (listener != null) {
                        listener.cancelAddSticker(videoSticker);
                    }
                }
            }
        });
        findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoSticker != null) {
                    videoSticker.setShowBorder(false);
                }
                if (listener != null) {
                    listener.finishEdit();
                }
            }
        });
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutAnimation(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        tickView = findViewById(R.id.tick_view);
        stickerControlView = findViewById(R.id.sticker_location_control_view);
        timeControlView = findViewById(R.id.sticker_time_control_view);

        timeControlView.setListener(new StickerTimeControlView.StickerControlListener() {
            @Override
            public void onChangeStart(long startTime) {
                // Moving the start also moves the first location's start, then drops locations
                // before it. The list is re-sorted and the current key rechecked only when
                // delBeforeLocation returns true.
                videoSticker.setStartTime(startTime);
                StickerShowState fs = videoSticker.getFirstStickerLocation();
                if (fs != null) {
                    fs.startTime = startTime;
                }
                stickerControlView.setStartTime(startTime);
                boolean sorted = videoSticker.delBeforeLocation(startTime);
                stickerControlView.invalidate();
                if (sorted) {
                    videoSticker.sortStickerLocation();
                    checkMobil();
                }
            }

            @Override
            public void onChangeEnd(long endTime) {
                // The new end goes to the sticker and the location control only; locations are not
                // trimmed on this side.
                videoSticker.setEndTime(endTime);
                stickerControlView.setEndTime(endTime);
                stickerControlView.invalidate();
            }

            @Override
            public void onMoveTime(long startTime, long endTime) {

            }

        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                state = newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only drags and flings change the playhead; code-driven scrollBy calls made with
                // no drag or fling under way leave nowMove as already set. Example: nowMove 300 on
                // a 1200 px strip over duration 10000 gives nowTime 2500. At nowMove 1200 the
                // result, 10000, is clamped to 9999 so it stays inside the project.
                if (state != RecyclerView.SCROLL_STATE_IDLE) {
                    if (videoPart != null && videoProject != null) {
                        nowMove += dx;
                        float part = (float) nowMove / (float) adapter.getShowPartWidth();
                        double nowTime = part * videoProject.getDuration();
                        if (nowTime >= videoProject.getDuration()) {
                            nowTime = videoProject.getDuration() - 1;
                        }
                        EditStickerView.this.nowTime = (int) nowTime;
                        if (listener != null) {
                            // The frame number uses the same fraction, e.g. 0.25 of a 300-frame
                            // project is frame 75.
                            listener.moveFrameNumber((int) (part * videoProject.getFrameLength()));
                            String timeStr = videoProject.formatTime((double) EditStickerView.this.nowTime);
                            listener.moveNowTime(timeStr);
                        }
                        checkMobil();
                    }
                }
                // The overlays shift by -dx on every scroll, including code-driven ones, so they
                // keep moving with the thumbnails.
                RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) tickView.getLayoutParams();
                lp1.leftMargin = lp1.leftMargin - dx;
                tickView.setLayoutParams(lp1);

                RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) stickerControlView.getLayoutParams();
                lp2.leftMargin = lp2.leftMargin - dx;
                stickerControlView.setLayoutParams(lp2);
                LayoutParams lp3 = (LayoutParams) timeControlView.getLayoutParams();
                lp3.leftMargin = lp3.leftMargin - dx;
                timeControlView.setLayoutParams(lp3);

            }
        });

        dialSeekBar = findViewById(R.id.dial_seek_bar);
        // Dial positions are zero-based: position p shows (p + 1) × 8 thumbnails, so position 2
        // gives 24. The listener is told only when the position actually changes.
        dialSeekBar.setListener(nowPosition -> {
            if (EditStickerView.this.nowPosition != nowPosition) {
                setThumbCount((nowPosition + 1) * 8);
                EditStickerView.this.nowPosition = nowPosition;
                if (listener != null) {
                    listener.adjustDialSeek();
                }
            }

        });
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Deferred so the overlays are sized after the new size has been applied.
        handler.post(new Runnable() {
            @Override
            public void run() {
                iniSlideView();
            }
        });
    }

    /**
     * Frees the adapter's resources; does nothing before setData has created an adapter.
     */
    public void release() {
        if (adapter != null) {
            adapter.release();
        }
    }


    /**
     * Does nothing when part is null. progress is one-based: the dial is set to progress - 1 and
     * the strip gets progress × 8 thumbnails, which matches the dial listener's mapping. The
     * sticker's border stays shown until back or OK turns it off.
     */
    public void setData(VideoSticker videoSticker, Project project, VideoPart part, long nowTime, int progress) {
        if (part == null) return;
        videoProject = project;
        videoPart = part;
        this.videoSticker = videoSticker;
        videoSticker.setShowBorder(true);
        this.nowTime = nowTime;
        adapter = new PreviewAllPartAdapter(getContext(), project);
        recyclerView.setAdapter(adapter);
        float part1 = (float) nowTime / (float) project.getDuration();
        // Example: nowTime 2500 of 10000 on a 1200 px strip gives nowMove 300. The scroll is
        // posted so that it runs after the new adapter is attached.
        nowMove = Math.round(part1 * adapter.getShowPartWidth());
        handler.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollBy(nowMove, 0);
            }
        });
        tickView.setTotalTime(project.getDuration());
        //贴纸时间控制
        stickerControlView.setTotalTime(project.getDuration());
        stickerControlView.setStartTime(videoSticker.getStartTime());
        stickerControlView.setEndTime(videoSticker.getEndTime());
        stickerControlView.setLocationList(videoSticker.getLocationList());
        timeControlView.setTotalTime(project.getDuration());
        timeControlView.setStartTime(videoSticker.getStartTime());
        timeControlView.setEndTime(videoSticker.getEndTime());
        handler.post(new Runnable() {
            @Override
            public void run() {
                dialSeekBar.setNowPosition(progress - 1);
                setThumbCount(progress * 8);
            }
        });
    }

    public void setListener(EditStickerListener listener) {
        this.listener = listener;
    }


    /**
     * A new thumbnail count changes the strip width, so nowMove is recomputed from nowTime to keep
     * the playhead at the same time; e.g. 2500 of 10000 on a 2400 px strip gives 600. Setting the
     * adapter again makes the strip rebuild its items before the posted scroll and overlay sizing
     * run.
     */
    public void setThumbCount(int thumbCount) {
        if (adapter == null) return;
        adapter.setThumbCount(thumbCount);
        recyclerView.setAdapter(adapter);
        //恢复原来的位置
        float part1 = (float) nowTime / (float) videoProject.getDuration();
        nowMove = Math.round(part1 * adapter.getShowPartWidth());
        handler.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollBy(nowMove, 0);
                iniSlideView();
            }
        });
    }


    /**
     * Callbacks to the host: dial changes, OK, back with the sticker being edited, and playhead
     * moves reported as a formatted time string and a frame number.
     */
    public interface EditStickerListener {
        void adjustDialSeek();

        void finishEdit();

        void cancelAddSticker(VideoSticker videoSticker);

        void moveNowTime(String timeStr);

        void moveFrameNumber(int frameNumber);

    }
}
