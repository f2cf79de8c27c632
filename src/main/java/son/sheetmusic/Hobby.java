/*
 * Shows the user's favourite sheet-music entries. It downloads the whole catalogue as a JSON array
 * from a server script, keeps only the entries whose Code matches a code in the local favourites
 * database, and binds them to a swipeable list. showlist_sheetmusic and searchlist_sheetmusic
 * share the fields arraySheetmusic, data_sheet, adapter_hobby, tv and lv, and rebuild them only
 * inside the Volley response callback, so the screen changes when the answer arrives rather than
 * when the call is made. Tapping a row sends that row's map to Sheet_Music_Detail, and every
 * delete path (swipe or delete-all) ends with a fresh showlist_sheetmusic. onCreate must build
 * requestQueue and urlGetData_sheetmusic before the first load.
 */
package son.sheetmusic;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import son.sheetmusic.BinderData.BinderData_hobby;
import son.sheetmusic.Database.Database_color;
import son.sheetmusic.Database.Database_hobby_sheetmusic;
import son.sheetmusic.Serializable.SheetMusic;

/**
 * Activity behind the favourites screen; its list rows, click handlers and delete dialogs all
 * index into data_sheet by list position.
 */
public class Hobby extends AppCompatActivity {
    BinderData_hobby adapter_hobby;
    private int mType;
    //Khai báo tham số
    static final String KEY_ID = "id";
    /**
     * These key strings serve both as HashMap keys for the adapter rows and as Bundle keys for
     * Sheet_Music_Detail, so a renamed constant changes what the detail screen must read.
     */
    static final String KEY_CODE = "code";
    static final String KEY_TIEUDE = "tieude";
    static final String KEY_ICON = "icon";
    static final String KEY_MUSICLINK = "musiclink";
    static final String KEY_CLICK = "click";
    static final String KEY_DOWLOAD = "download";
    static final String KEY_STAR = "star";
    static final String KEY_UPDATECONTENT = "updatecontent";
    static final String KEY_ITEM = "item";
    static final String KEY_CATEGORY = "category";
    static final String KEY_PRODULINK = "productlink";
    static final String KEY_USEFOR = "usefor";
    static final String KEY_CONTENT = "content";
    static final String KEY_DATE = "date";
    static final String KEY_SIZE = "size";
    static final String KEY_FORMAT = "format";
    static final String KEY_STATUS = "status";
    static final String KEY_UPDATETIME = "updatetime";

    /**
     * Status line above the list: hidden while a full load is in flight, then filled with the
     * favourite or search-result count.
     */
    TextView tv;
    //Khai báo dữ liệu dạng HashMap
    List<HashMap<String,String>> data_sheet;
    //khai báo đối tượng ActionBar
    private ActionBar abar;
    // Database nội bộ cho sheetmusic
    Database_hobby_sheetmusic database_hobbysheetMusic = new Database_hobby_sheetmusic(this);
    /**
     * Entries parsed from the latest server response; each load replaces this with a new list
     * before sending its request.
     */
    ArrayList<SheetMusic> arraySheetmusic;

    /**
     * Empty until onCreate builds it from the mainlink string resource; both loaders request this
     * address, so neither may run earlier.
     */
    String urlGetData_sheetmusic = "";

    //Khai báo listview
    SwipeMenuListView lv;
    //Database màu sắc
    Database_color dbcolor;
    //Màu thanh công cụ
    int colortoolbar;
    //Khai báo handler
    Handler handler = null ;

    /**
     * Banner view that receives one ad request during onCreate.
     */
    private AdView mAdView;
    /**
     * Created in onCreate and stopped in onDestroy; both loaders add their requests here under the
     * "list" tag.
     */
    RequestQueue requestQueue;

    /**
     * Order matters here: abar is assigned before gettoolbar uses it, and requestQueue is created
     * before the first showlist_sheetmusic call adds to it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hobby);
        // The completion listener is empty, so the banner request below is sent without waiting
        // for initialisation to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // A single ad request is built and loaded into the banner once per activity creation.
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // The host comes from the mainlink string resource, and the script path is fixed; the
        // result is an https address.
        urlGetData_sheetmusic = "https://" + getString(R.string.mainlink) + "/FreeSheetMusic/getdata_sheetmusic.php";
        Intent preIntent = getIntent();
        if (preIntent != null) {
            // The "type" extra defaults to 0 when the launching intent does not carry it.
            mType = preIntent.getIntExtra("type", 0);
        }
        // Shows the up arrow; pressing it reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        abar = getSupportActionBar();
        // Declared final so the anonymous click listener below can refer to it.
        final FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Pressing the button reloads the unfiltered favourites list, which replaces any
                // search results on screen.
                showlist_sheetmusic();
            }
        });
        // Sets the colours and the centred custom title, using the favorite string as the heading.
        gettoolbar(getString(R.string.favorite));
        //Khởi tạo RequestQueue
        requestQueue = Volley.newRequestQueue(this);
        // First load; its result appears only after the network response arrives.
        showlist_sheetmusic();
    }
    /**
     * Load danh sách nốt nhạc
     */
    public void showlist_sheetmusic(){
        //khai báo và ánh xạ dữ liệu
        if (handler != null){
            // Passing null removes every pending callback on this handler, which stops the
            // repeating text animation posted by loading().
            handler.removeCallbacksAndMessages(null);
        }
        // Views are looked up again on each call, so the fields always point at the current
        // layout's list and status line.
        lv = findViewById(R.id.list);
        tv = findViewById(R.id.tv1);
        // The status line stays hidden until the response callback sets the count text; on a
        // network error it remains hidden.
        tv.setVisibility(View.GONE);
        FloatingActionButton fabtn = findViewById(R.id.fab);
        // Resource id 0 clears the button's icon.
        fabtn.setImageResource(0);
        // A fresh list object, so a response to an earlier request still holding the old list does
        // not fill this one.
        arraySheetmusic = new ArrayList<SheetMusic>();
        // Tạo request đến file php để lấy về dữ liệu
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                Request.Method.GET, urlGetData_sheetmusic, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Emptied again so the list holds only this response's entries.
                        arraySheetmusic.clear();
                        //Đọc đối tượng dạng Json và gán vào mảng arraySheetmusic cho tới đối tượng cuối cùng
                        for(int i = 0;i <response.length();i++){
                            // The try sits inside the loop, so an element with a missing or
                            // mistyped field is skipped with a toast and the remaining elements
                            // are still read.
                            try {
                                JSONObject object = response.getJSONObject(i);
                                // Argument order must match the SheetMusic constructor: Id, Click,
                                // Download and Status are read as ints, Star and Size as doubles,
                                // and the rest as strings.
                                arraySheetmusic.add ( new SheetMusic(
                                        object.getInt("Id"),
                                        object.getString("Code"),
                                        object.getString("Title"),
                                        object.getString("Icon"),
                                        object.getString("Musiclink"),
                                        object.getInt("Click"),
                                        object.getInt("Download"),
                                        object.getDouble("Star"),
                                        object.getString("Updatecontent"),
                                        object.getString("Item"),
                                        object.getString("Category"),
                                        object.getString("Updatetime"),
                                        object.getString("Productlink"),
                                        object.getString("Usefor"),
                                        object.getString("Content"),
                                        object.getString("Date"),
                                        object.getDouble("Size"),
                                        object.getString("Format"),
                                        object.getInt("Status")));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // One toast appears for each element that fails to parse.
                                Toast.makeText(Hobby.this,"L\u1ed7i 1", Toast.LENGTH_SHORT).show();
                            }
                        }
                        //Lưu dữ liệu từ db vào mảng
                        data_sheet = new ArrayList<HashMap<String, String>>();
                        HashMap<String,String> hs =null;
                        // Each downloaded sheet j is compared against local codes 0 to
                        // getidmax()-1; the first equal code adds one row and breaks, so a sheet
                        // appears at most once and rows keep server order. Example: server codes
                        // A, B, C and local codes C, A give the rows A, C.
                        if(arraySheetmusic.size() != 0){
                            database_hobbysheetMusic.open();
                            if(database_hobbysheetMusic.getData() != ""){
                                for(int j = 0; j<arraySheetmusic.size();j++) {
                                    for(int k = 0; k<database_hobbysheetMusic.getidmax();k++) {
                                        if (arraySheetmusic.get(j).getCode().equals(database_hobbysheetMusic.getcode(k))) {
                                            hs = new HashMap<String, String>();
                                            // Numeric fields are turned into strings with
                                            // String.valueOf, so a Star of 4.5 is stored as "4.5"
                                            // and an int Click of 12 as "12"; the detail screen
                                            // receives only strings.
                                            hs.put(KEY_ID, String.valueOf(arraySheetmusic.get(j).getId()));
                                            hs.put(KEY_CODE, arraySheetmusic.get(j).getCode());
                                            hs.put(KEY_TIEUDE, arraySheetmusic.get(j).getTitle());
                                            hs.put(KEY_ICON, arraySheetmusic.get(j).getIcon());
                                            hs.put(KEY_MUSICLINK, arraySheetmusic.get(j).getMusiclink());
                                            hs.put(KEY_CLICK, String.valueOf(arraySheetmusic.get(j).getClick()));
                                            hs.put(KEY_DOWLOAD, String.valueOf(arraySheetmusic.get(j).getDownload()));
                                            hs.put(KEY_STAR, String.valueOf(arraySheetmusic.get(j).getStar()));
                                            hs.put(KEY_UPDATECONTENT, arraySheetmusic.get(j).getUpdatecontent());
                                            hs.put(KEY_UPDATETIME, arraySheetmusic.get(j).getUpdatetime());
                                            hs.put(KEY_CATEGORY, arraySheetmusic.get(j).getCategory());
                                            hs.put(KEY_PRODULINK, arraySheetmusic.get(j).getProductlink());
                                            hs.put(KEY_USEFOR, arraySheetmusic.get(j).getUsefor());
                                            hs.put(KEY_CONTENT, arraySheetmusic.get(j).getContent());
                                            hs.put(KEY_DATE, arraySheetmusic.get(j).getDate());
                                            hs.put(KEY_SIZE, String.valueOf(arraySheetmusic.get(j).getSize()));
                                            hs.put(KEY_FORMAT, arraySheetmusic.get(j).getFormat());
                                            hs.put(KEY_STATUS, String.valueOf(arraySheetmusic.get(j).getStatus()));
                                            hs.put(KEY_ITEM, arraySheetmusic.get(j).getItem());
                                            // After a row is added, the break ends the scan of
                                            // local codes for this sheet.
                                            data_sheet.add(hs);
                                            break;
                                        }
                                    }
                                }
                            }
                        }else {
                            // Reached when the response parsed to nothing; the new list is already
                            // empty, and the screen then shows the "none" message.
                            data_sheet.clear();
                        }
                        database_hobbysheetMusic.close();
                        //Kiểm tra xem nếu toàn tên có dữ liệu sẽ hiển thị số lượng trên tv1
                        if (data_sheet.size() != 0) {
                            // The count in the message is the number of matched rows; for example,
                            // two matches put 2 before the lower-cased product word.
                            tv.setText("B\u1ea1n c\u00f3 " + data_sheet.size() + " "+getString(R.string.product).toLowerCase()+" y\u00eau th\u00edch");
                        } else {
                            // The "no favourites" sentence is assembled from three string
                            // resources joined by spaces.
                            tv.setText(getString(R.string.younothave) + " "+getString(R.string.product)+" "+getString(R.string.favor));
                        }
                        // The status line becomes visible only here, after its text is set.
                        tv.setVisibility(View.VISIBLE);
                        // A new adapter is built over the new data_sheet on each response, and
                        // setAdapter replaces the previous one.
                        adapter_hobby = new BinderData_hobby(Hobby.this,Hobby.this, data_sheet);
                        lv.setAdapter(adapter_hobby);
                        // position is the tapped row's index in data_sheet, because the adapter
                        // was built from that same list.
                        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Sử dụng Intent để chuyển đối tượng class xml
                                Intent intent = new Intent();
                                intent.setClass(Hobby.this,  Sheet_Music_Detail.class);
                                // Đóng gói dữ liệu vào Bundle
                                Bundle bundle = new Bundle();
                                // All nineteen row values are copied under the same key constants,
                                // so Sheet_Music_Detail reads them with these names.
                                bundle.putString(KEY_ID, data_sheet.get(position).get(KEY_ID));
                                bundle.putString(KEY_CODE, data_sheet.get(position).get(KEY_CODE));
                                bundle.putString(KEY_TIEUDE, data_sheet.get(position).get(KEY_TIEUDE));
                                bundle.putString(KEY_ICON, data_sheet.get(position).get(KEY_ICON));
                                bundle.putString(KEY_MUSICLINK, data_sheet.get(position).get(KEY_MUSICLINK));
                                bundle.putString(KEY_CLICK, data_sheet.get(position).get(KEY_CLICK));
                                bundle.putString(KEY_DOWLOAD, data_sheet.get(position).get(KEY_DOWLOAD));
                                bundle.putString(KEY_STAR, data_sheet.get(position).get(KEY_STAR));
                                bundle.putString(KEY_UPDATECONTENT, data_sheet.get(position).get(KEY_UPDATECONTENT));
                                bundle.putString(KEY_UPDATETIME, data_sheet.get(position).get(KEY_UPDATETIME));
                                bundle.putString(KEY_ITEM, data_sheet.get(position).get(KEY_ITEM));
                                bundle.putString(KEY_CATEGORY, data_sheet.get(position).get(KEY_CATEGORY));
                                bundle.putString(KEY_PRODULINK, data_sheet.get(position).get(KEY_PRODULINK));
                                bundle.putString(KEY_USEFOR, data_sheet.get(position).get(KEY_USEFOR));
                                bundle.putString(KEY_CONTENT, data_sheet.get(position).get(KEY_CONTENT));
                                bundle.putString(KEY_DATE, data_sheet.get(position).get(KEY_DATE));
                                bundle.putString(KEY_SIZE, data_sheet.get(position).get(KEY_SIZE));
                                bundle.putString(KEY_FORMAT, data_sheet.get(position).get(KEY_FORMAT));
                                bundle.putString(KEY_STATUS, data_sheet.get(position).get(KEY_STATUS));
                                intent.putExtras(bundle);
                                // mở Activity thứ 2
                                startActivity(intent);
                            }
                        });
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On any Volley error, only a toast is shown; the list and data_sheet keep
                        // their previous contents.
                        Toast.makeText(Hobby.this, getString(R.string.no_net_connect), Toast.LENGTH_SHORT).show();
                    }
                });
        // an answer still on its way for an earlier list or search would overwrite this one's
        requestQueue.cancelAll("list");
        // Both loaders share this tag, so a full load and a search can each cancel the other's
        // pending request.
        jsonArrayRequest.setTag("list");
        requestQueue.add(jsonArrayRequest);
        // Empties Volley's response cache after queuing, so answers stored by earlier requests are
        // discarded.
        requestQueue.getCache().clear();
        // Runs right after queuing, before the response; the swipe listener it installs reads
        // data_sheet when the user swipes, so it uses whichever list is current then.
        setSwipeListView();
    }
    /**
     * Tạo chữ tải
     * @param tv TextView hiển thị chữ tải
     */
    public void loading(final TextView tv) {
        // Shows the line at once, then cycles through three loading texts: the first after one
        // second, then one every two seconds, repeating until the handler's callbacks are removed.
        tv.setVisibility(View.VISIBLE);
        // The new Handler replaces the field, and showlist_sheetmusic later clears callbacks
        // through this field.
        handler = new Handler();
        Runnable runnableCode = new Runnable() {
            // The counter belongs to this runnable instance and persists across its reposts.
            int count = 0;
            @Override
            public void run() {
                count += 1;
                if (count == 1) {
                    tv.setText(R.string.uploading1);
                } else if (count == 2) {
                    tv.setText(R.string.uploading2);
                } else if (count == 3) {
                    tv.setText(R.string.uploading3);
                }
                // Resetting after the third text makes the next run show the first text again,
                // giving the cycle 1, 2, 3, 1, and so on.
                if (count == 3) {
                    count = 0;
                }
                // The runnable reposts itself, so it runs indefinitely unless removed.
                handler.postDelayed(this, 2000);
            }
        };
        // The first text appears one second after the call.
        handler.postDelayed(runnableCode, 1000);
    }

    /**
     * Tìm kiếm nốt nhạc yêu thích theo tiêu đề
     * @param str chuỗi tìm kiếm (chữ thường)
     */
    public void searchlist_sheetmusic(final String str) {
        //Ánh xạ view
        tv = findViewById(R.id.tv1);
        // Unlike the full load, this leaves the status line visible and keeps the button icon, so
        // earlier text stays on screen until the response arrives.
        lv = findViewById(R.id.list);
        // A fresh list per search, so a late answer to an earlier keystroke cannot add entries to
        // this one.
        arraySheetmusic = new ArrayList<SheetMusic>();
        // Tạo request đến file php để lấy về dữ liệu
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                Request.Method.GET, urlGetData_sheetmusic, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        arraySheetmusic.clear();
                        // The database is opened before parsing because the local codes are read
                        // inside the parse loop.
                        database_hobbysheetMusic.open();
                        if(database_hobbysheetMusic.getData() != ""){
                            //Đọc đối tượng dạng Json và gán vào mảng arraySheetmusic cho tới đối tượng cuối cùng
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    JSONObject object = response.getJSONObject(i);
                                    // The label is on the inner loop, so break l ends only the
                                    // scan of local codes, and the outer loop moves on to the next
                                    // JSON element.
                                    l:
                                    for (int j = 0; j<database_hobbysheetMusic.getidmax();j++) {
                                        // Filtering happens in one pass: an element is kept only
                                        // if its code is a local favourite and its lower-cased
                                        // title contains str. Example: a query of "moon" keeps the
                                        // title "Moonlight Sonata", because "moonlight sonata"
                                        // contains "moon"; an empty query keeps every favourite.
                                        if(object.getString("Code").equals(database_hobbysheetMusic.getcode(j))) {
                                            if(object.getString("Title").toLowerCase().contains(str)) {
                                                arraySheetmusic.add(new SheetMusic(
                                                        object.getInt("Id"),
                                                        object.getString("Code"),
                                                        object.getString("Title"),
                                                        object.getString("Icon"),
                                                        object.getString("Musiclink"),
                                                        object.getInt("Click"),
                                                        object.getInt("Download"),
                                                        object.getDouble("Star"),
                                                        object.getString("Updatecontent"),
                                                        object.getString("Item"),
                                                        object.getString("Category"),
                                                        object.getString("Updatetime"),
                                                        object.getString("Productlink"),
                                                        object.getString("Usefor"),
                                                        object.getString("Content"),
                                                        object.getString("Date"),
                                                        object.getDouble("Size"),
                                                        object.getString("Format"),
                                                        object.getInt("Status")));
                                                // After the element is added once, the scan of local
                                                // codes stops, so a code stored twice locally still
                                                // gives a single row.
                                                break l;
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // One error toast appears for each element that fails to parse
                                    // or lacks Code or Title.
                                    Toast.makeText(Hobby.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        //Lưu dữ liệu từ db vào mảng
                        data_sheet = new ArrayList<HashMap<String, String>>();
                        HashMap<String,String> hs =null;
                        // Every parsed entry already passed both the favourite test and the title
                        // test, so each becomes a row directly, in server order.
                        if(arraySheetmusic.size() != 0){
                            for(int j = 0; j<arraySheetmusic.size();j++) {
                                hs = new HashMap<String, String>();
                                hs.put(KEY_ID, String.valueOf(arraySheetmusic.get(j).getId()));
                                hs.put(KEY_CODE, arraySheetmusic.get(j).getCode());
                                hs.put(KEY_TIEUDE, arraySheetmusic.get(j).getTitle());
                                hs.put(KEY_ICON, arraySheetmusic.get(j).getIcon());
                                hs.put(KEY_MUSICLINK, arraySheetmusic.get(j).getMusiclink());
                                hs.put(KEY_CLICK, String.valueOf(arraySheetmusic.get(j).getClick()));
                                hs.put(KEY_DOWLOAD, String.valueOf(arraySheetmusic.get(j).getDownload()));
                                hs.put(KEY_STAR, String.valueOf(arraySheetmusic.get(j).getStar()));
                                hs.put(KEY_UPDATECONTENT, arraySheetmusic.get(j).getUpdatecontent());
                                hs.put(KEY_UPDATETIME, arraySheetmusic.get(j).getUpdatetime());
                                hs.put(KEY_CATEGORY, arraySheetmusic.get(j).getCategory());
                                hs.put(KEY_PRODULINK, arraySheetmusic.get(j).getProductlink());
                                hs.put(KEY_USEFOR, arraySheetmusic.get(j).getUsefor());
                                hs.put(KEY_CONTENT, arraySheetmusic.get(j).getContent());
                                hs.put(KEY_DATE, arraySheetmusic.get(j).getDate());
                                hs.put(KEY_SIZE, String.valueOf(arraySheetmusic.get(j).getSize()));
                                hs.put(KEY_FORMAT, arraySheetmusic.get(j).getFormat());
                                hs.put(KEY_STATUS, String.valueOf(arraySheetmusic.get(j).getStatus()));
                                hs.put(KEY_ITEM, arraySheetmusic.get(j).getItem());
                                data_sheet.add(hs);
                            }
                        }else {
                            data_sheet.clear();
                        }
                        // Closed after the parse loop, which is the last step that reads local
                        // codes.
                        database_hobbysheetMusic.close();
                        //Kiểm tra xem nếu toàn tên có dữ liệu sẽ hiển thị số lượng trên tv1
                        if (data_sheet.size() != 0) {
                            // The result count sits between the searchfor text and the lower-cased
                            // product word, for example 4 for four matches.
                            tv.setText(getString(R.string.searchfor) + " " + data_sheet.size() + " "+getString(R.string.product).toLowerCase());
                        } else {
                            tv.setText(getString(R.string.notfound) + " "+getString(R.string.product).toLowerCase());
                        }
                        tv.setVisibility(View.VISIBLE);
                        // The adapter is replaced with the filtered rows; the swipe listener from
                        // the last full load stays on lv and now indexes this filtered data_sheet.
                        adapter_hobby = new BinderData_hobby(Hobby.this,Hobby.this, data_sheet);
                        lv.setAdapter(adapter_hobby);
                        // Same hand-off as the full list, with position indexing the filtered
                        // data_sheet.
                        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Sử dụng Intent để chuyển đối tượng class xml
                                Intent intent = new Intent();
                                intent.setClass(Hobby.this, Sheet_Music_Detail.class);
                                // Đóng gói dữ liệu vào Bundle
                                Bundle bundle = new Bundle();
                                bundle.putString(KEY_ID, data_sheet.get(position).get(KEY_ID));
                                bundle.putString(KEY_CODE, data_sheet.get(position).get(KEY_CODE));
                                bundle.putString(KEY_TIEUDE, data_sheet.get(position).get(KEY_TIEUDE));
                                bundle.putString(KEY_ICON, data_sheet.get(position).get(KEY_ICON));
                                bundle.putString(KEY_MUSICLINK, data_sheet.get(position).get(KEY_MUSICLINK));
                                bundle.putString(KEY_CLICK, data_sheet.get(position).get(KEY_CLICK));
                                bundle.putString(KEY_DOWLOAD, data_sheet.get(position).get(KEY_DOWLOAD));
                                bundle.putString(KEY_STAR, data_sheet.get(position).get(KEY_STAR));
                                bundle.putString(KEY_UPDATECONTENT, data_sheet.get(position).get(KEY_UPDATECONTENT));
                                bundle.putString(KEY_UPDATETIME, data_sheet.get(position).get(KEY_UPDATETIME));
                                bundle.putString(KEY_ITEM, data_sheet.get(position).get(KEY_ITEM));
                                bundle.putString(KEY_CATEGORY, data_sheet.get(position).get(KEY_CATEGORY));
                                bundle.putString(KEY_PRODULINK, data_sheet.get(position).get(KEY_PRODULINK));
                                bundle.putString(KEY_USEFOR, data_sheet.get(position).get(KEY_USEFOR));
                                bundle.putString(KEY_CONTENT, data_sheet.get(position).get(KEY_CONTENT));
                                bundle.putString(KEY_DATE, data_sheet.get(position).get(KEY_DATE));
                                bundle.putString(KEY_SIZE, data_sheet.get(position).get(KEY_SIZE));
                                bundle.putString(KEY_FORMAT, data_sheet.get(position).get(KEY_FORMAT));
                                bundle.putString(KEY_STATUS, data_sheet.get(position).get(KEY_STATUS));
                                intent.putExtras(bundle);
                                // mở Activity thứ 2
                                startActivity(intent);
                            }
                        });
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed search leaves the previous rows and status text on screen.
                        Toast.makeText(Hobby.this, getString(R.string.no_net_connect), Toast.LENGTH_SHORT).show();
                    }
                });
        // an answer still on its way for an earlier list or search would overwrite this one's
        requestQueue.cancelAll("list");
        // Sharing the "list" tag lets each keystroke's search cancel the one sent for the previous
        // keystroke.
        jsonArrayRequest.setTag("list");
        requestQueue.add(jsonArrayRequest);
        // No setSwipeListView call here; the swipe handling installed by the last full load stays
        // attached to lv.
        requestQueue.getCache().clear();
    }
    /**
     * Load menu
     * Khởi tạo tham số cho actionbar và SearchView
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu must contain the search item and the delete_all item handled in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_sothich, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView =
                (SearchView) menu.findItem(R.id.search).getActionView();
        // Links the view to this activity's searchable configuration obtained through
        // SearchManager.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // The hint's string resource is found by its name, "search", at run time rather than
        // through a generated R field.
        int mKeyID = getResources().getIdentifier("search", "string", getPackageName());
        searchView.setQueryHint(getString(mKeyID));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to SearchView's default behaviour;
                // filtering already happens as the text changes.
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {newText = newText.toLowerCase(); searchlist_sheetmusic(newText); return true; }
        });
        // Returning true makes the menu visible.
        return true;
    }

    /**
     * khởi tạo Sukienclick item menu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only home and delete_all are handled; other items go straight to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow behaves like the back key, including the slide-out animation.
                onBackPressed();
                return true;
            case R.id.delete_all:
                // After the dialog opens, control falls through to the superclass call, and its
                // return value is the method's result.
                showDialog_delete();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * finish() runs after the superclass back handling, and overridePendingTransition then applies
     * the slide-to-right exit animation.
     */
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    @Override
    protected void onDestroy() {
        // Stops the queue before the activity is torn down, so this screen's queued requests are
        // no longer processed.
        requestQueue.stop();
        super.onDestroy();
    }

    /**
     * Load DIalog để xác nhận xóa toàn bộ dữ liệu
     */
    private void showDialog_delete(){
        // Reuses the input_user_name layout, whose tv1, button_deleteall and button_exit views are
        // relabelled for this confirmation.
        AlertDialog.Builder builders = new AlertDialog.Builder(this);
        //Khai báo nội dung
        builders.setTitle(R.string.deleteall);
        builders.setIcon(R.drawable.remove);
        // Not cancelable, so the dialog closes only through its two buttons.
        builders.setCancelable(false);
        View myView = LayoutInflater.from(Hobby.this).inflate(R.layout.input_user_name, null);
        builders.setView(myView);
        // Execute dialog
        final AlertDialog dialog = builders.create();
        // The animation style is set on the window attributes before show(), so it applies to this
        // showing.
        dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;//style
        dialog.show();
        // This tv1 belongs to the dialog layout, not the activity's status line.
        TextView tv1 = myView.findViewById(R.id.tv1);
        tv1.setText(R.string.delete_guide);
        final Button btn_update =  myView.findViewById(R.id.button_deleteall);
        btn_update.setText(R.string.deleteall);
        btn_update.setAllCaps(true);
        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes every local favourite; the reload that follows then finds no matching
                // codes and shows the "no favourites" text.
                database_hobbysheetMusic.open();
                database_hobbysheetMusic.DeleteAll();
                database_hobbysheetMusic.close();
                dialog.cancel();
                // The list is rebuilt from the server and the now-empty local table.
                showlist_sheetmusic();
            }
        });
        Button btn_cancel = myView.findViewById(R.id.button_exit);
        btn_cancel.setText(R.string.exit);
        btn_cancel.setAllCaps(true);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }
    //Vuốt item trên listview sẽ hiện nút xóa, bấm nút sẽ xuất hiện dialog xác nhận
    private void setSwipeListView()
    {
        // The creator builds a single red delete item for each row's swipe menu.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "Del" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(Hobby.this);
                deleteItem.setBackground(new ColorDrawable(getResources().getColor(R.color.text_red)));
                // The width is in pixels, so the button's physical size varies with screen
                // density.
                deleteItem.setWidth(200);
                // set a icon
                deleteItem.setIcon(R.drawable.ic_bin);
                // The title is shown together with the bin icon set just above.
                deleteItem.setTitle(R.string.delete);
                deleteItem.setTitleSize(14);
                deleteItem.setTitleColor(getResources().getColor(R.color.text_grey));
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        adapter_hobby = new BinderData_hobby(Hobby.this, Hobby.this, data_sheet);
        // set creator
        lv.setMenuCreator(creator);
        // position is the swiped row's index in data_sheet; index (which menu item) is not checked
        // because each row has only the delete item.
        lv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener
                () {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                AlertDialog.Builder builders = new AlertDialog.Builder(Hobby.this);
                //Khai báo nội dung
                builders.setTitle(R.string.deleteornot);
                builders.setIcon(R.drawable.erase1);
                builders.setCancelable(false);
                // The same confirmation layout as delete-all, relabelled for a single entry.
                View myView = LayoutInflater.from(Hobby.this).inflate(R.layout.input_user_name, null);
                builders.setView(myView);
                final AlertDialog dialog = builders.create();
                dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;//style
                dialog.show();
                final Button btn_update = (Button) myView.findViewById(R.id.button_deleteall);
                btn_update.setText(R.string.delete);
                btn_update.setAllCaps(true);
                btn_update.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The open must precede the index loop, which reads codes and ids from the
                        // database.
                        database_hobbysheetMusic.open();
                        // The local records to remove are those holding the swiped sheet's code.
                        String code = data_sheet.get(position).get(KEY_CODE);
                        // Walks local indices from getidmax()-1 down to 0 and deletes, by its id,
                        // every record whose code equals the swiped one, so duplicate local copies
                        // of that sheet are all removed.
                        for (int i = database_hobbysheetMusic.getidmax() - 1; i >= 0; i--)
                            if (database_hobbysheetMusic.getcode(i).equals(code))
                                database_hobbysheetMusic.DeleteDb(database_hobbysheetMusic.getid(i));
                        database_hobbysheetMusic.close();
                        dialog.cancel();
                        // Reloading the full list drops the deleted sheet and also clears any
                        // active search filter.
                        showlist_sheetmusic();
                    }
                });
                Button btn_cancel = (Button) myView.findViewById(R.id.button_exit);
                btn_cancel.setText(R.string.exit);
                btn_cancel.setAllCaps(true);
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                // Returning true reports that the swipe-menu click was handled here.
                return true;
            }
        });
    }
    /**
     * Applies the saved toolbar colour to the status bar and action bar and installs a centred
     * custom title view; abar must already be set.
     */
    private void gettoolbar(String tieude){
        //Lấy màu thanh công cụ từ database
        dbcolor = new Database_color(this);
        dbcolor.open();
        // When colour records exist, the one at index getidmax()-1 is used; for example,
        // getidmax() of 3 reads index 2. Otherwise, the blue resource is used.
        if(dbcolor.getData() != "") {
            int mkeyid = dbcolor.getidmax();
            // The stored value is treated as a colour resource id by ContextCompat.getColor and
            // getDrawable below, so the colour table must hold resource ids.
            colortoolbar = dbcolor.getcd(mkeyid - 1);
        }else {
            colortoolbar = R.color.text_blue;
        }
        dbcolor.close();
        final Window window = getWindow();
        //Đổi màu thanh trạng thái
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // setStatusBarColor exists only from API level 21, so older devices keep their default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, colortoolbar));
        }
        // A colour resource id passed to getDrawable yields a solid colour drawable for the bar
        // background.
        abar.setBackgroundDrawable(getResources().getDrawable(colortoolbar));
        LayoutInflater inflator = getLayoutInflater();
        //Khai báo TextView, cấu hình lại thông số và định dạng
        View v = inflator.inflate(R.layout.action_bar_home, null);

        // Wrap-content width with centre gravity centres the custom title in the action bar.
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT,Gravity.CENTER);
        TextView textviewTitle = (TextView) v.findViewById(R.id.actionbar_textview);
        // The heading is upper-cased and wrapped in a serif font tag that Html.fromHtml turns into
        // styled text.
        textviewTitle.setText(Html.fromHtml("<font face=\"serif\">" + tieude.toUpperCase() + "</font>"));
        abar.setCustomView(v, params);
        abar.setDisplayShowCustomEnabled(true);
        // The default title is hidden so that only the custom centred title is shown.
        abar.setDisplayShowTitleEnabled(false);
        // A colour resource serves as the icon drawable.
        abar.setIcon(R.color.colorPrimary);
        // Makes the home area respond to taps; onOptionsItemSelected receives them as
        // android.R.id.home.
        abar.setHomeButtonEnabled(true);
    }
}
