/*
 * Fills the rows of a list view from a list of string maps, one map per row, using the
 * list_row_product layout. getView builds a row once, keeps its child views in a ViewHolder stored
 * as the row's tag, and on later calls for a recycled row only rebinds the text, the sizes and the
 * remote picture. Picture and star sizes follow the parent's current width, and the picture is
 * fetched with Picasso from an https address made from the mainlink string resource and the row's
 * icon name. A static helper formats numbers with US grouping.
 */
package son.sheetmusic.BinderData;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import son.sheetmusic.R;

public class BinderData_hobby extends BaseAdapter {
    LayoutInflater inflater;
    Context context;
    List<HashMap<String, String>> padataCollection;
    /**
     * Points at the holder of the row bound in the latest getView call and carries nothing from
     * one call to the next.
     */
    BinderData_hobby.ViewHolder holder;
    /**
     * These are the map keys read from each row. A missing key gives null, which setText shows as
     * empty text and string concatenation shows as "null".
     */
    final static String KEY_ICON="icon";
    final static String KEY_tieude="tieude";
    final static String KEY_CLICK="click";
    final static String KEY_DOWLOAD="download";
    final static String KEY_UPDATETIME="updatetime";
    final static String KEY_TEMP_C="tempc";
    final static String KEY_PRICE="condition";
    final static String KEY_USEFOR="usefor";
    public BinderData_hobby(){}
    public BinderData_hobby(Context context, FragmentActivity activity, List<HashMap<String, String>> padataCollection){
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
        // A null convertView means there is no row to reuse, so the layout is inflated and its
        // child lookups are cached in the tag. Recycled rows skip findViewById.
        if(convertView==null)
        {
            vi = inflater.inflate(R.layout.list_row_product, null);
            holder= new BinderData_hobby.ViewHolder();

            holder.tvTieude = (TextView)vi.findViewById(R.id.tvtieude);
            holder.imageplay = (ImageView)vi.findViewById(R.id.imageplay);
			holder.tvOricost=(TextView) vi.findViewById(R.id.tvoricost);
            holder.ProductImage = (ImageView)vi.findViewById(R.id.list_image);
            holder.tvClick=(TextView)vi.findViewById(R.id.tvclick);
            holder.tvDownload=(TextView)vi.findViewById(R.id.tvdownload);
            holder.tvUsername=(TextView)vi.findViewById(R.id.tvusername);
            holder.imageStar = (ImageView) vi.findViewById(R.id.imagestar);
            holder.tvStar = (TextView) vi.findViewById(R.id.tvstar);
            vi.setTag(holder);
        }
        else{
            holder=(BinderData_hobby.ViewHolder)vi.getTag();}

        String ProImage=padataCollection.get(position).get(KEY_ICON);
        String c=padataCollection.get(position).get(KEY_TEMP_C);
        String check=padataCollection.get(position).get(KEY_UPDATETIME);
        String used=padataCollection.get(position).get(KEY_USEFOR);
        // Recycled rows keep their old values, so every field that is shown is set on each call,
        // and this one is cleared.
        holder.tvOricost.setText("");

        // Sizes are integer fractions of the parent width. At 1080 px the picture is 216 by 270,
        // the star is 180 by 36 and the star text is 36 px. A width of 0 gives all zeros.
        int e=parent.getWidth();
        holder.ProductImage.getLayoutParams().width= e/5;
        holder.ProductImage.getLayoutParams().height=e/4;
        holder.imageStar.getLayoutParams().width= e/6;
        holder.imageStar.getLayoutParams().height=e/30;
        holder.tvStar.setTextSize(TypedValue.COMPLEX_UNIT_PX,e/30);

        holder.tvTieude.setText(padataCollection.get(position).get(KEY_tieude));
        Picasso.get().load("https://"+context.getString(R.string.mainlink)+"/FreeSheetMusic/Image/" + ProImage).into(holder.ProductImage);
        holder.tvClick.setText(padataCollection.get(position).get(KEY_CLICK));
        holder.tvDownload.setText(padataCollection.get(position).get(KEY_DOWLOAD));
        String frop=context.getString(R.string.postby);
        holder.tvUsername.setText(frop+": "+used);
        return vi;
    }
    static class ViewHolder
    {
        TextView tvTieude,tvPrice,tvOricost,tvClick,tvDownload, tvUsername, tvStar;
        ImageView ProductImage, imageplay, imageview, imageStar;
    }
    /**
     * Uses a US pattern with grouping and up to two fraction digits: 1234567.891 gives
     * "1,234,567.89", 1234.5 gives "1,234.5" and 12.0 gives "12".
     */
    public static String doubleToStringNoDecimal(double d) {
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        formatter.applyPattern("#,###.##");
        return formatter.format(d);
    }
}
