/*
 * Lists the music tracks that MusicInfoProvider supplies when the adapter is built, under a 74dp
 * head row at position 0. Tapping a track calls the listener with the track and its adapter
 * position. It then calls update, which moves the selection marker by redrawing the old and new
 * rows. Tapping the head calls the no-argument onClick. selectedPos holds an adapter position, so
 * it already counts the head.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obmedex.proads.onlinemusic.widgets.adapter.MusicInfoProvider;
import com.pribelio.starglitch.vlogstar.vidvlog.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.resource.MusicRes;

import nobo.svideop.lib.sysutillib.DensityUtil;

public class LibraryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int HEAD_HOLDER = 0;
    private static final int NORMAL_HOLDER = 1;

    private Context context;
    private OnItemClickListener listener;
    private List<MusicRes> resList;
    private SimpleDateFormat formatter;

    /**
     * An adapter position that includes the head, so the first track is 1; -1 means nothing is
     * selected.
     */
    private int selectedPos = -1; //当前选中的position

    public LibraryAdapter(Context context) {
        this.context = context;
        this.resList = (new MusicInfoProvider(context)).getList();
        // GMT makes a millisecond length format as elapsed time; for example, 185000 ms shows
        // "03:05".
        formatter = new SimpleDateFormat("mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    }


    @Override
    public int getItemCount() {
        // A null list yields no rows at all, not even the head.
        if (resList != null) {
            return resList.size() + 1; //+1 head
        }
        return 0;

    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return HEAD_HOLDER;
        } else {
            return NORMAL_HOLDER;
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof Holder) {
            if (resList == null) {
                return;
            }
            final MusicRes res = resList.get(position - 1);//去除一个head
            Holder holder = (Holder) viewHolder;
            holder.name.setText(res.getMusicName());
            holder.author.setText(res.getMusicAuthor());
            holder.time.setText(formatter.format(res.getMusicTotalTime()));

            // Only the row matching selectedPos gets the pressed marker; every other row is reset,
            // since holders are reused.
            if (selectedPos == position && position != 0) {
                holder.selected.setImageResource(R.mipmap.img_music_point_pressed);
            } else {
                holder.selected.setImageResource(R.mipmap.img_music_point);
            }

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener, tapping neither reports the track nor moves the
                    // selection.
                    if (null != listener) {
                        listener.onClick(res, position);
                        update(position);
                    }
                }
            });
        } else {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onClick();
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 刷新adapter
     */
    public void update(int position) {
        // Both rows are redrawn so only one shows the marker. For example, moving from 1 to 3
        // rebinds row 1 to the plain marker and row 3 to the pressed one.
        int former = selectedPos;
        selectedPos = position;
        notifyItemChanged(former);
        notifyItemChanged(selectedPos);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int holderType) {
        if (holderType == NORMAL_HOLDER) {
            // No parent is given, so the attach flag has no effect and the XML root's layout
            // attributes are not applied.
            final View view = LayoutInflater.from(context).inflate(R.layout.layout_library_item, null, true);
            return new Holder(view);
        } else {
            final View view = LayoutInflater.from(context).inflate(R.layout.layout_item_scan, null, true);
            // The head is inflated the same way, so its width and 74dp height are set here.
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 74)));
            return new HeadHolder(view);
        }
    }

    class HeadHolder extends RecyclerView.ViewHolder {
        public HeadHolder(View itemView) {
            super(itemView);
        }
    }


    class Holder extends RecyclerView.ViewHolder {
        private ImageView selected;
        private TextView name, author, time;

        Holder(View view) {
            super(view);
            selected = view.findViewById(R.id.img_selected_music);
            name = view.findViewById(R.id.txt_music_name);
            author = view.findViewById(R.id.txt_music_author);
            time = view.findViewById(R.id.txt_music_time);
        }
    }


    public interface OnItemClickListener {
        void onClick(MusicRes res, int position);

        void onClick();
    }
}
