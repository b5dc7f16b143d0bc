/*
 * Drives the landing screen through its three modes (standalone, host and client), the reset back
 * to standalone, the name checks, the overlay and auto shuffle. Mode state lives in static
 * PlayerApplication fields and the bound MusicUtils.sService, and the tests read those directly.
 * Robolectric's shadows record started activities and services, toasts and dialogs. Shadow
 * started-activity and started-service lists are consumed in order. A test that reads the next
 * started activity must therefore drain any earlier one first.
 */
package com.misavex.jukecar.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.misavex.jukecar.AppHost;
import com.misavex.jukecar.R;
import com.misavex.jukecar.player.PlayerApplication;
import com.misavex.jukecar.player.PlayerService;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The landing screen, the three modes, the reset, the tabs and auto shuffle. */
@RunWith(RobolectricTestRunner.class)
public class MusicBrowserActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The playback service AppHost.install returns, bound directly in the auto shuffle test.
	 */
	private MediaPlaybackService playback;
	/**
	 * Only the join test creates a PlayerService here; tearDown destroys it so it does not outlive
	 * that test.
	 */
	private ServiceController<PlayerService> host;

	@Before
	public void setUp() {
		playback = AppHost.install();
	}

	@After
	public void tearDown() {
		if (host != null) {
			host.destroy();
		}
	}

	/**
	 * Drains the main looper after setup so work posted during creation runs before the test looks
	 * at the screen.
	 */
	private MusicBrowserActivity browser(Intent intent) {
		MusicBrowserActivity a = Robolectric.buildActivity(MusicBrowserActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private MusicBrowserActivity landing() {
		return browser(null);
	}

	/**
	 * Types the name and presses the first drawer button, which starts the jukebox as a host.
	 */
	private static void startJukeCar(Activity a, String name) {
		((EditText) a.findViewById(R.id.edittext)).setText(name);
		a.findViewById(R.id.btn_drawer_1).performClick();
	}

	private String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private void assertToast(int resId) {
		assertEquals(app.getString(resId), latestToast());
	}

	/**
	 * Checks both that the tab screen was started and that the chosen tab was saved, since the tab
	 * screen reads "activetab" to pick its list.
	 */
	private static void assertOpenedTab(Activity from, int tab) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(AlbumBrowserActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(tab, MusicUtils.getIntPref(from, "activetab", -1));
	}

	/** The playback service bound, as an earlier screen leaves it, and playing the song. */
	private static void playing(long id) throws Exception {
		// The null callback still binds; the looper must be drained so the connection arrives and
		// sets sService before it is used.
		MusicUtils.bindToService(RuntimeEnvironment.getApplication(), null);
		shadowOf(Looper.getMainLooper()).idle();
		MusicUtils.playNewPlaylist(RuntimeEnvironment.getApplication(), new ArrayList<Long>(Arrays.asList(id)));
		assertTrue(MusicUtils.sService.isPlaying());
	}

	/**
	 * Fakes the activity manager's running-services list so that code which checks whether
	 * PlayerService is running sees it.
	 */
	private void playerServiceRunning() {
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(app, PlayerService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(info));
	}

	/**
	 * Reads the next stopped service recorded by the shadow application, so it needs an earlier
	 * stop of PlayerService.
	 */
	private void assertPlayerServiceStopped() {
		assertEquals(PlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void landingFillsNameShowsOverlayUntilSwipedAwayAndOpensKeyboard() {
		// A saved name fills the field and is copied into PlayerApplication.userName, and the
		// "showOverly" extra shows the quick tour overlay.
		MusicUtils.setStringPref(app, "userName", "Ann");
		MusicBrowserActivity a = browser(new Intent(app, MusicBrowserActivity.class).putExtra("showOverly", true));
		assertEquals("Ann", ((EditText) a.findViewById(R.id.edittext)).getText().toString());
		assertEquals("Ann", PlayerApplication.userName);
		assertTrue(a.findViewById(R.id.jukebox).isSelected());
		assertFalse(a.findViewById(R.id.personal).isSelected());

		View overlay = a.findViewById(R.id.quick_tour_top_layout);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		// A swipe to the right (x from 50 to 250) leaves the overlay, while a swipe to the left
		// (250 to 50) hides it.
		swipe(overlay, 50, 250);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		swipe(overlay, 250, 50);
		assertEquals(View.INVISIBLE, overlay.getVisibility());

		// Tapping the layout around the field, not the field itself, is expected to bring up the
		// soft keyboard.
		a.findViewById(R.id.relativeedittext).performClick();
		assertTrue(shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
	}

	@Test
	public void landingPrefersNameInMemoryAndHidesOverlayWithoutExtra() {
		MusicUtils.setStringPref(app, "userName", "Ann");
		// A name already in memory wins over the saved one, and without the extra the overlay
		// stays hidden.
		PlayerApplication.userName = "Bob";
		MusicBrowserActivity a = landing();
		assertEquals("Bob", ((EditText) a.findViewById(R.id.edittext)).getText().toString());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.quick_tour_top_layout).getVisibility());
	}

	/**
	 * Only a down and an up 100 ms apart, both at y = 100, with no moves between them; the overlay
	 * is expected to judge the direction from the two x values alone.
	 */
	private static void swipe(View v, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	@Test
	public void startJukeCarWithHotspotEntersHostModeAndOpensPlaylist() throws Exception {
		AppHost.hotspot(true);
		MusicBrowserActivity a = landing();
		// Surrounding spaces and quotes are stripped: " \"Ann\" " is saved as "Ann" and gives the
		// mode text "Host - Ann".
		startJukeCar(a, " \"Ann\" ");
		assertTrue(PlayerApplication.isHostPlayer);
		assertFalse(PlayerApplication.isStandalonePlayer || PlayerApplication.isClientPlayer);
		assertEquals("Host - Ann", PlayerApplication.playerMode);
		assertEquals("Ann", MusicUtils.getStringPref(app, "userName", null));
		Intent started;
		// Other services may be started before PlayerService, so this skips them in order until it
		// is found.
		do {
			started = shadowOf(app).getNextStartedService();
		} while (!PlayerService.class.getName().equals(started.getComponent().getClassName()));
		// With an empty library the host still starts, but shows a toast and opens the playlist
		// tab.
		assertToast(R.string.no_song_available_to_play);
		assertOpenedTab(a, R.id.playlisttab);

		AppHost.addSong("One", "Cat", "Blue");
		// Here the landing skips itself and goes straight to the playlist.
		MusicBrowserActivity again = browser(null); // host with hotspot: straight to the playlist
		assertOpenedTab(again, R.id.playlisttab);
		// The adapter's activity is set to the new screen before startJukeBox uses it. Choice 1,
		// host, while already host only shows a toast.
		PlayerApplication.myAdapter.setActivity(again, R.id.playlisttab);
		PlayerApplication.myAdapter.startJukeBox(1, "Ann");
		assertToast(R.string.currently_in_host);
	}

	@Test
	public void startJukeCarRejectsMissingOrLongNames() {
		AppHost.hotspot(true);
		MusicBrowserActivity a = landing();
		// A blank name, and the prompt text itself, both count as no name.
		startJukeCar(a, "  ");
		assertToast(R.string.enter_your_name);
		startJukeCar(a, app.getString(R.string.enter_your_name));
		assertToast(R.string.enter_your_name);
		// Eleven letters are rejected but still saved, and the mode stays standalone.
		// "\"Abcdefghij\"" is twelve characters but ten once its quotes are stripped, so it is
		// accepted and makes a host.
		startJukeCar(a, "Abcdefghijk");
		assertToast(R.string.large_user_name);
		assertEquals("Abcdefghijk", MusicUtils.getStringPref(app, "userName", null));
		assertTrue(PlayerApplication.isStandalonePlayer);
		startJukeCar(a, "\"Abcdefghij\"");
		assertTrue(PlayerApplication.isHostPlayer);
	}

	@Test
	public void startJukeCarWithoutHotspotAsksForIt() {
		// With no hotspot the wireless settings screen is opened for a result with request code
		// 888.
		MusicBrowserActivity a = landing();
		startJukeCar(a, "Ann");
		assertToast(R.string.configure_hotspot);
		ShadowActivity.IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.intent.getAction());
		assertEquals(888, settings.requestCode);
		assertTrue(PlayerApplication.isStandalonePlayer);
	}

	@Test
	public void joinJukeCarFindsHostThroughGatewayAndBecomesClient() throws Exception {
		// The created PlayerService plays the host here and reports the name saved under
		// "host_name".
		app.getSharedPreferences("jukeCar", 0).edit().putString("host_name", "Bus").commit();
		host = Robolectric.buildService(PlayerService.class).create();
		AppHost.wifiToThisMachine();
		// A song is playing before the join, so the test can check that becoming a client stops
		// local playback.
		playing(AppHost.addSong("One", "Cat", "Blue"));
		MusicBrowserActivity a = landing();

		a.findViewById(R.id.btn_drawer_2).performClick();
		// The host search finishes asynchronously, so the test polls until the client flag is set.
		AppHost.await(() -> PlayerApplication.isClientPlayer);
		assertFalse(PlayerApplication.isStandalonePlayer || PlayerApplication.isHostPlayer);
		assertEquals("Client - Bus", PlayerApplication.playerMode);
		// The host is reached through the Wi-Fi gateway, which AppHost points at this machine, on
		// port 8000.
		assertEquals("http://127.0.0.1:8000", PlayerApplication.serverUrl);
		assertFalse(MusicUtils.sService.isPlaying());
		assertEquals(View.VISIBLE, a.findViewById(R.id.nowplaying).getVisibility());
		assertOpenedTab(a, R.id.playlisttab);

		// Choice 2, client, while already client only shows a toast.
		PlayerApplication.myAdapter.startJukeBox(2, null);
		assertToast(R.string.currently_in_client);
	}

	@Test
	public void joinJukeCarWithoutHostKeepsMode() throws Exception {
		// Wi-Fi is up but no PlayerService exists, so the search ends with a "host not found"
		// toast, the mode is unchanged, and nothing is started.
		AppHost.wifiToThisMachine();
		MusicBrowserActivity a = landing();
		a.findViewById(R.id.btn_drawer_2).performClick();
		AppHost.await(() -> app.getString(R.string.host_not_found).equals(latestToast()));
		assertTrue(PlayerApplication.isStandalonePlayer);
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void joinJukeCarOffWifiAsksForIt() {
		MusicBrowserActivity a = landing();
		a.findViewById(R.id.btn_drawer_2).performClick();
		assertToast(R.string.configure_wifi);
		assertEquals("com.android.settings.wifi.WifiSettings",
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(PlayerApplication.isStandalonePlayer);
	}

	/**
	 * A reset must stop PlayerService, clear the host details and the queue, put
	 * clientPlaylistVersion back to -1, keep the landing buttons, and show the "connection lost"
	 * dialog.
	 */
	private void assertResetToStandalone(MusicBrowserActivity a) throws Exception {
		assertPlayerServiceStopped();
		assertTrue(PlayerApplication.isStandalonePlayer);
		assertFalse(PlayerApplication.isHostPlayer || PlayerApplication.isClientPlayer);
		assertEquals("Standalone", PlayerApplication.playerMode);
		assertEquals(0, PlayerApplication.arrayListHostDetails.size());
		assertEquals(-1L, PlayerApplication.clientPlaylistVersion);
		assertEquals(0, MusicUtils.sService.getQueue().length);
		assertTrue(a.findViewById(R.id.btn_drawer_1) != null);
		assertEquals(app.getString(R.string.juke_box_conn_lost),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void hostWithoutHotspotIsResetToStandalone() throws Exception {
		// Host flags are set by hand, but AppHost.hotspot is never turned on, so the landing finds
		// a host without a hotspot and resets.
		playing(AppHost.addSong("One", "Cat", "Blue"));
		PlayerApplication.isStandalonePlayer = false;
		PlayerApplication.isHostPlayer = true;
		PlayerApplication.clientPlaylistVersion = 5;
		playerServiceRunning();
		MusicBrowserActivity a = landing();
		assertResetToStandalone(a);
	}

	@Test
	public void resetOnErrorDropsClientMode() throws Exception {
		AppHost.wifiToThisMachine();
		PlayerApplication.isStandalonePlayer = false;
		PlayerApplication.isClientPlayer = true;
		playerServiceRunning();
		MusicBrowserActivity client = landing();
		assertOpenedTab(client, R.id.playlisttab);
		// The reset reaches the landing as a new intent carrying "shouldReset", and feeding that
		// intent to a fresh browser performs it.
		PlayerApplication.resetApplicationOnError(client);
		Intent reset = shadowOf(client).getNextStartedActivity();
		assertTrue(reset.getBooleanExtra("shouldReset", false));
		assertResetToStandalone(browser(reset));
	}

	@Test
	public void autoShufflePlaysLibrarySongs() throws Exception {
		long one = AppHost.addSong("One", "Cat", "Blue");
		long two = AppHost.addSong("Two", "Dog", "Red");
		// The extra is the string "true", not a boolean.
		browser(new Intent(app, MusicBrowserActivity.class).putExtra("autoshuffle", "true"));
		// Binding directly to the service from AppHost.install shows that auto shuffle queued both
		// library songs and plays one of them.
		IMediaPlaybackService service = IMediaPlaybackService.Stub.asInterface(playback.onBind(null));
		assertTrue(service.isPlaying());
		assertEquals(2, service.getQueue().length);
		assertTrue(service.getAudioId() == one || service.getAudioId() == two);
	}

	@Test
	public void standaloneFromHostStopsServiceClearsQueueAndHostLists() throws Exception {
		AppHost.hotspot(true);
		MusicBrowserActivity a = landing();
		startJukeCar(a, "Ann");
		playing(AppHost.addSong("One", "Cat", "Blue"));
		PlayerApplication.arrayListHostName.add("Bus");
		playerServiceRunning();
		// Drains the playlist screen that startJukeCar opened, so the final assertOpenedTab sees
		// the one opened by startJukeBox.
		shadowOf(a).getNextStartedActivity();

		// Choice 0, standalone, from host mode stops PlayerService, clears the queue and the found
		// host names, and reopens the playlist tab.
		PlayerApplication.myAdapter.startJukeBox(0, null);
		assertPlayerServiceStopped();
		assertTrue(PlayerApplication.isStandalonePlayer);
		assertFalse(PlayerApplication.isHostPlayer || PlayerApplication.isClientPlayer);
		assertEquals("Standalone", PlayerApplication.playerMode);
		assertEquals(0, MusicUtils.sService.getQueue().length);
		assertEquals(0, PlayerApplication.arrayListHostName.size());
		assertOpenedTab(a, R.id.playlisttab);
	}
}
