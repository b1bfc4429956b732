package app.songs;

/**
 * A song that starts with a given interval: its title, a note (composer or artist), a hint where
 * the interval is heard, and a video link (empty or null when there is none).
 */
public final class Song {
    public final String title;
    public final String note;
    public final String hint;
    public final String videoLink;

    public Song(String title, String note, String hint, String videoLink) {
        this.title = title;
        this.note = note;
        this.hint = hint;
        this.videoLink = videoLink;
    }
}
