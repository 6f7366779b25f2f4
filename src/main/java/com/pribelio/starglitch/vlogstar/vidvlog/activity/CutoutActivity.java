/*
 * Crops an image to an aspect ratio or to a shape mask and returns the result as a sticker. The
 * image URI comes from an ACTION_SEND share of an image or from a "uri" string extra, and the crop
 * view loads it on every resume. The cutout button starts an async crop. handleCropResult masks
 * the bitmap by the current crop shape and writes a PNG on a worker thread. It then builds an
 * ImgStickerRes and, back on the main thread, openActivity returns it through StickerSwap.resList.
 * The crop panel and the shape panel share one container, and the code keeps only one of them at a
 * time.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.utils.StickerSwap;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.CropLayout;

import cutout.shape.lib.io.ShapePath;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.player.PlayerConfig;
import mobi.alriro.ffplayerlib.resource.ImgStickerRes;

import nobo.svideop.cutoutlayout.view.CropImage;
import nobo.svideop.cutoutlayout.view.CropImageView;
import nobo.svideop.cutoutlayout.widget.CutoutShapeLayout;
import nobo.svideop.lib.activity.FragmentActivityTemplate;
import nobo.svideop.lib.resource.WBImageRes;
import nobo.svideop.lib.resource.WBRes;
import nobo.svideop.lib.sysutillib.DensityUtil;

public class CutoutActivity extends FragmentActivityTemplate {

    /**
     * Stays null when neither intent source gives a URI, and then onResume loads nothing.
     */
    private Uri imageUri;

    private CropImageView mCropImageView;
    /**
     * Full path of the last saved PNG, written on the worker thread.
     */
    private String directory;
    private CropLayout cropLayout;
    private FrameLayout cutoutContent;
    private FrameLayout btnCrop, btnShape;
    private CutoutShapeLayout shapeLayout;
    private Handler handler = new Handler();

    /**
     * Result code passed to setResult in openActivity.
     */
    public static final int DIY_STICKER_RESULT = 0x1001;

    /**
     * Holds only the newest sticker, because it is cleared before each add.
     */
    private List<ImgStickerRes> list = new ArrayList<>();

    private void initView() {

        cutoutContent = findViewById(R.id.cutout_content);
        mCropImageView = findViewById(R.id.crop_image_view);
        FrameLayout btn_cutoutback = findViewById(R.id.btn_cutoutback);
        FrameLayout btn_cutout = findViewById(R.id.btn_cutout);
        btnCrop = findViewById(R.id.btn_crop);
        btnShape = findViewById(R.id.btn_shape);

        // Crop starts selected, matching the addCrop call below.
        btnCrop.setSelected(true);
        btnCrop.setOnClickListener(v -> {
            addCrop();
            btnShape.setSelected(false);
            btnCrop.setSelected(true);
        });
        btnShape.setOnClickListener(v -> {
            addCutoutShape();
            btnShape.setSelected(true);
            btnCrop.setSelected(false);
        });

        btn_cutoutback.setOnClickListener(v -> finish());

        btn_cutout.setOnClickListener(v -> {
            // Both limits are 60% of the screen width, truncated: 1080 gives 648.
            int maxWidth = (int) (DensityUtil.getScreenWidth(this) * 0.6F);
            mCropImageView.cropAsync(maxWidth, maxWidth);
        });

        // The crop panel is added before the listeners are set in iniCropImage. Both happen before
        // onResume starts loading the image.
        addCrop();

        iniCropImage();

    }

    /**
     * Reuses an existing crop panel. It removes the shape panel, which resets the crop shape to
     * rectangle, then shows the crop panel and reattaches its click listener.
     */
    private void addCrop() {
        // 创建裁剪布局
        if (cropLayout == null) {
            cropLayout = new CropLayout(this);
        }
        delCutoutShape();
        cutoutContent.removeAllViews();
        cutoutContent.addView(cropLayout);

        cropLayout.setOnClickListener(v -> {
            switch (v.getId()) {
                case R.id.btn_video_size_16b9:
                    if (mCropImageView != null) {
                        mCropImageView.setAspectRatio(16, 9);
                    }
                    break;
                case R.id.btn_video_size_9b16:
                    if (mCropImageView != null) {
                        mCropImageView.setAspectRatio(9, 16);
                    }
                    break;
                case R.id.btn_video_size_1b1:
                    if (mCropImageView != null) {
                        mCropImageView.setAspectRatio(1, 1);
                    }
                    break;
                case R.id.btn_video_size_4b5:
                    if (mCropImageView != null) {
                        mCropImageView.setAspectRatio(4, 5);
                    }
                    break;
                case R.id.btn_video_size_customize:
                    mCropImageView.clearAspectRatio();
                    break;
                // Takes the ratio from the loaded image's own width and height: 1920 by 1080 sets
                // 1920:1080. It breaks out while the view reports no image rect.
                case R.id.btn_video_size_original_size:
                    if (mCropImageView != null) {
                        if ( mCropImageView.getWholeImageRect()==null ) break;
                        int w = mCropImageView.getWholeImageRect().width();
                        int h = mCropImageView.getWholeImageRect().height();
                        mCropImageView.setAspectRatio(w, h);
                    }
                    break;
            }
        });

    }

    /**
     * Also resets the crop shape to rectangle. Nulling cropLayout makes the next addCrop build a
     * new panel.
     */
    private void delCrop() {
        if (cropLayout != null) {
            cutoutContent.removeView(cropLayout);
            mCropImageView.setCropShape(CropImageView.CropShape.RECTANGLE);
        }
        cropLayout = null;
    }

    /**
     * Builds the panel only when none exists, so tapping the shape button again changes nothing.
     * The crop panel is dropped first.
     */
    private void addCutoutShape() {
        // 创建形状布局
        if (shapeLayout == null) {
            delCrop();
            shapeLayout = new CutoutShapeLayout(this);
            cutoutContent.removeAllViews();
            cutoutContent.addView(shapeLayout);

            // Each tap parses the item's shape file into a ShapePath and frees the aspect ratio
            // before applying the shape.
            shapeLayout.setOnItemClickListener((view, position, item) -> {
                WBImageRes imageRes = (WBImageRes) item;
                String shapeFileName = imageRes.getImageFileName();
                ShapePath shapePath = new ShapePath(this, shapeFileName);
                shapePath.parse();
                mCropImageView.setFixedAspectRatio(false);
                mCropImageView.setShapePath(shapePath);
            });
        }
    }

    private void delCutoutShape() {
        if (shapeLayout != null) {
            cutoutContent.removeView(shapeLayout);
            mCropImageView.setCropShape(CropImageView.CropShape.RECTANGLE);
        }
        shapeLayout = null;
    }

    /**
     * Only bitmap results are used. When the result carries a Uri, cropBitmap stays null and the
     * method returns. An error shows a toast with its message instead.
     */
    private void handleCropResult(CropImageView.CropResult result) {
        if (result.getError() == null) {
            Bitmap cropBitmap = null;
            if (result.getUri() == null) {

                // The current crop shape picks the mask: rectangle keeps the bitmap, oval uses
                // toOvalBitmap, and shape uses toShapeBitmap with the current path.
                switch (mCropImageView.getCropShape()) {
                    case RECTANGLE:
                        cropBitmap = result.getBitmap();
                        break;

                    case OVAL:
                        cropBitmap = CropImage.toOvalBitmap(result.getBitmap());
                        break;

                    case SHAPE:
                        cropBitmap = CropImage.toShapeBitmap(this, result.getBitmap(), mCropImageView.getShapePath());
                        break;
                }
            }
            if (cropBitmap == null) return;

            // cropBitmap is reassigned, so the lambda needs this effectively final copy.
            Bitmap bitmapToSave = cropBitmap;
            Thread thread = new Thread(() -> {
                File file = null;
                String FilePath = PlayerConfig.cacheDir;
                // The path is external storage, then cacheDir, then diySticker.
                String path = Environment.getExternalStorageDirectory().getPath() + "/" + FilePath + "/diySticker";
                file = new File(path);
                // mkdirs' result is not checked here. A failed write is caught by the existence
                // and length check below.
                if (!file.exists())
                    file.mkdirs();

                long time = System.currentTimeMillis();
                // The millisecond time goes into the name and into the add time, so saves made in
                // different milliseconds get different files.
                String outName = "diy_" + time + ".png";
                directory = path + "/" + outName;

                putBitmapToPath(directory, bitmapToSave);
                // The bitmap is recycled once written, so nothing may use it afterwards.
                bitmapToSave.recycle();

                File outFile = new File(directory);
                // A missing or empty file counts as a failure. The toast is posted to the main
                // thread because this is the worker thread.
                if (!outFile.exists() || outFile.length() == 0) {
                    handler.post(() -> Toast.makeText(this, "Image save failed", Toast.LENGTH_LONG).show());
                    return;
                }

                // Asks the media scanner to index the new PNG.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(outFile));
                getApplicationContext().sendBroadcast(intent);

                ImgStickerRes imgStickerRes = new ImgStickerRes();
                imgStickerRes.setContext(getApplicationContext());
                imgStickerRes.setName(outName);
                // 缓存文件存储路径的类型
                imgStickerRes.setImageType(WBRes.LocationType.CACHE);
                imgStickerRes.setIconType(WBRes.LocationType.CACHE);
                // The same file serves as both image and icon.
                imgStickerRes.setImageFileName(directory);
                imgStickerRes.setIconFileName(directory);
                imgStickerRes.setGroupName("diySticker");
                // Half the screen width, rounded: 1080 gives 540.
                imgStickerRes.setShowWidth(Math.round(DensityUtil.getScreenWidth(getApplicationContext()) * 0.5F));
                imgStickerRes.setAddTime(time);
                list.clear();
                list.add(imgStickerRes);
                // Setting the result and finishing happen on the main thread.
                handler.post(() -> openActivity());
            });
            thread.start();
        } else {
            Toast.makeText(this, "Image crop failed: " + result.getError().getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * PNG is lossless, so the quality value 90 has no effect. Errors are printed and the partial
     * file is deleted, so the caller can check that the file exists.
     */
    private void putBitmapToPath(String path, Bitmap bitmap) {
        try {
            synchronized (bitmap) {
                FileOutputStream fos = new FileOutputStream(path);
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            new File(path).delete();
        }
    }

    /**
     * Draws the back icon mirrored. The -1 x scale flips it and the translate by width shifts it
     * back into view, so a pixel at x lands at width - x.
     */
    private void setScaleBack() {
        ImageView imageView = findViewById(R.id.cutout_back);

        Bitmap bmpOriginal = BitmapFactory.decodeResource(getResources(), R.mipmap.img_back);
        int width = bmpOriginal.getWidth();
        int height = bmpOriginal.getHeight();

        Bitmap bmpReverse = Bitmap.createBitmap(width, height, bmpOriginal.getConfig());
        Canvas canvas = new Canvas(bmpReverse);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        Matrix matrix = new Matrix();
        matrix.setScale(-1, 1);
        matrix.postTranslate(width, 0);
        //左右翻转

        canvas.drawBitmap(bmpOriginal, matrix, paint);

        imageView.setImageBitmap(bmpReverse);
    }

    public void iniCropImage() {
        mCropImageView.setOnSetImageUriCompleteListener((view, uri, error) -> {
        });

        // Each completed crop is routed to handleCropResult.
        mCropImageView.setOnCropImageCompleteListener((view, result) -> handleCropResult(result));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cutout);
        if (SysConfig.isArabic) setScaleBack();
        final Intent intent = getIntent();
        final String action = intent.getAction();
        final String type = intent.getType();

        // A shared image arrives as EXTRA_STREAM. If that extra is missing, the user is warned and
        // finish is requested.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (imageUri == null) {
                    Toast.makeText(this, R.string.warning_no_image, Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        } else if (intent != null) {
            // Otherwise a "uri" string extra is parsed, if present.
            String urlString = intent.getStringExtra("uri");
            if (urlString != null) {
                imageUri = Uri.parse(urlString);
            }
        }
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so coming back reloads the image into the crop view.
        if (imageUri != null) {
            mCropImageView.setImageUriAsync(imageUri);
        }
    }

    /**
     * The sticker goes through a copy of the list in the static StickerSwap.resList. The result
     * intent carries no data.
     */
    public void openActivity() {
        Intent retIntent = new Intent();
        StickerSwap.resList = new ArrayList<>(list);
        setResult(DIY_STICKER_RESULT, retIntent);
        finish();
    }

}
