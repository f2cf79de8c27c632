package son.sheetmusic.BinderData;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;
import java.util.List;

import son.sheetmusic.R;

/**
 * Adapter for list_row_color rows of the colour picker. Each row shows a title and a swatch of the
 * colour whose resource id is stored as text under "color".
 */
public class BinderData_color extends BaseAdapter {
    LayoutInflater inflater;

    List<HashMap<String, String>> padataCollection;
    BinderData_color.ViewHolder holder;
    final static String KEY_tieude="tieude";
    final static String KEY_Color="color";
    public BinderData_color(FragmentActivity activity, List<HashMap<String, String>> padataCollection){
        this.padataCollection=padataCollection;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount(){
        return padataCollection.size();
    }

    @Override
    public Object getItem(int position) { return null;
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View vi=convertView;
        // Inflate once, then reuse the view and its ViewHolder tag on later binds.
        if(convertView==null)
        {
            vi = inflater.inflate(R.layout.list_row_color, null);
            holder= new BinderData_color.ViewHolder();

            holder.tvtieude = (TextView)vi.findViewById(R.id.tvtieude);
            holder.imageview = (ImageView)vi.findViewById(R.id.list_image);
            holder.tvarrow= (ImageView) vi.findViewById(R.id.arrow);

            vi.setTag(holder);
        }
        else{
            holder=(BinderData_color.ViewHolder)vi.getTag();}

        holder.tvtieude.setText(padataCollection.get(position).get(KEY_tieude));
        // The "color" value is a colour resource id written as text; the swatch fills the image.
        int color = Integer.parseInt(padataCollection.get(position).get(KEY_Color));
        holder.imageview.setImageDrawable(null);
        holder.imageview.setBackgroundColor(ResourcesCompat.getColor(vi.getResources(), color, null));

        return vi;
    }
    static class ViewHolder
    {
        TextView tvtieude;
        ImageView imageview,tvarrow;

    }
}
