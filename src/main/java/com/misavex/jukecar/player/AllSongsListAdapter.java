/*
 * Feeds a list view one row per song from four parallel string lists, kept by reference and
 * indexed by position. getView inflates all_songs_list_item only when no recycled row is given,
 * caches its three text views in a holder stored as the view's tag, then fills them with the
 * title, artist and duration at that position.
 */
package com.misavex.jukecar.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.misavex.jukecar.R;

import java.util.ArrayList;

/**
 * Adapter for the list of all songs
 */
public class AllSongsListAdapter extends BaseAdapter {

    private static final String TAG = AllSongsListAdapter.class.getSimpleName();
    private LayoutInflater mInflater;
    private ArrayList<String> arrayListSongId, arrayListSongTitle, arrayListSongArtist, arrayListSongDuration;
    private Context context;

    public AllSongsListAdapter(Context context,
                        ArrayList<String> arrayListSongId,
                        ArrayList<String> arrayListSongTitle,
                        ArrayList<String> arrayListSongArtist,
                        ArrayList<String> arrayListSongDuration) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.arrayListSongId=arrayListSongId;
        this.arrayListSongTitle=arrayListSongTitle;
        this.arrayListSongArtist=arrayListSongArtist;
        this.arrayListSongDuration=arrayListSongDuration;


    }

    @Override
    public int getCount() {
        // The count comes from the id list alone, so the title, artist and duration lists must be
        // at least as long, or getView throws IndexOutOfBoundsException.
        return arrayListSongId.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayListSongId.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids equal positions; for example, row 3 has id 3 whichever song it shows.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        AppViewHolder holder;
        if (convertView == null) {
            convertView=mInflater.inflate(R.layout.all_songs_list_item, null);
            holder = new AppViewHolder();

            holder.tv_song_title = (TextView) convertView.findViewById(R.id.tv_song_title);
            holder.tv_song_artist = (TextView) convertView.findViewById(R.id.tv_song_artist);
            holder.tv_song_duration = (TextView) convertView.findViewById(R.id.tv_song_duration);
            convertView.setTag(holder);
        } else {

            // A recycled row already carries the holder set in the inflate branch, so no
            // findViewById lookups are repeated.
            holder = (AppViewHolder) convertView.getTag();
        }

        holder.tv_song_title.setText(arrayListSongTitle.get(position));
        holder.tv_song_artist.setText(arrayListSongArtist.get(position));
        holder.tv_song_duration.setText(arrayListSongDuration.get(position));

        return convertView;
    }

    /**
     * Per-row cache of the three text views, attached as the row's tag so each view is looked up
     * once per inflated row.
     */
    public class AppViewHolder {

        private TextView tv_song_title;
        private TextView tv_song_artist;
        private TextView tv_song_duration;

    }

}
