package com.misavex.jukecar.music;

interface IMediaPlaybackService
{
    void open(in long [] list, int position);
    void enqueue(in long [] list);
    int removeTrack(long id);
    long [] getQueue();
    boolean isPlaying();
    void pause();
    long getAudioId();
    String getTrackName();
    String getArtistName();
    void setShuffleMode(int shufflemode);
    void setTransportControlFlags(int flags);
}
