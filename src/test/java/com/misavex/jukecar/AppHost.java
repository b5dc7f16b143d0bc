package com.misavex.jukecar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.misavex.jukecar.music.MediaPlaybackService;
import com.misavex.jukecar.music.MusicUtils;
import com.misavex.jukecar.player.PlayerApplication;
import com.misavex.jukecar.stub.MediaProvider;
import com.misavex.jukecar.stub.MediaScanner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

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
