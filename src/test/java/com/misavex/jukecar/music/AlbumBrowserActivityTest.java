/*
 * Checks the tab screen's four lists against a library of three songs, and how the bars move
 * between screens. Each test builds the landing activity, either activates a tab directly or
 * clicks a bar button, and then follows the started activity with shown(). It reads the rows
 * through rows(). The "mainactivetab" and "activetab" prefs pick which screen the landing forwards
 * to.
 */
package com.misavex.jukecar.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.misavex.jukecar.AppHost;
import com.misavex.jukecar.R;
import com.misavex.jukecar.player.AllSongsListAdapter;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tab screen's four lists, and the main bar and tab bar moving between screens. */
@RunWith(RobolectricTestRunner.class)
public class AlbumBrowserActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Ids returned by AppHost.addSong, used to build a play queue in a chosen order.
	 */
	private long one, two, three;

	/**
	 * Artists Cat (two songs) and Dog (one); albums Blue (one) and Red (two); so artist and album
	 * lists each have two rows.
	 */
	@Before
	public void setUp() throws Exception {
		AppHost.install();
		one = AppHost.addSong("One", "Cat", "Blue");
		two = AppHost.addSong("Two", "Cat", "Red");
		three = AppHost.addSong("Three", "Dog", "Red");
	}

	/**
	 * Gets the activity that from started, then drains the main looper so its list adapter is
	 * filled before rows are read.
	 */
	private static Activity shown(Activity from) {
		Activity next = AppHost.next(from);
		shadowOf(Looper.getMainLooper()).idle();
		return next;
	}

	/**
	 * Collects the first visible text of each adapter row. Song rows are layouts, so their title
	 * view is looked up; every other adapter is expected to return a TextView row directly, or the
	 * cast fails.
	 */
	private static ArrayList<String> rows(Activity tabs) {
		ArrayList<String> rows = new ArrayList<String>();
		ListAdapter adapter = ((android.app.ListActivity) tabs).getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView first = (TextView) (adapter instanceof AllSongsListAdapter
					? adapter.getView(i, null, null).findViewById(R.id.tv_song_title) : adapter.getView(i, null, null));
			rows.add(first.getText().toString());
		}
		return rows;
	}

	/**
	 * Each call builds a fresh landing screen, so tabs are tested independently of any earlier
	 * screen.
	 */
	private Activity tab(int id) {
		Activity landing = Robolectric.buildActivity(MusicBrowserActivity.class).setup().get();
		MusicUtils.activateTab(landing, id);
		return shown(landing);
	}

	@Test
	public void eachTabListsItsItems() throws Exception {
		assertEquals(Arrays.asList("Cat", "Dog"), rows(tab(R.id.artisttab)));
		assertEquals(Arrays.asList("Blue", "Red"), rows(tab(R.id.albumtab)));
		Activity songs = tab(R.id.songtab);
		// The songs tab sorts by title, so the order is One, Three, Two rather than insertion
		// order.
		assertEquals(Arrays.asList("One", "Three", "Two"), rows(songs));
		assertTrue(songs.findViewById(R.id.songtab).isSelected());

		// The queue tab keeps play order, Three then One, and its title view shows the song
		// playing first.
		MusicUtils.playNewPlaylist(app, new ArrayList<Long>(Arrays.asList(three, one)));
		Activity queue = tab(R.id.playlisttab);
		assertEquals(Arrays.asList("Three", "One"), rows(queue));
		assertEquals("Three", ((TextView) queue.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void personalOpensSavedTabAndUnknownTabFallsBackToArtists() {
		// With "personal" saved as the main tab, the landing forwards straight to the saved list
		// tab, here albums, with the personal button selected.
		MusicUtils.setIntPref(app, "mainactivetab", R.id.personal);
		MusicUtils.setIntPref(app, "activetab", R.id.albumtab);
		Activity albums = shown(Robolectric.buildActivity(MusicBrowserActivity.class).setup().get());
		assertEquals(Arrays.asList("Blue", "Red"), rows(albums));
		assertTrue(albums.findViewById(R.id.personal).isSelected());

		// An id that is not one of the list tabs, here the jukebox button, is expected to fall
		// back to the artists list.
		MusicUtils.setIntPref(app, "activetab", R.id.jukebox);
		assertEquals(Arrays.asList("Cat", "Dog"), rows(shown(Robolectric.buildActivity(MusicBrowserActivity.class).setup().get())));
	}

	@Test
	public void barsSwitchScreensAndKeepPrefs() {
		Activity landing = Robolectric.buildActivity(MusicBrowserActivity.class).setup().get();
		// The pref is set before the click so that the personal button opens the songs tab and its
		// three rows.
		MusicUtils.setIntPref(app, "activetab", R.id.songtab);
		landing.findViewById(R.id.personal).performClick();
		Activity songs = shown(landing);
		assertEquals(R.id.personal, MusicUtils.getIntPref(app, "mainactivetab", -1));
		assertEquals(3, rows(songs).size());

		// Each bar click is expected to save its choice: the tab bar writes "activetab" and the
		// main bar writes "mainactivetab".
		songs.findViewById(R.id.albumtab).performClick();
		Activity albums = shown(songs);
		assertEquals(R.id.albumtab, MusicUtils.getIntPref(app, "activetab", -1));
		assertEquals(Arrays.asList("Blue", "Red"), rows(albums));

		// Choosing jukebox returns to the landing screen but leaves "activetab" at albums for the
		// next visit to personal.
		albums.findViewById(R.id.jukebox).performClick();
		Activity jukebox = shown(albums);
		assertTrue(jukebox instanceof MusicBrowserActivity);
		assertTrue(jukebox.findViewById(R.id.jukebox).isSelected());
		assertEquals(R.id.jukebox, MusicUtils.getIntPref(app, "mainactivetab", -1));
		assertEquals(R.id.albumtab, MusicUtils.getIntPref(app, "activetab", -1));
	}
}
