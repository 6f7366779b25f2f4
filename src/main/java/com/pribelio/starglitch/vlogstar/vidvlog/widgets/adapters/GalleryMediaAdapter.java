/*
 * Binds a MediaStore cursor to a grid of thumbnail cells, one per row. newView inflates each cell
 * and wires its cut and preview buttons. Those buttons read the cursor position stored in a view
 * tag and pass it to OnSelectedClickListener. newView also records each holder so release() can
 * free the bitmaps later. bindView turns the row into a video or photo Uri according to mMediaType
 * and loads the thumbnail through IconBitmapPool only when the Uri differs from the one already
 * shown. It then numbers any cell whose MediaStore _ID appears in
 * GallerySeletedAdapter.videoManageSelect. A separate list of selected MediaItem objects is kept
 * for the selection queries.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets.adapters;

import androidx.cursoradapter.widget.CursorAdapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.media.picker.MediaItem;
import com.media.picker.MediaOptions;
import com.media.picker.utils.MediaUtils;
import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.utils.IconBitmapPool;

import mobi.alriro.ffplayerlib.bitmap.BitmapUtil;
import mobi.alriro.ffplayerlib.bitmap.BitmapUtil.OnBitmapCropListener;

import java.util.ArrayList;
import java.util.List;

import nobo.svideop.lib.sysutillib.DensityUtil;
import nobo.svideop.lib.view.image.IgnoreRecycleImageView;

public class GalleryMediaAdapter extends CursorAdapter {

    /**
     * Each callback receives the cursor position that bindView stored in the clicked view's tag.
     */
    public interface OnSelectedClickListener {
        void selectedClick(Uri uri);
        void onPreview(int pos);
        void onClickCutListener(int position);
    }

    private Handler handler = new Handler();
    //项的高度
    private int mItemHeight = 0;
    private int mNumColumns = 0;
    /**
     * bindView builds video Uris for 1 and photo Uris for any other value; the selection sync
     * treats 2 as photos and 1 as videos.
     */
    private int mMediaType;
    private MediaOptions mMediaOptions;
    // 已选的media
    private List<MediaItem> mMediaListSelected;
    private IconBitmapPool iconBitmapPool;
    /**
     * Holds every holder newView creates, so release() can recycle their bitmaps.
     */
    private List<ViewHolder> holderList;

    private OnSelectedClickListener selectedClickListener;

    public void setSelectedClickListener(OnSelectedClickListener onSelectedClickListener){
        this.selectedClickListener = onSelectedClickListener;
    }

    public GalleryMediaAdapter(Context context, Cursor c, int flags, int mediaType, int numColumns, MediaOptions mediaOptions) {
        // Passes a null selection list; setMediaSelectedList supplies the real one later.
        this(context, c, flags, null, mediaType, numColumns, mediaOptions);
    }


    public GalleryMediaAdapter(Context context, Cursor c, int flags, List<MediaItem> selected, int mediaType, int numColumns, MediaOptions mediaOptions) {
        super(context, c, flags);
        mMediaType = mediaType;
        mMediaOptions = mediaOptions;
        int screenWidth = DensityUtil.getScreenWidth(context);
        int mSpacing = DensityUtil.dip2px(context, 10);

        int itemWidth = (screenWidth - mSpacing) / 3;
        mNumColumns = numColumns;
        this.iconBitmapPool = IconBitmapPool.getSingleton();
        this.holderList = new ArrayList<>();
    }

    /**
     * Returns true only when it emptied the list. Other media types, and types that allow several
     * items, return false and leave the list untouched.
     */
    private boolean syncMediaSelectedAsOptions() {
        // clear the current selection when the media type allows only one item
        if (mMediaType == 2) {
            if (!mMediaOptions.canSelectMultiplePhotos()) {
                mMediaListSelected.clear();
                return true;
            }
        } else if (mMediaType == 1) {
            if (!mMediaOptions.canSelectMultipleVideos()) {
                mMediaListSelected.clear();
                return true;
            }
        }
        return false;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The holder was attached as the view's tag in newView.
        final ViewHolder holder = (ViewHolder) view.getTag();
        final Uri uri;
        if (mMediaType == 1)
            uri = MediaUtils.getVideoUri(cursor);
        else
            uri = MediaUtils.getPhotoUri(cursor);

        // The padding is reset on every bind because a reused view may last have shown the final
        // row with its 350dp bottom padding.
        int padding = DensityUtil.dip2px(context, 1);
        holder.itemView.setPadding(padding, padding, padding, padding);
        // the last item gets a large bottom padding
        if (cursor.getPosition() >= (cursor.getCount() - 1)) {
            holder.itemView.setPadding(padding, padding, padding, DensityUtil.dip2px(context, 350));
        }
        // Rebinding a cell that already shows this Uri keeps its bitmap and skips a new request.
        if (!uri.equals(holder.showUri)) {
            holder.showUri = uri;

            holder.iconImage.setImageBitmap(null);
            if (iconBitmapPool.getBitmap(context, holder.showUri, new OnBitmapCropListener() {

                @Override
                public void onBitmapCropFinish(Bitmap bitmap) {
                    // The view may have been rebound to another row before loading finished, so
                    // the bitmap is drawn only if the holder still shows this Uri.
                    if (holder.showUri != null && holder.showUri.equals(uri) && bitmap != null &&
                            !bitmap.isRecycled()) {
                        holder.iconImage.setImageBitmap(bitmap);
                    }
                }
            })) {
                // When getBitmap returns true, every row is rebound. Rows whose Uri is unchanged
                // skip reloading thanks to the check above.
                this.notifyDataSetChanged();
            }

        }

        // The number and cut button start hidden and are shown below only for selected rows.
        holder.textNumber.setVisibility(View.GONE);
        holder.imgVideoCut.setVisibility(View.GONE);
        // Clicks read these tags to learn which cursor row they belong to.
        holder.imgVideoCut.setTag(R.id.tag_first_id, cursor.getPosition());
        holder.playVideo.setTag(R.id.tag_first_id, cursor.getPosition());

        // The selection is matched by MediaStore _ID against the shared static list, and the label
        // is the 1-based order. For example, a row matching the third entry shows "3".
        for (int i = 0 ; i < GallerySeletedAdapter.videoManageSelect.size(); i++) {
            if (getId(cursor) == GallerySeletedAdapter.videoManageSelect.get(i).getId()) {
                holder.textNumber.setVisibility(View.VISIBLE);
                holder.textNumber.setText(String.valueOf(i+1));
                holder.imgVideoCut.setVisibility(View.VISIBLE);
                break;
            }
        }

    }

    /**
     * Reads the _ID column of the cursor's current row; getColumnIndexOrThrow throws
     * IllegalArgumentException if the column is absent.
     */
    public int getId(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
    }

    public List<MediaItem> getMediaSelectedList() {
        return mMediaListSelected;
    }
    public int getNumColumns() {
        return mNumColumns;
    }

    public boolean hasSelected() {
        return mMediaListSelected.size() > 0;
    }

    /**
     * A null Uri is never selected; otherwise items are compared with Uri.equals.
     */
    public boolean isSelected(Uri uri) {
        if (uri == null) {
            return false;
        }
        for (MediaItem mediaItem : mMediaListSelected) {
            if (mediaItem.getUri().equals(uri)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        holder.itemView = View.inflate(context, R.layout.item_gallery_media, null);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.itemView.setLayoutParams(params);

        holder.mediaLayout = holder.itemView.findViewById(R.id.studio_media_layout);
        holder.textLayout = holder.itemView.findViewById(R.id.studio_text_layout);

        holder.adView = holder.itemView.findViewById(R.id.studio_ad_view);

        holder.totalTime = holder.itemView.findViewById(R.id.video_time_text);
        holder.iconImage = holder.itemView.findViewById(R.id.img_studio_icon);
        holder.imgMask = holder.itemView.findViewById(R.id.img_studio_mask);
        holder.textNumber = holder.itemView.findViewById(R.id.text_number);
        holder.imgVideoCut = holder.itemView.findViewById(R.id.img_video_cut);
        holder.timeText1 = holder.itemView.findViewById(R.id.studio_time_text1);
        holder.playVideo = holder.itemView.findViewById(R.id.play_video);

        holder.totalTime.setVisibility(View.GONE);
        // Returning false leaves the touch unconsumed, so it continues to the views behind.
        holder.textNumber.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        holder.imgVideoCut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so setSelectedClickListener must
                // run before any click.
                int cu = (int) v.getTag(R.id.tag_first_id);
                selectedClickListener.onClickCutListener(cu);
            }
        });

        holder.playVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int cu = (int) v.getTag(R.id.tag_first_id);
                selectedClickListener.onPreview(cu);
            }
        });

        holder.itemView.setTag(holder);
        holderList.add(holder);
        return holder.itemView;
    }

    /**
     * Recycles the thumbnail of every holder created so far and forgets them; views still on
     * screen lose their images.
     */
    public void release() {
        for (ViewHolder viewHolder : holderList) {
            BitmapUtil.recycleImageView(viewHolder.iconImage);
        }
        holderList.clear();
    }

    /**
     * Does nothing when the height is unchanged; otherwise it stores the height and rebinds all
     * rows.
     */
    public void setItemHeight(int height) {
        if (height == mItemHeight) {
            return;
        }
        mItemHeight = height;
        notifyDataSetChanged();
    }

    /**
     * For single-select types the list is cleared first, so only the new item remains. An item
     * already present, by equals, is not added again. No rebind is triggered.
     */
    public void setMediaSelected(MediaItem mediaItem) {
        syncMediaSelectedAsOptions();
        if (!mMediaListSelected.contains(mediaItem)) {
            mMediaListSelected.add(mediaItem);
        }
    }

    /**
     * Keeps the caller's list itself, so later changes through either reference are shared.
     */
    public void setMediaSelectedList(List<MediaItem> mediaItemList) {
        mMediaListSelected = mediaItemList;
        notifyDataSetChanged();
    }

    public void setMediaType(int mediaType) {
        mMediaType = mediaType;
    }

    public void setNumColumns(int numColumns) {
        mNumColumns = numColumns;
    }

    public boolean isSelected(MediaItem mediaItem) {
        return mMediaListSelected.contains(mediaItem);
    }

    public class ViewHolder {
        public View itemView;

        public RelativeLayout textLayout , mediaLayout;

        public FrameLayout adView ;

        public IgnoreRecycleImageView iconImage;

        public TextView totalTime, textNumber, timeText1;

        /**
         * The Uri whose thumbnail this cell currently shows or awaits; both bindView and the load
         * callback compare against it.
         */
        Uri showUri;
        public ImageView imgMask, imgVideoCut;

        public View playVideo;
    }
}
