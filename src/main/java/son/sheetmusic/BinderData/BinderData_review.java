/*
 * Displays user reviews in list_row_review rows: name, date, comment text, a remotely loaded
 * avatar, a star-rating picture and an optional reply block. getView inflates a row once and
 * caches its child views in a ViewHolder tag. On each call it reads all seven values from the
 * row's map before binding them. Because rows are recycled, the reply block's visibility is set in
 * both branches, so a reused row keeps no other review's reply visible.
 */
package son.sheetmusic.BinderData;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

import son.sheetmusic.R;

public class BinderData_review extends BaseAdapter {
    LayoutInflater inflater;
    Context context;
    List<HashMap<String, String>> padataCollection;
    /**
     * Reassigned to the holder of whichever row getView is binding. No state is kept between
     * calls.
     */
    BinderData_review.ViewHolder holder;
    final static String KEY_USERNAME="username";
    final static String KEY_AVATARLINK="avatarlink";
    final static String KEY_COMMENT="comment";
    final static String KEY_STAR="star";
    final static String KEY_DATE="date";
    final static String KEY_REPLY="reply";
    final static String KEY_DATEREPLY="datereply";

    public BinderData_review(){}
    /**
     * The context supplies the mainlink host string used for avatars. The activity only gives the
     * inflater.
     */
    public BinderData_review(Context context, FragmentActivity activity, List<HashMap<String, String>> padataCollection){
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
        // A fresh row is inflated and its eight child views are cached. Recycled rows reuse the
        // holder in the tag.
        if(convertView==null)
        {
            vi = inflater.inflate(R.layout.list_row_review, null);
            holder= new BinderData_review.ViewHolder();

            holder.tvUsername = (TextView)vi.findViewById(R.id.tvusername);
            holder.tvDate1 = (TextView)vi.findViewById(R.id.tvdate1);
            holder.tvComment = (TextView)vi.findViewById(R.id.tvcomment);
            holder.image_Avatar = (ImageView)vi.findViewById(R.id.image_avatar);
            holder.image_Star= (ImageView)vi.findViewById(R.id.image_star);
            holder.lnReply=(LinearLayout)vi.findViewById(R.id.ln2);
            holder.tvReply=(TextView)vi.findViewById(R.id.tvreply);
            holder.tvDate2=(TextView)vi.findViewById(R.id.tvdate2);




            vi.setTag(holder);
        }
        else{
            holder=(BinderData_review.ViewHolder)vi.getTag();}

        // All values come from the same position's map. Keys absent from it read as null.
        String avatarlink=padataCollection.get(position).get(KEY_AVATARLINK);
        String username=padataCollection.get(position).get(KEY_USERNAME);
        String star=padataCollection.get(position).get(KEY_STAR);
        String date1=padataCollection.get(position).get(KEY_DATE);
        String comment=padataCollection.get(position).get(KEY_COMMENT);
        String reply=padataCollection.get(position).get(KEY_REPLY);
        String date2=padataCollection.get(position).get(KEY_DATEREPLY);
        holder.tvUsername.setText(username);
        holder.tvDate1.setText(date1);
        holder.tvComment.setText(comment);
        // The avatar URL is host/FreeSheetMusic/Account/<username>/<avatarlink>, with both
        // values inserted as they are.
        Picasso.get().load("https://"+context.getString(R.string.mainlink)+"/FreeSheetMusic/Account/"+username+"/"+avatarlink).into(holder.image_Avatar);
        // An empty reply hides the reply block, and any other text shows it with its reply date.
        // equals is called on the value, so every row needs a "reply" entry.
        if (reply.equals(""))
        {holder.lnReply.setVisibility(View.GONE);}
        else {holder.lnReply.setVisibility(View.VISIBLE);

        holder.tvReply.setText(reply);
        holder.tvDate2.setText(date2);}

// A star value from "1" to "5" picks the matching rating drawable. Any other value sets none and
// leaves image_Star as it was. A null value throws NullPointerException, because a String switch
// needs a non-null key.
switch (star){
    case "1": holder.image_Star.setImageResource(R.drawable.star_rating1);break;
    case "2": holder.image_Star.setImageResource(R.drawable.star_rating2);break;
    case "3": holder.image_Star.setImageResource(R.drawable.star_rating3);break;
    case "4": holder.image_Star.setImageResource(R.drawable.star_rating4);break;
    case "5": holder.image_Star.setImageResource(R.drawable.star_rating5);break;
}

        return vi;
    }
    static class ViewHolder
    {
        ImageView image_Avatar, image_Star;
        TextView tvUsername,tvDate1,tvComment,tvReply,tvDate2;
        LinearLayout lnReply;

    }
}
