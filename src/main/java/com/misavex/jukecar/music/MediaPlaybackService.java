/*
 * Keeps a queue of media-library audio ids and a position into it, and plays the track at that
 * position through one MediaPlayer that is reset and reloaded for each track. Clients change the
 * queue through the binder: open, enqueue, removeTrack and auto shuffle can each lead to
 * openCurrentAndPlay, and the completion listener moves on to the next entry. Several binder
 * methods lock the service's own monitor, the same one the private synchronized helpers hold, so
 * changes to the queue and position do not interleave. A RemoteControlClient registered at
 * creation carries the transport flags that clients set. onDestroy unregisters it and releases the
 * player.
 */
package com.misavex.jukecar.music;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.os.IBinder;
import android.provider.MediaStore;

import com.misavex.jukecar.player.LogUtil;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Plays a queue of audio ids from the media library, one MediaPlayer for the current track.
 */
public class MediaPlaybackService extends Service {

    private static final String TAG = MediaPlaybackService.class.getSimpleName();

    public static final int SHUFFLE_NONE = 0;
    public static final int SHUFFLE_AUTO = 2;

    /**
     * Audio ids in play order. mPlayPos indexes into it and is -1 before anything has been opened.
     */
    private final ArrayList<Long> mQueue = new ArrayList<Long>();
    private int mPlayPos = -1;
    private int mShuffleMode = SHUFFLE_NONE;
    /**
     * Title and artist of the track last opened, null when nothing could be opened. The binder
     * reads them without locking.
     */
    private String mTrackName;
    private String mArtistName;
    private MediaPlayer mPlayer;
    private AudioManager mAudioManager;
    private RemoteControlClient mRemoteControlClient;

    @Override
    public void onCreate() {
        super.onCreate();
        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // At the end of a track, moves to the next entry. At the end of the queue playback
                // stops, unless auto shuffle builds a fresh queue.
                next();
            }
        });
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Media button presses go out as a broadcast limited to this package. The PendingIntent is
        // immutable, so whoever fires it cannot change its contents.
        mRemoteControlClient = new RemoteControlClient(PendingIntent.getBroadcast(this, 0,
                new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(getPackageName()), PendingIntent.FLAG_IMMUTABLE));
        mAudioManager.registerRemoteControlClient(mRemoteControlClient);
    }

    @Override
    public void onDestroy() {
        mAudioManager.unregisterRemoteControlClient(mRemoteControlClient);
        mPlayer.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Opens the track at mPlayPos and starts it; stops when the position is past the queue.
     */
    private synchronized void openCurrentAndPlay() {
        // The reset and the cleared names come first, so the previous track stops even when the
        // position is out of range or the row cannot be read. An out-of-range position therefore
        // leaves the player silent.
        mPlayer.reset();
        mTrackName = null;
        mArtistName = null;
        if (mPlayPos < 0 || mPlayPos >= mQueue.size()) {
            return;
        }
        // The getString indexes below follow this projection: 0 is the path, 1 the title, 2 the
        // artist.
        Cursor c = MusicUtils.query(this,
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mQueue.get(mPlayPos)),
                new String[] { MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST },
                null, null, null);
        if (c == null) {
            return;
        }
        try {
            if (c.moveToFirst()) {
                mTrackName = c.getString(1);
                mArtistName = c.getString(2);
                mPlayer.setDataSource(c.getString(0));
                mPlayer.prepare();
                mPlayer.start();
            }
        } catch (Exception ex) {
            // A failure to set the source, prepare or start is logged and leaves the player
            // without a started track. Names already read from the row stay set.
            LogUtil.i(TAG, "cannot play " + mQueue.get(mPlayPos) + ": " + ex);
        } finally {
            c.close();
        }
    }

    private synchronized void next() {
        // Example: a queue of 3 at position 2 has no next entry. Without auto shuffle nothing
        // further plays, and mPlayPos stays 2.
        if (mPlayPos + 1 < mQueue.size()) {
            mPlayPos++;
            openCurrentAndPlay();
        } else if (mShuffleMode == SHUFFLE_AUTO) {
            playAutoShuffle();
        }
    }

    /**
     * The queue becomes the library's songs in random order, and the first plays.
     */
    private synchronized void playAutoShuffle() {
        mQueue.clear();
        ArrayList<ArrayList<String>> songs = MusicUtils.getAllMediaDetails(this);
        if (!songs.isEmpty()) {
            // Column 0 of getAllMediaDetails holds the ids as strings, so each one is parsed into
            // a Long.
            for (String id : songs.get(0)) {
                mQueue.add(Long.valueOf(id));
            }
        }
        Collections.shuffle(mQueue);
        // With an empty library the queue stays empty and position 0 is out of range, so
        // openCurrentAndPlay only resets.
        mPlayPos = 0;
        openCurrentAndPlay();
    }

    private final IMediaPlaybackService.Stub mBinder = new IMediaPlaybackService.Stub() {

        // Replaces the whole queue. The position is not checked here; openCurrentAndPlay stays
        // silent when it is out of range, and the MusicUtils callers pass 0.
        public void open(long[] list, int position) {
            synchronized (MediaPlaybackService.this) {
                mQueue.clear();
                for (long id : list) {
                    mQueue.add(id);
                }
                mPlayPos = position;
                openCurrentAndPlay();
            }
        }

        public void enqueue(long[] list) {
            synchronized (MediaPlaybackService.this) {
                // first is the index of the first appended id. Example: an idle queue of 4 gets 2
                // ids at indexes 4 and 5 and plays from 4. If a track is playing, the new ids just
                // wait their turn.
                int first = mQueue.size();
                for (long id : list) {
                    mQueue.add(id);
                }
                if (!mPlayer.isPlaying()) {
                    mPlayPos = first;
                    openCurrentAndPlay();
                }
            }
        }

        public int removeTrack(long id) {
            synchronized (MediaPlaybackService.this) {
                int removed = 0;
                boolean current = false;
                // Walking backwards keeps the indexes still to visit valid after each remove. Each
                // removal before the current track shifts it down by one, so mPlayPos follows.
                // Example: queue [7,9,7,5] playing index 3; removing 7 takes out indexes 2 and 0,
                // leaving [9,5] at position 1, still song 5.
                for (int i = mQueue.size() - 1; i >= 0; i--) {
                    // The Long entry is unboxed here, so ids are compared by value.
                    if (mQueue.get(i) == id) {
                        mQueue.remove(i);
                        removed++;
                        if (i < mPlayPos) {
                            mPlayPos--;
                        } else if (i == mPlayPos) {
                            current = true;
                        }
                    }
                }
                if (current) {
                    // The current entry is gone, so whatever now sits at mPlayPos is opened. If it
                    // was the last entry, the position is past the end and playback stops.
                    openCurrentAndPlay();
                }
                return removed;
            }
        }

        public long[] getQueue() {
            synchronized (MediaPlaybackService.this) {
                // Copied out as a primitive array, the type this binder method returns.
                long[] list = new long[mQueue.size()];
                for (int i = 0; i < list.length; i++) {
                    list[i] = mQueue.get(i);
                }
                return list;
            }
        }

        public boolean isPlaying() {
            return mPlayer.isPlaying();
        }

        public void pause() {
            // The check means pause is only called on a player that is actually playing.
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
            }
        }

        public long getAudioId() {
            synchronized (MediaPlaybackService.this) {
                // Returns -1 when the position lies outside the queue; updateNowPlaying reads that
                // as nothing queued.
                return mPlayPos >= 0 && mPlayPos < mQueue.size() ? mQueue.get(mPlayPos) : -1;
            }
        }

        public String getTrackName() {
            return mTrackName;
        }

        public String getArtistName() {
            return mArtistName;
        }

        public void setShuffleMode(int shufflemode) {
            mShuffleMode = shufflemode;
            // Turning auto shuffle on replaces the current queue at once. Other values only change
            // what happens at the end of the queue.
            if (shufflemode == SHUFFLE_AUTO) {
                playAutoShuffle();
            }
        }

        public void setTransportControlFlags(int flags) {
            mRemoteControlClient.setTransportControlFlags(flags);
        }
    };
}
