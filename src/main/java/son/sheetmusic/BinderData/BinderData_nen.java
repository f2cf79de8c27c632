/*
 * Shows rows of the list_row_color layout, each with a title and a picture taken from the app's
 * own drawables rather than from the network. getView inflates or reuses a row through its
 * ViewHolder tag, sets the title and hands the row's map to bindImage, which turns the "nen" value
 * into a drawable resource id at run time.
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

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;
import java.util.List;

import son.sheetmusic.R;

public class BinderData_nen extends BaseAdapter {
    LayoutInflater inflater;

    List<HashMap<String, String>> padataCollection;
    BinderData_nen.ViewHolder holder;
    final static String KEY_tieude="tieude";
    final static String KEY_nen="nen";
    public BinderData_nen(){}
    /**
     * No Context is kept here. The activity is used only to get the inflater.
     */
    public BinderData_nen(FragmentActivity activity, List<HashMap<String, String>> padataCollection){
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
        // Child views are inflated and cached only for a fresh row. Reused rows take their holder
        // from the tag.
        if(convertView==null)
        {
            vi = inflater.inflate(R.layout.list_row_color, null);
            holder= new BinderData_nen.ViewHolder();

            holder.tvtieude = (TextView)vi.findViewById(R.id.tvtieude);
            holder.imageview = (ImageView)vi.findViewById(R.id.list_image);
            holder.tvarrow= (ImageView) vi.findViewById(R.id.arrow);


            vi.setTag(holder);
        }
        else{
            holder=(BinderData_nen.ViewHolder)vi.getTag();}


            holder.tvtieude.setText(padataCollection.get(position).get(KEY_tieude));
        bindImage(holder.imageview, padataCollection.get(position));

        return vi;
    }

    /** Shows the row's picture: the bundled drawable named by "nen". */
    void bindImage(ImageView imageview, HashMap<String, String> row) {
// The name is looked up as type/name, so a "nen" value of x resolves drawable/x in the app's
// package. getIdentifier returns 0 when there is no such drawable, and getDrawable then throws
// Resources.NotFoundException, so every value must name a bundled drawable.
String a="drawable/"+row.get(KEY_nen);
        int path = imageview.getContext().getApplicationContext().getResources().getIdentifier(a , null, imageview.getContext().getApplicationContext().getPackageName());
        Drawable lDrawable = ResourcesCompat.getDrawable(imageview.getResources(), path, null);
        imageview.setImageDrawable(lDrawable);
    }
    static class ViewHolder
    {
        TextView tvtieude;
        ImageView imageview,tvarrow;

    }
}
