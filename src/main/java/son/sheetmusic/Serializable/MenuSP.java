/*
 * Immutable record of an id, category, amount, image link and item label; the values are fixed at
 * construction and only read afterwards.
 */
package son.sheetmusic.Serializable;

import java.io.Serializable;

public class MenuSP implements Serializable {
    private final int Id;
    private final String Category;
    private final int Amount;
    private final String Imagelink;
    private final String Item;

    /**
     * The parameter order differs from the field order because item comes last, after imagelink,
     * so positional calls must follow this signature.
     */
    public MenuSP(int id, String category, int amount, String imagelink, String item) {
        Id = id;
        Category = category;
        Amount = amount;
        Imagelink = imagelink;
        Item = item;
    }

    public int getId() {
        return Id;
    }

    public String getCategory() {
        return Category;
    }

    public int getAmount() {
        return Amount;
    }

    public String getImagelink() {
        return Imagelink;
    }

    public String getItem() {
        return Item;
    }
}
