/*
 * Tests MusicUtils against the bound playback service and a three-song library: queue order, host
 * additions, auto shuffle, deletion, the library detail lists and the pref helpers. setUp binds
 * and drains the looper so MusicUtils.sService is set before any test uses it. finishTrack
 * advances the main looper's clock so that the playing track ends and the service moves on.
 */
package com.misavex.jukecar.music;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;

import com.misavex.jukecar.AppHost;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The playback queue and the library as MusicUtils reads them; its pref writes. */
@RunWith(RobolectricTestRunner.class)
public class MusicUtilsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private long one, two, three;

	@Before
	public void setUp() throws Exception {
		AppHost.install();
		// Binding completes only when the looper runs, which is why the idle call follows.
		MusicUtils.bindToService(app, null);
		shadowOf(Looper.getMainLooper()).idle();
		one = AppHost.addSong("One", "Cat", "Blue");
		two = AppHost.addSong("Two", "Cat", "Red");
		three = AppHost.addSong("Three", "Dog", "Red");
	}

	private static void finishTrack() {
		// Each call is treated by the tests as one track finishing; 1100 ms is enough for a track
		// to end here.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
	}

	@Test
	public void newPlaylistPlaysInOrderAndHostAdditionsQueueBehind() throws Exception {
		IMediaPlaybackService s = MusicUtils.sService;
		MusicUtils.playNewPlaylist(app, new ArrayList<Long>(Arrays.asList(two, one)));
		assertEquals(two, s.getAudioId());
		assertEquals("Two", s.getTrackName());
		assertTrue(s.isPlaying());

		// A host addition goes to the end of the queue without interrupting the current song:
		// [two, one] becomes [two, one, three].
		MusicUtils.addToCurrentPlaylistByHost(app, new long[] { three });
		assertEquals(two, s.getAudioId());
		assertArrayEquals(new long[] { two, one, three }, s.getQueue());
		finishTrack();
		assertEquals(one, s.getAudioId());
		// The second and third calls end one and then three; with the queue used up, playback
		// stops.
		finishTrack();
		finishTrack();
		assertFalse(s.isPlaying());

		// Adding to a queue that has ended starts the new song at once.
		MusicUtils.addToCurrentPlaylistByHost(app, new long[] { one });
		assertEquals(one, s.getAudioId());
		assertTrue(s.isPlaying());
		MusicUtils.doPause();
		assertFalse(s.isPlaying());
		MusicUtils.clearQueue();
		// An empty queue reports -1 as the audio id.
		assertEquals(-1, s.getAudioId());
	}

	@Test
	public void autoShuffleRefillsFromLibraryUntilReset() throws Exception {
		IMediaPlaybackService s = MusicUtils.sService;
		// Shuffle mode 2 is the auto shuffle the test name refers to: with no playlist set, songs
		// keep coming from the library for four tracks in a row.
		s.setShuffleMode(2);
		for (int i = 0; i < 4; i++) {
			assertTrue(s.isPlaying());
			assertTrue(List.of(one, two, three).contains(s.getAudioId()));
			finishTrack();
		}
		// After the reset no more songs are added, so playback stops within three track ends.
		MusicUtils.resetMediaPlaybackSettings();
		finishTrack();
		finishTrack();
		finishTrack();
		assertFalse(s.isPlaying());
	}

	@Test
	public void deleteTracksLeavesQueueLibraryAndStorage() throws Exception {
		MusicUtils.playNewPlaylist(app, new ArrayList<Long>(Arrays.asList(one, two)));
		// List 1 of the media details holds file paths; its first entry is expected to be song
		// One's file.
		File file = new File(MusicUtils.getAllMediaDetails(app).get(1).get(0));
		assertTrue(file.exists() && MusicUtils.isAudioFilePresent(app, one + ""));
		// Deleting removes the file, the library row and the queue entry, and moves playback on to
		// two.
		MusicUtils.deleteTracks(app, new long[] { one }, false);
		assertFalse(file.exists());
		assertFalse(MusicUtils.isAudioFilePresent(app, one + ""));
		assertArrayEquals(new long[] { two }, MusicUtils.sService.getQueue());
		assertEquals(two, MusicUtils.sService.getAudioId());
		assertEquals(2, MusicUtils.getAllMediaDetails(app).get(0).size());
	}

	@Test
	public void detailsReadTheLibrary() throws Exception {
		List<ArrayList<String>> media = MusicUtils.getAllMediaDetails(app);
		// The media details come as eight parallel lists: index 2 holds titles in title order, and
		// index 4 holds the matching artists.
		assertEquals(8, media.size());
		assertEquals(List.of("One", "Three", "Two"), media.get(2));
		assertEquals(List.of("Cat", "Dog", "Cat"), media.get(4));
		List<ArrayList<String>> albums = MusicUtils.getAllAlbumDetails(app);
		assertEquals(List.of("Blue", "Red"), albums.get(2));
		// The album song counts are "1" for Blue and "2" for Red; both artist count lists read [2,
		// 1] for Cat and Dog.
		assertEquals(List.of("1", "2"), albums.get(4));
		List<ArrayList<String>> artists = MusicUtils.getAllArtistDetails(app);
		assertEquals(List.of("Cat", "Dog"), artists.get(1));
		assertEquals(List.of("2", "1"), artists.get(2));
		assertEquals(List.of("2", "1"), artists.get(3));
		assertTrue(MusicUtils.isAnySongsAvailable(app));
		assertFalse(MusicUtils.isAudioFilePresent(app, "99"));
	}

	@Test
	public void prefSettersWriteThroughSharedPreferencesCompat() {
		MusicUtils.setStringPref(app, "userName", "Ann");
		MusicUtils.setIntPref(app, "activetab", 7);
		MusicUtils.setBooleanPref(app, "IsFirstRun", false);
		assertEquals("Ann", MusicUtils.getStringPref(app, "userName", null));
		assertEquals(7, MusicUtils.getIntPref(app, "activetab", 0));
		assertFalse(MusicUtils.getBooleanPref(app, "IsFirstRun", true));

		SharedPreferences prefs = app.getSharedPreferences("other", 0);
		// SharedPreferencesCompat.apply also works on a preferences file other than the one the
		// MusicUtils setters use.
		SharedPreferencesCompat.apply(prefs.edit().putString("k", "v"));
		assertEquals("v", prefs.getString("k", null));
	}
}
