/*
 * Binds a caller-owned list of MusicRes into rows, where only the row at selectedPos is expanded.
 * Row taps go through onRowClick, which moves selectedPos and asks the listener to start or stop
 * that track. The listener then pushes playback state back through setTotalTimeStr,
 * setNowPlayTime, setPlayImg and setPauseImg. These write straight to selectedHolder when it is
 * bound, and also keep totalTime, rangeReset and playing so the next bind of the selected row
 * shows the same state. The range bar's callbacks go to controllerListener, which is attached to
 * whichever holder is bound as selected.
 */
package com.obmedex.proads.onlinemusic.widgets.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obmedex.proads.onlinemusic.R;
import com.obmedex.proads.onlinemusic.view.PlayMusicControllerNewView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.resource.MusicRes;

/**
 * Rows of a music list that the caller owns. Tapping a row selects it: it opens with a range bar
 * and play, copy, delete and use buttons, and the listener loads that track. Tapping it again
 * closes it and stops the track. Playback itself belongs to the listener, which reports back
 * through setPlayImg/setPauseImg/setNowPlayTime.
 */
public class DownloadListAdapter extends RecyclerView.Adapter<DownloadListAdapter.Holder> {

    public interface DownloadAdapterListener {
        void clickPlayButton(View view);

        void copy(int position);

        void delete(int position);

        boolean isPlay();

        void startPlayMusicRes(MusicRes res);

        void stopPlayMusicRes(MusicRes res);

        void use(MusicRes res);
    }

    private final Context context;
    private final List<MusicRes> resList;
    private final boolean fileButtons;
    private DownloadAdapterListener listener;
    private PlayMusicControllerNewView.OnMusicPlayControllerListener controllerListener;
    private final SimpleDateFormat formatter;

    /**
     * Adapter position of the expanded row, or -1 when none; set and cleared in onRowClick,
     * cleared in deletMusicResList.
     */
    private int selectedPos = -1;
    /**
     * Set by setTotalTimeStr and cleared by the next bind of the selected row, so the range bar is
     * reset to totalTime once per new track rather than on every rebind.
     */
    private boolean rangeReset;
    private long totalTime;
    /**
     * Play or Pause label state of the selected row, kept here so a rebound holder shows the
     * latest state.
     */
    private boolean playing;
    /**
     * Holder currently showing the selected row, so progress and label updates reach it without a
     * rebind; null when that row is not bound.
     */
    private Holder selectedHolder;

    public DownloadListAdapter(Context context, List<MusicRes> resList) {
        this(context, resList, true);
    }

    /**
     * fileButtons false hides copy, delete and use, for lists of files this screen does not own.
     */
    public DownloadListAdapter(Context context, List<MusicRes> resList, boolean fileButtons) {
        this.context = context;
        this.resList = resList;
        this.fileButtons = fileButtons;
        formatter = new SimpleDateFormat("mm:ss");
        // GMT makes a millisecond count read as a plain duration: 65000 formats as 01:05. Only
        // minutes and seconds are shown, so 3725000 (1 h 2 min 5 s) shows 02:05.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    }

    public void setListener(DownloadAdapterListener listener) {
        this.listener = listener;
    }

    public void setOnMusicPlayControllerListener(PlayMusicControllerNewView.OnMusicPlayControllerListener listener) {
        controllerListener = listener;
        // A row that is already expanded switches to the new listener now; later binds reuse
        // controllerListener.
        if (selectedHolder != null) {
            selectedHolder.range.setOnMusicPlayControllerListener(listener);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.om_music_item, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        MusicRes res = resList.get(position);
        holder.name.setText(res.getMusicName());
        holder.time.setText(formatter.format(res.getMusicTotalTime()));
        boolean selected = position == selectedPos;
        holder.detail.setVisibility(selected ? View.VISIBLE : View.GONE);
        if (selected) {
            // Remembers this holder and attaches the controller listener to its range bar, which
            // covers a listener set before any row was selected.
            selectedHolder = holder;
            holder.range.setOnMusicPlayControllerListener(controllerListener);
            if (rangeReset) {
                rangeReset = false;
                holder.range.setTime(totalTime);
            }
            holder.play.setText(playing ? R.string.om_pause : R.string.om_play);
        } else if (selectedHolder == holder) {
            selectedHolder = null;
        }
        int fileVisibility = fileButtons ? View.VISIBLE : View.GONE;
        holder.copy.setVisibility(fileVisibility);
        holder.delete.setVisibility(fileVisibility);
        holder.use.setVisibility(fileVisibility);
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return resList == null ? 0 : resList.size();
    }

    /**
     * Total time of the selected track; its range bar starts over at the full length.
     */
    public void setTotalTimeStr(long time) {
        totalTime = time;
        rangeReset = true;
        if (selectedHolder != null) {
            selectedHolder.time.setText(formatter.format(time));
        }
    }

    public void setNowPlayTime(long time) {
        if (selectedHolder != null) {
            selectedHolder.range.setPlayProgress(time);
            selectedHolder.time.setText(formatter.format(time) + " / " + formatter.format(totalTime));
        }
    }

    /**
     * Paused: the button offers Play.
     */
    public void setPlayImg() {
        playing = false;
        if (selectedHolder != null) {
            selectedHolder.play.setText(R.string.om_play);
        }
    }

    /**
     * Playing: the button offers Pause.
     */
    public void setPauseImg() {
        playing = true;
        if (selectedHolder != null) {
            selectedHolder.play.setText(R.string.om_pause);
        }
    }

    public void cancelPlay() {
        setPlayImg();
    }

    /**
     * The list grew; rows are rebound, the selection stays.
     */
    public void addMusicResList() {
        notifyDataSetChanged();
    }

    /**
     * A row left the list; the selection is dropped.
     */
    public void deletMusicResList() {
        selectedPos = -1;
        playing = false;
        notifyDataSetChanged();
    }

    private void onRowClick(int position) {
        // A position of -1 or one past the end of the list, or a missing listener, makes the tap
        // do nothing.
        if (position < 0 || position >= getItemCount() || listener == null) {
            return;
        }
        MusicRes res = resList.get(position);
        // Reset before calling the listener, so a setPauseImg it issues while starting playback is
        // not overwritten afterwards.
        playing = false;
        // Tapping the expanded row collapses it; tapping any other row moves the selection there.
        if (position == selectedPos) {
            selectedPos = -1;
            listener.stopPlayMusicRes(res);
        } else {
            selectedPos = position;
            listener.startPlayMusicRes(res);
        }
        // A full rebind collapses the old row, expands the new one and refreshes selectedHolder.
        notifyDataSetChanged();
    }

    class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView time;
        final View detail;
        final PlayMusicControllerNewView range;
        final TextView play;
        final View copy;
        final View delete;
        final View use;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.om_item_name);
            time = itemView.findViewById(R.id.om_item_time);
            detail = itemView.findViewById(R.id.om_item_detail);
            range = itemView.findViewById(R.id.om_item_range);
            play = itemView.findViewById(R.id.om_item_play);
            copy = itemView.findViewById(R.id.om_item_copy);
            delete = itemView.findViewById(R.id.om_item_delete);
            use = itemView.findViewById(R.id.om_item_use);
            itemView.findViewById(R.id.om_item_head).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRowClick(getAdapterPosition());
                }
            });
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.clickPlayButton(v);
                    }
                }
            });
            copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && getAdapterPosition() >= 0) {
                        listener.copy(getAdapterPosition());
                    }
                }
            });
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && getAdapterPosition() >= 0) {
                        listener.delete(getAdapterPosition());
                    }
                }
            });
            use.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    // The bound check keeps resList.get from throwing when the position lies past
                    // the end of the list.
                    if (listener != null && pos >= 0 && pos < getItemCount()) {
                        listener.use(resList.get(pos));
                    }
                }
            });
        }
    }
}
