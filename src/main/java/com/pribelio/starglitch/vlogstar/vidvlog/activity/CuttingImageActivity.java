/*
 * Loads an image whose URI string arrives in the launching intent, lets the user pick a crop
 * aspect ratio from buttons in a CropLayout overlay, and starts an asynchronous crop when confirm
 * is tapped. The crop callback turns the returned bitmap into an oval, rectangle or path-shaped
 * bitmap. A background thread then writes it as a PNG under external storage and posts back to the
 * main thread. On success the saved path and the incoming selection index are returned with result
 * code 4097 and the screen closes. The directory field is written on the worker thread and read by
 * openActivity after that post.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.utils.StarVideoConfig;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.CropLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.player.PlayerConfig;
import mobi.alriro.ffplayerlib.resource.ImgStickerRes;

import nobo.svideop.cutoutlayout.view.CropImage;
import nobo.svideop.cutoutlayout.view.CropImageView;
import nobo.svideop.lib.activity.FragmentActivityTemplate;
import nobo.svideop.lib.sysutillib.DensityUtil;

public class CuttingImageActivity extends FragmentActivityTemplate {
    private Uri uri;
    private List<ImgStickerRes> list = new ArrayList<>();
    private FrameLayout cutoutContent;
    private CropLayout cropLayout;
    private CropImageView mCropImageView;
    private View imgBack, imgConfirm;
    private Uri imageUri;
    private String directory;
    /**
     * Created during construction on the main thread, so posts from the save thread run where
     * Toasts and finish() are allowed.
     */
    private Handler handler = new Handler();

    /**
     * Adds the ratio-picker overlay to cutoutContent and switches on the id of the clicked view to
     * change the crop view's aspect ratio.
     */
    private void addCrop() {
        if (cropLayout == null) {
            cropLayout = new CropLayout(this);
        }
        cutoutContent.addView(cropLayout);
        cropLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_video_size_1b1:
                        //1:1
                        if (mCropImageView != null)
                            mCropImageView.setAspectRatio(1, 1);
                        break;
                    case R.id.btn_video_size_4b5:
                        //4:5
                        if (mCropImageView != null)
                            mCropImageView.setAspectRatio(4, 5);
                        break;
                    case R.id.btn_video_size_16b9:
                        //16:9
                        if (mCropImageView != null)
                            mCropImageView.setAspectRatio(16, 9);
                        break;
                    case R.id.btn_video_size_9b16:
                        //9:16
                        if (mCropImageView != null)
                            mCropImageView.setAspectRatio(9, 16);
                        break;
                    case R.id.btn_video_size_original_size:
                        //原本大小
                        //original size
                        if (mCropImageView != null)
                            if (mCropImageView.getWholeImageRect() != null) {
                                // Original size uses the whole image's pixel dimensions as the
                                // ratio. For example, a 1080x1920 image gives 1080:1920, the same
                                // shape as 9:16. Nothing changes while that rect is null.
                                int imageW = mCropImageView.getWholeImageRect().width();
                                int imageH = mCropImageView.getWholeImageRect().height();
                                mCropImageView.setAspectRatio(imageW, imageH);
                            }

                        break;
                    case R.id.btn_video_size_customize:
                        //自定义大小
                        //Custom size
                        mCropImageView.clearAspectRatio();
                        break;
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cutting_image);
        mCropImageView = findViewById(R.id.crop_image_view);
        cutoutContent = findViewById(R.id.cutout_content);
        imgBack = findViewById(R.id.img_back);
        imgConfirm = findViewById(R.id.img_confirm);
        // The image comes as a URI string under CUTTING_PHOTO_KEY. Without it imageUri stays null
        // and onResume loads nothing.
        Intent intent = getIntent();
        if (intent != null) {
            String cuttingPhotoKey = intent.getStringExtra(StarVideoConfig.CUTTING_PHOTO_KEY);
            if (cuttingPhotoKey != null)
                imageUri = Uri.parse(cuttingPhotoKey);
        }
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        imgConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for a square output 60% of the screen width wide. A 1080 px wide screen
                // gives 0.6 * 1080 = 648, so 648x648.
                int size = (int)(0.6f * DensityUtil.getScreenWidth(CuttingImageActivity.this));
                mCropImageView.cropAsync(size,size);
            }
        });
        // The crop finishes asynchronously, and its result, success or error, arrives here.
        mCropImageView.setOnCropImageCompleteListener((view, result) -> handleCropResult(result));
        addCrop();
    }

    private void handleCropResult(CropImageView.CropResult result) {
        if (result.getError() == null) {
            Bitmap cropBitmap = null;
            // Only bitmap results are converted. When the result carries a URI, cropBitmap stays
            // null and the method returns below without saving.
            if (result.getUri() == null) {
                switch (mCropImageView.getCropShape()) {
                    case OVAL:
                        cropBitmap = CropImage.toOvalBitmap(result.getBitmap());
                        //圆形
                        break;
                    case RECTANGLE:
                        //矩形
                        cropBitmap = result.getBitmap();
                        break;
                    case SHAPE:
                        //自定义不规则图形
                        cropBitmap = CropImage.toShapeBitmap(this, result.getBitmap(), mCropImageView.getShapePath());
                        break;
                }
            }
            // Also reached when the crop shape matched none of the three cases.
            if (cropBitmap == null)
                return;
            final Bitmap bitmap = cropBitmap;
            new Thread(() -> {
                String savePath = PlayerConfig.cacheDir;
                // The target is <external storage>/<PlayerConfig.cacheDir>/diySticker. mkdirs
                // creates any missing parent folders too.
                String dir = Environment.getExternalStorageDirectory().getPath() + "/" + savePath + "/diySticker";
                File fileDir = new File(dir);
                if (!fileDir.exists()) {
                    fileDir.mkdirs();
                }
                // The millisecond timestamp gives each save in a session its own file name.
                String name = "diy_" + System.currentTimeMillis() + ".png";
                directory = dir + "/" + name;
                putBitmapToPath(directory, bitmap);
                // The bitmap is recycled right after writing, so nothing may use it past this
                // point.
                bitmap.recycle();
                // The result is returned only when the write produced the file; otherwise the
                // screen stays open.
                if (!new File(directory).exists()) {
                    handler.post(() -> Toast.makeText(CuttingImageActivity.this, "Image save failed", Toast.LENGTH_LONG).show());
                    return;
                }
                // Posted to the main thread because openActivity sets the result and finishes the
                // activity.
                handler.post(() -> openActivity());
            }).start();
        } else {
            Toast.makeText(this, "Image crop failed: " + result.getError().getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes the bitmap as PNG, where the quality value has no effect because PNG is lossless. On
     * any exception the partly written file is deleted, so the caller's existence check reports
     * the failure.
     */
    private void putBitmapToPath(String path, Bitmap bitmap) {
        FileOutputStream out = null;
        try {
            // Holds the bitmap's monitor for the whole write, so it can't interleave with other
            // code synchronizing on the same bitmap.
            synchronized (bitmap) {
                out = new FileOutputStream(path);
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            new File(path).delete();
        }
    }

    @Override
    protected void onResume() {
        // Runs on every resume, including the first one after onCreate, so the image loads only
        // after the view and listeners are set up.
        super.onResume();
        if (imageUri != null) {
            mCropImageView.setImageUriAsync(imageUri);
        }
    }

    /**
     * Returns the saved file path and passes back the caller's SELECT_INDEX_KEY, or 0 when it was
     * absent. The caller must check for result code 4097.
     */
    public void openActivity() {
        Intent intent = new Intent();
        intent.putExtra(StarVideoConfig.CUTTING_PHOTO_KEY, directory);
        intent.putExtra(StarVideoConfig.SELECT_INDEX_KEY, getIntent().getIntExtra(StarVideoConfig.SELECT_INDEX_KEY, 0));
        setResult(4097, intent);
        finish();
    }
}
