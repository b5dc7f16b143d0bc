/*
 * Feeds each JsonParser call a reply shaped like the host's: a "data" object with host name,
 * playlist version, sync flag, album art, sizes, and media, albums and artists arrays. The media
 * entries are built by media() and differ in id, artist id and album id, so the filters can be
 * checked. Several calls read or write static PlayerApplication fields, which link the results to
 * earlier calls. Errors are expected to give an empty list or null, never an exception.
 */
package com.misavex.jukecar.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each parse call on replies shaped as the host writes them, and its failure shape. */
@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {

	/**
	 * One media object with all nine fields; the id also shapes the path, the title ("T" + id) and
	 * the art ("art" + id).
	 */
	private static String media(String id, String artistId, String albumId) {
		return "{\"mediaId\" : \"" + id + "\", \"mediaData\" : \"/m/" + id + ".mp3\", \"mediaTitle\" : \"T" + id
				+ "\", \"mediaArtistId\" : \"" + artistId + "\", \"mediaArtist\" : \"A\", \"mediaAlbum\" : \"B\", "
				+ "\"mediaDuration\" : \"1000\", \"mediaAlbumId\" : \"" + albumId + "\", \"mediaArt\" : \"art" + id + "\"}";
	}

	/**
	 * Three media entries, with ids 1, 2, 3, artist ids 7, 7, 8 and album ids 5, 6, 5. The second
	 * artist has an empty id and an album entry holding only an id.
	 */
	private static final String HOST = "{\"data\" : { \"hostName\" : \"Bus\", \"hosPlayListVersion\" : \"3\", "
			+ "\"media\" : [" + media("1", "7", "5") + ", " + media("2", "7", "6") + ", " + media("3", "8", "5")
			+ "],\"isPlaylistSynced\" : \"_NO\", \"playingSongAlbumArt\" : \"QUJD\", \"fulllListSize\": \"3\","
			+ "\"chunkSize\":\"2\", \"albums\" : [{\"albumsId\" : \"5\", \"albumsArtist\" : \"A\", \"albumsAlbum\" : \"B\","
			+ " \"albumsAlbumArt\" : \"\", \"albumsNumberOfSongs\" : \"2\", \"albumsNumberOfSongsForArtist\" : \"1\"}],"
			+ "\"artists\" : [{\"artistsId\" : \"7\", \"artistsArtist\" : \"A\", \"artistsNumberOfAlbums\" : \"2\","
			+ " \"artistsNumberOfTracks\" : \"2\",\"artistAlbum\" : [{\"albumsId\" : \"5\", \"albumsAlbum\" : \"B\","
			+ " \"albumsNumberOfSongs\" : \"2\", \"albumsNumberOfSongsForArtist\" : \"1\", \"albumsAlbumArt\" : \"\"},"
			+ " {\"albumsId\" : \"6\", \"albumsAlbum\" : \"C\", \"albumsNumberOfSongs\" : \"1\","
			+ " \"albumsNumberOfSongsForArtist\" : \"1\", \"albumsAlbumArt\" : \"/a.png\"}]},"
			+ " {\"artistsId\" : \"\", \"artistsArtist\" : \"None\", \"artistsNumberOfAlbums\" : \"0\","
			+ " \"artistsNumberOfTracks\" : \"0\",\"artistAlbum\" : [{\"albumsId\" : \"9\"}]}]} }";

	@Before
	public void setUp() {
		// parseAllMedia writes the host name into serverName, so it is cleared to show that the
		// parse sets it.
		PlayerApplication.serverName = null;
	}

	@Test
	public void everyCallReadsHostReply() {
		ArrayList<ArrayList<String>> media = JsonParser.parseAllMedia(HOST);
		// Eight parallel lists per media field, with ids at index 0 and album ids at index 7.
		assertEquals(8, media.size());
		assertEquals(List.of("1", "2", "3"), media.get(0));
		assertEquals(List.of("5", "6", "5"), media.get(7));
		assertEquals("Bus", PlayerApplication.serverName);
		assertEquals("Bus", JsonParser.parseHostName(HOST));
		assertEquals("Bus", JsonParser.getHostName(HOST));
		assertEquals("3", JsonParser.parseHostPlaylistVersion(HOST));
		assertEquals("_NO", JsonParser.parseIsPlaylistSynced(HOST));
		assertEquals("QUJD", JsonParser.parseHostPlayingSongAlbumArt(HOST));
		assertEquals(List.of("art1", "art2", "art3"), JsonParser.parseMediaArt(HOST));
		assertEquals("3", JsonParser.parseListSize(HOST));
		assertEquals("2", JsonParser.parseChunkSize(HOST));
		// Album 5 holds media 1 and 3; artist 8 within album 5 holds only media 3.
		assertEquals(List.of("1", "3"), JsonParser.parseAllMediaByAlbumId(HOST, "5").get(0));
		assertEquals(List.of("3"), JsonParser.parseAllMediaByArtisIdAndAlbumId(HOST, "8", "5").get(0));
		assertEquals(List.of("B"), JsonParser.parseAllAlbums(HOST).get(2));
		// The artist argument "x" matches no artist id, yet album B is still returned.
		assertEquals(List.of("B"), JsonParser.parseAllAlbumsByArtists(HOST, "x").get(2));
		assertEquals(List.of("A", "None"), JsonParser.parseAllArtists(HOST).get(1));
		assertEquals(List.of("5", "6"), JsonParser.parseAllAlbumsByArtistId(HOST, "7").get(0));

		// The cursor call takes its reply from serverArtistResponse rather than from an argument.
		// It holds artist 7's two albums, with the name in column 1 and the art path in column 4.
		PlayerApplication.serverArtistResponse = HOST;
		MatrixCursor albums = JsonParser.getMatricCursorForAlbumByArtistId("7");
		assertEquals(2, albums.getCount());
		albums.moveToLast();
		assertEquals("C", albums.getString(1));
		assertEquals("/a.png", albums.getString(4));
	}

	@Test
	public void filtersMatchExactIdsOnly() {
		// A null album id matches nothing rather than throwing; a null artist id still yields all
		// eight lists.
		assertEquals(0, JsonParser.parseAllMediaByAlbumId(HOST, null).get(0).size());
		assertEquals(8, JsonParser.parseAllMediaByArtisIdAndAlbumId(HOST, null, "5").size());
		// Ids are compared exactly, so "6x" does not match album 6.
		assertEquals(0, JsonParser.parseAllMediaByArtisIdAndAlbumId(HOST, "7", "6x").get(0).size());
		// An empty id matches no albums, and the five result lists come back empty.
		ArrayList<ArrayList<String>> none = JsonParser.parseAllAlbumsByArtistId(HOST, "");
		assertEquals(5, none.size());
		assertTrue(none.get(0).isEmpty());
		PlayerApplication.serverArtistResponse = HOST;
		// An unknown artist id gives an empty cursor, not null.
		assertEquals(0, JsonParser.getMatricCursorForAlbumByArtistId("99").getCount());
	}

	@Test
	public void failuresGiveEmptyListsOrNull() {
		// The media entry lacks every field but its id, so parsing fails after the host name is
		// read; serverName therefore still becomes "Van".
		String broken = "{\"data\" : { \"hostName\" : \"Van\", \"media\" : [{\"mediaId\" : \"1\"}] } }";
		assertEquals(0, JsonParser.parseAllMedia(broken).size());
		assertEquals("Van", PlayerApplication.serverName);
		// Text that is not JSON gives null and leaves serverName untouched.
		assertNull(JsonParser.parseHostName("not json"));
		assertEquals("Van", PlayerApplication.serverName);
		assertNull(JsonParser.parseMediaArt(broken));
		assertNull(JsonParser.parseHostPlaylistVersion(broken));
		assertNull(JsonParser.parseIsPlaylistSynced(null));
		assertNull(JsonParser.parseHostPlayingSongAlbumArt(broken));
		assertNull(JsonParser.parseListSize(broken));
		assertNull(JsonParser.parseChunkSize(broken));
		assertNull(JsonParser.getHostName("{}"));
		assertEquals(0, JsonParser.parseAllMediaByAlbumId(broken, "1").size());
		assertEquals(0, JsonParser.parseAllAlbums(broken).size());
		assertEquals(0, JsonParser.parseAllAlbumsByArtists(broken, "1").size());
		assertEquals(0, JsonParser.parseAllArtists(broken).size());
		assertEquals(0, JsonParser.parseAllAlbumsByArtistId(broken, "1").size());
		// With no stored artist reply the cursor call returns null.
		PlayerApplication.serverArtistResponse = null;
		assertNull(JsonParser.getMatricCursorForAlbumByArtistId("7"));
	}
}
