package com.misavex.jukecar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.misavex.jukecar.music.MediaPlaybackService;
import com.misavex.jukecar.music.MusicUtils;
import com.misavex.jukecar.player.PlayerApplication;
import com.misavex.jukecar.stub.MediaProvider;
import com.misavex.jukecar.stub.MediaScanner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * What the device hands the app under Robolectric: the media provider and scanner stand-ins, and
 * the playback service's binder for bindService. Also starts each run in standalone mode, since
 * the app's static state outlives one test.
 */
public class AppHost {

	public static MediaPlaybackService install() {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		MediaScanner.register(app);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		MediaPlaybackService playback = Robolectric.setupService(MediaPlaybackService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlaybackService.class),
				playback.onBind(null));
		MusicUtils.sService = null;
		PlayerApplication.isStandalonePlayer = true;
		PlayerApplication.isHostPlayer = false;
		PlayerApplication.isClientPlayer = false;
		PlayerApplication.playerMode = "Standalone";
		PlayerApplication.userName = null;
		PlayerApplication.myAdapter = null;
		PlayerApplication.arrayListRequestedPlayList = null;
		PlayerApplication.hostPlaylistVersion = -1;
		return playback;
	}

	/** A song file in storage and its row in the media library; returns its id. */
	public static long addSong(String title, String artist, String album) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory(), "Music/" + title + ".mp3");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), title.getBytes());
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
		values.put(MediaStore.Audio.Media.TITLE, title);
		values.put(MediaStore.Audio.Media.ARTIST, artist);
		values.put(MediaStore.Audio.Media.ALBUM, album);
		values.put(MediaStore.Audio.Media.DURATION, 1000);
		Uri uri = RuntimeEnvironment.getApplication().getContentResolver()
				.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		return ContentUris.parseId(uri);
	}

	/** The hotspot state as the system's sticky broadcast tells it. */
	public static void hotspot(boolean on) {
		RuntimeEnvironment.getApplication().sendStickyBroadcast(
				new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", on ? 13 : 11));
	}

	/** Joined to a Wi-Fi network whose DHCP gateway is this machine. */
	public static void wifiToThisMachine() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED));
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = 0x0100007f; // 127.0.0.1
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The activity that the given one started last, built and shown, or null. */
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return intent == null || intent.getComponent() == null ? null : show(intent);
	}

	/** Builds and shows the activity that the intent names, as the system would. */
	public static Activity show(Intent intent) {
		try {
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
					intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
