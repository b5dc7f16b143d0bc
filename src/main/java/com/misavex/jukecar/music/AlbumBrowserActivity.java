/*
 * Shows one list, either from the media library or the play queue, picked by the tab saved under
 * "activetab" and placed under the main button bar and four tab buttons. Tapping a tab saves it
 * and restarts this screen through MusicUtils.activateTab, so each instance builds its list once.
 * The list is filled only after the playback service connects, since the queue tab reads the
 * service's queue. onDestroy releases that binding with the token that bindToService returned.
 */
package com.misavex.jukecar.music;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;

import com.misavex.jukecar.R;
import com.misavex.jukecar.player.AllSongsListAdapter;

import java.util.ArrayList;

/**
 * The tab screen: artists, albums, all songs or the play queue, as saved in "activetab", under the
 * main bar and the tab bar.
 */
public class AlbumBrowserActivity extends ListActivity {

    /**
     * Null when bindService fails, which is why onDestroy checks it before unbinding.
     */
    private MusicUtils.ServiceToken mToken;
    private int mTab;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.media_picker_activity);
        MusicUtils.updateMainButtonBar(this, MusicUtils.getIntPref(this, "mainactivetab", R.id.jukebox));

        // Falls back to the artist tab when no tab has been saved yet.
        mTab = MusicUtils.getIntPref(this, "activetab", R.id.artisttab);
        for (final int tab : new int[] { R.id.artisttab, R.id.albumtab, R.id.songtab, R.id.playlisttab }) {
            View button = findViewById(tab);
            // Only the button of the saved tab is marked selected.
            button.setSelected(tab == mTab);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Restarts this screen on the tapped tab, even when it is already the current
                    // one.
                    MusicUtils.activateTab(AlbumBrowserActivity.this, tab);
                }
            });
        }
        // The queue and the now-playing strip need the playback service.
        mToken = MusicUtils.bindToService(this, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                fillList();
                MusicUtils.updateNowPlaying(AlbumBrowserActivity.this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        });
    }

    private void fillList() {
        if (mTab == R.id.songtab || mTab == R.id.playlisttab) {
            // Both sources give the eight parallel columns of MusicUtils.MEDIA_COLUMNS. The
            // adapter gets ids (0), titles (2), artists (4) and durations (6).
            ArrayList<ArrayList<String>> songs = mTab == R.id.songtab ? MusicUtils.getAllMediaDetails(this)
                    : MusicUtils.getAllPlayListDetails(this);
            setListAdapter(new AllSongsListAdapter(this, column(songs, 0), column(songs, 2), column(songs, 4),
                    column(songs, 6)));
        } else if (mTab == R.id.albumtab) {
            // Album names are column 2 of getAllAlbumDetails.
            setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                    column(MusicUtils.getAllAlbumDetails(this), 2)));
        } else {
            // Artist names are column 1 of getAllArtistDetails. Any saved tab value not matched
            // above also lands here.
            setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                    column(MusicUtils.getAllArtistDetails(this), 1)));
        }
    }

    private static ArrayList<String> column(ArrayList<ArrayList<String>> lists, int index) {
        // The detail readers return an outer list with no columns when the query fails or the
        // service is missing. This returns an empty column in that case, instead of indexing past
        // the end.
        return lists.isEmpty() ? new ArrayList<String>() : lists.get(index);
    }

    @Override
    public void onDestroy() {
        if (mToken != null) {
            MusicUtils.unbindFromService(mToken);
        }
        super.onDestroy();
    }
}
