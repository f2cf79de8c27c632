/*
 * Binds a list of string maps to rows of a list widget. getView inflates list_row_setting only
 * when no recycled view is given, caches the row's child views in a ViewHolder kept as the view's
 * tag, then fills the title from the map's KEY_TD entry, blanks the second text, sizes the icon
 * from the parent width and picks the icon by row position. getid and gettd return a row's KEY_ID
 * and KEY_TD values by the same index the list uses.
 */
package son.sheetmusic.BinderData;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;
import java.util.List;

import son.sheetmusic.R;

public class BinderData_setting extends BaseAdapter {
    /**
     * Reassigned on every getView call, so it only refers to the row being bound during that call.
     */
    ViewHolder holder;
    List<HashMap<String, String>> padataCollection;
    LayoutInflater inflater;

    static final String KEY_TD = "tieude";
    static final String KEY_ID = "id";


    /**
     * Leaves the list and inflater null, so getCount and getView throw NullPointerException; only
     * the two-argument constructor yields a working adapter.
     */
    public BinderData_setting()
    {

    }
    public BinderData_setting(FragmentActivity activity, List<HashMap<String,String>> padataCollection ) {
        this.padataCollection = padataCollection;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return padataCollection.size();
    }
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }
    /**
     * Reads by list index: an index outside the list throws from List.get, and a map without the
     * key gives null.
     */
    public String getid(int i) {
        return (padataCollection.get(i).get(KEY_ID));
    }
    public String gettd(int i) {
        return (padataCollection.get(i).get(KEY_TD));
    }
    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        int positon = i;
        // A null view means there is nothing to recycle, so the children are looked up once here
        // and reused through the tag on later calls.
        if (view == null) {
            view = inflater.inflate(R.layout.list_row_setting, null);
            holder = new ViewHolder();
            holder.tieude = view.findViewById(R.id.tvtieude);
            holder.chuyende = view.findViewById(R.id.tvchuyende);
            holder.arrow = view.findViewById(R.id.arrow);
            holder.listimage = view.findViewById(R.id.list_image);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.tieude.setText(padataCollection.get(i).get(KEY_TD));
        holder.chuyende.setText("");

        // thiết lập chiều rộng của ảnh
        int w = viewGroup.getWidth();
        // Makes the icon a square one seventh of the parent width, by integer division: a
        // 700-pixel parent gives 100, a 699-pixel one gives 99.
        holder.listimage.getLayoutParams().width = w / 7;
        holder.listimage.getLayoutParams().height = w / 7;


        // Only positions 0 to 5 set an icon, so a later row keeps whatever image its recycled view
        // last showed.
        switch (positon) {
            case 0:
                holder.listimage.setImageResource(R.drawable.help);
                break;
            case 1:
                holder.listimage.setImageResource(R.drawable.color);
                break;
            case 2:
                holder.listimage.setImageResource(R.drawable.nen);
                break;
            case 3:
                holder.listimage.setImageResource(R.drawable.share);
                break;
            case 4:
                holder.listimage.setImageResource(R.drawable.sent_email);
                break;
            case 5:
                holder.listimage.setImageResource(R.drawable.other_apps);
                break;
        }


        return view;
    }


    static class ViewHolder {
       TextView tieude;
       TextView chuyende;
        ImageView arrow;

        ImageView listimage;
    }

}
