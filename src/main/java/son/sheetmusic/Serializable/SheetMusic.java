/*
 * Immutable record with the same nineteen-field layout as Product, except that the fifth field is
 * a music link instead of a music time; every value is set once in the constructor and only read
 * through getters. It is Serializable without a declared serial version, so its stream form tracks
 * the field list, and changing the fields invalidates data serialized before.
 */
package son.sheetmusic.Serializable;

import java.io.Serializable;

public class SheetMusic implements Serializable {
    private final int Id;
    private final String Code;
    private final String Title;
    private final String Icon;
    /**
     * This field receives the fifth constructor argument, where Product takes a time string, so
     * the two constructors are not interchangeable for this value.
     */
    private final String Musiclink;
    private final int Click;
    private final int Download;
    private final double Star;
    private final String Updatecontent;
    private final String Item;
    private final String Category;
    private final String Updatetime;
    private final String Productlink;
    private final String Usefor;
    private final String Content;
    private final String Date;
    /**
     * Size is a double, and no unit or range check is attached to it here.
     */
    private final double Size;
    private final String Format;
    private final int Status;

    /**
     * The long positional signature has eleven String parameters, so any two given in the wrong
     * order still compile and end up in each other's fields; callers depend on this exact
     * sequence.
     */
    public SheetMusic(int id, String code, String title, String icon, String musiclink, int click, int download, double star, String updatecontent, String item, String category, String updatetime, String productlink, String usefor, String content, String date, double size, String format, int status) {
        Id = id;
        Code = code;
        Title = title;
        Icon = icon;
        Musiclink = musiclink;
        Click = click;
        Download = download;
        Star = star;
        Updatecontent = updatecontent;
        Item = item;
        Category = category;
        Updatetime = updatetime;
        Productlink = productlink;
        Usefor = usefor;
        Content = content;
        Date = date;
        Size = size;
        Format = format;
        Status = status;
    }

    public int getId() {
        return Id;
    }

    public String getCode() {
        return Code;
    }

    public String getTitle() {
        return Title;
    }

    public String getIcon() {
        return Icon;
    }

    public String getMusiclink() {
        return Musiclink;
    }

    public int getClick() {
        return Click;
    }

    public int getDownload() {
        return Download;
    }

    public double getStar() {
        return Star;
    }

    public String getUpdatecontent() {
        return Updatecontent;
    }

    public String getItem() {
        return Item;
    }

    public String getCategory() {
        return Category;
    }

    public String getUpdatetime() {
        return Updatetime;
    }

    public String getProductlink() {
        return Productlink;
    }

    public String getUsefor() {
        return Usefor;
    }

    public String getContent() {
        return Content;
    }

    public String getDate() {
        return Date;
    }

    public double getSize() {
        return Size;
    }

    public String getFormat() {
        return Format;
    }

    public int getStatus() {
        return Status;
    }
}
