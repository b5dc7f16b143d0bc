/*
 * Parses JSON text from the media server into plain Java lists and strings, and one result into an
 * Android MatrixCursor. Every parser expects a top-level "data" object. The table parsers return a
 * column-oriented table: an outer list of parallel string lists, where index i in each inner list
 * describes the same item. All table parsers and parseHostName also copy data.hostName into the
 * shared PlayerApplication.serverName, so that field changes as a side effect of parsing.
 * Exceptions are caught and printed, never passed on: the single-value parsers and parseMediaArt
 * then return null, and the table parsers return an empty outer list.
 */
package com.misavex.jukecar.player;

import android.database.MatrixCursor;
import android.provider.BaseColumns;
import android.provider.MediaStore.Audio.AlbumColumns;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no state of its own; every method is static, and the only state they share lives in
 * PlayerApplication.
 */
public class JsonParser {

	/**
	 * parse all media with full details
	 * 
	 * @param json
	 * @return
	 */
	public static ArrayList<ArrayList<String>> parseAllMedia(String json) {
		// Builds eight parallel lists, one per media field, filled in step for each entry of
		// data.media. The outer list gets them only after the loop ends, so any missing key leaves
		// it empty rather than partly filled.
		ArrayList<ArrayList<String>> arrayListMediaDetails = new ArrayList<ArrayList<String>>();
		ArrayList<String> arrayListMediaId = new ArrayList<String>();
		ArrayList<String> arrayListMediaData = new ArrayList<String>();
		ArrayList<String> arrayListMediaTitle = new ArrayList<String>();
		ArrayList<String> arrayListMediaArtistId = new ArrayList<String>();
		ArrayList<String> arrayListMediaArtist = new ArrayList<String>();
		ArrayList<String> arrayListMediaAlbum = new ArrayList<String>();
		ArrayList<String> arrayListMediaDuration = new ArrayList<String>();
		ArrayList<String> arrayListMediaAlbumId = new ArrayList<String>();
		try {
			JSONObject jason = new JSONObject(json);
			jason = jason.getJSONObject("data");
			// serverName is set before the media array is read, so it is updated even when a later
			// media entry fails to parse.
			PlayerApplication.serverName = jason.getString("hostName");

			JSONArray jsonArray = jason.getJSONArray("media");
			// getString throws when a key is absent and turns numbers into text, so
			// "mediaDuration": 215000 yields "215000". A single entry without one of these keys
			// aborts the whole loop.
			for (int i = 0; i < jsonArray.length(); i++) {
				String media_id = jsonArray.getJSONObject(i).getString(
						"mediaId");
				arrayListMediaId.add(media_id);
				String media_data = jsonArray.getJSONObject(i).getString(
						"mediaData");
				arrayListMediaData.add(media_data);
				String media_title = jsonArray.getJSONObject(i).getString(
						"mediaTitle");
				arrayListMediaTitle.add(media_title);
				String media_artist_id = jsonArray.getJSONObject(i).getString(
						"mediaArtistId");
				arrayListMediaArtistId.add(media_artist_id);
				String media_artist = jsonArray.getJSONObject(i).getString(
						"mediaArtist");
				arrayListMediaArtist.add(media_artist);
				String media_album = jsonArray.getJSONObject(i).getString(
						"mediaAlbum");
				arrayListMediaAlbum.add(media_album);
				String media_duration = jsonArray.getJSONObject(i).getString(
						"mediaDuration");
				arrayListMediaDuration.add(media_duration);
				String media_album_id = jsonArray.getJSONObject(i).getString(
						"mediaAlbumId");
				arrayListMediaAlbumId.add(media_album_id);
			}

			// The order of these adds fixes the indexes callers use: 0 id, 1 data, 2 title, 3
			// artist id, 4 artist, 5 album, 6 duration, 7 album id. Reordering them shifts every
			// column.
			arrayListMediaDetails.add(arrayListMediaId);
			arrayListMediaDetails.add(arrayListMediaData);
			arrayListMediaDetails.add(arrayListMediaTitle);
			arrayListMediaDetails.add(arrayListMediaArtistId);
			arrayListMediaDetails.add(arrayListMediaArtist);
			arrayListMediaDetails.add(arrayListMediaAlbum);
			arrayListMediaDetails.add(arrayListMediaDuration);
			arrayListMediaDetails.add(arrayListMediaAlbumId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arrayListMediaDetails;
	}

	/**
	 * parse only host name
	 * 
	 * @param json
	 * @return
	 */
	public static String parseHostName(String json) {
		// On success this returns the host name and also stores it in
		// PlayerApplication.serverName. On failure it returns null and leaves serverName as it
		// was, because the assignment only runs after getString succeeds.
		String tempJSON = null;
		try {
			JSONObject jason = new JSONObject(json);
			PlayerApplication.serverName = jason.getJSONObject("data")
					.getString("hostName");
			tempJSON = PlayerApplication.serverName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return tempJSON;
	}

	/**
	 * parse only host playlist version
	 * 
	 * @param json
	 * @return
	 */
	public static String parseHostPlaylistVersion(String json) {
		// Returns data.hosPlayListVersion as text, or null when the JSON cannot be parsed or the
		// key is missing. This and the next few single-value parsers never touch serverName.
		String tempJSON = null;
		try {
			JSONObject jason = new JSONObject(json);
			tempJSON = jason.getJSONObject("data").getString(
					"hosPlayListVersion");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return tempJSON;
	}

	/**
	 * parse isPlaylistSynced
	 * 
	 * @param json
	 * @return
	 */
	public static String parseIsPlaylistSynced(String json) {
		String tempJSON = null;
		try {
			// The value comes back as text even when the server sends a JSON boolean: true becomes
			// "true", so callers compare strings.
			JSONObject jason = new JSONObject(json);
			tempJSON = jason.getJSONObject("data").getString(
					"isPlaylistSynced");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return tempJSON;
	}

	/**
	 * parse only host playing now song album art
	 * 
	 * @param json
	 * @return
	 */
	public static String parseHostPlayingSongAlbumArt(String json) {
		String tempJSON = null;
		try {
			JSONObject jason = new JSONObject(json);
			tempJSON = jason.getJSONObject("data").getString(
					"playingSongAlbumArt");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tempJSON;
	}

	/**
	 * parse only media arts
	 * 
	 * @param json
	 * @return
	 */
	public static ArrayList<String> parseMediaArt(String json) {
		// Collects data.media[i].mediaArt in array order, so index i lines up with index i of the
		// lists parseAllMedia builds from the same response. Unlike the table parsers, any failure
		// returns null instead of an empty list, so callers must null-check.
		ArrayList<String> arrayListMediaArt = new ArrayList<String>();
		try {
			JSONObject jason = new JSONObject(json);
			JSONArray jsonArray = jason.getJSONObject("data").getJSONArray(
					"media");
			for (int i = 0; i < jsonArray.length(); i++) {
				String media_art = jsonArray.getJSONObject(i).getString(
						"mediaArt");
				arrayListMediaArt.add(media_art);
			}
			return arrayListMediaArt;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * parse only host name
	 * 
	 * @param json
	 * @return
	 */
	public static String getHostName(String json) {
		// Reads the same value as parseHostName but does not write PlayerApplication.serverName,
		// so it can inspect a response without changing the shared host name.
		String serverName = null;
		try {
			JSONObject jObj = new JSONObject(json);
			serverName = jObj.getJSONObject("data").getString("hostName");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return serverName;
	}

	/**
	 * parse only full list size
	 * 
	 * @param json
	 * @return
	 */
	public static String parseListSize(String json) {
		String tempJSON = null;
		try {
			JSONObject jason = new JSONObject(json);
			// A numeric size such as 120 is returned as the string "120"; callers convert it
			// themselves.
			tempJSON = jason.getJSONObject("data").getString("fulllListSize");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tempJSON;
	}

	/**
	 * parse only chunk size
	 * 
	 * @param json
	 * @return
	 */
	public static String parseChunkSize(String json) {
		String tempJSON = null;
		try {
			JSONObject jason = new JSONObject(json);
			tempJSON = jason.getJSONObject("data").getString("chunkSize");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tempJSON;
	}

	/**
	 * parse all music filtred by album id
	 * 
	 * @param json
	 * @param albumId
	 * @return
	 */
	public static ArrayList<ArrayList<String>> parseAllMediaByAlbumId(
			String json, String albumId) {
		// Uses the same eight-column layout as parseAllMedia but keeps only entries whose
		// mediaAlbumId equals albumId. The comparison is on exact strings: albumId "7" matches "7"
		// but not "07".
		ArrayList<ArrayList<String>> arrayListMediaDetails = new ArrayList<ArrayList<String>>();
		ArrayList<String> arrayListMediaId = new ArrayList<String>();
		ArrayList<String> arrayListMediaData = new ArrayList<String>();
		ArrayList<String> arrayListMediaTitle = new ArrayList<String>();
		ArrayList<String> arrayListMediaArtistId = new ArrayList<String>();
		ArrayList<String> arrayListMediaArtist = new ArrayList<String>();
		ArrayList<String> arrayListMediaAlbum = new ArrayList<String>();
		ArrayList<String> arrayListMediaDuration = new ArrayList<String>();
		ArrayList<String> arrayListMediaAlbumId = new ArrayList<String>();
		try {
			JSONObject jason = new JSONObject(json);
			jason = jason.getJSONObject("data");
			PlayerApplication.serverName = jason.getString("hostName");

			JSONArray jsonArray = jason.getJSONArray("media");
			for (int i = 0; i < jsonArray.length(); i++) {

				// mediaAlbumId is read from every entry, matching or not, so an entry lacking it
				// ends the parse and the method returns an empty outer list.
				String album_id = jsonArray.getJSONObject(i).getString(
						"mediaAlbumId");
				// albumId + "" turns a null albumId into "null", so a null argument matches only
				// entries whose mediaAlbumId text is "null" instead of throwing.
				if (album_id.equals(albumId + "")) {
					String media_id = jsonArray.getJSONObject(i).getString(
							"mediaId");
					arrayListMediaId.add(media_id);

					String media_data = jsonArray.getJSONObject(i).getString(
							"mediaData");
					arrayListMediaData.add(media_data);

					String media_title = jsonArray.getJSONObject(i).getString(
							"mediaTitle");
					arrayListMediaTitle.add(media_title);

					String media_artist_id = jsonArray.getJSONObject(i)
							.getString("mediaArtistId");
					arrayListMediaArtistId.add(media_artist_id);

					String media_artist = jsonArray.getJSONObject(i).getString(
							"mediaArtist");
					arrayListMediaArtist.add(media_artist);

					String media_album = jsonArray.getJSONObject(i).getString(
							"mediaAlbum");
					arrayListMediaAlbum.add(media_album);

					String media_duration = jsonArray.getJSONObject(i)
							.getString("mediaDuration");
					arrayListMediaDuration.add(media_duration);

					// Reuses the id already read for the filter, so every kept row's album id
					// column equals the text of albumId.
					arrayListMediaAlbumId.add(album_id);
				}
			}

			arrayListMediaDetails.add(arrayListMediaId);
			arrayListMediaDetails.add(arrayListMediaData);
			arrayListMediaDetails.add(arrayListMediaTitle);
			arrayListMediaDetails.add(arrayListMediaArtistId);
			arrayListMediaDetails.add(arrayListMediaArtist);
			arrayListMediaDetails.add(arrayListMediaAlbum);
			arrayListMediaDetails.add(arrayListMediaDuration);
			arrayListMediaDetails.add(arrayListMediaAlbumId);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return arrayListMediaDetails;
	}

	/**
	 * parse all music filtred by Artist id and ALbum id
	 * 
	 * @param json
	 * @param artId
	 * @param albId
	 * @return
	 */
	public static ArrayList<ArrayList<String>> parseAllMediaByArtisIdAndAlbumId(
			String json, String artId, String albId) {
		// Keeps an entry only when its mediaArtistId equals artId and its mediaAlbumId equals
		// albId. A null artId or albId matches nothing and gives eight empty lists, not an empty
		// outer list.
		ArrayList<ArrayList<String>> arrayListMediaDetails = new ArrayList<ArrayList<String>>();
		ArrayList<String> arrayListMediaId = new ArrayList<String>();
		ArrayList<String> arrayListMediaData = new ArrayList<String>();
		ArrayList<String> arrayListMediaTitle = new ArrayList<String>();
		ArrayList<String> arrayListMediaArtistId = new ArrayList<String>();
		ArrayList<String> arrayListMediaArtist = new ArrayList<String>();
		ArrayList<String> arrayListMediaAlbum = new ArrayList<String>();
		ArrayList<String> arrayListMediaDuration = new ArrayList<String>();
		ArrayList<String> arrayListMediaAlbumId = new ArrayList<String>();
		try {
			JSONObject jason = new JSONObject(json);
			jason = jason.getJSONObject("data");
			PlayerApplication.serverName = jason.getString("hostName");

			JSONArray jsonArray = jason.getJSONArray("media");
			for (int i = 0; i < jsonArray.length(); i++) {
				// Both ids are read before the check for every entry, so either key missing in any
				// entry aborts the parse.
				String artist_id = jsonArray.getJSONObject(i).getString(
						"mediaArtistId");
				String album_id = jsonArray.getJSONObject(i).getString(
						"mediaAlbumId");
				if (artist_id.equals(artId) && album_id.equals(albId)) {
					String media_id = jsonArray.getJSONObject(i).getString(
							"mediaId");
					arrayListMediaId.add(media_id);

					String media_data = jsonArray.getJSONObject(i).getString(
							"mediaData");
					arrayListMediaData.add(media_data);

					String media_title = jsonArray.getJSONObject(i).getString(
							"mediaTitle");
					arrayListMediaTitle.add(media_title);

					arrayListMediaArtistId.add(artist_id);

					String media_artist = jsonArray.getJSONObject(i).getString(
							"mediaArtist");
					arrayListMediaArtist.add(media_artist);

					String media_album = jsonArray.getJSONObject(i).getString(
							"mediaAlbum");
					arrayListMediaAlbum.add(media_album);

					String media_duration = jsonArray.getJSONObject(i)
							.getString("mediaDuration");
					arrayListMediaDuration.add(media_duration);

					arrayListMediaAlbumId.add(album_id);
				}
			}

			arrayListMediaDetails.add(arrayListMediaId);
			arrayListMediaDetails.add(arrayListMediaData);
			arrayListMediaDetails.add(arrayListMediaTitle);
			arrayListMediaDetails.add(arrayListMediaArtistId);
			arrayListMediaDetails.add(arrayListMediaArtist);
			arrayListMediaDetails.add(arrayListMediaAlbum);
			arrayListMediaDetails.add(arrayListMediaDuration);
			arrayListMediaDetails.add(arrayListMediaAlbumId);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return arrayListMediaDetails;
	}

	/**
	 * parse all albums
	 * 
	 * @param json
	 * @return
	 */
	public static ArrayList<ArrayList<String>> parseAllAlbums(String json) {
		// Builds a table from data.albums with four columns: 0 album id, 1 artist, 2 album name, 3
		// album art. The explicit indexes in the adds below fix that order.
		ArrayList<ArrayList<String>> arrayListAlbumDetails = new ArrayList<ArrayList<String>>();
		ArrayList<String> arrayListAlbumsId = new ArrayList<String>();
		ArrayList<String> arrayListAlbumsArtist = new ArrayList<String>();
		ArrayList<String> arrayListAlbumsAlbum = new ArrayList<String>();
		ArrayList<String> arrayListAlbumsAlbumArt = new ArrayList<String>();
		try {
			JSONObject jason = new JSONObject(json);
			jason = jason.getJSONObject("data");
			PlayerApplication.serverName = jason.getString("hostName");

			JSONArray jsonArray = jason.getJSONArray("albums");
			for (int i = 0; i < jsonArray.length(); i++) {
				String albums_id = jsonArray.getJSONObject(i).getString(
						"albumsId");
				albums_id = albums_id == null ? "" : albums_id;
				arrayListAlbumsId.add(albums_id);

				String albums_artist = jsonArray.getJSONObject(i).getString(
						"albumsArtist");
				albums_artist = albums_artist == null ? "" : albums_artist;
				arrayListAlbumsArtist.add(albums_artist);

				String albums_album = jsonArray.getJSONObject(i).getString(
						"albumsAlbum");
				albums_album = albums_album == null ? "" : albums_album;
				arrayListAlbumsAlbum.add(albums_album);

				String albums_album_art = jsonArray.getJSONObject(i).getString(
						"albumsAlbumArt");
				albums_album_art = albums_album_art == null ? ""
						: albums_album_art;
				arrayListAlbumsAlbumArt.add(albums_album_art);
			}

			arrayListAlbumDetails.add(0, arrayListAlbumsId);
			arrayListAlbumDetails.add(1, arrayListAlbumsArtist);
			arrayListAlbumDetails.add(2, arrayListAlbumsAlbum);
			arrayListAlbumDetails.add(3, arrayListAlbumsAlbumArt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arrayListAlbumDetails;
	}

	/**
	 * parse all album by Artists
	 * 
	 * @param json
	 * @param id
	 * @return
	 */
	public static ArrayList<ArrayList<String>> parseAllAlbumsByArtistId(
			String json, String id) {
		// Walks data.artists and, for each entry whose artistsId is non-empty and equals id,
		// appends every album from its nested artistAlbum array. The five columns are 0 album id,
		// 1 album name, 2 number of songs, 3 number of songs for artist, 4 album art, matching the
		// cursor columns built in getMatricCursorForAlbumByArtistId.
		ArrayList<ArrayList<String>> arrayListAlbumDetailsByArtistId = new ArrayList<ArrayList<String>>();
		ArrayList<String> arrayListAlbumsId = new ArrayList<String>();
		ArrayList<String> arrayListAlbumsAlbum = new ArrayList<String>();
		ArrayList<String> arrayListAlbumsNumberOfSongs = new ArrayList<String>();
		ArrayList<String> arrayListAlbumsNumberOfSongsForArtist = new ArrayList<String>();
		ArrayList<String> arrayListAlbumsAlbumArt = new ArrayList<String>();
		try {
			JSONObject jason = new JSONObject(json);
			jason = jason.getJSONObject("data");
			PlayerApplication.serverName = jason.getString("hostName");

			JSONArray jsonArray = jason.getJSONArray("artists");
			for (int i = 0; i < jsonArray.length(); i++) {
				String artists_id = jsonArray.getJSONObject(i).getString(
						"artistsId");
				artists_id = artists_id == null ? "" : artists_id;

				// Entries with an empty artistsId are skipped, so an empty or null id argument
				// finds nothing. If two entries share the id, their albums are appended one after
				// the other.
				if ((artists_id != null) && (artists_id.length() > 0)) {
					if (artists_id.equals(id)) {

						// artistAlbum is read only for matching artists, so a non-matching artist
						// without that array does not stop the parse.
						JSONArray jarray = jsonArray.getJSONObject(i)
								.getJSONArray("artistAlbum");
						for (int j = 0; j < jarray.length(); j++) {
							String albums_id = jarray.getJSONObject(j)
									.getString("albumsId");
							albums_id = albums_id == null ? "" : albums_id;
							arrayListAlbumsId.add(albums_id);

							String albums_album = jarray.getJSONObject(j)
									.getString("albumsAlbum");
							albums_album = albums_album == null ? ""
									: albums_album;
							arrayListAlbumsAlbum.add(albums_album);

							String albums_number_of_songs = jarray
									.getJSONObject(j).getString(
											"albumsNumberOfSongs");
							albums_number_of_songs = albums_number_of_songs == null ? ""
									: albums_number_of_songs;
							arrayListAlbumsNumberOfSongs
									.add(albums_number_of_songs);

							String albums_numberOfSongs_for_artist = jarray
									.getJSONObject(j).getString(
											"albumsNumberOfSongsForArtist");
							albums_numberOfSongs_for_artist = albums_numberOfSongs_for_artist == null ? ""
									: albums_numberOfSongs_for_artist;
							arrayListAlbumsNumberOfSongsForArtist
									.add(albums_numberOfSongs_for_artist);

							String albums_album_art = jarray.getJSONObject(j)
									.getString("albumsAlbumArt");
							albums_album_art = albums_album_art == null ? ""
									: albums_album_art;
							arrayListAlbumsAlbumArt.add(albums_album_art);

						}

					}
				}
			}

			arrayListAlbumDetailsByArtistId.add(0, arrayListAlbumsId);
			arrayListAlbumDetailsByArtistId.add(1, arrayListAlbumsAlbum);
			arrayListAlbumDetailsByArtistId
					.add(2, arrayListAlbumsNumberOfSongs);
			arrayListAlbumDetailsByArtistId.add(3,
					arrayListAlbumsNumberOfSongsForArtist);
			arrayListAlbumDetailsByArtistId.add(4, arrayListAlbumsAlbumArt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arrayListAlbumDetailsByArtistId;
	}

	/**
	 * parse all artist
	 * 
	 * @param json
	 * @return
	 */
	public static ArrayList<ArrayList<String>> parseAllArtists(String json) {
		// Builds a table from data.artists with columns 0 artist id, 1 artist name, 2 number of
		// albums, 3 number of tracks. Counts stay strings, so 12 becomes "12".
		ArrayList<ArrayList<String>> arrayListArtistDetails = new ArrayList<ArrayList<String>>();
		ArrayList<String> arrayListArtistsId = new ArrayList<String>();
		ArrayList<String> arrayListArtistsArtist = new ArrayList<String>();
		ArrayList<String> arrayListArtistsNumberOfAlbums = new ArrayList<String>();
		ArrayList<String> arrayListArtistsNumberOfTracks = new ArrayList<String>();
		try {
			JSONObject jason = new JSONObject(json);
			jason = jason.getJSONObject("data");
			PlayerApplication.serverName = jason.getString("hostName");

			JSONArray jsonArray = jason.getJSONArray("artists");
			for (int i = 0; i < jsonArray.length(); i++) {
				String artists_id = jsonArray.getJSONObject(i).getString(
						"artistsId");
				arrayListArtistsId.add(artists_id);

				String artists_artist = jsonArray.getJSONObject(i).getString(
						"artistsArtist");
				arrayListArtistsArtist.add(artists_artist);

				String artists_number_of_albums = jsonArray.getJSONObject(i)
						.getString("artistsNumberOfAlbums");
				arrayListArtistsNumberOfAlbums.add(artists_number_of_albums);

				String artists_number_of_tracks = jsonArray.getJSONObject(i)
						.getString("artistsNumberOfTracks");
				arrayListArtistsNumberOfTracks.add(artists_number_of_tracks);
			}

			arrayListArtistDetails.add(0, arrayListArtistsId);
			arrayListArtistDetails.add(1, arrayListArtistsArtist);
			arrayListArtistDetails.add(2, arrayListArtistsNumberOfAlbums);
			arrayListArtistDetails.add(3, arrayListArtistsNumberOfTracks);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arrayListArtistDetails;
	}

	/**
	 * parse all albums; artistsId is not used for filtering
	 * 
	 * @param json
	 * @param artistsId
	 * @return
	 */
	public static ArrayList<ArrayList<String>> parseAllAlbumsByArtists(
			String json, String artistsId) {
		// Produces the same four-column table as parseAllAlbums from the same data.albums array,
		// in the same order.
		ArrayList<ArrayList<String>> arrayListAlbumDetails = new ArrayList<ArrayList<String>>();
		ArrayList<String> arrayListAlbumsId = new ArrayList<String>();
		ArrayList<String> arrayListAlbumsArtist = new ArrayList<String>();
		ArrayList<String> arrayListAlbumsAlbum = new ArrayList<String>();
		ArrayList<String> arrayListAlbumsAlbumArt = new ArrayList<String>();
		try {
			// Chaining getJSONObject("data") here gives the same object as the two-step
			// reassignment used in the other parsers.
			JSONObject jason = new JSONObject(json).getJSONObject("data");
			PlayerApplication.serverName = jason.getString("hostName");

			JSONArray jsonArray = jason.getJSONArray("albums");
			for (int i = 0; i < jsonArray.length(); i++) {
				String albums_id = jsonArray.getJSONObject(i).getString(
						"albumsId");
				albums_id = albums_id == null ? "" : albums_id;
				arrayListAlbumsId.add(albums_id);

				String albums_artist = jsonArray.getJSONObject(i).getString(
						"albumsArtist");
				albums_artist = albums_artist == null ? "" : albums_artist;
				arrayListAlbumsArtist.add(albums_artist);

				String albums_album = jsonArray.getJSONObject(i).getString(
						"albumsAlbum");
				albums_album = albums_album == null ? "" : albums_album;
				arrayListAlbumsAlbum.add(albums_album);

				String albums_album_art = jsonArray.getJSONObject(i).getString(
						"albumsAlbumArt");
				albums_album_art = albums_album_art == null ? ""
						: albums_album_art;
				arrayListAlbumsAlbumArt.add(albums_album_art);
			}

			arrayListAlbumDetails.add(0, arrayListAlbumsId);
			arrayListAlbumDetails.add(1, arrayListAlbumsArtist);
			arrayListAlbumDetails.add(2, arrayListAlbumsAlbum);
			arrayListAlbumDetails.add(3, arrayListAlbumsAlbumArt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arrayListAlbumDetails;
	}

	/**
	 * parse server json and convert it into MatricCursor object
	 * 
	 * @param artistId
	 * @return
	 */
	public static MatrixCursor getMatricCursorForAlbumByArtistId(
			String artistId) {
		// Parses PlayerApplication.serverArtistResponse, so that response must be stored before
		// this is called. The cursor stays null when parsing failed, which the size check below
		// detects through the empty outer list, so callers must handle a null cursor.
		MatrixCursor matrixCursor = null;
		ArrayList<ArrayList<String>> arrayListAlbumDetailsByArtistId = parseAllAlbumsByArtistId(
				PlayerApplication.serverArtistResponse, artistId);
		// A successful parse always holds five lists, so get(0) through get(4) below stay in
		// range. An artist with no matching entry gives five empty lists and thus an empty,
		// non-null cursor.
		if (arrayListAlbumDetailsByArtistId.size() > 0) {
			ArrayList<String> arrayListAlbumsId = arrayListAlbumDetailsByArtistId
					.get(0);
			ArrayList<String> arrayListAlbumsAlbum = arrayListAlbumDetailsByArtistId
					.get(1);
			ArrayList<String> arrayListAlbumsNumberOfSongs = arrayListAlbumDetailsByArtistId
					.get(2);
			ArrayList<String> arrayListAlbumsNumberOfSongsForArtist = arrayListAlbumDetailsByArtistId
					.get(3);
			ArrayList<String> arrayListAlbumsAlbumArt = arrayListAlbumDetailsByArtistId
					.get(4);

			// The column order matches list indexes 0 to 4. BaseColumns._ID names the first column
			// "_id", which Android's CursorAdapter requires.
			String[] columnNames = { BaseColumns._ID, AlbumColumns.ALBUM,
					AlbumColumns.NUMBER_OF_SONGS,
					AlbumColumns.NUMBER_OF_SONGS_FOR_ARTIST,
					AlbumColumns.ALBUM_ART };
			matrixCursor = new MatrixCursor(columnNames);
			// All five lists received one value per album in the same loop step, so they share a
			// length and get(i) stays in range; two albums give two rows.
			for (int i = 0; i < arrayListAlbumsId.size(); i++) {
				matrixCursor.addRow(new String[] { arrayListAlbumsId.get(i),
						arrayListAlbumsAlbum.get(i),
						arrayListAlbumsNumberOfSongs.get(i),
						arrayListAlbumsNumberOfSongsForArtist.get(i),
						arrayListAlbumsAlbumArt.get(i) });
			}

		}
		return matrixCursor;
	}

}
