/*
 * Holds one song entry with a text ID, artist, album, title and location, plus an integer track
 * number and duration, all set by the constructor.
 */
package teldero.notification.ringtones.struct;

public class MediaStoreSongs {
    public String id;
    public String artist;
    public String album;
    public String track;
    public int    n_track;
    public String url;
    public int duration;

    public MediaStoreSongs(String id, String artist, String album, String track,
                                    int n_track, String url,  int duration) {
        this.id = id;
        this.artist = artist;
        this.album = album;
        this.track = track;
        this.n_track = n_track;
        this.url = url;
        this.duration = duration;
    }
}
