/*
 * A bottom bar that lists filter presets in a horizontal RecyclerView and marks the preset whose
 * GPU filter type matches the one given. Tapping the preset that is already selected raises
 * onClickVignette on the item listener. A select-all toggle is shown only when there are several
 * parts; each tap flips isSelectAllVideo, swaps its check image and reports the new state with the
 * adapter's selected position. With isOnePart set, the toggle stays hidden and setSelectAllVideo
 * ignores calls.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.resources.FilterItemMananger;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.adapters.FilterAdapter;

import mobi.alriro.ffplayerlib.resource.FilterRes;

import nobo.svideop.lib.filter.gpu.GPUFilterType;

public class FilterBar extends FrameLayout {
    public interface SelectAllListener{
        /**
         * Reports the new select-all state together with the position currently selected in
         * FilterAdapter.
         */
        void onSelectAllListener(boolean isChecked,int postion);
    }
    private FrameLayout btnBack;
    private RecyclerView filterList;
    private FilterAdapter adapter;
    private SelectAllListener listener;
    private boolean isSelectAllVideo=false;
    private boolean isOnePart;
    private GPUFilterType thisFilterType;
    private boolean isVignetting;
    private LinearLayout selectVideo;
    /**
     * Kept so the reselect callback in initLayout can reach it, and forwarded to the adapter for
     * ordinary item taps.
     */
    private FilterAdapter.OnItemClickListener itemClickListener;
    
    public FilterBar(Context context, boolean isVignetting,boolean isSelectAllVideo, boolean isOnePart,GPUFilterType thisFilterType) {
        super(context);
        this.isOnePart=isOnePart;
        this.isVignetting=isVignetting;
        this.isSelectAllVideo=isSelectAllVideo;
        this.thisFilterType=thisFilterType;
        initLayout();
    }

    private void initLayout() {
        // Passing null still makes the view clickable, so taps on the bar and its inner layout are
        // used up and do not reach views behind it.
        setOnClickListener(null);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_effect_filter_bar, this, true);
        findViewById(R.id.layout).setOnClickListener(null);
        btnBack = findViewById(R.id.btn_back);
        filterList = findViewById(R.id.filter_list);
        selectVideo = findViewById(R.id.select_all_video);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        filterList.setLayoutManager(layoutManager);
        adapter=new FilterAdapter(getContext(),isVignetting);
        // Scans every preset; when several share the type, the last match stays selected, and with
        // no match the adapter keeps its default selection.
        for(int i=0;i<FilterItemMananger.getInstance(getContext()).getCount();i++){
            FilterRes filterRes=(FilterRes) FilterItemMananger.getInstance(getContext()).getRes(i);
            GPUFilterType gpuFilterType=filterRes.getGpuFilterType();
            if(thisFilterType==gpuFilterType){
                adapter.setSelectedPos(i);
            }
        }
        filterList.setAdapter(adapter);
        // Tapping the selected filter again opens its adjustments.
        adapter.setShowSeekBarListener((isAlreadySelect, pos) -> {
            if (isAlreadySelect && itemClickListener != null) {
                itemClickListener.onClickVignette(this);
            }
        });
        // With one part, no toggle is shown and nothing after the return runs, so neither its
        // handler nor its image is set.
        if(isOnePart){
            selectVideo.setVisibility(GONE);
        }else{
            selectVideo.setVisibility(VISIBLE);
        }
        if(isOnePart){
            return;
        }
        selectVideo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the stored state before updating the image, so the image and the listener
                // both see the new value. setListener must be called before the first tap.
                isSelectAllVideo=!isSelectAllVideo;
                ImageView select=findViewById(R.id.img_effect_filter_select);
                if(isSelectAllVideo){
                    select.setImageResource(R.mipmap.img_choose);
                }else{
                    select.setImageResource(R.mipmap.img_notchoose);
                }
                // The position comes from FilterAdapter's static getter, not from this bar's
                // adapter field.
                listener.onSelectAllListener(isSelectAllVideo,FilterAdapter.getSelectedPos());
            }
        });

        ImageView select=findViewById(R.id.img_effect_filter_select);
        if (isSelectAllVideo) {
            select.setImageResource(R.mipmap.img_choose);
        } else {
            select.setImageResource(R.mipmap.img_notchoose);
        }

    }

    public boolean isSelectAllVideo() {
        return isSelectAllVideo;
    }

    public void setBackOnClickListener(OnClickListener listener) {
        btnBack.setOnClickListener(listener);
    }

    /**
     * May be called at any time after construction; the adapter always exists once initLayout has
     * run.
     */
    public void setFilterOnItemClickListener(FilterAdapter.OnItemClickListener listener) {
        itemClickListener = listener;
        if(adapter!=null){
            adapter.setOnItemClickListener(listener);
        }

    }

    public void setListener(SelectAllListener listener) {
        this.listener = listener;
    }

    /**
     * Updates only the stored flag and the image; the select-all listener is not called.
     */
    public void setSelectAllVideo(boolean selectAllVideo) {
        if(isOnePart){
            return;
        }else{
            isSelectAllVideo=selectAllVideo;
            ImageView select=findViewById(R.id.img_effect_filter_select);
            if(isSelectAllVideo){
                select.setImageResource(R.mipmap.img_choose);
            }else{
                select.setImageResource(R.mipmap.img_notchoose);
            }
        }

    }

    /**
     * Marks the preset in the adapter and scrolls the list so it comes into view.
     */
    public void setSelectPos(int pos){
        if(adapter!=null) {
            adapter.setSelectedPos(pos);
            filterList.smoothScrollToPosition(pos);
        }
    }

    /**
     * Inflation constructors leave isOnePart false and thisFilterType null, so the toggle is shown
     * and only a preset with a null type would be preselected.
     */
    public FilterBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public FilterBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }
}
