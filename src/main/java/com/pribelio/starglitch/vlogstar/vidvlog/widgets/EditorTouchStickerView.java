/*
 * Edits the show range of a TouchVideoSticker, whose position is a series of timed touch points,
 * against a scrolling thumbnail strip. setData must run first, because it builds the
 * PreviewAllPartAdapter and seeds nowTime and nowMove. The pixel offset maps to time as nowMove /
 * showPartWidth × duration. User scrolls move the playhead and report frame and time to the
 * listener, while setProgress and moveToStart drive the strip from code and set nowMove
 * themselves. Range edits from the time control view pan and trim the sticker's touch points, and
 * updateStickerTime keeps the control showing the sticker's current range.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.adapters.PreviewAllPartAdapter;

import mobi.alriro.ffplayerlib.core.Project;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.resource.TouchVideoSticker;
import mobi.alriro.ffplayerlib.resource.VideoSticker;

import nobo.svideop.animtext.AnimTextSticker;
import nobo.svideop.lib.sysutillib.DensityUtil;

public class EditorTouchStickerView extends FrameLayout {

    private long nowTime;
    /**
     * Pixel offset of the playhead into the strip. Scroll callbacks add dx only while a drag or
     * fling is under way, so code-driven scrolls have to update it directly.
     */
    private int nowMove;
    private int state;
    private Project videoProject;
    private VideoPart videoPart;
    private RecyclerView recyclerView;
    private TickView3 tickView;
    private PreviewAllPartAdapter adapter;
    private EditTouchStickerListener listener;
    private TouchVideoSticker videoSticker;
    private StickerTimeControlView timeControlView; // 起止时间控制
    private int nowPosition;

    private Handler handler = new Handler();

    public EditorTouchStickerView(Context context) {
        super(context);
        iniView();
    }

    /**
     * Sizes the tick and time overlays to the strip width. The tick starts at half the screen
     * width minus nowMove, while the time control uses the adapter's left fill instead. Does
     * nothing until setData has created an adapter.
     */
    private void iniSlideView() {
        //时间控制UI

        LinearLayout.LayoutParams tickLayoutParams = (LinearLayout.LayoutParams) tickView.getLayoutParams();
        PreviewAllPartAdapter adapter1 = adapter;
        if (adapter1 == null) return;
        tickLayoutParams.width = adapter1.getShowPartWidth();
        tickLayoutParams.leftMargin = DensityUtil.getScreenWidth(getContext()) / 2 - nowMove;
        tickView.setLayoutParams(tickLayoutParams);
        //贴纸时间调整

        RelativeLayout.LayoutParams controlTimeParams = (RelativeLayout.LayoutParams) timeControlView.getLayoutParams();
        controlTimeParams.width = adapter.getShowPartWidth();
        controlTimeParams.leftMargin = adapter.getLeftFillWidth() - nowMove;
        timeControlView.setLayoutParams(controlTimeParams);
        timeControlView.setViewWidth(adapter.getShowPartWidth());

    }


    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_editor_touch_sticker, this, true);
        findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back hides the border and turns the alpha animation back on before handing the
                // sticker to cancelAddSticker; nothing happens without a sticker.
                if (videoSticker != null) {
                    videoSticker.setShowBorder(false);
                    videoSticker.setShowAlphaAnim(true);
                    if (listener != null) {
                        listener.cancelAddSticker(videoSticker);
                    }
                }
            }
        });
        findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.finishEdit(videoSticker);
                }
            }
        });
        findViewById(R.id.btn_edit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The cast matches setData, which makes btn_edit visible only for
                    // AnimTextSticker instances.
                    listener.reTextEdit((AnimTextSticker) videoSticker);
                }
            }
        });
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutAnimation(null);


        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        tickView = findViewById(R.id.tick_view);
        timeControlView = findViewById(R.id.sticker_time_control_view);
        timeControlView.setListener(new StickerTimeControlView.StickerControlListener() {
            @Override
            public void onChangeStart(long startTime) {
                // Touch points are trimmed against a bound one unit before the new start;
                // onChangeEnd uses one unit after the new end.
                videoSticker.setStartTime(startTime);
                videoSticker.delBeforeTouchLocation(startTime - 1);
            }

            @Override
            public void onChangeEnd(long endTime) {
                videoSticker.setEndTime(endTime);
                videoSticker.delLaterTouchLocation(endTime + 1);
            }

            @Override
            public void onMoveTime(long startTime, long endTime) {
                // The start is clamped to 0 and the end to the project duration, and the pan
                // offset uses the clamped start. Example: a start moved from 2000 to 2500 pans the
                // touch points by 500 before the new bounds are stored and points outside them are
                // trimmed.
                if (startTime < 0) {
                    startTime = 0;
                }

                if (endTime > videoProject.getDuration()) {
                    endTime = videoProject.getDuration();
                }
                long duration = startTime - videoSticker.getStartTime();
                videoSticker.panTouchPointTime(duration);
                videoSticker.setStartTime(startTime);
                videoSticker.setEndTime(endTime);
                videoSticker.delBeforeTouchLocation(startTime - 1);
                videoSticker.delLaterTouchLocation(endTime + 1);
                timeControlView.invalidate();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                state = newState;
            }


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only drags and flings change the playhead. Example: nowMove 300 on a 1200 px
                // strip over duration 10000 gives nowTime 2500, and a full-width offset gives 9999
                // rather than 10000.
                if (state != RecyclerView.SCROLL_STATE_IDLE) {
                    if (videoPart != null && videoProject != null) {
                        nowMove += dx;
                        float part = (float) nowMove / (float) adapter.getShowPartWidth();
                        double nowTime = part * videoProject.getDuration();
                        if (nowTime >= videoProject.getDuration()) {
                            nowTime = videoProject.getDuration() - 1;
                        }
                        EditorTouchStickerView.this.nowTime = (int) nowTime;
                        if (listener != null) {
                            // The frame number is looked up from the project by time, not computed
                            // from the scroll fraction.
                            int frameNumber = videoProject.getFrameAtTime(EditorTouchStickerView.this.nowTime);
                            listener.moveFrameNumber(frameNumber);
                            String timeStr = videoProject.formatTime((double) EditorTouchStickerView.this.nowTime);
                            listener.moveNowTime(timeStr);
                        }
                    }
                }

                // The overlays follow every scroll by -dx. The tick width is reapplied from the
                // adapter each time, and the range control is refreshed from the sticker.
                LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) tickView.getLayoutParams();
                lp1.leftMargin = lp1.leftMargin - dx;
                lp1.width = adapter.getShowPartWidth();
                tickView.setLayoutParams(lp1);
                RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) timeControlView.getLayoutParams();
                lp3.leftMargin = lp3.leftMargin - dx;
                timeControlView.setLayoutParams(lp3);
                updateStickerTime();
            }
        });


    }

    /**
     * The scroll listener leaves nowMove alone while idle, so it is reset to 0 here after
     * scrolling back by it.
     */
    public void moveToStart() {
        recyclerView.scrollBy(-nowMove, 0);
        nowMove = 0;
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Deferred until after the size change, so overlay sizing runs after the new size is
        // applied.
        handler.post(new Runnable() {
            @Override
            public void run() {
                iniSlideView();
            }
        });

    }

    /**
     * Besides freeing the adapter, resets the sticker's border and alpha-animation flags the same
     * way the back button does.
     */
    public void release() {
        if (adapter != null) {
            adapter.release();
        }
        if (videoSticker != null) {
            videoSticker.setShowBorder(false);
            videoSticker.setShowAlphaAnim(true);
        }


    }


    /**
     * Does nothing when part is null, and the cast requires a TouchVideoSticker. After the posted
     * step, the strip gets progress × 8 thumbnails and the range control is refreshed.
     */
    public void setData(VideoSticker videoSticker, Project project, VideoPart part, long nowTime, int progress) {
        if (part == null) return;
        videoProject = project;
        videoPart = part;
        this.videoSticker = (TouchVideoSticker) videoSticker;
        videoSticker.setShowBorder(true);
        this.nowTime = nowTime;
        adapter = new PreviewAllPartAdapter(getContext(), project);
        recyclerView.setAdapter(adapter);
        float part1 = (float) nowTime / (float) project.getDuration();
        nowMove = Math.round(part1 * adapter.getShowPartWidth());
        handler.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollBy(nowMove, 0);
            }
        });
        tickView.setTotalTime(videoProject.getDuration());
        //贴纸时间控制
        timeControlView.setTotalTime(project.getDuration());
        timeControlView.setStartTime(videoSticker.getStartTime());
        timeControlView.setEndTime(videoSticker.getEndTime());

        handler.post(new Runnable() {
            @Override
            public void run() {
                setThumbCount(progress * 8);
                updateStickerTime();
            }
        });

        // The text re-edit button is shown only for animated text stickers.
        if (videoSticker instanceof AnimTextSticker) {
            findViewById(R.id.btn_edit).setVisibility(VISIBLE);
        }
    }


    public void setListener(EditTouchStickerListener listener) {
        this.listener = listener;
    }

    /**
     * Advances the strip to a playback position, forward only: it scrolls only when the target is
     * at least one pixel past nowMove. Example: progress 5000 of 10000 on a 1200 px strip targets
     * 600, so at nowMove 590 it scrolls 10. nowTime is not changed here.
     */
    public void setProgress(double progress) {
        float part = (float) ((progress / videoProject.getDuration()));
        float v = adapter.getShowPartWidth() * part;
        if (v - nowMove >= 1) {
            int newMove = Math.round(v - nowMove);
            recyclerView.scrollBy(newMove, 0);
            nowMove += newMove;
            updateStickerTime();
        }

    }

    /**
     * A new thumbnail count changes the strip width, so nowMove is recomputed from nowTime; e.g.
     * 2500 of 10000 on a 2400 px strip gives 600. The posted scroll and overlay sizing run after
     * the strip rebuilds.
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
     * Every redraw request also pushes the sticker's range into the time control.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        updateStickerTime();
    }

    /**
     * The end shown is the start plus the sticker's duration, not its stored end time. Returns
     * early until setData supplies a sticker, so an invalidate before then does not touch the
     * control.
     */
    public void updateStickerTime() {
        if (videoSticker == null) {
            return;
        }
        timeControlView.setStartTime(videoSticker.getStartTime());
        timeControlView.setEndTime(videoSticker.getStartTime() + videoSticker.getDuration());
        timeControlView.invalidate();
    }

    public VideoSticker getVideoSticker() {
        return videoSticker;
    }

    /**
     * Callbacks to the host: back and OK with the sticker, a request to re-edit animated text, and
     * playhead moves reported as a formatted time and a frame number.
     */
    public interface EditTouchStickerListener {
        void cancelAddSticker(VideoSticker videoSticker);

        void finishEdit(VideoSticker videoSticker);

        void reTextEdit(AnimTextSticker animSticker);

        void moveNowTime(String timeStr);

        void moveFrameNumber(int frameNumber);
    }
}
