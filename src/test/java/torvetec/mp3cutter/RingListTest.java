/*
 * Checks the sound list screen through its adapter and views. Each test gets a freshly set-up
 * activity, builds rows on demand and clicks their icons, then reads the activity's player, items
 * and selected fields and the shadows of the player and drawables. The helpers always rebuild a
 * row from the adapter, so every read sees the state left by the last click.
 */
package torvetec.mp3cutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class RingListTest {
    private ActivityController<Ring_List> controller;
    private Ring_List activity;
    private ListView list;

    @Before
    public void launch() throws Exception {
        Device.setUp();
        controller = Robolectric.buildActivity(Ring_List.class).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.myring_list);
    }

    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private String text(int position, int id) {
        return text(row(position), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void play(int position) {
        row(position).findViewById(R.id.myring_list_play).performClick();
    }

    private int playIcon(int position) {
        // The shadow reports which drawable resource the play icon's background was made from,
        // which tells goplay from gopause.
        return shadowOf(row(position).findViewById(R.id.myring_list_play).getBackground()).getCreatedFromResId();
    }

    private int playingRows() {
        int playing = 0;
        // Counts items flagged as playing; the tests expect one while a sound plays and zero after
        // it stops.
        for (Object item : activity.items) {
            playing += ((RingItem) item).isPlaying() ? 1 : 0;
        }
        return playing;
    }

    @Test
    public void listShowsEverySoundWithItsOwnLength() {
        assertEquals(35, list.getAdapter().getCount());
        assertEquals("Morning Bell", text(0, R.id.myring_list_name));
        assertEquals("00:02", text(0, R.id.myring_list_time));
        assertEquals("Chirp", text(34, R.id.myring_list_name));
        // Row 34's length differs from row 0's, so this checks that rows at both ends of the list
        // read their own entries.
        assertEquals("01:10", text(34, R.id.myring_list_time));
    }

    @Test
    public void lengthsReadTheSameInAHalfHourTimeZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Kolkata is UTC+5:30, so a length formatted as a time of day in the default zone would
        // gain 30 minutes and read 30:02 instead of 00:02.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            // launch builds a second activity under the new zone, and the finally restores the
            // zone for the tests that follow.
            launch();
            assertEquals("00:02", text(0, R.id.myring_list_time));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void playIconPlaysOneSoundAtATime() {
        play(3);
        MediaPlayer first = activity.player;
        assertTrue(first.isPlaying());
        assertTrue(first.isLooping());
        assertEquals(R.raw.a5, shadowOf(first).getSourceResId());
        assertEquals(R.drawable.gopause, playIcon(3));

        // Another row's icon releases the first player (END) before starting a new one, so only
        // one item stays flagged.
        play(5);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(R.raw.a8, shadowOf(activity.player).getSourceResId());
        assertEquals(R.drawable.goplay, playIcon(3));
        assertEquals(R.drawable.gopause, playIcon(5));
        assertEquals(1, playingRows());

        // Tapping the playing row again stops it and leaves no player at all.
        play(5);
        assertNull(activity.player);
        assertEquals(R.drawable.goplay, playIcon(5));
        assertEquals(0, playingRows());
    }

    @Test
    public void rowTapStopsPlaybackAndSelectsTheRow() {
        play(0);
        // Unlike the play icon, a row tap stops playback and records the tapped item as selected;
        // row 2 is Old Phone.
        list.performItemClick(row(2), 2, 2);
        assertNull(activity.player);
        assertEquals(0, playingRows());
        assertEquals("Old Phone.mp3", activity.selected.getName());
    }

    @Test
    public void leavingTheScreenStopsAndReleasesThePlayer() {
        play(1);
        MediaPlayer playing = activity.player;
        // Pausing alone must release the player and reset the icon; the second half checks that
        // stop and destroy release a player started after that.
        controller.pause();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
        assertEquals(0, playingRows());
        assertEquals(R.drawable.goplay, playIcon(1));

        play(1);
        playing = activity.player;
        controller.stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
    }

    @Test
    public void backIconFinishes() {
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nativeAdFillsItsContainer() {
        LinearLayout container = activity.findViewById(R.id.native_ad_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(1, container.getChildCount());
        assertFalse(text(container, R.id.native_ad_title).isEmpty());
        assertEquals(1, ((LinearLayout) container.findViewById(R.id.ad_choices_container)).getChildCount());
    }
}
