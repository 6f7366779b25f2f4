/*
 * Binds a list of saved items into a two-column grid of cards. VideoItemInfo entries show a
 * thumbnail or a music placeholder, and any other entry shows a shared native ad view. One
 * MusicPlayService serves every card: selecting a music card prepares that track and sizes its
 * seek bar, binding an unselected music card stops the service, and the play button toggles
 * playback while a background thread polls progress each second. Tapping an icon moves the single
 * selection index and rebinds the old and new rows. Play, share and confirmed delete actions go to
 * a StudioAdapterListener that the host sets.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.obmedex.proads.onlinemusic.service.MusicPlayService;
import com.pribelio.starglitch.vlogstar.vidvlog.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mobi.alriro.ffplayerlib.bitmap.BitmapCache;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.player.PlayerConfig;

import nobo.svideop.lib.sysutillib.DensityUtil;

public class StudioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private View nativeAdView;
    private List<Object> objectList;
    private Context context;
    private int iconSize;
    /**
     * Index of the one selected card, or -1 when none is selected; each bind compares its position
     * against this value.
     */
    private int seletPos = -1;
    private SimpleDateFormat dateFormat;
    /**
     * Single player shared by every music card; binding a selected music row points it at that
     * row's file.
     */
    private MusicPlayService playService;
    /**
     * Position in the player's time units where playback resumes. It is written by pause() and by
     * seek bar drags, and reset to 0 on a new selection or when playback ends by itself.
     */
    private long pauseTime = 0;
    /**
     * Loop flag for the progress thread: play() sets it, while pause() and stopMusicPlayService()
     * clear it, so the thread exits after at most its current one-second sleep.
     */
    private boolean isPlay = false;
    public StudioAdapter(Context context, List<Object> objectList) {
        this.context = context;
        if(objectList != null) {
            this.objectList = objectList;
        } else {
            this.objectList = new ArrayList<>();
        }

        playService = new MusicPlayService(context);
        dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
        // Half the screen width after 30dp is taken off, for two columns; e.g. 1080px at 3x
        // density gives (1080 - 90) / 2 = 495px.
        iconSize = (DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 30f)) / 2;
    }

    public void setAdView(View adView) {
        this.nativeAdView = adView;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the data get type 2 (filler) and others type 1 (media);
        // onCreateViewHolder receives this value.
        if(position >= objectList.size()) {
            return 2;
        } else {
            return 1;
        }
    }

    public class MediaHolder extends RecyclerView.ViewHolder {
        public RelativeLayout mediaLayout;
        public RelativeLayout selectedLayout;
        public ImageView iconImage;
        public ImageView imgMask;
        public ImageView imgMusic;
        public TextView timeText;
        public RelativeLayout textLayout;
        public FrameLayout adView;
        public ImageView playBtn;
        public ImageView shareBtn;
        public ImageView delBtn;
        public SeekBar musicSeekbar;
        public MediaHolder(View itemView) {
            super(itemView);
            // Card is iconSize wide and five quarters as tall in integer math; with 495 that is
            // 2475 / 4 = 618px.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(iconSize, iconSize * 5/4));
            mediaLayout = itemView.findViewById(R.id.studio_media_layout);
            textLayout = itemView.findViewById(R.id.studio_text_layout);
            adView = itemView.findViewById(R.id.studio_ad_view);
            selectedLayout = itemView.findViewById(R.id.studio_selected_layout);
            iconImage = itemView.findViewById(R.id.img_studio_icon);
            imgMask = itemView.findViewById(R.id.img_studio_mask);
            imgMusic = itemView.findViewById(R.id.img_studio_music_icon);
            musicSeekbar = itemView.findViewById(R.id.musicTimeLine);
            // One square params object is given to the selection overlay, the icon and the mask,
            // so all three stack at iconSize by iconSize.
            RelativeLayout.LayoutParams iconLayoutParam = new RelativeLayout.LayoutParams(iconSize, iconSize);
            selectedLayout.setLayoutParams(iconLayoutParam);
            iconImage.setLayoutParams(iconLayoutParam);
            imgMask.setLayoutParams(iconLayoutParam);
            timeText = itemView.findViewById(R.id.studio_time_text);
            playBtn = itemView.findViewById(R.id.btn_studio_play);
            delBtn = itemView.findViewById(R.id.btn_studio_delete);
            shareBtn = itemView.findViewById(R.id.btn_studio_share);
        }

        /**
         * Holders are reused for both media and ads, so every bind calls either showAD or
         * showMedia to reset visibility.
         */
        public void showAD() {
            mediaLayout.setVisibility(View.GONE);
            textLayout.setVisibility(View.GONE);
            adView.setVisibility(View.VISIBLE);
        }

        public void showMedia() {
            mediaLayout.setVisibility(View.VISIBLE);
            textLayout.setVisibility(View.VISIBLE);
            adView.setVisibility(View.GONE);
        }
    }

    public class FillHolder extends RecyclerView.ViewHolder {
        public FillHolder(View view) {
            super(view);
            // Filler is half the screen width and 90dp tall.
            int w = DensityUtil.getScreenWidth(context) /2;
            int h = DensityUtil.dp2px(context, 90f);
            view.setLayoutParams(new RecyclerView.LayoutParams(w, h));
        }
    }

    @Override

    public void onBindViewHolder(RecyclerView.ViewHolder vh, final int position) {
        if (vh instanceof MediaHolder) {
            final MediaHolder mediaHolder = (MediaHolder) vh;
            // Entries that are not VideoItemInfo are treated as ad slots.
            if(objectList.get(position) instanceof VideoItemInfo) {
                mediaHolder.showMedia();
                VideoItemInfo info = (VideoItemInfo) objectList.get(position);
                if(info != null) {

                    // Clears the old bitmap so a reused holder does not show another item's
                    // picture while the thumbnail request is pending.
                    mediaHolder.iconImage.setImageBitmap(null);
                    if(info.isVideo()) {
                        mediaHolder.imgMusic.setVisibility(View.GONE);
                        mediaHolder.musicSeekbar.setVisibility(View.GONE);
                        mediaHolder.shareBtn.setVisibility(View.VISIBLE);
                        // The callback records on info whether a thumbnail arrived; a null or
                        // recycled bitmap leaves the icon blank.
                        BitmapCache.getInstance().requestBitmap(PlayerConfig.appContext, info.getPath(), (bitmap, isLoading) -> {
                            if(bitmap == null || bitmap.isRecycled()) {
                                info.setReadIcon(false);
                            } else {
                                mediaHolder.iconImage.setImageBitmap(bitmap);
                                info.setReadIcon(true);
                            }
                        });
                    } else {
                        mediaHolder.iconImage.setImageResource(R.mipmap.img_studio_music_bg);
                        mediaHolder.imgMusic.setVisibility(View.VISIBLE);
                        mediaHolder.musicSeekbar.setVisibility(View.VISIBLE);
                        mediaHolder.shareBtn.setVisibility(View.GONE);
                        mediaHolder.musicSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {
                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                                // A drag only stores the target; the player jumps now only if it
                                // is playing, otherwise the next play() seeks there.
                                pauseTime = seekBar.getProgress();
                                if(playService.isPlaying()) {
                                    playService.seekTo(pauseTime);
                                }
                            }
                        });
                    }
                    mediaHolder.timeText.setText(dateFormat.format(info.getAddedTime()));
                    // Clicking a different card stores its bind-time position and rebinds both the
                    // old and new rows, which re-runs the selection branch below; clicking the
                    // selected card does nothing.
                    mediaHolder.iconImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(seletPos != position) {
                                int unPos = seletPos;
                                seletPos = position;

                                notifyItemChanged(unPos);
                                notifyItemChanged(position);
                            }
                        }
                    });
                    mediaHolder.playBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener is told first; for video that is all, while for music
                            // the button toggles the shared player and its icon.
                            if(listener != null) {
                                listener.onPlayBtnClick(info);
                                if(info.isVideo()) {
                                    return;
                                }
                                if(playService.isPlaying()) {
                                    pause();
                                    mediaHolder.playBtn.setImageResource(R.mipmap.img_studio_play);
                                } else {
                                    play();
                                    mediaHolder.playBtn.setImageResource(R.mipmap.img_studio_stop);
                                    // Progress thread: each second it copies the play time into
                                    // this card's seek bar. When the player has stopped by itself,
                                    // it clears isPlay, posts the play icon back and resets
                                    // pauseTime so the next play starts from 0.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            while (isPlay) {
                                                mediaHolder.musicSeekbar.setProgress(playService.getPlayTime());
                                                if (!playService.isPlaying()) {
                                                    isPlay = false;
                                                    // The handler was created with the adapter, so the
                                                    // icon change runs on that thread's looper.
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            mediaHolder.playBtn.setImageResource(R.mipmap.img_studio_play);
                                                        }
                                                    });
                                                    pauseTime = 0;
                                                }
                                                try {
                                                    Thread.sleep(1000);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }).start();
                                }
                            }
                        }
                    });

                    mediaHolder.shareBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(listener != null) {
                                listener.onShareBtnClick(info);
                            }

                        }
                    });

                    mediaHolder.delBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Music that is playing is paused before the confirmation dialog
                            // opens.
                            if(!info.isVideo() && playService.isPlaying()) {
                                pause();
                                mediaHolder.playBtn.setImageResource(R.mipmap.img_studio_play);
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(R.string.studio_dialog_title);
                            builder.setPositiveButton(R.string.studio_dialog_yes, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // On confirm the listener gets the bind-time position; the
                                    // selection is cleared only when a listener is set.
                                    if(listener != null) {
                                        listener.onDelBtnClick(info, position);
                                        seletPos = -1;
                                    }
                                }
                            });
                            builder.setNegativeButton(R.string.studio_dialog_no, null);
                            builder.show();
                        }
                    });

                    // The selected music card points the service at its file, prepares it and uses
                    // its duration as the seek bar maximum, so progress, pauseTime and seekTo
                    // share the player's units.
                    if(position == seletPos) {
                        mediaHolder.imgMask.setSelected(true);
                        mediaHolder.selectedLayout.setVisibility(View.VISIBLE);
                        if(!info.isVideo()) {
                            playService.setCurrentMusicPath(info.getPath());
                            pauseTime = 0;
                            mediaHolder.playBtn.setImageResource(R.mipmap.img_studio_play);
                            mediaHolder.musicSeekbar.setProgress(0);
                            playService.prepare();
                            mediaHolder.musicSeekbar.setMax(playService.getDuration());
                        } else {
                            mediaHolder.playBtn.setImageResource(R.drawable.btn_studio_play_selector);
                        }
                    } else {
                        mediaHolder.imgMask.setSelected(false);
                        mediaHolder.selectedLayout.setVisibility(View.GONE);
                        // This stops the shared player whenever any unselected music card binds,
                        // including during scrolling, not only when that card loses the selection.
                        if(!info.isVideo()) {
                            mediaHolder.musicSeekbar.setProgress(0);
                            stopMusicPlayService();
                        }
                    }
                }
            } else {
                mediaHolder.showAD();
                // The single ad view is moved between holders: its current parent is emptied with
                // removeAllViews before it is added here. When no ad view is set, the slot stays
                // empty.
                if(nativeAdView != null) {
                    ViewGroup parent = (ViewGroup) nativeAdView.getParent();
                    if(parent != null) {
                        parent.removeAllViews();
                    }
                    mediaHolder.adView.addView(nativeAdView);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return objectList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        RecyclerView.ViewHolder holder;
        // The parameter named position actually receives the view type: 1 inflates a media card,
        // and any other value makes a blank filler view.
        if (position == 1) {
            View view = View.inflate(context, R.layout.studio_list_item, null);
            holder = new MediaHolder(view);
        } else {
            View view = new View(context);
            holder = new FillHolder(view);
        }
        return holder;
    }

    /**
     * Handler bound to the looper of the thread that builds the adapter; the progress thread posts
     * UI changes through it.
     */
    private Handler handler = new Handler();
    /**
     * The flag is set before playback resumes, then the player moves to pauseTime, which is 0
     * after a fresh selection.
     */
    private void play() {
        isPlay = true;
        playService.keepOn();
        playService.seekTo(pauseTime);
    }

    /**
     * Stores where playback stopped so the next play() resumes from there.
     */
    private void pause() {
        isPlay = false;
        playService.pause();
        pauseTime = playService.getPlayTime();
    }

    private StudioAdapterListener listener;

    public void setListener(StudioAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Host callbacks; onDelBtnClick runs only after the user confirms the dialog.
     */
    public interface StudioAdapterListener {
        void onShareBtnClick(VideoItemInfo info);
        void onDelBtnClick(VideoItemInfo info, int pos);
        void onPlayBtnClick(VideoItemInfo info);
    }

    /**
     * Clearing isPlay also ends any running progress thread.
     */
    public void stopMusicPlayService() {
        playService.stop();
        isPlay = false;
    }
}
