/*
 * Lists notices in list_row_notifi rows, showing each row's "title" and its "dates" value after
 * the localized time label. getView inflates a row once, caches four child views in a ViewHolder
 * tag and rebinds them for recycled rows.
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

import java.util.HashMap;
import java.util.List;

import son.sheetmusic.R;

public class BinderData_notifi extends BaseAdapter {
    LayoutInflater inflater;
    Context context;
    List<HashMap<String, String>> padataCollection;
    BinderData_notifi.ViewHolder holder;
    final static String KEY_tieude="title";
    final static String KEY_Link="linknotifi";
    final static String KEY_Dates="dates";

    public BinderData_notifi(){}
    /**
     * The context supplies the time label string in getView. The activity only provides the
     * inflater.
     */
    public BinderData_notifi(Context context, FragmentActivity activity, List<HashMap<String, String>> padataCollection){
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
        // A fresh row is inflated and its views are cached. A recycled one reuses the holder in
        // its tag.
        if(convertView==null)
        {
            vi = inflater.inflate(R.layout.list_row_notifi, null);
            holder= new BinderData_notifi.ViewHolder();

            holder.tvCategory = (TextView)vi.findViewById(R.id.tvtieude);
            holder.tvAmount = (TextView)vi.findViewById(R.id.tvprice);
            holder.tvOricost= (TextView) vi.findViewById(R.id.tvoricost);
            holder.tvarrow= (ImageView) vi.findViewById(R.id.arrow);



            vi.setTag(holder);
        }
        else{
            holder=(BinderData_notifi.ViewHolder)vi.getTag();}


        holder.tvCategory.setText(padataCollection.get(position).get(KEY_tieude));
        // The text is the label, a colon, a space and then the date. A missing "dates" value is
        // joined as the text "null".
        holder.tvAmount.setText(context.getString(R.string.time)+": "+padataCollection.get(position).get(KEY_Dates));
        // The extra text field and the arrow are reset on every bind, so no row shows them,
        // recycled ones included.
        holder.tvOricost.setText("");
        holder.tvarrow.setVisibility(View.GONE);

        return vi;
    }
    static class ViewHolder
    {
        TextView tvCategory,tvAmount,tvOricost;
        ImageView tvImagelink,imageview,tvarrow;

    }

}
