/*
 * Panel for picking the transition that leads into one video part from the part before it. The
 * constructor turns any existing head transition into selectTransRes and builds a horizontal
 * TransAdapter list, preselecting the entry whose type matches. A tap in the list calls
 * setTransToPart, which writes one VideoTransition as this part's head and the previous part's end
 * in the Project. It then sets isChangeTrans and tells the TransitionsViewListener. The flags
 * isCanRemove, isOnPause and isChangeTrans are held here for the caller to read and reset.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.resources.TransManager;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.adapters.TransAdapter;

import mobi.alriro.ffplayerlib.core.Project;
import mobi.alriro.ffplayerlib.core.VideoDecoder;
import mobi.alriro.ffplayerlib.core.VideoPlayer;
import mobi.alriro.ffplayerlib.core.VideoTransition;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.resource.TransRes;

/**
 * 过渡效果
 */
public class TransitionsView extends FrameLayout {

    private RecyclerView recyclerView;
    private TransAdapter transAdapter;
    private VideoPart videoPart;
    private Project videoProject;
    private TransRes selectTransRes;
    private Handler handler = new Handler();

    private boolean isCanRemove = false;
    private boolean isOnPause = false;
    private boolean isChangeTrans;
    private TransitionsViewListener listener;

    public void setListener(TransitionsViewListener listener) {
        this.listener = listener;
    }

    public TransitionsView(Context context, VideoPart videoPart, Project videoProject) {
        super(context);
        this.videoProject = videoProject;
        this.videoPart = videoPart;
        // Copies the type and icon path of the current head transition so getSelectTransRes
        // reports it before the user picks anything.
        if (videoPart.getHeadTransition() != null) {
            selectTransRes = new TransRes();
            selectTransRes.setSelectedIconPath(videoPart.getHeadTransition().getIconPath());
            selectTransRes.setIconFileName(videoPart.getHeadTransition().getIconPath());
            selectTransRes.setVideoTransType(videoPart.getHeadTransition().getTransitionType());
        }
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_transitions, this, true);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        transAdapter = new TransAdapter(getContext());
        recyclerView.setAdapter(transAdapter);
        transAdapter.setListener(new TransAdapter.TransAdapterListener() {
            @Override
            public void onSelectTrans(TransRes transRes) {
                selectTransRes = transRes;
                setTransToPart(videoPart, transRes);
                isChangeTrans = true;
                if (listener != null) listener.changeTrans(transRes);
            }
        });
        VideoTransition transition = videoPart.getHeadTransition();
        if (transition != null) {
            VideoTransition.TransitionType type = transition.getTransitionType();
            TransManager manager = TransManager.getInstance(getContext());
            // falls back to the first item when the current type is not in the list
            int selectedPos = 0;
            // Each resource is compared by equals with a probe TransRes that carries only the
            // current type.
            for (int i = 0; i < manager.getCount(); i++) {
                TransRes res = (TransRes) manager.getRes(i);
                TransRes temp = new TransRes();
                temp.setVideoTransType(type);
                if (res.equals(temp)) {
                    selectedPos = i;
                    break;
                }
            }
            transAdapter.setSelectedPos(selectedPos);
        }

        // isCanRemove turns true 2000 ms after the view is built. setCanRemove can change it at
        // any time.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isCanRemove = true;
            }
        }, 2000);
    }

    private void setTransToPart(VideoPart videoPartTemp, TransRes transRes) {

        VideoTransition.TransitionType type = transRes.getVideoTransType();
        int index = videoProject.indexOfVideoPart(videoPartTemp);
        // The transition sits between this part and the one before it in the project, so the
        // previous part is looked up at index - 1.
        VideoPart preVideoPart = videoProject.getVideoPart(index - 1);
        if (type != VideoTransition.TransitionType.NONE) {
            if (preVideoPart != null) {
                // When both parts use the very same player instance, the previous part gets a
                // clone of the VideoDecoder so the two joined parts each have their own decoder.
                // Other player types stay shared.
                if (preVideoPart.getVideoSource() != null && preVideoPart.getVideoSource() == videoPartTemp.getVideoSource()) {
                    VideoPlayer videoPlayer = videoPartTemp.getVideoSource();
                    if (videoPlayer instanceof VideoDecoder) {
                        preVideoPart.replaceVideoSource(((VideoDecoder) videoPlayer).clone());
                    }
                }
                // One VideoTransition object becomes both this part's head and the previous part's
                // end, carrying both icon paths from the chosen resource. With no previous part, a
                // choice other than NONE changes nothing.
                VideoTransition videoTransition = new VideoTransition(type);
                videoTransition.setIconPath(transRes.getIconFileName());
                videoTransition.setSelectIconPath(transRes.getSelectedIconPath());
                videoPartTemp.setHeadTransition(videoTransition);
                preVideoPart.setEndTransition(videoTransition,videoProject.isHardwareSizeSupported());
            }
        } else {
            // Choosing NONE clears both sides, and clears the head even when there is no previous
            // part.
            if (preVideoPart != null) {
                preVideoPart.setEndTransition(null,videoProject.isHardwareSizeSupported());
            }
            videoPartTemp.setHeadTransition(null);
        }
    }

    public void cancelSelectTransition(){
        // Passes -1 to the adapter in place of a list position, without touching the project.
        transAdapter.setSelectedPos(-1);
    }

    /**
     * Clears the transition on both sides like a NONE choice, then selects the list's first
     * position. It requires a previous part to exist.
     */
    public void cancelTransition() {
        int index = videoProject.indexOfVideoPart(videoPart);
        VideoPart preVideoPart = videoProject.getVideoPart(index - 1);
        preVideoPart.setEndTransition(null,videoProject.isHardwareSizeSupported());

        videoPart.setHeadTransition(null);
        transAdapter.setSelectedPos(0);
    }

    public int getSelectPos(){
        return transAdapter.getSelectedPos();
    }

    public boolean isCanRemove() {
        return isCanRemove;
    }

    public void setCanRemove(boolean canRemove) {
        isCanRemove = canRemove;
    }

    public boolean isOnPause() {
        return isOnPause;
    }

    public void setOnPause(boolean onPause) {
        isOnPause = onPause;
    }

    public TransRes getSelectTransRes() {
        return selectTransRes;
    }

    public void setSelectTransRes(TransRes selectTransRes) {
        this.selectTransRes = selectTransRes;
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        findViewById(R.id.btn_hide).setOnClickListener(l);
    }

    public boolean isChangeTrans() {
        return isChangeTrans;
    }

    public void setChangeTrans(boolean changeTrans) {
        isChangeTrans = changeTrans;
    }

    public void update(){
        if(transAdapter != null){
            transAdapter.notifyDataSetChanged();
        }
    }

    public VideoPart getVideoPart() {
        return videoPart;
    }

    public void release(){
        transAdapter.release();
    }


    public void setCanClick(boolean canClick){
        transAdapter.setCanClick(canClick);
    }

    public interface TransitionsViewListener {
        void changeTrans(TransRes transRes);
    }
}
