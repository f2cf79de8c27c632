/*
 * Immutable pairing of a numeric id with a token string and a username; the values are stored as
 * passed and returned unchanged.
 */
package son.sheetmusic.Serializable;

import java.io.Serializable;

public class Token implements Serializable {
    private final int Id;
    private final String TokenID;
    private final String Username;

    public Token(int id, String tokenid, String username) {
        Id = id;
        TokenID = tokenid;
        Username = username;
    }

    public int getId() {
        return Id;
    }

    public String getTokenID() {
        return TokenID;
    }

    public String getUsername() {
        return Username;
    }
}
