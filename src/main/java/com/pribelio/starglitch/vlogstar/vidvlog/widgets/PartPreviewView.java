/*
 * Shows a scrollable thumbnail strip for one video part with a time ruler above it, and turns the
 * user's horizontal scrolling into a frame position and a time. setData must run first: it stores
 * the project and part, builds the PreviewAdapter and scrolls to the starting frame, and most
 * other methods read the adapter or part it sets. The shared state is nowMove, the pixel distance
 * scrolled into the strip. User scrolls add to it, while setData, setProgress, setThumbCount and
 * moveToStart set it next to their own scrollBy calls. Frame numbers kept here are local to the
 * part, but the listener receives frame numbers counted from the start of the whole project.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.adapters.PreviewAdapter;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.core.Project;
import mobi.alriro.ffplayerlib.core.VideoPlayer;
import mobi.alriro.ffplayerlib.part.VideoPart;

import nobo.svideop.lib.sysutillib.DensityUtil;

public class PartPreviewView extends FrameLayout {
    private RecyclerView recyclerView;
    private TickView3 tickView;
    private DialSeekBar1 dialSeekBar;
    private PartPreviewListener listener;
    private PreviewAdapter previewAdapter;

    public VideoPart getVideoPart() {
        return videoPart;
    }

    private VideoPart videoPart;
    private VideoPlayer videoSource;

    /**
     * Bound to the looper of the thread that builds the view; used to run scrolls and tick layout
     * after the pending layout pass.
     */
    private Handler handler = new Handler();

    /**
     * Frame index inside videoPart, not inside the project; split and setThumbCount read it.
     */
    private int nowFrameNumber;
    private SimpleDateFormat formatter;

    private Project videoProject;

    /**
     * Pixels scrolled from the start of the strip; 0 means the first frame is at the reference
     * point.
     */
    private int nowMove;
    /**
     * Last dial position, so repeated onChanged calls with the same position do nothing.
     */
    private int nowPosition;
    /**
     * Last RecyclerView scroll state, read by onScrolled.
     */
    private int state;

    public PartPreviewView(Context context) {
        super(context);
        iniView();
    }

    private void iniTickView() {
        // Makes the ruler as wide as the strip and puts its left edge at half the screen width
        // minus the scrolled distance. For example, a 1080 px screen with nowMove 200 gives a
        // margin of 340. The cast requires the tick view's parent to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tickView.getLayoutParams();
        layoutParams.width = previewAdapter.getShowPartWidth();
        layoutParams.leftMargin = DensityUtil.getScreenWidth(getContext()) / 2 - nowMove;
        tickView.setLayoutParams(layoutParams);
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_part_preview, this, true);

        // Both buttons call the listener without a null check, so setListener has to run before
        // they can be tapped.
        this.findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.close();
            }
        });
        this.findViewById(R.id.btn_tram).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSplit();
            }
        });
        recyclerView = this.findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        tickView = this.findViewById(R.id.tick_view);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                state = newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // 0 is SCROLL_STATE_IDLE, so only dragging or settling scrolls change nowMove.
                // Scrolls made by this class's own scrollBy calls while idle are not added here,
                // because those methods set nowMove themselves.
                if (state != 0) {
                    if (videoPart != null && videoProject != null) {
                        nowMove += dx;
                        // Fraction of the strip scrolled. For example, nowMove 300 on a 600 px
                        // strip gives 0.5, so a 300-frame part reports local frame 150.
                        float per = (float) nowMove / previewAdapter.getShowPartWidth();

                        float count = videoPart.getFrameLength() * per;
                        // At the far end per can reach 1, which would give frameLength, one past
                        // the last frame.
                        if (count >= videoPart.getFrameLength()) count = videoPart.getFrameLength() - 1;
                        nowFrameNumber = (int) count;
                        // offset by the frames of all parts before this one
                        for (VideoPart part : videoProject.getVideoParts()) {
                            // Compared by identity. If videoPart is not in the list, the frames of
                            // every part are added.
                            if (part == videoPart) {
                                break;
                            }
                            count += part.getFrameLength();
                        }
                        if (listener != null) {
                            listener.moveFrameNumber((int) count);
                            // The time uses the unclamped fraction, times the part length,
                            // formatted by formatTime's pattern.
                            String now=formatter.format((double) per * videoPart.getLengthInTime());
                            listener.moveNowTime(now);
                        }
                    }
                }
                // Runs in every scroll state, so the ruler moves with the strip for programmatic
                // scrolls too.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tickView.getLayoutParams();
                layoutParams.leftMargin -= dx;
                tickView.setLayoutParams(layoutParams);
            }
        });

        dialSeekBar = this.findViewById(R.id.dial_seek_bar);
        dialSeekBar.setNowPosition(0);
        dialSeekBar.setListener(new DialSeekBar.onSeekBarListener() {
            @Override
            public void onChanged(int position) {
                // Dial position p gives (p + 1) * 6 thumbnails, so position 2 gives 18.
                if (nowPosition != position) {
                    setThumbCount((position + 1) * 6);
                    nowPosition = position;
                    if (listener != null) {
                        listener.adjustDialSeek();
                    }
                }
            }
        });


        // GMT keeps a value of 0 at "00:00.00" whatever the device time zone is.
        formatter = new SimpleDateFormat("mm:ss.SS", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    }

    /**
     * DateFormat accepts a Number and reads it as milliseconds. For example, 5000 gives
     * "00:05.00".
     */
    public String formatTime(double time) {
        return formatter.format(time);
    }

    public String formatTime(int nowFrameNumber) {
        // Maps a local frame to time. Frame 150 of 300 in a 10000 ms part gives 5000 ms, shown as
        // "00:05.00".
        double count = (float) nowFrameNumber / videoPart.getFrameLength();
        return formatter.format(count * videoPart.getLengthInTime());
    }

    public void moveToStart() {
        // Scrolls back by the whole tracked offset. This happens while idle, so onScrolled leaves
        // nowMove to the line below.
        recyclerView.scrollBy(-nowMove, 0);
        nowMove = 0;
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted so the layout params apply after the current layout pass. iniTickView reads
        // previewAdapter, so setData must already have built it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                iniTickView();
            }
        });
    }

    public void release() {
        previewAdapter.release();
    }

    public void setData(Project videoProject, VideoPart part, int nowFrameNumber) {
        // Ignores calls without a project or part and leaves earlier data in place.
        if (videoProject == null || part == null || getContext() == null)
            return;
        this.videoProject = videoProject;
        this.videoPart = part;
        this.nowFrameNumber = nowFrameNumber;
        videoSource = this.videoPart.getVideoSource();
        // Without a video source or grabber, no new adapter is built, even though the fields above
        // were already replaced.
        if (videoSource == null || videoSource.getActiveVideoGrabber() == null)
            return;
        previewAdapter = new PreviewAdapter(getContext(), part, videoSource.getActiveVideoGrabber());
        recyclerView.setAdapter(previewAdapter);
        // Starting offset in proportion to the frame. Frame 75 of 300 on an 800 px strip gives
        // nowMove 200.
        float v = (float) (this.nowFrameNumber) / part.getFrameLength();
        int i = previewAdapter.getShowPartWidth();
        nowMove = Math.round(i * v);
        // Posted so the scroll happens after the new adapter has laid out its items.
        handler.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollBy(nowMove, 0);
            }
        });
        tickView.setTotalTime((long) part.getLengthInTime());
    }

    public void setListener(PartPreviewListener listener) {
        this.listener = listener;
    }

    public void setProgress(double progress) {
        // progress is in the same unit as getLengthInTime. With a length of 10000, progress 2500
        // and an 800 px strip, rate is 0.25 and futureMove is 200.
        float rate = (float) (progress / videoPart.getLengthInTime());
        float futureMove = previewAdapter.getShowPartWidth() * rate;
        nowFrameNumber = (int) (videoPart.getFrameLength() * rate);
        // Only moves forward, and only by at least one pixel. With nowMove 150 and futureMove 200,
        // it scrolls 50. A smaller or backward target leaves the strip still, but nowFrameNumber
        // has already changed.
        if (futureMove - nowMove >= 1) {
            int s = Math.round(futureMove - nowMove);
            recyclerView.scrollBy(s, 0);
            nowMove += s;
        }

    }

    public void setThumbCount(int count) {
        previewAdapter.setThumbCount(count);
        // Setting the adapter again makes the strip rebind its items at the new thumbnail width.
        recyclerView.setAdapter(previewAdapter);
        // Converts the current frame back into pixels at the new width, so the same frame stays at
        // the reference point.
        float v = (float) (nowFrameNumber) / videoPart.getFrameLength();
        nowMove = Math.round(previewAdapter.getShowPartWidth() * v);
        handler.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollBy(nowMove, 0);
                iniTickView();
            }
        });

    }

    public VideoPart split() {
        if (videoPart == null) return null;
        // Splits at the local frame last reached by scrolling, setProgress or setData.
        return videoPart.split(nowFrameNumber);
    }

    /**
     * Callbacks from the back and split buttons, user scrolls and dial changes. moveFrameNumber
     * gets a project-wide frame number.
     */
    public interface PartPreviewListener {
        void close();

        void moveFrameNumber(int nowFrameNumber);

        void moveNowTime(String now);

        void onSplit();

        void adjustDialSeek();
    }
}
