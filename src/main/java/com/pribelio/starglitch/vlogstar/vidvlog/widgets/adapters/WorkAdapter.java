/*
 * Shows the saved videos from StudioInfoProvider as a list of cards, each with a thumbnail, a
 * duration and action buttons, and tracks two kinds of selection. A tap selection is held in
 * selectPos and lastPos so that only the old and new rows are rebound. A long press turns on
 * multi-select mode through the static SysConfig.isWorkIsSelest flag, and chosen items are
 * collected in selectProjectWork. Click handlers in StudioHolder read each row's position from
 * view tags written in onBindViewHolder, update this state and report to the DraftAdapterListener.
 * Thumbnails load asynchronously through BitmapCache, and deletions update both the provider and
 * the in-memory list.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.activity.SysConfig;
import com.pribelio.starglitch.vlogstar.vidvlog.utils.StudioInfoProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.bitmap.BitmapCache;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.player.PlayerConfig;

import nobo.svideop.lib.sysutillib.DensityUtil;

/**
 * Declared with the raw adapter type, so onBindViewHolder casts each holder to StudioHolder, the
 * only holder type onCreateViewHolder creates.
 */
public class WorkAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<VideoItemInfo> videoItemInfos;
    private DraftAdapterListener draftAdapterListener;
    /**
     * Pixel size of the delete button in tap-selection mode; px40dp is its size when it serves as
     * the multi-select checkbox.
     */
    private int px35dp;
    private int px40dp;
    /**
     * Replaced with a new instance each time getData runs.
     */
    StudioInfoProvider studioInfoProvider;
    /**
     * Used only to map a position back to its on-screen view when a thumbnail arrives late.
     */
    private LinearLayoutManager layoutManager;
    /**
     * Both formatters use UTC so a millisecond count formats as elapsed time with no zone offset,
     * e.g. 65000 ms gives "01:05".
     */
    private SimpleDateFormat formatter;
    private SimpleDateFormat bigFormatter;
    /**
     * Every holder created is added here and none is removed; findHolderByPosition searches it.
     */
    private List<RecyclerView.ViewHolder> viewHolderList;
    /**
     * Items chosen in multi-select mode, matched by reference in isExistence.
     */
    private List<VideoItemInfo> selectProjectWork;
    private boolean isAllSelect = false;
    /**
     * Row selected before the latest tap, so both the old and new rows can be refreshed; -1 means
     * none, as for selectPos.
     */
    private int lastPos = -1;
    private int selectPos = -1;

    /**
     * getData runs before viewHolderList and selectProjectWork are created, which works because
     * getData touches neither.
     */
    public WorkAdapter(Context context, LinearLayoutManager layoutManager) {
        this.context = context;
        px35dp = DensityUtil.dip2px(context, 35f);
        px40dp = DensityUtil.dip2px(context, 40f);
        getData();
        viewHolderList = new ArrayList<>();
        selectProjectWork = new ArrayList<>();
        this.layoutManager = layoutManager;
        formatter = new SimpleDateFormat("mm:ss", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        bigFormatter = new SimpleDateFormat("HH:mm:ss", Locale.US);
        bigFormatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    }

    /**
     * Takes the provider's list as the adapter's backing list and rebinds every row; both
     * selections are left as they are.
     */
    public void getData() {
        studioInfoProvider = new StudioInfoProvider(context);
        videoItemInfos = studioInfoProvider.getList();
        notifyDataSetChanged();
    }

    /**
     * Leaves multi-select mode for every reader of the shared static flag, drops both selection
     * kinds and rebinds all rows.
     */
    public void cancelCheckbox() {
        SysConfig.isWorkIsSelest = false;
        selectPos = -1;
        lastPos = -1;
        selectProjectWork.clear();
        notifyDataSetChanged();
    }

    /**
     * True when at least one item is in the multi-select set.
     */
    public boolean checkCheckbox() {
        if (selectProjectWork.size() >= 1) {
            return true;
        }
        return false;
    }

    /**
     * Copies every item into the selection but does not set the multi-select flag.
     */
    public void selecAll() {
        selectProjectWork.clear();
        for (int i = 0; i < videoItemInfos.size(); i++) {
            selectProjectWork.add(videoItemInfos.get(i));
        }
        notifyDataSetChanged();
    }

    /**
     * Matches by reference, deleting each selected item from the provider's store and from the
     * list.
     */
    public void delselectProjectWorks() {
        for (int i = 0; i < selectProjectWork.size(); i++) {
            for (int y = 0; y < videoItemInfos.size(); y++) {
                if (videoItemInfos.get(y) == selectProjectWork.get(i)) {
                    studioInfoProvider.deleteVideoItemInfo(videoItemInfos.get(y));
                    videoItemInfos.remove(y);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * position must be info's index in the list: the list entry is removed by index, while the
     * stored record is removed by object.
     */
    public void delProjectWorks(VideoItemInfo info, int position) {
        videoItemInfos.remove(position);
        studioInfoProvider.deleteVideoItemInfo(info);
        notifyDataSetChanged();
    }

    public boolean isNoData() {
        return videoItemInfos.isEmpty();
    }

    /**
     * Compares counts only, so with no items and nothing selected it returns true.
     */
    public boolean isSelectAll(){
        if(selectProjectWork.size() == videoItemInfos.size()){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Returns the live selection list itself, so changes made by the caller change the adapter's
     * selection state.
     */
    public List<VideoItemInfo> getSelectProjectWork() {
        return selectProjectWork;
    }

    /**
     * Uses reference equality, not equals; returns false for null data.
     */
    public boolean isExistence(VideoItemInfo data) {
        boolean b = false;
        if (data != null && selectProjectWork != null) {
            for (int i = 0; i < selectProjectWork.size(); i++) {
                if (selectProjectWork.get(i) == data) {
                    b = true;
                }
            }
        }
        return b;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root's XML layout parameters are not kept; the card's
        // height is set in StudioHolder.
        View resView = View.inflate(context, R.layout.item_activity_home_draft, null);
        StudioHolder holder = new StudioHolder(resView);
        viewHolderList.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StudioHolder vh = (StudioHolder) holder;
        // The click handlers read the bound position back from these tags, and every deletion path
        // here rebinds all rows so the tags are rewritten.
        vh.delButton.setTag(R.id.tag_first_id, position);
        vh.editButton.setTag(R.id.tag_first_id, position);
        vh.layout.setTag(R.id.tag_first_id, position);
        vh.imgShare.setTag(R.id.tag_first_id, position);

        // Holders are recycled, so padding and the edit button, which multi-select mode hides, are
        // reset on every bind.
        vh.layout.setPadding(0, 0, 0, 0);
        vh.editButton.setVisibility(View.VISIBLE);

        // The row from the last tap shows the 35dp delete icon, the share button and the selection
        // overlay; every other row hides them.
        if (selectPos == position) {
            vh.delButton.setImageResource(R.mipmap.img_edit_del_yes);
            vh.delButton.getLayoutParams().height = px35dp;
            vh.delButton.getLayoutParams().width = px35dp;
            vh.delButton.setVisibility(View.VISIBLE);
            vh.imgShare.setVisibility(View.VISIBLE);
            vh.viewSelect.setVisibility(View.VISIBLE);
        } else {
            vh.delButton.setVisibility(View.GONE);
            vh.imgShare.setVisibility(View.GONE);
            vh.viewSelect.setVisibility(View.GONE);
        }

        // Multi-select mode overrides the state above: share and edit are hidden and the delete
        // button becomes a 40dp checkbox, checked only if the item is in the selection.
        if (SysConfig.isWorkIsSelest) {
            vh.imgShare.setVisibility(View.GONE);
            vh.editButton.setVisibility(View.GONE);
            vh.delButton.getLayoutParams().height = px40dp;
            vh.delButton.getLayoutParams().width = px40dp;
            vh.delButton.setVisibility(View.VISIBLE);
            vh.delButton.setImageResource(R.mipmap.ic_all_del_no);

            vh.viewSelect.setVisibility(View.VISIBLE);
            if (isExistence(videoItemInfos.get(position))) {
                vh.delButton.setImageResource(R.mipmap.ic_all_del_yes);
            }
        }

        // A null entry returns here, leaving the time text and thumbnail as they were.
        final VideoItemInfo data = videoItemInfos.get(position);

        if (data == null)
            return;

        final long time = data.getDuration();
        // Durations of 3600000 ms (one hour) or more switch to HH:mm:ss. For example, 3725000 ms gives
        // "01:02:05".
        if (time >= 3600000) {
            String duration = bigFormatter.format(time);
            vh.time.setText(duration);
        } else {
            vh.time.setText(formatter.format(time));
        }

        // The thumbnail is cleared to transparent before the request so a recycled holder does not
        // show the previous item's image while loading.
        final BitmapCache instance = BitmapCache.getInstance();
        vh.draftIcon.setImageResource(R.color.transparent);
        instance.requestBitmap(PlayerConfig.appContext, data.getPath(), new BitmapCache.OnCropFinishListener() {
            @Override
            public void onBitmapCropFinish(Bitmap bitmap, boolean isCurrent) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    // When isCurrent is false the bitmap arrived late, and vh may have been
                    // recycled for another row. The holder now showing this position is looked up,
                    // with vh used only if none is found and vh still shows this position.
                    if (isCurrent) {
                        vh.draftIcon.setImageBitmap(bitmap);
                    } else {
                        StudioHolder findHolder = findHolderByPosition();
                        if (findHolder != null) {
                            findHolder.draftIcon.setImageBitmap(bitmap);
                        } else if (vh.getAdapterPosition() == position) {
                            vh.draftIcon.setImageBitmap(bitmap);
                        }
                    }
                    // Records on the item whether a usable thumbnail was obtained.
                    data.setReadIcon(true);
                } else {
                    data.setReadIcon(false);
                }
            }

            // Finds the holder currently showing this position, as the bound one may have been recycled.
            private StudioHolder findHolderByPosition() {
                StudioHolder findHolder = null;
                // Position is bounds-checked because the list may have shrunk before the callback
                // arrives.
                if (layoutManager != null && position >= 0 && position < getItemCount()) {
                    // Both searches are synchronized, and any exception is printed, leaving the
                    // result null.
                    synchronized (layoutManager) {
                        try {
                            View itemView = layoutManager.findViewByPosition(position);
                            synchronized (viewHolderList) {
                                for (RecyclerView.ViewHolder viewHolder : viewHolderList)
                                    if (viewHolder.itemView == itemView) {
                                        if (viewHolder instanceof StudioHolder) {
                                            findHolder = (StudioHolder) viewHolder;
                                            break;
                                        }
                                    }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return findHolder;
            }
        });

    }

    @Override
    public int getItemCount() {
        // Reports zero rows while no list is loaded.
        if (videoItemInfos != null)
            return videoItemInfos.size();
        return 0;
    }

    public void setDraftAdapterListener(DraftAdapterListener draftAdapterListener) {
        this.draftAdapterListener = draftAdapterListener;
    }

    /**
     * Inner, not static, so the click handlers can read and change the adapter's list, selection
     * fields and listener.
     */
    private class StudioHolder extends RecyclerView.ViewHolder {
        ImageView draftIcon, imgShare, editButton, delButton;
        View layout, viewSelect;
        TextView time;

        private View findViewById(int id) {
            return itemView.findViewById(id);
        }

        public StudioHolder(View itemView) {
            super(itemView);
            draftIcon = (ImageView) findViewById(R.id.draft_icon);
            layout = findViewById(R.id.layout);
            viewSelect = findViewById(R.id.view_select);
            imgShare = (ImageView) findViewById(R.id.img_share);
            editButton = (ImageView) findViewById(R.id.btn_draft_edit);
            delButton = (ImageView) findViewById(R.id.img_del);
            time = (TextView) findViewById(R.id.draft_time_txt);

            // Edit button asks the listener to play the tapped item; nothing happens while no
            // listener is set.
            editButton.setOnClickListener(v -> {
                if (draftAdapterListener == null) return;
                int pos = (int) v.getTag(R.id.tag_first_id);
                draftAdapterListener.playVideo(videoItemInfos.get(pos));
            });

            imgShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (draftAdapterListener == null) return;
                    int pos = (int) v.getTag(R.id.tag_first_id);
                    draftAdapterListener.shareVideo(videoItemInfos.get(pos));
                }
            });

            // In multi-select mode a tap toggles the item's membership. Otherwise tapping the
            // selected row again clears the selection; e.g. with lastPos 2, tapping row 2 sets
            // both to -1, while tapping row 5 sets both to 5 and rebinds rows 5 and 2.
            layout.setOnClickListener(v -> {
                selectPos = (int) v.getTag(R.id.tag_first_id);
                if (SysConfig.isWorkIsSelest) {
                    if (isExistence(videoItemInfos.get(selectPos))) {
                        selectProjectWork.remove(videoItemInfos.get(selectPos));
                    } else {
                        selectProjectWork.add(videoItemInfos.get(selectPos));
                    }
                    // The old lastPos is saved before being overwritten so the previously marked
                    // row is refreshed too.
                    int dLastPos = lastPos;
                    lastPos = selectPos;
                    notifyItemChanged(selectPos);
                    notifyItemChanged(dLastPos);
                } else {
                    if (selectPos == lastPos) {
                        int dSelectPos = selectPos;
                        int dLastPos = lastPos;
                        selectPos = -1;
                        lastPos = -1;
                        notifyItemChanged(dSelectPos);
                        notifyItemChanged(dLastPos);
                    } else {
                        int dLastPos = lastPos;
                        lastPos = selectPos;
                        notifyItemChanged(selectPos);
                        notifyItemChanged(dLastPos);
                    }
                }
                // The listener gets null when the tap has just cleared the selection.
                VideoItemInfo videoItemInfo = selectPos == -1 ? null : videoItemInfos.get(selectPos);
                draftAdapterListener.onClickItem(videoItemInfo);
            });

            // A long press toggles the item. If multi-select was off it turns on with a full
            // rebind, because every row must show its checkbox; otherwise only the two affected
            // rows refresh. Returning true consumes the press.
            layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    selectPos = (int) v.getTag(R.id.tag_first_id);
                    if (isExistence(videoItemInfos.get(selectPos))) {
                        selectProjectWork.remove(videoItemInfos.get(selectPos));
                    } else {
                        selectProjectWork.add(videoItemInfos.get(selectPos));
                    }

                    if (!SysConfig.isWorkIsSelest) {
                        SysConfig.isWorkIsSelest = true;
                        notifyDataSetChanged();
                    } else {
                        notifyItemChanged(selectPos);
                        notifyItemChanged(lastPos);
                    }

                    // Updated after the notifications so the refresh above targets the previous
                    // row, not the new one.
                    lastPos = selectPos;
                    draftAdapterListener.onLongClickItem(videoItemInfos.get(selectPos));
                    return true;
                }
            });

            // In multi-select mode this button acts as the checkbox, as tapping the card does.
            // Otherwise it clears the tap selection and passes the item and its position to the
            // listener's delVideo.
            delButton.setOnClickListener(v -> {
                int pos = (int) v.getTag(R.id.tag_first_id);
                selectPos = pos;
                if (SysConfig.isWorkIsSelest) {
                    if (isExistence(videoItemInfos.get(selectPos))) {
                        selectProjectWork.remove(videoItemInfos.get(selectPos));
                    } else {
                        selectProjectWork.add(videoItemInfos.get(selectPos));
                    }

                    int dLastPos = lastPos;
                    lastPos = selectPos;
                    notifyItemChanged(selectPos);
                    notifyItemChanged(dLastPos);

                    VideoItemInfo videoItemInfo = selectPos == -1 ? null : videoItemInfos.get(selectPos);
                    draftAdapterListener.onClickItem(videoItemInfo);
                } else {
                    selectPos = -1;
                    lastPos = -1;
                    draftAdapterListener.delVideo(videoItemInfos.get(pos), pos);
                }
            });

            // Card height is (screen width minus 1.5 × 30dp) / 2; e.g. a 1080px screen with 30dp =
            // 90px gives (1080 - 135) / 2 = 472.5, truncated to 472.
            float imgWidth = (DensityUtil.getScreenWidth(context) - DensityUtil.dip2px(context, 30) / 2.0f * 3) / 2.0f;
            layout.getLayoutParams().height = (int)imgWidth;
            imgShare.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Callbacks through which the adapter reports play, delete, tap, long-press and share actions,
     * each with the item concerned.
     */
    public interface DraftAdapterListener {
        void playVideo(VideoItemInfo info);

        void delVideo(VideoItemInfo info, int pos);

        void onClickItem(VideoItemInfo info);

        void onLongClickItem(VideoItemInfo info);

        void shareVideo(VideoItemInfo info);
    }
}
