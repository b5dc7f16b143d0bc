/*
 * Static entry points that the screens use for the playback service, the shared preferences file,
 * the media library and moving between screens. bindToService starts and binds the service and
 * keeps each caller's connection in a static map. The connection puts the binder proxy in
 * sService, which each service helper here checks for null before calling. Library reads come back
 * as parallel columns, one list per projected field, built by readColumns and addRows.
 * Single-value lookups go through firstString, which closes its cursor. The "activetab" and
 * "mainactivetab" preferences drive activateTab and updateMainButtonBar, which switch screens by
 * finishing the current one.
 */
package com.misavex.jukecar.music;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RemoteControlClient;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.misavex.jukecar.R;
import com.misavex.jukecar.player.LogUtil;
import com.misavex.jukecar.player.PlayerApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Static helpers over the playback service, the preferences and the media library.
 */
public class MusicUtils {

    private static final String TAG = MusicUtils.class.getSimpleName();

    public interface Defs {
    }

    /**
     * Order matters here: getAllMediaDetails and getAllPlayListDetails return one list per entry
     * in this order, and callers pick lists by position (0 id, 2 title, 4 artist, 6 duration).
     */
    private static final String[] MEDIA_COLUMNS = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM_ID };
    /**
     * Together with TRUE this is a bound selection that keeps only rows flagged as music.
     */
    private static final String IS_MUSIC = MediaStore.Audio.Media.IS_MUSIC + "=?";
    private static final String[] TRUE = { "1" };

    /**
     * Shared binder proxy. It is set on connect, and cleared on disconnect or when the last
     * binding is released.
     */
    public static IMediaPlaybackService sService = null;
    /**
     * Keyed by the wrapper that bindToService creates. Each call makes a new wrapper, so every
     * bind gets its own entry, even from the same activity.
     */
    private static HashMap<Context, ServiceBinder> sConnectionMap = new HashMap<Context, ServiceBinder>();

    /**
     * Callers only hold this token so they can pass it back to unbindFromService.
     */
    public static class ServiceToken {
        ContextWrapper mWrappedContext;

        ServiceToken(ContextWrapper context) {
            mWrappedContext = context;
        }
    }

    /**
     * Starts and binds the playback service; the caller's connection gets the same events.
     */
    public static ServiceToken bindToService(Context context, ServiceConnection callback) {
        ContextWrapper cw = new ContextWrapper(context);
        // startService comes before the bind, so the service runs as a started service. The bind
        // flag 0 means the bind itself does not create the service.
        cw.startService(new Intent(cw, MediaPlaybackService.class));
        ServiceBinder sb = new ServiceBinder(callback);
        if (cw.bindService(new Intent(cw, MediaPlaybackService.class), sb, 0)) {
            sConnectionMap.put(cw, sb);
            return new ServiceToken(cw);
        }
        // When bindService fails, nothing is recorded and the caller gets null.
        return null;
    }

    public static void unbindFromService(ServiceToken token) {
        // A token unbound a second time finds no entry and returns without unbinding again.
        ServiceBinder sb = sConnectionMap.remove(token.mWrappedContext);
        if (sb == null) {
            return;
        }
        token.mWrappedContext.unbindService(sb);
        // sService is dropped only once no screen holds a binding.
        if (sConnectionMap.isEmpty()) {
            sService = null;
        }
    }

    private static class ServiceBinder implements ServiceConnection {
        ServiceConnection mCallback;

        ServiceBinder(ServiceConnection callback) {
            mCallback = callback;
        }

        public void onServiceConnected(ComponentName className, IBinder service) {
            // Set before forwarding, so the caller's callback can already use the helpers that
            // need sService.
            sService = IMediaPlaybackService.Stub.asInterface(service);
            if (mCallback != null) {
                mCallback.onServiceConnected(className, service);
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            if (mCallback != null) {
                mCallback.onServiceDisconnected(className);
            }
            sService = null;
        }
    }

    private static SharedPreferences getPrefs(Context context) {
        // All preferences live in one private file named "Music".
        return context.getSharedPreferences("Music", Context.MODE_PRIVATE);
    }

    public static boolean getBooleanPref(Context context, String name, boolean def) {
        return getPrefs(context).getBoolean(name, def);
    }

    public static void setBooleanPref(Context context, String name, boolean value) {
        SharedPreferencesCompat.apply(getPrefs(context).edit().putBoolean(name, value));
    }

    public static int getIntPref(Context context, String name, int def) {
        return getPrefs(context).getInt(name, def);
    }

    public static void setIntPref(Context context, String name, int value) {
        SharedPreferencesCompat.apply(getPrefs(context).edit().putInt(name, value));
    }

    public static String getStringPref(Context context, String name, String def) {
        return getPrefs(context).getString(name, def);
    }

    public static void setStringPref(Context context, String name, String value) {
        SharedPreferencesCompat.apply(getPrefs(context).edit().putString(name, value));
    }

    public static void clearQueue() {
        // An empty array opens an empty queue at position 0. The service treats that position as
        // out of range, so playback stops.
        playNewPlaylist(new long[0]);
    }

    public static void doPause() {
        try {
            if (sService != null && sService.isPlaying()) {
                sService.pause();
            }
        } catch (RemoteException ex) {
        }
    }

    /**
     * The queue becomes the given list and its first song plays.
     */
    public static void playNewPlaylist(Context context, ArrayList<Long> list) {
        // Unboxing into the long[] the binder takes; a null element would throw
        // NullPointerException here.
        long[] ids = new long[list.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = list.get(i);
        }
        playNewPlaylist(ids);
    }

    private static void playNewPlaylist(long[] ids) {
        if (sService == null) {
            return;
        }
        try {
            // The new queue always starts at position 0.
            sService.open(ids, 0);
        } catch (RemoteException ex) {
        }
    }

    /**
     * Appends to the queue; the service plays them when nothing is playing.
     */
    public static void addToCurrentPlaylistByHost(Context context, long[] list) {
        if (sService == null) {
            return;
        }
        try {
            sService.enqueue(list);
        } catch (RemoteException ex) {
        }
    }

    /**
     * Shuffle off, so requested songs play in the order they came.
     */
    public static void resetMediaPlaybackSettings() {
        if (sService == null) {
            return;
        }
        try {
            sService.setShuffleMode(MediaPlaybackService.SHUFFLE_NONE);
        } catch (RemoteException ex) {
        }
    }

    /**
     * Lock screen and headset controls of the current mode: all in standalone, play/pause and
     * next for a host, none for a client.
     */
    public static void setRemotecontrolClietFalgs() {
        if (sService == null) {
            return;
        }
        // Example: host mode gets play, pause, play/pause and next; standalone adds previous and
        // stop; client mode clears everything. The client check comes first, so it wins if both
        // mode flags are set.
        int flags = RemoteControlClient.FLAG_KEY_MEDIA_PLAY | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
                | RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE | RemoteControlClient.FLAG_KEY_MEDIA_NEXT;
        if (PlayerApplication.isClientPlayer) {
            flags = 0;
        } else if (!PlayerApplication.isHostPlayer) {
            flags |= RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS | RemoteControlClient.FLAG_KEY_MEDIA_STOP;
        }
        try {
            sService.setTransportControlFlags(flags);
        } catch (RemoteException ex) {
        }
    }

    /**
     * Shows the current title and artist in the screen's now-playing strip, hidden when nothing
     * is queued.
     */
    public static void updateNowPlaying(Activity a) {
        // Screens without the strip are left untouched.
        View nowPlaying = a.findViewById(R.id.nowplaying);
        if (nowPlaying == null) {
            return;
        }
        try {
            // An audio id of -1 means there is no valid queue position. A RemoteException also
            // falls through to hiding the strip.
            if (sService != null && sService.getAudioId() != -1) {
                ((TextView) nowPlaying.findViewById(R.id.title)).setText(sService.getTrackName());
                ((TextView) nowPlaying.findViewById(R.id.artist)).setText(sService.getArtistName());
                nowPlaying.setVisibility(View.VISIBLE);
                return;
            }
        } catch (RemoteException ex) {
        }
        nowPlaying.setVisibility(View.GONE);
    }

    /**
     * Removes the songs from the queue, the media library and storage.
     */
    public static void deleteTracks(Context context, long[] list, boolean showToast) {
        // For each id, the file is deleted first, using the path read from the library. Then the
        // queue entry and the library row are removed. A failure for one id is logged and the loop
        // goes on to the next.
        for (long id : list) {
            Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
            String path = firstString(query(context, uri, new String[] { MediaStore.Audio.Media.DATA }, null, null, null));
            if (path != null) {
                new File(path).delete();
            }
            try {
                if (sService != null) {
                    sService.removeTrack(id);
                }
                context.getContentResolver().delete(uri, null, null);
            } catch (Exception ex) {
                LogUtil.i(TAG, "deleteTracks " + id + ": " + ex);
            }
        }
        if (showToast) {
            // The toast counts the ids passed in, not those actually removed.
            Toast.makeText(context, list.length + " deleted", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The album art of the song's album (albumId -1) or of the given album, null when it has none.
     */
    public static Bitmap getArtwork(Context context, long songId, long albumId) {
        // A negative albumId means the album is looked up through the song. A song with no row
        // leaves albumId at -1 for the album query.
        if (albumId < 0) {
            String album = firstString(query(context,
                    ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId),
                    new String[] { MediaStore.Audio.Media.ALBUM_ID }, null, null, null));
            albumId = album == null ? -1 : Long.parseLong(album);
        }
        String path = firstString(query(context, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Audio.Albums.ALBUM_ART }, MediaStore.Audio.Albums._ID + "=?",
                new String[] { String.valueOf(albumId) }, null));
        // decodeFile gives null when the art file cannot be decoded.
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    /**
     * The bitmap as a Base64 PNG, for JSON replies; null for null.
     */
    public static String getArtStringFromArtBitmap(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The quality value has no effect for PNG, which is lossless. NO_WRAP keeps the Base64
        // text free of line breaks.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static Cursor query(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        try {
            // Any exception from the resolver is logged and turned into null. The callers in this
            // class treat null as no rows.
            return context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (Exception ex) {
            LogUtil.i(TAG, "query " + uri + ": " + ex);
            return null;
        }
    }

    /**
     * Eight lists: id, data, title, artist id, artist, album, duration, album id; music only.
     */
    public static ArrayList<ArrayList<String>> getAllMediaDetails(Context context) {
        // Rows are sorted by title.
        return readColumns(query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MEDIA_COLUMNS, IS_MUSIC,
                TRUE, MediaStore.Audio.Media.TITLE), MEDIA_COLUMNS.length);
    }

    /**
     * Six lists: id, artist, album, album art, number of songs, number of songs for artist.
     */
    public static ArrayList<ArrayList<String>> getAllAlbumDetails(Context context) {
        String[] cols = { MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ARTIST, MediaStore.Audio.Albums.ALBUM,
                MediaStore.Audio.Albums.ALBUM_ART, MediaStore.Audio.Albums.NUMBER_OF_SONGS,
                MediaStore.Audio.Albums.NUMBER_OF_SONGS_FOR_ARTIST };
        // Rows are sorted by album name.
        return readColumns(query(context, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, cols, null, null,
                MediaStore.Audio.Albums.ALBUM), cols.length);
    }

    /**
     * Four lists: id, artist, number of albums, number of tracks.
     */
    public static ArrayList<ArrayList<String>> getAllArtistDetails(Context context) {
        String[] cols = { MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST,
                MediaStore.Audio.Artists.NUMBER_OF_ALBUMS, MediaStore.Audio.Artists.NUMBER_OF_TRACKS };
        // Rows are sorted by artist name.
        return readColumns(query(context, MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, cols, null, null,
                MediaStore.Audio.Artists.ARTIST), cols.length);
    }

    /**
     * The eight lists of getAllMediaDetails for the play queue, in queue order.
     */
    public static ArrayList<ArrayList<String>> getAllPlayListDetails(Context context) {
        ArrayList<ArrayList<String>> lists = new ArrayList<ArrayList<String>>();
        // Without a service this returns no columns at all, unlike an empty queue, which gives
        // eight empty columns. Callers must check for emptiness before indexing.
        if (sService == null) {
            return lists;
        }
        try {
            long[] queue = sService.getQueue();
            for (int i = 0; i < MEDIA_COLUMNS.length; i++) {
                lists.add(new ArrayList<String>());
            }
            for (long id : queue) {
                // Each id gets its own query with the MEDIA_COLUMNS projection, so the columns
                // line up with getAllMediaDetails. An id with no library row adds nothing, so
                // there can be fewer rows than queue entries.
                addRows(query(context, ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id),
                        MEDIA_COLUMNS, null, null, null), lists);
            }
        } catch (RemoteException ex) {
        }
        return lists;
    }

    private static ArrayList<ArrayList<String>> readColumns(Cursor c, int count) {
        ArrayList<ArrayList<String>> lists = new ArrayList<ArrayList<String>>();
        // A failed query gives no columns, not count empty ones.
        if (c == null) {
            return lists;
        }
        for (int i = 0; i < count; i++) {
            lists.add(new ArrayList<String>());
        }
        addRows(c, lists);
        return lists;
    }

    private static void addRows(Cursor c, ArrayList<ArrayList<String>> lists) {
        if (c == null) {
            return;
        }
        while (c.moveToNext()) {
            // Reads the first lists.size() columns by position, so there must be no more lists
            // than projected columns.
            for (int i = 0; i < lists.size(); i++) {
                lists.get(i).add(c.getString(i));
            }
        }
        // The cursor is closed once it has been read to the end.
        c.close();
    }

    /** The first column of the first row, null when there is none; closes the cursor. */
    private static String firstString(Cursor c) {
        if (c == null) {
            return null;
        }
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return value;
    }

    /**
     * True when the library holds the song and its file is still there.
     */
    public static boolean isAudioFilePresent(Context context, String id) {
        String path = firstString(query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Audio.Media.DATA }, MediaStore.Audio.Media._ID + "=?", new String[] { id },
                null));
        // Both checks are needed, because a library row can outlive its file.
        return path != null && new File(path).exists();
    }

    public static boolean isAnySongsAvailable(Context context) {
        Cursor c = query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Audio.Media._ID }, IS_MUSIC, TRUE, null);
        if (c == null) {
            return false;
        }
        // Only whether any music row matched matters, not how many.
        boolean any = c.getCount() > 0;
        c.close();
        return any;
    }

    /**
     * Opens the tab screen on the given tab, saved as "activetab", and leaves the calling screen
     * without a transition.
     */
    public static void activateTab(Activity a, int id) {
        // Saved before the hop so that the new screen's onCreate reads this tab.
        setIntPref(a, "activetab", id);
        hop(a, AlbumBrowserActivity.class);
    }

    /** Opens the screen in place of the calling one, without a transition. */
    private static void hop(Activity a, Class<? extends Activity> screen) {
        Intent intent = new Intent(a, screen);
        // CLEAR_TOP with NEW_TASK, followed by finish, means the calling screen never stays under
        // the new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        a.startActivity(intent);
        a.finish();
        // Zero animations suppress the transition for this start and finish.
        a.overridePendingTransition(0, 0);
    }

    /**
     * Marks jukebox or personal selected in the main bar and saves it as "mainactivetab". The
     * other button leads to its side: jukebox to MusicBrowserActivity, personal to the saved
     * "activetab".
     */
    public static void updateMainButtonBar(final Activity a, int highlight) {
        // Each call saves the highlighted side, so the preference follows the screen being shown.
        setIntPref(a, "mainactivetab", highlight);
        for (int id : new int[] { R.id.jukebox, R.id.personal }) {
            View button = a.findViewById(id);
            button.setSelected(id == highlight);
            // The highlighted button gets no listener, so tapping the current side does nothing.
            button.setOnClickListener(id == highlight ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setIntPref(a, "mainactivetab", v.getId());
                    if (v.getId() == R.id.personal) {
                        // Personal goes back to the last saved tab, or to artists when none has
                        // been saved.
                        activateTab(a, getIntPref(a, "activetab", R.id.artisttab));
                        return;
                    }
                    // Any other button, here jukebox, opens MusicBrowserActivity in place of this
                    // screen.
                    hop(a, MusicBrowserActivity.class);
                }
            });
        }
    }
}
