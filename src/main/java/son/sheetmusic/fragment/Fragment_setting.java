/*
 * Shows a settings menu in a ListView and routes each tap to an action: an info dialog with a
 * rating link, a toolbar color picker, a background picker, sharing the app link, emailing the
 * developer, or opening another link. When the view is built, the toolbar color is read from
 * Database_color. The color and background pickers reuse the same ListView, swapping in their own
 * adapter and click listener. They store the pick in Database_color or Database_nen, then detach
 * and reattach the fragment so onCreateView runs again and rebuilds the top-level menu.
 */
package son.sheetmusic.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import son.sheetmusic.BinderData.BinderData_color;
import son.sheetmusic.BinderData.BinderData_nen;
import son.sheetmusic.BinderData.BinderData_setting;
import son.sheetmusic.Database.Database_color;
import son.sheetmusic.Database.Database_nen;
import son.sheetmusic.R;

public class Fragment_setting extends Fragment {

    private static final String TAG = "Fragment_setting";
    /**
     * Each row is a HashMap holding KEY_ID and KEY_tieude, plus KEY_Color for color rows or
     * KEY_nen for background rows; these lists are what the BinderData adapters receive.
     */
    List<HashMap<String, String>> data_setting;
    List<HashMap<String, String>> data_color;
    List<HashMap<String, String>> data_nen;
    BinderData_setting adapter_setting;
    BinderData_color adapter_color;
    BinderData_nen adapter_nen;
    /**
     * KEY_ID holds the row's 1-based position as text, so the third row gets "3".
     */
    static final String KEY_ID = "id";
    static final String KEY_tieude = "tieude";
    static final String KEY_nen = "nen";
    static final String KEY_Color = "color";
    /**
     * One ListView serves all three lists; opening a picker replaces its adapter and click
     * listener instead of opening a new screen.
     */
    private ListView lv;
    Database_nen dbnen;
    Database_color dbcolor;
    /**
     * Holds a color resource id, not a resolved color, because it is passed both to getDrawable
     * and to ContextCompat.getColor.
     */
    int colortoolbar;

    /**
     * Both parameters are ignored; the fragment gets an empty arguments bundle.
     */
    public static Fragment_setting newInstance(String param1, String param2) {
        Fragment_setting fragment = new Fragment_setting();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("ResourceType")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_setting, container, false);
        dbcolor = new Database_color(getContext());
        dbcolor.open();
        // When stored color data is present, the color comes from getcd at one below getidmax(),
        // so a getidmax() of 4 reads index 3; otherwise text_green is used.
        if(dbcolor.getData() != "") {
            colortoolbar = dbcolor.getcd(dbcolor.getidmax() - 1);
        } else {
            colortoolbar = R.color.text_green;
        }

        ((AppCompatActivity)getActivity()).getSupportActionBar().
                setBackgroundDrawable(getResources().getDrawable(colortoolbar));
        // The database is opened just for this lookup and closed before the list is built.
        dbcolor.close();

        lv = (ListView) v.findViewById(R.id.list);
        data_setting = new ArrayList<HashMap<String, String>>();

        //tao listview
        String[] tieude_setting = {getString(R.string.appinf),
                getString(R.string.interf_cl),
                getString(R.string.bg_image),
                getString(R.string.share_app),
                getString(R.string.email_sugges),
                getString(R.string.other_app)};

        // Builds six rows with ids "1" to "6", in the order of the titles array.
        for(int i = 0; i  < tieude_setting.length; i++){
            HashMap<String, String> map = new HashMap<>();
            map.put(KEY_ID, String.valueOf(i + 1));
            map.put(KEY_tieude, tieude_setting[i]);

            data_setting.add(map);
        }
        adapter_setting = new BinderData_setting(getActivity(), data_setting);
        lv.setAdapter(adapter_setting);
        // The tapped row is dispatched by comparing its title with each string resource, not by
        // position, so reordering the titles array does not change which action runs.
        lv.setOnItemClickListener((parent, view, position, id) -> {
            String temp_tieude = data_setting.get(position).get(KEY_tieude);

            if (temp_tieude.equals(getString(R.string.appinf))) {
                /*
                thông tin ứng dụng sẽ hiện ra dialog để chọn lựa
                */
                Showinfo();
            } else if (temp_tieude.equals(getString(R.string.interf_cl))) {
                /*
                list View sẽ chuyển trang để chọn màu sắc
                 */
                Showcolor(v);
            }else if (temp_tieude.equals(getString(R.string.bg_image))) {
                /*
                list View sẽ chuyển trang để chọn hình nền
                 */
                Showbackground(v);
            }else if (temp_tieude.equals(getString(R.string.share_app))) {
                Share();
            }else if (temp_tieude.equals(getString(R.string.email_sugges))) {
                // Subject and body are empty, so the user writes the whole message.
                Sendemail("","");
            }else if (temp_tieude.equals(getString(R.string.other_app))) {
                // Opens the link with whatever app handles ACTION_VIEW for that URI.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(getString(R.string.omachi_link)));
                startActivity(i);
            }
        });


        return v;
    }

    /**
     * The dialog is not cancelable, so it closes only through one of its buttons.
     */
    private AlertDialog Showinfo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.inf);
        builder.setMessage(R.string.Infomation);
        builder.setCancelable(false);
        // Cài đặt nội dung cho nút Yes
        builder.setPositiveButton(R.string.rate, (dialog, which) -> {
            //chuyển hướng đến web
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(getString(R.string.applink)));
            startActivity(i);
        });
        // Cài đặt nội dung cho nút No
        builder.setNeutralButton(R.string.exit, (dialog, which) -> {

        });
        builder.setIcon(R.drawable.help);
        AlertDialog dialog = builder.create();
        // The window animation is set after create() and before show(), so it applies when the
        // dialog first appears.
        dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
        // Hiển thị AlertDialog
        dialog.show();
        return dialog;
    }

    /**
     * Looks the ListView up again in the fragment's root view and turns it into a six-row color
     * list.
     */
    private void Showcolor(@NonNull final View v) {
        lv = (ListView) v.findViewById(R.id.list);
        data_color = new ArrayList<HashMap<String, String>>();

        //tao listview
        String[] tieude_setting = {getString(R.string.gray),
                getString(R.string.green1),
                getString(R.string.green2),
                getString(R.string.pink),
                getString(R.string.orange),
                getString(R.string.red)};

        // Paired by index with the titles, so both arrays must keep the same length and order;
        // each id is stored in its row as a decimal string.
        int[] number_color = {R.color.text_grey, R.color.text_blue, R.color.text_green, R.color.text_pink,
                            R.color.text_oranges, R.color.text_red};

        for(int i = 0; i  < tieude_setting.length; i++){
            HashMap<String, String> map = new HashMap<>();
            map.put(KEY_ID, String.valueOf(i + 1));
            map.put(KEY_tieude, tieude_setting[i]);
            map.put(KEY_Color, String.valueOf(number_color[i]));
            data_color.add(map);
        }
        adapter_color = new BinderData_color(getActivity(), data_color);
        lv.setAdapter(adapter_color);
        lv.setOnItemClickListener((av, vv, pos, id) -> {
            dbcolor = new Database_color(getContext());
            dbcolor.open();
            // Parses the stored string back into the int resource id and saves it with createData.
            dbcolor.createData(Integer.valueOf(data_color.get(pos).get(KEY_Color)));

            // The toolbar color is re-read from the database rather than taken from the tapped
            // row; if the check fails, the previous colortoolbar stays in use.
            if(dbcolor.getData() != "") {
                colortoolbar = dbcolor.getcd(dbcolor.getidmax() - 1);
            }
            dbcolor.close();
            //thay màu toolbar
            ((AppCompatActivity)getActivity()).getSupportActionBar().
                    setBackgroundDrawable(getResources().getDrawable(colortoolbar));
            //thay màu statusbar

            Window window = getActivity().getWindow();
            // The translucent flag is cleared and the system-bar-background flag is added because
            // the window must draw its own status bar background for setStatusBarColor to show.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // setStatusBarColor exists only from API 21 onward, so older devices change just the
            // toolbar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                window.setStatusBarColor(ContextCompat.getColor(getContext(), colortoolbar));
            }

            //load lại toàn bộ fragment
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // The detach and the attach are committed apart: in one transaction the fragment
            // library cancels them out and the old view stays.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // With reordering off, the detach and attach run in the order they are committed.
                ft.setReorderingAllowed(false);
            }
            // commitNow runs the transaction at once. Detaching destroys the view, and attaching
            // calls onCreateView again, which shows the top-level menu and reads the newly stored
            // color.
            ft.detach(this).commitNow();
            getFragmentManager().beginTransaction().attach(this).commitNow();
        });
    }

    /**
     * Same pattern as Showcolor, but each row carries a background name and the choice goes to
     * Database_nen.
     */
    private void Showbackground(final View v) {
        lv = (ListView) v.findViewById(R.id.list);
        data_nen = new ArrayList<HashMap<String, String>>();

        //tao listview
        String[] tieude_background = {getString(R.string.bg) + " 1",
                getString(R.string.bg) + " 2",
                getString(R.string.bg) + " 3",
                getString(R.string.bg) + " 4",
                getString(R.string.bg) + " 5",
                getString(R.string.bg) + " 6"};

        // Paired by index with the background titles; the name string itself is what gets stored.
        String[] bachground_name = {"anhnen1",
                "anhnen2",
                "anhnen3",
                "anhnen4",
                "anhnen5",
                "anhnen6"};

        for(int i = 0; i  < tieude_background.length; i++){
            HashMap<String, String> map = new HashMap<>();
            map.put(KEY_ID, String.valueOf(i + 1));
            map.put(KEY_tieude, tieude_background[i]);
            map.put(KEY_nen, bachground_name[i]);
            data_nen.add(map);
        }
        adapter_nen = new BinderData_nen(getActivity(), data_nen);
        lv.setAdapter(adapter_nen);
        lv.setOnItemClickListener((av, vv, pos, id) -> {
            dbnen = new Database_nen(getContext());
            dbnen.open();
            // Saves the tapped row's background name; the database is closed before the fragment
            // reloads.
            dbnen.createData(data_nen.get(pos).get(KEY_nen));

            dbnen.close();

            //load lại toàn bộ fragment
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ft.setReorderingAllowed(false);
            }
            ft.detach(this).commitNow();
            getFragmentManager().beginTransaction().attach(this).commitNow();
        });
    }
    /**
     * Sends the app link as plain text through a chooser, so the user picks the target app.
     */
    protected void Share() {
        /*
         * Implicit Intent sử dụng phương thức android.content.Intent.ACTION_SEND
         */
        Log.i("Share App","");
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        /*
         * Đưa dữ liệu vào Intent
         */
        share.putExtra(Intent.EXTRA_TEXT, getString(R.string.applink));
        share.setType("text/plain");
        // If no activity can take the intent, ActivityNotFoundException is caught and a toast
        // shows two string resources joined together.
        try {
            startActivity(Intent.createChooser(share,
                    getString(R.string.shareapp_with)));
            Log.i("Finished share","");
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(getContext(), getString(R.string.share) + getString(R.string.error),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens an email to the developer address, using the given subject and body as extras.
     */
    protected void Sendemail(String mysubject, String mymessage) {

        Log.i("Send email", "");
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);

        emailIntent.setType("message/rfc822");
        // The mailto: URI limits the handlers to apps that accept mailto links.
        emailIntent.setData(Uri.parse("mailto:"));

        // Địa chỉ email của nhà phát triển
        emailIntent.putExtra(Intent.EXTRA_EMAIL,
                new String[]{ getString(R.string.devgmail) });
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, mysubject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, mymessage);

        // When no email app is installed, ActivityNotFoundException is caught and a toast is shown
        // instead of crashing.
        try {
            startActivity(Intent.createChooser(emailIntent, getString(R.string.sent_mail) + "..."));
            Log.i("Finished sending email", "");
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(getContext(), getString(R.string.noemail_client_install),
                    Toast.LENGTH_SHORT).show();
        }

    }

}
