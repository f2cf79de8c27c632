package son.sheetmusic.BinderData;

import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;
import java.util.List;

/**
 * Adapter for list_row_color rows of the colour picker: the rows of BinderData_nen, with a swatch
 * of the colour whose resource id is stored as text under "color" in place of the drawable.
 */
public class BinderData_color extends BinderData_nen {
    final static String KEY_Color="color";
    public BinderData_color(FragmentActivity activity, List<HashMap<String, String>> padataCollection){
        super(activity, padataCollection);
    }

    @Override
    void bindImage(ImageView imageview, HashMap<String, String> row) {
        int color = Integer.parseInt(row.get(KEY_Color));
        imageview.setImageDrawable(null);
        imageview.setBackgroundColor(ResourcesCompat.getColor(imageview.getResources(), color, null));
    }
}
