/*
 * Drives a home-screen RecyclerView that shows one header row followed by either project drafts or
 * finished studio videos, depending on the type field. Item count and view type are both derived
 * from the current type: drafts come from the ProjectDraftManager singleton, and videos come from
 * infoList, which updateDraftAndStudios loads on a background thread and swaps in on the main
 * handler. Once createAdHolder installs an ad view, draft mode gains one extra row at adPosition,
 * and draft positions are shifted around it. A select mode collects chosen drafts or videos in
 * draftList and videoItemInfoList and hands them to HomeAdapterListener for bulk deletion.
 * Thumbnails load asynchronously through BitmapCache and are written into whichever holder
 * currently shows the bound position.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.activity.SysConfig;
import com.pribelio.starglitch.vlogstar.vidvlog.utils.StudioInfoProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import nobo.svideop.lib.sysutillib.AppInstallChecker;
import mobi.alriro.ffplayerlib.bitmap.BitmapCache;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.mementos.ProjectDraft;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftManager;
import mobi.alriro.ffplayerlib.mementos.ProjectMemento;
import mobi.alriro.ffplayerlib.player.PlayerConfig;

import nobo.svideop.lib.sysutillib.AdUtil;
import nobo.svideop.lib.sysutillib.DensityUtil;

public class HomeAdapter extends RecyclerView.Adapter {
    /**
     * Values for the type field, set through setType. They pick which list the grid shows and are
     * a separate number space from the *_HOLDER values that getItemViewType returns.
     */
    public static final int DRAFT_TYPE  = 1;
    public static final int STUDIO_TYPE = 2;
    /**
     * View-type values returned by getItemViewType and consumed by onCreateViewHolder. Any other
     * value makes onCreateViewHolder return null.
     */
    private static final int DRAFT_HOLDER  = 4;
    private static final int HEADER_HOLDER = 3;
    private static final int STUDIO_HOLDER = 5;
    private static final int AD_HOLDER = 6;
    private static final int PLACE_HOLDER = 7;
    /**
     * In this mode the adapter shows only the header row, because getItemCount returns 1 and
     * getItemViewType returns HEADER_HOLDER.
     */
    public  static final int LODING_TYPE = 8;
    /**
     * Adapter position (header and ad rows included) of the item last tapped outside select mode,
     * or -1 for none. Taps move it and refresh both the old row and the new row.
     */
    private int selectDraftPosition=-1;
    private List<VideoItemInfo> infoList;
    private Context context;
    private RecyclerView.LayoutManager layoutManager;
    private HomeAdapterListener homeAdapterListener;
    private ProjectDraftManager draftManager;
    private SimpleDateFormat formatter;
    private SimpleDateFormat bigFormatter;
    /**
     * One shared holder returned for every AD_HOLDER request. It is created lazily in
     * onCreateViewHolder or replaced by createAdHolder, and it is never added to viewHolderList.
     */
    private AdHolder adHolder;
    /**
     * When true in draft mode, getItemCount adds one row and getItemViewType reports AD_HOLDER at
     * adPosition.
     */
    private boolean isShowAd;
    /**
     * Holds every holder created by onCreateViewHolder except the shared ad holder, so the bitmap
     * callbacks can map a view back to its holder. It is cleared when data is reloaded, and
     * holders are added back when they are bound again.
     */
    private List<RecyclerView.ViewHolder> viewHolderList;
    /**
     * Adapter position of the ad row. createAdHolder sets it to 2, which places it after the
     * header and the first draft.
     */
    private int adPosition =0;
    private StudioInfoProvider studioInfoProvider;
    private int type = DRAFT_TYPE;
    /**
     * A no-argument Handler binds to the Looper of the constructing thread, so posts from
     * updateDraftAndStudios run on whichever thread built the adapter.
     */
    private Handler handler = new Handler();
    /**
     * The most recently created header holder. The select-mode taps in item rows show or hide its
     * allDel button, so it must exist before those taps happen.
     */
    private HeaderHolder headerHolder;
    /******edit******/
    private boolean isAllSelect = false;
    /**
     * Scratch values: the bound position when the item is found in its selection list, otherwise
     * -1. They are recomputed on every tap and every bind.
     */
    private int isSingledraftSelect =-1;
    private int isSingleVedioSelect =-1;
    /**
     * Drafts chosen in select mode, passed to onAllDraftDel. Membership is tested with equals.
     */
    private List<ProjectDraft> draftList;
    /**
     * Studio videos chosen in select mode, passed to onAllVideoDel.
     */
    private List<VideoItemInfo> videoItemInfoList;
    /**
     * Builds empty lists and both duration formatters. The StudioInfoProvider is created here, but
     * its list is read only by updateDraftAndStudios.
     */
    public HomeAdapter(Context context, RecyclerView.LayoutManager layoutManager) {
        this.context = context;
        this.layoutManager = layoutManager;
        infoList = new ArrayList<>();
        draftManager = ProjectDraftManager.getInstance();
        // The GMT zone makes a millisecond duration format as elapsed time rather than as a local
        // clock time. For example, 90000 ms becomes "01:30".
        formatter = new SimpleDateFormat("mm:ss", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        bigFormatter = new SimpleDateFormat("HH:mm:ss", Locale.US);
        bigFormatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        viewHolderList = new ArrayList<>();
        studioInfoProvider = new StudioInfoProvider(context);
        draftList = new ArrayList<>();
        videoItemInfoList = new ArrayList<>();
    }

    /**
     * Returns the live list reference. updateDraftAndStudios replaces the field with a new list,
     * so a reference obtained earlier stops tracking the adapter.
     */
    public List<VideoItemInfo> getInfoList() {
        return infoList;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if(viewType == HEADER_HOLDER){
            View view = View.inflate(context, R.layout.activity_home_top_view, null);
            headerHolder = new HeaderHolder(view);
            viewHolderList.add(headerHolder);
            return headerHolder;
        }else if(viewType == DRAFT_HOLDER){
            View view = View.inflate(context, R.layout.item_activity_home_draft, null);
            DraftHolder holder = new DraftHolder(view);
            viewHolderList.add(holder);
            return holder;
        }else if(viewType == PLACE_HOLDER){
            View view = View.inflate(context, R.layout.item_activity_home_placeholder, null);
            PlaceHolder holder = new PlaceHolder(view);
            viewHolderList.add(holder);
            return holder;
        }else if(viewType == AD_HOLDER){
            // Reuses the existing ad holder so the ad view keeps one parent across rebinds.
            if(adHolder == null){
                FrameLayout layout = new FrameLayout(context);
                adHolder = new AdHolder(layout);
            }
            return adHolder;
        }else if(viewType == STUDIO_HOLDER){
            View view = View.inflate(context, R.layout.item_activity_home_draft, null);
            StudioHolder holder = new StudioHolder(view);
            viewHolderList.add(holder);
            return holder;
        }

        return null;
    }

    @Override
    public int getItemViewType(int position) {
        if(type == DRAFT_TYPE){
            // With no drafts, the list is a header at 0 and a placeholder at 1, matching the count
            // of 2.
            if(draftManager.getCount() == 0){
                if(position == 0)return HEADER_HOLDER;
                return PLACE_HOLDER;
            }

            if(position == 0)return HEADER_HOLDER;
            if(isShowAd && position == adPosition)return AD_HOLDER;
            return DRAFT_HOLDER;
        }else if(type == STUDIO_TYPE){
            if(infoList.size() == 0){
                if(position == 0)return HEADER_HOLDER;
                return PLACE_HOLDER;
            }
            if(position == 0)return HEADER_HOLDER;
            return STUDIO_HOLDER;

        }else if(type == LODING_TYPE){
            return HEADER_HOLDER;
        }

        // Reached only for an unrecognised type. Because getItemCount returns 0 in that case, this
        // value is not normally requested.
        return 0;
    }

    @Override
    public int getItemCount() {
        if(type == DRAFT_TYPE) {
            if(draftManager.getCount()==0){
                return 2;
            }
            // Adds 2 for the header and the ad row. For example, 3 drafts give a count of 5.
            if (isShowAd) return draftManager.getCount() + 2;
            return draftManager.getCount() +1;
        }else if(type == STUDIO_TYPE){
            if(infoList.size() == 0){
                return 2;
            }
            return infoList.size()+1;
        }else if(type == LODING_TYPE){
            return 1;
        }
        return 0;
    }
    public int getType() {
        return type;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        boolean isItemView = false;
        // Registers holders again after updateDraftAndStudios clears viewHolderList, so the
        // thumbnail callbacks can still map views back to holders.
        if(!(holder instanceof AdHolder) && !viewHolderList.contains(holder)){
            viewHolderList.add(holder);
        }
        if(holder instanceof DraftHolder){
            isItemView = true;
            DraftHolder holder1 = (DraftHolder) holder;
            // Turns the adapter position into a draft index by removing the header and, after the
            // ad row, the ad as well. With the ad at 2, position 1 gives index 0 and position 3
            // gives index 1. Position 2 never reaches this code because it binds as AD_HOLDER.
            int pos = position;
            if(isShowAd){
                if(position >adPosition){
                    pos = position-2;
                }else{
                    pos = position-1;
                }
            }else{
                pos = position-1;
            }
            final ProjectDraft draft = draftManager.getDraft(pos);
            // A missing draft returns early, so this holder keeps its previous content and also
            // skips the cell sizing at the end of this method.
            if(draft == null)return;
            // 3600000 ms is one hour. Longer durations switch to HH:mm:ss because the mm field
            // wraps at 60. For example, 3725000 ms becomes "01:02:05".
            if (draft.getTime() > 3600000) {
                holder1.time.setText(bigFormatter.format(new Date(draft.getTime())));
            } else {
                holder1.time.setText(formatter.format(new Date(draft.getTime())));
            }
            holder1.itemView.setOnClickListener(v->{
                // Outside select mode, a damaged draft or a draft whose current memento is invalid
                // is reported to the listener. A valid draft toggles selectDraftPosition instead.
                if(!isAllSelect){
                    if (!draft.checkDamage()) {
                        ProjectMemento memento = draft.getNowMemento();
                        if (memento.checkValid()) {
                            // Moving the selection to a new row refreshes both the previous row
                            // and the new row. Tapping the already selected row clears the
                            // selection back to -1.
                            if(selectDraftPosition !=position){
                                int beforePositon = selectDraftPosition;
                                selectDraftPosition = position;
                                notifyItemChanged(beforePositon);
                                notifyItemChanged(selectDraftPosition);
                            }else{
                                selectDraftPosition = -1;
                                notifyItemChanged(position);
                            }

                        } else {
                            if(homeAdapterListener != null)
                                homeAdapterListener.onClickInvalidDraft(draft);
                        }
                    } else {
                        if(homeAdapterListener != null) {
                            homeAdapterListener.onClickDamageDraft(draft);
                        }
                    }
                }else{
                    // In select mode, the draft's presence in draftList decides whether this tap
                    // deselects it or selects it.
                    isSingledraftSelect = -1;
                    if(draftList.size() >0){
                        if(draftList.contains(draft)){
                            isSingledraftSelect = position;//选中
                        }
                    }
                    // Deselecting resets the marker icon and removes the matching entries from
                    // draftList. If the list becomes empty, the header's bulk-delete button is
                    // hidden.
                    if(isSingledraftSelect == position ){
                        isSingledraftSelect = -1;//未选中
                        holder1.imgSelectDel.setImageResource(R.drawable.ic_img_home_delete_icon);
                        if(draftList.size() >0){
                            for (int i = 0; i < draftList.size() ; i++) {
                                ProjectDraft draft1 = draftList.get(i);
                                if(draft1.equals(draft)){
                                    draftList.remove(i);
                                }
                            }
                            if(draftList.size() == 0)
                                headerHolder.allDel.setVisibility(View.GONE);//全选删除
                        }
                    }else{
                        // Selecting adds the draft and reveals the header's bulk-delete button.
                        holder1.imgSelectDel.setImageResource(R.drawable.img_home_delete_select_icon);
                        draftList.add(draft);
                        if(draftList.size() >0)
                            headerHolder.allDel.setVisibility(View.VISIBLE);//全选删除
                    }
                }
            });
            // Select mode hides the edit button, delete button and duration, and shows the
            // selection marker in their place.
            if(isAllSelect){
                holder1.editButton.setVisibility(View.GONE);
                holder1.delButton.setVisibility(View.GONE);
                holder1.time.setVisibility(View.GONE);
                holder1.imgSelectDel.setVisibility(View.VISIBLE);
                holder1.selectDel.setVisibility(View.VISIBLE);
            }else{
                holder1.editButton.setVisibility(View.VISIBLE);
                holder1.delButton.setVisibility(View.VISIBLE);
                holder1.time.setVisibility(View.VISIBLE);
                holder1.imgSelectDel.setVisibility(View.GONE);
                holder1.selectDel.setVisibility(View.GONE);
            }
            // Restores the marker from draftList on every bind, so a recycled holder does not keep
            // the checked icon of another draft.
            if(draftList != null && draftList.size() == 0){
                holder1.imgSelectDel.setImageResource(R.drawable.ic_img_home_delete_icon);
            }else{
                isSingledraftSelect = -1;
                if(draftList.contains(draft))
                    isSingledraftSelect = position;
                if(isSingledraftSelect == position ){
                    holder1.imgSelectDel.setImageResource(R.drawable.img_home_delete_select_icon);
                }else{
                    holder1.imgSelectDel.setImageResource(R.drawable.ic_img_home_delete_icon);
                }
            }
            // Edit and delete are forwarded to the listener. The delete callback receives the
            // adapter position, which includes the header offset and the ad offset.
            holder1.editButton.setOnClickListener(v->{
                homeAdapterListener.onClickDraftEdit(draft);

            });
            holder1.delButton.setOnClickListener(v->{
                homeAdapterListener.onClickDraftDel(draft, position);

            });
            // Runs after the visibility block above, so the edit button that buildDraftIcon hides
            // for invalid drafts stays hidden.
            buildDraftIcon(draft, holder1, position);
        }else if(holder instanceof StudioHolder){
            isItemView = true;
            StudioHolder holder1 = (StudioHolder) holder;
            int pos;
            // In studio mode, only the header precedes the items and no ad row is inserted, so the
            // video index is simply position - 1.
            pos = position-1;
            final VideoItemInfo info = infoList.get(pos);
            long duration = info.getDuration() ;
            if(duration > 3600000){
                holder1.time.setText(bigFormatter.format(new Date(duration)));
            }else{
                holder1.time.setText(formatter.format(new Date(duration)));
            }
            // Outside select mode, a video tap only toggles selectDraftPosition, without the
            // damage and validity checks used for drafts.
            holder1.itemView.setOnClickListener(v->{


                if(!isAllSelect){
                    if(selectDraftPosition !=position){
                        int beforePositon = selectDraftPosition;
                        selectDraftPosition = position;
                        notifyItemChanged(beforePositon);
                        notifyItemChanged(selectDraftPosition);
                    }else{
                        selectDraftPosition = -1;
                        notifyItemChanged(position);
                    }
                }else{
                    // Select-mode toggling works the same way as for drafts, using
                    // videoItemInfoList and the header's allDel button.
                    isSingleVedioSelect = -1;
                    if (videoItemInfoList.size() > 0) {
                        if (videoItemInfoList.contains(info)) {
                            isSingleVedioSelect = position;
                        }
                    }
                    if (isSingleVedioSelect == position) {
                        isSingleVedioSelect = -1;
                        holder1.imgSelectDel.setImageResource(R.drawable.ic_img_home_delete_icon);

                        if (videoItemInfoList.size() > 0) {
                            for (int i = 0; i < videoItemInfoList.size(); i++) {
                                VideoItemInfo info1 = videoItemInfoList.get(i);
                                if (info1.equals(info)) {
                                    videoItemInfoList.remove(i);
                                }
                            }
                            if (videoItemInfoList.size() == 0)
                                headerHolder.allDel.setVisibility(View.GONE);//全选删除
                        }
                    } else {
                        holder1.imgSelectDel.setImageResource(R.drawable.img_home_delete_select_icon);
                        videoItemInfoList.add(info);
                        if (videoItemInfoList.size() > 0)
                            headerHolder.allDel.setVisibility(View.VISIBLE);//全选删除
                    }
                }
            });
            if(isAllSelect){
                holder1.sDelButton.setVisibility(View.GONE);
                holder1.shapeButton.setVisibility(View.GONE);
                holder1.playButton.setVisibility(View.GONE);
                holder1.time.setVisibility(View.GONE);
                holder1.imgSelectDel.setVisibility(View.VISIBLE);
                holder1.selectDel.setVisibility(View.VISIBLE);
            }else{
                holder1.time.setVisibility(View.VISIBLE);
                holder1.sDelButton.setVisibility(View.VISIBLE);
                holder1.shapeButton.setVisibility(View.VISIBLE);
                holder1.playButton.setVisibility(View.VISIBLE);
                holder1.imgSelectDel.setVisibility(View.GONE);
                holder1.selectDel.setVisibility(View.GONE);
            }
            // Restores the marker state from videoItemInfoList for this recycled holder.
            if (videoItemInfoList != null && videoItemInfoList.size() == 0) {
                holder1.imgSelectDel.setImageResource(R.drawable.ic_img_home_delete_icon);
            } else {
                isSingleVedioSelect = -1;
                if (videoItemInfoList.size() > 0) {
                    if (videoItemInfoList.contains(info)) {
                        isSingleVedioSelect = position;
                    }
                }
                if (isSingleVedioSelect == position) {
                    holder1.imgSelectDel.setImageResource(R.drawable.img_home_delete_select_icon);
                } else {
                    holder1.imgSelectDel.setImageResource(R.drawable.ic_img_home_delete_icon);
                }
            }
            // The provider and the live infoList are passed along so the listener can remove the
            // video from both.
            holder1.sDelButton.setOnClickListener(v->{
                homeAdapterListener.onClickVideoDel(info,studioInfoProvider, infoList);
            });
            holder1.shapeButton.setOnClickListener(v->{
                homeAdapterListener.onClickVideoShare(info, position);
            });
            holder1.playButton.setOnClickListener(v->{
                homeAdapterListener.onClickPlayVideo(info);
            });
            // Requests a thumbnail for the video file. The callback may arrive after this holder
            // has been recycled for another row.
            BitmapCache.getInstance().requestBitmap(PlayerConfig.appContext, info.getPath(),
                    new BitmapCache.OnCropFinishListener() {

                        // Finds the view the layout manager currently shows at the captured
                        // position, then maps it back to a StudioHolder by identity in
                        // viewHolderList. It returns null when there is no layout manager, when
                        // the position is out of range, or when no holder matches.
                        private StudioHolder findHolderByPosition(){
                            if (layoutManager==null)return null;
                            if(position < 0||position >= getItemCount())return null;
                            StudioHolder ret = null;
                            // Locks layoutManager and viewHolderList for the search. The
                            // draft-thumbnail lookup in buildDraftIcon takes the same locks.
                            synchronized (layoutManager){
                                try {
                                    View view = layoutManager.findViewByPosition(position);
                                    synchronized (viewHolderList){
                                        for (RecyclerView.ViewHolder holderItem :
                                                viewHolderList) {
                                            if(holderItem.itemView == view){
                                                if(holderItem instanceof StudioHolder) {
                                                    ret = (StudioHolder) holderItem;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                            return ret;
                        }
                        @Override
                        public void onBitmapCropFinish(Bitmap rstBitmap, boolean isCurrentHolder) {
                            if(rstBitmap != null && !rstBitmap.isRecycled()){
                                if(isCurrentHolder){
                                    holder1.draftIcon.setImageBitmap(rstBitmap);
                                }else{
                                    StudioHolder newHolder = findHolderByPosition();
                                    if(newHolder != null){
                                        newHolder.draftIcon.setImageBitmap(rstBitmap);
                                    }else {
                                        holder1.draftIcon.setImageBitmap(rstBitmap);
                                    }
                                }
                            }
                        }
                    });
        }else if(holder instanceof HeaderHolder){
            // Gives the active tab's label the darker colour #4A4A4A and the other label #DEDEDE.
            HeaderHolder headerHolder = (HeaderHolder) holder;
            if(type == DRAFT_TYPE){
                headerHolder.draftText.setTextColor(Color.parseColor("#4A4A4A"));
                headerHolder.studioText.setTextColor(Color.parseColor("#DEDEDE"));
            }else if(type == STUDIO_TYPE){
                headerHolder.studioText.setTextColor(Color.parseColor("#4A4A4A"));
                headerHolder.draftText.setTextColor(Color.parseColor("#DEDEDE"));
            }
            // The bulk-delete button is visible whenever either selection list has entries.
            if(draftList.size() >0 || videoItemInfoList.size() >0 ){
                headerHolder.allDel.setVisibility(View.VISIBLE);//全选删除
            }else{
                headerHolder.allDel.setVisibility(View.GONE);//全选删除
            }
            // Toggles select mode, emptying both selections first so that entering or leaving the
            // mode always starts clean. It then rebinds every row so each cell switches its
            // controls.
            headerHolder.allSelect.setOnClickListener(v->{
                videoItemInfoList.clear();
                draftList.clear();
                isSingledraftSelect = -1;
                isSingleVedioSelect = -1;
                isAllSelect = !isAllSelect;
                notifyDataSetChanged();
            });
            if(isAllSelect){
                headerHolder.imgAllSelect.setImageResource(R.drawable.ic_img_home_delete_icon);
            }else {
                headerHolder.imgAllSelect.setImageResource(R.drawable.img_home_delete_select_all_icon);
            }
            // Attaches the bulk-delete action for the current mode. In LODING_TYPE no listener is
            // set here, so one attached at an earlier bind stays in place.
            if(type == DRAFT_TYPE){ //草稿
                headerHolder.allDel.setOnClickListener(v->{
                    homeAdapterListener.onAllDraftDel(draftList);
                });
            }else if(type == STUDIO_TYPE){ //工作室
                headerHolder.allDel.setOnClickListener(v->{
                    homeAdapterListener.onAllVideoDel(videoItemInfoList,studioInfoProvider,infoList);
                });
            }
        }

        // Item and ad cells are square, with side (screen width - 98dp) / 2. For example, with a
        // 1080 px screen and dip2px giving 294 px, the side is (1080 - 294) / 2 = 393 px.
        if(isItemView || holder instanceof AdHolder){
            int width = (DensityUtil.getScreenWidth(context)-DensityUtil.dip2px(context,98))/2;
            RecyclerView.LayoutParams layoutParams =
                    new RecyclerView.LayoutParams(width, width);
            int space = DensityUtil.dip2px(context,5);
            // Positions 1, 3, 5 and so on get a right-side gap, and positions 2, 4, 6 and so on
            // get a left-side gap. Because of the header, the parity is taken on position - 1.
            // Every cell also gets the same gap above and below.
            if((position -1) % 2 == 0){
                layoutParams.setMargins(0,space,space,space);
            }else{
                layoutParams.setMargins(space,space,0,space);
            }
            holder.itemView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Requests a thumbnail of the memento's first video only when the draft is undamaged, its
     * memento is valid, and the path is non-null. A null path leaves the icon unchanged. Damaged
     * or invalid drafts get the missing-draft image and lose the edit button.
     */
    private void buildDraftIcon(final ProjectDraft draft, final DraftHolder holder,
                                final int position){
        if (!draft.checkDamage()) {
            ProjectMemento memento = draft.getNowMemento();
            if (memento.checkValid()) {
                String path = memento.firstVideoPath();
                if (path != null) {

                    BitmapCache.getInstance().requestBitmap(PlayerConfig.appContext, path,
                            new BitmapCache.OnCropFinishListener() {

                        // Same lookup as in the studio binding, restricted to DraftHolder
                        // instances.
                        private DraftHolder findHolderByPosition(){
                            if (layoutManager==null)return null;
                            if(position < 0||position >= getItemCount())return null;
                            DraftHolder ret = null;
                            synchronized (layoutManager){
                                try {
                                    View view = layoutManager.findViewByPosition(position);
                                    synchronized (viewHolderList){
                                        for (RecyclerView.ViewHolder holderItem :
                                                viewHolderList) {
                                            if(holderItem.itemView == view){
                                                if(holderItem instanceof DraftHolder) {
                                                    ret = (DraftHolder) holderItem;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                            return ret;
                        }

                        @Override
                        public void onBitmapCropFinish(Bitmap rstBitmap, boolean isCurrentHolder) {
                            // Uses the same holder choice as the studio callback: the original
                            // holder when it is current, otherwise the holder now at the position,
                            // falling back to the original.
                            if(rstBitmap != null && !rstBitmap.isRecycled()){
                                if(isCurrentHolder){
                                    holder.draftIcon.setImageBitmap(rstBitmap);
                                }else{
                                    DraftHolder newHolder = findHolderByPosition();
                                    if(newHolder != null){
                                        newHolder.draftIcon.setImageBitmap(rstBitmap);
                                    }else {
                                        holder.draftIcon.setImageBitmap(rstBitmap);
                                    }
                                }
                            }
                        }
                    });
                }
            } else {
                holder.draftIcon.setImageResource(R.mipmap.img_draft_miss_icon);
                holder.editButton.setVisibility(View.GONE);
            }
        } else {
            holder.draftIcon.setImageResource(R.mipmap.img_draft_miss_icon);
            holder.editButton.setVisibility(View.GONE);
        }
    }
    /**
     * Replaces the shared ad holder with a new FrameLayout that wraps the given view. A null view
     * still turns on an empty ad slot. It fixes the slot at position 2 and rebinds everything.
     */
    final void createAdHolder(View mAdView) {
        FrameLayout layout = new FrameLayout(context);
        adHolder = new AdHolder(layout);
        if (mAdView != null) {
            layout.addView(mAdView);
        }
        isShowAd = true;
        adPosition = 2;
        notifyDataSetChanged();
    }
    private void loadAdmobNormalAd() {

    }
    private void loadFacebookNativeAd() {

    }
    private void populateContentAdView(NativeContentAd nativeContentAd, NativeContentAdView adView) {

    }
    private void loadAd(NativeAd fbNativeAd){

    }
    /**
     * Starts an ad load only when AdUtil.canLoadAd allows it, choosing the loader by
     * SysConfig.isChina.
     */
    public void callShowAd(){
        if (AdUtil.canLoadAd(context)) {
            if(SysConfig.isChina){
                loadAdmobNormalAd();
            }else{
                loadFacebookNativeAd();
            }
        }
    }

    public void setHomeAdapterListener(HomeAdapterListener homeAdapterListener) {
        this.homeAdapterListener = homeAdapterListener;
    }
    /**
     * Sets the selection without notifying the adapter, so the caller must trigger any redraw.
     */
    public void setSelectDraftPosition(int selectDraftPosition) {
        this.selectDraftPosition = selectDraftPosition;
    }

    /**
     * Switching modes clears select mode and both selections, then rebinds every row, because the
     * item count and view types both depend on type.
     */
    public void setType(int type) {
        this.type = type;
        delDrafandVedioupdata();
        notifyDataSetChanged();
    }

    /**
     * Clears the tapped-row selection, rescans drafts and reads the studio list off the main
     * thread, then posts the swap back to the handler's thread.
     */
    public void updateDraftAndStudios(){
        selectDraftPosition = -1;
        new Thread(){
            @Override
            public void run(){
                ProjectDraftManager.getInstance().searchNativeDrafts();
                final List<VideoItemInfo> list = studioInfoProvider.getList();
                handler.post(() -> {
                    // The new list replaces infoList before the rebind, so the counts and bindings
                    // use the fresh data.
                    infoList = list;
                    notifyDataSetChanged();
                    // Selections and viewHolderList are reset only when a listener is set. Holders
                    // then re-register as onBindViewHolder runs them.
                    if(homeAdapterListener != null) {
                        delDrafandVedioupdata();//刷新
                        viewHolderList.clear();
                        homeAdapterListener.onUpdateDatas();
                    }
                });
            }
        }.start();

    }
    /**
     * Leaves select mode and empties both selections without notifying the adapter. setType and
     * the allSelect handler perform the rebind themselves.
     */
    public void delDrafandVedioupdata(){
        isAllSelect = false;
        isSingleVedioSelect = -1;
        isSingledraftSelect = -1;
        draftList.clear();
        videoItemInfoList.clear();
    }
    /**
     * Refreshes the header's effect button state. It does nothing until a header holder has been
     * created.
     */
    public void updateHeadView(){
        if(headerHolder != null)
            headerHolder.setEffectState();
    }

    /**
     * Receives every user action from the grid and the header. Draft delete and video share also
     * receive the adapter position, which includes the header offset.
     */
    public interface HomeAdapterListener{
        void onClickDraftEdit(ProjectDraft draftManager);
        void onClickDraftDel(ProjectDraft draft, int position);
        void onClickDamageDraft(ProjectDraft draft);
        void onClickInvalidDraft(ProjectDraft draft);
        void onClickVideoDel(VideoItemInfo info, StudioInfoProvider studioInfoProvider, List<VideoItemInfo> list);
        void onClickVideoShare(VideoItemInfo info, int position);
        void onClickPlayVideo(VideoItemInfo info);
        void onClickFromHeader(View view);
        void onUpdateDatas();
        void onAllDraftDel(List<ProjectDraft> draftList);
        void onAllVideoDel(List<VideoItemInfo> videoItemInfos, StudioInfoProvider studioInfoProvider, List<VideoItemInfo> infoList);
    }

    /**
     * Looks up its child views once, at construction, so binding only sets their content.
     */
    private class DraftHolder extends RecyclerView.ViewHolder{
        ImageView draftIcon;
        View operateLayout;
        View delButton;
        View editButton;
        View saveOperateLayout;
        TextView time;
        ImageView imgSelectDel;
        View selectDel;
        public DraftHolder(View itemView) {
            super(itemView);
            draftIcon = (ImageView) findViewById(R.id.draft_view);
            operateLayout = findViewById(R.id.draft_operate_layout);
            editButton = findViewById(R.id.draft_edit_button);
            delButton = findViewById(R.id.draft_del_button);
            saveOperateLayout = findViewById(R.id.draft_save_operate_layout);
            time = (TextView) findViewById(R.id.draft_mark_layout);
            imgSelectDel = (ImageView) findViewById(R.id.img_select_del_icon);
            selectDel = findViewById(R.id.select_del);
        }
        private View findViewById(int id){
            return itemView.findViewById(id);
        }
    }
    /**
     * Reuses the draft layout with some views given new roles: draft_edit_button becomes delete,
     * draft_del_button becomes play, and add_list becomes share.
     */
    private class StudioHolder extends RecyclerView.ViewHolder{
        ImageView draftIcon;
        View operateLayout;
        View shapeButton;
        View sDelButton;
        View playButton;
        View saveOperateLayout;
        TextView time;
        ImageView imgSelectDel;
        View selectDel;
        public StudioHolder(View itemView) {
            super(itemView);
            draftIcon = (ImageView) findViewById(R.id.draft_view);
            operateLayout = findViewById(R.id.draft_operate_layout);
            sDelButton = findViewById(R.id.draft_edit_button);
            playButton = findViewById(R.id.draft_del_button);
            shapeButton = findViewById(R.id.add_list);
            saveOperateLayout = findViewById(R.id.draft_save_operate_layout);
            time = (TextView) findViewById(R.id.draft_mark_layout);
            imgSelectDel = (ImageView) findViewById(R.id.img_select_del_icon);
            selectDel = findViewById(R.id.select_del);
        }
        private View findViewById(int id){
            return itemView.findViewById(id);
        }
    }
    /**
     * Wires the header's action buttons, the draft/studio tabs and the select-mode controls. It
     * also sizes the header from the screen width and device class.
     */
    private class HeaderHolder extends RecyclerView.ViewHolder{
        View settingButton;
        View editButton;
        View effectButton;
        View speedButton;
        View rotateButton;
        View stayTunedButton;
        TextView effectText;
        ImageView effectImage;
        ImageView ad_identification;
        TextView draftText;
        TextView studioText;
        TextView tv_edit;
        View allSelect;
        View allDel;
        ImageView imgAllSelect;
        ImageView imgAllDel;

        public HeaderHolder(View itemView) {
            super(itemView);
            settingButton = findViewById(R.id.btn_home_setting);
            editButton = findViewById(R.id.btn_home_edit);
            effectButton = findViewById(R.id.btn_video_effects);
            speedButton = findViewById(R.id.btn_home_speed);
            rotateButton = findViewById(R.id.btn_home_rotate);
            stayTunedButton = findViewById(R.id.btn_stay_tuned);
            effectText = (TextView) findViewById(R.id.txt_video_effects);
            effectImage = (ImageView) findViewById(R.id.img_video_effects);
            // Every header action button passes the clicked view to onClickFromHeader, so the
            // listener tells the buttons apart by the view.
            settingButton.setOnClickListener(v->{
                homeAdapterListener.onClickFromHeader(v);
            });
            editButton.setOnClickListener(v->{
                homeAdapterListener.onClickFromHeader(v);
            });
            effectButton.setOnClickListener(v->{
                homeAdapterListener.onClickFromHeader(v);
            });
            speedButton.setOnClickListener(v->{
                homeAdapterListener.onClickFromHeader(v);
            });
            rotateButton.setOnClickListener(v->{
                homeAdapterListener.onClickFromHeader(v);
            });
            stayTunedButton.setOnClickListener(v->{
                homeAdapterListener.onClickFromHeader(v);
            });

            draftText = (TextView) findViewById(R.id.text_draft);
            studioText = (TextView) findViewById(R.id.text_studio);
            ad_identification = (ImageView) findViewById(R.id.ad_Identification);
            allSelect = findViewById(R.id.btn_all_select);
            tv_edit = (TextView) findViewById(R.id.edit_txt);
            allDel = findViewById(R.id.btn_del_all);
            imgAllSelect = (ImageView) findViewById(R.id.img_all_select);
            imgAllDel = (ImageView) findViewById(R.id.img_all_del);
            // setType also clears the selections and rebinds. The colours are set here as well so
            // the tab updates immediately.
            draftText.setOnClickListener(v -> {
                selectDraftPosition = -1;
                delDrafandVedioupdata();
                setType(DRAFT_TYPE);
                draftText.setTextColor(Color.parseColor("#4A4A4A"));
                studioText.setTextColor(Color.parseColor("#DEDEDE"));
            });
            studioText.setOnClickListener(v -> {
                selectDraftPosition = -1;
                delDrafandVedioupdata();
                setType(STUDIO_TYPE);
                studioText.setTextColor(Color.parseColor("#4A4A4A"));
                draftText.setTextColor(Color.parseColor("#DEDEDE"));
            });
            // Sets the initial tab colours from the mode that is active when the header is
            // created.
            if(type == DRAFT_TYPE){
                draftText.setTextColor(Color.parseColor("#4A4A4A"));
                studioText.setTextColor(Color.parseColor("#DEDEDE"));
            }else if(type == STUDIO_TYPE){
                studioText.setTextColor(Color.parseColor("#4A4A4A"));
                draftText.setTextColor(Color.parseColor("#DEDEDE"));
            }
            // Sizes the header as (screen width - 89dp) wide. For example, on a phone with a 1080
            // px screen and 89dp giving 267 px, the width is 813. Since 1080 falls in the 720 to
            // 1199 range, the height is round(813 * 1.46) = 1187.
            int widthInLanscape = DensityUtil.getScreenWidth(context);
            DensityUtil.getScreenHeight(context);
            //这里计算首页的逻辑
            int widthHeader = widthInLanscape-DensityUtil.dip2px(context,89);
            Log.i("HeaderHolder", "HeaderHolder: "+widthInLanscape);
            int height = 0;
            // On tablets, the height ratio is 0.6 below 1200 px of screen width and 1.0 at or
            // above it.
            if(isTabletDevice(context)){
                if(widthInLanscape<1200){
                    height = Math.round(widthHeader * 0.6f);
                }else{
                    height = Math.round(widthHeader * 1.0f);
                }
            }else{
                // Phones narrower than 720 px get the tallest ratio, 1.7, and also shrink two
                // labels to 12sp.
                if(widthInLanscape < 720){

                    height = Math.round(widthHeader * 1.7f);
                    effectText.setTextSize(12);
                    tv_edit.setTextSize(12);
                }else if(720<= widthInLanscape && widthInLanscape <1200){
                   height = Math.round(widthHeader * 1.46f);
                } else {
                    // Phones at least 1200 px wide use the screen width minus 120dp as the height,
                    // instead of a ratio.
                    height = widthInLanscape - DensityUtil.dip2px(context, 120);

                }
            }
            RecyclerView.LayoutParams layoutParams =
                    new RecyclerView.LayoutParams(widthHeader, height);
            itemView.setLayoutParams(layoutParams);
            TextView textView_header[] = {(TextView) findViewById(R.id.title_text)
                    ,(TextView) findViewById(R.id.edit_txt)
                    ,effectText
                    ,draftText
                    ,studioText
                    ,(TextView) findViewById(R.id.speed_txt)
                    ,(TextView) findViewById(R.id.rotate_txt)
                    ,(TextView) findViewById(R.id.stay_tuned_txt)};

            for (TextView textView :
                    textView_header) {
            }
            setEffectState();

        }
        /**
         * Treats a screen-layout size class of LARGE or bigger as a tablet.
         */
        private boolean isTabletDevice(Context activityContext) {

            return (activityContext.getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK)
                    >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        }
        private View findViewById(int id){
            return itemView.findViewById(id);
        }
        /**
         * Outside China mode, the effect button advertises the other app and shows the ad badge
         * only while that package is not installed. China mode shows the evaluate image and text
         * instead.
         */
        public void setEffectState(){
            if(SysConfig.isChina){
                findViewById(R.id.img_video_evaluate).setVisibility(View.VISIBLE);
                effectImage.setVisibility(View.GONE);
                effectText.setText(R.string.evaluate);
            }else{
                findViewById(R.id.img_video_evaluate).setVisibility(View.GONE);
                effectImage.setVisibility(View.VISIBLE);
                effectText.setText(R.string.mago_video);
                boolean isInstallMagoVideo = AppInstallChecker.
                        isInstalled(context,"nobo.svideop.magovideo");
                 if(isInstallMagoVideo){
                     ad_identification.setVisibility(View.GONE);
                 }else{
                     ad_identification.setVisibility(View.VISIBLE);
                 }
            }
        }
    }
    /**
     * Wraps the ad view in a FrameLayout. Its cell size is set in onBindViewHolder, like the item
     * cells.
     */
    private class AdHolder extends RecyclerView.ViewHolder{

        public AdHolder(View itemView) {
            super(itemView);
        }
    }
    /**
     * Fills the width and has a fixed height of 175dp, so an empty list still shows a message row
     * under the header.
     */
    private class PlaceHolder extends RecyclerView.ViewHolder{
        TextView placeHolder;
        public PlaceHolder(View itemView) {
            super(itemView);
            placeHolder = (TextView) findViewById(R.id.home_text_no_video);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtil.dip2px(context,175));
            itemView.setLayoutParams(layoutParams);
        }
        private View findViewById(int id){
            return itemView.findViewById(id);
        }
    }
}
