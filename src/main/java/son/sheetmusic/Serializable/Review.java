/*
 * Immutable review record tying a code to a reviewer's name, avatar link, integer star value,
 * comment, and an optional reply with its date, all stored exactly as passed in.
 */
package son.sheetmusic.Serializable;

import java.io.Serializable;

public class Review implements Serializable {
    private final int Id;
    private final String Code;
    private final String Username;
    private final String Avatarlink;
    /**
     * The int star is not range-checked, so any value passed in, including a negative one, is
     * kept.
     */
    private final int Star;
    private final String Comment;
    private final String Date;
    private final String Reply;
    private final String Datereply;

    /**
     * Reply and datereply are separate arguments, so a reply without a date, or a date without a
     * reply, is accepted as given.
     */
    public Review(int id, String code, String username, String avatarlink, int star, String comment, String date, String reply, String datereply) {
        Id = id;
        Code = code;
        Username = username;
        Avatarlink = avatarlink;
        Star = star;
        Comment = comment;
        Date = date;
        Reply = reply;
        Datereply = datereply;
    }

    public int getId() {
        return Id;
    }

    public String getCode() {
        return Code;
    }

    public String getUsername() {
        return Username;
    }

    public String getAvatarlink() {
        return Avatarlink;
    }

    public int getStar() {
        return Star;
    }

    public String getComment() {
        return Comment;
    }

    public String getDate() {
        return Date;
    }

    public String getReply() {
        return Reply;
    }

    public String getDatereply() {
        return Datereply;
    }
}
