/*
 * Shows sheet music from a server in one list view, in one of two online modes, or rows saved on
 * the device when there is no network. In mode "1" it shows categories from the menu URL, and in
 * mode "2" it shows the sheets of one category from the sheet URL. onCreateView reads "ch" and
 * "category" from the arguments. It applies a saved toolbar colour and background, checks
 * connectivity once and picks the mode. The mode methods share several fields: ch, tieude,
 * hideIcon, category, the data_* lists, the request queue and the loading handler. Each list's
 * click listeners index into the data list that its builder last replaced. Title changes go to the
 * host activity through OnFragmentInteractionListener, which onAttach requires.
 */
package son.sheetmusic.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import son.sheetmusic.BinderData.BinderData_menu;
import son.sheetmusic.BinderData.BinderData_offlinemusic;
import son.sheetmusic.BinderData.BinderData_product;
import son.sheetmusic.Database.Database_color;
import son.sheetmusic.Database.Database_nen;
import son.sheetmusic.Database.Database_playing;
import son.sheetmusic.Database.Database_sheet;
import son.sheetmusic.OpenPDF;
import son.sheetmusic.R;
import son.sheetmusic.Serializable.MenuSP;
import son.sheetmusic.Serializable.SheetMusic;
import son.sheetmusic.Sheet_Music_Detail;

/**
 * The view built in onCreateView is passed to the mode methods. They call back into each other
 * through list, button and search listeners, so the field ch always names the list last requested.
 */
public class Fragment_home extends Fragment {
    /**
     * Tag for the search requests, so a new search can cancel the earlier one that is still
     * queued.
     */
    private static final String TAG = "Fragment_home";
    /**
     * Null until loading() first runs. Once set, it keeps the field's cycling runnable, which the
     * sheet-list response, its error listener and onDestroy clear.
     */
    Handler handler = null;
    private ListView lv;
    /**
     * ch is "1" for the category menu and "2" for one category's sheets. category is the name
     * whose sheets mode "2" lists. Both URLs are filled in onCreateView before any request is
     * made.
     */
    String ch, category, urlGetData_sheetmusic = "", urlGetData_menu = "";
    private OnFragmentInteractionListener mListener;
    /**
     * isConnected is measured once in onCreateView and decides every later rebuild. hideIcon is
     * true in menu mode and hides the search item the next time the menu is built.
     */
    boolean isConnected, hideIcon;
    /**
     * Besides being the title, this value picks the search source in searchlistview: the shmusic
     * string searches the server, and the sheetms_off string searches the local database. Mode "2"
     * leaves it at shmusic.
     */
    String tieude = "";
    /**
     * Each map is one row for a BinderData adapter, keyed by the KEY_* constants. The click
     * listeners read the map at the tapped position from these fields. Each rebuild replaces the
     * list before it sets a new adapter.
     */
    List<HashMap<String, String>> data_product, data_menu, data_sheet;
    /**
     * Rows parsed from the latest server responses. They are rebuilt on each request and only
     * copied into the data_* maps.
     */
    ArrayList<MenuSP> arrayMenu;
    ArrayList<SheetMusic> arraySheetmusic;
    ConstraintLayout ctl;
    TextView tv;
    Database_playing database_pl;
    Database_sheet database_sheet;
    Database_nen dbnen;
    Database_color dbcolor;
    /**
     * Resource id of the colour drawable, read from the last saved row of Database_color.
     */
    int colortoolbar;
    BinderData_product adapter_product;
    BinderData_menu adapter_menu;
    BinderData_offlinemusic adapter_offlinemusic;
    RequestQueue requestQueue; // every request of this fragment; made in onCreate, stopped in onDestroy



    /**
     * These keys name the fields in both the adapter row maps and the Bundle sent to
     * Sheet_Music_Detail, so the two uses must stay in step. KEY_PRICE ("condition") holds a menu
     * row's Amount.
     */
    final static String KEY_ID = "id";
    final static String KEY_CODE = "code";
    final static String KEY_TIEUDE = "tieude";
    final static String KEY_ICON = "icon";
    final static String KEY_MUSICLINK= "musiclink";
    final static String KEY_CLICK = "click";
    final static String KEY_DOWLOAD= "download";
    final static String KEY_STAR = "star";
    final static String KEY_PRICE = "condition";
    final static String KEY_UPDATECONTENT = "updatecontent";
    final static String KEY_UPDATETIME= "updatetime";
    final static String KEY_ITEM = "item";
    final static String KEY_CATEGORY = "category";
    final static String KEY_PRODULINK= "productlink";
    final static String KEY_USEFOR= "usefor";
    final static String KEY_CONTENT = "content";
    final static String KEY_PL = "playing";
    final static String KEY_DATE= "date";
    final static String KEY_SIZE = "size";
    final static String KEY_FORMAT = "format";
    final static String KEY_STATUS = "status";

    public Fragment_home() {
        // Required empty public constructor
    }
    /**
     * param1 and param2 are not read. The returned fragment has an empty arguments bundle, so "ch"
     * and "category" must be added to it by the caller.
     */
    public static Fragment_home newInstance(String param1, String param2) {
        Fragment_home fragment = new Fragment_home();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called, so there would be no search or share item.
        setHasOptionsMenu(true);
        // One queue serves every request here. It needs a context, which is available from
        // onCreate onward.
        requestQueue = Volley.newRequestQueue(getContext());
    }

    @Override
    public void onDestroy() {
        // No answer reaches this fragment once it is gone: its listeners need its context.
        requestQueue.cancelAll(request -> true);
        // Stopping the queue after cancelling also halts its dispatcher threads.
        requestQueue.stop();
        if (handler != null) {
            // The loading runnable reposts itself every two seconds and writes to tv. Without this
            // it would keep running after the fragment is destroyed.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_store, container, false);
        urlGetData_sheetmusic = "https://" + getString(R.string.mainlink) + "/FreeSheetMusic/getdata_sheetmusic.php";
        urlGetData_menu = "https://" + getString(R.string.mainlink) + "/FreeSheetMusic/getdata_menu.php";
        // Default title, so that searchlistview searches the server unless the offline list later
        // replaces this value.
        tieude=getString(R.string.shmusic);

        // When there are no arguments, args is null and getString throws. The catch then falls
        // back to the shop menu, mode "1".
        try {
            Bundle args = this.getArguments();
            ch = args.getString("ch");
            // "0" is treated the same as "1", so both open the category menu.
            if ("0".equals(ch)) {
                ch = "1";//chọn shop
            }
            category = args.getString("category");

        } catch (Exception e) {
            Log.e("Lỗi1", "Đang tải ngoại lệ");
            Toast toast = Toast.makeText(getContext(), "Lỗi 1:", Toast.LENGTH_LONG);
            ch = "1";//chọn shop
        }

        lv = (ListView) v.findViewById(R.id.list);
        tv = (TextView) v.findViewById(R.id.tv1);

        ctl = (ConstraintLayout) v.findViewById(R.id.ctl);

        dbcolor = new Database_color(getContext());
        dbcolor.open();
        // Uses the colour of the last saved row, index getidmax() - 1. For example, getidmax()
        // returning 3 reads row 2. With no rows it falls back to the text_green colour.
        if (dbcolor.getData() != "") {
            colortoolbar = dbcolor.getcd(dbcolor.getidmax() - 1);
        } else {
            colortoolbar = R.color.text_green;
        }
        ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(colortoolbar));
        dbcolor.close();

        dbnen = new Database_nen(getContext());
        dbnen.open();
        // The code of the last saved row selects a drawable named "a" plus that code. For example,
        // the code "5" looks up "drawable/a5" by name in this package. With no rows the layout
        // keeps its own background.
        if (dbnen.getData() != "") {
            String ma = dbnen.getcd(dbnen.getidmax() - 1);
            String mDrawableName = "drawable/a" + ma;
            int resID = getContext().getApplicationContext().getResources().getIdentifier(mDrawableName, null, getContext().getApplicationContext().getPackageName());
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), resID, null);
            ctl.setBackground(drawable);
        }
        dbnen.close();

        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting counts as connected. The result is not checked again,
        // so a connection made later is only seen when the view is recreated.
        isConnected = (networkinfo != null && networkinfo.isConnectedOrConnecting());
        if (isConnected == false) {
            Showlist_sheetmusicOff(v);
        } else {

            try {
                // A ch value other than "1" or "2" leaves the list empty. An exception from either
                // builder is caught and shown as the "Lỗi 2" toast.
                switch (ch) {
                    case "1":
                        Showdetaillist1(v);
                        break;
                    case "2":
                        Showdetaillist2(v, category);
                        break;
                }
            } catch (Exception e) {
                Log.e("Lỗi2", "Đang tải ngoại lệ");
                Toast toast = Toast.makeText(getContext(), "Lỗi 2:", Toast.LENGTH_LONG);
                toast.show();
            }
            // The floating button only gets a listener on the online path. Here it always returns
            // to the menu. Showdetaillist2 sets the same action again and gives the button the
            // home icon.
            FloatingActionButton fab = v.findViewById(R.id.fab);
            fab.setOnClickListener(view-> {
                Showdetaillist1(v);
            });
        }

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Runs again after each invalidateOptionsMenu call, so item visibility follows hideIcon at
        // that moment.
        inflater.inflate(R.menu.menu_main, menu);
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem itemsearch = menu.findItem(R.id.search);
        // Hidden in menu mode; visible in the category list and the offline list.
        itemsearch.setVisible(!hideIcon);

        SearchView searchView = (SearchView) itemsearch.getActionView();
        // A rebuilt menu starts with the search field closed.
        searchView.onActionViewCollapsed();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit key to the SearchView's default handling.
                // Results already update on each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Lowercased so that matching is case-insensitive: searchlistview compares it with
                // lowercased Content or titles.
                newText = newText.toLowerCase();
                // Online, every change of the text sends a new request to the server.
                searchlistview(newText);
                return false;
            }
        });
        // Closing the search rebuilds whichever list ch says is showing. That discards the search
        // results and reloads from the server; with no network it rebuilds the offline list.
        searchView.setOnCloseListener(()->{
            if (!isConnected) {
                Showlist_sheetmusicOff(this.getView());
                // Returning false lets the SearchView clear and collapse as usual after the list
                // is rebuilt.
                return false;
            }
            switch (ch){
                case "1":
                    Showdetaillist1(this.getView());
                    break;
                case "2":
                    Showdetaillist2(this.getView(), category);
                    break;
            }
            return false;
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The hobby item downloads all sheets again and shares a numbered list of the titles in
        // the current category as plain text.
        if(item.getItemId()==R.id.hobby) {
            arraySheetmusic = new ArrayList<>();
            JsonArrayRequest jsonArrayRequest_shmusic = new JsonArrayRequest(Request.Method.GET, urlGetData_sheetmusic, null, (JSONArray response) -> {
                arraySheetmusic.clear();
                // Walks the response from its end, so arraySheetmusic is in reverse server order.
                // For example, the rows [A, B, C] become C, B, A.
                for (int i = response.length() - 1; i >= 0; i--) {
                    try {
                        // A row whose fields are missing or mistyped throws here. Only that row is
                        // skipped, and the loop continues with the rest.
                        JSONObject jsonObject = response.getJSONObject(i);
                        arraySheetmusic.add(new SheetMusic(jsonObject.getInt("Id"), jsonObject.getString("Code"), jsonObject.getString("Title"), jsonObject.getString("Icon"),
                                jsonObject.getString("Musiclink"), jsonObject.getInt("Click"), jsonObject.getInt("Download"), jsonObject.getDouble("Star"),
                                jsonObject.getString("Updatecontent"), jsonObject.getString("Item"), jsonObject.getString("Category"), jsonObject.getString("Updatetime"),
                                jsonObject.getString("Productlink"), jsonObject.getString("Usefor"), jsonObject.getString("Content"), jsonObject.getString("Date"), jsonObject.getDouble("Size"), jsonObject.getString("Format"), jsonObject.getInt("Status")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getContext(), "Lỗi: " + e.toString(), Toast.LENGTH_LONG).show();
                    }
                }
                data_product = new ArrayList<>();
                String content = "";
                if (arraySheetmusic.size() != 0) {
                    int count=0;
                    for (int i = 0; i < arraySheetmusic.size(); i++) {
                        // Only rows whose Category equals the field category are counted. In menu
                        // mode category can be null; equals then returns false for every row, and
                        // the text shared is empty.
                        if(arraySheetmusic.get(i).getCategory().equals(category)) {
                            count++;
                            // Builds one numbered line per match. For example, two matches give
                            // "1. First\n2. Second\n".
                            content = content + count + ". " + arraySheetmusic.get(i).getTitle() + "\n";
                        }
                    }
                }
                Log.i ("Share App",""); //Chia sẽ file
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, content);
                shareIntent.setType("text/plain");
                try
                {
                    // The chooser lets the user pick the receiving app, with the shareapp_with
                    // string as its title.
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.shareapp_with)));
                    Log.i ("Finished share","");
                }
                catch (ActivityNotFoundException ex)
                {
                    // Thrown when no installed app accepts ACTION_SEND for text/plain.
                    Toast.makeText(getContext(), getString(R.string.share) + getString(R.string.error),Toast.LENGTH_SHORT).show();
                }
            }, error -> Toast.makeText(getContext(), getString(R.string.no_net_connect), Toast.LENGTH_SHORT).show());
            requestQueue.add(jsonArrayRequest_shmusic);
            requestQueue.getCache().clear();
        }
        // Returns the superclass result, so this fragment does not report the item as consumed.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows tv and cycles three "uploading" strings. The first change comes after one second, then
     * every two seconds. It runs until Showdetaillist2's response, or its failure, removes the
     * callbacks of the handler stored in the field.
     */
    public void loading(final TextView t){
        t.setVisibility(View.VISIBLE);
        handler = new Handler();
        final Runnable r1 = new Runnable() {
            // The count belongs to this runnable instance and goes 1, 2, 3 and then back to 0. So
            // the 4th run shows uploading1 again, the 5th uploading2, and so on.
            int count = 0;
            public void run() {
                count = count + 1;
                if (count == 1) {
                    t.setText(R.string.uploading1);
                } else if (count == 2) {
                    t.setText(R.string.uploading2);
                } else if (count == 3) {
                    t.setText(R.string.uploading3);
                }
                if (count == 3) {
                    count = 0;
                }

                // Reposts itself without end. It stops only when the handler's callbacks are
                // removed.
                handler.postDelayed(this, 2000);
            }
        };
        handler.postDelayed(r1, 1000);
    }
    /**
     * Builds the offline list from Database_sheet: tap opens the saved PDF, long press offers to
     * delete the row. It also sets tieude, so later searches filter this database instead of the
     * server.
     */
    public void Showlist_sheetmusicOff(final View v) {
        // searchlistview compares tieude with this same string to pick the local search.
        tieude=getString(R.string.sheetms_off);
        Toast toast = Toast.makeText(getContext(), getString(R.string.no_net_connect), Toast.LENGTH_LONG);
        toast.show();
        if (mListener != null) {
            // The host receives the offline title. mListener is null only before onAttach or after
            // onDetach.
            mListener.onFragmentInteraction(tieude);
        }
        lv = (ListView) v.findViewById(R.id.list);
        tv = (TextView) v.findViewById(R.id.tv1);
        // The button loses its icon here. This path never sets a click listener on it, because
        // onCreateView sets one only when online.
        FloatingActionButton fab = (FloatingActionButton) v.findViewById(R.id.fab);
        fab.setImageResource(0);//clear the fab icon
        database_sheet=new Database_sheet(getContext());
        database_sheet.open();
        // An empty string from getData means the table has no rows, and the else branch shows the
        // "nothing saved" toast instead.
        if (database_sheet.getData().equals("")==false) {
            data_sheet = new ArrayList<>();
            // Reads indices 0 to getidmax() - 1 in order; getidmax() returning 4 gives rows 0, 1,
            // 2, 3.
            for (int i = 0; i < database_sheet.getidmax(); i++) {
                HashMap<String, String> map = new HashMap<>();
                // The database id, not the position. DeleteDb later removes the row by this value.
                map.put(KEY_ID, database_sheet.getid(i));
                map.put(KEY_TIEUDE, database_sheet.getTd(i));
                map.put(KEY_ICON,database_sheet.getIcon(i));
                map.put(KEY_PRODULINK,database_sheet.getProduclink(i));
                map.put(KEY_USEFOR,database_sheet.getUser(i));
                data_sheet.add(map);
            }
            // Closed once the rows are copied. The delete button and the offline search reopen it
            // themselves.
            database_sheet.close();
            adapter_offlinemusic = new BinderData_offlinemusic(getContext(), getActivity(), data_sheet);
            lv.setAdapter(adapter_offlinemusic);

            lv.setOnItemClickListener((adapterView, view, i, l) -> {
                Intent intent = new Intent();
                intent.setClass(getContext(), OpenPDF.class);
                Bundle bundle = new Bundle();
                // OpenPDF gets the stored product link with a leading slash. For example,
                // "song.pdf" is sent as "/song.pdf".
                bundle.putString("filename", "/" + data_sheet.get(i).get(KEY_PRODULINK));
                bundle.putString("title", data_sheet.get(i).get(KEY_TIEUDE));
                intent.putExtras(bundle);
                intent.putExtra("type", 1);
                startActivity(intent);
            });

            lv.setOnItemLongClickListener((adapterView, view, i, l) -> {
                // Long press asks for confirmation in a dialog built from the input_user_name
                // layout. Only its two buttons are used.
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.delete_question);
                builder.setIcon(R.drawable.erase1);
                // Not cancelable, so the dialog closes only through the delete or exit button.
                builder.setCancelable(false);
                LayoutInflater layoutInflater = LayoutInflater.from(getContext());
                View dialogView = layoutInflater.inflate(R.layout.input_user_name, null);
                builder.setView(dialogView);
                AlertDialog alertDialog = builder.create();
                // getWindow can return null, and requireNonNull turns that into an immediate
                // NullPointerException before the animation style is set.
                Objects.requireNonNull(alertDialog.getWindow()).getAttributes().windowAnimations = R.style.Animations_SmileWindow;
                alertDialog.show();

                Button btn_del = dialogView.findViewById(R.id.button_deleteall);
                btn_del.setText(R.string.delete);
                btn_del.setAllCaps(true);
                btn_del.setOnClickListener(view1 -> {
                    // Reopened because the database was closed after the rows were loaded.
                    database_sheet.open();
                    // Deletes the row shown at i: after a search data_sheet holds only the matches.
                    database_sheet.DeleteDb(data_sheet.get(i).get(KEY_ID));
                    database_sheet.close();
                    alertDialog.cancel();
                    // Rebuilds the list from the database. That drops any search filter and shows
                    // the no-network toast again.
                    Showlist_sheetmusicOff(v);
                });
                Button btn_exit = dialogView.findViewById(R.id.button_exit);
                btn_exit.setText(R.string.exit);
                btn_exit.setAllCaps(true);
                btn_exit.setOnClickListener(view1 -> {
                    alertDialog.cancel();
                });
                // consumed, or the list also takes the press as a tap and opens the sheet
                return true;
            });
        }
        else{
            Toast toast2 = Toast.makeText(getContext(), getString(R.string.not_shmusicdown_to_offline), Toast.LENGTH_LONG);
            toast2.show();
            // Clearing the adapter empties the list view, so rows from an earlier call are not
            // left showing.
            lv.setAdapter(null);
            database_sheet.close();
        }
    }
    /**
     * Switches to the category menu. It sets the mode, title and button, then replaces the list
     * when the menu request answers. Tapping a category starts the loading text and opens that
     * category's sheets.
     */
    public void Showdetaillist1(final View v) {//chọn shop
        ch = "1";
        // Asks for the menu to be rebuilt, so the search item follows hideIcon.
        getActivity().invalidateOptionsMenu();
        tieude=getString(R.string.shmusic);
        if (mListener != null) {
            mListener.onFragmentInteraction(tieude);
        }
        FloatingActionButton fab = (FloatingActionButton) v.findViewById(R.id.fab);
        fab.setImageResource(0);//clear the fab icon
        // Menu mode hides the search item the next time the options menu is built.
        hideIcon=true;

        arrayMenu = new ArrayList<>();
        // The list is replaced only when the response arrives, so the old list stays on screen
        // until then.
        JsonArrayRequest jsonArrayRequest_menu = new JsonArrayRequest(Request.Method.GET, urlGetData_menu, null, response -> {
            arrayMenu.clear();
            // Keeps the server order here, unlike the sheet lists, which walk the response
            // backwards.
            for (int i = 0; i < response.length(); i++) {
                try {
                    JSONObject jsonObject = response.getJSONObject(i);
                    arrayMenu.add(new MenuSP(jsonObject.getInt("Id"), jsonObject.getString("Category"), jsonObject.getInt("Amount"), jsonObject.getString("Imagelink"), jsonObject.getString("Item")));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast toast = Toast.makeText(getContext(), "Lỗi 1", Toast.LENGTH_SHORT);
                }
            }
            data_menu = new ArrayList<>();
            if (arrayMenu.size() != 0) {
                for (int j = 0; j < arrayMenu.size(); j++) {
                    HashMap<String, String> map = new HashMap<>();
                    // KEY_ID holds the list position j, not the server Id.
                    map.put(KEY_ID, String.valueOf(j));
                    map.put(KEY_TIEUDE, arrayMenu.get(j).getCategory());
                    // Amount is stored as text under KEY_PRICE, so the adapter reads it from
                    // "condition".
                    map.put(KEY_PRICE, String.valueOf(arrayMenu.get(j).getAmount()));
                    map.put(KEY_ICON, arrayMenu.get(j).getImagelink());
                    map.put(KEY_ITEM, arrayMenu.get(j).getItem());
                    data_menu.add(map);
                }
            }
            adapter_menu = new BinderData_menu(getContext(), getActivity(), data_menu);
            lv.setAdapter(adapter_menu);
            // Each tap starts the cycling loading text before it requests the category's sheets.
            // The sheet response, or its error, stops the text again.
            lv.setOnItemClickListener((adapterView, view, i, l) -> {
                loading(tv);
                // The title shown for a menu row is the category name, and mode "2" matches sheets
                // against that exact string.
                category = data_menu.get(i).get(KEY_TIEUDE);
                Showdetaillist2(v, category);
            });
        }, error -> {
            Toast toast = Toast.makeText(getContext(), getString(R.string.no_net_connect), Toast.LENGTH_SHORT);
            toast.show();
        });
        requestQueue.add(jsonArrayRequest_menu);
        requestQueue.getCache().clear();

    }

    /**
     * Switches to one category's sheets. It shows the search item, reports the category as title
     * and turns the button into a home button. When the server answers, it keeps only the rows of
     * that category.
     */
    public void Showdetaillist2(final View v, String category) {
        hideIcon=false;
        // Rebuilds the menu so the search item, hidden in menu mode, shows again.
        getActivity().invalidateOptionsMenu();
        ch = "2";
        if (mListener != null) {
            // The host receives the category name as the title. tieude itself keeps the shmusic
            // value, so searches here go to the server.
            mListener.onFragmentInteraction(category);
        }
        FloatingActionButton fab = (FloatingActionButton) v.findViewById(R.id.fab);
        fab.show();
        fab.setImageResource(R.drawable.home);
        // Replaces any earlier listener, so the home button always returns to the menu.
        fab.setOnClickListener(view-> {
            Showdetaillist1(v);
        });

        lv = (ListView) v.findViewById(R.id.list);
        tv = (TextView) v.findViewById(R.id.tv1);

        arraySheetmusic = new ArrayList<>();
        JsonArrayRequest jsonArrayRequest_shmusic = new JsonArrayRequest(Request.Method.GET, urlGetData_sheetmusic, null,
                response -> {
                    arraySheetmusic.clear();
                    // Reverse server order, as in the share action. The list shows the last server
                    // row first.
                    for (int i = response.length() - 1; i >= 0; i--) {
                        try {
                            JSONObject jsonObject = response.getJSONObject(i);
                            arraySheetmusic.add(new SheetMusic(jsonObject.getInt("Id"), jsonObject.getString("Code"), jsonObject.getString("Title"), jsonObject.getString("Icon"),
                                    jsonObject.getString("Musiclink"), jsonObject.getInt("Click"), jsonObject.getInt("Download"), jsonObject.getDouble("Star"),
                                    jsonObject.getString("Updatecontent"), jsonObject.getString("Item"), jsonObject.getString("Category"), jsonObject.getString("Updatetime"),
                                    jsonObject.getString("Productlink"), jsonObject.getString("Usefor"), jsonObject.getString("Content"), jsonObject.getString("Date"), jsonObject.getDouble("Size"), jsonObject.getString("Format"), jsonObject.getInt("Status")));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getContext(), "Lỗi: " + e.toString(), Toast.LENGTH_LONG).show();
                        }
                    }

                    // The last row of Database_playing gives a code, and only the sheet with that
                    // code gets its stored playing value.
                    database_pl = new Database_playing(getContext());
                    database_pl.open();
                    String codemaxpl="";
                    if(!database_pl.getData().equals("")) {
                        codemaxpl = database_pl.getcode(database_pl.getidmax() - 1);
                    }

                    data_product = new ArrayList<>();
                    if (arraySheetmusic.size() != 0) {
                        for (int i = 0; i < arraySheetmusic.size(); i++) {
                            if(arraySheetmusic.get(i).getCategory().equals(category)) {
                                HashMap<String, String> map = new HashMap<>();
                                map.put(KEY_ID, String.valueOf(arraySheetmusic.get(i).getId()));
                                map.put(KEY_CODE, arraySheetmusic.get(i).getCode());
                                map.put(KEY_TIEUDE, arraySheetmusic.get(i).getTitle());
                                map.put(KEY_ICON, arraySheetmusic.get(i).getIcon());
                                map.put(KEY_MUSICLINK, arraySheetmusic.get(i).getMusiclink());
                                map.put(KEY_CLICK, String.valueOf(arraySheetmusic.get(i).getClick()));
                                map.put(KEY_DOWLOAD, String.valueOf(arraySheetmusic.get(i).getDownload()));
                                map.put(KEY_STAR, String.valueOf(arraySheetmusic.get(i).getStar()));
                                map.put(KEY_UPDATECONTENT, arraySheetmusic.get(i).getUpdatecontent());
                                map.put(KEY_UPDATETIME, arraySheetmusic.get(i).getUpdatetime());
                                map.put(KEY_ITEM, arraySheetmusic.get(i).getItem());
                                map.put(KEY_CATEGORY, arraySheetmusic.get(i).getCategory());
                                map.put(KEY_PRODULINK, arraySheetmusic.get(i).getProductlink());
                                map.put(KEY_USEFOR, arraySheetmusic.get(i).getUsefor());
                                map.put(KEY_CONTENT, arraySheetmusic.get(i).getContent());
                                map.put(KEY_DATE, arraySheetmusic.get(i).getDate());
                                map.put(KEY_SIZE, String.valueOf(arraySheetmusic.get(i).getSize()));
                                map.put(KEY_FORMAT, arraySheetmusic.get(i).getFormat());
                                map.put(KEY_STATUS, String.valueOf(arraySheetmusic.get(i).getStatus()));
                                // KEY_PL is "0" when Database_playing is empty. If its last row
                                // has the code "X12", the sheet with code X12 gets that row's
                                // getpl value and every other sheet gets "3".
                                if (codemaxpl.equals("")) {
                                    map.put(KEY_PL, "0");
                                } else {
                                    if (arraySheetmusic.get(i).getCode().equals(codemaxpl)) {
                                        map.put(KEY_PL, String.valueOf(database_pl.getpl(database_pl.getidmax() - 1)));
                                    } else {
                                        map.put(KEY_PL, "3");
                                    }
                                }
                                data_product.add(map);
                            }
                        }
                    } else {
                        // Leaves the list empty when the server sent no parseable rows, so the
                        // adapter shows nothing.
                        data_product.clear();
                    }
                    database_pl.close();
                    // Stops the loading text that a menu tap started. handler is null if loading
                    // never ran, for example when mode "2" is opened straight from onCreateView.
                    if(handler!=null){
                        handler.removeCallbacksAndMessages(null);
                    }
                    tv.setVisibility(View.GONE);
                    adapter_product = new BinderData_product(getContext(), getActivity(), data_product);
                    lv.setAdapter(adapter_product);
                    // Tapping a row sends every field to Sheet_Music_Detail as a string under the
                    // same KEY_* names, with type 1.
                    lv.setOnItemClickListener((adapterView, view, i, l) -> {
                        Intent intent = new Intent();
                        intent.setClass(getContext(), Sheet_Music_Detail.class);
                        Bundle bundle = new Bundle();
                        bundle.putString(KEY_ID, data_product.get(i).get(KEY_ID));
                        bundle.putString(KEY_CODE, data_product.get(i).get(KEY_CODE));
                        bundle.putString(KEY_TIEUDE, data_product.get(i).get(KEY_TIEUDE));
                        bundle.putString(KEY_ICON, data_product.get(i).get(KEY_ICON));
                        bundle.putString(KEY_MUSICLINK, data_product.get(i).get(KEY_MUSICLINK));
                        bundle.putString(KEY_CLICK, data_product.get(i).get(KEY_CLICK));
                        bundle.putString(KEY_DOWLOAD, data_product.get(i).get(KEY_DOWLOAD));
                        bundle.putString(KEY_STAR, data_product.get(i).get(KEY_STAR));
                        bundle.putString(KEY_UPDATECONTENT, data_product.get(i).get(KEY_UPDATECONTENT));
                        bundle.putString(KEY_UPDATETIME, data_product.get(i).get(KEY_UPDATETIME));
                        bundle.putString(KEY_ITEM, data_product.get(i).get(KEY_ITEM));
                        bundle.putString(KEY_CATEGORY, data_product.get(i).get(KEY_CATEGORY));
                        bundle.putString(KEY_PRODULINK, data_product.get(i).get(KEY_PRODULINK));
                        bundle.putString(KEY_USEFOR, data_product.get(i).get(KEY_USEFOR));
                        bundle.putString(KEY_CONTENT, data_product.get(i).get(KEY_CONTENT));
                        bundle.putString(KEY_DATE, data_product.get(i).get(KEY_DATE));
                        bundle.putString(KEY_SIZE, data_product.get(i).get(KEY_SIZE));
                        bundle.putString(KEY_FORMAT, data_product.get(i).get(KEY_FORMAT));
                        bundle.putString(KEY_STATUS, data_product.get(i).get(KEY_STATUS));
                        intent.putExtras(bundle);
                        intent.putExtra("type", 1);
                        startActivity(intent);
                        // Called right after startActivity, so the detail screen slides in from
                        // the right.
                        getActivity().overridePendingTransition(R.anim.slide_in_from_right,R.anim.slide_out_to_left );
                    });
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error path also stops the loading text and hides tv, so the cycling text
                // never outlives a failed request.
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                tv.setVisibility(View.GONE);
                Toast toast = Toast.makeText(getContext(), getString(R.string.no_net_connect), Toast.LENGTH_SHORT);
                toast.show();
            }
        });
        requestQueue.add(jsonArrayRequest_shmusic);
        requestQueue.getCache().clear();
    }

    /**
     * Runs on each change of the search text. Online it filters the server's sheets by Content;
     * offline it filters the saved titles.
     */
    public void searchlistview(String news) {
        // Uses getView(), so it can run only while the fragment's view exists.
        tv = (TextView) getView().findViewById(R.id.tv1);
        lv = (ListView) getView().findViewById(R.id.list);

        arrayMenu = new ArrayList<>();
        JsonArrayRequest jsonArrayRequest_menu = new JsonArrayRequest(Request.Method.GET, urlGetData_menu, null, response -> {
            arrayMenu.clear();
            for (int i = 0; i < response.length(); i++) {
                try {
                    JSONObject jsonObject = response.getJSONObject(i);
                    arrayMenu.add(new MenuSP(jsonObject.getInt("Id"), jsonObject.getString("Category"), jsonObject.getInt("Amount"), jsonObject.getString("Imagelink"), jsonObject.getString("Item")));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast toast = Toast.makeText(getContext(), "Lỗi 1", Toast.LENGTH_SHORT);
                }
            }
        }, error -> {
            Toast toast = Toast.makeText(getContext(), getString(R.string.no_net_connect), Toast.LENGTH_SHORT);
            toast.show();
        });
        requestQueue.add(jsonArrayRequest_menu);
        // The shmusic title means the online modes. Menu mode shares that title, but its search
        // item is hidden there.
        if (tieude.equals(getString(R.string.shmusic)) == true) {
            arraySheetmusic = new ArrayList<>();
            JsonArrayRequest jsonArrayRequest_shmusic = new JsonArrayRequest(Request.Method.GET, urlGetData_sheetmusic, null,
                    response -> {
                        arraySheetmusic.clear();
                        // Keeps the server order and searches every category, not only the current
                        // one. For example, "bach" matches Content "J.S. Bach Prelude" after both
                        // are lowercased.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject jsonObject = response.getJSONObject(i);
                                if (jsonObject.getString("Content").toLowerCase().contains(news)) {
                                    arraySheetmusic.add(new SheetMusic(jsonObject.getInt("Id"), jsonObject.getString("Code"), jsonObject.getString("Title"), jsonObject.getString("Icon"),
                                            jsonObject.getString("Musiclink"), jsonObject.getInt("Click"), jsonObject.getInt("Download"), jsonObject.getDouble("Star"),
                                            jsonObject.getString("Updatecontent"), jsonObject.getString("Item"), jsonObject.getString("Category"), jsonObject.getString("Updatetime"),
                                            jsonObject.getString("Productlink"), jsonObject.getString("Usefor"), jsonObject.getString("Content"), jsonObject.getString("Date"), jsonObject.getDouble("Size"), jsonObject.getString("Format"), jsonObject.getInt("Status")));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast toast = Toast.makeText(getContext(), "Lỗi 1", Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        }

                        database_pl = new Database_playing(getContext());
                        database_pl.open();
                        String codemaxpl = "";
                        if (!database_pl.getData().equals("")) {
                            codemaxpl = database_pl.getcode(database_pl.getidmax() - 1);
                        }
                        data_product = new ArrayList<>();
                        if (arraySheetmusic.size() != 0) {
                            for (int i = 0; i < arraySheetmusic.size(); i++) {
                                HashMap<String, String> map = new HashMap<>();
                                map.put(KEY_ID, String.valueOf(arraySheetmusic.get(i).getId()));
                                map.put(KEY_CODE, arraySheetmusic.get(i).getCode());
                                map.put(KEY_TIEUDE, arraySheetmusic.get(i).getTitle());
                                map.put(KEY_ICON, arraySheetmusic.get(i).getIcon());
                                map.put(KEY_MUSICLINK, arraySheetmusic.get(i).getMusiclink());
                                map.put(KEY_CLICK, String.valueOf(arraySheetmusic.get(i).getClick()));
                                map.put(KEY_DOWLOAD, String.valueOf(arraySheetmusic.get(i).getDownload()));
                                map.put(KEY_STAR, String.valueOf(arraySheetmusic.get(i).getStar()));
                                map.put(KEY_UPDATECONTENT, arraySheetmusic.get(i).getUpdatecontent());
                                map.put(KEY_UPDATETIME, arraySheetmusic.get(i).getUpdatetime());
                                map.put(KEY_ITEM, arraySheetmusic.get(i).getItem());
                                map.put(KEY_CATEGORY, arraySheetmusic.get(i).getCategory());
                                map.put(KEY_PRODULINK, arraySheetmusic.get(i).getProductlink());
                                map.put(KEY_USEFOR, arraySheetmusic.get(i).getUsefor());
                                map.put(KEY_CONTENT, arraySheetmusic.get(i).getContent());
                                map.put(KEY_DATE, arraySheetmusic.get(i).getDate());
                                map.put(KEY_SIZE, String.valueOf(arraySheetmusic.get(i).getSize()));
                                map.put(KEY_FORMAT, arraySheetmusic.get(i).getFormat());
                                map.put(KEY_STATUS, String.valueOf(arraySheetmusic.get(i).getStatus()));
                                // Unlike Showdetaillist2, rows here get "" for KEY_PL unless their
                                // code matches the last Database_playing row. In that case they
                                // get its getpl value.
                                if (codemaxpl.equals("")) {
                                    map.put(KEY_PL, "");
                                } else {
                                    if (arraySheetmusic.get(i).getCode().equals(codemaxpl)) {
                                        map.put(KEY_PL, String.valueOf(database_pl.getpl(database_pl.getidmax() - 1)));
                                    } else {
                                        map.put(KEY_PL, "");
                                    }
                                }
                                data_product.add(map);
                            }
                        } else {
                            data_product.clear();
                        }
                        database_pl.close();
                        // Reports the match count. For example, 4 matches give the searchfor
                        // string, then " 4 ", then the product string in lowercase.
                        if (data_product.size() != 0) {
                            tv.setText(getString(R.string.searchfor) + " " + data_product.size() + " " + getString(R.string.product).toLowerCase());
                        } else {
                            tv.setText(getString(R.string.notfound) + " " + getString(R.string.product).toLowerCase());
                        }

                        adapter_product = new BinderData_product(getContext(), getActivity(), data_product);
                        lv.setAdapter(adapter_product);
                        // This listener adds no "type" extra and no slide animation, unlike the
                        // one in Showdetaillist2.
                        lv.setOnItemClickListener((adapterView, view, i, l) -> {
                            Intent intent = new Intent();
                            intent.setClass(getContext(), Sheet_Music_Detail.class);
                            Bundle bundle = new Bundle();
                            bundle.putString(KEY_ID, data_product.get(i).get(KEY_ID));
                            bundle.putString(KEY_CODE, data_product.get(i).get(KEY_CODE));
                            bundle.putString(KEY_TIEUDE, data_product.get(i).get(KEY_TIEUDE));
                            bundle.putString(KEY_ICON, data_product.get(i).get(KEY_ICON));
                            bundle.putString(KEY_MUSICLINK, data_product.get(i).get(KEY_MUSICLINK));
                            bundle.putString(KEY_CLICK, data_product.get(i).get(KEY_CLICK));
                            bundle.putString(KEY_DOWLOAD, data_product.get(i).get(KEY_DOWLOAD));
                            bundle.putString(KEY_STAR, data_product.get(i).get(KEY_STAR));
                            bundle.putString(KEY_UPDATECONTENT, data_product.get(i).get(KEY_UPDATECONTENT));
                            bundle.putString(KEY_UPDATETIME, data_product.get(i).get(KEY_UPDATETIME));
                            bundle.putString(KEY_ITEM, data_product.get(i).get(KEY_ITEM));
                            bundle.putString(KEY_CATEGORY, data_product.get(i).get(KEY_CATEGORY));
                            bundle.putString(KEY_PRODULINK, data_product.get(i).get(KEY_PRODULINK));
                            bundle.putString(KEY_USEFOR, data_product.get(i).get(KEY_USEFOR));
                            bundle.putString(KEY_CONTENT, data_product.get(i).get(KEY_CONTENT));
                            bundle.putString(KEY_DATE, data_product.get(i).get(KEY_DATE));
                            bundle.putString(KEY_SIZE, data_product.get(i).get(KEY_SIZE));
                            bundle.putString(KEY_FORMAT, data_product.get(i).get(KEY_FORMAT));
                            bundle.putString(KEY_STATUS, data_product.get(i).get(KEY_STATUS));
                            intent.putExtras(bundle);
                            startActivity(intent);
                        });

                    }, error -> {
                Toast toast = Toast.makeText(getContext(), getString(R.string.no_net_connect), Toast.LENGTH_SHORT);
                toast.show();
            });
            // Only the answer to the latest text is shown: the earlier search may answer after it.
            jsonArrayRequest_shmusic.setTag(TAG);
            requestQueue.cancelAll(TAG);
            requestQueue.add(jsonArrayRequest_shmusic);
        }
        else if (tieude.equals(getString(R.string.sheetms_off))==true) {
            // database_sheet was created by Showlist_sheetmusicOff. That method always runs first
            // on this path, because it is what sets tieude to sheetms_off.
            database_sheet.open();
            data_sheet = new ArrayList<>();
            if (database_sheet.getData().equals("") == false) {
                for (int i = 0; i < database_sheet.getidmax(); i++) {
                    // Filters on the lowercased title. The long-press listener set earlier stays
                    // active and reads the filtered data_sheet.
                    if(database_sheet.getTd(i).toLowerCase().contains(news)) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put(KEY_ID, database_sheet.getid(i));
                        map.put(KEY_TIEUDE, database_sheet.getTd(i));
                        map.put(KEY_ICON, database_sheet.getIcon(i));
                        map.put(KEY_PRODULINK, database_sheet.getProduclink(i));
                        map.put(KEY_USEFOR, database_sheet.getUser(i));
                        data_sheet.add(map);
                    }
                }
                database_sheet.close();
                // When the table is empty, the list view is left as it was and only the database
                // is closed.
                adapter_offlinemusic = new BinderData_offlinemusic(getContext(), getActivity(), data_sheet);
                lv.setAdapter(adapter_offlinemusic);

                lv.setOnItemClickListener((adapterView, view, i, l) -> {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), OpenPDF.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("filename", "/" + data_sheet.get(i).get(KEY_PRODULINK));
                    bundle.putString("title", data_sheet.get(i).get(KEY_TIEUDE));
                    intent.putExtras(bundle);
                    intent.putExtra("type",1);
                    startActivity(intent);
                });
            }
            else database_sheet.close();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the listener. Otherwise attaching fails at once
            // with a ClassCastException that names the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()+ " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that title reports made after detaching are skipped by the mListener null
        // checks.
        mListener = null;
    }

    /**
     * Receives the text the host should show as title: the shmusic string, the sheetms_off string,
     * or the current category name.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String tieude);
    }

}
