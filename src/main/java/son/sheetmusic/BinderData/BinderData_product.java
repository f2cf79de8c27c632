/*
 * Binds product rows of the list_row_product layout from a list of string maps. Each row shows a
 * title, click and download counts, the poster, a Picasso-loaded picture and a play-state icon
 * chosen by the "playing" value. getView inflates a row once and caches its child views in a
 * ViewHolder tag. On every call it rebinds all shown fields and resizes the picture and star from
 * the parent's width. The play icon is loaded with Glide and the product picture with Picasso.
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

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

import son.sheetmusic.R;

public class BinderData_product extends BaseAdapter {
    LayoutInflater inflater;
    Context context;
    List<HashMap<String, String>> padataCollection;
    /**
     * Reassigned on every getView call to the holder of the row being bound.
     */
    BinderData_product.ViewHolder holder;
    final static String KEY_ICON="icon";
    final static String KEY_tieude="tieude";
    final static String KEY_CLICK="click";
    final static String KEY_DOWLOAD="download";
    final static String KEY_USEFOR="usefor";
    final static String KEY_PL="playing";
    public BinderData_product(){}
    /**
     * The context is kept for string resources. The activity only yields the inflater.
     */
    public BinderData_product(Context context, FragmentActivity activity, List<HashMap<String, String>> padataCollection){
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
        // Only a fresh row is inflated and looked up. A reused row brings its holder in the tag.
        if(convertView==null)
        {
            vi = inflater.inflate(R.layout.list_row_product, null);
            holder= new BinderData_product.ViewHolder();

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
            holder=(BinderData_product.ViewHolder)vi.getTag();}

        String ProImage=padataCollection.get(position).get(KEY_ICON);

        String used=padataCollection.get(position).get(KEY_USEFOR);
        String pl=padataCollection.get(position).get(KEY_PL);
        // The "playing" value picks the icon. "1" loads playing2, "2" loads playing1, and "3"
        // loads a null model, which Glide treats as a failed load, clearing the view unless a
        // fallback is set. Any other value leaves imageplay untouched. A switch on a null String
        // throws NullPointerException, so each row needs this key.
        switch (pl){
            case "1":
               Glide.with(vi).load(R.drawable.playing2).into(holder.imageplay);
                break;
            case "2":
                Glide.with(vi).load(R.drawable.playing1).into(holder.imageplay);
                break;
            case "3":
                Glide.with(vi).load((String) null).into(holder.imageplay);break;
            default:break;
        }
        // Cleared on each bind because a recycled row would otherwise keep its earlier text.
        holder.tvOricost.setText("");

        // The sizes use integer fractions of the parent width. At 720 px the picture is 144 by
        // 180, the star is 120 by 24 and the star text is 24 px.
        int e=parent.getWidth();
        holder.ProductImage.getLayoutParams().width= e/5;
        holder.ProductImage.getLayoutParams().height=e/4;
        holder.imageStar.getLayoutParams().width= e/6;
       holder.imageStar.getLayoutParams().height=e/30;
        holder.tvStar.setTextSize(TypedValue.COMPLEX_UNIT_PX,e/30);

        holder.tvTieude.setText(padataCollection.get(position).get(KEY_tieude));
        // The address joins https, the mainlink string resource, the image folder path and the
        // "icon" value. Picasso loads it into the view asynchronously.
        Picasso.get().load("https://"+context.getString(R.string.mainlink)+"/FreeSheetMusic/Image/" + ProImage).into(holder.ProductImage);
        holder.tvClick.setText(padataCollection.get(position).get(KEY_CLICK));
        holder.tvDownload.setText(padataCollection.get(position).get(KEY_DOWLOAD));
        String frop=context.getResources().getString(R.string.postby);
        holder.tvUsername.setText(frop+": "+used);
        return vi;
    }
    static class ViewHolder
    {
        TextView tvTieude,tvOricost,tvClick,tvDownload, tvUsername, tvStar;
        ImageView ProductImage, imageplay, imageStar;
    }


}
