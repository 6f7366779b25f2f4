/*
 * Lists the tracks of one OnlineJsonManage category and lets each row be previewed, downloaded or
 * used. Previews run on a single-thread executor: each tap sets playingPos on the main thread, and
 * the queued task starts the player only if playingPos still matches, so quick taps collapse to
 * the last one. Downloads run on their own thread through a shared OkHttpClient and write a part
 * file, which is renamed into the music folder. The thread then posts back to the main thread to
 * record the saved path, add the track to OnlineMusicManager through OnlineMusicSwap, and rebind
 * the rows. Using a saved track stores a clone in OnlineSoundActivity.musicRes and finishes the
 * activity with the DownloadMusicFragment.AUDIO result.
 */
package com.obmedex.proads.onlinemusic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obmedex.proads.onlinemusic.resources.OnlineJsonManage;
import com.obmedex.proads.onlinemusic.resources.OnlineMusicManager;
import com.obmedex.proads.onlinemusic.service.MusicPlayService;
import com.obmedex.proads.onlinemusic.utils.OnlineMusicSwap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import mobi.alriro.ffplayerlib.player.PlayerConfig;
import mobi.alriro.ffplayerlib.resource.MusicRes;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One category of online music. Tapping a row plays its preview (the saved file once there is
 * one); its button downloads the track to &lt;ext&gt;/&lt;cacheDir&gt;/onlineMusic/&lt;name&gt;.mp3
 * and adds it to the Download tab, and once saved, uses it for the video.
 */
public class OnlineMusicItemFragment extends Fragment {

    /**
     * Argument key for the serialized category: getInstance writes it and onCreateView reads it,
     * so the category comes back when the fragment is re-created.
     */
    private static final String KEY_MANAGE = "manage";

    private OnlineJsonManage manage;
    private MusicPlayService playService;
    /**
     * Player calls run here in order, since preparing a stream waits for the network.
     */
    private final ExecutorService playerThread = Executors.newSingleThreadExecutor();
    /**
     * Row whose preview is active, or -1; written on the main thread and read by player tasks,
     * hence volatile.
     */
    private volatile int playingPos = -1;
    private ItemAdapter adapter;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Built by the first download and reused after that; onDestroy cancels its calls.
     */
    private OkHttpClient client;

    public static Fragment getInstance(OnlineJsonManage manage) {
        OnlineMusicItemFragment fragment = new OnlineMusicItemFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_MANAGE, manage);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without arguments manage stays null and the list shows no rows.
        manage = getArguments() == null ? null : (OnlineJsonManage) getArguments().getSerializable(KEY_MANAGE);
        View view = inflater.inflate(R.layout.fragment_music_list, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ItemAdapter();
        recyclerView.setAdapter(adapter);
        playService = new MusicPlayService(getContext());
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPreview();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (client != null) {
            // Cancels running download calls, which then end as failed downloads and delete their
            // part files.
            client.dispatcher().cancelAll();
        }
        // Tasks already queued still run, but stopPreview and togglePreview check isShutdown and
        // queue nothing more, since execute would throw a RejectedExecutionException.
        playerThread.shutdown();
    }

    private MusicRes getRes(int position) {
        return (MusicRes) manage.getRes(position);
    }

    private boolean isSaved(MusicRes res) {
        // A track counts as saved only when its native path is set and that file exists.
        return res.getMusicNativePath() != null && new File(res.getMusicNativePath()).exists();
    }

    private void stopPreview() {
        // Clearing playingPos first makes any queued start task for the old row skip itself.
        playingPos = -1;
        final MusicPlayService service = playService;
        // stop is queued behind any pending start on the same thread, so a start that is still
        // preparing cannot run after it.
        if (service != null && !playerThread.isShutdown()) {
            playerThread.execute(new Runnable() {
                @Override
                public void run() {
                    service.stop();
                }
            });
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void togglePreview(final int position) {
        // Tapping the playing row only stops it; any other row stops the current preview and
        // starts its own.
        if (position == playingPos) {
            stopPreview();
            return;
        }
        stopPreview();
        MusicRes res = getRes(position);
        // A saved track plays from its file; otherwise it is streamed from its URL.
        final String source = isSaved(res) ? res.getMusicNativePath() : res.getUrLPath();
        // Leaves playingPos at -1 when there is nothing to play or the executor is gone.
        if (source == null || playerThread.isShutdown()) {
            return;
        }
        playingPos = position;
        adapter.notifyDataSetChanged();
        final MusicPlayService service = playService;
        playerThread.execute(new Runnable() {
            @Override
            public void run() {
                // Skips itself when a later tap has changed playingPos; start releases any old
                // player, prepares the source and plays from the beginning.
                if (playingPos == position) {
                    service.setCurrentMusicPath(source);
                    service.start();
                }
            }
        });
    }

    private File musicDir() {
        return new File(Environment.getExternalStorageDirectory().getPath() + "/" + PlayerConfig.cacheDir + "/onlineMusic");
    }

    /**
     * Downloads into a part file beside the music folder, so the folder only ever holds whole
     * tracks, then moves it in.
     */
    private void download(final MusicRes res) {
        // A second tap while downloading, or a track with no URL, does nothing.
        if (res.isDownloadIng() || res.getUrLPath() == null) {
            return;
        }
        // The saved-music list scans the folder once when first built; build it before the new
        // file lands so the track is not listed twice.
        OnlineMusicManager.getInstance();
        // Marked before the thread starts, so the row shows Downloading and repeated taps return
        // early until the main-thread callback clears the flag.
        res.setDownloadIng(true);
        adapter.notifyDataSetChanged();
        if (client == null) {
            client = new OkHttpClient.Builder().connectTimeout(35, TimeUnit.SECONDS).readTimeout(35, TimeUnit.SECONDS).build();
        }
        final File dir = musicDir();
        final File out = new File(dir, res.getMusicName() + ".mp3");
        // The part file sits in the parent of the music folder, so a half-written file never
        // appears inside onlineMusic.
        final File part = new File(dir.getParentFile(), res.getMusicName() + ".mp3.part");
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                // try-with-resources closes the response, and with it the body stream, on every
                // path.
                try (Response response = client.newCall(new Request.Builder().url(res.getUrLPath()).build()).execute()) {
                    if (response.isSuccessful() && response.body() != null) {
                        // mkdirs also creates the parent folder that holds the part file.
                        dir.mkdirs();
                        InputStream in = response.body().byteStream();
                        try (OutputStream os = new FileOutputStream(part)) {
                            byte[] buffer = new byte[8192];
                            int len;
                            while ((len = in.read(buffer)) > 0) {
                                os.write(buffer, 0, len);
                            }
                        }
                        // An empty body or a failed rename counts as failure, and the part file is
                        // deleted below.
                        ok = part.length() > 0 && part.renameTo(out);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!ok) {
                    part.delete();
                }
                final boolean saved = ok;
                // The result is applied on the main thread, where the MusicRes state and the
                // adapter are changed.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        res.setDownloadIng(false);
                        if (saved) {
                            // Setting the native path makes isSaved true, so the row button turns
                            // into Use.
                            res.setMusicNativePath(out.getAbsolutePath());
                            // addListdata picks the track up from OnlineMusicSwap.resList, so the
                            // list has to be set just before the call.
                            OnlineMusicSwap.resList = Collections.singletonList(res);
                            OnlineMusicManager.getInstance().addListdata();
                        } else if (getContext() != null) {
                            Toast.makeText(getContext(), R.string.om_download_failed, Toast.LENGTH_SHORT).show();
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Same as the Download tab's use: the whole track, handed back through
     * OnlineSoundActivity.musicRes.
     */
    private void use(MusicRes res) {
        stopPreview();
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The whole track is used, with a range from 0 to its total time.
        res.setStartTime(0);
        res.setEndTime(res.getMusicTotalTime());
        try {
            // Hands over a separate object, so later changes to this row's MusicRes fields do not
            // alter the result.
            OnlineSoundActivity.musicRes = res.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // The result Intent is empty; the track travels in the static field set above.
        activity.setResult(DownloadMusicFragment.AUDIO, new Intent());
        activity.finish();
    }

    private class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.Holder> {
        /**
         * Formats a millisecond count in GMT as a duration: 95000 shows as 01:35.
         */
        private final SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");

        ItemAdapter() {
            formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.om_music_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            MusicRes res = getRes(position);
            holder.name.setText(res.getMusicName());
            // The previewing row gets the highlighted background; stopPreview and togglePreview
            // rebind all rows when it changes.
            holder.itemView.setBackgroundResource(position == playingPos ? R.color.bg_bar : R.color.bg_dark);
            holder.time.setText(formatter.format(res.getMusicTotalTime()));
            holder.action.setVisibility(View.VISIBLE);
            if (res.isDownloadIng()) {
                holder.action.setText(R.string.om_downloading);
            } else {
                holder.action.setText(isSaved(res) ? R.string.om_use : R.string.om_download);
            }
        }

        @Override
        public int getItemCount() {
            // A missing category shows as an empty list.
            return manage == null ? 0 : manage.getCount();
        }

        class Holder extends RecyclerView.ViewHolder {
            final TextView name;
            final TextView time;
            final TextView action;

            Holder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.om_item_name);
                time = itemView.findViewById(R.id.om_item_time);
                action = itemView.findViewById(R.id.om_item_action);
                itemView.findViewById(R.id.om_item_head).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignores taps on a holder whose position is no longer valid (-1).
                        if (getAdapterPosition() >= 0) {
                            togglePreview(getAdapterPosition());
                        }
                    }
                });
                action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = getAdapterPosition();
                        if (pos < 0) {
                            return;
                        }
                        MusicRes res = getRes(pos);
                        // Matches the button label: Use once saved, Download otherwise; while a
                        // download runs the tap reaches download, which returns at once.
                        if (isSaved(res)) {
                            use(res);
                        } else {
                            download(res);
                        }
                    }
                });
            }
        }
    }
}
