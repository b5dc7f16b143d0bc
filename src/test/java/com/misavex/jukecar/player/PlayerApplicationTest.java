/*
 * Robolectric tests of PlayerApplication's static helpers and state, and of the
 * AllSongsListAdapter row binding. Each test runs after AppHost.install and drives one area
 * directly, reading results back from Robolectric shadows: onCreate's folders, icon, scan
 * broadcast and tracker; connect against a JDK HttpServer; the host-name popup; the device name
 * from ShadowBuild; data files; and the mode name. Static fields such as isHostPlayer are set and
 * read directly rather than passed in.
 */
package com.misavex.jukecar.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.misavex.jukecar.AppHost;
import com.misavex.jukecar.R;
import com.misavex.jukecar.music.AlbumBrowserActivity;
import com.misavex.jukecar.music.MusicBrowserActivity;
import com.misavex.jukecar.music.MusicUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

/** PlayerApplication's start, host name, files, HTTP and mode name; the song list's rows. */
@RunWith(RobolectricTestRunner.class)
public class PlayerApplicationTest {

	private final PlayerApplication app = (PlayerApplication) RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		AppHost.install();
	}

	@Test
	public void onCreateSetsPathsIconClearsReceivingFolderAndScansStorage() throws Exception {
		// A file inside JukecarReceiving makes the folder non-empty, so the exists() check below
		// proves onCreate removes the folder together with its contents.
		File storage = Environment.getExternalStorageDirectory();
		File received = new File(storage, "JukecarReceiving/old.mp3");
		received.getParentFile().mkdirs();
		received.createNewFile();
		// onCreate is called by hand, and every check after it reads its effects.
		app.onCreate();
		assertEquals(storage + "/JukecarData/", PlayerApplication.DataDirPath);
		assertEquals(96, PlayerApplication.mDefaultSongIcon.getBitmap().getWidth());
		assertFalse(received.getParentFile().exists());
		// Index 0 means the scan must be the first broadcast the application sent.
		Intent scan = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		// The scan targets the whole storage root as a file: URI, not a single file.
		assertEquals(Uri.parse("file://" + storage), scan.getData());
		assertSame(app.getDefaultTracker(), app.getDefaultTracker());
		// Only checks that sending a built event hit does not throw.
		app.getDefaultTracker().send(new HitBuilders.EventBuilder().setCategory("Click").setAction("Test").build());
	}

	@Test
	public void connectReturnsBodyOnlyForOk() throws Exception {
		// Port 0 lets the system pick a free port, which is read back into base.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Only /ok answers 200; other paths get 404 with the same body, so a null result shows
			// connect drops the bodies of non-200 answers.
			int status = exchange.getRequestURI().getPath().equals("/ok") ? 200 : 404;
			exchange.sendResponseHeaders(status, 2);
			exchange.getResponseBody().write("hi".getBytes());
			exchange.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			assertEquals("hi", PlayerApplication.connect(base + "/ok"));
			assertNull(PlayerApplication.connect(base + "/missing"));
		} finally {
			// Stopped in finally so a failed assertion still frees the port; the last check relies
			// on the server being gone, showing a refused connection also gives null.
			server.stop(0);
		}
		assertNull(PlayerApplication.connect(""));
		assertNull(PlayerApplication.connect(base + "/ok"));
	}

	/**
	 * Opens the popup on a, types name, presses OK and runs the posted work; playlisttab is the
	 * tab id later found stored as the "activetab" preference.
	 */
	private void hostName(Activity a, String name) {
		PlayerApplication.showHostNamePopup(a, a, R.id.playlisttab);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the toasts and activity starts posted by the click handler
		// run before the caller's assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void hostNamePopupTakesOneToTwentyCharactersAndOpensTheTab() throws Exception {
		ShadowBuild.setManufacturer("LGE");
		ShadowBuild.setModel("Nexus 5");
		// Without an accepted name, the maker and model are joined by a space: "LGE" and "Nexus 5"
		// give "LGE Nexus 5".
		assertEquals("LGE Nexus 5", PlayerApplication.getHostName(app));
		Activity a = Robolectric.buildActivity(MusicBrowserActivity.class).setup().get();
		// 21 letters is one over the limit, so this gets the too-long toast.
		hostName(a, "Abcdefghijklmnopqrstu");
		assertEquals(app.getString(R.string.large_host_name), ShadowToast.getTextOfLatestToast());
		// Spaces and quotes alone are invalid, and neither rejection changes the stored name.
		hostName(a, " \"\" ");
		assertEquals(app.getString(R.string.invalid_host_name), ShadowToast.getTextOfLatestToast());
		assertEquals("LGE Nexus 5", PlayerApplication.getHostName(app));

		// A valid name without a hotspot stores the name, leaves host mode off and opens
		// AlbumBrowserActivity with the playlist tab active.
		hostName(a, "Bus Two");
		assertEquals(app.getString(R.string.configure_hotspot), ShadowToast.getTextOfLatestToast());
		assertEquals("Bus Two", PlayerApplication.getHostName(app));
		assertFalse(PlayerApplication.isHostPlayer);
		assertEquals(AlbumBrowserActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(R.id.playlisttab, MusicUtils.getIntPref(a, "activetab", -1));

		AppHost.hotspot(true);
		// The surrounding spaces and quotes are stripped, leaving exactly 20 letters, the longest
		// accepted; host mode turns on asynchronously, hence the wait.
		hostName(a, " \"Abcdefghijklmnopqrst\" ");
		AppHost.await(() -> PlayerApplication.isHostPlayer);
		assertEquals("Abcdefghijklmnopqrst", PlayerApplication.getHostName(app));
		assertEquals("Host - Abcdefghijklmnopqrst", PlayerApplication.playerMode);
	}

	@Test
	public void deviceNameCapitalizesAndAvoidsRepeatingMaker() {
		// A model that already starts with the maker, as "HTC One" does, does not repeat it.
		ShadowBuild.setManufacturer("HTC");
		ShadowBuild.setModel("HTC One");
		assertEquals("HTC One", PlayerApplication.getDeviceName());
		// A lowercase maker is capitalised: "samsung" and "SM-1" give "Samsung SM-1".
		ShadowBuild.setManufacturer("samsung");
		ShadowBuild.setModel("SM-1");
		assertEquals("Samsung SM-1", PlayerApplication.getDeviceName());
	}

	@Test
	public void dataFilesRoundTripAndDeleteIsRecursive() throws Exception {
		PlayerApplication.writeDataToFile("a.txt", "one\ntwo");
		// Reading back ends each line with a newline, so "one\ntwo" returns "one\ntwo\n".
		assertEquals("one\ntwo\n", PlayerApplication.readDataFromJsonFile("a.txt"));
		assertNull(PlayerApplication.readDataFromJsonFile("b.txt"));
		File folder = new File(PlayerApplication.DataDirPath);
		new File(folder, "sub").mkdir();
		new File(folder, "sub/c.txt").createNewFile();
		PlayerApplication.delete(folder);
		assertFalse(folder.exists());
	}

	@Test
	public void modeNamePrefersClientThenHost() {
		// Client is tried first, then host, with "Standalone" as fallback, so isStandalonePlayer
		// itself does not pick the name.
		PlayerApplication.isStandalonePlayer = false;
		assertEquals("Standalone", PlayerApplication.getPlayerModeName());
		PlayerApplication.isStandalonePlayer = true;
		PlayerApplication.isHostPlayer = true;
		assertEquals("Host", PlayerApplication.getPlayerModeName());
		PlayerApplication.isClientPlayer = true;
		assertEquals("Client", PlayerApplication.getPlayerModeName());
	}

	@Test
	public void songListShowsOneRowPerSong() {
		// Parallel lists, one entry per song; the second, third and fourth show as title, artist
		// and duration.
		AllSongsListAdapter adapter = new AllSongsListAdapter(app, new ArrayList<>(Arrays.asList("1", "2")),
				new ArrayList<>(Arrays.asList("One", "Two")), new ArrayList<>(Arrays.asList("Cat", "Dog")),
				new ArrayList<>(Arrays.asList("1000", "2000")));
		assertEquals(2, adapter.getCount());
		android.view.View row = adapter.getView(1, null, null);
		assertEquals("Two", ((TextView) row.findViewById(R.id.tv_song_title)).getText().toString());
		assertEquals("Dog", ((TextView) row.findViewById(R.id.tv_song_artist)).getText().toString());
		assertEquals("2000", ((TextView) row.findViewById(R.id.tv_song_duration)).getText().toString());
		// Passing the row back as convertView reuses it and rebinds it to position 0.
		assertSame(row, adapter.getView(0, row, null));
		assertEquals("One", ((TextView) row.findViewById(R.id.tv_song_title)).getText().toString());
	}
}
