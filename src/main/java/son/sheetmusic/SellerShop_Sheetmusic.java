/*
 * Lists the sheet music items whose Usefor equals the "username" extra, fetched as one JSON array
 * over a Volley queue created in onCreate. showlistview and searchlistview parse the response into
 * SheetMusic objects, keep the user's items as string maps keyed by the KEY_ constants, and hand
 * them to a BinderData_hobby adapter. Search filters titles by lowercase substring before the same
 * user filter. Both loads write the shared fields arraySheetmusic, data_product, tv and lv, and
 * row clicks read data_product when tapped. A row click copies its map into a Bundle and opens
 * Sheet_Music_Detail.
 */
package son.sheetmusic;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import son.sheetmusic.BinderData.BinderData_hobby;
import son.sheetmusic.Database.Database_color;
import son.sheetmusic.Serializable.SheetMusic;

public class SellerShop_Sheetmusic extends AppCompatActivity {
    /**
     * Holds a colour resource id, chosen in gettoolbar and applied to both the status bar and the
     * action bar.
     */
    int colortoolbar;
    private ActionBar abar;
    Database_color dbcolor;
    /**
     * Read from the "type" extra in onCreate, and 0 when the extra is absent.
     */
    private int mType;
    // Json
    String urlGetData_sheetmusic = "";
    /**
     * The KEY_ constants name the fields of each row map in data_product, and the row-click
     * handlers read the values back through the same constants.
     */
    static final String KEY_ITEM = "item";
    static final String KEY_ID = "id";
    static final String KEY_CODE = "code";
    static final String KEY_TIEUDE = "tieude";
    static final String KEY_ICON = "icon";
    static final String KEY_MUSICLINK = "musiclink";
    static final String KEY_CLICK = "click";
    static final String KEY_DOWLOAD = "download";
    static final String KEY_STAR = "star";
    static final String KEY_UPDATECONTENT = "updatecontent";
    static final String KEY_UPDATETIME = "updatetime";
    static final String KEY_CATEGORY = "category";
    static final String KEY_CONTENT = "content";
    static final String KEY_PRODULINK = "productlink";
    static final String KEY_USEFOR = "usefor";
    static final String KEY_DATE = "date";
    static final String KEY_SIZE = "size";
    static final String KEY_FORMAT = "format";
    static final String KEY_STATUS = "status";
    // Bai Nhac
    ArrayList<SheetMusic> arraySheetmusic;
    // binderdata
    BinderData_hobby adapter_product;
    /**
     * Looked up again on every load, so each response binds to the current view instance.
     */
    SwipeMenuListView lv;
    TextView tv;
    /**
     * Rebuilt on every response, so it holds only the latest load's rows; positions from row
     * clicks index into it.
     */
    List<HashMap<String, String>> data_product;
    /**
     * Set only by showlistview's response; searchlistview reads the extra into a local variable of
     * the same name and leaves this field unchanged.
     */
    String username;
    // One queue for the screen's loads, stopped when the screen is destroyed.
    RequestQueue requestQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call here or in the load methods.
        setContentView(R.layout.sellershop);
        // The host comes from the mainlink string resource, so every load in this screen asks the
        // same endpoint.
        urlGetData_sheetmusic = "https://" + getString(R.string.mainlink) + "/FreeSheetMusic/getdata_sheetmusic.php";
        if (getIntent() != null) mType = getIntent().getIntExtra("type", 0);
        abar = getSupportActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The button opens MainActivity with the extra "ch" set to "0".
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("ch", "0");
                intent.setClass(SellerShop_Sheetmusic.this, MainActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // The queue must exist before showlistview runs, because that method adds its request to
        // it at once.
        requestQueue = Volley.newRequestQueue(this);
        showlistview();
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers, so no further queued loads run once the screen
        // is gone.
        requestQueue.stop();
        super.onDestroy();
    }

    /**
     * Loads the seller's items and fills the list. The toolbar is set up here, so it is only
     * styled on the unfiltered load. Every call builds a new adapter, and the label and list show
     * only the latest response.
     */
    public void showlistview() {
        // "shopseller" is a string resource name, resolved by name inside gettoolbar to make the
        // title.
        gettoolbar("shopseller");
        tv = findViewById(R.id.tv1);
        lv = (SwipeMenuListView) findViewById(R.id.list);
// SHEET MUSIC DATA
        arraySheetmusic = new ArrayList<SheetMusic>();
        // A GET with no body. Volley delivers the parsed array to the listener on the main thread,
        // which is why the callback can update the views directly.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, urlGetData_sheetmusic,
                null, new Response.Listener<JSONArray>() {
            public void onResponse(JSONArray response) {
                // The callback reads the field, not a local copy, so if another load has since
                // replaced or filled the list, clearing keeps entries from different responses
                // from mixing.
                arraySheetmusic.clear();
                JSONObject jsonobject = null;
                for (int i = 0; i < response.length(); i++) {
                    try {
                        // Every element needs all nineteen capitalised keys with fitting types. A
                        // missing key or bad value throws, which skips only that element and shows
                        // one toast. For example, three elements where the second lacks "Star"
                        // yield two items and one toast.
                        jsonobject = response.getJSONObject(i);
                        arraySheetmusic.add(new SheetMusic(jsonobject.getInt("Id"), jsonobject.getString("Code"),
                                jsonobject.getString("Title"), jsonobject.getString("Icon"),
                                jsonobject.getString("Musiclink"), jsonobject.getInt("Click"),
                                jsonobject.getInt("Download"), jsonobject.getDouble("Star"),
                                jsonobject.getString("Updatecontent"), jsonobject.getString("Item"),
                                jsonobject.getString("Category"), jsonobject.getString("Updatetime"),
                                jsonobject.getString("Productlink"), jsonobject.getString("Usefor"),
                                jsonobject.getString("Content"), jsonobject.getString("Date"),
                                jsonobject.getDouble("Size"), jsonobject.getString("Format"),
                                jsonobject.getInt("Status")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(SellerShop_Sheetmusic.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                }
                // get usefor name
                username = getIntent().getExtras().getString("username");
                // sheet music data to list -> binderdata
                data_product = new ArrayList<HashMap<String, String>>();
                // if have data
                if (arraySheetmusic.size() != 0) {
                    for (int i = 0; i < arraySheetmusic.size(); i++) {
                        // The match is exact and case-sensitive, so "Anna" and "anna" count as
                        // different users.
                        if (arraySheetmusic.get(i).getUsefor().equals(username)) {
                            HashMap<String, String> map = new HashMap<>();
                            // Numbers are stored as text via String.valueOf. Click 12 becomes
                            // "12", Star 4.5 becomes "4.5", and a Size of 2 becomes "2.0", because
                            // it was read as a double.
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
                            map.put(KEY_CATEGORY, arraySheetmusic.get(i).getCategory());
                            map.put(KEY_PRODULINK, arraySheetmusic.get(i).getProductlink());
                            map.put(KEY_USEFOR, arraySheetmusic.get(i).getUsefor());
                            map.put(KEY_CONTENT, arraySheetmusic.get(i).getContent());
                            map.put(KEY_DATE, arraySheetmusic.get(i).getDate());
                            map.put(KEY_SIZE, String.valueOf(arraySheetmusic.get(i).getSize()));
                            map.put(KEY_FORMAT, arraySheetmusic.get(i).getFormat());
                            map.put(KEY_STATUS, String.valueOf(arraySheetmusic.get(i).getStatus()));

                            map.put(KEY_ITEM, arraySheetmusic.get(i).getItem());
                            data_product.add(map);
                        }
                    }
                }
                // if not have data
                else {
                    data_product.clear();
                }
                // found product of user
                if (data_product.size() != 0)
                    tv.setText(data_product.size() + " " + getString(R.string.product).toLowerCase() + " "
                            + getString(R.string.postby).toLowerCase() + " " + username);
                // not found product of user
                else
                    tv.setText(username + " " + getString(R.string.not_postyet) + " " + getString(R.string.product).toLowerCase());
                // binderdata
                adapter_product = new BinderData_hobby(SellerShop_Sheetmusic.this, SellerShop_Sheetmusic.this, data_product);
                lv.setAdapter(adapter_product);
                // click listview
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int po, long id) {
                        Intent intent = new Intent();
                        intent.setClass(SellerShop_Sheetmusic.this, Sheet_Music_Detail.class);
                        Bundle bundle = new Bundle();
                        // Every value reaches the detail screen as a String, including the numbers
                        // formatted above, so any numeric use there has to parse them back.
                        bundle.putString("id", data_product.get(po).get(KEY_ID));
                        bundle.putString("code", data_product.get(po).get(KEY_CODE));
                        bundle.putString("tieude", data_product.get(po).get(KEY_TIEUDE));
                        bundle.putString("icon", data_product.get(po).get(KEY_ICON));
                        bundle.putString("musiclink", data_product.get(po).get(KEY_MUSICLINK));
                        bundle.putString("click", data_product.get(po).get(KEY_CLICK));
                        bundle.putString("download", data_product.get(po).get(KEY_DOWLOAD));
                        bundle.putString("star", data_product.get(po).get(KEY_STAR));
                        bundle.putString("updatecontent", data_product.get(po).get(KEY_UPDATECONTENT));
                        bundle.putString("updatetime", data_product.get(po).get(KEY_UPDATETIME));
                        bundle.putString("item", data_product.get(po).get(KEY_ITEM));
                        bundle.putString("category", data_product.get(po).get(KEY_CATEGORY));
                        bundle.putString("productlink", data_product.get(po).get(KEY_PRODULINK));
                        bundle.putString("usefor", data_product.get(po).get(KEY_USEFOR));
                        bundle.putString("content", data_product.get(po).get(KEY_CONTENT));
                        bundle.putString("date", data_product.get(po).get(KEY_DATE));
                        bundle.putString("size", data_product.get(po).get(KEY_SIZE));
                        bundle.putString("format", data_product.get(po).get(KEY_FORMAT));
                        bundle.putString("status", data_product.get(po).get(KEY_STATUS));
                        intent.putExtras(bundle);
                        SellerShop_Sheetmusic.this.startActivity(intent);
                    }
                });
            }
            // error
        }, new Response.ErrorListener() {
            // Any Volley failure, whether timeout, no connection or a server error, gives the same
            // toast and leaves the current list and label unchanged.
            public void onErrorResponse(VolleyError error) {
                Toast toast = Toast.makeText(SellerShop_Sheetmusic.this, getString(R.string.no_net_connect), Toast.LENGTH_SHORT);
                toast.show();
            }
        });
        requestQueue.add(jsonArrayRequest);
        // The cache is emptied right after queuing, which keeps stored copies of this endpoint
        // from answering later loads.
        requestQueue.getCache().clear();
// END SHEET MUSIC DATA
    }

    /**
     * The search must arrive lowercased, because titles are lowercased before the contains test.
     * An empty query matches every title, so clearing the box lists all of the user's items again,
     * now with the search wording. Unlike showlistview, this leaves the toolbar alone.
     */
    public void searchlistview(final String search) {
        tv = findViewById(R.id.tv1);
        lv = (SwipeMenuListView) findViewById(R.id.list);
// SHEET MUSIC DATA
        arraySheetmusic = new ArrayList<SheetMusic>();
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, urlGetData_sheetmusic,
                null, new Response.Listener<JSONArray>() {
            public void onResponse(JSONArray response) {
                arraySheetmusic.clear();
                JSONObject jsonobject = null;
                for (int i = 0; i < response.length(); i++) {
                    try {
                        jsonobject = response.getJSONObject(i);
                        // The title filter runs before the user filter. Searching "bach" keeps
                        // "Bach Prelude", which then still needs Usefor equal to the user name to
                        // be listed.
                        if (jsonobject.getString("Title").toLowerCase().contains(search)) {
                            arraySheetmusic.add(new SheetMusic(jsonobject.getInt("Id"), jsonobject.getString("Code"),
                                    jsonobject.getString("Title"), jsonobject.getString("Icon"),
                                    jsonobject.getString("Musiclink"), jsonobject.getInt("Click"),
                                    jsonobject.getInt("Download"), jsonobject.getDouble("Star"),
                                    jsonobject.getString("Updatecontent"), jsonobject.getString("Item"),
                                    jsonobject.getString("Category"), jsonobject.getString("Updatetime"),
                                    jsonobject.getString("Productlink"), jsonobject.getString("Usefor"),
                                    jsonobject.getString("Content"), jsonobject.getString("Date"),
                                    jsonobject.getDouble("Size"), jsonobject.getString("Format"),
                                    jsonobject.getInt("Status")));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(SellerShop_Sheetmusic.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                }
                // get usefor name
                String username = getIntent().getExtras().getString("username");
                // sheet music data to list -> binderdata
                data_product = new ArrayList<HashMap<String, String>>();
                // if have data
                if (arraySheetmusic.size() != 0) {
                    for (int i = 0; i < arraySheetmusic.size(); i++) {
                        if (arraySheetmusic.get(i).getUsefor().equals(username)) {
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
                            map.put(KEY_CATEGORY, arraySheetmusic.get(i).getCategory());
                            map.put(KEY_PRODULINK, arraySheetmusic.get(i).getProductlink());
                            map.put(KEY_USEFOR, arraySheetmusic.get(i).getUsefor());
                            map.put(KEY_CONTENT, arraySheetmusic.get(i).getContent());
                            map.put(KEY_DATE, arraySheetmusic.get(i).getDate());
                            map.put(KEY_SIZE, String.valueOf(arraySheetmusic.get(i).getSize()));
                            map.put(KEY_FORMAT, arraySheetmusic.get(i).getFormat());
                            map.put(KEY_STATUS, String.valueOf(arraySheetmusic.get(i).getStatus()));

                            map.put(KEY_ITEM, arraySheetmusic.get(i).getItem());
                            data_product.add(map);
                        }
                    }
                }
                // if not have data
                else {
                    data_product.clear();
                }
                // found product of user
                if (data_product.size() != 0)
                    tv.setText(getString(R.string.searchfor) + " " + data_product.size() + " "
                            + getString(R.string.product).toLowerCase() + " " + getString(R.string.postby).toLowerCase() + " "
                            + username);
                    // not found product of user
                else
                    tv.setText(getString(R.string.notfound) + " " + getString(R.string.product).toLowerCase()
                            + " " + getString(R.string.postby).toLowerCase() + " " + username);
                // binderdata
                adapter_product = new BinderData_hobby(SellerShop_Sheetmusic.this, SellerShop_Sheetmusic.this, data_product);
                // The adapter over the filtered rows replaces whatever the last load bound,
                // whether that load was a full listing or an earlier search.
                lv.setAdapter(adapter_product);
                // click listview
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int po, long id) {
                        Intent intent = new Intent();
                        intent.setClass(SellerShop_Sheetmusic.this, Sheet_Music_Detail.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", data_product.get(po).get(KEY_ID));
                        bundle.putString("code", data_product.get(po).get(KEY_CODE));
                        bundle.putString("tieude", data_product.get(po).get(KEY_TIEUDE));
                        bundle.putString("icon", data_product.get(po).get(KEY_ICON));
                        bundle.putString("musiclink", data_product.get(po).get(KEY_MUSICLINK));
                        bundle.putString("click", data_product.get(po).get(KEY_CLICK));
                        bundle.putString("download", data_product.get(po).get(KEY_DOWLOAD));
                        bundle.putString("star", data_product.get(po).get(KEY_STAR));
                        bundle.putString("updatecontent", data_product.get(po).get(KEY_UPDATECONTENT));
                        bundle.putString("updatetime", data_product.get(po).get(KEY_UPDATETIME));
                        bundle.putString("item", data_product.get(po).get(KEY_ITEM));
                        bundle.putString("category", data_product.get(po).get(KEY_CATEGORY));
                        bundle.putString("productlink", data_product.get(po).get(KEY_PRODULINK));
                        bundle.putString("usefor", data_product.get(po).get(KEY_USEFOR));
                        bundle.putString("content", data_product.get(po).get(KEY_CONTENT));
                        bundle.putString("date", data_product.get(po).get(KEY_DATE));
                        bundle.putString("size", data_product.get(po).get(KEY_SIZE));
                        bundle.putString("format", data_product.get(po).get(KEY_FORMAT));
                        bundle.putString("status", data_product.get(po).get(KEY_STATUS));
                        intent.putExtras(bundle);
                        SellerShop_Sheetmusic.this.startActivity(intent);
                    }
                });
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                Toast toast = Toast.makeText(SellerShop_Sheetmusic.this, getString(R.string.no_net_connect), Toast.LENGTH_SHORT);
                toast.show();
            }
        });
        // A search still in flight is dropped, so an older query's answer cannot replace this one's.
        requestQueue.cancelAll("search");
        // The tag is what the next call's cancelAll matches. The untagged request from
        // showlistview is never cancelled by typing.
        jsonArrayRequest.setTag("search");
        requestQueue.add(jsonArrayRequest);
        // The cache is cleared here as in showlistview, so each keystroke's search goes back to
        // the network.
        requestQueue.getCache().clear();
// END SHEET MUSIC DATA
    }
    //tool bar

    @SuppressWarnings("deprecation")
    private void gettoolbar(String ten) {
        // The colour database is opened and closed on each call, and the chosen value is kept in
        // colortoolbar.
        dbcolor = new Database_color(this);
        dbcolor.open();
        // The colour comes from the colour database when it has data, and otherwise falls back to
        // R.color.text_blue. Either way the value is treated as a colour resource id by both bars
        // below.
        if (dbcolor.getData() != "")
            colortoolbar = dbcolor.getcd(dbcolor.getidmax() - 1);
        else
            colortoolbar = R.color.text_blue;
        dbcolor.close();
        final Window window = this.getWindow();
        // Clearing the translucent flag and enabling system bar backgrounds are both required
        // before setStatusBarColor has any visible effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // setStatusBarColor exists only from Lollipop on, so older devices keep their default
        // status bar and only the action bar is tinted.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, colortoolbar));
        }
        // getDrawable(int) is the deprecated overload, which is why the method carries
        // SuppressWarnings.
        abar.setBackgroundDrawable(getResources().getDrawable(colortoolbar));
        // The view is inflated without a parent, because setCustomView below supplies its layout
        // params, centred with wrap width and full height.
        @SuppressLint("InflateParams") View viewActionBar = getLayoutInflater().inflate(R.layout.action_bar_home, null);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(// Center the textview
                ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        TextView textviewTitle = viewActionBar.findViewById(R.id.actionbar_textview);
        // ten is looked up as a string resource name at runtime. A name with no such resource
        // resolves to id 0, and getString then throws Resources.NotFoundException. The text is
        // uppercased and wrapped in a serif font tag for Html.fromHtml.
        String text = "<font face=\"serif\">" + getString(getResources().getIdentifier(ten, "string", getPackageName()))
                .toUpperCase() + "</font>";
        textviewTitle.setText(Html.fromHtml(text));
        abar.setCustomView(viewActionBar, params);
        abar.setDisplayShowCustomEnabled(true);
        // The default title is hidden so only the centred custom view shows.
        abar.setDisplayShowTitleEnabled(false);
        abar.setIcon(R.color.colorPrimary);
        abar.setHomeButtonEnabled(true);
    }

    // search
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu_sellershop menu must contain an item R.id.search whose action view is a
        // SearchView, or the cast below fails.
        getMenuInflater().inflate(R.menu.menu_sellershop, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        // The searchable configuration is looked up for this activity's own component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setQueryHint(getString(R.string.search));
        // search click lister
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling, since
                // filtering already happens on each text change.
                return false;
            }

            // listview serach
            @Override
            public boolean onQueryTextChange(String newText) {
                // Every change, including deleting the text, starts a new network fetch.
                // Lowercasing here satisfies searchlistview's requirement for a lowercase query.
                searchlistview(newText.toLowerCase());
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow is routed through onBackPressed, so leaving by either path plays the same
        // slide animation.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is overridden after super.onBackPressed has finished the activity, which
        // is when a pending transition takes effect.
        this.overridePendingTransition(R.anim.slide_in_from_left,
                R.anim.slide_out_to_right);
    }
}
