/*
 * Stand-in for the device's media provider (authority "media"), which the Robolectric host lacks:
 * the MediaStore.Audio URIs the app queries (media, one media item, albums, artists,
 * artists/#/albums) over an in-memory SQLite table, plus insert and delete. The start and the
 * tests register it.
 */
package com.misavex.jukecar.stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

public class MediaProvider extends ContentProvider {

	private static final int MEDIA = 1, MEDIA_ID = 2, ALBUMS = 3, ARTISTS = 4, ARTIST_ALBUMS = 5;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI("media", "*/audio/media", MEDIA);
		MATCHER.addURI("media", "*/audio/media/#", MEDIA_ID);
		MATCHER.addURI("media", "*/audio/albums", ALBUMS);
		MATCHER.addURI("media", "*/audio/artists", ARTISTS);
		MATCHER.addURI("media", "*/audio/artists/#/albums", ARTIST_ALBUMS);
	}

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
				+ " title TEXT, artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER, album_art TEXT,"
				+ " duration INTEGER, is_music INTEGER DEFAULT 1)");
		// One row per album of each artist; numsongs counts the whole album.
		db.execSQL("CREATE VIEW artist_albums AS SELECT artist_id, album_id AS _id, album, album AS album_key, artist,"
				+ " MAX(album_art) AS album_art, COUNT(*) AS numsongs_by_artist,"
				+ " (SELECT COUNT(*) FROM audio b WHERE b.album_id = a.album_id) AS numsongs"
				+ " FROM audio a GROUP BY artist_id, album_id");
		db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, album AS album_key, artist,"
				+ " MAX(album_art) AS album_art, COUNT(*) AS numsongs, COUNT(*) AS numsongs_by_artist"
				+ " FROM audio GROUP BY album_id");
		db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist, COUNT(DISTINCT album_id) AS number_of_albums,"
				+ " COUNT(*) AS number_of_tracks FROM audio GROUP BY artist_id");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String table;
		switch (MATCHER.match(uri)) {
		case MEDIA:
			table = "audio";
			break;
		case MEDIA_ID:
			table = "audio";
			selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
			break;
		case ALBUMS:
			table = "albums";
			break;
		case ARTISTS:
			table = "artists";
			break;
		case ARTIST_ALBUMS:
			table = "artist_albums";
			selection = DatabaseUtils.concatenateWhere(selection, "artist_id=?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
					new String[] { uri.getPathSegments().get(3) });
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
	}

	/**
	 * Adds a song to the media table; artists and albums get the id of a song with the same name,
	 * or a new one.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (MATCHER.match(uri) != MEDIA) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		ContentValues row = new ContentValues(values);
		for (String key : new String[] { "artist", "album" }) {
			if (!row.containsKey(key + "_id")) {
				row.put(key + "_id", DatabaseUtils.longForQuery(db, "SELECT IFNULL((SELECT " + key + "_id FROM audio WHERE "
						+ key + "=? LIMIT 1), (SELECT IFNULL(MAX(" + key + "_id), 0) + 1 FROM audio))",
						new String[] { String.valueOf(row.getAsString(key)) }));
			}
		}
		long id = db.insert("audio", null, row);
		getContext().getContentResolver().notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		switch (MATCHER.match(uri)) {
		case MEDIA_ID:
			selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
			break;
		case MEDIA:
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		int count = db.delete("audio", selection, selectionArgs);
		getContext().getContentResolver().notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Every update throws here, whereas the platform media provider updates audio rows.
		throw new UnsupportedOperationException("update " + uri);
	}

	@Override
	public String getType(Uri uri) {
		// Null for every URI, unlike the platform media provider, which gives MIME types for its
		// audio URIs.
		return null;
	}
}
