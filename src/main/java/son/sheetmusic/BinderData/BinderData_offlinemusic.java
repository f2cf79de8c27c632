/*
 * Shows locally stored songs in list_row_menu rows, each with a title, a poster line and an icon
 * taken from the app's bundled drawables. getView inflates or reuses a row through its ViewHolder
 * tag. It then fills the text views from the row's map and resolves the "icon" value to a drawable
 * id by name.
 */
package son.sheetmusic.BinderData;

import android.content.Context;
import android.graphics.drawable.Drawable;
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

public class BinderData_offlinemusic extends BaseAdapter {
    LayoutInflater inflater;
    Context context;
    List<HashMap<String, String>> padataCollection;
    BinderData_offlinemusic.ViewHolder holder;
    final static String KEY_ICON="icon";
    final static String KEY_TIEUDE="tieude";
    final static String KEY_USEFOR="usefor";
    public BinderData_offlinemusic(){}
    /**
     * The context supplies the postby string. The activity only yields the inflater.
     */
    public BinderData_offlinemusic(Context context, FragmentActivity activity, List<HashMap<String, String>> padataCollection){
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
        // Views are found once per fresh row and kept in the tag, so recycled rows skip the
        // lookups.
        if(convertView==null)
        {
            vi = inflater.inflate(R.layout.list_row_menu, null);
            holder= new BinderData_offlinemusic.ViewHolder();

            holder.tvTieude = (TextView)vi.findViewById(R.id.tvtieude);
            holder.tvUsefor = (TextView)vi.findViewById(R.id.tvprice);
            holder.tvImagelink = (ImageView)vi.findViewById(R.id.list_image);
            holder.tvarrow= (ImageView) vi.findViewById(R.id.arrow);



            vi.setTag(holder);
        }
        else{
            holder=(BinderData_offlinemusic.ViewHolder)vi.getTag();}


        holder.tvTieude.setText(padataCollection.get(position).get(KEY_TIEUDE));
        // The poster line reads as the postby string, a colon, a space and the "usefor" value. A
        // missing value is joined as "null".
        String frop=context.getResources().getString(R.string.postby);
        holder.tvUsefor.setText(frop+": "+padataCollection.get(position).get(KEY_USEFOR));
        // An "icon" value of x resolves drawable/x in the app's package. An unknown name gives id
        // 0, and getDrawable throws Resources.NotFoundException for it, so every row must name a
        // bundled drawable.
        String a="drawable/"+padataCollection.get(position).get(KEY_ICON);
        int path = vi.getContext().getApplicationContext().getResources().getIdentifier(a , null, vi.getContext().getApplicationContext().getPackageName());
        Drawable drawable=vi.getContext().getResources().getDrawable(path);

        holder.tvImagelink.setImageDrawable(drawable);

        return vi;
    }
    static class ViewHolder
    {
        TextView tvTieude,tvUsefor;
        ImageView tvImagelink,tvarrow;

    }

}
