/*
 * Lets a logged-in user post a sheet-music product: pick a category, attach a sheet file and an
 * audio file by uploading them or by pasting links, enter a title and description, and save. An
 * upload copies the picked content into a folder on external storage, checks its size, and sends
 * it as a multipart POST through OkHttp, while Handler tickers show progress text; the URL in the
 * reply is stored in urluploadfile or urluploadmusic. The shared uploadCode field, set by a button
 * before the picker opens, tells onActivityResult and uploadPDFfile which of the two slots a
 * result belongs to. Saving checks the fields, renames server-hosted files with a first_ prefix,
 * posts the product and a notification with Volley, and closes the screen. A successful insert
 * then raises the category's product count.
 */
package son.sheetmusic;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import son.sheetmusic.Database.Database_color;
import son.sheetmusic.Database.Database_user;
import son.sheetmusic.Help.CountingRequestBody;
import son.sheetmusic.Help.VNCharacterUtils;
import son.sheetmusic.Serializable.MenuSP;
import son.sheetmusic.Serializable.UserAccount;

public class Add_SheetMusic extends AppCompatActivity {
    /**
     * Menu entries whose Item is the sheet-music item, filled by the menu request in onCreate and
     * read on save to find the category icon; InsertProduct later replaces the list with the
     * unfiltered menu.
     */
    ArrayList<MenuSP> arrayMenu;
    /**
     * Every account returned by the account endpoint, filled asynchronously by
     * GetData_useraccount, so it is empty until that reply arrives.
     */
    ArrayList<UserAccount> arrayUserAccount;
    /**
     * Color resource id chosen in gettoolbar and used for both the status bar and the action bar
     * background.
     */
    int colortoolbar;
    int id;
    /**
     * username is read from the local user database in onCreate and names the server folder for
     * uploads; tieude is the title after accent removal, with spaces turned into underscores, and
     * is used in the local copy's file name.
     */
    String username, tieude;
    Spinner sp1;
    private ActionBar abar;
    Database_color dbcolor;
    Database_user database2;
    EditText ed1, ed3;
    /**
     * textView2 and textView4 carry the sheet and music upload status, from percent to loading
     * text to the final result; textView3 is shown together with ed1 once a sheet is attached.
     */
    TextView tv3, textView0, textView2, textView3, textView4;
    /**
     * Runs the percent tickers of both uploads on the main thread; clearing it removes both
     * tickers, not only the current upload's.
     */
    Handler threadHandler = new Handler();
    /**
     * Created by loading and loadingmusic for the cycling text; each stays null until its upload
     * body has been fully sent.
     */
    Handler handler, handlermusic;
    ProgressBar progressBar1, progressBar2;
    /**
     * Last upload percent, written from the OkHttp callback and read by the tickers; both uploads
     * share this single field.
     */
    int progress;
    /**
     * Set by createImageFile to the file URI string of the temporary image it creates.
     */
    private String cameraFilePath;

    /**
     * Subfolder under the external storage root where picked files are copied before upload.
     */
    private static final String IMAGE_DIRECTORY = "/MusicStore";
    /**
     * url receives each successful upload's URL; urluploadfile and urluploadmusic stay empty until
     * a file is attached, and save requires both to be non-empty; typefile is the format label
     * sent as Format.
     */
    private String url = "https://www.google.com", urluploadfile = "", typefile = "", urluploadmusic = "";
    /**
     * 1 means the sheet slot and 2 the music slot; set by the buttons and read later by
     * onActivityResult and uploadPDFfile.
     */
    int uploadCode;
    /**
     * Sizes in megabytes rounded to two decimals; file_size_product is sent as Size on save,
     * file_size_music is only displayed.
     */
    Double file_size_product, file_size_music;
    String urlRenamefile = "", urlGetData_useraccount = "", urlGetData_menu = "", urlUpdate_productamount = "", urlInsertSheetmusic = "", urlInsertNotifi = "";

    /**
     * Both pickers use this request code, so onActivityResult tells them apart by uploadCode, not
     * by the request code.
     */
    private static final int READ_FILE_CODE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_sheet_music);
        // All endpoints share the host in R.string.mainlink; changing that string moves every
        // endpoint, including the upload URL that uploadPDFfile builds the same way.
        urlRenamefile = "https://"+ getString(R.string.mainlink) +"/FreeSheetMusic/renamefile.php";
        urlGetData_useraccount = "https://"+ getString(R.string.mainlink) +"/FreeSheetMusic/getdata_useraccount.php";
        urlGetData_menu = "https://"+ getString(R.string.mainlink) +"/FreeSheetMusic/getdata_menu.php";
        urlUpdate_productamount = "https://"+ getString(R.string.mainlink) +"/FreeSheetMusic/update_productamount.php";
        urlInsertSheetmusic = "https://"+ getString(R.string.mainlink) +"/FreeSheetMusic/insert_sheetmusic.php";
        urlInsertNotifi = "https://"+ getString(R.string.mainlink) +"/FreeSheetMusic/insert_notifi.php";
        // Colors the bars before the views are read; the argument is not consulted by gettoolbar.
        gettoolbar("add");

        database2 = new Database_user(this);
        database2.open();
        // An empty result is taken as no stored user; finish does not return, so the setup below
        // still runs while the activity closes.
        if (database2.getData().equals("")) {
            Toast.makeText(Add_SheetMusic.this, "Bạn chưa đăng nhập", Toast.LENGTH_SHORT).show();
            // Posting needs a user: without one the screen closes.
            finish();
        } else {
            // The username is read through gettd at index getidmax() - 1 of the local user table.
            username = database2.gettd(database2.getidmax() - 1);
        }
        // The database is closed right after the read; the save handler opens its own connection
        // again.
        database2.close();
        sp1 = (Spinner) findViewById(R.id.sp1);

        progressBar1  = (ProgressBar)findViewById(R.id.progressBar1);
        progressBar2  = (ProgressBar)findViewById(R.id.progressBar2);
        arrayMenu = new ArrayList<>();
        // Each request here gets a fresh Volley queue rather than a shared one.
        RequestQueue requestQueue = Volley.newRequestQueue(Add_SheetMusic.this);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, urlGetData_menu, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Clearing first keeps a repeated response from doubling the entries.
                        arrayMenu.clear();
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    JSONObject object = response.getJSONObject(i);
                                    // Only entries of the sheet-music item become spinner
                                    // categories; other items are skipped.
                                    if(object.getString("Item").equals("Sheet nhạc")) {
                                        arrayMenu.add(new MenuSP(
                                            object.getInt("Id"),
                                            object.getString("Category"),
                                            object.getInt("Amount"),
                                            object.getString("Imagelink"),
                                            object.getString("Item")));
                                    }
                                } catch (JSONException e) {
                                    // One malformed object is skipped with a toast and the loop
                                    // goes on with the next index.
                                    e.printStackTrace();
                                    Toast.makeText(Add_SheetMusic.this, "Lỗi 1", Toast.LENGTH_SHORT).show();
                                }
                            }

                        String []arraySpinner;
                        // The spinner lists categories in reverse of the reply order: a menu of A,
                        // B, C shows C, B, A.
                        if(arrayMenu.size() != 0) {
                            arraySpinner = new String[arrayMenu.size()];
                            for (int k = 0; k < arrayMenu.size(); k++) {
                                arraySpinner[k] = arrayMenu.get(arrayMenu.size() - k - 1).getCategory();
                            }
                        }
                        else{
                            arraySpinner = new String[] {};
                            Toast.makeText(Add_SheetMusic.this, "Rỗng", Toast.LENGTH_SHORT).show();
                        }

                        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(Add_SheetMusic.this, android.R.layout.simple_spinner_item, arraySpinner);
                        adapter1.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                        sp1.setAdapter(adapter1);
                        // With two or more entries the second spinner row is preselected, so for
                        // C, B, A the default is B.
                        if (arraySpinner.length > 1) sp1.setSelection(1);
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(Add_SheetMusic.this, "Không tải được dữ liệu, kiểm tra kết nối internet", Toast.LENGTH_SHORT).show();
            }
        });
        // The request is queued first, then the queue's cache is cleared so a later fetch is not
        // served from it.
        requestQueue.add(jsonArrayRequest);
        requestQueue.getCache().clear();

        textView0 = (TextView)findViewById(R.id.tv0);
        textView2 = (TextView)findViewById(R.id.tv2);
        textView4 = (TextView)findViewById(R.id.tv4);
        textView3  = (TextView)findViewById(R.id.tv3);
        // The title label and field stay hidden until a sheet is attached by upload or by link.
        textView3.setVisibility(View.GONE);
        TextView tv1  = (TextView)findViewById(R.id.tv7);
        ed1  = (EditText) findViewById(R.id.ed1);
        ed3  = (EditText) findViewById(R.id.ed3);
        ed1.setVisibility(View.GONE);

        Button button_upload_tacgia = (Button) findViewById(R.id.button_upload_music);
        button_upload_tacgia.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                uploadCode = 2;
                // tieude comes from the title field as it stands at click time; removeAccent runs
                // first, then trim, then spaces become underscores, so " a b " turns into "a_b".
                tieude = VNCharacterUtils.removeAccent(ed1.getText().toString()).trim().replace(" ", "_");

                // The permission request is not awaited; the picker opens right after it.
                requestMultiplePermissions();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Only audio content is offered; the chosen URI arrives in onActivityResult with
                // uploadCode 2.
                intent.setType("audio/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), READ_FILE_CODE);
            }
        });

        Button button_linkmusic= (Button) findViewById(R.id.button_linkmusic);
        button_linkmusic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Add_SheetMusic.this);
                builder.setTitle(R.string.linkproduct);
                builder.setIcon(R.drawable.linkfile);
                builder.setCancelable(true);
                LayoutInflater li = LayoutInflater.from(Add_SheetMusic.this);

                // The dialog layout supplies its own tv4, ed1 and button ids, looked up on
                // promptsView rather than the activity.
                View promptsView = li.inflate(R.layout.insert_link_music, null);
                builder.setView(promptsView);
                final AlertDialog dialog = builder.create();
                Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations = R.style.Animations_SmileWindow;//Set dismiss Animation
                dialog.show();
                // This local textView4 shows the dialog's warnings and hides the activity field of
                // the same name.
                final TextView textView4= (TextView) promptsView.findViewById(R.id.tv4);
                final EditText Editext_link_music = (EditText) promptsView.findViewById(R.id.ed1);
                Button button_update = (Button) promptsView.findViewById(R.id.button_insertlink);
                button_update.setAllCaps(true);
                button_update.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String a  = Editext_link_music.getText().toString();
                        // Checks run in order: empty link, then a link shorter than 8 characters;
                        // only a link passing both is stored.
                        if(a.equals("")){
                            textView4.setText(R.string.warning15);
                        }
                        else if((a.length() < 8)){
                            textView4.setText(R.string.warning16);
                        }
                        else {
                            urluploadmusic = a;
                            dialog.cancel();
                            // Qualified with the activity so the link appears on the main screen,
                            // not in the dialog being closed.
                            Add_SheetMusic.this.textView4.setText("Link: " + a);
                        }
                    }
                });
                final Button button_exit = (Button) promptsView.findViewById(R.id.button_exit);
                button_exit.setText(R.string.exit);
                button_exit.setAllCaps(true);
                button_exit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });

            }
        });

        Button button_upload_sheet= (Button) findViewById(R.id.button_upload_sheet);
        button_upload_sheet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The sheet slot accepts any content type; onActivityResult enforces a 1 MB limit
                // instead.
                uploadCode = 1;

                requestMultiplePermissions();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), READ_FILE_CODE);
            }
        });

        Button button_linksheet= (Button) findViewById(R.id.button_linksheet);
        button_linksheet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Add_SheetMusic.this);
                builder.setTitle(R.string.linkproduct);
                builder.setIcon(R.drawable.linkfile);
                builder.setCancelable(true);
                LayoutInflater li = LayoutInflater.from(Add_SheetMusic.this);

                // This layout adds format and size fields to the link field, as a linked file
                // cannot be measured locally.
                View promptsView = li.inflate(R.layout.insert_linkproduct, null);
                builder.setView(promptsView);
                final AlertDialog dialog = builder.create();
                Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations = R.style.Animations_SmileWindow;//Set dismiss Animation
                dialog.show();
                final TextView textView4= (TextView) promptsView.findViewById(R.id.tv4);
                final EditText Editext_linkproduct = (EditText) promptsView.findViewById(R.id.ed1);
                final EditText Editext_typefile = (EditText) promptsView.findViewById(R.id.ed2);
                EditText Editext_file_size = (EditText) promptsView.findViewById(R.id.ed3);
                Button button_update = (Button) promptsView.findViewById(R.id.button_insertlink);
                button_update.setAllCaps(true);
                button_update.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String a  = Editext_linkproduct.getText().toString();
                        // typefile is overwritten on every press, even when a later check rejects
                        // the input.
                        typefile  = Editext_typefile.getText().toString();
                        String sizefile  = Editext_file_size.getText().toString();
                        if(a.equals("")){
                            textView4.setText(R.string.warning15);
                        }
                        else if(typefile.equals("")){
                            textView4.setText(R.string.warning17);
                        }
                        else if(sizefile.equals("")){
                            // An empty size field is rejected here; a non-numeric one is rejected
                            // by the parse below.
                            textView4.setText(R.string.warning18);
                        }
                        else if((a.length() < 8)){
                            textView4.setText(R.string.warning16);
                        }
                        else {
                            try {
                                // A comma decimal is accepted: "1,5" becomes "1.5" and parses to
                                // 1.5 megabytes.
                                file_size_product = Double.parseDouble(sizefile.replace(',', '.'));
                            } catch (NumberFormatException e) {
                                textView4.setText(R.string.warning18);
                                // Returning leaves the dialog open with the warning, and
                                // urluploadfile keeps its old value.
                                return;
                            }
                            urluploadfile = a;
                            dialog.cancel();
                            textView2.setText("Link: " + a + "\n Format: "+typefile+"\n Size: "+sizefile +" MB");
                            textView3.setVisibility(View.VISIBLE);
                            // Attaching a sheet by link reveals the title field, as an upload
                            // does.
                            ed1.setVisibility(View.VISIBLE);
                        }
                    }
                });
                final Button button_exit = (Button) promptsView.findViewById(R.id.button_exit);
                button_exit.setText(R.string.exit);
                button_exit.setAllCaps(true);
                button_exit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });

            }
        });

        arrayUserAccount = new ArrayList<>();
        // Accounts are fetched once when the screen opens; the save handler searches this list.
        GetData_useraccount(urlGetData_useraccount);

        Button button_save= (Button) findViewById(R.id.button_save);
        button_save.setAllCaps(true);
        button_save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String title,content;
                title = ed1.getText().toString();

                content = ed3.getText().toString();

                // Checks run in order title, description, sheet, music, category, and only the
                // first failing one is reported in tv1.
                if (title.equals("")) {
                    tv1.setText(R.string.warning8);
                }
                else if(content.equals("")){
                    tv1.setText(R.string.warning10);
                } else if(urluploadfile.equals("")){
                    tv1.setText(R.string.warning23);
                }
                else if(urluploadmusic.equals("")){
                    tv1.setText(R.string.warning24);
                } else if (sp1.getSelectedItem() == null) {
                    tv1.setText(getString(R.string.categories) + ": " + getString(R.string.empty));
                } else {
                    // A URL on the app's own host points to an uploaded file, which is renamed on
                    // the server; outside links are saved as given.
                    if(urluploadfile.contains(getString(R.string.mainlink))) {
                        // For user u and URL ending in /song.pdf, oldname is "Account/u/song.pdf"
                        // and newname is "Account/u/first_song.pdf".
                        String oldname = "Account/"+username+"/"+urluploadfile.substring(urluploadfile.lastIndexOf('/') + 1);
                        String newname = "Account/"+username+ "/first_" + urluploadfile.substring(urluploadfile.lastIndexOf('/') + 1);
                        RenameProductFile(oldname,newname);
                        // The URL is rewritten at once, without waiting for the rename reply, so
                        // the product is saved with the first_ name.
                        urluploadfile = "https://"+ getString(R.string.mainlink) +"/FreeSheetMusic/"+newname;
                    }
                    if(urluploadmusic.contains(getString(R.string.mainlink))){
                        String oldname = "Account/"+username+"/"+urluploadmusic.substring(urluploadmusic.lastIndexOf('/') + 1);
                        String newname = "Account/"+username+ "/first_" + urluploadmusic.substring(urluploadmusic.lastIndexOf('/') + 1);
                        RenameProductFile(oldname,newname);
                        urluploadmusic = "https://"+ getString(R.string.mainlink) +"/FreeSheetMusic/"+newname;
                    }
                    tv1.setText("");
                    String item = "Sheet nhạc";
                    String category = sp1.getSelectedItem().toString();
                    String icon = "";
                    // file_size_product was set by the link dialog or by a sheet upload under 1
                    // MB, one of which a non-empty urluploadfile requires.
                    String size = String.valueOf(file_size_product);
                    int status = 1;
                    int click = 0,download = 0;
                    double star = 5;
                    String updatecontent = "";
                    String updatetime = "";
                    String productlink = urluploadfile;

                    // Picks the icon of the last menu entry with the chosen category; with no
                    // match the icon stays empty.
                    if (arrayMenu.size() != 0) {
                        for (int p = 0; p < arrayMenu.size(); p++) {
                            if(category.equals(arrayMenu.get(p).getCategory())){
                                icon = arrayMenu.get(p).getImagelink();
                            }
                        }
                    }

                    // The user database is opened again to read the poster's name for the Usefor
                    // field.
                    database2 = new Database_user(Add_SheetMusic.this);
                    database2.open();
                    String usefor = database2.gettd(database2.getidmax() - 1);
                    Calendar calendar = Calendar.getInstance();

                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int min = calendar.get(Calendar.MINUTE);
                    int sec = calendar.get(Calendar.SECOND);

                    int date2 = calendar.get(Calendar.DAY_OF_MONTH);
                    int month = calendar.get(Calendar.MONTH)+1;
                    int year = calendar.get(Calendar.YEAR);

                    // Hours and minutes are not zero-padded, so a post at 14:05 shows "14h5",
                    // followed by day/month/year.
                    String dates2 = hour + "h"+min+", "+getString(R.string.date)+" "+date2 + "/" + month + "/" + year;
                    database2.close();
                    // The code joins year minus 2000, month, day, hour, minute, second and id as
                    // unpadded numbers, so its length varies.
                    String code = String.valueOf(year-2000) + month + date2 + hour + min + sec + id;
                    //insert code
                    InsertProduct(urlInsertSheetmusic,code,title,icon,urluploadmusic,click,download,star,updatecontent,item,category,updatetime,productlink,usefor,content,dates2,size,typefile,status);
                    int id0 = 0;
                    // Finds the Id of the account matching username, stopping at the first match;
                    // id0 stays 0 when none matches or the list is empty.
                    for (int i = 0; i < arrayUserAccount.toArray().length; i++) {
                        String u = arrayUserAccount.get(i).getUser();
                        if (username.equals(u)) {
                            id0 = arrayUserAccount.get(i).getId();
                            break;
                        }
                    }
                    String notifi = getString(R.string.product_post_notifi)+" "+"\""+ title +"\"";
                    // The notification carries the quoted title, the same time text as the
                    // product, an empty link and the poster's name.
                    InsertNotifi(urlInsertNotifi,notifi,dates2,"",username);
                    // Clearing both URLs and finishing happens right after the requests are
                    // queued; their replies arrive after the screen closes.
                    urluploadfile = "";
                    urluploadmusic = "";
                    finish();
                }
            }
        });

        Button button_exit= (Button) findViewById(R.id.button_exit);
        button_exit.setText(R.string.exit);
        button_exit.setAllCaps(true);
        button_exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // Tạo file ảnh tạm trong thư mục Camera và lưu lại đường dẫn
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // Name prefix JPEG_ plus the timestamp; createTempFile adds its own characters before the
        // .jpg suffix.
        String imageFileName = "JPEG_" + timeStamp + "_";

        // Files go to the public DCIM/Camera folder; createTempFile throws IOException when that
        // folder cannot hold the file.
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "Camera");
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // The stored path is a file: URI string, not a bare file-system path.
        cameraFilePath = "file://" + image.getAbsolutePath();
        return image;
    }

    /**
     * Handles a returned file by uploadCode: slot 1 fills the title and description from the file
     * name and uploads sheets up to 1 MB, slot 2 uploads audio up to 60 MB; then the picked file
     * is renamed on external storage with a leading underscore.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled picker gives no data, so everything that reads the URI is inside this
        // branch.
        if (resultCode == RESULT_OK) {
            Uri mImageCaptureUri = data.getData();
            String filePath;
            switch (uploadCode){
                case 1:
                    // The name comes from the URI path with underscores shown as spaces, so a path
                    // ending in /my_song.pdf yields "my song".
                    String path00 = mImageCaptureUri.getPath().trim().replace("_", " ");
                    String filename00 = path00.substring(path00.lastIndexOf("/")+1);
                    // A name without a dot is kept whole; otherwise the part from the last dot on
                    // is dropped.
                    String tenfile00 = filename00.contains(".") ? filename00.substring(0, filename00.lastIndexOf(".")) : filename00;
                    textView3.setVisibility(View.VISIBLE);
                    ed1.setVisibility(View.VISIBLE);
                    ed1.setText(tenfile00);
                    ed3.setText(tenfile00);
                    // tieude is rebuilt from the file name, so the copy's name follows the picked
                    // file, not the title field.
                    tieude = VNCharacterUtils.removeAccent(tenfile00).trim().replace(" ", "_");
                    // The content is copied to the MusicStore folder before its size is measured,
                    // so the whole file is copied even when it is then rejected.
                    filePath = getFilePathFromURI(Add_SheetMusic.this, mImageCaptureUri,
                            "", "sheetmusic_sheet_" + tieude);
                    Log.d("filepath", filePath);
                    // Bytes are turned into megabytes rounded to two decimals: 1,050,000 bytes is
                    // 1.0014, times 100 rounds to 100, giving 1.0, which passes the check below.
                    Double size_sp00 = Double.valueOf(new File(filePath).length());
                    size_sp00 = (double) Math.round(size_sp00/1048576 * 100.0);
                    size_sp00 = size_sp00/100.0;
                    // Only values above 1.0 after rounding are rejected, so files up to about
                    // 1.005 MB pass.
                    if(size_sp00 > 1 ) {
                        Toast.makeText(Add_SheetMusic.this, "Không thể upload do dung lượng file vừa chọn vượt quá 1MB.", Toast.LENGTH_LONG).show();
                        textView2.setText(R.string.notuploadbysize1);
                    }
                    else{
                        file_size_product = size_sp00;

                        Log.i("GifHeaderParser","Size sp: "+file_size_product);
                        Toast.makeText(Add_SheetMusic.this, "Size: "+file_size_product +" MB", Toast.LENGTH_LONG).show();
                        // The sheet progress bar is passed in; uploadPDFfile reads uploadCode
                        // itself to pick its ticker and result slot.
                        uploadPDFfile(mImageCaptureUri,filePath,progressBar1);
                    }
                    break;

                case 2:
                    // tieude was set from the title field when the music button was pressed, not
                    // from the picked file.
                    filePath = getFilePathFromURI(Add_SheetMusic.this, mImageCaptureUri,
                            "", "sheetmusic_music_" + tieude);
                    Log.d("filepath", "");
                    Double size_sp = Double.valueOf(new File(filePath).length());
                    size_sp = (double) Math.round(size_sp/1048576 * 100.0);
                    size_sp = size_sp/100.0;
                    // The music limit is 60 MB, on the same two-decimal rounding as the sheet
                    // size.
                    if(size_sp > 60 ) {
                        Toast.makeText(Add_SheetMusic.this, "Không thể upload do dung lượng file vừa chọn vượt quá 60MB.", Toast.LENGTH_LONG).show();
                        textView4.setText(R.string.notuploadbysize60);
                    }
                    else{
                        file_size_music = size_sp;

                        Log.i("GifHeaderParser","Size sp: "+file_size_music);
                        Toast.makeText(Add_SheetMusic.this, "Size: "+file_size_music +" MB", Toast.LENGTH_LONG).show();
                        uploadPDFfile(mImageCaptureUri,filePath,progressBar2);
                    }
                    break;
            }
            // Runs for both slots after the upload has been queued: for a URI path /x/y/a.mp3,
            // cutfolder is "/y" and <external root>/y/a.mp3 is renamed to <external
            // root>/y/_a.mp3.
            final String selectedFileUrlPath =mImageCaptureUri.getPath();
            int lastindexselectedfileurl = selectedFileUrlPath.lastIndexOf("/");

            String path = selectedFileUrlPath.substring(0,lastindexselectedfileurl);
            String cutfolder = path.substring(path.lastIndexOf("/"));
            String newname = selectedFileUrlPath.substring(lastindexselectedfileurl + 1);
            newname = "_" + newname;

            // The folder is rebuilt from the external storage root plus the last folder of the URI
            // path, whatever provider issued the URI.
            File sdIconStorageDir2 = new File(Environment.getExternalStorageDirectory() + cutfolder + "/");
            String oldname = selectedFileUrlPath.substring(selectedFileUrlPath.lastIndexOf("/") + 1);
            File from = new File(sdIconStorageDir2, oldname);
            File to = new File(sdIconStorageDir2, newname);
            // The boolean result of renameTo is not checked, so an absent source file goes
            // unnoticed.
            from.renameTo(to);
        }
        else{
            // Any result other than RESULT_OK, including a cancelled picker, ends up in this
            // branch.
            Toast.makeText(Add_SheetMusic.this, "Thành công", Toast.LENGTH_LONG).show();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * For a document URI whose ID has the form type:id, looks up the DATA column of the image with
     * that _ID in MediaStore; for any other URI returns its path.
     */
    public String getFilePathimage(Context context, Uri uri) {
        String filePath = "";
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String wholeID = DocumentsContract.getDocumentId(uri);

            // An ID such as "image:42" splits into two parts and yields "42"; any other split
            // count leaves filePath empty.
            if (wholeID.split(":").length == 2) {
                String id = wholeID.split(":")[1];

                String[] column = {MediaStore.Images.Media.DATA};

                String sel = MediaStore.Images.Media._ID + "=?";

                Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        column, sel, new String[]{id}, null);
                int columnIndex = cursor.getColumnIndex(column[0]);
                // With no matching row the empty default is returned.
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(columnIndex);
                }
                cursor.close();
            }
        } else {
            // Non-document URIs give their path component unchanged.
            filePath = uri.getPath();
        }
        return filePath;
    }

    /**
     * Copies a content URI into the MusicStore folder under codepath plus a time tag and the
     * source extension, and returns the copy's absolute path, or null when no file name can be
     * found.
     */
    public static String getFilePathFromURI(Context context, Uri contentUri,String imagename,String codepath) {
        //copy file and send new file path
        String fileName;
        // An empty imagename means the name is taken from the URI's last path segment.
        if(imagename.equals("")){
            fileName = getFileName(contentUri);
        }
        else {
            fileName = imagename;
        }
        File folder = new File(Environment.getExternalStorageDirectory()+IMAGE_DIRECTORY);
        if(!folder.exists() ){
            // The folder is created on first use; the result of mkdirs is not checked.
            folder.mkdirs();
        }
        if (!TextUtils.isEmpty(fileName)) {
            String ext = "";
            int m = fileName.lastIndexOf(".");
            int n = fileName.length();
            // The extension includes its dot and is lower-cased, so "Song.PDF" gives ".pdf"; a
            // name without a dot or ending in one gives no extension.
            if ((m != -1) && (m != (n-1))) {
                ext = fileName.substring(m).toLowerCase();
            }
            if((m == -1) || (m == (n-1))){
                Toast.makeText(context, "Cảnh báo: File tải lên không rõ định dạng!", Toast.LENGTH_LONG).show();
            }

            Calendar calendar = Calendar.getInstance();

            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int min = calendar.get(Calendar.MINUTE);
            int date2 = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH)+1;
            int year = calendar.get(Calendar.YEAR);

            // The tag reads _<hour>h<minute>_<day>d<month>m<year>y with no padding; two picks with
            // the same codepath in the same minute share one file name.
            String code = "_"+hour + "h"+min+"_"+date2 + "d" + month + "m" + year + "y";
            File copyFile = new File(folder + File.separator + codepath+code + ext);

            // Mode "rw" creates the file when absent, so a fresh target measures 0 and only an
            // existing file of that name can exceed the check.
            try (RandomAccessFile r = new RandomAccessFile(copyFile, "rw")) {
                long length = r.length();
                // 1048576 bytes is one mebibyte; exceeding it only shows a toast and the copy goes
                // ahead.
                if(length > 1048576){
                    Toast.makeText(context, "Cảnh báo: File vượt quá dung lượng", Toast.LENGTH_LONG).show();
                }
            } catch (IOException e) {
                Log.e("GifHeaderParser", "writeToFile()", e);
            }

            // FileOutputStream truncates the file, so an existing copy of that name is
            // overwritten.
            copy(context, contentUri, copyFile);
            return copyFile.getAbsolutePath();
        }
        // Reached only when the file name is null or empty.
        return null;
    }

    /**
     * Get file name
     */
    public static String getFileName(Uri uri) {
        if (uri == null) return null;
        String fileName = null;
        String path = uri.getPath();
        // Without a slash in the path the name stays null; with one, the text after the last slash
        // is returned.
        int cut = path.lastIndexOf('/');
        if (cut != -1) {
            fileName = path.substring(cut + 1);
        }
        return fileName;
    }

    /**
     * Streams the content behind srcUri into dstFile through copystream; on a null stream or any
     * exception the target is deleted.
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
            // copystream closes both streams through its buffered wrappers, so the two close calls
            // below act on closed streams.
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
     * Key hàm copy file
     */
    public static int copystream(InputStream input, OutputStream output)
            throws Exception {
        // Reads and writes in 2 KiB chunks; the buffered wrappers use the same size.
        byte[] buffer = new byte[BUFFER_SIZE];

        BufferedInputStream in = new BufferedInputStream(input, BUFFER_SIZE);
        BufferedOutputStream out = new BufferedOutputStream(output,
                BUFFER_SIZE);
        int count = 0, n = 0;
        try {
            // read returns -1 only at end of stream; each chunk of n bytes is written at once, so
            // count ends as the total copied.
            while ((n = in.read(buffer, 0, BUFFER_SIZE)) != -1) {
                out.write(buffer, 0, n);
                count += n;
            }
            // The flush comes before the finally block, so buffered bytes reach the file before
            // close.
            out.flush();
        } finally {
            try {
                // Closing the wrappers closes the wrapped streams too; close failures are logged
                // and do not hide an earlier exception.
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
        // count is an int, so totals above Integer.MAX_VALUE bytes would wrap; the byte total is
        // ignored by copy.
        return count;
    }

    /**
     * 2048 bytes, the chunk and buffer size for copystream.
     */
    private static final int BUFFER_SIZE = 2 * 1024;

    /**
     * Starts the percent ticker for the current slot, posts the copied file plus the username as a
     * multipart form, reports progress through CountingRequestBody, and on a status "true" reply
     * stores the returned URL in the slot's field.
     */
    private void uploadPDFfile(Uri fileUri,String filepath,ProgressBar progressBar) {
        // This upload's code: uploadCode changes when the other button starts an upload meanwhile.
        final int code = uploadCode;
        // The ticker is started before the null check below, so a null URI leaves it running.
        switch (uploadCode) {
            case 1:
                UpdateSeekBarThread2 updateSeekBarThread2 = new UpdateSeekBarThread2();
                // The first tick comes after 50 ms and then repeats every 50 ms until
                // threadHandler is cleared.
                threadHandler.postDelayed(updateSeekBarThread2, 50);
                break;
            case 2:
                UpdateSeekBarThread4 updateSeekBarThread4 = new UpdateSeekBarThread4();
                threadHandler.postDelayed(updateSeekBarThread4, 50);
                break;
        }
        if(fileUri == null) return;
        File file =  new File(filepath);
        String mimeType;
        String url1 = Uri.fromFile(file).toString();
        // The extension is read from the file URI, so /MusicStore/a_b.pdf gives "pdf" and a MIME
        // type of application/pdf.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url1);
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        mimeType = mime.getMimeTypeFromExtension(extension.toLowerCase());
        String fileName = file.getName();
        // An unknown extension leaves the part's media type null, so the file part is sent without
        // a content type.
        if(mimeType == null || MediaType.parse(mimeType) == null) mimeType = "";
        // The server reads the file from part "file" and the target folder from "fordername".
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", fileName, RequestBody.create(file, MediaType.parse(mimeType)))
                .addFormDataPart("fordername", username)
                .build();
        // Called from OkHttp's thread as the body is written; UI changes are posted with
        // runOnUiThread.
        CountingRequestBody.Listener progressListener = new CountingRequestBody.Listener() {

            @Override
            public void onRequestProgress(long bytesWritten, long contentLength) {

                // Once the whole body is written the bar is hidden, the percent ticker stops and
                // the cycling loading text starts until the reply arrives.
                if (bytesWritten >= contentLength) {
                    if (progressBar != null) {
                        runOnUiThread(() -> {
                            progressBar.setVisibility(View.GONE);
                            switch (code) {
                                case 1:
                                    // Clearing threadHandler removes every ticker, including the
                                    // other slot's if both uploads run at once.
                                    threadHandler.removeCallbacksAndMessages(null);
                                    loading(textView2);
                                    break;
                                case 2:
                                    threadHandler.removeCallbacksAndMessages(null);
                                    loadingmusic(textView4);
                                    break;
                            }
                        });
                    }
                } else {
                    // An unknown length (zero or less) skips the percent update.
                    if (contentLength > 0) {
                        // The percent is truncated: 512 of 2048 bytes gives 25, and 2047 of 2048
                        // gives 99.
                        progress = (int) ((double) bytesWritten / (double) contentLength * 100);
                        if (progressBar != null) {
                            runOnUiThread(() -> {
                                progressBar.setVisibility(View.VISIBLE);
                                progressBar.setProgress(progress);
                            });
                        }
                        Log.e("uploadProgress called", progress + " ");
                    }
                }
            }
        };

        // Connect, write and read each allow 60 seconds, so large audio files must send within the
        // write limit.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .addNetworkInterceptor(chain -> {
                    okhttp3.Request originalRequest = chain.request();
                    // Requests without a body pass through unwrapped.
                    if (originalRequest.body() == null) {
                        return chain.proceed(originalRequest);
                    }
                    okhttp3.Request progressRequest = originalRequest.newBuilder()
                            .method(originalRequest.method(), new CountingRequestBody(originalRequest.body(), progressListener))
                            .build();
                    return chain.proceed(progressRequest);
                })
                .build();
        // The multipart body is posted to the host's uploadfile.php; the server's JSON reply
        // carries the status and url fields.
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url("https://"+ getString(R.string.mainlink) +"/FreeSheetMusic/uploadfile.php")
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .post(requestBody)
                .build();
        Call call = client.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures reset the slot on the main thread through uploadFailed.
                Log.e("failure Response", e.getMessage()+e.toString());
                runOnUiThread(() -> uploadFailed(code));
            }

            @Override
            public void onResponse(Call call, final okhttp3.Response response) throws IOException {
                // The body is read on OkHttp's thread; only parsing and UI updates move to the
                // main thread.
                final String res = response.body().string();
                runOnUiThread(() -> {
                    Log.d("res",res);
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        // Only the string "true" counts as success; any other status or JSON error
                        // goes to uploadFailed.
                        if (jsonObject.getString("status").equals("true")) {
                            url = jsonObject.getString("url");
                            switch (code) {
                                case 1:
                                    // This relies on loading having created handler when the body
                                    // finished sending.
                                    handler.removeCallbacksAndMessages(null);
                                    urluploadfile = url;
                                    textView2.setText(R.string.success);
                                    int lastIndexSlash =  urluploadfile.lastIndexOf('/');
                                    String tenfile = urluploadfile.substring(lastIndexSlash+1);

                                    int m = tenfile.lastIndexOf(".");
                                    int n = tenfile.length();
                                    // The format is the upper-cased extension of the returned URL:
                                    // .../song.pdf gives "PDF"; no dot or a trailing dot gives the
                                    // fallback label.
                                    if ((m != -1) && (m != (n-1))) {
                                        typefile = tenfile.substring(m+1).toUpperCase();
                                    }
                                    else {
                                        typefile = "Không rõ";
                                    }
                                    break;
                                case 2:
                                    // Like the sheet case, this relies on loadingmusic having
                                    // created handlermusic.
                                    handlermusic.removeCallbacksAndMessages(null);
                                    urluploadmusic = url;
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
                });
            }
        });
    }

    // A failed upload stops its progress and loading texts and says so.
    private void uploadFailed(int code) {
        // Stops both percent tickers, then the loading text of the failed slot only.
        threadHandler.removeCallbacksAndMessages(null);
        Handler loading = code == 1 ? handler : handlermusic;
        if (loading != null) loading.removeCallbacksAndMessages(null);
        (code == 1 ? textView2 : textView4).setText("Upload thất bại");
        Toast.makeText(Add_SheetMusic.this, "Upload thất bại", Toast.LENGTH_LONG).show();
    }

    /**
     * Writes the shared percent into the sheet status every 50 ms; it stops only when
     * threadHandler is cleared.
     */
    class UpdateSeekBarThread2 implements Runnable {

        @Override
        public void run() {

            textView2.setText("Uploading: "+progress+"%");
            threadHandler.postDelayed(this, 50);
        }
    }

    /**
     * Same ticker for the music status; it reads the same progress field as the sheet ticker.
     */
    class UpdateSeekBarThread4 implements Runnable {

        @Override
        public void run() {

            textView4.setText("Uploading: "+progress+"%");
            threadHandler.postDelayed(this, 50);
        }
    }

    /**
     * Cycles the status text through three loading strings, one each 2 seconds after a 1-second
     * start, until handler is cleared.
     */
    public void loading(final TextView tv) {
        // A new Handler replaces the field, so clearing it reaches only the runnable started by
        // this call.
        handler = new Handler();

        Runnable r = new Runnable() {
            int count = 0;
            public void run() {
                count++;
                if (count == 1) tv.setText(R.string.uploading1);
                else if (count == 2) tv.setText(R.string.uploading2);
                else if (count == 3) tv.setText(R.string.uploading3);
                // Resetting to 0 makes the next tick show the first string again, so the texts run
                // 1, 2, 3, 1, 2, 3.
                if (count == 3) count = 0;
                handler.postDelayed(this, 2 * 1000);
            }
        };

        handler.postDelayed(r, 1 * 1000);
    }

    /**
     * Same cycle as loading but on handlermusic, so clearing one slot's text leaves the other
     * running.
     */
    public void loadingmusic(final TextView tv) {
        handlermusic = new Handler();

        Runnable r = new Runnable() {
            int count = 0;
            public void run() {
                count++;
                if (count == 1) tv.setText(R.string.uploading1);
                else if (count == 2) tv.setText(R.string.uploading2);
                else if (count == 3) tv.setText(R.string.uploading3);
                if (count == 3) count = 0;
                handlermusic.postDelayed(this, 2 * 1000);
            }
        };

        handlermusic.postDelayed(r, 1 * 1000);
    }

    /**
     * Asks for both storage permissions through Dexter only when neither is granted; if one is
     * granted nothing is requested.
     */
    private void requestMultiplePermissions() {
        // Kiểm tra đã cấp quyền chưa, nếu chưa cấp sẽ hiển thị
        if(ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED){
            Toast.makeText(this,"Bạn chưa cấp quyền đọc ghi dữ liệu!", Toast.LENGTH_SHORT).show();
            // Runs the check on the calling thread; its outcome only produces toasts, since the
            // picker is launched regardless.
            Dexter.withActivity(this)
                    .withPermissions(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    ).withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            // Granted and permanently denied are checked separately, so a partly
                            // granted result shows no toast.
                            if (report.areAllPermissionsGranted()) {
                                Toast.makeText(Add_SheetMusic.this,
                                        "Các quyền đã được cấp bởi người dùng!",
                                        Toast.LENGTH_SHORT).show();
                            }
                            //Hiển thị cảnh báo nếu quyền ko đc cấp
                            if (report.isAnyPermissionPermanentlyDenied()) {
                                Toast.makeText(Add_SheetMusic.this,
                                        "Bạn không cấp quyền đọc ghi dữ liệu nên không thể tải file lên!",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions,
                                                                       PermissionToken token) {

                            // Continues straight to the system prompt without showing a rationale.
                            token.continuePermissionRequest();
                        }
                    }).withErrorListener(new PermissionRequestErrorListener() {
                @Override
                public void onError(DexterError error) {
                    Toast.makeText(Add_SheetMusic.this, "Some Error! ", Toast
                            .LENGTH_SHORT).show();
                }
            })
                    .onSameThread()
                    .check();
        }
    }

    /**
     * Asks the server to rename a file under its storage root; both paths are relative, such as
     * "Account/u/song.pdf".
     */
    public void RenameProductFile(final String file, final String newfile) {
        final StringRequest stringRequest = new StringRequest(Request.Method.POST,  urlRenamefile,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply is trimmed so trailing whitespace does not break the "success"
                        // comparison.
                        String result = response.trim();
                        if (result.equals("success")) {
                            Toast.makeText(Add_SheetMusic.this, "Đổi tên file thành công!", Toast.LENGTH_SHORT);
                        } else {
                            Toast.makeText(Add_SheetMusic.this, "Đổi tên file không thành công!",Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(Add_SheetMusic.this, "Xảy ra lỗi!",  Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                //tạo các biến lưu vào CSDL
                params.put("file", file);
                // The server receives the old path as "file" and the new one as "newfile".
                params.put("newfile",newfile);
                //trả các biến về hệ thống.
                return params;
            }
        };
        //tạo requestQueue để thực thi hàm stringRequest(); bên trên
        RequestQueue requestQueue = Volley.newRequestQueue(Add_SheetMusic.this);
        //thêm stringRequest
        requestQueue.add(stringRequest);

    }

    /**
     * Loads every account into arrayUserAccount; each object must carry all eleven fields or it is
     * skipped with a toast.
     */
    private void GetData_useraccount(String url) {
        RequestQueue requestQueue = Volley.newRequestQueue(Add_SheetMusic.this);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        // Clearing first means a repeated reply replaces the list instead of
                        // appending.
                        arrayUserAccount.clear();
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject object = response.getJSONObject(i);
                                arrayUserAccount.add(new UserAccount(
                                        object.getInt("Id"),
                                        object.getString("User"),
                                        object.getString("Pass"),
                                        object.getString("Wallet"),
                                        object.getString("Score"),
                                        object.getString("Hoten"),
                                        object.getString("Gioitinh"),
                                        object.getString("Email"),
                                        object.getString("Diachi"),
                                        object.getString("Dienthoai"),
                                        object.getString("Avatarlink")));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(Add_SheetMusic.this, "Lỗi 1", Toast.LENGTH_SHORT).show();
                            }
                        }

                    }


                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(Add_SheetMusic.this, "Không tải được dữ liệu, kiểm tra kết nối internet", Toast.LENGTH_SHORT).show();
            }
        });

        requestQueue.add(jsonArrayRequest);
        requestQueue.getCache().clear();
    }

    /**
     * Posts a new product with one form field per parameter; on a "success" reply it reloads the
     * menu and raises the matching entry's Amount by one.
     */
    private void InsertProduct(String url,final String code, final String title, final String icon, final String musiclink,
                                 final int click, final int download, final double star,final String updatecontent, final String item,
                                 final String category,final String updatetime,final String productlink,final String usefor, final String content, final String date, final String size,final String file, final int status) {
        RequestQueue requestQueue0 = Volley.newRequestQueue(Add_SheetMusic.this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String result = response.trim();
                        // Only the exact trimmed text "success" counts; any other reply is shown
                        // in full as a toast of all field values.
                        if (result.equals("success")) {
                            Toast.makeText(Add_SheetMusic.this, getString(R.string.addsuccess), Toast.LENGTH_LONG).show();
                            // The menu is reloaded here without the item filter used in onCreate,
                            // so indexes refer to the full menu.
                            arrayMenu = new ArrayList<>();
                            RequestQueue requestQueue = Volley.newRequestQueue(Add_SheetMusic.this);
                            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, urlGetData_menu, null,
                                    new Response.Listener<JSONArray>() {

                                        @Override
                                        public void onResponse(JSONArray response) {
                                            arrayMenu.clear();
                                            for (int i = 0; i < response.length(); i++) {
                                                try {
                                                    JSONObject object = response.getJSONObject(i);
                                                    arrayMenu.add(new MenuSP(
                                                            object.getInt("Id"),
                                                            object.getString("Category"),
                                                            object.getInt("Amount"),
                                                            object.getString("Imagelink"),
                                                            object.getString("Item")));
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    Toast.makeText(Add_SheetMusic.this, "Lỗi 1", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                            // Without a match the first menu entry is used.
                                            int id0 = 0;
                                            if (arrayMenu.size() != 0) {
                                                for(int p = 0; p < arrayMenu.size(); p++) {
                                                    // An entry must match both the category and the
                                                    // item, as the same category name can appear under
                                                    // other items.
                                                    if (arrayMenu.get(p).getCategory().equals(category) && arrayMenu.get(p).getItem().equals(item)) {
                                                        id0 = p;
                                                        break;
                                                    }
                                                }
                                            }
                                            // The count is read and then written back plus one: an
                                            // Amount of 7 becomes 8.
                                            Update_productamount(urlUpdate_productamount,arrayMenu.get(id0).getId(),arrayMenu.get(id0).getAmount()+1);
                                        }

                                    }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Toast.makeText(Add_SheetMusic.this, "Không tải được dữ liệu, kiểm tra kết nối internet", Toast.LENGTH_SHORT).show();
                                }
                            });

                            requestQueue.add(jsonArrayRequest);
                            requestQueue.getCache().clear();
                        } else {
                            Toast.makeText(Add_SheetMusic.this, code+title+icon+musiclink+click+download+star+updatecontent+item+category+updatetime+productlink+usefor+content+date+size+file+status, Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(Add_SheetMusic.this, "Xảy ra lỗi", Toast.LENGTH_SHORT).show();
                        Log.d("AAA", "Lỗi!\n" + error.toString());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The keys must match what insert_sheetmusic.php reads; numbers are sent as
                // strings, so star 5.0 becomes "5.0".
                Map<String, String> params = new HashMap<String, String>();
                //tạo các biến lưu vào CSDL
                params.put("Code", code);
                params.put("Title", title);
                params.put("Icon", icon);
                params.put("Musiclink", musiclink);
                params.put("Click", String.valueOf(click));
                params.put("Download", String.valueOf(download));
                params.put("Star", String.valueOf(star));
                params.put("Updatecontent", updatecontent);
                params.put("Item", item);
                params.put("Category", category);
                params.put("Updatetime", updatetime);
                params.put("Productlink", productlink);
                params.put("Usefor", usefor);
                params.put("Content", content);
                params.put("Date", date);
                params.put("Size", size);
                // The file parameter holds the format label, sent under the key Format.
                params.put("Format", file);
                params.put("Status", String.valueOf(status));


                return params;
            }
        };
        // The cache is cleared after queueing, as for every request here.
        requestQueue0.add(stringRequest);
        requestQueue0.getCache().clear();
    }

    /**
     * Posts an account Id and its new score; only a non-success reply or a network error shows a
     * visible toast.
     */
    private void Update_accoutscore(String url,final int id, final String newscore) {
        final RequestQueue requestQueue = Volley.newRequestQueue(this);
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String result = response.trim();
                        if (result.equals("success")) {
                            Toast.makeText(Add_SheetMusic.this, "Cập nhật điểm thành công!", Toast.LENGTH_SHORT);
                        } else {
                            Toast.makeText(Add_SheetMusic.this, "Lỗi cập nhật điểm!", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(Add_SheetMusic.this, "Xảy ra lỗi, vui lòng thử lại!", Toast.LENGTH_SHORT).show();
                        Log.d("AAA", "Lỗi!\n" + error.toString());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                //tạo các biến lưu vào CSDL
                params.put("Id", String.valueOf(id));
                params.put("Score", newscore);

                return params;
            }
        };
        requestQueue.add(stringRequest);
        requestQueue.getCache().clear();
    }

    /**
     * Posts a notification with its title, time text, link and user; a reply other than "success"
     * shows an error toast.
     */
    private void InsertNotifi(String url,final String title, final String dates, final String linknotifi,final String user) {
        final RequestQueue requestQueue = Volley.newRequestQueue(this);
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String result = response.trim();
                        if (result.equals("success")) {
                            Toast.makeText(Add_SheetMusic.this, "Lưu thông báo thành công", Toast.LENGTH_SHORT);
                        } else {
                            Toast.makeText(Add_SheetMusic.this, "Lỗi lưu thông báo!", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(Add_SheetMusic.this, "Xảy ra lỗi", Toast.LENGTH_SHORT).show();
                        Log.d("AAA", "Lỗi!\n" + error.toString());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                //tạo các biến lưu vào CSDL
                params.put("Title", title);
                params.put("Dates", dates);
                params.put("Linknotifi", linknotifi);
                params.put("User", user);

                return params;
            }
        };
        requestQueue.add(stringRequest);
        requestQueue.getCache().clear();
    }

    /**
     * Posts a menu entry Id with its new Amount; errors show the Volley error text.
     */
    private void Update_productamount(String url,final int id, final int newamount) {
        final RequestQueue requestQueue = Volley.newRequestQueue(this);
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String result = response.trim();
                        if (result.equals("success")) {
                            Toast.makeText(Add_SheetMusic.this, "Cập nhật số lượng sản phẩm thành công!", Toast.LENGTH_SHORT);
                        } else {
                            Toast.makeText(Add_SheetMusic.this, "Lỗi cập nhật số lượng sản phẩm!", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(Add_SheetMusic.this, "Xảy ra lỗi: "+error.toString(), Toast.LENGTH_SHORT).show();
                        Log.d("AAA", "Lỗi!\n" + error.toString());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                //tạo các biến lưu vào CSDL
                params.put("Id", String.valueOf(id));
                params.put("Amount", String.valueOf(newamount));

                return params;
            }
        };
        requestQueue.add(stringRequest);
        requestQueue.getCache().clear();
    }

    /**
     * Reads the saved color from the color database, falling back to text_blue, and applies it to
     * the status bar and action bar, then puts a centered upper-case title in a custom action bar
     * view.
     */
    private void gettoolbar(String k) {
        dbcolor = new Database_color(this);
        dbcolor.open();
        if (dbcolor.getData() != "") {
            // The color comes from getcd at index getidmax() - 1 of the color table and is used as
            // a color resource id.
            colortoolbar = dbcolor.getcd(dbcolor.getidmax() - 1);
        } else {
            colortoolbar = R.color.text_blue;
        }
        dbcolor.close();
        Window window = getWindow();
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // finally change the color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor exists only from Lollipop on, so older versions keep their status
            // bar color.
            window.setStatusBarColor(ContextCompat.getColor(this, colortoolbar));
        }


        abar = getSupportActionBar();
        // The same resource id is loaded as a drawable for the bar background, so it must name a
        // color or drawable resource.
        abar.setBackgroundDrawable(getResources().getDrawable(colortoolbar));
        View viewActionBar = getLayoutInflater().inflate(R.layout.action_bar_home, null);
        // WRAP_CONTENT width with center gravity keeps the title centered in the bar.
        ActionBar.LayoutParams params = new ActionBar.LayoutParams( //Center the textview in the ActionBar !
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        TextView textviewTitle = (TextView) viewActionBar.findViewById(R.id.actionbar_textview);
        // The title is wrapped in a serif font tag and parsed by Html.fromHtml.
        textviewTitle.setText(Html.fromHtml("<font face=\"serif\">" + getString(R.string.add).toUpperCase() + "</font>"));

        // The custom view replaces the default title, which is turned off on the next lines.
        abar.setCustomView(viewActionBar, params);
        abar.setDisplayShowCustomEnabled(true);
        abar.setDisplayShowTitleEnabled(false);

        abar.setIcon(R.color.colorPrimary);
        abar.setHomeButtonEnabled(true);


    }
}
