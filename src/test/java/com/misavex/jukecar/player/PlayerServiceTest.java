/*
 * Robolectric tests of PlayerService as the host. setUp stores the host name "Bus", adds two
 * songs, sets the host flags and only then starts the service, which serves HTTP on port 8000 and
 * writes the library as JSON chunk files. Tests check results through HTTP answers, data files
 * parsed with JsonParser, and the queue read through the playback binder; a JDK HttpServer on port
 * 8001 plays a client. tearDown destroys the service so port 8000 is free for the next test.
 */
package com.misavex.jukecar.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.misavex.jukecar.AppHost;
import com.misavex.jukecar.R;
import com.misavex.jukecar.music.IMediaPlaybackService;
import com.misavex.jukecar.music.MusicUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The host's library files, its HTTP requests, songs from clients and shutdown. */
@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private IMediaPlaybackService playback;
	private ServiceController<PlayerService> host;
	/**
	 * Ids of the songs from setUp: "One" by Cat on Blue and "Two" by Dog on Red.
	 */
	private long one, two;

	@Before
	public void setUp() throws Exception {
		playback = IMediaPlaybackService.Stub.asInterface(AppHost.install().onBind(null));
		// commit writes synchronously, so "Bus" is stored before the service starts.
		app.getSharedPreferences("jukeCar", 0).edit().putString("host_name", "Bus").commit();
		one = AppHost.addSong("One", "Cat", "Blue");
		two = AppHost.addSong("Two", "Dog", "Red");
		// Set before create so the service starts in host mode.
		PlayerApplication.isStandalonePlayer = false;
		PlayerApplication.isHostPlayer = true;
		host = Robolectric.buildService(PlayerService.class).create().startCommand(0, 1);
		drainFileTasks();
	}

	@After
	public void tearDown() {
		// Null when the test has already destroyed the service itself.
		if (host != null) {
			host.destroy();
		}
	}

	/**
	 * getInputStream throws on 4xx and 5xx statuses, so each request made here must succeed at the
	 * HTTP level; the refusals tested arrive as ordinary bodies.
	 */
	private static byte[] request(String method, String query, String contentType, byte[] body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8000" + query).openConnection();
		c.setRequestMethod(method);
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", contentType);
			c.getOutputStream().write(body);
		}
		try (InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		}
	}

	private static String get(String query) throws Exception {
		return new String(request("GET", query, null, null), StandardCharsets.UTF_8);
	}

	private static String dataFile(String name) {
		return PlayerApplication.readDataFromJsonFile(name);
	}

	/** Lets the library change reach the service, then waits for the file writers to finish. */
	private static void drainFileTasks() throws InterruptedException {
		// Content-change notifications delivered on the main looper reach the service first;
		// SERIAL_EXECUTOR runs tasks one at a time in order, so the latch opens only after the
		// writes queued before it.
		shadowOf(Looper.getMainLooper()).idle();
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	/** One column of all the chunk files of a kind, in file order. */
	private static List<String> column(String kind, int column) {
		List<String> values = new ArrayList<String>();
		// Chunks are read from 1 until the first missing file, so a gap in the numbering would
		// hide later chunks.
		for (int chunk = 1; dataFile(kind + chunk + ".txt") != null; chunk++) {
			String json = dataFile(kind + chunk + ".txt");
			values.addAll((kind.equals("media") ? JsonParser.parseAllMedia(json)
					: kind.equals("album") ? JsonParser.parseAllAlbums(json) : JsonParser.parseAllArtists(json)).get(column));
		}
		return values;
	}

	@Test
	public void libraryFilesAreWrittenAndRedoneWhenLibraryChanges() throws Exception {
		assertEquals(List.of(one + "", two + ""), column("media", 0));
		assertEquals(List.of("Blue", "Red"), column("album", 2));
		assertEquals(List.of("Cat", "Dog"), column("artist", 1));

		// Media rows follow title order: "One" < "Three" < "Two", so the new id lands in the
		// middle.
		long three = AppHost.addSong("Three", "Eel", "Green");
		drainFileTasks();
		assertEquals(List.of(one + "", three + "", two + ""), column("media", 0));
	}

	/** Every item lands in exactly one chunk file, each file whole JSON. */
	@Test
	public void chunksHoldEveryItemOnce() throws Exception {
		for (int i = 0; i < 60; i++) {
			AppHost.addSong("S" + i, "A" + i, "B" + i);
		}
		drainFileTasks();
		for (String kind : new String[] { "media", "album", "artist" }) {
			// 62 distinct values shows none is missing; a list of 62 as well shows none is
			// repeated across chunks.
			assertEquals(kind, 62, new HashSet<String>(column(kind, 0)).size());
			assertEquals(kind, 62, column(kind, 0).size());
			// The first chunk reports the total of 62 items.
			assertEquals("62", JsonParser.parseListSize(dataFile(kind + "1.txt")));
		}
	}

	@Test
	public void requestsServeFilesHostNameAndPlaylist() throws Exception {
		assertEquals(dataFile("media1.txt"), get("/?JFileRequest&media1"));
		assertEquals("Bus", JsonParser.getHostName(get("/")));
		// With nothing queued, the client's version 7 gets the playlistEmpty marker.
		assertEquals(PlayerApplication.playlistEmpty, JsonParser.parseIsPlaylistSynced(get("/?getPlayList&7")));

		// A bare song id queues that song; the first one queued also starts playing, and later
		// ones go behind it.
		assertEquals(app.getString(R.string.added_successfully), get("/?" + two));
		assertEquals(two, playback.getAudioId());
		assertTrue(playback.isPlaying());
		assertEquals(app.getString(R.string.added_successfully), get("/?" + one));
		assertArrayEquals(new long[] { two, one }, playback.getQueue());
		assertEquals(two, playback.getAudioId());
		assertEquals(app.getString(R.string.already_queued), get("/?" + one));

		// A client one version behind gets the whole playlist with synced "no"; a client at the
		// current version gets "yes".
		String version = String.valueOf(PlayerApplication.hostPlaylistVersion);
		String playlist = get("/?getPlayList&" + (PlayerApplication.hostPlaylistVersion - 1));
		assertEquals(version, JsonParser.parseHostPlaylistVersion(playlist));
		assertEquals(List.of(two + "", one + ""), JsonParser.parseAllMedia(playlist).get(0));
		assertEquals(PlayerApplication.no, JsonParser.parseIsPlaylistSynced(playlist));
		assertEquals(PlayerApplication.yes, JsonParser.parseIsPlaylistSynced(get("/?getPlayList&" + version)));
	}

	@Test
	public void deletedSongIsRefused() throws Exception {
		MusicUtils.deleteTracks(app, new long[] { one }, false);
		assertEquals(app.getString(R.string.this_song_deleted_from_host), get("/?" + one));
		assertEquals(0, playback.getQueue().length);
	}

	@Test
	public void albumArtIsServedFromDataFolderOnly() throws Exception {
		// The cover sits one level above the data folder, so "../cover.png" below names a real
		// file.
		File art = new File(Environment.getExternalStorageDirectory(), "cover.png");
		try (FileOutputStream out = new FileOutputStream(art)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.DATA, new File(art.getParent(), "x.mp3").getPath());
		values.put(MediaStore.Audio.Media.ALBUM, "Covered");
		values.put(MediaStore.Audio.Albums.ALBUM_ART, art.getPath());
		new File(art.getParent(), "x.mp3").createNewFile();
		long id = Long.parseLong(app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values)
				.getLastPathSegment());
		get("/?" + id);
		byte[] png = Files.readAllBytes(new File(PlayerApplication.DataDirPath, id + ".png").toPath());
		assertArrayEquals(png, request("GET", "/?mediaAlbumArtRequest&" + id + ".png", null, null));
		// The cover exists one folder up, yet the answer is empty: names leaving the data folder
		// are refused.
		assertEquals("", get("/?mediaAlbumArtRequest&../cover.png"));
		Files.write(new File(art.getParent(), "secret.txt").toPath(), "secret".getBytes());
		// JFileRequest adds ".txt", as media1 showed, so "../secret" names the file just written;
		// it too comes back empty.
		assertEquals("", get("/?JFileRequest&../secret"));
	}

	/**
	 * Asks the host for song 42 of a client on this machine, whose server answers with the given
	 * Content-Type and status; returns what the host reported back to it.
	 */
	private List<String> fetchFromClient(String contentType, int status) throws Exception {
		// Handlers run on server threads while the test thread polls, so every access to reports
		// is synchronized.
		List<String> reports = new ArrayList<String>();
		HttpServer client = HttpServer.create(new InetSocketAddress("127.0.0.1", 8001), 0);
		client.createContext("/", exchange -> {
			String query = exchange.getRequestURI().getRawQuery();
			byte[] body = "tune".getBytes();
			int code = 200;
			// A query starting "uploaded=" is the host's report, decoded after those 9 characters;
			// any other request is the song fetch, answered with the given type and status.
			if (query.startsWith("uploaded=")) {
				synchronized (reports) {
					reports.add(URLDecoder.decode(query.substring(9), "utf-8"));
				}
			} else {
				exchange.getResponseHeaders().add("Content-Type", contentType);
				code = status;
			}
			exchange.sendResponseHeaders(code, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		client.start();
		try {
			// The host answers at once and fetches afterwards, so the client stays up until the
			// first report arrives.
			assertEquals(app.getString(R.string.responseOfFileRequestedByClient), get("/?42&127.0.0.1"));
			AppHost.await(() -> {
				synchronized (reports) {
					return !reports.isEmpty();
				}
			});
		} finally {
			client.stop(0);
		}
		return reports;
	}

	@Test
	public void songFromClientIsFetchedScannedQueuedAndReported() throws Exception {
		// The Content-Type value names the saved file: "song42" becomes
		// JukecarReceiving/song42.mp3 holding "tune".
		assertEquals(List.of(app.getString(R.string.added_successfully)), fetchFromClient("song42", 200));
		File received = new File(Environment.getExternalStorageDirectory(), "JukecarReceiving/song42.mp3");
		assertEquals("tune", new String(Files.readAllBytes(received.toPath())));
		assertEquals(1, playback.getQueue().length);
	}

	/** A fetch that fails is reported as one, writes nothing outside the folder and leaves no file. */
	@Test
	public void failedFetchFromClientIsReportedAndLeavesNoFile() throws Exception {
		List<String> error = List.of(app.getString(R.string.server_error));
		// A type with a slash, one climbing out with "../", and a 500 status each fail with the
		// same report.
		assertEquals(error, fetchFromClient("audio/mpeg", 200));
		assertEquals(error, fetchFromClient("../song42", 200));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "song42.mp3").exists());
		assertEquals(error, fetchFromClient("song42", 500));
		assertEquals(error, fetchFromClient("song42", 500));
		assertEquals(0, playback.getQueue().length);
	}

	@Test
	public void uploadIsQueuedOnceAndShutdownRemovesItAndFolders() throws Exception {
		String boundary = "b0undary";
		// The file is saved under the form field name, track.mp3, not under the filename t.mp3.
		byte[] form = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"track\"; filename=\"t.mp3\"\r\n"
				+ "Content-Type: audio/mpeg\r\n\r\ntune\r\n--" + boundary + "--\r\n").getBytes();
		String type = "multipart/form-data; boundary=" + boundary;
		assertEquals(app.getString(R.string.added_successfully), new String(request("POST", "/", type, form)));
		File received = new File(Environment.getExternalStorageDirectory(), "JukecarReceiving/track.mp3");
		long id = playback.getQueue()[0];
		assertTrue(MusicUtils.isAudioFilePresent(app, id + ""));
		// The same upload again is refused as already queued.
		assertEquals(app.getString(R.string.already_queued), new String(request("POST", "/", type, form)));

		drainFileTasks();
		host.destroy();
		// A refused connection shows the HTTP server stopped with the service.
		try {
			get("/");
			fail("server still up");
		} catch (ConnectException expected) {
		}
		// Shutdown removes the uploaded song from the media provider and deletes the receiving and
		// data folders.
		assertFalse(MusicUtils.isAudioFilePresent(app, id + ""));
		assertFalse(received.getParentFile().exists());
		assertFalse(new File(PlayerApplication.DataDirPath).exists());
		// Cleared so tearDown does not destroy the service twice.
		host = null;
	}
}
