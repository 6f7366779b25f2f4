/*
 * Shows the device's videos in a three-column grid and hands chosen clips to other screens.
 * initView loads the video list on a background thread and posts a runnable to the fragment's
 * handler, which builds the adapter and wires the play, select and cut callbacks. A separate path
 * (runLoad, then isVideoSizeIdentical, then loadHandler, then openVideoSize) checks clip rotation
 * off the main thread and then opens a size dialog. That dialog's confirm button stores the output
 * list in preferences and opens the editor, reverse or speed screen, depending on mFlag.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.framgent;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.activity.CuttingVideoActivity;
import com.pribelio.starglitch.vlogstar.vidvlog.activity.EditVideoActivity;
import com.pribelio.starglitch.vlogstar.vidvlog.activity.ReversedActivity;
import com.pribelio.starglitch.vlogstar.vidvlog.activity.SpeedActivity;
import com.pribelio.starglitch.vlogstar.vidvlog.utils.StarVideoConfig;
import com.pribelio.starglitch.vlogstar.vidvlog.view.VideoSizeDialog;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.adapters.FindVideoAdAdapter;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.adapters.GalleryAdapter;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.adapters.GallerySeletedAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.bitmap.BitmapCache;
import mobi.alriro.ffplayerlib.core.MediaItemInfo;
import mobi.alriro.ffplayerlib.core.VideoDecoder;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.core.VideoLoader;
import mobi.alriro.ffplayerlib.core.VideoPlayer;
import nobo.svideop.lib.sysutillib.DensityUtil;
import nobo.svideop.lib.sysutillib.PreferencesUtil;

/**
 * 查找视频
 */
public class FindVideoFragment extends BaseFragment {

    /**
     * Values of mFlag that the size dialog's confirm handler compares against; a flag of 0 selects
     * the editor path instead.
     */
    public static final int START_REVERSED_ACTIVITY = 3;
    public static final int START_SPEED_ACTIVITY = 4;
    public static final int START_VIDEO_TO_MP3_ACTIVITY = 5;
    /**
     * Preference key under which the reverse and speed paths store the single chosen clip as JSON.
     */
    public static final String ADD_ONE_VIDEO_INFO_KEY = "add_one_video_info_key";
    /**
     * Preference key holding how many clips the editor path stored under the indexed
     * "gallery_select_video_info_key" keys.
     */
    public static final String GALLERY_VIDEO_INFO_NUMBER_KEY = "gallery_video_info_number_key";

    /**
     * Receives each clip the user taps; when it is null, taps neither forward the clip nor refresh
     * its row.
     */
    private FindPhotoFragment.TransferListener listener;
    private FrameLayout noVideoLayout;
    private TextView noVideoText;
    private RecyclerView recyclerView;
    private VideoLoader videoInfoProvider;

    /**
     * Filled by the loader thread with VideoItemInfo entries only, which is why later code casts
     * its elements without checking.
     */
    private List<Object> infoList;
    private FindVideoAdAdapter galleryAdapter;

    /**
     * Read from the fragment arguments in onCreateView and used only by the dialog's confirm
     * handler.
     */
    private int mFlag; //标志用来区分是清晰度设置还是倒放，变速
    private GridLayoutManager layoutManager;

    private VideoSizeDialog videoSizeDialog;
    /**
     * Aspect ratio of the first clip, recorded by isVideoSizeIdentical and stored when the dialog
     * selection is "0".
     */
    private double originalProportion; //原视频比例
    /**
     * The confirm handler reads this list; its size decides how many clips are stored, and its
     * first element feeds the reverse and speed paths.
     */
    private List<MediaItemInfo> outVideoInfoList;//输出时的视频列表

    private void initView() {
        // Nothing is set up until onCreateView has found the recycler view.
        if (recyclerView == null) {
            return;
        }

        layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);

        int itemNum = 3;
        int itemSpace = DensityUtil.dip2px(getContext(), 2.0F);
        // Grid spacing is 2dp between cells, and the last cell gets 350dp of bottom room so it can
        // scroll clear of anything overlaying the list's bottom edge.
        recyclerView.addItemDecoration(new RecyclerItemDecoration(itemSpace, itemNum, DensityUtil.dip2px(getContext(), 350.0F)));

        videoInfoProvider = new VideoLoader(getContext());

        // The video query runs off the main thread; its result comes back through the handler
        // rather than by touching views here.
        new Thread() {
            @Override
            public void run() {
                // infoList is replaced at the start of the thread, so the runnable may see a
                // partly filled list only if it ran early; it normally runs after the post below.
                infoList = new ArrayList<>();
                List<VideoItemInfo> list1 = videoInfoProvider.loadAllVideos();
                if (list1 != null && list1.size() > 0) {
                    infoList.addAll(list1);
                }
                for (int i = 0; i < infoList.size(); i++) {
                    Log.e("TAG"," i="+i+" list1="+((VideoItemInfo) infoList.get(i)).getPath());
                }

                // onDestroy sets handler to null, so the value is read once into a local variable;
                // once the fragment is destroyed, the result is silently dropped.
                Handler mainHandler = handler;
                if (mainHandler != null) {
                    mainHandler.post(runnable);
                }
            }
        }.start();


    }

    /**
     * 判断传入的集合视频截图的大小是否完全一致
     */
    private boolean isVideoSizeIdentical(List<VideoItemInfo> videoItemInfoList) {
        // Returns false when the fragment is detached, so callers treat a lost context the same as
        // mismatched clips.
        if(getContext()==null){
            return false;
        }
        // A single clip is trivially consistent; an empty list skips the loop and also returns
        // true.
        if(videoItemInfoList.size()==1){
            return true;
        }
        boolean flag = true;
        boolean isFristFlag = true;
        double originalRotation = 0;
        for (int i = 0; i < videoItemInfoList.size(); i++) {
            VideoItemInfo item = videoItemInfoList.get(i);
            VideoPlayer mPlayer;
            // Clips flagged by isReadIcon are opened with a VideoDecoder and all others with a
            // VideoPlayer, but both go through the VideoPlayer interface.
            if (item.isReadIcon()) {
                mPlayer = new VideoDecoder();
            } else {
                mPlayer = new VideoPlayer();
            }
            if(getContext()==null){
                return false;
            }
            // The second grabber is enabled only on screens at least 1080 pixels wide.
            mPlayer.setSecondGrabberEnabled(DensityUtil.getScreenWidth(getContext()) >= 1080);
            mPlayer.setDataSource(item.getPath());

            if (isFristFlag) { //视频比例
                originalProportion = mPlayer.getAspectRatio();
                isFristFlag = false;
            }

            // Each clip's rotation is compared with the previous clip's rotation, not the first
            // one's. For example, rotations 90, 90, 0 pass at i=1 but fail at i=2 because |90-0|
            // is at least 0.05.
            if (i >= 1) { //旋转角度
                double currentRotation = mPlayer.getRotation();
                if (Math.abs(originalRotation - currentRotation) >= 0.05) {
                    flag = false;
                    break;
                }
            }
            originalRotation = mPlayer.getRotation();
        }

        return flag;
    }


    /**
     * The listener is set on the instance directly; the arguments bundle carrying
     * "gallery_type_key" must still be set by the caller before the view is created.
     */
    public static FindVideoFragment newInstance(FindPhotoFragment.TransferListener listener) {
        FindVideoFragment fragment = new FindVideoFragment();
        fragment.listener = listener;
        return fragment;
    }

    private Handler handler = new Handler();

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Skips setup if it somehow runs before the loader thread has created the list.
            if (infoList == null) {
                return;
            }

            // An empty result shows the placeholder layout, but the (empty) adapter is still
            // attached below.
            if (infoList.size() == 0) {
                noVideoLayout.setVisibility(View.VISIBLE);
            }

            galleryAdapter = new FindVideoAdAdapter(getContext(), infoList, layoutManager);
            galleryAdapter.setHasStableIds(true);//防止刷新的时候 闪屏
            recyclerView.setAdapter(galleryAdapter);

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // The adapter is told the scroll state; once scrolling stops, it runs its
                    // deferred work, presumably to avoid loading thumbnails mid-fling.
                    galleryAdapter.setScrollState(newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        galleryAdapter.executeRunnable();
                    }
                }
            });

            galleryAdapter.setListener(new GalleryAdapter.GalleryAdapterListener() {
                @Override
                public void onPlayVideo(VideoItemInfo info) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    if (info.getPath() == null) return;
                    File file = new File(info.getPath());

                    try {

                        Uri contentUri = FileProvider.getUriForFile(getActivity(), "com.pribelio.starglitch.vlogstar.vidvlog.fileprovider", file);

                        // Below API 23 a plain file URI is used instead of the FileProvider URI
                        // built above; any failure to resolve or launch is only printed.
                        if (Build.VERSION.SDK_INT < 23) {
                            contentUri = Uri.fromFile(file);
                        }
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(contentUri, "video/*");
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSelet(int currentPosition) {
                    // The position indexes infoList directly, which is the same list the adapter
                    // was built from.
                    VideoItemInfo videoItemInfo = (VideoItemInfo) infoList.get(currentPosition);
                    if (listener != null) {
                        listener.onVideoAndImageSelect(videoItemInfo);
                        galleryAdapter.notifyItemChanged(currentPosition);
                    }


                }

                @Override
                public void onVideoCut(int position,VideoItemInfo item) {
                    Intent cuttingVideoIntent = new Intent(getContext(), CuttingVideoActivity.class);
                    // The clip goes to the cutting screen as a Gson JSON string. It is started
                    // through the host activity, so the result arrives in the activity's
                    // onActivityResult, not in this fragment.
                    String videoJson = new Gson().toJson(item);
                    cuttingVideoIntent.putExtra(StarVideoConfig.CUTTING_VIDEO_KEY, videoJson);
                    getActivity().startActivityForResult(cuttingVideoIntent, StarVideoConfig.REQUEST_CODE_CUTTING_VIDEO);
                }
            });
        }
    };

    Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The message object is the Boolean boxed by runLoad's thread; unboxing assumes it is
            // never null.
            Boolean sizeIdentical = (Boolean) msg.obj;
            openVideoSize(sizeIdentical);
        }
    };

    private void openVideoSize(boolean sizeIdentical) {
        // The dialog needs a live context; if the fragment was detached while the check ran,
        // nothing is shown.
        if(getContext()==null){
            return;
        }
        videoSizeDialog = new VideoSizeDialog(getContext(), R.style.dialog, sizeIdentical);
        // Closes the progress dialog that was presumably shown while the background check ran.
        dismissProcessDialog(getFragmentManager());
        videoSizeDialog.show();
        videoSizeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        videoSizeDialog.setOnConfirmClikListener(new View.OnClickListener() { //这里是重要的输出
            @Override
            public void onClick(View v) {
                // With an empty output list, confirm does nothing and the dialog stays open.
                if (outVideoInfoList.size() > 0) {
                    Gson gson = new Gson();
                    if (mFlag == 0) {
                        PreferencesUtil.putInt(getContext(), "Tag", GALLERY_VIDEO_INFO_NUMBER_KEY, outVideoInfoList.size());
                        // Selection "0" means keep the original proportion, so the numeric ratio
                        // from the first clip is saved; any other selection string is stored as
                        // is.
                        if (videoSizeDialog.getSelect().equals("0")) {
                            PreferencesUtil.putString(getContext(), "Tag", StarVideoConfig.PRE_SELECTION_VIDEO_SIZE, String.valueOf(originalProportion));
                        } else {
                            PreferencesUtil.putString(getContext(), "Tag", StarVideoConfig.PRE_SELECTION_VIDEO_SIZE, videoSizeDialog.getSelect());
                        }
                        // Each clip is stored under its index as a suffix (key0, key1, …), so the
                        // editor is expected to read them back using the count stored above.
                        for (int i = 0; i < outVideoInfoList.size(); i++) {
                            String json = gson.toJson(outVideoInfoList.get(i));
                            PreferencesUtil.putString(getContext(), "Tag", "gallery_select_video_info_key" + i, json);
                        }
                        Intent intent = new Intent(getContext(), EditVideoActivity.class);
                        intent.putExtra("video_time", 5);
                        startActivity(intent);

                    } else if (mFlag == START_REVERSED_ACTIVITY) {
                        // Reverse and speed work on one clip, so only the first element is stored,
                        // and any others are ignored.
                        PreferencesUtil.putString(getContext(), "Tag", ADD_ONE_VIDEO_INFO_KEY, gson.toJson(outVideoInfoList.get(0)));
                        Intent intent = new Intent(getContext(), ReversedActivity.class);
                        startActivity(intent);
                    } else if (mFlag == START_SPEED_ACTIVITY) {
                        PreferencesUtil.putString(getContext(), "Tag", ADD_ONE_VIDEO_INFO_KEY, gson.toJson(outVideoInfoList.get(0)));
                        Intent intent = new Intent(getContext(), SpeedActivity.class);
                        startActivity(intent);

                    }
                    // After handing off, the dialog is closed and the host activity finishes. This
                    // happens for any mFlag value, including values that matched no branch.
                    videoSizeDialog.dismiss();
                    getActivity().finish();
                }
            }
        });
    }

    private void runLoad(final List<VideoItemInfo> videoItemInfoList) {
        new Thread() {
            public void run() {
                // Both checks guard against onDestroy having set loadHandler to null while the
                // slow rotation probe ran.
                if (loadHandler != null) {
                    boolean sizeIdentical = isVideoSizeIdentical(videoItemInfoList);
                    if (loadHandler != null) {
                        Message msg = new Message();
                        msg.obj = sizeIdentical;
                        loadHandler.sendMessage(msg);
                    }
                }
            }
        }.start();
    }


    @Override
    public void notifyItemChanged(MediaItemInfo mediaItemInfo) {
        if (galleryAdapter == null) {
            return;
        }

        // Matching uses reference equality, so only the exact instance that was in the adapter
        // list is refreshed, and only the first match.
        for (int i = 0; i < galleryAdapter.getObjectList().size(); i++) {
            if (galleryAdapter.getObjectList().get(i) == mediaItemInfo) {
                //选中取消这个的
                galleryAdapter.notifyItemChanged(i);
                break;
            }
        }

    }

    @Override
    public void notifySelectDataSetChanged() {
        if (galleryAdapter != null) {
            for (int i = 0; i < galleryAdapter.getObjectList().size(); i++) {
                // Rows are matched by id against the shared static selection list; a row whose id
                // appears several times in that list is refreshed once per appearance.
                for (int j = 0; j < GallerySeletedAdapter.videoManageSelect.size(); j++) {
                    if (((VideoItemInfo) galleryAdapter.getObjectList().get(i)).getId() == GallerySeletedAdapter.videoManageSelect.get(j).getId()) {
                        galleryAdapter.notifyItemChanged(i);
                    }
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        assert bundle != null;
        // The arguments bundle must be present; mFlag defaults to 0 (editor path) when the key is
        // absent.
        mFlag = bundle.getInt("gallery_type_key");
        View view = inflater.inflate(R.layout.fragment_find_video, container, false);
        noVideoLayout = view.findViewById(R.id.no_video_text_layout);
        noVideoText = view.findViewById(R.id.no_video_text);
        recyclerView = view.findViewById(R.id.recycler_view);
        initView();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (galleryAdapter != null) {
            galleryAdapter.release();
        }
        // Pending runnables and messages are dropped, then both handlers are set to null so that
        // background threads still running see null and stop delivering.
        handler.removeCallbacksAndMessages(null);
        loadHandler.removeCallbacksAndMessages(null);
        handler = null;
        loadHandler = null;
        BitmapCache.getInstance().clearCache();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases adapter resources and the shared bitmap cache when the view goes away;
        // onDestroy repeats both steps.
        if (galleryAdapter != null) {
            galleryAdapter.release();
        }
        BitmapCache.getInstance().clearCache();
    }

    @Override
    public void onResume() {
        super.onResume();


    }


    /**
     * Spacing for a three-column grid: outer edges get the full space, inner edges get about half,
     * the first row gets top space, and the last item gets extra bottom space.
     */
    public static class RecyclerItemDecoration extends RecyclerView.ItemDecoration {

        private float itemSpace;
        private int itemNum;
        private int lastSpace;

        public RecyclerItemDecoration(int itemSpace, int itemNum, int lastSpace) {
            this.itemSpace = itemSpace;
            this.itemNum = itemNum;
            this.lastSpace = lastSpace;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect,
                                   @NonNull View view, RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.bottom = Math.round(itemSpace);
            // Column offsets assume exactly three columns; with itemNum above 3, columns 3 and up
            // get no left or right offset.
            int column = parent.getChildLayoutPosition(view) % itemNum;
            if (column == 0) {
                outRect.left = Math.round(itemSpace);
                // With itemSpace 6px (2dp at density 3): column 0 gets left 6 and right 3, column
                // 1 gets left 5 and right 5 (6/2+2), and column 2 gets left 3 and right 6.
                outRect.right = Math.round(itemSpace / 2);
            } else if (column == 1) {
                outRect.left = Math.round(itemSpace / 2 + 2);
                outRect.right = Math.round(itemSpace / 2 + 2);
            } else if (column == 2) {
                outRect.left = Math.round(itemSpace / 2);
                outRect.right = Math.round(itemSpace);
            }
            // Positions 0 to 2 form the first row, so only they get top space.
            if (parent.getChildLayoutPosition(view) <= 2) {
                outRect.top = Math.round(itemSpace);
            }

            // The last item's bottom becomes lastSpace, replacing the normal spacing set above.
            if (parent.getChildLayoutPosition(view) == (parent.getAdapter().getItemCount() - 1)) {
                outRect.bottom = lastSpace;
            }
        }
    }


}
