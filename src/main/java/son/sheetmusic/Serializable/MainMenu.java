/*
 * Immutable value holder for one menu entry: an id, a label, an integer amount and an image link,
 * all set once by the constructor and only read back through getters.
 */
package son.sheetmusic.Serializable;

import java.io.Serializable;

public class MainMenu implements Serializable {
    private final int Id;
    private final String Item;
    private final int Amount;
    private final String Imagelink;

    public MainMenu(int id, String item, int amount, String imagelink) {
        Id = id;
        Item = item;
        Amount = amount;
        Imagelink = imagelink;
    }

    public int getId() {
        return Id;
    }

    public String getItem() {
        return Item;
    }

    public int getAmount() {
        return Amount;
    }

    public String getImagelink() {
        return Imagelink;
    }
}
