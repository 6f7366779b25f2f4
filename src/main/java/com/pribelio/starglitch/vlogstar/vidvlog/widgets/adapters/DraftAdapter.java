/*
 * Backs a grid of saved project drafts that can hold one native ad row. Each row in draftManagers
 * pairs a ProjectDraft with a type: 0 is a draft, any other value is the ad slot. Binding fills
 * each draft row with its formatted duration and a thumbnail, which loads asynchronously from one
 * of two bitmap sources. Taps and long presses move between single-select and multi-select through
 * the static SysConfig.isDraftIsSelest flag, using selectPos, lastPos and the selectProjectDraft
 * list. Deletions and edits go back to the screen through DraftAdapterListener, and deletions also
 * go to ProjectDraftManager.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.activity.SysConfig;
import com.pribelio.starglitch.vlogstar.vidvlog.utils.IconBitmapPool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.bitmap.BitmapCache;
import mobi.alriro.ffplayerlib.mementos.ProjectDraft;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftManager;
import mobi.alriro.ffplayerlib.mementos.ProjectMemento;
import mobi.alriro.ffplayerlib.player.PlayerConfig;

import nobo.svideop.lib.sysutillib.DensityUtil;

/**
 * Uses a raw RecyclerView.Adapter, so onBindViewHolder casts every holder to DraftHolder; every
 * holder it creates is a DraftHolder.
 */
public class DraftAdapter extends RecyclerView.Adapter {
    private Context context;
    private DraftAdapterListener draftAdapterListener;
    /**
     * Public and replaceable through setDraftManagers, so outside code can change the rows without
     * the adapter being notified.
     */
    public List<ProjectDraftDraft> draftManagers;
    /**
     * Pixel sizes of the delete button: 35dp in single-select mode and 40dp in multi-select mode.
     */
    private int px35dp, px40dp;
    /**
     * Row index of the last tapped draft, or -1 when none; onBindViewHolder reads it to decide
     * which row shows the selected delete button.
     */
    private int selectPos = -1;
    /**
     * Row selected before the current one, kept so both the old and new rows can be refreshed with
     * notifyItemChanged.
     */
    private int lastPos = -1;
    private LinearLayoutManager layoutManager;
    private boolean isAllSelect = false;

    /**
     * Drafts picked in multi-select mode, compared by reference rather than by equals.
     */
    private List<ProjectDraft> selectProjectDraft;
    /**
     * Every holder created by onCreateViewHolder is added here and never removed, so
     * findHolderByPosition can match a row's view back to its holder.
     */
    private List<RecyclerView.ViewHolder> viewHolderList;
    private SimpleDateFormat formatter;
    private SimpleDateFormat bigFormatter;
    /**
     * The single ad view shown in the ad row; only one row can show it, because a view has one
     * parent at a time.
     */
    private View nativeAdView;

    /**
     * The layout manager is kept so findHolderByPosition can map an adapter position to the view
     * on screen.
     */
    public DraftAdapter(Context context, LinearLayoutManager layoutManager) {
        this.context = context;
        px35dp = DensityUtil.dip2px(context, 35.0F);
        px40dp = DensityUtil.dip2px(context, 40.0F);
        draftManagers = new ArrayList<>();
        viewHolderList = new ArrayList<>();
        selectProjectDraft = new ArrayList<>();
        this.layoutManager = layoutManager;

        // Both formatters use GMT so a duration in milliseconds prints as elapsed time with no
        // local zone offset.
        formatter = new SimpleDateFormat("mm:ss", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        bigFormatter = new SimpleDateFormat("HH:mm:ss", Locale.US);
        bigFormatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    }

    /**
     * Returns null for a position out of range or with no view on screen, because
     * findViewByPosition then gives null and no holder's itemView matches it.
     */
    private DraftHolder findHolderByPosition(final int position) {
        if (layoutManager == null || position < 0 || position >= getItemCount()) {
            return null;
        }
        // Locks the layout manager and then the holder list, so any other code that takes both
        // locks must take them in the same order.
        synchronized (layoutManager) {
            DraftHolder targetHolder = null;
            try {
                View targetView = layoutManager.findViewByPosition(position);
                synchronized (viewHolderList) {
                    for (RecyclerView.ViewHolder holder : viewHolderList) {
                        if (holder.itemView == targetView && holder instanceof DraftHolder) {
                            targetHolder = (DraftHolder) holder;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return targetHolder;
        }
    }

    /**
     * Chooses between a placeholder and a thumbnail: damaged or invalid drafts get the missing
     * icon with no edit button, and valid ones start an asynchronous bitmap request.
     */
    private void buildDraftIcon(ProjectDraft projectDraft, final DraftHolder draftHolder, final int position) {
        if (projectDraft.checkDamage()) {
            draftHolder.draftIcon.setImageResource(R.mipmap.img_draft_miss_icon);
            draftHolder.editButton.setVisibility(View.GONE);
        } else {
            ProjectMemento memento = projectDraft.getNowMemento();
            // A valid memento with a null first video path keeps the transparent image set by
            // onBindViewHolder.
            if (memento.checkValid()){
                String path = memento.firstVideoPath();
                draftHolder.editButton.setVisibility(View.VISIBLE);
                if (path != null){
                    BitmapCache.OnCropFinishListener cropFinishListener = new BitmapCache.OnCropFinishListener() {
                        @Override
                        public void onBitmapCropFinish(Bitmap bitmap, boolean isCache) {
                            if (bitmap ==null || bitmap.isRecycled())return;
                            // A cached result is treated as arriving during binding, so the holder
                            // passed in still belongs to this position.
                            if (isCache) {
                                draftHolder.draftIcon.setImageBitmap(bitmap);
                            } else {
                                // A result that is not cached can arrive after the captured holder
                                // was recycled for another row. The holder now showing this
                                // position is preferred, and the captured one is used only while it
                                // still shows this position.
                                DraftHolder holder = findHolderByPosition(position);
                                if (holder != null) {
                                    holder.draftIcon.setImageBitmap(bitmap);
                                } else if (draftHolder.getAdapterPosition() == position) {
                                    draftHolder.draftIcon.setImageBitmap(bitmap);
                                }
                            }

                        }
                    };

                    if (path.contains("file://")){
                        IconBitmapPool.getSingleton().getBitmap(context, Uri.parse(path), (bitmap) -> cropFinishListener.onBitmapCropFinish(bitmap, false));
                    } else {
                        BitmapCache.getInstance().requestBitmap(PlayerConfig.appContext, path, cropFinishListener);
                    }
                }

            }else {
                draftHolder.draftIcon.setImageResource(R.mipmap.img_draft_miss_icon);
                draftHolder.editButton.setVisibility(View.GONE);
            }
        }

    }

    //点击取消选框
    public void cancelCheckbox() {
        // Clears the shared multi-select flag before rebinding so that every row drops its
        // checkbox state.
        SysConfig.isDraftIsSelest = false;
        selectPos = -1;
        lastPos = -1;
        selectProjectDraft.clear();
        notifyDataSetChanged();
    }

    //检测选框
    public boolean checkCheckbox() {
        // True when at least one draft is picked in multi-select mode.
        boolean isCheck = false;
        if (selectProjectDraft.size() >= 1) {
            isCheck = true;
        }
        return isCheck;
    }

    //删除单个草稿
    public void delProjectDraft(ProjectDraft projectDraft, int position) {
        // A null draft removes no row but still triggers a full rebind.
        if (projectDraft != null) {
            // Removes the row by position first, then deletes the draft's data and its entry in
            // ProjectDraftManager.
            draftManagers.remove(position);
            projectDraft.delProjectDraft();
            ProjectDraftManager.getInstance().delProjectDraft(projectDraft);
        }
        notifyDataSetChanged();
    }

    //删除多选草稿
    public void delSelectProjectDrafts() {
        // For each picked draft, scans the rows for the same instance and deletes its data, its
        // manager entry and its row.
        if (selectProjectDraft == null) return;
        for (int i = 0; i < selectProjectDraft.size(); i++) {
            for (int j = 0; j < draftManagers.size(); j++) {
                if (draftManagers.get(j) != null && selectProjectDraft.get(i) != null) {
                    if (selectProjectDraft.get(i) == draftManagers.get(j).getProjectDraft()) {
                        draftManagers.get(j).getProjectDraft().delProjectDraft();
                        ProjectDraftManager.getInstance().delProjectDraft(draftManagers.get(j).getProjectDraft());
                        // Removing at j moves the following rows down by one while the inner loop
                        // goes on from j + 1.
                        draftManagers.remove(j);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<ProjectDraftDraft> getDraftManagers() {
        return draftManagers;
    }

    @Override
    public int getItemCount() {
        return draftManagers.size();
    }

    //是否存在,
    public boolean isExistence(ProjectDraft projectDraft) {
        boolean isExis = false;
        if (projectDraft != null && selectProjectDraft != null) {
            for (int i = 0; i < selectProjectDraft.size(); i++) {
                if (selectProjectDraft.get(i) == projectDraft) {
                    isExis = true;
                }
            }
        }
        return isExis;
    }

    //判断全选
    public boolean isSelectAll() {
        // Compares only counts: for example, 3 picked drafts against 3 rows returns true.
        boolean selest = false;
        if (selectProjectDraft.size() == draftManagers.size()) {
            selest = true;
        }
        return selest;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        //布局的初始化
        ProjectDraftDraft projectDraftDraft = draftManagers.get(position);
        DraftHolder draftHolder = (DraftHolder) viewHolder;
        // Type 0 is a draft row; any other type is given the ad layout.
        if (projectDraftDraft.getType() == 0) {
            draftHolder.showMedia();
            draftHolder.editButton.setVisibility(View.VISIBLE);
            // In single-select mode the tapped row shows a 35dp delete button and the selection
            // overlay; other rows hide both.
            if (selectPos == position) {
                draftHolder.delButton.getLayoutParams().height = px35dp;
                draftHolder.delButton.getLayoutParams().width = px35dp;
                draftHolder.delButton.setVisibility(View.VISIBLE);
                draftHolder.delButton.setImageResource(R.mipmap.img_edit_del_yes);
                draftHolder.viewSelect.setVisibility(View.VISIBLE);
            } else {
                draftHolder.delButton.setVisibility(View.GONE);
                draftHolder.viewSelect.setVisibility(View.GONE);
            }

            // The three clickable views carry the row position as a tag, because the listeners are
            // set once per holder and must read the current row at click time.
            draftHolder.layout.setTag(R.id.tag_first_id, position);
            draftHolder.delButton.setTag(R.id.tag_first_id, position);
            draftHolder.editButton.setTag(R.id.tag_first_id, position);
            ProjectDraft projectDraft = draftManagers.get(position).getProjectDraft();
            //显示草稿的时间
            if (projectDraft == null) return;
            long time = projectDraft.getTime();
            // Durations of one hour or more get hours: 75000 ms prints "01:15", and 3725000 ms
            // prints "01:02:05".
            if (time>=3600000){
                draftHolder.time.setText(bigFormatter.format(time));
            }else {
                draftHolder.time.setText(formatter.format(time));
            }

            //设置显示的草稿图片
            draftHolder.draftIcon.setImageResource(R.color.transparent);
            // The thumbnail is reset to transparent just before the asynchronous load, so a
            // recycled holder does not show another draft's image while it waits.
            buildDraftIcon(projectDraft, draftHolder, position);

            //选择全选草稿
            if (SysConfig.isDraftIsSelest) {
                // Multi-select mode runs after the single-select branch and overrides it: the edit
                // button is hidden and every row shows a 40dp checkbox, unchecked unless the draft
                // is picked.
                draftHolder.editButton.setVisibility(View.GONE);
                draftHolder.delButton.getLayoutParams().height = px40dp;
                draftHolder.delButton.getLayoutParams().width = px40dp;
                draftHolder.delButton.setVisibility(View.VISIBLE);
                draftHolder.delButton.setImageResource(R.mipmap.ic_all_del_no);
                draftHolder.viewSelect.setVisibility(View.VISIBLE);
                if (isExistence(draftManagers.get(position).getProjectDraft())) {
                    draftHolder.delButton.setImageResource(R.mipmap.ic_all_del_yes);
                }
            }
        } else {
            // The ad view is detached from whatever holds it and added to this row's container.
            draftHolder.showAD();
            if (nativeAdView != null) {
                // removeAllViews on the old parent also clears any other children it holds, which
                // is needed because addView fails on a view that already has a parent.
                ViewGroup parentViewGroup = (ViewGroup) nativeAdView.getParent();
                if (parentViewGroup != null) {
                    parentViewGroup.removeAllViews();
                }
                draftHolder.adView.addView(nativeAdView);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // Every row inflates the same layout, which has both the draft views and the ad container;
        // showMedia and showAD switch between them.
        View view = View.inflate(context, R.layout.item_activity_home_draft, null);
        DraftHolder dranHolder = new DraftHolder(view);
        // Registers the holder for findHolderByPosition.
        viewHolderList.add(dranHolder);
        return dranHolder;
    }

    //设置全选
    public void selecAll() {
        // Picks the ProjectDraft of every row, including the null draft held by an ad row.
        selectProjectDraft.clear();
        for (int i = 0; i < draftManagers.size(); i++) {
            selectProjectDraft.add(draftManagers.get(i).getProjectDraft());
        }
        notifyDataSetChanged();
    }

    public void setAdView(View nativeAdView) {
        // Does nothing with an empty list; otherwise it inserts the ad row at index 1, right after
        // the first draft, so later rows shift down by one.
        if (draftManagers.size() <= 0) return;
        this.nativeAdView = nativeAdView;
        draftManagers.add(1, new ProjectDraftDraft(null, 1));
        notifyDataSetChanged();
    }

    public void setDraftAdapterListener(DraftAdapterListener draftAdapterListener) {
        this.draftAdapterListener = draftAdapterListener;
    }

    /**
     * Replaces the list without notifying the RecyclerView, so the caller must trigger a refresh.
     */
    public void setDraftManagers(List<ProjectDraftDraft> draftManagers) {
        this.draftManagers = draftManagers;
    }

    /**
     * Click listeners are attached once here and read the row position from view tags set in
     * onBindViewHolder.
     */
    private class DraftHolder extends RecyclerView.ViewHolder {
        View layout;
        View viewSelect;
        ImageView draftIcon;
        ImageView editButton;
        FrameLayout adView;

        ImageView delButton;
        TextView time;
        View itemView;

        public DraftHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            layout = itemView.findViewById(R.id.layout);
            adView = itemView.findViewById(R.id.studio_ad_view);
            draftIcon = (ImageView) findViewById(R.id.draft_icon);
            viewSelect = findViewById(R.id.view_select);

            editButton = (ImageView) findViewById(R.id.btn_draft_edit);
            delButton = (ImageView) findViewById(R.id.img_del);
            time = (TextView) findViewById(R.id.draft_time_txt);

            // Ignored when no listener is set; the tag position is used as an index into
            // ProjectDraftManager, not into draftManagers.
            editButton.setOnClickListener((view) -> {
                if (draftAdapterListener == null) return;
                int position = (Integer) view.getTag(R.id.tag_first_id);
                draftAdapterListener.onClickDraftEdit(ProjectDraftManager.getInstance().getDraft(position));
            });

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (Integer) view.getTag(R.id.tag_first_id);
                    // Taps on the ad row are ignored.
                    if (draftManagers.get(position).getType() != 0) return;
                    selectPos = position;
                    // In multi-select mode a tap toggles the draft's membership in the picked list
                    // and refreshes the current and previous rows.
                    if (SysConfig.isDraftIsSelest) {
                        if (isExistence(draftManagers.get(selectPos).getProjectDraft())) {
                            selectProjectDraft.remove(draftManagers.get(selectPos).getProjectDraft());
                        } else {
                            selectProjectDraft.add(draftManagers.get(selectPos).getProjectDraft());
                        }
                        // The old lastPos is saved before being overwritten so that its row can
                        // still be refreshed.
                        int curSelectedPos = lastPos;
                        lastPos = selectPos;
                        notifyItemChanged(selectPos);
                        notifyItemChanged(curSelectedPos);
                    } else {
                        // Tapping the already selected row clears the selection: both indices
                        // return to -1 and the row is redrawn without the delete button.
                        if (selectPos == lastPos) {
                            int deselectedPos = selectPos;
                            int curSelectedPos = lastPos;
                            selectPos = -1;
                            lastPos = -1;
                            notifyItemChanged(deselectedPos);
                            notifyItemChanged(curSelectedPos);
                        } else {
                            int curSelectedPos = lastPos;
                            lastPos = selectPos;
                            notifyItemChanged(selectPos);
                            notifyItemChanged(curSelectedPos);
                        }
                    }
                    // Reports the newly selected draft, or null when the tap cleared the
                    // selection.
                    draftAdapterListener.onClickItem(selectPos == -1 ? null : draftManagers.get(selectPos).getProjectDraft());
                }
            });
            // A long press always consumes the event, and on a draft row toggles that draft in the
            // picked list.
            layout.setOnLongClickListener((view) -> {
                int position = (Integer) view.getTag(R.id.tag_first_id);
                if (draftManagers.get(position).getType() != 0) return true;
                selectPos = position;
                if (isExistence(draftManagers.get(selectPos).getProjectDraft())) {
                    selectProjectDraft.remove(draftManagers.get(selectPos).getProjectDraft());
                } else {
                    selectProjectDraft.add(draftManagers.get(selectPos).getProjectDraft());
                }
                // Entering multi-select mode changes every row's controls, so all rows are
                // rebound; inside the mode only the current and previous rows are.
                if (!SysConfig.isDraftIsSelest) {
                    SysConfig.isDraftIsSelest = true;
                    notifyDataSetChanged();
                } else {
                    notifyItemChanged(selectPos);
                    notifyItemChanged(lastPos);
                }
                // lastPos is updated after the refresh calls, so notifyItemChanged(lastPos) above
                // still refers to the previous row.
                lastPos = selectPos;
                draftAdapterListener.onLongClickItem(draftManagers.get(selectPos).getProjectDraft());
                return true;

            });
            // In multi-select mode the button acts as a checkbox; otherwise it clears the
            // selection and asks the listener to delete this draft.
            delButton.setOnClickListener((view) -> {
                int position = (Integer) view.getTag(R.id.tag_first_id);
                if (draftManagers.get(position).getType() != 0) return;
                selectPos = position;
                if (SysConfig.isDraftIsSelest) {
                    if (isExistence(draftManagers.get(selectPos).getProjectDraft())) {
                        selectProjectDraft.remove(draftManagers.get(selectPos).getProjectDraft());
                    } else {
                        selectProjectDraft.add(draftManagers.get(selectPos).getProjectDraft());
                    }
                    int curSelectedPos = lastPos;
                    lastPos = selectPos;
                    notifyItemChanged(selectPos);
                    notifyItemChanged(curSelectedPos);
                    draftAdapterListener.onClickItem(selectPos == -1 ? null : draftManagers.get(selectPos).getProjectDraft());
                } else {
                    // Indices are reset before the callback, so a listener that removes the row
                    // rebinds with nothing selected.
                    selectPos = -1;
                    lastPos = -1;
                    draftAdapterListener.onClickDraftDel(draftManagers.get(position).getProjectDraft(), position);
                }
            });

            editButton.setImageResource(R.drawable.btn_home_draft_edit_selector);
            // Two square-ish tiles per row with three 15dp gaps: on a 1080px screen where 15dp is
            // 45px, (1080 - 135) / 2 gives 472px.
            layout.getLayoutParams().height = (int) ((DensityUtil.getScreenWidth(context)- DensityUtil.dip2px(context,15.0F)*3.0F)/2.0F);
            adView.getLayoutParams().height = (int) ((DensityUtil.getScreenWidth(context)- DensityUtil.dip2px(context,15.0F)*3.0F)/2.0F);
        }

        /**
         * Looks up views inside this row's itemView.
         */
        private View findViewById(int id) {
            return itemView.findViewById(id);
        }

        /**
         * INVISIBLE rather than GONE keeps the hidden part's space, so both row kinds keep the
         * same height.
         */
        public void showAD() {
            layout.setVisibility(View.INVISIBLE);
            adView.setVisibility(View.VISIBLE);
        }

        public void showMedia() {
            layout.setVisibility(View.VISIBLE);
            adView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Callbacks the hosting screen implements; the adapter does not delete drafts on a single
     * delete tap and leaves that to onClickDraftDel.
     */
    public interface DraftAdapterListener {
        void onClickDraftEdit(ProjectDraft projectDraft);

        void onClickDraftDel(ProjectDraft projectDraft, int position);

        void onClickItem(ProjectDraft iten);

        void onLongClickItem(ProjectDraft iten);
    }

    /**
     * One row of the list: the draft, which is null for the ad row, and its type.
     */
    public static class ProjectDraftDraft {
        ProjectDraft projectDraft;
        /**
         * 0 for a draft row; setAdView uses 1 for the ad row.
         */
        int type;

        public ProjectDraftDraft(ProjectDraft projectDraft, int type) {
            this.projectDraft = projectDraft;
            this.type = type;
        }

        public ProjectDraft getProjectDraft() {
            return projectDraft;
        }

        public int getType() {
            return type;
        }

        public void setProjectDraft(ProjectDraft projectDraft) {
            this.projectDraft = projectDraft;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

}
