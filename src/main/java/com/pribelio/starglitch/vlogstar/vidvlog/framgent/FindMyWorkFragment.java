/*
 * Lists finished videos in a two-column grid, with batch and single delete, playback, and sharing
 * through a FileProvider URI. Unlike the draft screen, onCreateView here only looks up views.
 * initView builds the WorkAdapter and wires the listeners, and it runs from onResume on the first
 * resume that finds the fragment user-visible. The adapter loads its own data through getData,
 * which is called then and whenever SysConfig.WORK_IS_REF is set. Selection is shown through the
 * control bar and the host's select button, with the host cast to VideoManageActivity.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.framgent;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.activity.SysConfig;
import com.pribelio.starglitch.vlogstar.vidvlog.activity.VideoManageActivity;
import com.pribelio.starglitch.vlogstar.vidvlog.dialog.CustomDialog;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.adapters.WorkAdapter;

import java.io.File;

import mobi.alriro.ffplayerlib.core.VideoItemInfo;

import nobo.svideop.lib.sysutillib.DensityUtil;

public class FindMyWorkFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    /**
     * Stays null until initView has run from a visible resume. The selection and empty-state
     * methods use it without a null check, so they depend on that order.
     */
    WorkAdapter draftAdapter;
    private View controlLayout;
    private View delLayout;
    private View cancelLayout;
    private View selectlLayout;
    private LinearLayout noData;
    private TextView tvNoData;
    /**
     * Cleared only on a resume while the fragment is user-visible. initView must run just once,
     * because each call adds another item decoration and replaces the adapter.
     */
    boolean isOneRun = true;


    /**
     * Casts the host to VideoManageActivity, so another host throws ClassCastException. It hides
     * the host's select button and the control bar, then clears the adapter's checks.
     */
    private void cancelCheckboxState(){

        ((VideoManageActivity)getActivity()).setSelectVisibility(View.GONE);
        controlLayout.setVisibility(View.GONE);
        draftAdapter.cancelCheckbox();
    }
    private  void checkboxState(){
        ((VideoManageActivity)getActivity()).setSelectVisibility(View.VISIBLE);
        controlLayout.setVisibility(View.VISIBLE);
        if(draftAdapter.isSelectAll()){
            ((VideoManageActivity)getActivity()).setSelectText(getResources().getString(R.string.cancel));
        }else{
            ((VideoManageActivity)getActivity()).setSelectText(getResources().getString(R.string.select_all));
        }
    }

    private void initView() {
        // The views come from onCreateView. If the layout lacks them, setup is skipped and the
        // adapter stays null, which the null checks in onResume handle.
        if(tvNoData == null || recyclerView == null) {
            return;
        }
        tvNoData.setText(R.string.no_data_work);
        layoutManager = new GridLayoutManager(getContext(), 2);

        draftAdapter = new WorkAdapter(getContext(), layoutManager);

        // 30dp is halved by this file's RecyclerItemDecoration, so the gaps come out close to the
        // draft grid's 15dp.
        recyclerView.addItemDecoration(new RecyclerItemDecoration(DensityUtil.dip2px(getContext(), 30)));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(draftAdapter);

        // Runs right after the adapter is created and before onResume calls getData.
        refreshNoData();

        delLayout.setOnClickListener(view -> {

                CustomDialog dialog = new CustomDialog(getContext());
                dialog.setTitle(getContext().getString(R.string.delete_the_work));
                dialog.setContent(getContext().getString(R.string.delete_the_work_hint));
                dialog.setDelete(getResources().getString(R.string.delete));
                dialog.setCancel(getResources().getString(R.string.cancel));

                dialog.show();
                dialog.setOnClickCancelAndDeleteListener(new CustomDialog.OnClickCancelAndDeleteListener() {
                    @Override
                    public void onClickLeft(View view) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onClickRight(View view) {
                        dialog.dismiss();
                        // This path does not call cancelCheckboxState itself. refreshNoData leaves
                        // select mode only when the adapter reports no data, so select mode can
                        // stay on after a partial delete.
                        draftAdapter.delselectProjectWorks();
                        refreshNoData();
                    }
                });



        });
        draftAdapter.setDraftAdapterListener(new WorkAdapter.DraftAdapterListener() {
            @Override
            public void delVideo(VideoItemInfo draft, int pos) {
                CustomDialog dialog = new CustomDialog(getContext());
                dialog.setTitle(getResources().getString(R.string.delete_the_work));
                dialog.setContent(getResources().getString(R.string.my_work_delete_hint));
                dialog.setDelete(getResources().getString(R.string.delete));
                dialog.show();
                dialog.setOnClickCancelAndDeleteListener(new CustomDialog.OnClickCancelAndDeleteListener() {
                    @Override
                    public void onClickLeft(View view) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onClickRight(View view) {
                        // Removes only this item at its position; refreshNoData then shows the
                        // empty view and leaves select mode if nothing remains.
                        draftAdapter.delProjectWorks(draft,pos);
                        refreshNoData();
                        dialog.dismiss();

                    }
                });
            }

            @Override
            public void onClickItem(VideoItemInfo item) {
                // Taps change selection only while select mode is on. A true result from
                // checkCheckbox shows the control bar, and false leaves select mode.
                if(SysConfig.isWorkIsSelest){
                    if(draftAdapter.checkCheckbox()){
                        checkboxState();
                    }else{
                        cancelCheckboxState();
                    }
                }
            }

            @Override
            public void onLongClickItem(VideoItemInfo item) {
                // Unlike a tap, a long press runs this check whatever the value of
                // SysConfig.isWorkIsSelest.
                if(draftAdapter.checkCheckbox()){
                    checkboxState();
                }else{
                    cancelCheckboxState();
                }

            }

            @Override
            public void playVideo(VideoItemInfo draft) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // A work with no path cannot be opened, so the tap does nothing and the intent
                // built above is dropped.
                if(draft.getPath() == null){
                    return;
                }
                File file = new File(draft.getPath());
                try {
                    // The FileProvider URI is built first on every version, so a path outside the
                    // provider's configured roots throws here and is caught below. Below API 23 it
                    // is then swapped for a plain file URI.
                    Uri uri = FileProvider.getUriForFile(getActivity(),
                            "com.pribelio.starglitch.vlogstar.vidvlog.fileprovider", file);
                    if (Build.VERSION.SDK_INT < 23) {
                        uri = Uri.fromFile(file);
                    }
                    // Lets the receiving player read the content URI without holding storage
                    // permission itself.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(uri, "video/*");
                    startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void shareVideo(VideoItemInfo draft) {
                try {
                    // Sharing uses the content URI on every version, with no file-URI fallback. A
                    // null path makes the File constructor throw NullPointerException inside the
                    // try, so it is swallowed like any other failure.
                    File file = new File(draft.getPath());
                    Uri uri = FileProvider.getUriForFile(getActivity(),
                            "com.pribelio.starglitch.vlogstar.vidvlog.fileprovider", file);
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("video/*");
                    // setFlags replaces every flag with just the read grant, which the receiving
                    // app needs to open the stream.
                    share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(share);


                } catch (Exception e) {
                    e.printStackTrace();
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
                draftAdapter.selecAll();
            }
        });

    }

    final void  refreshNoData(){
        // Relies on the adapter's own emptiness check rather than a shared manager count. Empty
        // also forces select mode off.
        if(draftAdapter.isNoData()){
            noData.setVisibility(View.VISIBLE);
            cancelCheckboxState();
        }else{
            noData.setVisibility(View.GONE);
        }
    }

    @Override
    public String getSelectState() {
        if(SysConfig.isWorkIsSelest){
            if(draftAdapter.isSelectAll())
                return getResources().getString(R.string.cancel);
            else
                return getResources().getString(R.string.select_all);
        }
        return "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_work, container, false);
        // Resets the shared select-mode flag and only caches views; nothing is wired until
        // initView runs from onResume.
        SysConfig.isWorkIsSelest = false;
        recyclerView = view.findViewById(R.id.draft_recycview);
        noData = view.findViewById(R.id.no_video_text_layout);
        tvNoData = view.findViewById(R.id.no_video_text);
        controlLayout = view.findViewById(R.id.control_layout);
        delLayout = view.findViewById(R.id.del_layout);
        cancelLayout = view.findViewById(R.id.cancel_layout);
        selectlLayout = view.findViewById(R.id.select_layout);
        return view;
    }

    @Override
    public void selectAllCheck() {
        if (draftAdapter.isSelectAll()) {
            cancelCheckboxState();
        } else {
            draftAdapter.selecAll();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Setup and the first load happen on the first resume that finds the fragment
        // user-visible. A hidden resume leaves isOneRun set, so a later visible resume does the
        // work.
        if(isUserVisible() && isOneRun){

            isOneRun = false;
            initView();
            if(draftAdapter != null){
                draftAdapter.getData();
            }
        }

        if(SysConfig.WORK_IS_REF){
            // The flag is cleared before reloading, so one raised flag yields one reload. If setup
            // has not happened yet, the request is still cleared and dropped.
            SysConfig.WORK_IS_REF =false;
            if(draftAdapter != null){
                draftAdapter.getData();
            }
        }
    }

    /**
     * Takes the full gap in pixels and keeps half of it as its unit. Passing 60px (30dp at density
     * 2) gives 30px below each item, 30 on a column's outer side and 15 on its inner side.
     */
    public static class RecyclerItemDecoration extends RecyclerView.ItemDecoration {

        private float itemSpace;

        public RecyclerItemDecoration(int itemSpace) {
            // The integer division happens before the value is stored, so an odd pixel count loses
            // its half pixel: 45 becomes 22.
            this.itemSpace = itemSpace / 2;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.bottom = (int) itemSpace;
            // Layout-position parity matches the column only while every item spans a single
            // column of the two.
            int  row = parent.getChildLayoutPosition(view) % 2;
            if (row == 0) {
                outRect.left = (int) itemSpace;
                outRect.right = (int) (itemSpace / 2);
            } else if (row == 1) {
                outRect.left = (int) (itemSpace / 2);
                outRect.right = (int) itemSpace;
            }
        }

    }
}
