package son.sheetmusic.Help;

import java.text.Normalizer;

/**
 * Turns Vietnamese text into plain Latin letters, e.g. "Đàn bầu" becomes "Dan bau".
 */
public class VNCharacterUtils {

    /**
     * Splits each letter into its base and its marks, drops the marks, then maps đ/Đ (which
     * carry no separable mark) to d/D.
     */
    public static String removeAccent(String s) {
        String temp = Normalizer.normalize(s, Normalizer.Form.NFD);
        temp = temp.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        return temp.replace('đ', 'd').replace('Đ', 'D');
    }
}
