/*
 * Runs as an Android service that shares the device's music library and a play queue with other
 * devices over HTTP on port 8000. On each start, and on each change reported for external audio, a
 * background task writes the library as numbered JSON text files into a data folder, and clients
 * then fetch those files by name. Other queries add a local song to the queue, return the queue
 * with a version number, send a song's art PNG, accept an uploaded song in a POST, or make the
 * service download a song from the client's own server on port 8001. Queue changes go through the
 * static synchronized addSongToPlay and removeSongFromPlaylist, which bump
 * PlayerApplication.hostPlaylistVersion so that a client polling with a different version gets the
 * full list. Songs received from clients are recorded and, together with the receiving and data
 * folders, removed in onDestroy. The static context is set in onCreate and is read by the static
 * helpers and the request handler, so onCreate has to run before them.
 */
package com.misavex.jukecar.player;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;

import com.misavex.jukecar.R;
import com.misavex.jukecar.music.MusicUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * onBind returns null, so the service can only be started, not bound; onStartCommand is where JSON
 * generation and media observing begin.
 */
public class PlayerService extends Service {
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private static final String TAG = "PlayerService";

	/**
	 * Embedded server on port 8000, created and started in onCreate and stopped in onDestroy; if
	 * construction throws, it stays null and onDestroy skips stopping it.
	 */
	private MyHTTPD server;
	private Handler handler = new Handler();
	/**
	 * Set to this service in onCreate and read by the static helpers and by the request handler,
	 * so it is null until the first onCreate.
	 */
	static Context context ;
	/**
	 * Overwritten by every fallback request in serve with an empty-artists JSON body; the field is
	 * shared by all HTTP request threads.
	 */
	String html = "" ;
	String responseOfFileRequestedByClient = null;
	/**
	 * Registered against the external audio URI in onStartCommand and unregistered in onDestroy;
	 * its Handler is built when the service object is constructed, so change callbacks are posted
	 * to that thread.
	 */
	private MyObserver observerCallback = new MyObserver(new Handler());

	/**
	 * Media store ids of songs received from clients, by download or by POST upload, so onDestroy
	 * can delete those tracks; null until onCreate replaces it with a synchronized list.
	 */
	List<Long> arrayListOfExternalId = null;
	/* (non-Javadoc)
	 * @see android.app.Service#onCreate()
	 */
	
	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.i(TAG, " @@@@@@@@@@@ in onCreate of PlayerService ");

		// Assigned before the server starts and before binding, because serve and the static
		// helpers read the static context as soon as requests arrive.
		context = this;
		// A failure to open the port is only printed; the service keeps running with no HTTP
		// server.
		try{
		server = new MyHTTPD();
		server.start();
		}catch(Exception e){
			e.printStackTrace();
		}
		// the HTTP threads and the song fetches add to it at once
		arrayListOfExternalId = Collections.synchronizedList(new ArrayList<Long>());
		
		// Received songs left from an earlier run are removed at start, so a leftover file of the
		// same name is not taken as an already queued song by the exists checks in
		// downloadFileAndReturnMediaid and serve.
		String jukecarReceivingFolderPath = Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.jukecarReceivingFolder);
		File file = new File(jukecarReceivingFolderPath );
		if(file.exists()) {
			try {
				PlayerApplication.delete(file);
			} catch (IOException e) {

				e.printStackTrace();
			}
		}
		// The connection callbacks are empty; the token is kept only so onDestroy can unbind.
		mToken = MusicUtils.bindToService(context, mService);
	}

	private MusicUtils.ServiceToken mToken;

	private ServiceConnection mService = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.i(TAG, " @@@@@@@@@@@ in onDestory of PlayerService ");
		// The server is stopped before the cleanup below, so the handler takes no new uploads
		// while the received files and their ids are being deleted.
		if (server!= null) {
			server.stop();
		}

		LogUtil.i(TAG, "called onDestroy()");
		LogUtil.i(TAG,"arrayListOfExternalId.size() : " + arrayListOfExternalId.size());
		LogUtil.i(TAG," %%%%%%%%%%%%%%%called onDestroy() or playerservice ...unregistering content observer ");
		// Unregistering first keeps the track deletions below from triggering one more
		// createJsonFileData run through the observer.
		context.getContentResolver().unregisterContentObserver(observerCallback);
		long[] list ;
		// Copies the synchronized list into a long array for MusicUtils.deleteTracks; ids 41 and
		// 57 recorded from two uploads give {41, 57}, and both tracks are removed from the media
		// store.
		if(arrayListOfExternalId!=null&&arrayListOfExternalId.size()>0) {
			list = new long[arrayListOfExternalId.size()];
			for(int i =0 ; i<arrayListOfExternalId.size();i++) {
				list[i] = arrayListOfExternalId.get(i);
				LogUtil.i(TAG, "list[i] : " + list[i]);
			}
			MusicUtils.deleteTracks(context, list,false);
		}

		// The receiving folder holds the downloaded and uploaded .mp3 files; it is deleted after
		// their media store rows.
		String jukecarReceivingFolderPath = Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.jukecarReceivingFolder);
		File jukecarReceivingFolderFile = new File(jukecarReceivingFolderPath );
		if(jukecarReceivingFolderFile.exists()) {
			try {
				PlayerApplication.delete(jukecarReceivingFolderFile);
			} catch (IOException e) {

				e.printStackTrace();
			}
		}

		// The data folder holds the media, album and artist chunk files that clients fetch with
		// JFileRequest.
		String jukecarDataFolderPath = Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.jukecarDataFolder);
		File jukecarDataFolderPathFile = new File(jukecarDataFolderPath );
		if(jukecarDataFolderPathFile.exists()) {
			try {
				LogUtil.i(TAG," %%%%%%%%%%%%%%%called onDestroy() or playerservice ...Deleting Json file folder ");
				PlayerApplication.delete(jukecarDataFolderPathFile);
			} catch (IOException e) {

				e.printStackTrace();
			}
		}
		if (mToken != null) {
			MusicUtils.unbindFromService(mToken);
		}

	}

	/* (non-Javadoc)
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent comes when the system restarts the service after its process was killed;
		// the service then stops itself and returns START_NOT_STICKY so that it is not restarted
		// again.
		if(intent==null) {
			LogUtil.i(TAG, " @@@@@@@@@@@ in onStartCommand of PlayerService intent is null intent = " + intent);
			stopSelf();
			return START_NOT_STICKY;
		} else {
			// Each start resets the queue to null, so the next addSongToPlay begins a fresh
			// playlist through playNewPlaylist and bumps the version.
			PlayerApplication.arrayListRequestedPlayList = null;
			LogUtil.i(TAG, " @@@@@@@@@@@ in onStartCommand of PlayerService intent = " + intent );
			// Generation runs off the main thread; a client asking for a file before it finishes
			// gets what an earlier run wrote, or null if the file does not exist yet.
			new createJsonFileData().execute();
			
			LogUtil.i(TAG, " @@@@@@@@@@@ in onStartCommand of PlayerService register contnet observer");
			// With notifyForDescendants false, the observer hears changes reported for this URI
			// itself, not for the URIs of single items below it.
			context.getContentResolver().registerContentObserver(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, false, observerCallback);
		}
		// The Service default returns START_STICKY on current targets, which is what lets a
		// restart arrive with the null intent handled above.
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Regenerates the JSON library files whenever the media store reports a change, so clients
	 * fetching chunk files see songs added or removed since the last run.
	 */
	class MyObserver extends ContentObserver
	{
		public MyObserver(Handler handler)
		{
			super(handler);
			LogUtil.i(TAG, "%%%%%%%%%%%%%%%%%%%%% constructor of MyObserver");
		}

		/**
		 * Returning true also delivers change notifications whose originator is this same
		 * observer.
		 */
		public boolean deliverSelfNotifications()
		{	
			LogUtil.i(TAG, "%%%%%%%%%%%%%%%%%%%%% deliverSelfNotifications");
			return true;	
		}

		/**
		 * Calls the two-argument form, which starts one generation task, and then starts a second;
		 * both tasks rewrite the same chunk files.
		 */
		public void onChange(boolean selfChange)
		{	
			this.onChange(selfChange, null);
			LogUtil.i(TAG, "%%%%%%%%%%%%%%%%%%%%% In onchange of content observer 1");
			new createJsonFileData().execute();

		}

		public void onChange(boolean selfChange, Uri uri)
		{
			LogUtil.i(TAG, "%%%%%%%%%%%%%%%%%%%%% In onchange of content observer 2  uri  = " + uri +  "   selfChange =   " +  selfChange);
			new createJsonFileData().execute();
		}

	}
	
	/**
	 * Returns the reply text for a queue request. A null queue is replaced by a new one holding
	 * only this song, which is started with playNewPlaylist; a song not yet queued is appended
	 * both to the list and to the current playback list; a song already queued changes nothing and
	 * gets already_queued. Both adding branches bump hostPlaylistVersion and write the song's art
	 * PNG first. Being static synchronized, calls from HTTP threads and fetch tasks run one at a
	 * time. requestedSongId must parse as a long or a NumberFormatException leaves the method.
	 */
	public static synchronized String addSongToPlay( String requestedSongId, Context context)
	{
		String res= "";
		LogUtil.i(TAG, "requestedSong id : " + requestedSongId);
		LogUtil.i(TAG, "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAaddSongToPlay requestedSongId = " + requestedSongId);
		
		// A null queue means nothing was requested since the last start; with id "12" the queue
		// becomes [12] and the version rises by one.
		if(PlayerApplication.arrayListRequestedPlayList == null ){
			PlayerApplication.hostPlaylistVersion ++;
			LogUtil.i(TAG, "$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$  updating host playlist version in addsongstoplay in playerservice PlayerApplication.hostPlaylistVersion =  " + PlayerApplication.hostPlaylistVersion );
			generateSongArtPng(requestedSongId);
			PlayerApplication.arrayListRequestedPlayList = new ArrayList<>();
			PlayerApplication.arrayListRequestedPlayList.add(Long.parseLong(requestedSongId));
			// Playback errors are only printed: the song stays in the queue and the reply still
			// reports success.
			try {
			MusicUtils.playNewPlaylist(context, PlayerApplication.arrayListRequestedPlayList);
			MusicUtils.resetMediaPlaybackSettings();
			} catch(Exception e) {
				e.printStackTrace();
			}
			res = context.getString(R.string.added_successfully);
		}
		else if(!PlayerApplication.arrayListRequestedPlayList.contains(Long.parseLong(requestedSongId)))
		{
			PlayerApplication.hostPlaylistVersion ++;
			LogUtil.i(TAG, "$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$  updating host playlist version in addsongstoplay in playerservice PlayerApplication.hostPlaylistVersion =  " + PlayerApplication.hostPlaylistVersion );
			generateSongArtPng(requestedSongId);
			PlayerApplication.arrayListRequestedPlayList.add(Long.parseLong(requestedSongId));
			long [] list = new long[1];
			list[0] = Long.parseLong(requestedSongId);
			MusicUtils.addToCurrentPlaylistByHost(context, list );
			LogUtil.i(TAG, "MusicUtils.addToCurrentPlaylistByHost(context, list) ");
			res = context.getString(R.string.added_successfully);
		}
		else 
		{

			res = context.getString(R.string.already_queued);
		}

		return res;


	}
	
	/**
	 * Changes only the tracked queue and the version; playback through MusicUtils is not touched
	 * here, and an id not in the queue changes nothing, not even the version.
	 */
	public static synchronized void  removeSongFromPlaylist(Context context, long requestedSongId)
	{
		
		LogUtil.i(TAG, "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAremoveSongFromPlaylist requestedSongId = " + requestedSongId);
		if(PlayerApplication.arrayListRequestedPlayList != null && PlayerApplication.arrayListRequestedPlayList.contains(requestedSongId))
		{
			PlayerApplication.hostPlaylistVersion ++;
			LogUtil.i(TAG, "$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$  updating host playlist version in removeSongFromPlaylist in playerservice 33333333333333333333333333333333PlayerApplication.hostPlaylistVersion =  " + PlayerApplication.hostPlaylistVersion );
			// The long argument is autoboxed to Long, so List.remove(Object) is chosen and the
			// first equal value is removed, not the element at that index.
			PlayerApplication.arrayListRequestedPlayList.remove(requestedSongId);
		}
		

	}
	
	/**
	 * Builds the reply for a getPlayList request whose version differs from the host's: host name,
	 * current version, one object per track from MusicUtils.getAllPlayListDetails, an
	 * isPlaylistSynced value and the first track's art as a string. The JSON is put together by
	 * concatenation, and only path, title, artist and album have their double quotes escaped as
	 * \".
	 */
	public String getResponseStringOfPlayListInfo() {
		LogUtil.i(TAG, "11111111111111111111111111111111 in getResponseStringOfPlayListInfo 1 !!!!!!!!!!!!!!!!!!!!!!");

		String strJson ="{\"data\" : { \"hostName\" : \"" + PlayerApplication.getHostName(context) + "\", \"hosPlayListVersion\" : \"" + PlayerApplication.hostPlaylistVersion + "\", \"media\" : [";
		String playingSongAlbumArt = null;

		// A null or empty queue leaves the media array empty and sends playlistEmpty instead of no
		// in isPlaylistSynced.
		if (PlayerApplication.arrayListRequestedPlayList != null && !PlayerApplication.arrayListRequestedPlayList.isEmpty()) {
			ArrayList<ArrayList<String>> arrayListPlayListDetails = MusicUtils.getAllPlayListDetails(this);
			LogUtil.i(TAG, "11111111111111111111111111111111 in getResponseStringOfPlayListInfo 3 !!!!!!!!!!!!!!!!!!!!!!");
			// The details are read as parallel lists by column, 0 id, 1 path, 2 title, 3 artist
			// id, 4 artist, 5 album, 6 duration and 7 album id, with index i of each list used for
			// the same track.
			if(arrayListPlayListDetails.size() > 0) {
				LogUtil.i(TAG, "11111111111111111111111111111111 in getResponseStringOfPlayListInfo 4 !!!!!!!!!!!!!!!!!!!!!!");
				ArrayList<String> arrayListMediaId = arrayListPlayListDetails.get(0);
				ArrayList<String> arrayListMediaData = arrayListPlayListDetails.get(1);
				ArrayList<String> arrayListMediaTitle = arrayListPlayListDetails.get(2);
				ArrayList<String> arrayListMediaArtistId = arrayListPlayListDetails.get(3);
				ArrayList<String> arrayListMediaArtist = arrayListPlayListDetails.get(4);
				ArrayList<String> arrayListMediaAlbum = arrayListPlayListDetails.get(5);
				ArrayList<String> arrayListMediaDuration = arrayListPlayListDetails.get(6);
				ArrayList<String> arrayListMediaAlbumId = arrayListPlayListDetails.get(7);

				// Art comes only from the first entry of the list; when no art string results,
				// playingSongAlbumArt stays null and the closing concatenation writes the quoted
				// text null.
				Bitmap AlbumArt = MusicUtils.getArtwork(this, Long.parseLong(arrayListMediaId.get(0)), -1);
				String strSongArt = MusicUtils.getArtStringFromArtBitmap(this, AlbumArt);
				if (strSongArt != null) {
					playingSongAlbumArt = strSongArt;
				}
				for (int i = 0 ; i < arrayListMediaId.size();i++) {
					String strMediaId = arrayListMediaId.get(i);
					strMediaId = strMediaId == null ? "": strMediaId ;

					String strMediaData = arrayListMediaData.get(i);
					strMediaData = strMediaData == null? "": strMediaData;

					String strMediaTitle = arrayListMediaTitle.get(i);
					strMediaTitle = strMediaTitle == null ? "": strMediaTitle;

					String strMediaArtistId = arrayListMediaArtistId.get(i);
					strMediaArtistId = strMediaArtistId == null ? "": strMediaArtistId;

					String strMediaArtist = arrayListMediaArtist.get(i);
					strMediaArtist =strMediaArtist == null? "": strMediaArtist;

					String strMediaAlbum = arrayListMediaAlbum.get(i);
					strMediaAlbum = strMediaAlbum == null? "": strMediaAlbum;

					String strMediaDuration = arrayListMediaDuration.get(i);
					strMediaDuration = strMediaDuration == null? "": strMediaDuration;

					String strMediaAlbumId = arrayListMediaAlbumId.get(i);
					strMediaAlbumId = strMediaAlbumId == null? "" : strMediaAlbumId;

					strJson += "{\"mediaId\" : \"" + strMediaId  + "\", \"mediaData\" : \"" + strMediaData.replaceAll("\"", "\\\\\"") + "\", \"mediaTitle\" : \"" + strMediaTitle.replaceAll("\"", "\\\\\"") + "\", \"mediaArtistId\" : \"" + strMediaArtistId + "\", \"mediaArtist\" : \"" + strMediaArtist.replaceAll("\"", "\\\\\"") + "\", \"mediaAlbum\" : \"" + strMediaAlbum.replaceAll("\"", "\\\\\"") + "\", \"mediaDuration\" : \"" + strMediaDuration + "\", \"mediaAlbumId\" : \"" + strMediaAlbumId + "\"}";

					// Commas go only between entries; three tracks give entry, comma, entry,
					// comma, entry.
					if(i + 1 < arrayListMediaId.size()) {
						strJson += ", ";
					}

				}
			}
			strJson += "],\"isPlaylistSynced\" : \"" + PlayerApplication.no + "\",";

		} else {
			LogUtil.i(TAG, "11111111111111111111111111111111 in getResponseStringOfPlayListInfo 5 !!!!!!!!!!!!!!!!!!!!!!");
			strJson += "],\"isPlaylistSynced\" : \"" + PlayerApplication.playlistEmpty + "\",";
		}
		strJson += " \"playingSongAlbumArt\" : \"" + playingSongAlbumArt + "\" } }";

		LogUtil.i(TAG, "11111111111111111111111111111111 in getResponseStringOfPlayListInfo 6 !!!!!!!!!!!!!!!!!!!!!!"  + "strJson = " + strJson  );
		return strJson;

	}

	
	/**
	 * Writes the album list as numbered files album1.txt, album2.txt and so on in the data folder.
	 * Each file is a whole JSON object with the host name, the albums of that chunk, fulllListSize
	 * as the total album count and chunkSize as the loop index at which the file was closed.
	 * Clients fetch them by name through JFileRequest.
	 */
	public void generateJsonFileForAlbum() {
		int currentChunkIndex = 1;
		int i = 0;
		String listSizeValue = "";
		String strAlbums ="\"albums\" : [" ;
		String prefix = "{\"data\" : { \"hostName\" : \"" + PlayerApplication.getHostName(context) + "\",";
		String postfix = "} }";
		String chunkSizeText= "\"chunkSize\"" ;
		String listSizeText = "\"fulllListSize\"" ;

		LogUtil.i(TAG, " @@@@@@@@@@@ in generateJsonFileForAlbum ");
		ArrayList<ArrayList<String>> arrayListAlbumDetails = MusicUtils.getAllAlbumDetails(this);
		// With no details the loop is skipped, and a single album1.txt is written with an empty
		// albums array, chunkSize "0" and listSizeValue still at its initial empty text.
		if(arrayListAlbumDetails.size() > 0) {

			ArrayList<String> arrayListAlbumsId = arrayListAlbumDetails.get(0);
			ArrayList<String> arrayListAlbumsArtist = arrayListAlbumDetails.get(1);
			ArrayList<String> arrayListAlbumsAlbum= arrayListAlbumDetails.get(2);
			ArrayList<String> arrayListAlbumsAlbumArt = arrayListAlbumDetails.get(3);
			ArrayList<String> arrayListAlbumsNumberOfSongs = arrayListAlbumDetails.get(4);
			ArrayList<String> arrayListAlbumsNumberOfSongsForArtist = arrayListAlbumDetails.get(5);

			LogUtil.i(TAG, " @@@@@@@@@@@ in getResponseStringOfMediaInfo: arrayListAlbumsId.size()  =  " +  arrayListAlbumsId.size());

			int albumListSize = arrayListAlbumsId.size();
			listSizeValue= "\"" + albumListSize +"\"";
			
			for(i = 0 ; i < albumListSize;i++) {
				String strAlbumsId = arrayListAlbumsId.get(i);
				strAlbumsId = strAlbumsId == null ? "": strAlbumsId ;

				String strAlbumsArtist = arrayListAlbumsArtist.get(i);
				strAlbumsArtist = strAlbumsArtist == null ? "" : strAlbumsArtist ;

				String strAlbumsAlbum = arrayListAlbumsAlbum.get(i);
				strAlbumsAlbum = strAlbumsAlbum == null ? "": strAlbumsAlbum;


				String strAlbumsAlbumArt = arrayListAlbumsAlbumArt.get(i);
				strAlbumsAlbumArt = strAlbumsAlbumArt == null ? "": strAlbumsAlbumArt;

				String strAlbumsNumberOfSongs = arrayListAlbumsNumberOfSongs.get(i);
				strAlbumsNumberOfSongs = strAlbumsNumberOfSongs == null ? "": strAlbumsNumberOfSongs;

				String strAlbumsNumberOfSongsForArtist = arrayListAlbumsNumberOfSongsForArtist.get(i);
				strAlbumsNumberOfSongsForArtist = strAlbumsNumberOfSongsForArtist == null? "" : strAlbumsNumberOfSongsForArtist;

				strAlbums += "{\"albumsId\" : \"" + strAlbumsId.replaceAll("\"", "\\\\\"")  + "\", \"albumsArtist\" : \"" + strAlbumsArtist.replaceAll("\"", "\\\\\"") + "\", \"albumsAlbum\" : \"" + strAlbumsAlbum.replaceAll("\"", "\\\\\"") + "\", \"albumsAlbumArt\" : \"" + strAlbumsAlbumArt.replaceAll("\"", "\\\\\"") + "\", \"albumsNumberOfSongs\" : \"" + strAlbumsNumberOfSongs.replaceAll("\"", "\\\\\"") + "\", \"albumsNumberOfSongsForArtist\" : \"" + strAlbumsNumberOfSongsForArtist.replaceAll("\"", "\\\\\"") + "\"}" ;
				

				// Entries are joined with commas until i is a multiple of 10, including 0: i = 0
				// closes album1.txt with one album and chunkSize "0", i = 1 to 10 fill album2.txt
				// closed with chunkSize "10", and so on.
				if(i ==1 || i%10!=0) {
					if(i+1 < arrayListAlbumsId.size()) {
						strAlbums += ",";
					}
					continue;
				} else {

					// No comma follows the closing entry, so the array ends right before the file
					// is written; the buffer then starts over for the next chunk.
					String fileName = "album" + currentChunkIndex + ".txt";
					String chunkSizeValue= "\"" + i +"\"";
					String jsonFileData = prefix + strAlbums +"]," + listSizeText +": " + listSizeValue+","+ chunkSizeText +":" +chunkSizeValue  + postfix;
					writeDataToFile(fileName,jsonFileData);
					strAlbums ="\"albums\" : [" ;
					currentChunkIndex++;
				}

			}
			LogUtil.i(TAG, " @@@@@@@@@@@ in getResponseStringOfMediaInfo: albums =  " +  strAlbums);
			
		}
		// The tail file takes what is left after the last multiple of 10: with 25 albums, i ends
		// at 25 and album4.txt holds indexes 21 to 24 with chunkSize "25"; with exactly 11 albums,
		// album3.txt holds an empty array and chunkSize "11".
		String fileName = "album" + currentChunkIndex + ".txt";
		String chunkSizeValue= "\"" + i +"\"";
		String jsonFileData = prefix + strAlbums +"]," + listSizeText +": " + listSizeValue +","+ chunkSizeText +":" +chunkSizeValue  + postfix;
		writeDataToFile(fileName,jsonFileData);
	
	}

	
	/**
	 * Uses the same chunking as the album files, one file per multiple of 10 (artist1.txt,
	 * artist2.txt and so on), but each artist object also nests its own albums, read with one
	 * media store query per artist.
	 */
	public void generateJsonFileForArtist() {
		int currentChunkIndex = 1;
		int i = 0;
		// Starts at "0" here, so with no artists fulllListSize is written as a bare 0.
		String listSizeValue = "0";
		String strArtist = "\"artists\" : [";
		String prefix = "{\"data\" : { \"hostName\" : \"" + PlayerApplication.getHostName(context) + "\",";
		String postfix = "} }";
		String chunkSizeText= "\"chunkSize\"" ;
		String listSizeText = "\"fulllListSize\"" ;

		LogUtil.i(TAG, " @@@@@@@@@@@ in generateJsonFileForArtist ");
		ArrayList<ArrayList<String>> arrayListArtistDetails = MusicUtils.getAllArtistDetails(this);
		if(arrayListArtistDetails.size() > 0) {

			ArrayList<String> arrayListArtistsId =  arrayListArtistDetails.get(0);
			ArrayList<String> arrayListArtistsArtist = arrayListArtistDetails.get(1);
			ArrayList<String> arrayListArtistsNumberOfAlbums =  arrayListArtistDetails.get(2);
			ArrayList<String> arrayListArtistsNumberOfTracks = arrayListArtistDetails.get(3);

			LogUtil.i(TAG, " @@@@@@@@@@@ in getResponseStringOfMediaInfo: arrayListArtistsId.size()  =  " +  arrayListArtistsId.size());
			int artistListSize = arrayListArtistsId.size();
			listSizeValue= "\"" + artistListSize +"\"";
			
			for(i = 0 ; i < arrayListArtistsId.size();i++) {
				String strArtistsId =  arrayListArtistsId.get(i);
				strArtistsId = strArtistsId == null? "" : strArtistsId;

				String strArtistsArtist = arrayListArtistsArtist.get(i);
				strArtistsArtist = strArtistsArtist == null? "" : strArtistsArtist;

				String strArtistsNumberOfAlbums =  arrayListArtistsNumberOfAlbums.get(i);
				strArtistsNumberOfAlbums = strArtistsNumberOfAlbums == null ? "" : strArtistsNumberOfAlbums;

				String strArtistsNumberOfTracks = arrayListArtistsNumberOfTracks.get(i);
				strArtistsNumberOfTracks = strArtistsNumberOfTracks == null ? "": strArtistsNumberOfTracks;

				String[] cols =  {
						"_id", "album",
						"numsongs",
						"numsongs_by_artist",
						"album_art"
				};
				// Queries this artist's albums sorted by album_key; the order of cols fixes the
				// getString indexes 0 to 4 read below. An empty artist id makes parseLong throw,
				// which ends the artist pass inside createJsonFileData's catch, with earlier chunk
				// files already written.
				Cursor c =   MusicUtils.query(this, MediaStore.Audio.Artists.Albums.getContentUri("external", Long.parseLong(strArtistsId)), cols, null, null, "album_key");

				ArrayList<Map<String, Object>> albumList  = new ArrayList<Map<String,Object>>();

				ArrayList<String> arrayListAlbumsId = new ArrayList<String>();
				ArrayList<String> arrayListAlbumsAlbum = new ArrayList<String>();
				ArrayList<String> arrayListAlbumsNumberOfSongs = new ArrayList<String>();
				ArrayList<String> arrayListAlbumsNumberOfSongsForArtist = new ArrayList<String>();
				ArrayList<String> arrayListAlbumsAlbumArt = new ArrayList<String>();
				
				
				// A null cursor leaves this artist with an empty artistAlbum array.
				if (c != null) {
					try {
						// Case for "Artists > Albums"
						if (c.getCount() != 0 && c.moveToFirst()) {
							do {
								arrayListAlbumsId.add(c.getString(0));
								arrayListAlbumsAlbum.add(c.getString(1));
								arrayListAlbumsNumberOfSongs.add(c.getString(2));
								arrayListAlbumsNumberOfSongsForArtist.add(c.getString(3));
								arrayListAlbumsAlbumArt.add(c.getString(4));
							} while (c.moveToNext());
						}
					} finally {
						if (c != null) {
							c.close();
						}
					}
				}
				if (c != null) {
					c.close();
				}

				
				// The albums are nested as an array inside each artist object and joined with ", "
				// like the outer list.
				String artistAlbum = "\"artistAlbum\" : [";
				for (int j =0 ; j < arrayListAlbumsId.size(); j++) {
					String strAlbumsId = arrayListAlbumsId.get(j);
					strAlbumsId = strAlbumsId == null? "" : strAlbumsId;

					String strAlbumsAlbum  = arrayListAlbumsAlbum.get(j);
					strAlbumsAlbum = strAlbumsAlbum == null? "" : strAlbumsAlbum;

					String strAlbumsNumberOfSongs = arrayListAlbumsNumberOfSongs.get(j);
					strAlbumsNumberOfSongs = strAlbumsNumberOfSongs == null ? "": strAlbumsNumberOfSongs;

					String strAlbumsNumberOfSongsForArtist = arrayListAlbumsNumberOfSongsForArtist.get(j);
					strAlbumsNumberOfSongsForArtist = strAlbumsNumberOfSongsForArtist == null? "" : strAlbumsNumberOfSongsForArtist;

					String strAlbumsAlbumArt = arrayListAlbumsAlbumArt.get(j);
					strAlbumsAlbumArt = strAlbumsAlbumArt == null? "" : strAlbumsAlbumArt;

					artistAlbum += "{\"albumsId\" : \"" + strAlbumsId.replaceAll("\"", "\\\\\"") + "\", \"albumsAlbum\" : \"" + strAlbumsAlbum.replaceAll("\"", "\\\\\"") + "\", \"albumsNumberOfSongs\" : \"" + strAlbumsNumberOfSongs + "\", \"albumsNumberOfSongsForArtist\" : \"" + strAlbumsNumberOfSongsForArtist.replaceAll("\"", "\\\\\"") + "\", \"albumsAlbumArt\" : \"" + strAlbumsAlbumArt.replaceAll("\"", "\\\\\"") +"\"}";

					if (j+1 < arrayListAlbumsId.size()) {
						artistAlbum += ", ";
					}

				}
				artistAlbum +="]";

				// The nested artistAlbum array is placed last in the artist object, right before
				// its closing brace.
				strArtist += "{\"artistsId\" : \"" + strArtistsId + "\", \"artistsArtist\" : \"" + strArtistsArtist.replaceAll("\"", "\\\\\"") + "\", \"artistsNumberOfAlbums\" : \"" + strArtistsNumberOfAlbums.replaceAll("\"", "\\\\\"") + "\", \"artistsNumberOfTracks\" : \"" + strArtistsNumberOfTracks.replaceAll("\"", "\\\\\"") + "\"," + artistAlbum +  "}";
				

				// A file is closed at every multiple of 10, so artist1.txt holds only the first
				// artist and the following files up to ten artists each.
				if(i ==1 || i%10!=0) {
					if(i+1 < arrayListArtistsId.size()) {
						strArtist += ", ";
					}
					continue;
				} else {
					
					String fileName = "artist" + currentChunkIndex + ".txt";
					String chunkSizeValue= "\"" + i +"\"";
					String jsonFileData = prefix + strArtist +"]," + listSizeText +": " + listSizeValue +","+ chunkSizeText +":" +chunkSizeValue  + postfix;
					writeDataToFile(fileName,jsonFileData);
					strArtist = "\"artists\" : [";
					currentChunkIndex++;
				}
				
			}

		}
		// Writes the remaining artists; at loop end i equals the artist count, which becomes
		// chunkSize.
		String fileName = "artist" + currentChunkIndex + ".txt";
		String chunkSizeValue= "\"" + i +"\"";
		String jsonFileData = prefix + strArtist +"]," + listSizeText +": " + listSizeValue +","+ chunkSizeText +":" + chunkSizeValue  + postfix;
	
		writeDataToFile(fileName, jsonFileData);
		
	}

	
	/**
	 * Writes one entry per track into media1.txt, media2.txt and so on, closing a file at each
	 * multiple of chunkSize 50, so media1.txt holds track 0 and media2.txt tracks 1 to 50. Here
	 * every field except mediaId is quote-escaped.
	 */
	public void generateJsonFileForMedia() {
		int currentChunkIndex = 1;
		int i = 0;
		int chunkSize = 50;
		String prefix = "{\"data\" : { \"hostName\" : \"" + PlayerApplication.getHostName(context) + "\",";
		String postfix = "} }";
		String chunkSizeText= "\"chunkSize\"" ;
		String listSizeText = "\"fulllListSize\"" ;
		String listSizeValue = "0";
		
		LogUtil.i(TAG, " @@@@@@@@@@@ in generateJsonFileForMedia ");
		String strMedia ="\"media\" : [";
		// Columns 0 to 7 are read in the same order as in the playlist reply.
		ArrayList<ArrayList<String>> arrayListMediaDetails = MusicUtils.getAllMediaDetails(this);
		LogUtil.i(TAG, " @@@@@@@@@@@ in getResponseStringOfMediaInfo: arrayListMediaDetails.size()  =  " +  arrayListMediaDetails.size());

		if(arrayListMediaDetails.size() > 0) {

			ArrayList<String> arrayListMediaId = arrayListMediaDetails.get(0);
			ArrayList<String> arrayListMediaData = arrayListMediaDetails.get(1);
			ArrayList<String> arrayListMediaTitle = arrayListMediaDetails.get(2);
			ArrayList<String> arrayListMediaArtistId = arrayListMediaDetails.get(3);
			ArrayList<String> arrayListMediaArtist = arrayListMediaDetails.get(4);
			ArrayList<String> arrayListMediaAlbum = arrayListMediaDetails.get(5);
			ArrayList<String> arrayListMediaDuration = arrayListMediaDetails.get(6);
			ArrayList<String> arrayListMediaAlbumId = arrayListMediaDetails.get(7);

			LogUtil.i(TAG, " @@@@@@@@@@@ in getResponseStringOfMediaInfo: arrayListMediaId.size()  =  " +  arrayListMediaId.size());
			
			// Total track count, written as fulllListSize in every chunk file.
			int albumListSize = arrayListMediaId.size();
			listSizeValue= "\"" + albumListSize +"\"";
			
			for(i = 0 ; i < arrayListMediaId.size();i++) {
				String strMediaId = arrayListMediaId.get(i);
				strMediaId = strMediaId == null? "" : strMediaId;

				String strMediaData = arrayListMediaData.get(i);
				strMediaData = strMediaData == null? "" : strMediaData;

				String strMediaTitle = arrayListMediaTitle.get(i);
				strMediaTitle = strMediaTitle == null? "": strMediaTitle;

				String strMediaArtistId = arrayListMediaArtistId.get(i);
				strMediaArtistId = strMediaArtistId == null? "": strMediaArtistId;

				String strMediaArtist = arrayListMediaArtist.get(i);
				strMediaArtist = strMediaArtist == null ? "": strMediaArtist;

				String strMediaAlbum = arrayListMediaAlbum.get(i);
				strMediaAlbum = strMediaAlbum == null? "" : strMediaAlbum;

				String strMediaDuration = arrayListMediaDuration.get(i);
				strMediaDuration= strMediaDuration == null? "" : strMediaDuration;

				String strMediaAlbumId = arrayListMediaAlbumId.get(i);
				strMediaAlbumId = strMediaAlbumId == null? "": strMediaAlbumId;

				strMedia += "{\"mediaId\" : \"" + strMediaId  + "\", \"mediaData\" : \"" + strMediaData.replaceAll("\"", "\\\\\"") + "\", \"mediaTitle\" : \"" + strMediaTitle.replaceAll("\"", "\\\\\"") + "\", \"mediaArtistId\" : \"" + strMediaArtistId.replaceAll("\"", "\\\\\"") + "\", \"mediaArtist\" : \"" + strMediaArtist.replaceAll("\"", "\\\\\"") + "\", \"mediaAlbum\" : \"" + strMediaAlbum.replaceAll("\"", "\\\\\"") + "\", \"mediaDuration\" : \"" + strMediaDuration.replaceAll("\"", "\\\\\"") + "\", \"mediaAlbumId\" : \"" + strMediaAlbumId.replaceAll("\"", "\\\\\"") + "\"}";
				
				// With 120 tracks: media1 holds [0], media2 [1..50], media3 [51..100], and the
				// tail write makes media4 with [101..119] and chunkSize "120".
				if(i ==1 || i%chunkSize!=0) {
					if(i + 1 < arrayListMediaId.size()) {
						strMedia += ",";
					}
					continue;
				} else {

					String fileName = "media" + currentChunkIndex + ".txt";
					String chunkSizeValue= "\"" + i +"\"";
					String jsonFileData = prefix + strMedia +"]," + listSizeText +": " + listSizeValue +","+ chunkSizeText +":" +chunkSizeValue  + postfix;
					writeDataToFile(fileName,jsonFileData);
					strMedia ="\"media\" : [";
					currentChunkIndex++;
				}
				
			}

			
		}
		
		String fileName = "media" + currentChunkIndex + ".txt";
		String chunkSizeValue= "\"" + i +"\"";
		String jsonFileData = prefix + strMedia +"]," + listSizeText +": " + listSizeValue +","+ chunkSizeText +":" +chunkSizeValue  + postfix;
		writeDataToFile(fileName,jsonFileData);
	
	}
	
	

	/**
	 * Creates the data folder with mkdir, which makes only the last path level, then creates or
	 * truncates the named file and writes the text in the platform default charset. Errors are
	 * printed to standard output and not rethrown, so one failed chunk leaves the other files as
	 * they were.
	 */
	void writeDataToFile(String filename,String dataToWrite){
	    
	    try {
	        File newFolder = new File(Environment.getExternalStorageDirectory(),context.getString(R.string.jukecarDataFolder));
	        if (!newFolder.exists()) {
	            newFolder.mkdir();
	        }
	        try{
	           
	            File myFile = new File(newFolder, filename);
	            myFile.createNewFile();
	            // try-with-resources closes the writer and then the stream, flushing the writer's
	            // buffer on close even when write throws.
	            try (FileOutputStream fOut = new FileOutputStream(myFile);
	                    OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut)) {
	                myOutWriter.write(dataToWrite);
	            }
	            LogUtil.i(TAG, " @@@@@@@@@@ Done writing to file file name " + filename);
	          } catch (Exception ex) {
	              System.out.println("ex: " + ex);
	            }
	        } catch (Exception ex) {
	            System.out.println("ex: " + ex);
	          }
	        
	   }
	
	/**
	 * Serves JFileRequest: appends .txt to the client-given name, reads the file from the data
	 * folder line by line with \n endings, and returns null when the path leaves the folder or
	 * reading fails. For example the name media2 reads media2.txt in the data folder.
	 */
	public static String readDataFromJsonFile(String fileName) {
		LogUtil.i(TAG, "@@@@@@@@@@@@@@@@@@ In readDataFromJsonFile 1 : fileName  = " + fileName);
		File newFolder = new File(Environment.getExternalStorageDirectory(),context.getString(R.string.jukecarDataFolder));
		BufferedReader br ;
		String response = null;
		
		try {
			StringBuffer output = new StringBuffer();
			 String fpath = Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.jukecarDataFolder) + "/" + fileName + ".txt";
			LogUtil.i(TAG, "@@@@@@@@@@@@@@@ In readDataFromJsonFile 2 : fpath  = " + fpath);
			// The canonical check resolves .. and symbolic links, so a name such as ../other is
			// refused before any file is opened.
			if (!isWithinFolder(newFolder, new File(fpath))) {
				return response;
			}
			
			 br = new BufferedReader(
					 new FileReader(fpath));
		 
			String line = "";
			while ((line = br.readLine()) != null) {
				output.append(line +"\n");
		
			}
			br.close();
			response= output.toString();
		 
			
	          } catch (Exception ex) {
	              System.out.println("ex: " + ex);
	            }
		
		return response;
		
	}

	/**
	 * Compares canonical paths with a separator added to the folder, so a sibling such as data2 is
	 * not taken as inside data, and the folder itself does not count as inside. An IOException
	 * while resolving counts as outside.
	 */
	private static boolean isWithinFolder(File folder, File target) {
		try {
			String folderPath = folder.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			String prefix = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;
			return targetPath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Downloads a song from a client's server and returns its media store id: -1 when an
	 * IOException occurs, the Content-Type header is missing, the path leaves the receiving folder
	 * or the byte count differs from the declared length; -2 when a file of that name already
	 * exists. The file is named after the Content-Type value plus .mp3, and the method blocks
	 * until the media scanner has indexed it.
	 */
	private long downloadFileAndReturnMediaid(String urlOfFile) {
		long idOfDownloadedMedia = -1 ;
		int totalSize = -1;
        int downloadedSize = -1;

		File dowloadedfile =null;
		try {
			LogUtil.i(TAG, "urlOfFile : " + urlOfFile);
			URL url = new URL(urlOfFile); 

			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoOutput(false);
			urlConnection.connect();

			String jukecarReceivingFolderPath = Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.jukecarReceivingFolder);
			File file = new File(jukecarReceivingFolderPath );
			if(!file.exists()) {
				file.mkdirs();
			}
			// The Content-Type header value, not a disposition, becomes the file name; a missing
			// header returns -1 before any file is made.
			String disposition = urlConnection.getContentType();
			LogUtil.i(TAG, "disposition : " + disposition);
			if(disposition==null) 
				return -1;

			String filename = disposition+".mp3" ;
			LogUtil.i(TAG, "filename : " + filename);
			dowloadedfile = new File(file,filename);
			// the name comes from the client: keep the file inside the receiving folder
			if(!isWithinFolder(file, dowloadedfile)) {
				return -1;
			}
			
			LogUtil.i(TAG, "dowloadedfile.exists() : " + dowloadedfile.exists());
			// An existing file counts as already received, so the same song sent twice is not
			// queued again; the cleanup in onCreate keeps files from an earlier run from matching
			// here.
			if(dowloadedfile!=null&&dowloadedfile.exists()) {
				return -2;
			}
			try (FileOutputStream fileOutput = new FileOutputStream(dowloadedfile);
					InputStream inputStream = urlConnection.getInputStream()) {
				// getContentLength gives -1 when the server sends no length; the sizes then never
				// match below, so no scan follows and -1 is returned.
				totalSize = urlConnection.getContentLength();
				downloadedSize = 0;
				byte[] buffer = new byte[1024];
				int bufferLength = 0;
				while ((bufferLength = inputStream.read(buffer)) > 0 ) {
					fileOutput.write(buffer, 0, bufferLength);
					downloadedSize += bufferLength;
					LogUtil.i(TAG, downloadedSize +" : " + totalSize);
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// a failed download is no song: drop what it left, so that a retry fetches it again
			if (dowloadedfile != null) dowloadedfile.delete();
			return -1;
		}
		// Only a copy whose byte count equals the declared length is scanned; 4000000 declared and
		// 4000000 read passes, 3999000 read returns -1.
		if (downloadedSize == totalSize) {
		
			LogUtil.i(TAG, "@@@@@@@@@@@@@@@@@@@@@@@@ sending braodcast for ACTION_MEDIA_SCANNER_SCAN_FILE ");
			sendBroadcast(new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dowloadedfile)));
			
		// wait until the media scanner has indexed the file
		while(idOfDownloadedMedia==-1) {
			// Polls the media store with no pause until a row for the absolute path appears,
			// holding the calling thread the whole time.
			idOfDownloadedMedia= getAudioIdFromFilePath( dowloadedfile.getAbsolutePath());
			LogUtil.i(TAG, idOfDownloadedMedia +" : " + idOfDownloadedMedia);
		}
		LogUtil.i(TAG, "Finally got media id is : " + idOfDownloadedMedia);

		// Recorded so that onDestroy removes this track from the media store.
		arrayListOfExternalId.add(idOfDownloadedMedia);
		LogUtil.i(TAG, "called arrayListOfExternalId.add(idOfDownloadedMedia)");
		}
		
		return idOfDownloadedMedia;

	}

	/**
	 * Finds the audio row whose DATA column equals the path, passed as a bound argument; returns
	 * the _ID of the first row, or -1 when no row matches or the cursor is null.
	 */
	private long getAudioIdFromFilePath( String filePath) {
		LogUtil.i(TAG, "filePath : " + filePath);
		Cursor cursor = null;
		long audioId = -1;

		String[] projection = new String[] {MediaStore.Audio.Media._ID,MediaStore.Audio.Media.ARTIST,MediaStore.Audio.Media.TITLE,MediaStore.Audio.Media.DATA,MediaStore.Audio.Media.DISPLAY_NAME,MediaStore.Audio.Media.DURATION};

		String where = MediaStore.Audio.Media.DATA+"="+filePath;

		cursor = getContentResolver().query( MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Audio.Media.DATA + "=?", new String[] { filePath }, null);

		if (cursor != null && cursor.moveToFirst()) {
			audioId = cursor.getLong(0);
			LogUtil.i(TAG, "cursor!=null&&cursor.moveToFirst() audioId : " + audioId);
		}
		if (cursor != null) {
			cursor.close();
		}

		return audioId;
	}

	//Read the whole stream as text
	public String readFromFile(InputStream inputStream) {
		// Each line gets \n appended, so \r\n endings come back as \n; an IOException stops
		// reading and returns what was read so far, and the stream is left open.
		StringBuilder fileData=new StringBuilder();
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
		String currentLine;

		try {
			while((currentLine = bufferedReader.readLine())!=null){
				fileData.append(currentLine).append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return fileData.toString();
	}

	/**
	 * Handles a request that carries a song id and a client IP: downloads the song from the
	 * client's server on port 8001, queues it, then reports the outcome back to that server in an
	 * uploaded query parameter.
	 */
	private class FetchSongFromClientAsyncTask extends AsyncTask<String, Boolean, String>{
		String clientURL = "";
		String clientBaseURL = "";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			//params[1] as IP and param[0] as requested song id
			long res = -1;
			String retString = null;
			try{
				// The song id becomes the whole query string of the client URL, so id 42 gives the
				// query ?42 on port 8001.
				clientBaseURL = "http://" + params[1] + ":8001" ;
				clientURL = "http://" + params[1] + ":8001" + "?" + params[0] ;
				
				res = downloadFileAndReturnMediaid(clientURL);
				// Both -1 (failure) and -2 (already present) skip queuing; any other value is the
				// new media id.
				if(res != -1&&res!=-2)
				{
					String reqesutedSongId = res + "";
					addSongToPlay( reqesutedSongId, context);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			// The reply text follows res: -2 gives already_queued, -1 gives server_error, anything
			// else added_successfully; an exception before the download leaves res at -1.
			if(res == -2) {
				retString = context.getString(R.string.already_queued);
			}
			if( res == -1)
			{
				// error downloading file
				retString = context.getString(R.string.server_error);
			}else if(res != -2)
			{
				retString = context.getString(R.string.added_successfully);
			}
			// The report is sent as a GET carrying the URL-encoded reply; its response body is not
			// used and any error is only printed.
			try {
				// report the result back to the client
				HttpClient httpclient = new DefaultHttpClient();

				HttpGet httpGet = new HttpGet(clientBaseURL + "?uploaded=" + URLEncoder.encode(retString, "utf-8"));
				// Response handler
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				String response = httpclient.execute(httpGet, responseHandler);
			}catch (Exception e) {
				e.printStackTrace();
			}
			return retString;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			LogUtil.i(TAG, " client server response " + result);
		}
	}

	/*********************************NANOHTTPD SERVER******************************************************************/
	private class MyHTTPD extends NanoHTTPD {
		/**
		 * Port 8000 is where clients send every request handled by serve.
		 */
		public MyHTTPD() throws IOException {
			super(8000);
		}

		/**
		 * Routes on the raw query string split at &: getPlayList&version,
		 * mediaAlbumArtRequest&file, JFileRequest&name, or songId with an optional clientIp. The
		 * first matching branch below answers, and every branch except the last needs
		 * isHostPlayer; a POST that reaches the last branch carries an uploaded song.
		 */
		@Override
		public Response serve(IHTTPSession session) {

			LogUtil.i(TAG, "***************************** IN PlayService.java Response serve 1");
			Response response;
			String requestedSongId = null;
			String clientIp = null;
			String strRequest =null;
			boolean isJsonFileReq = false;
			String JsonFileReqName = "";
            String clientPlaylistVersion = null;

			LogUtil.i(TAG, "session.getUri() : " + session.getUri());
			strRequest = session.getQueryParameterString();
			LogUtil.i( TAG,"strRequest : " + strRequest );
            String mediaId = null;
            
			if( strRequest!=null && strRequest.length()>0 )
			{
				// For example getPlayList&7 sets clientPlaylistVersion to "7", a bare 42 is a song
				// id from the host's own library, and 42 followed by & and an IP is a song to
				// fetch from that client.
				String[] requestParts = strRequest.split("&");
				if(requestParts[0].equals("getPlayList")){
                    clientPlaylistVersion = requestParts[1];
				}else if(requestParts[0].equals("mediaAlbumArtRequest")) {
					LogUtil.i(TAG, "~~~~~~~~~~~~~~~~~~~~~~~~~~~~ IN PlayService.java Response serve requested song album art ");
					mediaId = requestParts[1];
				}
				else if(requestParts[0].equals("JFileRequest"))
				{
					LogUtil.i(TAG,"@@@@@@@@@@ IN PlayService.java Response serve  requestParts[0] =  " + requestParts[0] );
					LogUtil.i(TAG,"@@@@@@@@@@ IN PlayService.java Response serve  requestParts[1] =  " + requestParts[1] );
					isJsonFileReq = true;
					JsonFileReqName = requestParts[1];
				}else
				{
					// Only the first two parts are used: part 0 as the song id and part 1 as the
					// client IP.
					for( int i = 0; i < requestParts.length; ++i )
					{
						if(i == 0){
							requestedSongId = requestParts[i];
							
						}
						if(i == 1)
							clientIp = requestParts[i];
					}
				}
			}
			LogUtil.i(TAG, "requestedSongId : " + requestedSongId); 
			LogUtil.i(TAG, "clientIp : " + clientIp); 
			
			
			
			if(PlayerApplication.isHostPlayer && (clientPlaylistVersion != null))
			{
				LogUtil.i(TAG,"@@@@@@@@@@ IN PlayService.java Response serve 2 getplaylist host playlist verion = " 
                                    + PlayerApplication.hostPlaylistVersion  
                                    + " client playlist version = " + clientPlaylistVersion);
                                    
                String responseString = null;
                                    
                // Any difference, older or newer, sends the full playlist; equal versions get a
                // short synced reply with only the host name.
                if(Long.parseLong(clientPlaylistVersion) !=  PlayerApplication.hostPlaylistVersion)
                {
                	//send updated playlist data
                	responseString = getResponseStringOfPlayListInfo();
                	LogUtil.i(TAG,"@@@@@@@@@@ IN PlayService.java Response serve 2 getplaylist version mismatch sending updated playlist data");
                }
                else
                {
                	//send is playlist synced
                	responseString = "{\"data\" : { \"hostName\" : \"" + PlayerApplication.getHostName(context) + "\",\"isPlaylistSynced\" : " + "\"" +  PlayerApplication.yes +  "\"}}";
                	LogUtil.i(TAG,"@@@@@@@@@@ IN PlayService.java Response serve 2 getplaylist version match sending syncked");
                }
    			response = new Response(Response.Status .OK, "text/html", responseString  );
                                    
            }
            else if (PlayerApplication.isHostPlayer && null != mediaId) {
				LogUtil.i(TAG, "^^^^^^^^^^^^^^^^^^^^^^^^^^^^^ request song album art mediaId = " + mediaId );
		
				// The requested name is appended to DataDirPath, where createPngFileFromBitmap
				// writes songId.png; the canonical check keeps the read inside that folder, and a
				// refused or missing file leaves fis null, so the response is built with a null
				// stream.
				String mediaPath = PlayerApplication.DataDirPath + mediaId;
				FileInputStream fis = null;
				try {
					LogUtil.i(TAG, "^^^^^^^^^^^^^^^^^^^^^^^^^^^^^ getting song art file  mediaPath = " + mediaPath );
					if (isWithinFolder(new File(PlayerApplication.DataDirPath), new File(mediaPath))) {
						fis = new FileInputStream(mediaPath);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				response = new Response(Response.Status.OK, "image/png", fis);
			}  
			else if (PlayerApplication.isHostPlayer && requestedSongId != null && clientIp==null) // Host player

			{
				LogUtil.i(TAG, "@@@@@@@@@@ IN PlayService.java Response serve 3 Ishostplayer");

				// A song id from the host's own library is checked against the media store first,
				// so a song deleted since the client got its list is answered with
				// this_song_deleted_from_host.
				boolean bAvaliable =  MusicUtils.isAudioFilePresent( context,  requestedSongId);

				if(bAvaliable == true)
				{
					String response1 = addSongToPlay( requestedSongId, PlayerService.context );
					LogUtil.i(TAG, "response if addSongToPlay " + response1);
					response = new Response(Response.Status .OK, "text/html", response1  );
				}
				else
				{
					String response1 = context.getString(R.string.this_song_deleted_from_host);
					LogUtil.i(TAG, "response for deleted songs: " + response1);
					response = new Response(Response.Status .OK, "text/html", response1  );
				}

			} 
			else if(PlayerApplication.isHostPlayer && requestedSongId != null && clientIp != null)
			{
				LogUtil.i(TAG, "@@@@@@@@@@ IN PlayService.java Response serve 4 isHostPlayer");


				//download file from the client and add to queue
				new FetchSongFromClientAsyncTask().execute(new String[] { requestedSongId,clientIp });
				LogUtil.i(TAG, "under if(PlayerApplication.isHostPlayer && requestedSongId!=null && clientIp!=null)");
				String response1  = context.getString(R.string.responseOfFileRequestedByClient);
				response = new Response(Response.Status .OK, "text/html", response1   );
			}
			else if(PlayerApplication.isHostPlayer == true && isJsonFileReq == true)
			{
				LogUtil.i(TAG, " @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ IN Player service serve about to read JSON file request finename = " + JsonFileReqName   );
				// The body is null when the file is missing, unreadable or outside the data
				// folder.
				String res = readDataFromJsonFile(JsonFileReqName);
				response = new Response(Response.Status.OK , "text/html", res );
			}
			else
			{
				LogUtil.i(TAG, " @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ IN Player service server");

				// Fallback body for any request no branch above matched, such as a plain GET with
				// no query.
				html = "{\"data\" : { \"hostName\" : \"" + PlayerApplication.getHostName(context) + "\",\"artists\" : []}}";
				LogUtil.i("ravi",html);

				Method method = session.getMethod();
				// A POST is taken as a song upload: parseBody saves each uploaded part to a
				// temporary file and fills files with the field name mapped to that file's path.
				if (Method.POST.equals(method)) {
					long idOfDownloadedMedia = -1;
					LogUtil.i( TAG,"+++++++++++++++++++++ in Playerservice serve 1 post method strRequest = " + strRequest );


					Map<String, String> files = new HashMap<String, String>();
					try {

						LogUtil.i( TAG,"+++++++++++++++++++++ in Playerservice serve 1 post method before parseBody=================");

						session.parseBody(files);

					} catch (IOException e) {
						LogUtil.i( TAG,"+++++++++++++++++++++ in Playerservice serve 1 post method exception in catch  e = " + e );

						e.printStackTrace();
					} catch (ResponseException e) {
						LogUtil.i( TAG,"+++++++++++++++++++++ in Playerservice serve 1 post method exception in catch  e = " + e);
						e.printStackTrace();
					}


					LogUtil.i( TAG,"+++++++++++++++++++++ in Playerservice serve 1 post method after parsebody===================");

					// Only the first part that copies without error is used, since the loop
					// returns from inside; a copy error moves on to the next part, and if none
					// succeeds the reply is server_error.
					for(Iterator<String> i = files.keySet().iterator();i.hasNext();)
					{
						String name = i.next();
						String loaction = files.get(name);
						LogUtil.i( TAG,"+++++++++++++++++++++ in Playerservice serve 1 post method loaction  = " + loaction);
						LogUtil.i( TAG,"+++++++++++++++++++++ in Playerservice serve 1 post method name  = " + name);

						File tempfile = new File(loaction);

						String jukecarReceivingFolderPath = Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.jukecarReceivingFolder);
						File file = new File(jukecarReceivingFolderPath );
						if(!file.exists()) {
							file.mkdirs();
						}
						
						// The field name becomes the file name, so a part named song12 is saved as
						// song12.mp3; names that resolve outside the receiving folder are skipped.
						File DestFile =new File(file,name+".mp3");
						if(!isWithinFolder(file, DestFile)) {
							continue;
						}
						// A file of that name means the song was received before, so it is
						// reported as already queued and nothing is copied.
						if(DestFile.exists()) {
							LogUtil.i( TAG,"+++++++++++++++++++++ in Playerservice serve 1 post method returning   = " + context.getString(R.string.already_queued));
							return new Response(Response.Status.OK , "text/plain", context.getString(R.string.already_queued) );
						}
						try {
							// transferTo copies the temporary upload straight into the destination
							// channel; opening the output with false truncates any file of that
							// name first.
							try (FileChannel inChannel = new FileInputStream(tempfile).getChannel();
									FileChannel outChannel = new FileOutputStream(DestFile,false).getChannel()) {
								inChannel.transferTo(0,inChannel.size(),outChannel);
							}

							LogUtil.i( TAG,"+++++++++++++++++++++ in Playerservice serve 1 post method copied upladed file to  = " + DestFile.getName());

							sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(DestFile)));

							// wait until the media scanner has indexed the file
							while(idOfDownloadedMedia==-1) {
								idOfDownloadedMedia= getAudioIdFromFilePath( DestFile.getAbsolutePath());
								LogUtil.i(TAG, idOfDownloadedMedia +" : " + idOfDownloadedMedia);
							}
							LogUtil.i(TAG, "Finally got media id is : " + idOfDownloadedMedia);

							// Recorded for deletion in onDestroy, then queued like a song from the
							// host's own library.
							arrayListOfExternalId.add(idOfDownloadedMedia);
							addSongToPlay("" + idOfDownloadedMedia, context);
							
							String retString = context.getString(R.string.added_successfully);
							LogUtil.i( TAG,"+++++++++++++++++++++ in Playerservice serve 1 post method returning   = " + retString);

							return new Response(Response.Status.OK , "text/plain", retString );
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					String retString = context.getString(R.string.server_error);
					LogUtil.i( TAG,"+++++++++++++++++++++ in Playerservice serve 1 post method returning   = " + retString);
					return new Response(Response.Status.OK , "text/plain", retString );
				}
				// Non-POST fallback requests get the empty-artists JSON.
				response = new Response(Response.Status.OK , "text/html", html);
			}

			return response;
		}
	}
	
	
/**
 * Regenerates the media, album and artist chunk files in the background; it is started on each
 * service start and on each media change the observer reports.
 */
private class createJsonFileData extends AsyncTask<String, String, String> {

		public createJsonFileData() {

		}
		String c1 =  "{\"data\" : { \"hostName\" : \"Motorola XT1033\", \"media\" : [" +
				"{\"mediaId\" : \"7271\", \"mediaData\" : \"/storage/emulated/0/zapya/music/01 "
				+ "Mauli Mauli(VipMarathi.Com).mp3\", \"mediaTitle\" : \"01 Mauli Mauli(VipMarathi.Com)\", "
				+ "\"mediaArtistId\" : \"178\", \"mediaArtist\" : \"www.VipMarathi.com\", "
				+ "\"mediaAlbum\" : \"Lai Bhari (2014) - VipMarathi.com\", \"mediaDuration\" : \"305789\", "
				+ "\"mediaAlbumId\" : \"84\"},";
		
		String c2 =  "{\"mediaId\" : \"7271\", \"mediaData\" : \"/storage/emulated/0/zapya/music/01 "
				+ "Mauli Mauli(VipMarathi.Com).mp3\",\"mediaTitle\" : \"01 Mauli Mauli(VipMarathi.Com)\", "
				+ "\"mediaArtistId\" : \"178\", \"mediaArtist\" : \"www.VipMarathi.com\", "
				+ "\"mediaAlbum\" : \"Lai Bhari (2014) - VipMarathi.com\", \"mediaDuration\" : \"305789\", "
				+ "\"mediaAlbumId\" : \"84\"}]}} " ;

		String htmlChunk = "";
		NanoHTTPD.Response res ;
		

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LogUtil.i(TAG, " @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@  IN preexecute of createJsonFiledata ");
			// Runs on the main thread before generation starts, so receivers of
			// DONE_INITIALIZING_HOST1 hear it before the files are rewritten.
			sendBroadcast(new Intent(PlayerApplication.DONE_INITIALIZING_HOST1));
		}

		@Override
		protected String doInBackground(String... params) {
			
			try{
			
			// The three generators share one try, so an exception in one skips the ones after it;
			// media files are written first.
			generateJsonFileForMedia();
			generateJsonFileForAlbum();
			generateJsonFileForArtist();
			
			}catch(Exception e) {
				e.printStackTrace();
			}
	
			return "OK";
		}
		

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			 res = new NanoHTTPD.Response( NanoHTTPD.Response.Status.OK,"text/html" , htmlChunk);
		     res.setChunkedTransfer(true);
		     res.addHeader("Transfer-Encoding", "chunked");
		     LogUtil.i(TAG, " @@@@@@@@@@@@@@@@  IN onProgressUpdate  htmlChunk = " + htmlChunk);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			LogUtil.i(TAG, " client server response " + result);
		}
	}





/**
 * Writes songId.png, scaled to the default song icon's size, into DataDirPath, where the
 * mediaAlbumArtRequest branch reads it; a song with no art writes nothing, and a non-numeric id
 * throws from parseLong.
 */
static void generateSongArtPng(String songId) {
	LogUtil.i(TAG, "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA called generateSongArtPng ");
	Bitmap AlbumArt = null;
	Bitmap tmpArt = MusicUtils.getArtwork(PlayerApplication.context, Long.parseLong(songId), -1);
	if (tmpArt != null)
	{
		// createScaledBitmap with filtering on smooths the resize; 500x500 art and a 96x96 icon
		// give a 96x96 PNG.
		AlbumArt =	Bitmap.createScaledBitmap(tmpArt,  PlayerApplication.mDefaultSongIcon.getBitmap().getWidth(), PlayerApplication.mDefaultSongIcon.getBitmap().getHeight(), true);
		String fName = songId +".png";
		createPngFileFromBitmap( fName, AlbumArt);
		
	}
}


/**
 * Writes the bitmap as PNG into DataDirPath, replacing a file of the same name; PNG is lossless,
 * so the quality value 80 has no effect. Errors are printed and not rethrown.
 */
static void createPngFileFromBitmap(String filename,Bitmap bitmap){
	LogUtil.i(TAG, "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA called createPngFileFromBitmap 1 ");
    try {
        File newFolder = new File(PlayerApplication.DataDirPath);
        if (!newFolder.exists()) {
            newFolder.mkdir();
        }
        try{
        	LogUtil.i(TAG, "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA called createPngFileFromBitmap 2 ");
            File myFile = new File(newFolder, filename);
            myFile.createNewFile();
            FileOutputStream fOut = new FileOutputStream(myFile);
           
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, fOut); 
            fOut.close();
            LogUtil.i(TAG, " @@@@@@@@@@ Done writing to file file name " + filename);
          } catch (Exception ex) {
              System.out.println("ex: " + ex);
            }
        } catch (Exception ex) {
            System.out.println("ex: " + ex);
          }
        
   }

/**
 * Writes a song's art PNG at its original size off the main thread, with params[0] as the song id.
 */
private class createSongArtPng extends AsyncTask<String, Boolean, String> {

	public createSongArtPng() {

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		Bitmap AlbumArt = MusicUtils.getArtwork(PlayerApplication.context, Long.parseLong(params[0]), -1);
		if (AlbumArt != null)
		{
			String fName = params[0] +".png";
			createPngFileFromBitmap( fName, AlbumArt);
			
		}

		return "OK";
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

	}
}


}
