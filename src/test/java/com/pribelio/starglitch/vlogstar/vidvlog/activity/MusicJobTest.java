/*
 * Drives the editor's music tools end to end through Robolectric and checks what lands in the
 * project. Each test builds an EditorRun, opens a project from two colour clips, taps the bottom
 * bar, follows the activity the editor starts, and then hands that activity's result back to the
 * editor. The two online tests point MusicSysConfig.onlineMusicApi at a local MusicServer before
 * the online screen opens, and stop the server in a finally block. Assertions read the resulting
 * MusicPart and the project's volumes.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obmedex.proads.onlinemusic.OnlineSoundActivity;
import com.obmedex.proads.onlinemusic.utils.MusicSysConfig;
import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.TestMedia;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.EditMaterialView;

import java.io.File;

import mobi.alriro.ffplayerlib.core.MusicPart;
import mobi.alriro.ffplayerlib.core.Project;

import musicserver.MusicServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Music from the editor's bottom bar: a device track with a range, an online track, the volume. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MusicJobTest {

    @Test
    public void deviceTrackWithARangeGoesOnTheMusicRow() throws Exception {
        EditorRun run = new EditorRun();
        File song = TestMedia.audio(run.dir, "song.mp3", 660, 8);
        run.open("red", "blue");
        // The song is written before the editor opens and registered in the media store after, so
        // it is in place before the finder is started.
        TestMedia.register(run.app, song, "audio", "audio/mpeg", 8000);

        run.click(R.id.btn_music);
        run.click(R.id.btn_music_add);
        run.click(R.id.layout_music_localmusic);
        // The editor only records the started intent. run.follow builds the finder from it, and
        // run.handBack later returns the finder's result against this same intent.
        Intent started = shadowOf(run.editor).getNextStartedActivity();
        MusicFinderActivity finder = run.follow(MusicFinderActivity.class, started);
        finder.findViewById(R.id.btn_my_music).performClick();
        EditorRun.idle();
        EditorRun.musicRow(finder.getWindow().getDecorView(), "song.mp3").findViewById(R.id.om_item_head).performClick();
        EditorRun.idle();
        // The range's right handle dragged to the middle keeps the first half of the track.
        View range = EditorRun.musicRow(finder.getWindow().getDecorView(), "song.mp3").findViewById(R.id.om_item_range);
        EditorRun.draw(range);
        // The touch lands 8 dp inside the right edge. At xhdpi the density is 2, so that is 16 px
        // in from the width.
        float handle = range.getWidth() - finder.getResources().getDisplayMetrics().density * 8;
        EditorRun.drag(range, handle, range.getHeight() / 2f, range.getWidth() / 2f);
        finder.findViewById(R.id.btn_share).performClick();
        EditorRun.idle();
        run.handBack(started, finder);

        Project project = run.project();
        assertEquals(1, project.getMusicParts().size());
        MusicPart music = project.getMusicParts().get(0);
        assertEquals(song.getPath(), music.getMusicRes().getMusicNativePath());
        assertEquals(0, music.getAudioPart().getStartTime());
        // The end should be half of the 8000 the duration check expects. The 300 of slack covers
        // the handle being grabbed off its exact edge.
        assertEquals(4000, music.getAudioPart().getEndTime(), 300);
        // The source duration is divided by 1000 before comparing, so it is held in a unit a
        // thousand times finer than the part's start and end times.
        assertEquals(8000, music.getAudioPart().getAudioSource().getDuration() / 1000, 100);
        // Only the audio range is trimmed. The part itself on the music row still stretches to the
        // end of the project.
        assertEquals(project.getDuration(), music.getEndTime());
        EditMaterialView row = (EditMaterialView) run.panel();
        assertSame(music, row.getSelectPart());

        // The music end of the volume bar silences the music, the video end the clips' sound.
        run.click(R.id.img_music_sounds);
        assertEquals(0f, project.getMusicVolume(), 0.01f);
        assertEquals(1f, project.getVideoVolume(), 0.01f);
        // Each end of the bar sets both volumes, so tapping the video end brings the music back to
        // 1 as it silences the clips.
        run.click(R.id.img_video_sounds);
        assertEquals(1f, project.getMusicVolume(), 0.01f);
        assertEquals(0f, project.getVideoVolume(), 0.01f);
    }

    @Test
    public void onlineTrackIsDownloadedFromTheServerAndUsed() throws Exception {
        EditorRun run = new EditorRun();
        MusicServer server = new MusicServer();
        File track = TestMedia.audio(run.dir, "web.mp3", 520, 6);
        server.addTrack("Sunny Walk", track, 6000, TestMedia.photo(run.dir, "cover.png", "yellow", 32, 32));
        server.start();
        try {
            // Has to be set before the online screen opens so that its requests reach the local
            // server.
            MusicSysConfig.onlineMusicApi = server.baseUrl();
            Intent started = openOnlineMusic(run);
            OnlineSoundActivity online = run.follow(OnlineSoundActivity.class, started);
            View screen = online.getWindow().getDecorView();
            // The Featured tab lists the track once the API's pages have answered.
            run.waitFor(() -> EditorRun.musicRow(screen, "Sunny Walk") != null);
            // The first tap on the action starts the download. The same button's label changes to
            // the "use" text once the file is saved, and a second tap then uses it.
            EditorRun.musicRow(screen, "Sunny Walk").findViewById(R.id.om_item_action).performClick();
            String use = online.getString(R.string.om_use);
            run.waitFor(() -> use.equals(((TextView) EditorRun.musicRow(screen, "Sunny Walk")
                    .findViewById(R.id.om_item_action)).getText().toString()));
            EditorRun.musicRow(screen, "Sunny Walk").findViewById(R.id.om_item_action).performClick();
            EditorRun.idle();
            assertTrue(online.isFinishing());
            run.handBack(started, online);

            MusicPart music = run.project().getMusicParts().get(0);
            assertEquals("Sunny Walk", music.getMusicRes().getMusicName());
            File saved = new File(music.getMusicRes().getMusicNativePath());
            // The downloaded file is stored in a folder named onlineMusic. Its byte count has to
            // equal the served file's.
            assertEquals("onlineMusic", saved.getParentFile().getName());
            assertEquals(track.length(), saved.length());
            assertEquals(6000, music.getAudioPart().getEndTime());
            assertEquals(6000, music.getAudioPart().getAudioSource().getDuration() / 1000, 100);
        } finally {
            server.stop();
        }
    }

    @Test
    public void onlineListAnsweredWithErrorsSaysSo() throws Exception {
        EditorRun run = new EditorRun();
        MusicServer server = new MusicServer();
        server.start();
        try {
            // No page is found there, so every request is answered 404.
            MusicSysConfig.onlineMusicApi = server.baseUrl() + "/gone";
            OnlineSoundActivity online = run.follow(OnlineSoundActivity.class, openOnlineMusic(run));
            // The spinner hides once the failed pages return. Only then is the no-internet message
            // checked.
            run.waitFor(() -> online.findViewById(R.id.prpgress_ll).getVisibility() == View.GONE);
            assertEquals(View.VISIBLE, online.findViewById(R.id.txt_online_on_internet).getVisibility());
        } finally {
            server.stop();
        }
    }

    /**
     * Opens the editor with two clips and goes music, add, online. It returns the intent the
     * editor started without launching it, so the caller decides how to follow it.
     */
    private static Intent openOnlineMusic(EditorRun run) throws Exception {
        run.open("red", "blue");
        run.click(R.id.btn_music);
        run.click(R.id.btn_music_add);
        run.click(R.id.layout_online_music);
        return shadowOf(run.editor).getNextStartedActivity();
    }
}
