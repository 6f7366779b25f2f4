/*
 * Shows the device's photos in a grid and hands a chosen photo to the host through
 * TransferListener. onCreateView inflates the layout and starts a background MediaStore query; the
 * resulting cursor is posted back through handler to showPhotos, which builds the adapter and
 * keeps the cursor in the cursor field. Grid clicks, the adapter's select callback, preview and
 * crop all move that shared cursor to the tapped position and read the photo from it. select looks
 * the photo up again by URI, passes it on and refreshes the grid, and onDestroy releases the
 * adapter, closes the cursor and clears handler.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.framgent;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.media.picker.MediaOptions;
import com.media.picker.utils.MediaUtils;
import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.activity.CuttingImageActivity;
import com.pribelio.starglitch.vlogstar.vidvlog.utils.StarVideoConfig;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.adapters.GalleryMediaAdapter;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.adapters.GallerySeletedAdapter;

import mobi.alriro.ffplayerlib.core.MediaItemInfo;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;

/**
 * 查找图片
 */
public class FindPhotoFragment extends BaseFragment {

    /**
     * Receives each picked photo; this fragment always sends a VideoItemInfo marked as not a
     * video.
     */
    public interface TransferListener {
        void onVideoAndImageSelect(MediaItemInfo item);
    }

    private TransferListener listener;
    private MediaOptions mediaOptions;
    private GridView gridView;
    private View noPhotoText;
    private GalleryMediaAdapter adapter;
    /**
     * Owned by this fragment once showPhotos stores it, shared with the adapter, and closed in
     * onDestroy.
     */
    private Cursor cursor;
    /**
     * Bound to the looper of the thread that constructs the fragment; the loader thread posts
     * through it, and onDestroy sets it to null so a late loader closes its cursor instead of
     * posting.
     */
    private Handler handler = new Handler();

    /**
     * Options and listener are stored straight on the new instance's fields.
     */
    public static FindPhotoFragment newInstance(MediaOptions options, String title, int maxCount, TransferListener listener) {
        FindPhotoFragment fragment = new FindPhotoFragment();
        fragment.mediaOptions = options;
        fragment.listener = listener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_photo, container, false);
        gridView = view.findViewById(R.id.photo_grid_view);
        noPhotoText = view.findViewById(R.id.no_photo_text);
        // The grid position maps directly to a cursor row; with no cursor yet, or a failed move,
        // the click is ignored.
        gridView.setOnItemClickListener((parent, v, position, id) -> {
            if (cursor != null && cursor.moveToPosition(position)) {
                select(MediaUtils.getPhotoUri(cursor));
            }
        });
        // The photos are read off the main thread and shown newest first.
        new Thread() {
            @Override
            public void run() {
                // With no context the fragment is already detached, so the query is skipped and c
                // stays null.
                final Cursor c = getContext() == null ? null : getContext().getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null,
                        MediaStore.Images.Media.DATE_ADDED + " DESC");
                // The field is read once into a local so the null check and the post use the same
                // value even if onDestroy clears it in between.
                final Handler h = handler;
                if (h != null) {
                    h.post(() -> showPhotos(c));
                } else if (c != null) {
                    c.close();
                }
            }
        }.start();
        return view;
    }

    private void showPhotos(Cursor c) {
        // The view may be gone by the time the post runs; the cursor is closed here because
        // nothing else will own it.
        if (getContext() == null || gridView == null) {
            if (c != null) {
                c.close();
            }
            return;
        }
        cursor = c;
        // The empty text shows for a null cursor as well as for a cursor with zero rows.
        noPhotoText.setVisibility(c == null || c.getCount() == 0 ? View.VISIBLE : View.GONE);
        adapter = new GalleryMediaAdapter(getContext(), c, 0, mediaOptions.canSelectPhoto() ? 2 : 1, 3, mediaOptions);
        adapter.setMediaSelectedList(mediaOptions.getMediaListSelected());
        adapter.setSelectedClickListener(new GalleryMediaAdapter.OnSelectedClickListener() {
            @Override
            public void selectedClick(Uri uri) {
                select(uri);
            }

            @Override
            public void onPreview(int pos) {
                // Opens the photo in an outside viewer with read access granted on its URI; if no
                // app can take it, the exception is printed and nothing else happens.
                if (cursor == null || !cursor.moveToPosition(pos)) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(MediaUtils.getPhotoUri(cursor), "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onClickCutListener(int position) {
                if (cursor == null || !cursor.moveToPosition(position)) {
                    return;
                }
                // The crop replaces the selected entry at selectPos with the cropped file.
                int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                // selectPos stays -1 when the photo is not in the shared selection list; for
                // selected ids [12, 40, 7] and id 40 it becomes 1.
                int selectPos = -1;
                for (int i = 0; i < GallerySeletedAdapter.videoManageSelect.size(); i++) {
                    if (GallerySeletedAdapter.videoManageSelect.get(i).getId() == id) {
                        selectPos = i;
                        break;
                    }
                }
                Intent intent = new Intent(getContext(), CuttingImageActivity.class);
                intent.putExtra(StarVideoConfig.CUTTING_PHOTO_KEY, MediaUtils.getPhotoUri(cursor).toString());
                intent.putExtra(StarVideoConfig.SELECT_INDEX_KEY, selectPos);
                // Started through the activity, so the result reaches the host activity's
                // onActivityResult.
                getActivity().startActivityForResult(intent, 7);
            }
        });
        gridView.setAdapter(adapter);
    }

    /**
     * Hands the photo to the host as a MediaItemInfo that is not a video.
     */
    private void select(Uri uri) {
        if (listener == null || getContext() == null) {
            return;
        }
        // The three columns are read back by position 0, 1 and 2, so their order here must match
        // the getInt and getString calls below.
        Cursor c = getContext().getContentResolver().query(uri, new String[]{MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null);
        if (c == null) {
            return;
        }
        // With no row nothing is passed on, but the cursor is still closed and the grid refreshed.
        if (c.moveToFirst()) {
            VideoItemInfo info = new VideoItemInfo();
            info.setId(c.getInt(0));
            info.setPath(c.getString(1));
            info.setName(c.getString(2));
            info.setVideo(false);
            listener.onVideoAndImageSelect(info);
        }
        c.close();
        notifySelectDataSetChanged();
    }

    @Override
    public void notifySelectDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyItemChanged(MediaItemInfo mediaItem) {
        notifySelectDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result, whatever its request code, redraws the grid so the selection marks stay
        // current.
        notifySelectDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.release();
        }
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
        // Drops posts that have not run yet, so showPhotos is not called after destruction.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }
}
