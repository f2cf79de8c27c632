/*
 * Shows the signed-in user's own sheet-music entries from a remote PHP backend and lets the user
 * search, delete or edit them, including replacing the sheet file or audio file by upload. Each
 * load fetches every sheet as JSON with Volley, keeps the rows whose owner equals the "username"
 * intent extra, and turns them into string maps in data_sheet, whose positions the list clicks,
 * the swipe menu and the dialogs all index. Delete and edit send form posts, rename hosted files
 * by prefixing their names, adjust category counts, and reload the list when the main request
 * answers. An upload starts from the edit dialog: the picker result arrives in onActivityResult,
 * the file is copied under external storage, sent as multipart with OkHttp, and its progress and
 * outcome land in fields and text views that EditProduct set up, so EditProduct must have run
 * first.
 */
package son.sheetmusic;

import android.Manifest;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import son.sheetmusic.BinderData.BinderData_hobby;
import son.sheetmusic.Database.Database_color;
import son.sheetmusic.Help.CountingRequestBody;
import son.sheetmusic.Help.VNCharacterUtils;
import son.sheetmusic.Serializable.MenuSP;
import son.sheetmusic.Serializable.SheetMusic;
import son.sheetmusic.Serializable.UserAccount;

/**
 * The activity shares one Volley queue across all its fetches and posts, and passes state between
 * dialogs, picker results and upload callbacks through instance fields rather than parameters, so
 * the dialog opened last decides what those fields hold.
 */
public class MySheetMS extends AppCompatActivity {
	/**
	 * Opened and closed inside gettoolbar only, to read the chosen toolbar color; it is not kept
	 * open between calls.
	 */
	Database_color dbcolor;
	/**
	 * Holds a color resource id, not an ARGB value, because it is passed to ContextCompat.getColor
	 * and to getDrawable.
	 */
	int colortoolbar;
	private ActionBar abar;
	TextView tv;
	/**
	 * Every sheet parsed from the last fetch, before the owner filter; showlistview and
	 * searchlistview each replace it with a new list.
	 */
	ArrayList<SheetMusic> arraySheetmusic;
	ArrayList<UserAccount> arrayUserAccount;
	SwipeMenuListView lv;
	BinderData_hobby adapter_product;
	/**
	 * Assigned only when showlistview's fetch answers, so the delete paths, rename paths and the
	 * upload's folder field read null until the first list load succeeds; searchlistview uses its
	 * own local copy instead.
	 */
	String username;
	/**
	 * One map of string fields per row shown, in the list view's order, so a click or swipe
	 * position is also an index here; each reload swaps in a new list, and a position captured
	 * earlier points into whichever list is current when it is read.
	 */
	List<HashMap<String,String>> data_sheet;
	/**
	 * The endpoint fields start empty and are filled in onCreate from the host name resource, so
	 * no request may be built before onCreate has set them.
	 */
	String urlGetData_sheetmusic = "";
	String urlGetData_menu = "";
	String urlDelete="";
	/**
	 * Product-file link the edit dialog works on: seeded from the row, replaced by the link dialog
	 * or by an upload's returned URL, rewritten after a rename on submit, and reset to empty after
	 * a submitted edit.
	 */
	String urluploadfile;
	/**
	 * Receives the URL from the last upload response that reported success, before it is copied
	 * into urluploadfile or urluploadmusic.
	 */
	private String url="https://www.google.com";
	TextView textView2,textView4;
	String urlRenamefile = "";
	private int mType;
	ArrayList<MenuSP> arrayMenu;
	Spinner sp1;
	/**
	 * Category the edited sheet had when its dialog opened; the submit compares the spinner choice
	 * with it to decide whether the icon and the category counts change.
	 */
	String category;
	ProgressBar progressBar1,progressBar2;
	/**
	 * Created with the activity on the main thread, so the progress-text runnables posted to it
	 * run on the main thread; removing its callbacks stops both tickers at once.
	 */
	Handler threadHandler = new Handler();
	/**
	 * Says which kind of file the next picker result belongs to: 1 for the sheet file, 2 for
	 * audio. onActivityResult branches on it instead of on the request code, since both pickers
	 * use READ_FILE_CODE.
	 */
	int uploadCode;
	/**
	 * Title used only to name the local copy of a picked file; it is set from the edit field just
	 * before the picker opens.
	 */
	String tieude;
	/**
	 * Upload percentage, written by the progress listener and read by the ticker runnables; one
	 * field serves both kinds of upload.
	 */
	int progress;
	String urlUpdate_productamount = "";
	/**
	 * Replaced each time loading runs; the upload response and uploadFailed stop the animation
	 * through it, so it must point at the handler that loading created last.
	 */
	Handler handler;
	/**
	 * urluploadmusic mirrors urluploadfile for the audio link; urluploadoldfile holds the row's
	 * stored product link during a submit, for comparison with the new one.
	 */
	String  urluploadmusic="",urlUpdate_sheetmusicinfo="",urluploadoldfile,urlGetData_useraccount="";
	private static final int READ_FILE_CODE = 1;
	Handler handlermusic;
	/**
	 * Sizes in megabytes rounded to two decimals; file_size_product is sent with the edit, while
	 * file_size_music is only shown in a toast and the log.
	 */
	Double   file_size_music,file_size_product;
	/**
	 * File format sent with the edit: seeded from the row, typed in the link dialog, or derived
	 * from the uploaded file's extension.
	 */
	String typefile;
	/**
	 * Copy chunk of 2048 bytes, used both for the read buffer and for the sizes of the buffered
	 * streams.
	 */
	private static final int BUFFER_SIZE = 1024 * 2;
	/**
	 * Folder under the external storage root where picked files are copied before upload; it is
	 * created on demand.
	 */
	private static final String IMAGE_DIRECTORY = "/Khonhacso";
	
	static final String KEY_STAR = "star"; // star=số sao
	static final String KEY_STATUS = "status"; // status: Trạng thái 0/1
	
	static final String KEY_ITEM = "item"; // item=hạng mục
	static final String KEY_PRICE = "condition";//condition=price="Tình trạng sản phẩm"
	static final String KEY_FORMAT = "format"; // format=định dạng file:MP3,zip...
	static final String KEY_SIZE = "size"; // size=kích thước;
	
	static final String KEY_PRODULINK = "productlink"; //productlink=tải trang
	static final String KEY_USEFOR = "usefor"; // usefor=username
	static final String KEY_CATEGORY = "category"; // category=thể loại
	
	static final String KEY_CLICK = "click";// click = số lần click
	static final String KEY_DOWLOAD = "download";// download = số lần download
	
	static final String KEY_ID = "id"; // id=id sản phẩm
	static final String KEY_TIEUDE = "tieude"; // tiêu đề sp
	static final String KEY_ICON = "icon"; // icon
	
	static final String KEY_CONTENT = "content"; // content
	static final String KEY_DATE = "date"; // date= Ngày đăng sản phẩm
	static final String KEY_UPDATETIME = "updatetime"; //Giờ cập nhật sản phẩm
	static final String KEY_UPDATECONTENT = "updatecontent";// ghi lịch sử update sản phẩm
	static final String KEY_TEMP_C = "tempc";
	static final String KEY_MUSICLINK="musiclink";
	/**
	 * Key of the sheet's code, which DeleteProduct sends to identify the entry to remove.
	 */
	static final String KEY_CODE = "code";
	// One queue for the screen's requests, stopped when the screen is destroyed.
	RequestQueue requestQueue;
	/**
	 * Builds every endpoint from the host resource, then creates the queue before showlistview,
	 * which adds the first request to it. setSwipeListView must follow showlistview because it
	 * uses the list view that showlistview looks up; the list's contents arrive later, when the
	 * fetch answers.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myshop);
		
		urlGetData_sheetmusic = "https://"+getString(R.string.mainlink)+"/FreeSheetMusic/getdata_sheetmusic.php";
		urlGetData_menu = "https://"+getString(R.string.mainlink)+"/FreeSheetMusic/getdata_menu.php";
		urlDelete = "https://"+getString(R.string.mainlink)+"/FreeSheetMusic/delete_product.php";
		urlRenamefile = "https://"+getString(R.string.mainlink)+"/FreeSheetMusic/renamefile.php";
		urlUpdate_productamount = "https://"+getString(R.string.mainlink)+"/FreeSheetMusic/update_productamount.php";
		urlUpdate_sheetmusicinfo = "https://"+getString(R.string.mainlink)+"/FreeSheetMusic/update_sheetmusicinfo.php";
		urlGetData_useraccount = "https://"+getString(R.string.mainlink)+"/FreeSheetMusic/getdata_useraccount.php";
	
		
	
		// The type extra defaults to 0 when the intent does not carry it.
		if (getIntent() != null)
			mType = getIntent().getIntExtra("type", 0);
		abar=getSupportActionBar();
		
		// The up arrow shown here is answered in onOptionsItemSelected, which routes it to
		// onBackPressed for the slide-out animation.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// The floating button opens MainActivity with the extra "ch" set to "1"; this screen is
		// not finished, so it stays on the back stack.
		FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
		fab.setOnClickListener(v-> {
                    Intent intent=new Intent();
                    Bundle bundle=new Bundle();
                    bundle.putString("ch","1");
                    intent.setClass( MySheetMS.this, MainActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
        });
		
		
		requestQueue = Volley.newRequestQueue(MySheetMS.this);
		showlistview();
		setSwipeListView();

	}

	@Override
	protected void onDestroy() {
		requestQueue.stop();
		super.onDestroy();
	}

	/**
	 * Loads every sheet, keeps those owned by the user named in the intent, fills data_sheet, sets
	 * the count text and installs a fresh adapter and click listener. Nothing on screen changes
	 * until the response arrives; on a network error only a toast appears and the old list stays.
	 */
	public void showlistview(){
		gettoolbar("mysheet");
		tv=(TextView)findViewById(R.id.tv1);
		lv = (SwipeMenuListView) findViewById(R.id.list);
		arraySheetmusic = new ArrayList<>();
		JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(com.android.volley.Request.Method.GET, urlGetData_sheetmusic, null, response -> {
                                arraySheetmusic.clear();
                                JSONObject jsonObject;
                                // Walks the array from its last element to its first, so the list
                                // shows the server's order reversed: an answer of A, B, C is
                                // listed as C, B, A. searchlistview walks forward, so its order
                                // differs from this one.
                                for (int i = response.length() - 1; i >= 0; i--) {
                                        // Each element is parsed on its own, so a malformed
                                        // element is skipped with a toast while the rest still
                                        // load.
                                        try {
                                                jsonObject = response.getJSONObject(i);
                                                arraySheetmusic.add(new SheetMusic(
                                                        jsonObject.getInt("Id"),
                                                        jsonObject.getString("Code"),
                                                        jsonObject.getString("Title"),
                                                        jsonObject.getString("Icon"),
                                                        jsonObject.getString("Musiclink"),
                                                        jsonObject.getInt("Click"),
                                                        jsonObject.getInt("Download"),
                                                        jsonObject.getDouble("Star"),
                                                        jsonObject.getString("Updatecontent"),
                                                        jsonObject.getString("Item"),
                                                        jsonObject.getString("Category"),
                                                        jsonObject.getString("Updatetime"),
                                                        jsonObject.getString("Productlink"),
                                                        jsonObject.getString("Usefor"),
                                                        jsonObject.getString("Content"),
                                                        jsonObject.getString("Date"),
                                                        jsonObject.getDouble("Size"),
                                                        jsonObject.getString("Format"),
                                                        jsonObject.getInt("Status")));

                                        } catch (JSONException e) {
                                                e.printStackTrace();
                                                Toast.makeText(MySheetMS.this, "Lỗi 1", Toast.LENGTH_SHORT).show();
                                        }
                                }
                                // The filter below is an exact, case-sensitive comparison of each
                                // sheet's owner with this extra; the extras bundle must exist or
                                // this line throws.
                                username=getIntent().getExtras().getString("username");
                                data_sheet = new ArrayList<>();
                                if(arraySheetmusic.size()!=0){
                                        for (int i = 0; i < arraySheetmusic.size(); i++) {
                                                if(arraySheetmusic.get(i).getUsefor().equals(username)) {
                                                        HashMap<String, String> map = new HashMap<>();
                                                        map.put(KEY_ID,arraySheetmusic.get(i).getId() + "");
                                                        map.put(KEY_CODE,arraySheetmusic.get(i).getCode());
                                                        map.put(KEY_TIEUDE,arraySheetmusic.get(i).getTitle());
                                                        map.put(KEY_ICON,arraySheetmusic.get(i).getIcon());
                                                        map.put(KEY_MUSICLINK,arraySheetmusic.get(i).getMusiclink());
                                                        map.put(KEY_CLICK, arraySheetmusic.get(i).getClick() + "");
                                                        map.put(KEY_DOWLOAD, arraySheetmusic.get(i).getDownload() + "");
                                                        map.put(KEY_STAR, String.valueOf(arraySheetmusic.get(i).getStar()));
                                                        map.put(KEY_UPDATECONTENT,arraySheetmusic.get(i).getUpdatecontent());
                                                        map.put(KEY_UPDATETIME,arraySheetmusic.get(i).getUpdatetime());
                                                        map.put(KEY_CATEGORY,arraySheetmusic.get(i).getCategory());
                                                        map.put(KEY_PRODULINK,arraySheetmusic.get(i).getProductlink());
                                                        map.put(KEY_USEFOR,arraySheetmusic.get(i).getUsefor());
                                                        map.put(KEY_CONTENT,arraySheetmusic.get(i).getContent());
                                                        map.put(KEY_DATE,arraySheetmusic.get(i).getDate());
                                                        map.put(KEY_SIZE,String.valueOf(arraySheetmusic.get(i).getSize()));
                                                        map.put(KEY_FORMAT,arraySheetmusic.get(i).getFormat());
                                                        map.put(KEY_STATUS,arraySheetmusic.get(i).getStatus()+"");
                                                        map.put(KEY_ITEM, arraySheetmusic.get(i).getItem());
                                                        data_sheet.add(map);
                                                }


                                        }


                                }else{
                                        // With no sheets at all the list is emptied, so the
                                        // adapter below shows nothing and the empty-store text is
                                        // set.
                                        data_sheet.clear();
                                }
                                if(data_sheet.size()!=0) {
                                        // With three matching rows the text reads the store-has
                                        // string, then 3, then the product string in lower case.
                                        tv.setText(getString(R.string.yourstore_have)+" "+data_sheet.size()+" "+getString(R.string.product).toLowerCase());
                                }else{
                                        tv.setText("Gian hàng của bạn chưa có sản phẩm nào");
                                }
                                adapter_product= new BinderData_hobby(
                        MySheetMS.this, MySheetMS.this, data_sheet
                );
                lv.setAdapter(adapter_product);
                // The position indexes data_sheet, the same list the adapter was given, so the
                // clicked row and the extras match; the extra names are the keys the detail screen
                // is started with.
                lv.setOnItemClickListener((parent,  view,  position, id) -> {
                        Intent intent=new Intent();
                        intent.setClass (MySheetMS.this, Sheet_Music_Detail.class);
                        Bundle bundle=new Bundle();
                        bundle.putString("id",data_sheet.get(position).get(KEY_ID));
                        bundle.putString("code",data_sheet.get(position).get(KEY_CODE));
                        bundle.putString("tieude",data_sheet.get(position).get(KEY_TIEUDE));
                        bundle.putString("icon",data_sheet.get(position).get(KEY_ICON));
                        bundle.putString("musiclink",data_sheet.get(position).get(KEY_MUSICLINK));
                        bundle.putString("click",data_sheet.get(position).get(KEY_CLICK));
                        bundle.putString("download",data_sheet.get(position).get(KEY_DOWLOAD));
                        bundle.putString("star",data_sheet.get(position).get(KEY_STAR));
                        bundle.putString("updatecontent",data_sheet.get(position).get(KEY_UPDATECONTENT));
                        bundle.putString("updatetime",data_sheet.get(position).get(KEY_UPDATETIME));
                        bundle.putString("item",data_sheet.get(position).get(KEY_ITEM));
                        bundle.putString("category",data_sheet.get(position).get(KEY_CATEGORY));
                        bundle.putString("productlink",data_sheet.get(position).get(KEY_PRODULINK));
                        bundle.putString("usefor",data_sheet.get(position).get(KEY_USEFOR));
                        bundle.putString("content",data_sheet.get(position).get(KEY_CONTENT));
                        bundle.putString("date",data_sheet.get(position).get(KEY_DATE));
                        bundle.putString("size",data_sheet.get(position).get(KEY_SIZE));
                        bundle.putString("format",data_sheet.get(position).get(KEY_FORMAT));
                        bundle.putString("status",data_sheet.get(position).get(KEY_STATUS));
                        intent.putExtras(bundle);
                        startActivity(intent);
        }); },error -> {
                        Toast.makeText(MySheetMS.this, getString(R.string.no_net_connect), Toast.LENGTH_SHORT).show();
                });
		requestQueue.add(jsonArrayRequest);
		// Empties the queue's response cache after queuing, so entries stored by earlier loads are
		// dropped and later fetches of the same URL go to the network.
		requestQueue.getCache().clear();
	}
	/**
	 * Same load as showlistview, but a sheet is kept only when its lower-cased title contains the
	 * query; callers pass the query already lower-cased. The toolbar is not rebuilt, and the owner
	 * filter uses a local copy of the username extra, leaving the field untouched.
	 */
	public void searchlistview(final String search){
		tv=(TextView)findViewById(R.id.tv1);
		lv = (SwipeMenuListView) findViewById(R.id.list);
		arraySheetmusic = new ArrayList<>();
		JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(com.android.volley.Request.Method.GET, urlGetData_sheetmusic, null, response -> {
                                arraySheetmusic.clear();
                                JSONObject jsonObject;
                                // Walks forward, so search results keep the server's order.
                                for (int i = 0; i < response.length(); i++) {
                                        try {
                                                jsonObject = response.getJSONObject(i);
                                                // An empty query matches every title, so clearing
                                                // the search box lists all of the user's sheets
                                                // again.
                                                if (jsonObject.getString("Title").toLowerCase().contains(search)) {
                                                        arraySheetmusic.add(new SheetMusic(
                                                                jsonObject.getInt("Id"),
                                                                jsonObject.getString("Code"),
                                                                jsonObject.getString("Title"),
                                                                jsonObject.getString("Icon"),
                                                                jsonObject.getString("Musiclink"),
                                                                jsonObject.getInt("Click"),
                                                                jsonObject.getInt("Download"),
                                                                jsonObject.getDouble("Star"),
                                                                jsonObject.getString("Updatecontent"),
                                                                jsonObject.getString("Item"),
                                                                jsonObject.getString("Category"),
                                                                jsonObject.getString("Updatetime"),
                                                                jsonObject.getString("Productlink"),
                                                                jsonObject.getString("Usefor"),
                                                                jsonObject.getString("Content"),
                                                                jsonObject.getString("Date"),
                                                                jsonObject.getDouble("Size"),
                                                                jsonObject.getString("Format"),
                                                                jsonObject.getInt("Status")));

                                                }

                                        } catch (JSONException e) {
                                                e.printStackTrace();
                                                Toast.makeText(MySheetMS.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                                        }
                                }
                                String username=getIntent().getExtras().getString("username");
                                data_sheet = new ArrayList<>();
                                if(arraySheetmusic.size()!=0) {
                                        for (int i = 0; i < arraySheetmusic.size(); i++) {
                                                if (arraySheetmusic.get(i).getUsefor().equals(username)) {
                                                        HashMap<String, String> map = new HashMap<>();
                                                        map.put(KEY_ID, arraySheetmusic.get(i).getId() + "");
                                                        map.put(KEY_CODE, arraySheetmusic.get(i).getCode());
                                                        map.put(KEY_TIEUDE, arraySheetmusic.get(i).getTitle());
                                                        map.put(KEY_ICON, arraySheetmusic.get(i).getIcon());
                                                        map.put(KEY_MUSICLINK, arraySheetmusic.get(i).getMusiclink());
                                                        map.put(KEY_CLICK, arraySheetmusic.get(i).getClick() + "");
                                                        map.put(KEY_DOWLOAD, arraySheetmusic.get(i).getDownload() + "");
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
                                                        map.put(KEY_STATUS, arraySheetmusic.get(i).getStatus() + "");
                                                        map.put(KEY_ITEM, arraySheetmusic.get(i).getItem());
                                                        data_sheet.add(map);
                                                }


                                        }
                                }else{
                                        data_sheet.clear();
                                }

                                if(data_sheet.size()!=0) {
                                        tv.setText(getString(R.string.yourstore_have)+" "+data_sheet.size()+" "+getString(R.string.product).toLowerCase());
                                }else{


                                        tv.setText(getString(R.string.your_msstore_noproduct));
                                }
                                adapter_product= new BinderData_hobby(
                        MySheetMS.this, MySheetMS.this, data_sheet
                );
                lv.setAdapter(adapter_product);
                // Inside a lambda, this is the activity itself, so it serves as the intent's
                // context just as MySheetMS.this does in showlistview.
                lv.setOnItemClickListener((parent,  view,  position, id) -> {
                        Intent intent=new Intent();
                        intent.setClass(this, Sheet_Music_Detail.class);
                        Bundle bundle=new Bundle();
                        bundle.putString("id",data_sheet.get(position).get(KEY_ID));
                        bundle.putString("code",data_sheet.get(position).get(KEY_CODE));
                        bundle.putString("tieude",data_sheet.get(position).get(KEY_TIEUDE));
                        bundle.putString("condition",data_sheet.get(position).get("condition"));
                        bundle.putString("tempc",data_sheet.get(position).get("tempc"));
                        bundle.putString("icon",data_sheet.get(position).get(KEY_ICON));
                        bundle.putString("musiclink",data_sheet.get(position).get(KEY_MUSICLINK));
                        bundle.putString("click",data_sheet.get(position).get(KEY_CLICK));
                        bundle.putString("download",data_sheet.get(position).get(KEY_DOWLOAD));
                        bundle.putString("star",data_sheet.get(position).get(KEY_STAR));
                        bundle.putString("updatecontent",data_sheet.get(position).get(KEY_UPDATECONTENT));
                        bundle.putString("updatetime",data_sheet.get(position).get(KEY_UPDATETIME));
                        bundle.putString("category",data_sheet.get(position).get(KEY_CATEGORY));
                        bundle.putString("productlink",data_sheet.get(position).get(KEY_PRODULINK));
                        bundle.putString("usefor",data_sheet.get(position).get(KEY_USEFOR));
                        bundle.putString("content",data_sheet.get(position).get(KEY_CONTENT));
                        bundle.putString("date",data_sheet.get(position).get(KEY_DATE));
                        bundle.putString("size",data_sheet.get(position).get(KEY_SIZE));
                        bundle.putString("format",data_sheet.get(position).get(KEY_FORMAT));
                        bundle.putString("status",data_sheet.get(position).get(KEY_STATUS));
                        bundle.putString("item",data_sheet.get(position).get(KEY_ITEM));
                        intent.putExtras(bundle);
                        startActivity(intent);
        }); },error -> {
                        Toast.makeText(MySheetMS.this, "Không tải được dữ liệu, kiểm tra kết nối internet", Toast.LENGTH_SHORT).show();
                });
		// A search still in flight is dropped, so an older query's answer cannot replace this one's.
		requestQueue.cancelAll("search");
		// The tag set here is what the cancelAll call above matches on the next keystroke.
		jsonArrayRequest.setTag("search");
		requestQueue.add(jsonArrayRequest);
		requestQueue.getCache().clear();
	}
	
	/**
	 * Applies the stored theme color to the status bar and the action bar, then replaces the title
	 * with a custom view whose text is the string resource named by the argument, upper-cased and
	 * set in a serif face.
	 */
	private void gettoolbar(String tieude){
		dbcolor=new Database_color(MySheetMS.this);
		dbcolor.open();
		if(dbcolor.getData()!=""){
			// When the color table has data, the color id stored under getidmax() - 1 is used;
			// otherwise the default blue text color.
			colortoolbar=dbcolor.getcd(dbcolor.getidmax()-1);
			
		}else{colortoolbar=R.color.text_blue;}
		dbcolor.close();
		
		
		Window window = getWindow();
		// clear FLAG_TRANSLUCENT_STATUS flag:
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		// tô màu status bar cho từng trang:
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		// setStatusBarColor exists only from Lollipop on, so older devices keep their own status
		// bar color.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			window.setStatusBarColor(ContextCompat.getColor(this, colortoolbar));
		}
		
		// The same color resource serves as the action bar's background drawable.
		android.graphics.drawable.Drawable actionBarBackground=getResources().getDrawable(colortoolbar);
		abar.setBackgroundDrawable(actionBarBackground);
		
		
		LayoutInflater layoutInflater = getLayoutInflater();
		View customNavigationView = layoutInflater.inflate(R.layout.action_bar_home, null);
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		TextView tv=(TextView)customNavigationView.findViewById(R.id.actionbar_textview);
		// getIdentifier returns 0 when no string resource has the given name, and getString(0)
		// then throws, so callers must pass an existing resource name such as mysheet.
		String ss = "<font face=\"serif\">"+getString(getResources().getIdentifier(tieude, "string", getPackageName())).toUpperCase()+"</font>";
		tv.setText(Html.fromHtml(ss));
		abar.setCustomView(customNavigationView, params);
		
		abar.setDisplayShowCustomEnabled(true);
		abar.setDisplayShowTitleEnabled(false);
		abar.setIcon(R.color.colorPrimary);
		abar.setHomeButtonEnabled(true);
		
	}
	// tạo menu
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_myshop, menu);
		
		// The search view takes its searchable setup from this activity's component and reports
		// every text change to the listener below.
		SearchManager searchmanager= (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		MenuItem searchitem= menu.findItem(R.id.search);
		SearchView searchview= (SearchView) searchitem.getActionView();
		searchview.setSearchableInfo(searchmanager.getSearchableInfo(getComponentName()));
		searchview.setQueryHint(getString(R.string.search));
		searchview.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String s) {
				
				// Returning false leaves submit to the SearchView's default handling; the results
				// already follow the typed text.
				return false;
			}
			@Override
			public boolean onQueryTextChange(String s) {
				// Every keystroke queues a new fetch of the whole sheet list; the tag cancelling
				// in searchlistview drops any earlier search still pending.
				searchlistview(s.toLowerCase());
				return true;
			}
		});
		return true;
	}
	/**
	 * Routes the up arrow to onBackPressed, so it gets the same slide animation as the system back
	 * key; other items go to the default handling.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {

		// handle arrow click here
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
	public void onBackPressed() {
		super.onBackPressed();
		// The transition override comes after super.onBackPressed, which starts finishing the
		// screen, so this screen slides out to the right as the previous one slides in from the
		// left.
		overridePendingTransition(R.anim.slide_in_from_left,R.anim.slide_out_to_right);
	}
	
	/**
	 * Gives each row a delete action and an edit action, each 200 pixels wide with icon and title,
	 * and dispatches taps to ClickDeleteProduct or EditProduct. The creator runs for each row, so
	 * each row gets its own two items.
	 */
	private void setSwipeListView() {
		// step 1. create a MenuCreator

		SwipeMenuCreator creator = menu -> {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(MySheetMS.this);
                // set item background
                deleteItem.setBackground(new ColorDrawable(getResources().getColor
                        (R.color.text_red)));
                // set item width
                deleteItem.setWidth(200);
                // set item icon
                deleteItem.setIcon(R.drawable.ic_bin);
                // The title doubles as the action's identity: the click listener compares it with
                // the delete and edit strings, so these two must stay distinct.
                deleteItem.setTitle(R.string.delete);
                deleteItem.setTitleSize(14);
                deleteItem.setTitleColor(getResources().getColor(R.color.text_grey));
                menu.addMenuItem(deleteItem);

                SwipeMenuItem editItem = new SwipeMenuItem(MySheetMS.this);
                editItem.setBackground(new ColorDrawable(getResources().getColor(R.color.text_red)));
                editItem.setWidth(200);
                editItem.setIcon(R.drawable.ic_edit);
                editItem.setTitle(R.string.edit);
                editItem.setTitleSize(14);
                editItem.setTitleColor(getResources().getColor(R.color.text_grey));
                menu.addMenuItem(editItem);
        };
		adapter_product= new BinderData_hobby(
                MySheetMS.this, MySheetMS.this, data_sheet
        );
		// set creator
		lv.setMenuCreator(creator);
		// step 2. listener item click event
		lv.setOnMenuItemClickListener((position, menu, index) -> {
                // thao tác với Danh sách sản phẩm
                String title = menu.getMenuItem(index).getTitle();
                // Dispatch is by title text, not by index, so reordering the two items does not
                // change which action runs.
                if (title.equals(getString(R.string.delete))) {
                        ClickDeleteProduct (position);
                } else if (title.equals(getString(R.string.edit))) {
                        EditProduct(position);
                }
                return true;
        });
		
	}
	
	/**
	 * Asks for confirmation in a non-cancelable dialog that only its two buttons close. Confirming
	 * queues the delete, a category count decrement and renames of the sheet's hosted files as
	 * separate requests with no ordering between them, then closes the dialog at once.
	 */
	public void ClickDeleteProduct(final int position){
		
		AlertDialog.Builder builder = new AlertDialog.Builder (this);
		builder.setTitle (R.string.deleteornot);
		builder.setIcon (R.drawable.erase1);
		builder.setCancelable(false);
		
		View viewInflated = LayoutInflater.from(this).inflate(R.layout.input_user_name, null);
		builder.setView (viewInflated);
		final AlertDialog dialog = builder.create ();
		dialog.getWindow ().getAttributes ().windowAnimations = R.style.Animations_SmileWindow;
		dialog.show();
		final Button btOkay =viewInflated.findViewById(R.id.button_deleteall);
		btOkay.setText(R.string.delete);
		btOkay.setAllCaps(true);
		btOkay.setOnClickListener(v -> {
                // Read into a final local now, because the menu response runs later, after the
                // delete's reload may already have replaced data_sheet and shifted positions. The
                // other reads in this handler run before any response, since Volley delivers
                // responses on the main thread after this handler returns.
                final String categoryOfSheet = data_sheet.get(position).get(KEY_CATEGORY);
                DeleteProduct(data_sheet.get(position).get(KEY_CODE));
                arrayMenu = new ArrayList<>();
                // Fetches the categories to find the one this sheet belonged to and post its count
                // minus one; a category with amount 7 is posted as 6.
                JsonArrayRequest jsonArrayRequest1 = new JsonArrayRequest(com.android.volley.Request.Method.GET, urlGetData_menu, null, response -> {
                                arrayMenu.clear();
                                JSONObject jsonObject ;
                                for (int i = 0; i < response.length(); i++) {
                                        try {
                                                jsonObject = response.getJSONObject(i);
                                                arrayMenu.add(new MenuSP(
                                                        jsonObject.getInt("Id"),
                                                        jsonObject.getString("Category"),
                                                        jsonObject.getInt("Amount"),
                                                        jsonObject.getString("Imagelink"),
                                                        jsonObject.getString("Item")));

                                        } catch (JSONException e) {
                                                e.printStackTrace();
                                                Toast.makeText(MySheetMS.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                                        }
                                }
                                // Stays -1 when no category name matches, and then no count update
                                // is sent; the first match wins.
                                int index=-1;
                                if(arrayMenu.size()!=0) {
                                        for (int i = 0; i < arrayMenu.size(); i++) {
                                                if (arrayMenu.get(i).getCategory().equals(categoryOfSheet)) {
                                                        index = i;
                                                        break;
                                                }
                                        }
                                }

                                if (index != -1)
                                        Update_productamount(urlUpdate_productamount, arrayMenu.get(index).getId(),arrayMenu.get(index).getAmount()-1);
                        }, error -> {
                                Toast.makeText(MySheetMS.this, getString(R.string.no_net_connect), Toast.LENGTH_SHORT).show();
                        });
                requestQueue.add(jsonArrayRequest1);
                requestQueue.getCache().clear();

                final String imagelink=data_sheet.get(position).get(KEY_PRODULINK);
                // Only files hosted on the app's own server are renamed: the last path segment is
                // kept and gets a delete_ prefix inside the user's folder, so a link ending in
                // /song.pdf turns Account/<username>/song.pdf into
                // Account/<username>/delete_song.pdf.
                if(imagelink.contains(getString(R.string.mainlink))) {
                        int i = imagelink.lastIndexOf('/');
                        String link1 = "Account/" + username + "/" + imagelink.substring(i + 1);
                        String link = "Account/" + username + "/delete_" + imagelink.substring(i + 1);
                        RenameProductFile(link1, link);
                }
                final String imagelinkmusic=data_sheet.get(position).get(KEY_MUSICLINK);
                // The audio link gets the same treatment, independently of the sheet link.
                if(imagelinkmusic.contains(getString(R.string.mainlink))) {
                        int i2 = imagelinkmusic.lastIndexOf('/');
                        String link12 = "Account/" + username + "/" + imagelinkmusic.substring(i2 + 1);
                        String link2 = "Account/" + username + "/delete_" + imagelinkmusic.substring(i2 + 1);
                        RenameProductFile(link12, link2);
                }

                // Closes without waiting for any response; the outcomes show only as toasts and as
                // the delete's list reload.
                dialog.cancel();
        });
		final Button btExit =viewInflated.findViewById(R.id.button_exit);
		btExit.setText(R.string.exit);
		btExit.setAllCaps(true);
		btExit.setOnClickListener(v -> dialog.cancel());
	}

	/**
	 * Opens a full-screen dialog to change the sheet's title, introduction, category, sheet file
	 * and audio link. It also sets the fields sp1, the two progress bars, textView2, textView4,
	 * urluploadfile, urluploadmusic, file_size_product and typefile, which the picker result and
	 * the upload callbacks read later, so uploads work only from within this dialog.
	 */
	private void EditProduct(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style
				.Theme_Material_Light_NoActionBar_Fullscreen);
		builder.setTitle(R.string.edit);
		builder.setIcon(R.drawable.edit);
		builder.setCancelable(true);

		View viewInflated = LayoutInflater.from(this).inflate(R.layout.edit_sheetmusic, null);

		builder.setView(viewInflated);
		final AlertDialog dialog = builder.create();
		dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
		dialog.show();
		// Original title, kept so the submit can tell whether the title changed.
		final String oldtieude = data_sheet.get(position).get(KEY_TIEUDE);
		sp1 = (Spinner) viewInflated.findViewById(R.id.sp1);
		progressBar1 = (ProgressBar) viewInflated.findViewById(R.id.progressBar1);
		progressBar2=(ProgressBar)viewInflated.findViewById(R.id.progressBar2);
		arrayMenu= new ArrayList<>();
		// An array holding an array, so the menu response lambda can swap in a sized inner array
		// while the variable stays effectively final; the submit then reads icon links from it by
		// spinner position.
		String[][] imagelink= new String[1][1];
		JsonArrayRequest jsonArrayRequest1 = new JsonArrayRequest(com.android.volley.Request.Method.GET, urlGetData_menu, null, response -> {
                        arrayMenu.clear();
                        JSONObject jsonObject;
                        for (int i = 0; i < response.length(); i++) {
                                try {
                                        jsonObject = response.getJSONObject(i);
                                        // Only categories whose Item equals this fixed label are
                                        // kept, so spinner positions, arrayMenu indices and
                                        // imagelink indices all line up.
                                        if(jsonObject.getString("Item").equals("Sheet nhạc")) {
                                                arrayMenu.add(new MenuSP(
                                                        jsonObject.getInt("Id"),
                                                        jsonObject.getString("Category"),
                                                        jsonObject.getInt("Amount"),
                                                        jsonObject.getString("Imagelink"),
                                                        jsonObject.getString("Item")));
                                        }
                                } catch (JSONException e) {
                                        e.printStackTrace();
                                        Toast.makeText(MySheetMS.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                                }
                        }
                        // Defaults to the first entry when the sheet's category is not among the
                        // fetched ones.
                        int index=0;
                        category = data_sheet.get(position).get(KEY_CATEGORY);
                        String[] categories;
                        if(arrayMenu.size()!=0){
                                categories = new String[arrayMenu.size()];
                                imagelink[0] = new String[arrayMenu.size()];
                                for(int i=0;i<arrayMenu.size();i++){
                                        categories[i]=arrayMenu.get(i).getCategory();
                                        imagelink[0][i]=arrayMenu.get(i).getImagelink();
                                        // Inside this lambda this is the activity, so
                                        // this.category is the field; when names repeat, the last
                                        // match is selected.
                                        if (arrayMenu.get(i).getCategory().equals(this.category)) index = i;
                                }
                        }else{
                                // An empty list leaves the spinner without a selection, which the
                                // submit catches through getSelectedItem returning null.
                                categories = new String[0];
                                Toast.makeText(MySheetMS.this, getString(R.string.empty), Toast.LENGTH_SHORT).show();
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                                android.R.layout.simple_spinner_item, categories);
                        adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                        sp1.setAdapter(adapter);
                        sp1.setSelection(index);
                        MySheetMS.this.category = data_sheet.get(position).get(KEY_CATEGORY);
                }, error -> {
                        Toast.makeText(MySheetMS.this, getString(R.string.no_net_connect), Toast.LENGTH_SHORT).show();
                });
		requestQueue.add(jsonArrayRequest1);

		// Status text for the sheet file: "Link: ..." at rest, percentages and loading messages
		// during upload, and the success string after it. The upload buttons read this text to
		// decide whether a new upload may start.
		textView2 = (TextView) viewInflated.findViewById(R.id.tv2);
		final TextView textView5 = (TextView) viewInflated.findViewById(R.id.tv7);
		final EditText ed1 = (EditText) viewInflated.findViewById(R.id.ed1);
		final EditText ed3 = (EditText) viewInflated.findViewById(R.id.ed3);
		final String value3 = data_sheet.get(position).get(KEY_CONTENT);
		ed1.setText(data_sheet.get(position).get(KEY_TIEUDE));
		ed3.setText(value3);
		
		Button Upload_Sheet = (Button) viewInflated.findViewById(R.id.button_upload_sheet);
		urluploadfile=data_sheet.get(position).get(KEY_PRODULINK);
		// The size string came from String.valueOf of a double, so it parses back here.
		file_size_product=Double.parseDouble(data_sheet.get(position).get(KEY_SIZE));
		typefile=data_sheet.get(position).get(KEY_FORMAT);
		textView2.setText("Link: "+urluploadfile);
		Upload_Sheet.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty title blocks the upload, because the title names the local copy.
				if (ed1.getText().toString().equals("")) {
					Toast.makeText(MySheetMS.this, getString(R.string.warning14), Toast.LENGTH_LONG).show();
				} else {
					String ss = textView2.getText().toString();
					// An upload starts only when the status shows success or a link, which rules
					// out the percentage, loading and too-large messages.
					if (!ss.equals(getString(R.string.success)) && !ss.contains("Link: ")) {
						Toast.makeText(MySheetMS.this, getString(R.string.warning21), Toast.LENGTH_LONG).show();
					} else {
						uploadCode = 1;
						tieude = ed1.getText().toString();
						// If removeAccent returns " Moon River ", trimming and replacing spaces
						// give Moon_River, which goes into the local file name.
						tieude = VNCharacterUtils.removeAccent(tieude).trim().replace(" ", "_");
						// upload file
						requestMultiplePermissions();
						// The picker opens right after the permission request, without waiting for
						// its answer.
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_GET_CONTENT);
						// Any file type is accepted here; the size limit is applied when the
						// result comes back.
						intent.setType("*/*");
						startActivityForResult(intent, READ_FILE_CODE);
					}
				}
			}
		});
		Button linksheet=(Button)viewInflated.findViewById(R.id.button_linksheet);
		linksheet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Lets the user enter a product link, format and size by hand instead of uploading
				// a file.
				AlertDialog.Builder builder = new AlertDialog.Builder(MySheetMS.this);
				builder.setTitle(R.string.linkproduct);
				builder.setIcon(R.drawable.linkfile);
				builder.setCancelable(true);
				
				View viewInflated = LayoutInflater.from(MySheetMS.this).inflate(R.layout.insert_linkproduct, null);
				builder.setView(viewInflated);
				final AlertDialog dialog = builder.create();
				dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
				dialog.show();
				final TextView tv3 = (TextView) viewInflated.findViewById(R.id.tv3);
				final TextView tv4 = (TextView) viewInflated.findViewById(R.id.tv4);
				final EditText ed5 = (EditText) viewInflated.findViewById(R.id.ed1);
				final EditText ed6 = (EditText) viewInflated.findViewById(R.id.ed2);
				final EditText ed7 = (EditText) viewInflated.findViewById
						(R.id.ed3);
				ed5.setText(data_sheet.get(position).get(KEY_PRODULINK));
				ed6.setText(data_sheet.get(position).get(KEY_FORMAT));
				ed7.setText(data_sheet.get(position).get(KEY_SIZE));
				
				final Button insertlink = (Button) viewInflated.findViewById(R.id.button_insertlink);
				insertlink.setAllCaps(true);
				// Checks run in order: empty link, empty format, empty size, then a link shorter
				// than 8 characters, whose warning goes to tv3 instead of tv4. typefile takes the
				// typed format before the checks, so a rejected entry still changes it.
				insertlink.setOnClickListener(v1 -> {
                                                String value5 = ed5.getText().toString();
                                                typefile = ed6.getText().toString();
                                                String value7 = ed7.getText().toString();
                                                if (value5.equals("")) {
                                                        tv4.setText(R.string.warning15);
                                                } else if (typefile.equals("")) {
                                                        tv4.setText(R.string.warning17);
                                                } else if (value7.equals("")) {
                                                        tv4.setText(R.string.warning18);
                                                } else if (value5.length() < 8) {
                                                        tv3.setText(R.string.warning16);
                                                } else {
                                                        try {
                                                                // A comma decimal is accepted: 1,5 becomes 1.5 MB. A
                                                                // non-number shows the size warning and keeps the
                                                                // dialog open.
                                                                file_size_product = Double.parseDouble(value7.replace(',', '.'));
                                                        } catch (NumberFormatException e) {
                                                                tv4.setText(R.string.warning18);
                                                                return;
                                                        }
                                                        urluploadfile = value5;
                                                        dialog.cancel();
                                                        // The text starts with "Link: ", so the upload
                                                        // buttons still accept a later upload.
                                                        textView2.setText("Link: " + value5 + "\n "+getString(R.string.fileformat)+": " + typefile + "\n "+getString(R.string.filesize)+": " + value7 + " MB");
                                                }


                });
				final Button btExit =viewInflated.findViewById(R.id.button_exit);
				btExit.setText(R.string.exit);
				btExit.setAllCaps(true);
				btExit.setOnClickListener(v12 -> dialog.cancel());
			}
		});
		
		
		textView4 = (TextView) viewInflated.findViewById(R.id.tv4);
		// The audio link starts as the row's stored link.
		urluploadmusic=data_sheet.get(position).get(KEY_MUSICLINK);
		textView4.setText("Link: "+urluploadmusic);
		
		Button Upload_Music = (Button) viewInflated.findViewById(R.id.button_upload_music);
		Upload_Music.setOnClickListener(v -> {
                if (ed1.getText().toString().equals("")) {
                        Toast.makeText(MySheetMS.this, getString(R.string.warning14), Toast.LENGTH_LONG).show();
                } else {
                        String ss = textView4.getText().toString();
                        // Same gate as the sheet upload, but a blocked tap shows no message.
                        if (!ss.equals(getString(R.string.success)) && !ss.contains("Link: ")) {

                        } else {
                                uploadCode = 2;
                                tieude = ed1.getText().toString();
                                tieude = VNCharacterUtils.removeAccent(tieude).trim().replace(" ", "_");
                                // upload file
                                requestMultiplePermissions();
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                // Only audio types and openable streams, offered through a chooser
                                // titled with the select-file string.
                                intent.setType("audio/*");
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                startActivityForResult(Intent.createChooser(intent, getString(R.string.select_file_toupload)), READ_FILE_CODE);
                        }
                }
        });
		Button linkmusic= (Button)viewInflated.findViewById(R.id.button_linkmusic);
		// Lets the user type an audio link by hand; only its length is checked, at least 8
		// characters.
		linkmusic.setOnClickListener(v -> {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(MySheetMS.this);
                builder1.setTitle(R.string.linkproduct);
                builder1.setIcon(R.drawable.linkfile);
                builder1.setCancelable(true);

                View viewInflated1 = LayoutInflater.from(MySheetMS.this).inflate(R.layout.insert_link_music, null);
                builder1.setView(viewInflated1);
                final AlertDialog dialog1 = builder1.create();
                dialog1.show();
                final TextView tv4 = (TextView) viewInflated1.findViewById(R.id.tv4);
                final EditText ed5 = (EditText) viewInflated1.findViewById(R.id.ed1);
                final Button insertlink = (Button) viewInflated1.findViewById(R.id.button_insertlink);
                insertlink.setAllCaps(true);
                insertlink.setOnClickListener(v1 -> {
                                String value5 = ed5.getText().toString();
                                if (value5.equals("")) {
                                        tv4.setText(R.string.warning15);
                                } else if (value5.length() < 8) {
                                        tv4.setText(R.string.warning16);
                                } else {
                                        urluploadmusic = value5;
                                        dialog1.cancel();
                                        textView4.setText("Link: " + value5);
                                }
                });
                final Button btExit =viewInflated1.findViewById(R.id.button_exit);
                btExit.setText(R.string.exit);
                btExit.setAllCaps(true);
                btExit.setOnClickListener(v12 -> dialog1.cancel());
        });
		arrayUserAccount = new ArrayList<>();
		// Refreshes arrayUserAccount in the background while the dialog is open.
		GetData_useraccount(urlGetData_useraccount);
		Button button_edit = (Button) viewInflated.findViewById(R.id.button_edit);
		button_edit.setAllCaps(true);
		// Submit: renames hosted files if the product link changed, works out which parts changed
		// for the history line, validates, posts the update, moves the category count and closes
		// the dialog.
		button_edit.setOnClickListener(v -> {
                // No selection means the category list is empty or has not arrived yet; the submit
                // stops and says so.
                if (sp1.getSelectedItem() == null) {
                        textView5.setText(getString(R.string.categories) + ": " + getString(R.string.empty));
                        return;
                }
                urluploadoldfile=data_sheet.get(position).get(KEY_PRODULINK);
                // When the product link changed, the old hosted file gets an oldfilesp_ prefix and
                // the new hosted file an update_ prefix, and urluploadfile is rewritten to the
                // renamed file's address under FreeSheetMusic; a new file ending in /x.pdf is
                // stored as Account/<username>/update_x.pdf.
                if (!urluploadoldfile.equals(urluploadfile)) {
                        if (urluploadoldfile.contains(getString(R.string.mainlink))) {
                                int k = urluploadoldfile.lastIndexOf('/');
                                String oldlink="Account/" + username + "/" + urluploadoldfile.substring(k + 1);
                                String newlink = "Account/" + username + "/oldfilesp_" + urluploadoldfile.substring(k + 1);
                                RenameProductFile(oldlink, newlink);
                        }
                        if (urluploadfile.contains(getString(R.string.mainlink))) {
                                int j = urluploadfile.lastIndexOf('/');
                                String newfile1 = "Account/" + username + "/" + urluploadfile.substring(j + 1);
                                String newfile2 = "Account/" + username + "/update_" + urluploadfile.substring(j + 1);
                                RenameProductFile(newfile1, newfile2);
                                urluploadfile = "https://" + getString(R.string.mainlink) + "/FreeSheetMusic/" + newfile2;
                        }
                }
                String value1 = ed1.getText().toString();
                String value4 = ed3.getText().toString();
                String value5 = sp1.getSelectedItem().toString();
                String updatecontent = "";
                String icon = "";
                // A category change also takes that category's icon from imagelink by spinner
                // position; otherwise the row's icon is kept.
                if (!value5.equals(category)) {
                        updatecontent += getString(R.string.categories).toLowerCase() + ", ";
                        icon = imagelink[0][sp1.getSelectedItemPosition()];
                        Toast.makeText(MySheetMS.this, "icon:" + icon, Toast.LENGTH_LONG).show();
                } else {
                        icon = data_sheet.get(position).get(KEY_ICON);
                }
                if (!value1.equals(oldtieude)) {
                        updatecontent += getString(R.string.td) + ", ";
                }
                // urluploadfile may already carry the update_ prefix here, so any new hosted file
                // counts as a changed product file.
                if (!urluploadfile.equals(urluploadoldfile)) {
                        updatecontent += getString(R.string.productfile) + ", ";
                }
                if (!value4.equals(value3)) {
                        updatecontent += getString(R.string.intro_sheet) + ", ";
                }

                // When nothing changed, nothing is posted; otherwise an empty title, an empty
                // introduction or an introduction over 2500 characters each stop the submit with a
                // message.
                if (updatecontent.equals(""))
                        Toast.makeText(MySheetMS.this, getString(R.string.notupdated_anycontent), Toast.LENGTH_LONG).show();
                else if (value1.equals("")) {
                        textView5.setText(R.string.warning8);
                } else if (value4.equals("")) {
                        textView5.setText(R.string.warning10);
                } else if (value4.length() > 2500) {
                        textView5.setText(R.string.warning19);
                } else {
                        textView5.setText("");
                        Calendar c;
                        c = Calendar.getInstance();
                        int hour = c.get(Calendar.HOUR_OF_DAY);
                        int minute = c.get(Calendar.MINUTE);
                        int day = c.get(Calendar.DATE);
                        // Calendar.MONTH counts from 0, hence the + 1.
                        int month = c.get(Calendar.MONTH) + 1;
                        int year = c.get(Calendar.YEAR);
                        String check_updatecontent = data_sheet.get(position).get(KEY_UPDATECONTENT);
                        String news = "- "+getString(R.string.date)+" " + day + "/" + month + "/" + year + ", " + hour + "h" + minute + " cập nhật: ";
                        // updatecontent ends with a comma and a space; cutting at its last comma
                        // drops that tail, so "a, b, " becomes "a, b".
                        int end = updatecontent.lastIndexOf(",");
                        // The new line is added after the stored history, separated by a line
                        // break when history already exists.
                        if (check_updatecontent.equals("")) {
                                updatecontent = check_updatecontent + news + updatecontent.substring(0, end);
                        } else {
                                updatecontent = check_updatecontent + "\n" + news + updatecontent.substring(0, end);
                        }
                        Toast.makeText(MySheetMS.this, updatecontent, Toast.LENGTH_LONG).show();

                        int pos5 = sp1.getSelectedItemPosition();
                        String updatetime = "- "+getString(R.string.update)+": " + hour + "h" + minute + ", "+getString(R.string.date)+" " + day + "/" + month + "/" + year;
                        // Status is always posted as 1, and the audio link is whatever
                        // urluploadmusic holds, changed or not.
                        Update_productinfo(urlUpdate_sheetmusicinfo, data_sheet.get(position).get(KEY_ID), value1, icon, updatecontent, value5, urluploadmusic, urluploadfile, value4, updatetime, file_size_product, typefile, 1);
                        // The chosen category's count goes up by one and the old one's down by
                        // one, using amounts fetched when the dialog opened: moving from a
                        // category at 5 to one at 2 posts 3 and 4. The old category is found by
                        // its last name match.
                        if (!value5.equals(category)) {
                                int index1 = -1;
                                if (arrayMenu.size() != 0) {
                                        for (int i = 0; i < arrayMenu.size(); i++) {
                                                if (arrayMenu.get(i).getCategory().equals(category))
                                                        index1 = i;
                                        }
                                }
                                Update_productamount(urlUpdate_productamount, arrayMenu.get(pos5).getId(), arrayMenu.get(pos5).getAmount() + 1);
                                if (index1 != -1)
                                        Update_productamount(urlUpdate_productamount, arrayMenu.get(index1).getId(), arrayMenu.get(index1).getAmount() - 1);
                        }
                        // Cleared so a later dialog starts from its own row's link.
                        urluploadfile = "";
                        dialog.cancel();
                }


        });
		
		final Button btExit =viewInflated.findViewById(R.id.button_exit);
		btExit.setText(R.string.exit);
		btExit.setAllCaps(true);
		btExit.setOnClickListener(v -> dialog.cancel());
	}
	/**
	 * Posts all edited fields as a form; whatever the answer says, the list reloads so it shows
	 * the server's current state.
	 */
	private void Update_productinfo(String url, final String id, final String title, final String icon, final String updatecontent, final String category, final String musiclink, final String productlink, final String content, final String updatetime, final double size, final String format, final int status) {
		StringRequest strRequest = new StringRequest(com.android.volley.Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String strRes) {
						// Only a body that trims to exactly success counts as success.
						if (strRes.trim().equals("success")) {
							Toast.makeText(MySheetMS.this, getString(R.string.update)+" "+getString(R.string.inf).toLowerCase()+" "+getString(R.string.succsess)+"!", Toast.LENGTH_SHORT).show();
							
						} else {
							Toast.makeText(MySheetMS.this, 
									getString(R.string.error)+" "+getString(R.string.update).toLowerCase()+" "+getString(R.string.inf).toLowerCase(), 
									Toast.LENGTH_SHORT).show();
						}
						// The list reloads once the update has answered, so it shows the edited sheet.
						showlistview();
					}
				}, error -> {
                        Toast.makeText(MySheetMS.this, getString(R.string.error)+":" + error.toString(), Toast.LENGTH_SHORT).show();
                        Log.d("AAA", "Lỗi!\n" + error.toString());

                })
		{
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Id", id);
				params.put("Title", title);
				params.put("Icon", icon);
				params.put("Updatecontent", updatecontent);
				params.put("Category", category);
				params.put("Musiclink", musiclink);
				params.put("Productlink", productlink);
				params.put("Content", content);
				params.put("Updatetime", updatetime);
				// Numbers go as their Java string forms, so a size of 1.5 MB is sent as 1.5 and
				// status 1 as 1.
				params.put("Size", String.valueOf(size));
				params.put("Format", format);
				params.put("Status", String.valueOf(status));
				return params;
			}
			
		};
		requestQueue.add(strRequest);
		requestQueue.getCache().clear();
	}

	/**
	 * Handles the picker's result only on RESULT_OK, so a cancelled pick changes nothing;
	 * uploadCode, set by the button that opened the picker, decides which file kind and size limit
	 * apply.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Uri uri = data.getData();
			switch (uploadCode) {
				case 1:
					// The picked content is copied to a local file named with the sheet prefix,
					// the normalized title, a timestamp and the original extension.
					String filepath = getFilePathFromURI(MySheetMS.this, uri, "","sheetmusic_sheet_"+tieude);
					Log.d("filepath", filepath);
					File file = new File(filepath);
					long file_size = file.length();
					// Bytes become megabytes rounded to two decimals: 1,053,000 bytes is 1.0042
					// MB, which times 100 rounds to 100, giving 1.0 and passing the limit;
					// 1,572,864 bytes gives 1.5 and is refused.
					Double sp=(double) Math.round((double)file_size / (double)1048576 * 100) / 100;
					// Sheet files are limited to 1 MB after rounding; a refused file leaves its
					// message in textView2, and the upload gate then blocks on that text.
					if(sp>1){
						Toast.makeText(MySheetMS.this, getString(R.string.notupload_because_sizetoolarge)+" 1MB.", Toast.LENGTH_LONG).show();
						textView2.setText(getString(R.string.notupload_because_sizetoolarge)+" 1MB.");
					}else {
						file_size_product = sp;
						Log.i("GifHeaderParser", "Size sp: " + file_size_product);
						Toast.makeText(MySheetMS.this, getString(R.string.filesize)+": " + file_size_product + " MB", Toast.LENGTH_LONG).show();
						uploadPDFfile(uri, filepath, progressBar1);
					}
					break;
				case 2:
					String filepath2 = getFilePathFromURI(MySheetMS.this, uri, "","sheetmusic_music_"+tieude);
					Log.d("filepath", "");
					File file2 = new File(filepath2);
					long file_size2 = file2.length();
					Double sp2=(double) Math.round((double)file_size2 / (double) 1048576 * 100) / 100;
					// Audio files are limited to 15 MB after the same rounding.
					if(sp2>15){
						Toast.makeText(MySheetMS.this, getString(R.string.notupload_because_sizetoolarge)+" 15MB.", Toast.LENGTH_LONG).show();
						textView4.setText(getString(R.string.notupload_because_sizetoolarge)+" 15MB.");
					}else{
						file_size_music=sp2;
						Log.i("GifHeaderParser", "Size sp: " + file_size_music);
						Toast.makeText(MySheetMS.this,getString(R.string.filesize)+": " + file_size_music + " MB", Toast.LENGTH_LONG).show();
						uploadPDFfile(uri, filepath2, progressBar2);
					}
					break;
			}
		}
	}

	/**
	 * Turns a document URI into a file path through MediaStore images: a document id such as
	 * image:42 splits into two parts, and 42 selects the row whose data column holds the path. Ids
	 * that do not split into exactly two parts give an empty string; other URIs return their own
	 * path.
	 */
	public String getFilePathimage(Context context, Uri uri) {
		String path = "";
		if (DocumentsContract.isDocumentUri (context, uri)) {
			String[] parts = DocumentsContract.getDocumentId(uri).split(":");
			if (parts.length == 2) {
				String id = parts[1];
				String[] projection = {MediaStore.Images.Media.DATA};
				String selection = MediaStore.Images.Media._ID + "=?";
				String[] selectionArgs = {id};
				Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				Cursor cursor = context.getContentResolver().query(contentUri, projection, selection, selectionArgs, null);
				int columnIndex = cursor.getColumnIndex(projection[0]);
				// An id with no matching row leaves the path empty.
				if (cursor.moveToFirst()) {
					path = cursor.getString(columnIndex);
				}
				cursor.close();
			}
		} else {
			path = uri.getPath();
		}
		return path;
	}

	/**
	 * Copies the content behind a URI into a new file in the app folder and returns its absolute
	 * path. With an empty imagename the name comes from the URI's last path segment and only its
	 * extension is kept, the base name being codepath plus a timestamp. Returns null when no name
	 * can be found.
	 */
	public static String getFilePathFromURI(Context context, Uri contentUri, String imagename,String codepath) {
		if (imagename.equals("")) {
			imagename = getFileName(contentUri);
		}
		String ext = "";
		File folder = new File(Environment.getExternalStorageDirectory() + IMAGE_DIRECTORY);
		// Creates the folder and any missing parents on first use.
		if (!folder.exists())
			folder.mkdirs();
		if (!TextUtils.isEmpty(imagename)) {
			int index = imagename.lastIndexOf(".");
			int lastindex = imagename.length();
			// An extension needs a dot that is not the last character: score.PDF gives .pdf, while
			// score and score. give none, raise the unknown-format toast and save the file without
			// an extension.
			if (index != -1 && index != lastindex - 1) {
				ext = imagename.substring(index).toLowerCase();
			}
			if (index == -1 || index == lastindex - 1) {
				Toast.makeText(context, context.getString(R.string.uploadfile_unknownformat), Toast.LENGTH_LONG).show();
			}
			Calendar cal = Calendar.getInstance();
			// No padding is added: hour 9, minute 5, day 3 and month 3 give _9h5_3d3m, followed by
			// the year and y. Two picks with the same title in the same minute share this name.
			String date_created = "_" + cal.get(Calendar.HOUR_OF_DAY) + "h" + cal.get(Calendar.MINUTE) +
					"_" + cal.get(Calendar.DATE) + "d" +
					(cal.get(Calendar.MONTH) + 1) + "m" + cal.get(Calendar.YEAR)+"y";
			File file = new File(folder + File.separator +codepath+date_created+ ext);
			// Opening in rw mode creates the file if it is absent; its length exceeds 1 MB only
			// when a same-named file is already there, and then a toast warns without stopping the
			// copy.
			try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
				long m = f.length();
				if (m > 1048576) {
					Toast.makeText(context,context.getString(R.string.file_exceeds_size), Toast.LENGTH_LONG).show();
				}
			} catch (IOException e) {
				Log.e("GifHeaderParser", "writeToFile()", e);
			}
			// copy overwrites the file from its start; if the copy fails the file is deleted, but
			// its path is still returned.
			copy(context, contentUri, file);
			return file.getAbsolutePath();
		}
		return null;
	}
	
	/**
	 * Returns the text after the last slash of the URI's path, null for a null URI or a path
	 * without a slash, and an empty name for a trailing slash.
	 */
	public static String getFileName(Uri uri) {
		if (uri == null) return null;
		String fileName = null;
		String path = uri.getPath();
		int cut = path.lastIndexOf('/');
		if (cut != -1) {
			fileName = path.substring(cut + 1);
		}
		return fileName;
	}

	/**
	 * Streams the URI's content into dstFile; any failure, including a null input stream, deletes
	 * dstFile so no partial or empty copy is left.
	 */
	public static void copy(Context context, Uri srcUri, File dstFile) {
		try {
			InputStream inputStream = context.getContentResolver().openInputStream(srcUri);
			// A failed copy leaves no file behind, so its upload fails instead of sending an empty file.
			if (inputStream == null) {
				dstFile.delete();
				return;
			}
			OutputStream outputStream = new FileOutputStream(dstFile);
			copystream(inputStream, outputStream);
			inputStream.close();
			outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
			dstFile.delete();
		} catch (Exception e) {
			e.printStackTrace();
			dstFile.delete();
		}
	}

	/**
	 * Copies input to output in reads of up to 2048 bytes until end of stream, flushes, and closes
	 * both buffered wrappers even on failure, returning the number of bytes copied; errors while
	 * closing are only logged.
	 */
	public static int copystream(InputStream input, OutputStream output)
			throws Exception {
		byte[] buffer = new byte[BUFFER_SIZE];

		BufferedInputStream in = new BufferedInputStream(input, BUFFER_SIZE);
		BufferedOutputStream out = new BufferedOutputStream(output, BUFFER_SIZE);
		int count = 0, n = 0;
		try {
			while ((n = in.read(buffer, 0, BUFFER_SIZE)) != -1) {
				out.write(buffer, 0, n);
				count += n;
			}
			out.flush();
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				Log.e(e.getMessage(), String.valueOf(e));
			}
			try {
				in.close();
			} catch (IOException e) {
				Log.e(e.getMessage(), String.valueOf(e));
			}
		}
		return count;
	}

	// Thread bên textview2
	class UpdateSeekBarThread2 implements Runnable {
		@Override
		public void run() {
			// Rewrites the status with the current percentage and reposts itself every 50 ms until
			// threadHandler's callbacks are removed.
			textView2.setText(getString(R.string.uploading)+": " + progress + "%");
			threadHandler.postDelayed(this, 50);
		}
	}
	// Thread bên textview4
	class UpdateSeekBarThread4 implements Runnable {
		@Override
		public void run() {
			// Same ticker for the audio status text.
			textView4.setText(getString(R.string.uploading)+": " + progress + "%");
			threadHandler.postDelayed(this, 50);
		}
	}
	
	/**
	 * Sends the local copy at filePath as multipart form data, shows percentages while bytes go
	 * out, switches to the loading animation once all bytes are written, and on the server's
	 * answer stores the returned URL or restores the kept link. The pdfFileUri argument is only
	 * checked for null.
	 */
	private void uploadPDFfile(Uri pdfFileUri, String filePath, final ProgressBar progressBar) {
		// This upload's code: uploadCode changes when the other button starts an upload meanwhile.
		final int code = uploadCode;
		// start thread bên textview cần gán kết quả.
		
		switch (uploadCode) {
			// Starts the percentage ticker for the status text that matches the upload kind.
			case 1:
				UpdateSeekBarThread2 updateSeekBarThread = new UpdateSeekBarThread2 ();
				threadHandler.postDelayed( updateSeekBarThread, 50 );
				break;
			case 2:
				UpdateSeekBarThread4 updateSeekBarThread4 = new UpdateSeekBarThread4 ();
				threadHandler.postDelayed( updateSeekBarThread4, 50 );
				break;
		}
		
		if (pdfFileUri == null) return;
		//Pdf File object, Pdf file url use to upload file
		File pdfFile = new File(filePath);
		Uri pdfFileUrl=Uri.fromFile(pdfFile);
		String fileUrl= String.valueOf(pdfFileUrl);
		// The MIME type comes from the file's extension; an unknown extension gives an empty
		// string, which MediaType.parse turns into null, so the part is sent without a content
		// type.
		String extension=MimeTypeMap.getFileExtensionFromUrl(fileUrl).toLowerCase();
		String mediaType=MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		if(mediaType==null || MediaType.parse(mediaType)==null){
			mediaType="";
		}
		MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
		
		// The server receives the file under the field file and the user's name under fordername,
		// which picks the folder.
		builder.addFormDataPart("file",pdfFile.getName(), RequestBody.create(pdfFile, MediaType.parse(mediaType)))
				.addFormDataPart("fordername", username);
		
		// Called with the bytes sent so far and the total. Once all bytes are out it hides the
		// bar, stops every threadHandler ticker and starts the loading animation for this upload's
		// text; before that it updates progress. View work goes through runOnUiThread because the
		// calls come from the request being written on OkHttp's thread.
		CountingRequestBody.Listener listener = (long bytesRead, long contentLength) -> {

                        if (bytesRead >= contentLength) {
                                if (progressBar != null) {
                                        runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                        progressBar.setVisibility(View.GONE);
                                                        switch (code) {
                                                                case 1:
                                                                        threadHandler.removeCallbacksAndMessages(null);
                                                                        loading(textView2);
                                                                        break;
                                                                case 2:
                                                                        threadHandler.removeCallbacksAndMessages(null);
                                                                        loadingmusic(textView4);
                                                                        break;
                                                        }
                                                }
                                        });
                                }
                        } else {
                                // Only a positive total yields a percentage: 512,000 of 2,048,000
                                // bytes gives 25. With an unknown total of -1 the first call
                                // already counts as finished in the branch above.
                                if (contentLength > 0) {
                                        progress = (int) (bytesRead * 100 / contentLength);
                                        if (progressBar != null) {
                                                runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                                progressBar.setVisibility(View.VISIBLE);
                                                                progressBar.setProgress(progress);
                                                        }
                                                });
                                        }
                                        Log.e("uploadProgress called", progress + " ");
                                }
                        }

                };

		// Each call builds its own client with 60-second connect, write and read timeouts.
		OkHttpClient okHttpClient = new OkHttpClient.Builder()
				.connectTimeout(60, TimeUnit.SECONDS)
				.writeTimeout(60, TimeUnit.SECONDS)
				.readTimeout(60, TimeUnit.SECONDS)
				.addNetworkInterceptor(new Interceptor() {
					@Override
					public okhttp3.Response intercept(Chain chain) throws IOException {
						Request originalRequest = chain.request();
						// Requests without a body pass through unchanged; otherwise the body is
						// wrapped in CountingRequestBody so that writing it reports to the
						// listener.
						if (originalRequest.body() == null) {
							return chain.proceed(originalRequest);
						}
						Request progressRequest = originalRequest.newBuilder()
								.method(originalRequest.method(),
										new CountingRequestBody(originalRequest.body(), listener))
								.build();
						
						return chain.proceed(progressRequest);
					}
					
				})
				.build();


		RequestBody requestBody = builder.build();
		
		// The server answers with JSON carrying status and url, which onResponse below reads.
		Request request = new Request.Builder()
				.url("https://" + getString(R.string.mainlink) + "/FreeSheetMusic/uploadfile.php")
				.header("Accept", "application/json")
				.header("Content-Type", "application/json")
				.post(requestBody)
				.build();

		
		// Runs asynchronously; both callbacks arrive off the main thread, so UI work goes through
		// runOnUiThread.
		okHttpClient.newCall(request).enqueue(new Callback() {
			
			@Override
			public void onFailure(Call call, IOException e) {
				Log.e("failure Response", e.getMessage() + e.toString());
				runOnUiThread(() -> uploadFailed(code));
			}

			@Override
			public void onResponse(Call call, final okhttp3.Response response) throws IOException {
				// The body is read here on OkHttp's thread, before switching to the main thread;
				// it can be read only once.
				final String mMessage = response.body().string();
				MySheetMS.this.runOnUiThread(new Runnable() {
					public void run() {
						Log.d("res", mMessage);
						try {
							JSONObject j = new JSONObject(mMessage);
							// Only a status equal to the string true counts as success; any other
							// answer, or a body that is not JSON, goes to uploadFailed.
							if (j.getString("status").equals("true")) {
								url = j.getString("url");
								switch (code) {
									case 1:
										// Stops the loading animation started when the last byte
										// was written.
										handler.removeCallbacksAndMessages(null);
										urluploadfile = url;
										textView2.setText(R.string.success);
										// The format comes from the returned file name: a name
										// ending in song.pdf gives PDF, while song or song. gives
										// the unknown string.
										int index=urluploadfile.lastIndexOf('/');
										String filename = urluploadfile.substring(index+1);
										int dotIndex=filename.lastIndexOf(".");
										int nameLength=filename.length();
										if(dotIndex==-1||dotIndex==nameLength-1){
											typefile=getString(R.string.unknown);
										}else
										typefile=filename.substring(dotIndex+1).toUpperCase();
										break;
									case 2:
										// Audio success keeps the returned URL and leaves the
										// format field untouched.
										handlermusic.removeCallbacksAndMessages(null);
										urluploadmusic =  url;
										textView4.setText(R.string.success);
										
										break;
								}
								
								
							} else {
								uploadFailed(code);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							uploadFailed(code);
						}
					}
				});
			}
		});
	}
	// A failed upload stops its progress and loading texts, shows again the link kept, and says so.
	private void uploadFailed(int code) {
		// Stops both percentage tickers, since they share threadHandler, then the loading
		// animation of the failed kind if it was started.
		threadHandler.removeCallbacksAndMessages(null);
		Handler loading = code == 1 ? handler : handlermusic;
		if (loading != null) loading.removeCallbacksAndMessages(null);
		// The link shown is the one held before the upload, because only a successful answer
		// replaces it.
		if (code == 1) textView2.setText("Link: " + urluploadfile);
		else textView4.setText("Link: " + urluploadmusic);
		Toast.makeText(MySheetMS.this, getString(R.string.upload_file) + " " + getString(R.string.failure), Toast.LENGTH_LONG).show();
	}
	//Do dữ liệu trong textview của uploadfile thay đổi liên tục. neen cần tạo hàm này để điều khiển và làm nó động.
	public void loading(final TextView tv){
		// Cycles the status text through three uploading messages: the first after 1 s, then one
		// every 2 s, back to the first after the third, until handler's callbacks are removed.
		final Runnable runnable;
		handler = new Handler ();
		runnable = new Runnable() {
			int count = 0;
			@Override
			public void run() {
				count++;
				if (count == 1) {
					tv.setText(R.string.uploading1);
					
				} else if (count == 2) {
					tv.setText(R.string.uploading2);
					
				} else if (count == 3) {
					tv.setText(R.string.uploading3);
					
				}
				if (count == 3) {
					count = 0;
				}
				handler.postDelayed(this, 2000);
				
			}
		};
		handler.postDelayed(runnable, 1000);
	}
	/**
	 * Same animation for the audio status, run on handlermusic so the audio response and the
	 * failure path can stop it.
	 */
	public void loadingmusic(final TextView tv){
		final Runnable runnable;
		handlermusic = new Handler ();
		runnable = new Runnable() {
			int count = 0;
			@Override
			public void run() {
				count++;
				if (count == 1) {
					tv.setText(R.string.uploading1);
					
				} else if (count == 2) {
					tv.setText(R.string.uploading2);
					
				} else if (count == 3) {
					tv.setText(R.string.uploading3);
					
				}
				if (count == 3) {
					count = 0;
				}
				handlermusic.postDelayed(this, 2000);
				
			}
		};
		handlermusic.postDelayed(runnable, 1000);
	}
	
	/**
	 * Replaces arrayUserAccount with every account the server returns; a malformed element is
	 * skipped with a toast, and a network error only shows a toast.
	 */
	private void GetData_useraccount(String url) {
		JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(com.android.volley.Request.Method.GET, url, null, response -> {
                                arrayUserAccount.clear();
                                JSONObject jsonObject;
                                for (int i = 0; i < response.length(); i++) {
                                        try {
                                                jsonObject = response.getJSONObject(i);
                                                arrayUserAccount.add(new UserAccount(
                                                        jsonObject.getInt("Id"),
                                                        jsonObject.getString("User"),
                                                        jsonObject.getString("Pass"),
                                                        jsonObject.getString("Wallet"),
                                                        jsonObject.getString("Score"),
                                                        jsonObject.getString("Hoten"),
                                                        jsonObject.getString("Gioitinh"),
                                                        jsonObject.getString("Email"),
                                                        jsonObject.getString("Diachi"),
                                                        jsonObject.getString("Dienthoai"),
                                                        jsonObject.getString("Avatarlink")
                                                ));

                                        } catch (JSONException e) {
                                                e.printStackTrace();
                                                Toast.makeText(MySheetMS.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                                        }
                                }
                        }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                        Toast.makeText(MySheetMS.this, getString(R.string.no_net_connect), Toast.LENGTH_SHORT).show();
                                }
                        });
		requestQueue.add(jsonArrayRequest);
		requestQueue.getCache().clear();
	}
	/**
	 * Asks for external storage read and write access through Dexter when neither is granted; with
	 * either one granted nothing happens. Outcomes are only reported as toasts, and the caller
	 * does not wait for them.
	 */
	private void requestMultiplePermissions() {
		int permissionCheck = ContextCompat.checkSelfPermission (MySheetMS.this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int permissionCheck2 = ContextCompat.checkSelfPermission (MySheetMS.this,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED && permissionCheck2 != PackageManager
				.PERMISSION_GRANTED) {
			Toast.makeText(MySheetMS.this, getString(R.string.notgiven_permission_readorwrite_data), Toast.LENGTH_SHORT).show();
			Dexter.withActivity(MySheetMS.this)
					.withPermissions(
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.READ_EXTERNAL_STORAGE)
					.withListener(new MultiplePermissionsListener() {
                                                @Override
                                                public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                                                        // Kiểm tra nếu tất cả các quyền có được cấp
                                                        if (multiplePermissionsReport.areAllPermissionsGranted()) {
                                                                Toast.makeText(MySheetMS.this, getString(R.string.permiss_granted_byuser), Toast.LENGTH_SHORT).show();
                                                        }
                                                        // kiểm tra xem có quyền nào mà user từ chối vĩnh viễn không
                                                        if (multiplePermissionsReport.isAnyPermissionPermanentlyDenied()) {
                                                                Toast.makeText(MySheetMS.this, getString(R.string.notgranted_permiss_readwritedata_sonotupload), Toast.LENGTH_SHORT).show();

                                                        }
                                                }

                                                @Override
                                                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list,
                                                                                               PermissionToken permissionToken) {
                                                        // Goes straight on to the system prompt without
                                                        // showing a rationale first.
                                                        permissionToken.continuePermissionRequest();

                                                }
                                        }).
					withErrorListener(new PermissionRequestErrorListener() {
                                                @Override
                                                public void onError(DexterError dexterError) {
                                                        Toast.makeText(MySheetMS.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                                                }
                                        })
					.onSameThread().check();
		}
	}
	/**
	 * Asks the server to delete the sheet with this code and reloads the list on any answer,
	 * success or not; a network error only shows a toast and leaves the list as it is.
	 */
	public void DeleteProduct(final String codesp) {
		StringRequest strRequest = new StringRequest(com.android.volley.Request.Method.POST,
				urlDelete, response -> {
                        if (response.trim().equals("success")) {
                                Toast.makeText(MySheetMS.this, getString(R.string.delete)+" " + getString(R.string.succsess), Toast.LENGTH_SHORT).show();
                        } else {
                                Toast.makeText(MySheetMS.this, getString(R.string.error)+" "+getString(R.string.delete), Toast.LENGTH_SHORT).show();
                        }
                        showlistview();
                }, error -> Toast.makeText(MySheetMS.this, getString(R.string.error), Toast.LENGTH_SHORT).show()
		)
		{
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("CodeSp", codesp);
				return params;
			}
		};
		requestQueue.add(strRequest);
	}

	/**
	 * Asks the server to rename file to newfile, both given relative to the server folder in the
	 * form Account/<username>/<name>.
	 */
	public void RenameProductFile(final String file,final String newfile) {
		StringRequest strRequest1 = new StringRequest(com.android.volley.Request.Method.POST,
				urlRenamefile, response -> {
                        if (response.trim().equals("success")) {
                                Toast.makeText(MySheetMS.this, getString(R.string.rename_file)+" "+getString(R.string.succsess), Toast.LENGTH_SHORT);
                        } else {
                                Toast.makeText(MySheetMS.this, getString(R.string.rename_file)+" "+getString(R.string.failure), Toast.LENGTH_SHORT).show();
                        }
                }, error -> Toast.makeText(MySheetMS.this, getString(R.string.error), Toast.LENGTH_SHORT).show()
		) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> params = new HashMap<>();
				params.put("file", file);
				params.put("newfile", newfile);
				return params;
			}
		};
		requestQueue.add(strRequest1);
		
	}
	/**
	 * Posts the absolute amount the caller computed for the category with this id, not a
	 * difference, so the caller must base it on the latest fetched amount.
	 */
	private void Update_productamount(String url, final int id, final int amount) {
		StringRequest strRequest = new StringRequest(com.android.volley.Request.Method.POST, url,
				response -> {
                        if (response.trim().equals("success")) {
                                Toast.makeText(MySheetMS.this, getString(R.string.update)+" "+
                                        getString(R.string.amount)+" "+
                                        getString(R.string.product)+" "+
                                        getString(R.string.succsess), Toast.LENGTH_SHORT);
                        } else {
                                Toast.makeText(MySheetMS.this, getString(R.string.error)+" "+
                                        getString(R.string.update).toLowerCase()+" "+
                                        getString(R.string.amount)+" "+
                                        getString(R.string.product), Toast.LENGTH_SHORT).show();
                        }
                }, error -> {
                        Toast.makeText(MySheetMS.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                        Log.d("AAA", "Lỗi!\n" + error.toString());

                })
		{
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Id", String.valueOf(id));
				params.put("Amount", String.valueOf(amount));
				return params;
			}
			
		};
		requestQueue.add(strRequest);
		requestQueue.getCache().clear();
	}

}
