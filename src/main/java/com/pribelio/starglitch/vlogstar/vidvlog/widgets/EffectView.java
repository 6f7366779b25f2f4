/*
 * Hosts the effect-editing panel: a horizontal list of effect items above a multi-track timeline
 * of effect parts, plus delete, confirm, undo and redo controls. initData binds a Project and
 * fills the tracks. A long press on a list item runs through setDoLongClick, setNowAddPart,
 * itemLongClick, setProgress and itemUp, which lets a new part grow while playback moves. Undo
 * removes the newest timeline part from both the Project and the tracks and pushes it onto the
 * static undoList, which redo pops. Seeking, pausing, re-rendering and closing go out through
 * EffectViewListener.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.resources.EffectItemMananger;
import com.pribelio.starglitch.vlogstar.vidvlog.tracks.EffectMultipleTracksViews;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.adapters.LockLinearLayoutManager;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.adapters.LongTouchListAdapter;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.TimeRange;
import mobi.alriro.ffplayerlib.core.Project;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;

import nobo.svideop.lib.resource.WBRes;

public class EffectView extends FrameLayout {
	/**
	 * True while a list item is held; it locks list scrolling and makes setProgress stretch the
	 * selected part's end time.
	 */
	private boolean doLongClick=false;

	private RecyclerView effectList;

	private LockLinearLayoutManager lockLinearLayoutManager;
	private LongTouchListAdapter adapter;

	private EffectMultipleTracksViews multipleTracksView;
	private long startTime;
	private EffectViewListener listener;
	private WBRes useRes;
	private Project videoProject;
	private ImageView undoButton;
	private ImageView reUndoButton;
	private View delLayout;

	private View okLayout;

	/**
	 * Static, so one stack is shared by every EffectView and outlives a single panel. It holds
	 * parts removed by undo or delete, newest last, and redo takes from the end.
	 */
	public static List<TimeRange> undoList;
	/**
	 * Part supplied by the caller through setNowAddPart and placed on the timeline by
	 * itemLongClick.
	 */
	private TimeRange nowAddPart;

	static {
		undoList = new ArrayList<>();
	}

	public EffectView(Context context) {
		super(context);
		iniView();
	}

	/**
	 * multipleTracksView is looked up after the button listeners are set. This works because those
	 * lambdas read the field only when a button is clicked.
	 */
	private void iniView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_effect, this, true);

		delLayout = findViewById(R.id.btn_effect_del);
		// The selected part is pushed onto undoList before it is removed from the timeline, so
		// redo can bring it back; the listener is then asked to re-render.
		delLayout.setOnClickListener(v -> {
			if(multipleTracksView.getSelectPart()!=null){
				undoList.add(multipleTracksView.getSelectPart());
				multipleTracksView.delSelectPart();
				if(listener!=null){
					listener.refreshGPU();
				}
				updateUndoRedoButtons();
				delLayout.setVisibility(View.GONE);
			}
		});
		// Setting even a null click listener makes the root clickable, so taps on the panel
		// background are consumed instead of reaching views behind it.
		findViewById(R.id.layout).setOnClickListener(null);
		okLayout = findViewById(R.id.btn_effect_ok);
		// OK first clears an active selection; only a press with nothing selected closes the panel
		// through back().
		okLayout.setOnClickListener(v -> {
			if(multipleTracksView.isSelectPart()){
				multipleTracksView.unSelectPart();
			}else {
				if(listener!=null){
					listener.back();
				}
			}

		});

		undoButton = findViewById(R.id.img_undo);
		// Undo takes the newest part from the timeline, removes it from the Project according to
		// the first instanceof branch that matches, then drops it from the tracks. An
		// AbsTouchAnimPart is removed both as a frame item and as a touch-animation part.
		undoButton.setOnClickListener(v -> {
			if(multipleTracksView.getEffectTracksSize()<=0) return;
			TimeRange timeRange = multipleTracksView.getNewEffectTracks();
			if(timeRange==null) return;
			multipleTracksView.unSelectPart();
			multipleTracksView.getNewEffectTracks();
			undoList.add(timeRange);
			if (timeRange instanceof FilterPart) {
				videoProject.removeFilterPart((FilterPart) timeRange);
			}else if (timeRange instanceof AbsTouchAnimPart){
				videoProject.removeFrameItem(timeRange);
				videoProject.removeTouchAnimPart((AbsTouchAnimPart) timeRange);
			}else if (timeRange instanceof FramePart){
				videoProject.removeFrameItem(timeRange);

			}
			multipleTracksView.delEffectPart(timeRange);
			updateUndoRedoButtons();
			updateDel();
		});
		reUndoButton = findViewById(R.id.img_reundo);
		// Redo re-adds the last undone part to the Project and the timeline. A FramePart is not
		// re-added directly: the listener builds a new part from it, and with no listener nothing
		// is added but the entry is still dropped from undoList.
		reUndoButton.setOnClickListener(v -> {

			if (undoList.size()>0) {
				multipleTracksView.unSelectPart();
				TimeRange timeRange = undoList.get(undoList.size()-1);
				if (timeRange instanceof FilterPart){
					videoProject.addFilterPart((FilterPart) timeRange);
					multipleTracksView.addEffectPart(timeRange);

				}else if (timeRange instanceof AbsTouchAnimPart){
					videoProject.addTouchAnimPart((AbsTouchAnimPart) timeRange);
					multipleTracksView.addEffectPart(timeRange);

				}else if (timeRange instanceof FramePart){
					if(listener!=null){
						FramePart part = listener.createFramePart((FramePart) timeRange);
						videoProject.addFrameItem(part);
						multipleTracksView.addEffectPart(part);
					}				}
				// remove(Object) deletes the first equal element, so if the same part was pushed
				// twice the earlier entry goes.
				undoList.remove(timeRange);
				updateUndoRedoButtons();
				updateDel();
			}
		});
		multipleTracksView= findViewById(R.id.effect_multiple_tracks_view);
		effectList = findViewById(R.id.effect_list);
		lockLinearLayoutManager=new LockLinearLayoutManager(getContext());
		lockLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		effectList.setLayoutManager(lockLinearLayoutManager);
		adapter=new LongTouchListAdapter(getContext(), EffectItemMananger.getInstance(getContext()));
		effectList.setAdapter(adapter);
		// Only frame moves, part time changes, pause, part clicks and cancel are acted on; the
		// other callbacks do nothing.
		multipleTracksView.setTracksListener(new EffectMultipleTracksViews.MultipleTracksListener() {
			@Override
			public void moveFrameNumber(int frame) {
				if(listener!=null){
					listener.moveFrameNumber(frame);
				}
			}

			@Override
			public void changePartTime(long time) {
				// Dragging a part's time moves the timeline cursor first, then lets the listener
				// seek playback.
				multipleTracksView.setProgress(time);
				if(listener!=null){
					listener.changePartTime(time);
				}
			}

			@Override
			public void changeCutEnable(boolean cutEnable) {

			}
			@Override
			public void moveToTime(long time) {

			}
			@Override
			public void onAddVideoClick() {

			}
			@Override
			public void showEditPartPrompt(final int nowPartIndex) {
			}
			@Override
			public void onClickVideoPart(VideoPart part) {
			}
			@Override
			public void onClickPart(TimeRange timeRange) {
				delLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void showZoomPrompt() {

			}
			@Override
			public void onPausePlay() {
				if(listener!=null){
					listener.onPausePlay();
				}
			}
			@Override
			public void onCancelSelect() {
				delLayout.setVisibility(View.GONE);
				multipleTracksView.unSelectPart();

			}
			@Override public void onClickTransition(VideoPart part) {
			}
		});
		multipleTracksView.updateMultipleTracks();
	}
	/**
	 * Drops a part that is being added (null is allowed) and refreshes the tracks and all
	 * controls. Unlike undo, it touches neither the Project nor undoList.
	 */
	public void cancelEffect(TimeRange part) {
		if(part!=null){
			multipleTracksView.delEffectPart(part);
		}
		multipleTracksView.unSelectPart();
		multipleTracksView.updateMultipleTracks();
		updateDel();
		updateUndoRedoButtons();
		invalidate();
	}

	public TimeRange getNowAddPart() {
		return nowAddPart;
	}
	public long getStartTime() {
		return startTime;
	}
	/**
	 * The project is stored even when it is null or has no video parts, but then the tracks and
	 * buttons are left as they were. A time within the last 500 ms resets to 0: with a 10000 ms
	 * duration, 9600 gives 0 and 9400 stays 9400.
	 */
	public void initData(Project videoProject,long time) {
		this.videoProject=videoProject;
		if(videoProject==null || videoProject.getVideoPartCount()<=0) return ;
		startTime=time>videoProject.getDuration()-500L?0:time;
		multipleTracksView.iniTracks(videoProject);
		updateUndoRedoButtons();
		updateDel();
	}

	public boolean isDoLongClick() {
		return doLongClick;
	}
	/**
	 * Acts only while doLongClick is set. It puts nowAddPart on the timeline, clears the selected
	 * track's highlight, and disables OK, undo and redo until itemUp.
	 */
	public void itemLongClick(){
		if(isDoLongClick()){
			if(multipleTracksView!=null){
				multipleTracksView.addEffectPart(nowAddPart);
				multipleTracksView.getSelectTrack().setSelect(false);
				delLayout.setVisibility(View.GONE);
				okLayout.setEnabled(false);
				setReUndoButtonClose();
				setUndoButtonClose();
			}
		}
	}
	/**
	 * Ends a long press: it clears the selection, re-enables OK and recomputes undo, redo and
	 * delete from the current state.
	 */
	public void itemUp(){
		if(multipleTracksView==null) return;
		multipleTracksView.unSelectPart();
		okLayout.setEnabled(true);
		updateUndoRedoButtons();
		updateDel();
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

	}
	/**
	 * Only itemLongClick and itemUp check multipleTracksView for null, so no other method or
	 * button handler may run after this.
	 */
	public void release() {
		multipleTracksView=null;
	}
	public void setDoLongClick(boolean doLongClick) {
		this.doLongClick = doLongClick;
		setScrollEnabled(!doLongClick);
	}
	public void setFilterOnItemTouchListener(OnItemTouchListener listener){
		if(adapter!=null){
			adapter.setOnItemTouchListener(listener);
		}
	}
	public void setListener(EffectViewListener listener) {
		this.listener = listener;
	}
	public void setNowAddPart(TimeRange nowAddPart) {
		this.nowAddPart = nowAddPart;
	}
	/**
	 * Records the playhead as startTime and moves the cursor. During a long press the selected
	 * part's end follows the playhead, so the new effect lengthens as the video plays.
	 */
	public void setProgress(long progress) {
		startTime = progress;
		multipleTracksView.setProgress(progress);
		if(isDoLongClick()){
			multipleTracksView.changeSelectEffectPartEndTime(progress);
		}
	}

	public void setReUndoButtonClose() {
		reUndoButton.setEnabled(false);
		reUndoButton.setImageResource(R.mipmap.img_top_redo_no);
	}

	public void setReUndoButtonEnabled() {
		reUndoButton.setEnabled(true);
		reUndoButton.setImageResource(R.drawable.btn_reundo_operation_selector);
	}

	public void setScrollEnabled(boolean isEnabled){
		lockLinearLayoutManager.setScrollEnabled(isEnabled);
	}

	public void setUndoButtonClose() {
		undoButton.setEnabled(false);
		undoButton.setImageResource(R.mipmap.img_top_undo_no);
	}

	public void setUndoButtonEnabled() {
		undoButton.setEnabled(true);
		undoButton.setImageResource(R.drawable.btn_undo_operation_selector);
	}

	public void setUseRes(WBRes useRes) {
		this.useRes = useRes;
	}
	public void update() {
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Delete is visible exactly when the timeline has a selected part.
	 */
	public void updateDel() {
		if(multipleTracksView.isSelectPart()){
			delLayout.setVisibility(View.VISIBLE);
		}else {
			delLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * Redo is enabled when undoList has entries, and undo when the timeline holds at least one
	 * effect part. The two checks are independent, so both can be on at once.
	 */
	public void updateUndoRedoButtons() {
		if(undoList.size()>0){
			setReUndoButtonEnabled();
		}else {
			setReUndoButtonClose();
		}
		if(multipleTracksView.getEffectTracksSize()>=1){
			setUndoButtonEnabled();
		}else {
			setUndoButtonClose();
		}
	}

	/**
	 * Callbacks to the host: seeking, pausing, re-rendering after a delete, closing the panel, and
	 * building a fresh FramePart for redo.
	 */
	public interface EffectViewListener{
		void changePartTime(long time);

		void moveFrameNumber(int frame);

		void refreshGPU();

		FramePart createFramePart(FramePart framePart);

		void back();

		void onPausePlay();
	}

}
