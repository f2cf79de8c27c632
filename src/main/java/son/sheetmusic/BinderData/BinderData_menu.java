/*
 * Turns a list of string maps into menu rows of the list_row_onlinemenu layout, each showing an
 * upper-cased title and a square picture loaded with Picasso. getView inflates a row once, caches
 * its two child views in a ViewHolder tag and rebinds them on reuse, sizing the picture from the
 * parent's width.
 */
package son.sheetmusic.BinderData;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

import son.sheetmusic.R;

public class BinderData_menu extends BaseAdapter {
    LayoutInflater inflater;
    Context context;
    List<HashMap<String, String>> padataCollection;
    BinderData_menu.ViewHolder holder;
    final static String KEY_ICON="icon";
    final static String KEY_tieude="tieude";
    public BinderData_menu(){}
    public BinderData_menu(Context context, FragmentActivity activity, List<HashMap<String, String>> padataCollection){
        this.padataCollection=padataCollection;
        this.context=context;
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
        // Only a fresh row is inflated. A recycled one already holds its ViewHolder in the tag.
        if(convertView==null)
        {
            vi = inflater.inflate(R.layout.list_row_onlinemenu, null);
            holder= new BinderData_menu.ViewHolder();

            holder.tvCategory = (TextView)vi.findViewById(R.id.tvtieude);
            holder.tvImagelink = (ImageView)vi.findViewById(R.id.list_image);
            vi.setTag(holder);
        }
        else{
            holder=(BinderData_menu.ViewHolder)vi.getTag();}


        // The picture is a square one third of the parent width, for example 300 by 300 when the
        // parent is 900 px wide.
        int e=parent.getWidth();
        holder.tvImagelink.getLayoutParams().width= e/3;
        holder.tvImagelink.getLayoutParams().height= e/3;
        // toUpperCase uses the device's default locale. Each row needs a "tieude" value, because
        // calling toUpperCase on null throws NullPointerException.
        holder.tvCategory.setText(padataCollection.get(position).get(KEY_tieude).toUpperCase());
        Picasso.get().load("https://"+context.getString(R.string.mainlink)+"/FreeSheetMusic/Image/" + padataCollection.get(position).get(KEY_ICON)).into(holder.tvImagelink);
        return vi;
    }
    static class ViewHolder
    {
        TextView tvCategory;
        ImageView tvImagelink;
    }
}
