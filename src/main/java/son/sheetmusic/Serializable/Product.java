/*
 * Immutable catalog record of nineteen fields, all assigned once by a single positional
 * constructor and exposed through matching getters with no setters. The class is Serializable with
 * no declared serial version, so its serial form follows the field layout, and adding, removing or
 * retyping a field breaks reading instances serialized earlier.
 */
package son.sheetmusic.Serializable;

import java.io.Serializable;

public class Product implements Serializable {
    private final int Id;
    private final String Code;
    private final String Title;
    private final String Icon;
    private final String Musictime;
    private final int Click;
    private final int Download;
    /**
     * Star is a double, so fractional ratings such as 4.5 are kept; Review stores its star as an
     * int.
     */
    private final double Star;
    private final String Updatecontent;
    private final String Item;
    private final String Category;
    private final String Updatetime;
    private final String Productlink;
    private final String Usefor;
    private final String Content;
    /**
     * Date and Updatetime are plain strings, and no format is enforced on them.
     */
    private final String Date;
    private final double Size;
    private final String Format;
    private final int Status;

    /**
     * Arguments bind by position only. Eleven String parameters share one type, so swapping two of
     * them, for example title and icon, still compiles and silently stores each value in the
     * other's field. The counts are int, while star and size are double.
     */
    public Product(int id, String code, String title, String icon, String musictime, int click, int download, double star, String updatecontent, String item, String category, String updatetime, String productlink, String usefor, String content, String date, double size, String format, int status) {
        Id = id;
        Code = code;
        Title = title;
        Icon = icon;
        Musictime = musictime;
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

    public String getMusictime() {
        return Musictime;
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
