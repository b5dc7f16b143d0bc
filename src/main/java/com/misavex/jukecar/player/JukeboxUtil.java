/*
 * Switches the app among standalone, host and client modes when the user picks a group position,
 * by rewriting the static mode flags, lists and server fields held in PlayerApplication. Call
 * setActivity before startJukeBox, because every branch uses the stored activity for strings,
 * toasts, services and tab refresh. The standalone branch stops PlayerService and clears the
 * queue. The host branch hands off to PlayerApplication.saveHostName once the hotspot is on. The
 * client branch builds a server URL from the gateway address and runs ConnectToServer, which
 * fetches the server's reply off the UI thread and switches to client mode only if a host name
 * parses from it.
 */
package com.misavex.jukecar.player;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.Settings;
import android.widget.Toast;

import com.misavex.jukecar.R;
import com.misavex.jukecar.music.MusicUtils;

import java.util.ArrayList;

public class JukeboxUtil {

	/**
	 * Null until setActivity runs; startJukeBox and ConnectToServer dereference it without a
	 * check.
	 */
	private Activity activity = null;
	/**
	 * Passed to MusicUtils.activateTab after a mode change, so the tab the user was on is
	 * refreshed.
	 */
	private int idOfActiveAtab = -1;
	private final static String TAG = JukeboxUtil.class.getSimpleName();

	/**
	 * Leaves activity null, so setActivity must follow before any call to startJukeBox.
	 */
	public JukeboxUtil(int idOfActiveAtab) {
		LogUtil.i(TAG, "=========================== In JukeboxUtil constructor");
		this.idOfActiveAtab = idOfActiveAtab;
	}

	public void setActivity(Activity activitiy, int idOfActiveAtab) {
		LogUtil.i(TAG, "=========================== In JukeboxUtil in setActivity");
		this.activity = activitiy;
		this.idOfActiveAtab = idOfActiveAtab;
	}

	public void setActiveTab(int idOfActiveAtab) {
		LogUtil.i(TAG, "=========================== In JukeboxUtil setActiveTab");
		this.idOfActiveAtab = idOfActiveAtab;
	}

	/**
	 * Only positions 0, 1 and 2 do anything; any other value returns silently. hostName is used
	 * only by the host branch.
	 */
	public void startJukeBox(int groupPosition, String hostName) {
		
		LogUtil.i(TAG, "@@@@@@@@@@@@@ IN JukeboxUtil.java startJukeBox");

		// if the group position is 0 then it is 'Stand Alone'
		if (groupPosition == 0) {
			LogUtil.i(TAG, "@@@@@@@@@@@@@IN JukeboxUtil.java getGroupView groupPosition = " + groupPosition);
			// The service is stopped whenever it runs, even when the app is already standalone.
			if (new PlayerApplication(activity).isPlayerServiceRunning()) {
				activity.stopService(new Intent(activity, PlayerService.class));
			}
			// The reset runs only when switching from another mode, so picking standalone again
			// keeps the queue and cached server responses.
			if (!PlayerApplication.isStandalonePlayer) {
				PlayerApplication.resetServerresponse();
				LogUtil.i(TAG, "*********************** JukeboxUtil.java setting PlayerApplication.playerMode to standalone");
				PlayerApplication.playerMode = activity.getString(R.string.player_mode_standalone);
				PlayerApplication.isStandalonePlayer = true;
				PlayerApplication.isHostPlayer = false;
				PlayerApplication.isClientPlayer = false;
				MusicUtils.clearQueue();
				MusicUtils.setRemotecontrolClietFalgs();
			}
			// Each standalone pick replaces the host lists with fresh empty ones, dropping host
			// entries gathered earlier.
			PlayerApplication.arrayListHostDetails = new ArrayList<ArrayList<String>>();
			PlayerApplication.arrayListHostName = new ArrayList<String>();
			PlayerApplication.arrayListHostUrl = new ArrayList<String>();
			MusicUtils.activateTab(activity, idOfActiveAtab);
		}
		// if the group position is 1 then it is 'Host'
		else if (groupPosition == 1) {

			LogUtil.i(TAG, "@@@@@@@@@@@@@@@@IN JukeboxUtil.java getGroupView groupPosition = " + groupPosition);
			PlayerApplication.arrayListHostDetails = new ArrayList<ArrayList<String>>();
			PlayerApplication.arrayListHostName = new ArrayList<String>();
			PlayerApplication.arrayListHostUrl = new ArrayList<String>();
			// Host mode needs the hotspot; without it the user is sent to the wireless settings
			// and the activity receives the result under request code 888.
			if (NetworkUtil.isHotspotOn(activity)) {
				if (!PlayerApplication.isHostPlayer) {
					PlayerApplication.saveHostName(activity, hostName, activity, idOfActiveAtab);
				} else {
					Toast.makeText(activity, activity.getString(R.string.currently_in_host), Toast.LENGTH_SHORT).show();
				}

				// this is to check if songs are available to play when starting hot spot
				if (!MusicUtils.isAnySongsAvailable(activity)) {
					Toast.makeText(activity, activity.getString(R.string.no_song_available_to_play), Toast.LENGTH_LONG).show();
				}

			} else {
				Toast.makeText(activity, activity.getString(R.string.configure_hotspot), Toast.LENGTH_SHORT).show();
				activity.startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), 888);
			}

		}
		// if the group position is 2 then it is 'Join Jukecar'
		else if (groupPosition == 2) {
			LogUtil.i(TAG, "@@@@@@@@@@@@@@@@@@IN JukeboxUtil.java getGroupView groupPosition = " + groupPosition);
			// An existing client connection is kept; picking client again only shows a toast.
			if (!PlayerApplication.isClientPlayer) {
				if (NetworkUtil.isNetworkForJukeCar(activity)) {
					String gateWayIpAddress = NetworkUtil.getGatewayIpAddress(activity);
					// A null gateway address ends the branch without any message to the user.
					if (gateWayIpAddress != null) {
						String gateWayUrl = "http://" + gateWayIpAddress + ":8000";
						LogUtil.i(TAG, "Server URL : " + gateWayUrl);
						PlayerApplication.serverUrl = gateWayUrl;
						// Playlist version and now-playing song return to their starting values so
						// nothing from a previous server carries over.
						PlayerApplication.clientPlaylistVersion = -1;
						PlayerApplication.clientNowPlayingSong = null;
						new ConnectToServer().execute();
					}
				} else {
					Toast.makeText(activity, activity.getString(R.string.configure_wifi), Toast.LENGTH_SHORT).show();
					new PlayerApplication(activity).openWifiSettings(activity);
				}
			} else {
				Toast.makeText(activity, activity.getString(R.string.currently_in_client), Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * The dialog is built when the task is constructed, so the activity must already be set. It is
	 * shown in onPreExecute and dismissed at the end of onPostExecute on every path.
	 */
	class ConnectToServer extends AsyncTask<String, Boolean, String> {
		ProgressDialog pdDialog = new ProgressDialog(activity);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pdDialog.setMessage("Connecting ...");
			pdDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			LogUtil.i(TAG, " @@@@@@@@@@@@@@@ PlayerApplication.serverUrl " + PlayerApplication.serverUrl);
			return PlayerApplication.connect(PlayerApplication.serverUrl);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			LogUtil.i(TAG, " @@@@@@@@@@@@@@@@@@@@ server response " + result);
			// A null or empty reply and a reply with no parsable host name both end with the same
			// toast, leaving the previous mode flags untouched.
			if (result != null && result.length() > 0) {
				String serverName = JsonParser.parseHostName(result);
				LogUtil.i(TAG, " @@@@@@@@@@@@@@@@@@@@ server response server host name =  " + serverName);

				if (serverName != null) {
					PlayerApplication.serverName = serverName;

					// The local player service is stopped before the flags switch to client mode.
					if (new PlayerApplication(activity).isPlayerServiceRunning()) {
						activity.stopService(new Intent(activity, PlayerService.class));
					}
					PlayerApplication.isStandalonePlayer = false;
					PlayerApplication.isHostPlayer = false;
					PlayerApplication.isClientPlayer = true;
					PlayerApplication.isClientMyMusic = false;
					// Builds a label such as the client mode string, then " - ", then the server
					// name.
					PlayerApplication.playerMode = activity.getString(R.string.player_mode_client) + " - " + PlayerApplication.serverName;
					MusicUtils.updateNowPlaying(activity);
					// Local playback is paused once the now-playing view has been updated for the
					// client.
					MusicUtils.doPause();
					MusicUtils.activateTab(activity, idOfActiveAtab);
				} else {
					Toast.makeText(activity, activity.getString(R.string.host_not_found), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(activity, activity.getString(R.string.host_not_found), Toast.LENGTH_SHORT).show();
			}

			pdDialog.dismiss();
		}
	}

}
