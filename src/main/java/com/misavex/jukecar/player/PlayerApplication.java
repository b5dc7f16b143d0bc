/*
 * Holds the app's shared state in static fields: mode flags and label, server URL and name, cached
 * server responses, host lists, client now-playing values and playlist versions. onCreate fills
 * the static context, data path, expandable-list groups and children and the default song icon,
 * and removes the receiving folder. Static helpers do a blocking HTTP GET, read and write text
 * files under the data folder, and store the host name before switching to host mode and starting
 * PlayerService. Instances built with a Context are only helpers for the service check and the
 * Wi-Fi settings launch. Constructing one overwrites the static context that the file helpers rely
 * on.
 */
package com.misavex.jukecar.player;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.misavex.jukecar.R;
import com.misavex.jukecar.music.MusicBrowserActivity;
import com.misavex.jukecar.music.MusicUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class PlayerApplication extends Application {

	/**
	 * Set in onCreate and overwritten by every PlayerApplication(Context) call with that context's
	 * application, so that it holds no activity.
	 */
	public static Context context = null;
	public static long hostNowPlayingSong;
	/**
	 * Set and cleared through the two static methods at the end of the class, and read by
	 * IsActivityVisible.
	 */
	private static boolean isactivityvisibel = false;
	

	private static final String TAG = PlayerApplication.class.getSimpleName();

	public static final int SHOW = 1;
	public static final int HIDE = 0;
	
	private Tracker mTracker;
	
	/**
	 * Creates the tracker on first call from the R.xml configuration and returns the same instance
	 * afterwards; synchronized so that concurrent first calls cannot create two trackers.
	 */
	synchronized public Tracker getDefaultTracker() {
		if (mTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			mTracker = analytics.newTracker(R.xml.global_tracker_engg);
			Log.d("JCtrack", "tracker for JC");
		}
		return mTracker;
	}

	// set the player mode as standalone
	public static String playerMode = "Standalone";

	/**
	 * Each mode switch shown, in JukeboxUtil and saveHostName, sets all three flags so that
	 * exactly one is true.
	 */
	public static boolean isStandalonePlayer = true;
	public static boolean isHostPlayer = false;
	public static boolean isClientPlayer = false;

	public static boolean isClientMyMusic = false;

	/**
	 * serverUrl is set before ConnectToServer runs; serverName is filled from the host name parsed
	 * from the server's reply.
	 */
	public static String serverUrl = null;
	public static String serverName = null;

	public static boolean isServiceRegistered = false;
	public static ArrayList<String> parentItems;
	public static ArrayList<Object> childItems;
	/**
	 * Replaced by fresh empty lists in onCreate and whenever standalone or host mode is picked.
	 */
	public static ArrayList<ArrayList<String>> arrayListHostDetails;
	public static ArrayList<String> arrayListHostName;
	public static ArrayList<String> arrayListHostUrl;
	/**
	 * These three cached replies are cleared by resetServerresponse on each switch to standalone
	 * or host mode.
	 */
	public static String serverMediaResponse = null;
	public static String serverAlbumResponse = null;
	public static String serverArtistResponse = null;
	public static MatrixCursor serverArtistResponseMatrix = null;
	public static ArrayList<ArrayList<String>> arrayListArtistDetails;
	public static ArrayList<ArrayList<String>> arrayListAlbumDetails;
	public static ArrayList<ArrayList<String>> arrayListMediaDetails;
	public static ArrayList<Long> arrayListRequestedPlayList;
	public static DrawerLayout mDrawerLayout = null;
	public static ExpandableListView expandableList = null;

	public static String DONE_INITIALIZING_HOST = "done_initializing_host";
	public static String DONE_INITIALIZING_HOST1 = "done_initializing_host1";
	public static HashMap<String, String> hashSongsBitmap = new HashMap<String, String>();
	public static String clientNowPlayingSong = null;
	public static String clientNowPlayingAlbumArt = null;
	public static String clientNowPlayingArtistName = null;
	public static String clientNowPlayingAlbumName = null;
	public static String clientNowPlayingTrackName = null;

	public static JukeboxUtil myAdapter = null;
	/**
	 * Both start at -1 and are reset to -1 when entering host or client mode.
	 */
	public static long hostPlaylistVersion = -1;
	public static long clientPlaylistVersion = -1;

	public static String playlistSyncked = "playlistSyncked";
	public static String yes = "_YES";
	public static String no = "_NO";
	public static String playlistEmpty = "_Playlist_empty";

	/**
	 * Built in onCreate as the external storage path, the data folder name and a trailing slash.
	 */
	public static String DataDirPath = null;

	public static BitmapDrawable mDefaultSongIcon = null;

	public static String userName = null;
	NetworkUtil networkUtil;

	@Override
	public void onCreate() 
	{
		super.onCreate();
		
		// Ask the media scanner to scan the external storage so that the files are available to the user.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
		
        
		// Assigned before the steps below, which read the static context for resources and
		// strings.
		context = this;
		DataDirPath = Environment.getExternalStorageDirectory() + "/" + getString(R.string.jukecarDataFolder) + "/";
		parentItems = new ArrayList<String>();
		arrayListHostDetails = new ArrayList<ArrayList<String>>();
		arrayListHostName = new ArrayList<String>();
		arrayListHostUrl = new ArrayList<String>();
		// Appends to parentItems, so the list has to be created first.
		setGroupParents();
		// Starts the client group with an empty host list.
		setChildData(new ArrayList<String>());
		networkUtil = new NetworkUtil(this);

		mDefaultSongIcon = new BitmapDrawable(context.getResources(),
				BitmapFactory.decodeResource(context.getResources(), R.drawable.albumart_mp_unknown_list));

		// delete JukecarReceiving folder if it exists

		File jukecarReceivingFolder = new File(Environment.getExternalStorageDirectory() + "/"
				+ context.getString(R.string.jukecarReceivingFolder));

		// The receiving folder is removed on each launch; failures are only printed.
		if (jukecarReceivingFolder.exists()) {
			try {
				delete(jukecarReceivingFolder);
			} catch (IOException e) {

				e.printStackTrace();

			}
		}

	}

	/**
	 * Deletes depth-first. A directory is removed only once it is empty after its children are
	 * processed. The results of File.delete are not checked, so an entry that cannot be removed
	 * stays, and so does its parent directory.
	 */
	public static void delete(File file) throws IOException {

		if (file.isDirectory()) {

			// directory is empty, then delete it
			if (file.list().length == 0) {

				file.delete();
				System.out.println("Directory is deleted : " + file.getAbsolutePath());

			} else {

				// list all the directory contents
				String files[] = file.list();

				// Each child is deleted recursively before the directory itself is checked.
				for (String temp : files) {
					// construct the file structure
					File fileDelete = new File(file, temp);

					// recursive delete
					delete(fileDelete);
				}

				// check the directory again, if empty then delete it
				if (file.list().length == 0) {
					// The directory is listed again because a child may still remain.
					file.delete();
					System.out.println("Directory is deleted : " + file.getAbsolutePath());
				}
			}

		} else {
			// if file, then delete it
			file.delete();
			System.out.println("File is deleted : " + file.getAbsolutePath());
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * The platform instantiates the Application through this no-argument constructor, which would
	 * not exist otherwise because another constructor is declared.
	 */
	public PlayerApplication() {

	}

	/**
	 * Replaces the static context with the given one's application, so that no activity is kept
	 * after it finishes. This instance is only a helper and is never the running Application.
	 */
	public PlayerApplication(Context context) {
		PlayerApplication.context = context.getApplicationContext();
	}

	/**
	 * Scans every running service for PlayerService's class name, using the static context that
	 * the constructor has just set to the application context.
	 */
	public boolean isPlayerServiceRunning() {

		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (PlayerService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Opens the Settings app's Wi-Fi screen as an explicit component. The new-task flag allows a
	 * start from any context, and the parameter shadows the static field.
	 */
	public void openWifiSettings(Context context) {

		Intent i = new Intent("android.intent.action.MAIN", null);
		i.addCategory("android.intent.category.LAUNCHER");
		ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.wifi.WifiSettings");
		i.setComponent(cn);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);

	}

	/**
	 * Only the three string caches are cleared; the artist matrix and the detail lists keep their
	 * contents.
	 */
	public static void resetServerresponse() {
		LogUtil.i(TAG, "@@@@@@@@@@@@@@@@@@ In resetServerresponse in playerApplication.java ");
		serverMediaResponse = null;
		serverAlbumResponse = null;
		serverArtistResponse = null;

	}

	/**
	 * Reads the file line by line and adds "\n" after each line, so a file holding "a" then "b"
	 * returns "a\nb\n". Any exception, such as a missing file, returns null. Needs the static
	 * context to be set.
	 */
	public static String readDataFromJsonFile(String fileName) {
		String stringTemp = null;
		File myDir = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.jukecarDataFolder));

		try {

			// read string from file.
			StringBuffer dataRead = new StringBuffer();
			String fpath = Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.jukecarDataFolder) + "/" + fileName;
			BufferedReader br = new BufferedReader(new FileReader(fpath));
			String line;

			while ((line = br.readLine()) != null) {
				dataRead.append(line + "\n");
			}
			br.close();
			stringTemp = dataRead.toString();
			return stringTemp;
		} catch (Exception ex) {
			System.out.println("ex: " + ex);
		}

		return stringTemp;
	}

	/**
	 * The checks run in order and a later true flag overrides an earlier one; with no flag set the
	 * result is "Standalone".
	 */
	public static String getPlayerModeName() {
		String strPlayerModeName = "Standalone";

		if (isStandalonePlayer) {
			strPlayerModeName = "Standalone";
		}
		if (isHostPlayer) {
			strPlayerModeName = "Host";
		}
		if (isClientPlayer) {
			strPlayerModeName = "Client";
		}

		return strPlayerModeName;
	}

	/**
	 * Blocks until the reply arrives, so it must run off the main thread, as ConnectToServer does.
	 * It returns the body only for status 200. An empty or null URL, any other status or any
	 * exception returns null. The body is decoded with the platform default charset.
	 */
	public static String connect(String requestUrl) {
		LogUtil.i(TAG, "@@@@@@@@@@@@@@@@@@connect(String requestUrl) called requestUrl : " + requestUrl);
		String response = null;
		if (requestUrl != null && requestUrl.length() > 0) {
			try {
				HttpClient httpclient = new DefaultHttpClient();

				// form the http get request
				HttpGet httpGet = new HttpGet(requestUrl);

				HttpResponse httpResponse = httpclient.execute(httpGet);
				StatusLine statusLine = httpResponse.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					httpResponse.getEntity().writeTo(out);
					out.close();
					response = out.toString();
				}
				// closes the connection, read to its end or not
				httpclient.getConnectionManager().shutdown();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return response;

	}

	/*
	 * Method to show the alert dialog box to enter the device name
	 */
	public static void showHostNamePopup(final Context ctx, final Activity activity, final int idOfActiveAtab) {
		// The dialog is themed on ctx, while strings and the UI-thread post go through activity.
		AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(ctx,
				android.R.style.Theme_DeviceDefault_Light_Dialog));

		alert.setTitle(activity.getString(R.string.host_name));

		// Set an EditText view to get user input
		final EditText input = new EditText(ctx);
		// Pre-filled with the stored host name, or the device name if none is stored.
		input.setText(getHostName(ctx));
		alert.setView(input);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Trims the input and strips double quotes, so ` "My Car" ` becomes `My Car`.
				// Names of 1 to 20 characters are saved; 21 or more, or an empty name, only show a
				// toast.
				final String hostName = input.getText().toString().trim().replace("\"", "");

				if (hostName != null && hostName.length() > 0 && hostName.length() < 21) {

					// Saving runs on the activity's UI thread, which its toast, service and tab need.
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							saveHostName(ctx, hostName, activity, idOfActiveAtab);

						}

					});
				}

				else if (hostName != null && hostName.length() >= 21) {
					Toast.makeText(ctx, activity.getString(R.string.large_host_name), Toast.LENGTH_SHORT).show();

				}

				else {
					Toast.makeText(ctx, activity.getString(R.string.invalid_host_name), Toast.LENGTH_SHORT).show();

				}

			}
		});
		// With no cancel button and cancelling disabled, the dialog closes only through Ok, and an
		// invalid name closes it without saving.
		alert.setCancelable(false);
		alert.show();

	}

	/*
	 * Method to get the host name
	 */
	public static String getHostName(Context ctx) {

		// The device name is the default for the stored preference, so a first run shows the
		// device's name.
		String deviceName = getDeviceName();

		SharedPreferences pref = ctx.getApplicationContext().getSharedPreferences("jukeCar", Context.MODE_PRIVATE);
		String hostName = pref.getString("host_name", deviceName);

		return hostName;

	}

	/**
	 * commit writes synchronously, so getHostName below already reads the new name. Host mode is
	 * entered only while the hotspot is on; otherwise a toast is shown. The tab is refreshed in
	 * both cases.
	 */
	public static void saveHostName(Context ctx, String hostName, Activity activity, int idOfActiveAtab) {

		SharedPreferences pref = ctx.getSharedPreferences("jukeCar", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("host_name", hostName);
		editor.commit(); 

		if (NetworkUtil.isHotspotOn(activity)) {
			resetServerresponse();
			hostPlaylistVersion = -1;
			isStandalonePlayer = false;
			isHostPlayer = true;
			isClientPlayer = false;
			playerMode = activity.getString(R.string.player_mode_host) + " - " + getHostName(ctx);

			// The service is started only if it is not already running, so a repeated save does
			// not start a second one.
			if (!new PlayerApplication(activity).isPlayerServiceRunning()) {
				Intent i = new Intent(activity, PlayerService.class);
				activity.startService(i);
			}
			MusicUtils.clearQueue();

			MusicUtils.setRemotecontrolClietFalgs();

		} else if (!NetworkUtil.isHotspotOn(ctx)) {
			Toast.makeText(ctx, activity.getString(R.string.configure_hotspot), Toast.LENGTH_SHORT).show();
		}
		MusicUtils.activateTab(activity, idOfActiveAtab);

	}

	/*
	 * Initialising the arraylists for group items
	 */
	public void setGroupParents() {

		// The order matches group positions 0, 1 and 2 in JukeboxUtil.startJukeBox. Each call
		// appends, so calling it twice duplicates the groups.
		parentItems.add("Standalone");
		parentItems.add("Host");
		parentItems.add("Client");
	}

	/*
	 * Remove all the child items in the expandable list and then add the new child items in the expandable list implementation
	 */
	public static void setChildData(ArrayList<String> arrayListHostName) {
		// Replaces childItems with three entries, one per group. The first two are empty, and the
		// third is the given list itself, so later changes to that list show up as client
		// children.
		childItems = new ArrayList<Object>();
		ArrayList<String> child = new ArrayList<String>();
		childItems.add(child);

		ArrayList<String> child2 = new ArrayList<String>();
		childItems.add(child2);

		childItems.add(arrayListHostName);

	}

	/**
	 * startsWith is case-sensitive. For manufacturer "maker" and model "maker One" the result is
	 * "Maker One"; for model "One" it is "Maker One" as well, built by joining the two.
	 */
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	/**
	 * Only the first character is upper-cased; null or empty input gives "".
	 */
	private static String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	/**
	 * mkdir creates only the last folder level, and an existing file is overwritten. The
	 * try-with-resources block closes the writer and the stream, and errors are printed, not
	 * thrown. The text is written with the platform default charset.
	 */
	public static void writeDataToFile(String filename, String dataToWrite) {

		try {
			File myDir = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.jukecarDataFolder));

			if (!myDir.exists()) {
				myDir.mkdir();
			}

			try {
				File myFile = new File(myDir, filename);
				myFile.createNewFile();
				try (FileOutputStream fOut = new FileOutputStream(myFile);
						OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut)) {
					myOutWriter.write(dataToWrite);
				}

			}

			catch (Exception ex) {
				System.out.println("ex: " + ex);
			}

		}

		catch (Exception ex) {
			System.out.println("ex: " + ex);
		}

	}

	/**
	 * Restarts MusicBrowserActivity with the shouldReset extra and clears the activities above it.
	 * It then finishes the caller with no transition animation.
	 */
	public static void resetApplicationOnError(Activity activity) {

		Intent i = new Intent(activity, MusicBrowserActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("shouldReset", true);
		activity.startActivity(i);
		activity.finish();
		activity.overridePendingTransition(0, 0);

	}
	
	/**
	 * Read by code that needs to know whether the activity is currently shown.
	 */
	public static boolean IsActivityVisible() {
		return isactivityvisibel;
	}

	public static void setActivityvisible() {
		isactivityvisibel = true;
	}

	public static void clearActivityvisible() {
		isactivityvisibel = false;
	}
	
}
