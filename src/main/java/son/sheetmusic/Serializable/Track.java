package son.sheetmusic.Serializable;

import java.io.Serializable;

/**
 * One entry of the player's track list. image is a drawable resource id; link is the music URL.
 */
public class Track implements Serializable {
    private final String Title;
    private final String Artist;
    private final int Image;
    private final String Link;

    public Track(String title, String artist, int image, String link) {
        Title = title;
        Artist = artist;
        Image = image;
        Link = link;
    }

    public String getTitle() {
        return Title;
    }

    public String getArtist() {
        return Artist;
    }

    public int getImage() {
        return Image;
    }
}
