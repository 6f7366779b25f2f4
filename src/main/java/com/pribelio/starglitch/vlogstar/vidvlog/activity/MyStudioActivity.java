/*
 * Shows saved videos in a two-column grid with delete, play and share actions. onCreate sets up
 * the grid, then reads the list from StudioInfoProvider on a background thread and posts runnable
 * to the main-thread handler. runnable fills objectList, builds the adapter and may request an ad.
 * AdLoadListener can insert an Integer ad placeholder at index 1 of objectList, so the delete
 * handler treats that slot specially.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.utils.StudioInfoProvider;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.adapters.StudioAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.bitmap.BitmapCache;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;

import nobo.svideop.lib.activity.FragmentActivityTemplate;
import nobo.svideop.lib.sysutillib.DensityUtil;
import nobo.svideop.lib.sysutillib.NetworkUtil;

public class MyStudioActivity extends FragmentActivityTemplate {

    private int iconSize;
    private List<VideoItemInfo> infoList;
    StudioAdapter studioAdapter;
    /**
     * Holds VideoItemInfo entries plus, after an ad loads, an Integer placeholder at index 1; it
     * is package-visible so AdLoadListener can edit it.
     */
    List<Object> objectList = new ArrayList<>();
    private StudioInfoProvider studioInfoProvider;
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private TextView noFileText;
    /**
     * Created during field initialisation on the main thread, so anything posted here runs on the
     * UI thread.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // By the time this runs, infoList has been assigned, because the post comes after the
            // assignment. An empty list only shows the no-file text and never creates the adapter.
            if (infoList.size() < 1){
                noFileText.setVisibility(View.VISIBLE);
                return;
            }
            noFileText.setVisibility(View.GONE);
            for (int i = 0; i < infoList.size(); i++) {
                objectList.add(infoList.get(i));
            }
            studioAdapter = new StudioAdapter(MyStudioActivity.this, objectList);
            studioAdapter.setListener(new StudioAdapter.StudioAdapterListener() {
                @Override
                public void onDelBtnClick(VideoItemInfo info, int position) {
                    // Positions past the end of the list and null infos are ignored; the stored
                    // record is deleted before the list changes.
                    if (objectList.size() > position && info != null) {
                        studioInfoProvider.deleteVideoItemInfo(info);
                        // An ad placeholder (Integer) may sit at index 1; keep it there after removing the first item
                        if (position == 0){
                            if (objectList.size() > 1){
                                if (objectList.get(1) instanceof VideoItemInfo) {
                                    objectList.remove(position);
                                }else {
                                    if (objectList.size() > 2){
                                        objectList.remove(1);
                                        objectList.remove(position);
                                        objectList.add(1,1);
                                    }else {
                                        objectList.remove(1);
                                        objectList.remove(position);
                                        noFileText.setVisibility(View.VISIBLE);
                                    }
                                }
                            }else {
                                objectList.remove(position);
                                noFileText.setVisibility(View.VISIBLE);
                            }
                        }else {
                            // Deleting an item after index 1 leaves the placeholder at index 1
                            // where it is.
                            objectList.remove(position);
                        }
                        studioAdapter.notifyDataSetChanged();
                    }
                }
                @Override
                public void onPlayBtnClick(VideoItemInfo info) {
                    if (info.isVideo()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        if (info != null) {
                            File file = new File(info.getPath());
                            try {
                                Uri photoURI = FileProvider.getUriForFile(MyStudioActivity.this, "com.pribelio.starglitch.vlogstar.vidvlog.fileprovider", file);
                                // getUriForFile has already run, so a path outside the provider's
                                // configured roots throws and is caught, even below API 23, where
                                // a plain file URI is used instead.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                    photoURI = Uri.fromFile(file);
                                }
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.setDataAndType(photoURI, "video/*");
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onShareBtnClick(VideoItemInfo info) {
                    // The chooser receives the video through EXTRA_STREAM with a read grant; any
                    // failure is only logged.
                    try {
                        File file = new File(info.getPath());
                        Uri photoURI = FileProvider.getUriForFile(MyStudioActivity.this, "com.pribelio.starglitch.vlogstar.vidvlog.fileprovider", file);
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("video/*");
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra(Intent.EXTRA_STREAM, photoURI);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            recyclerView.setAdapter(studioAdapter);

            // The ad is requested only after the adapter exists, because AdLoadListener calls
            // studioAdapter.
            callShowAd();
        }
    };

    private void callShowAd(){
        if (infoList != null && infoList.size() > 0 && NetworkUtil.isNetworkAvailable(MyStudioActivity.this) && SysConfig.isChina){
            loadAdmobNormalAd();
        }
    }

    /**
     * Draws a horizontally mirrored copy of the back icon into a new bitmap of the same size and
     * config, then shows it in the back ImageView.
     */
    private void setScaleBack(){
        ImageView imageView = findViewById(R.id.mystudio_back);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.mipmap.img_back);
        Bitmap bmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(bmp);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // Scaling x by -1 maps pixel x to -x, and the translation moves it to width - x; for a
        // 48-px icon, x = 0 ends at 48, the right edge.
        Matrix matrix = new Matrix();
        matrix.setScale(-1, 1);// 镜像水平翻转
        matrix.postTranslate(bitmap.getWidth(), 0); // 后移图片宽度长度
        canvas.drawBitmap(bitmap, matrix, paint);

        imageView.setImageBitmap(bmp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mystudio);

        if (SysConfig.isArabic)setScaleBack();

        // Width of one column: the screen width minus 30dp, halved. For example, if dip2px gives
        // 90 on a 1080-px screen, (1080 - 90) / 2 = 495.
        iconSize = (DensityUtil.getScreenWidth(this) - DensityUtil.dip2px(this, 30)) / 2;
        noFileText = findViewById(R.id.studio_no_file_text);
        findViewById(R.id.studio_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recyclerView = findViewById(R.id.recycler_view);
        layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        // The decoration's span count must equal the layout manager's 2, or the left and right
        // insets will not line up with the real columns.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, DensityUtil.dip2px(this, 10)));
        studioInfoProvider = new StudioInfoProvider(this);

        // Reading the list off the main thread keeps the UI responsive; posting runnable brings
        // the result back, so views and objectList are only touched on the UI thread.
        new Thread() {
            @Override
            public void run() {
                infoList = studioInfoProvider.getList();
                handler.post(runnable);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // studioAdapter stays null when the list was empty, so the cache and the music service are
        // only cleaned up if the grid was built.
        if (studioAdapter != null) {
            BitmapCache.getInstance().clearCache();
            studioAdapter.stopMusicPlayService();
        }
    }

    private void populateContentAdView(NativeContentAd testData, NativeContentAdView adView) {
    }

    private void loadAdmobNormalAd(){
    }

    /**
     * Gives cells equal gaps: outer edges get the full spacing, and each inner gap is split
     * between the two cells beside it.
     */
    public static class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;

        public GridSpacingItemDecoration(int spanCount, int spacing) {
            this.spanCount = spanCount;
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);

            // With spanCount 2 and spacing 30, column 0 gets left 30 and right 15, and column 1
            // gets left 15 and right 30, so the middle gap is 30, the same as the edges.
            int column = position % spanCount;

            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            // Only the first row gets a top inset, and every row gets a bottom inset, so rows are
            // spaced evenly.
            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        }
    }

}
