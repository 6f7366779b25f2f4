/*
 * Shows saved project drafts in a two-column grid, with a multi-select mode for batch deletion and
 * a way into the editor. onCreateView resets the shared draft flags in SysConfig and calls
 * initView, which wires the adapter, the delete dialogs and the selection controls. onResume calls
 * getData on the first resume and whenever SysConfig.DRAFT_IS_REF is set. getData scans drafts on
 * a worker thread, refills the adapter on the main thread, then messages the handler to redraw and
 * update the empty state. checkboxState and cancelCheckboxState toggle the selection bar and the
 * host's select button together.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.framgent;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.activity.EditVideoActivity;
import com.pribelio.starglitch.vlogstar.vidvlog.activity.SysConfig;
import com.pribelio.starglitch.vlogstar.vidvlog.activity.VideoManageActivity;
import com.pribelio.starglitch.vlogstar.vidvlog.dialog.CustomDialog;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.adapters.DraftAdapter;

import mobi.alriro.ffplayerlib.mementos.ProjectDraft;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftManager;

import nobo.svideop.lib.sysutillib.AdUtil;
import nobo.svideop.lib.sysutillib.DensityUtil;

public  class FindDraftFragment extends BaseFragment {



    private View view;


    private View controlLayout;
    private View delLayout;
    private View cancelLayout;
    private View selectlLayout;

    private LinearLayout noData;
    private TextView tvNoData;
    private int iconSize;
    private GridLayoutManager layoutManager;
    /**
     * Set false once the ad attempt in onResume has run, so callShowAd is tried at most once per
     * fragment instance, and only on a resume while the fragment is user-visible.
     */
    private boolean draftAdPending = true;
    /**
     * Guards the initial load in onResume. It is cleared on the first resume even when
     * draftAdapter is null, and in that case no load comes from it.
     */
    private boolean isOneRun = true;





    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_find_draft, container, false);
        // Clearing both shared flags means a refresh request or select mode left over from an
        // earlier instance does not carry over; onResume and getSelectState read them.
        SysConfig.DRAFT_IS_REF = false;
        SysConfig.isDraftIsSelest = false;
        // Half of the screen width after 30dp of margins: on a 1080px-wide screen at density 3,
        // 30dp is 90px, giving (1080 - 90) / 2 = 495px.
        iconSize = (DensityUtil.getScreenWidth(getContext()) - DensityUtil.dip2px(getContext(), 30)) / 2;
        initView();
        return view;
    }

    /**
     * Package-visible so DraftAdmobAdListener can check that view setup has happened before it
     * touches draftAdapter.
     */
    RecyclerView recyclerView;

    DraftAdapter draftAdapter;

    /**
     * Bound to the looper of the thread that creates the fragment. Every message, whatever it
     * carries, redraws the whole list and rechecks the empty state. onDestroy nulls this field,
     * and getData checks for that.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            draftAdapter.notifyDataSetChanged();
            refreshNoData();


        }
    };

    private void initView() {

        recyclerView = view.findViewById(R.id.draft_recycview);
        controlLayout = view.findViewById(R.id.control_layout);
        delLayout = view.findViewById(R.id.del_layout);
        cancelLayout = view.findViewById(R.id.cancel_layout);
        selectlLayout = view.findViewById(R.id.select_layout);
        noData = view.findViewById(R.id.no_video_text_layout);
        tvNoData = view.findViewById(R.id.no_video_text);
        // If the layout lacks the grid, setup stops here and draftAdapter stays null; the null
        // checks in onResume then skip loading.
        if(recyclerView == null) {
            return;
        }
        tvNoData.setText(R.string.no_data_draft);
        // Two columns; RecyclerItemDecoration relies on this when it splits the gaps by position
        // parity.
        layoutManager = new GridLayoutManager(getContext(), 2);
        draftAdapter = new DraftAdapter(getContext(),layoutManager);
        recyclerView.addItemDecoration(new RecyclerItemDecoration(DensityUtil.dip2px(getContext(), 15)));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(draftAdapter);
        delLayout.setOnClickListener(view -> {

            CustomDialog dialog = new CustomDialog(getContext());
            dialog.setTitle(getResources().getString(R.string.delete_the_draft));
            dialog.setContent(getResources().getString(R.string.draft_delete_hint));
            dialog.setDelete(getResources().getString(R.string.delete));
            dialog.show();
            dialog.setOnClickCancelAndDeleteListener(new CustomDialog.OnClickCancelAndDeleteListener() {
                @Override
                public void onClickLeft(View view) {
                    dialog.dismiss();
                }

                @Override
                public void onClickRight(View view) {
                    dialog.dismiss();
                    draftAdapter.delSelectProjectDrafts();
                    // Leaving select mode after a batch delete hides the control bar, since
                    // nothing stays checked.
                    cancelCheckboxState();
                    refreshNoData();
                }
            });


        });
        draftAdapter.setDraftAdapterListener(new DraftAdapter.DraftAdapterListener() {
            @Override
            public void onClickDraftDel(ProjectDraft draft, int pos) {
                CustomDialog dialog = new CustomDialog(getContext());
                dialog.setTitle(getResources().getString(R.string.delete_the_draft));
                dialog.setContent(getResources().getString(R.string.draft_delete_hint));
                dialog.setDelete(getResources().getString(R.string.delete));
                dialog.show();
                dialog.setOnClickCancelAndDeleteListener(new CustomDialog.OnClickCancelAndDeleteListener() {
                    @Override
                    public void onClickLeft(View view) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onClickRight(View view) {
                        dialog.dismiss();
                        // Removes only the tapped draft at its adapter position and keeps select
                        // mode as it is; refreshNoData leaves select mode only if no drafts
                        // remain.
                        draftAdapter.delProjectDraft(draft,pos);
                        refreshNoData();

                    }
                });
            }

            @Override
            public void onClickDraftEdit(ProjectDraft draft) {
                Intent intent = new Intent(getActivity(), EditVideoActivity.class);
                intent.putExtra("project_type_key", 4);
                // The draft goes to the editor through the static ProjectDraftHolder rather than
                // intent extras, so it must be set before startActivity; only the integer type key
                // rides in the intent.
                ProjectDraftHolder.SetProjectDraft(draft);
                startActivity(intent);
                // Finishing the host activity takes it off the back stack, so leaving the editor
                // does not return to this list.
                getActivity().finish();



            }

            @Override
            public void onClickItem(ProjectDraft draft) {
                // Taps change selection only while select mode is on. A true result from
                // checkCheckbox shows the control bar and updates the select label; false leaves
                // select mode.
                if(SysConfig.isDraftIsSelest){


                    if(draftAdapter.checkCheckbox()){
                        checkboxState();
                    }else{
                        cancelCheckboxState();
                    }
                }
            }

            @Override
            public void onLongClickItem(ProjectDraft draft) {
                // Unlike a tap, a long press runs this check whatever the value of
                // SysConfig.isDraftIsSelest.
                if(draftAdapter.checkCheckbox()){
                    checkboxState();
                }else{
                    cancelCheckboxState();
                }
            }
        });
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelCheckboxState();
            }
        });
        this.selectlLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike selectAllCheck, this button always selects everything and never clears
                // the selection.
                draftAdapter.selecAll();
            }
        });
    }

    /**
     * Reads the count from the shared ProjectDraftManager rather than the adapter's list. A count
     * of zero or less shows the empty view and also forces select mode off.
     */
    final void  refreshNoData(){
        if(ProjectDraftManager.getInstance().getCount() <= 0){
            noData.setVisibility(View.VISIBLE);
            cancelCheckboxState();
        }else{
            noData.setVisibility(View.GONE);
        }
    }
    public void getData(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The scan runs off the main thread. The adapter's list is touched only inside the
                // posted block, so clearing, refilling and notifying all happen on the handler's
                // thread.
                ProjectDraftManager.getInstance().searchNativeDrafts();
                final Handler h = handler;
                if (h == null) {
                    return;
                }
                h.post(() -> {
                    // Checked again inside the posted block because onDestroy can null the handler
                    // between the scan finishing and this block running.
                    if (handler == null) {
                        return;
                    }
                    // The list is rebuilt from scratch on every load, so repeated refreshes do not
                    // duplicate entries; each draft is wrapped with 0 as the second argument.
                    draftAdapter.getDraftManagers().clear();

                    for(int i =0;i< ProjectDraftManager.getInstance().getCount();i++){
                        draftAdapter.getDraftManagers().add(new DraftAdapter.ProjectDraftDraft(ProjectDraftManager.getInstance().getDraft(i),0));
                    }
                    // An empty Message is enough, since handleMessage ignores its content.
                    handler.sendMessage(new Message());
                });



            }
        }).start();
    }

    @Override
    public void selectAllCheck() {
        // Works as a toggle for the host's select button: when everything is selected it clears
        // the selection and leaves select mode, and otherwise it selects all.
        if (draftAdapter.isSelectAll()) {
            cancelCheckboxState();
        } else {
            draftAdapter.selecAll();
        }
    }



    /**
     * Spacing for a two-column grid. Each item gets the full space below it and on its column's
     * outer side, and half on the inner side, so the middle gap is about one full space. With 15dp
     * at density 3 (45px), a left-column item gets left 45, right 22 and bottom 45.
     */
    public static class RecyclerItemDecoration extends RecyclerView.ItemDecoration {

        private float itemSpace;

        public RecyclerItemDecoration(int itemSpace) {
            this.itemSpace = itemSpace;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.bottom = (int) itemSpace;
            // Layout-position parity matches the column only while every item spans a single
            // column.
            int row = parent.getChildLayoutPosition(view) % 2;
            if (row == 0) {
                outRect.left = (int) itemSpace;
                outRect.right = (int) (itemSpace / 2);
            } else if (row == 1) {
                outRect.left = (int) (itemSpace / 2);
                outRect.right = (int) itemSpace;
            }
        }
    }

    /**
     * Casts the host to VideoManageActivity, so a different host makes this throw
     * ClassCastException. It hides the host's select button and the control bar, then clears the
     * adapter's checks.
     */
    final void cancelCheckboxState(){

        ((VideoManageActivity)getActivity()).setSelectVisibility(View.GONE);
        controlLayout.setVisibility(View.GONE);
        draftAdapter.cancelCheckbox();
    }
    private  void checkboxState(){
        ((VideoManageActivity)getActivity()).setSelectVisibility(View.VISIBLE);
        controlLayout.setVisibility(View.VISIBLE);
        // The host's button reads "cancel" when everything is selected and "select all" otherwise,
        // which matches what selectAllCheck does on the next press.
        if(draftAdapter.isSelectAll()){
            ((VideoManageActivity)getActivity()).setSelectText(getResources().getString(R.string.cancel));
        }else{
            ((VideoManageActivity)getActivity()).setSelectText(getResources().getString(R.string.select_all));
        }
    }

    // ad


    /**
     * facebook native ad
     */
    private void loadFacebookNativeAd(){

    }


    private void loadAd(final NativeAd nativeAd){

    }




    /**
     * admob normal ad
     */
    private void loadAdmobNormalAd(){

    }




    private void populateUnifiedNativeAdView(UnifiedNativeAd unifiedNativeAd, UnifiedNativeAdView adView) {

    }

    private void populateContentAdView(NativeContentAd nativeContentAd,
                                       NativeContentAdView adView) {



    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(handler != null){
            // Dropping pending posts and messages, then nulling the field, keeps a scan that
            // finishes after destruction from touching the adapter.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Drafts load on the first resume, and again when the editor has saved one since.
        if(isOneRun) {
            isOneRun = false;
            if(draftAdapter !=null ) {
                getData();
                // getData is asynchronous, so this notify only redraws what the adapter already
                // holds; the handler message redraws again when the scan result arrives.
                draftAdapter.notifyDataSetChanged();

            }
        }
        if(SysConfig.DRAFT_IS_REF){
            // The flag is cleared before loading, so one raised flag yields exactly one reload.
            SysConfig.DRAFT_IS_REF = false;
            if(draftAdapter != null){
                getData();
            }
        }


        // The ad attempt runs on the first resume that finds the fragment user-visible, then never
        // again for this instance.
        if(draftAdPending && isUserVisible()){
            draftAdPending =false;
            callShowAd();
        }
    }

    private void callShowAd(){
        if (AdUtil.isAdEnabled(getActivity())){

            Log.e("TAG","AD广告 开始加载草稿广告");

            // Ads are skipped when AdUtil reports them disabled and when the shared draft count is
            // zero.
            if(ProjectDraftManager.getInstance().getCount() <= 0){
                return;
            }
            loadFacebookNativeAd();
        }
    }

    @Override
    public String getSelectState() {
        if(SysConfig.isDraftIsSelest){
            if(draftAdapter.isSelectAll())
                return getResources().getString(R.string.cancel);
            else
                return getResources().getString(R.string.select_all);
        }
        return "";
    }
}
