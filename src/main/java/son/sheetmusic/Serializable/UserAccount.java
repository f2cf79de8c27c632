/*
 * Immutable account record of eleven fields, set once by the constructor and returned unchanged by
 * the getters; no field is validated, trimmed or transformed.
 */
package son.sheetmusic.Serializable;

import java.io.Serializable;

public class UserAccount implements Serializable {
    private final int Id;
    private final String User;
    /**
     * Pass holds whatever string the caller supplies, and getPass returns that same string.
     */
    private final String Pass;
    /**
     * Wallet and Score are strings, not numbers, so the caller must parse them before any
     * arithmetic, and parsing fails on non-numeric text.
     */
    private final String Wallet;
    private final String Score;
    // full name
    private final String Hoten;
    // gender
    private final String Gioitinh;
    private final String Email;
    // address
    private final String Diachi;
    // phone number
    private final String Dienthoai;
    private final String Avatarlink;

    /**
     * The ten String parameters after id bind by position, so swapping any two, such as email and
     * diachi, still compiles and stores the values in the wrong fields.
     */
    public UserAccount(int id, String user, String pass, String wallet, String score, String hoten, String gioitinh, String email, String diachi, String dienthoai, String avatarlink) {
        Id = id;
        User = user;
        Pass = pass;
        Wallet = wallet;
        Score = score;
        Hoten = hoten;
        Gioitinh = gioitinh;
        Email = email;
        Diachi = diachi;
        Dienthoai = dienthoai;
        Avatarlink = avatarlink;
    }

    public int getId() {
        return Id;
    }

    public String getUser() {
        return User;
    }

    public String getPass() {
        return Pass;
    }

    public String getWallet() {
        return Wallet;
    }

    public String getScore() {
        return Score;
    }

    public String getHoten() {
        return Hoten;
    }

    public String getGioitinh() {
        return Gioitinh;
    }

    public String getEmail() {
        return Email;
    }

    public String getDiachi() {
        return Diachi;
    }

    public String getDienthoai() {
        return Dienthoai;
    }

    public String getAvatarlink() {
        return Avatarlink;
    }
}
