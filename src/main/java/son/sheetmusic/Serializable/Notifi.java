/*
 * Immutable notification record holding an id, title, dates, link and user exactly as supplied;
 * nothing is parsed or validated, so a null or malformed value comes back unchanged from its
 * getter.
 */
package son.sheetmusic.Serializable;

import java.io.Serializable;

public class Notifi implements Serializable {
    private final int Id;
    private final String Title;
    /**
     * Dates is kept as raw text rather than a date type.
     */
    private final String Dates;
    private final String Linknotifi;
    private final String User;

    public Notifi(int id, String title, String dates, String linknotifi, String user) {
        Id = id;
        Title = title;
        Dates = dates;
        Linknotifi = linknotifi;
        User = user;
    }

    public int getId() {
        return Id;
    }

    public String getTitle() {
        return Title;
    }

    public String getDates() {
        return Dates;
    }

    public String getLinknotifi() {
        return Linknotifi;
    }

    public String getUser() {
        return User;
    }
}
