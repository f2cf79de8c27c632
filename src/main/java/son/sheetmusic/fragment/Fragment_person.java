/*
 * Runs the account screen: with no row in the local Database_user table it offers login and
 * registration, otherwise it greets the stored user, syncs that user's token row and downloads the
 * account list to show score, wallet and avatar. Login, registration, password change and profile
 * edits are dialogs that read the shared arrayUserAccount list, which Volley answers fill in the
 * background, and they post form data through the one requestQueue. A new avatar comes from the
 * document picker or the camera, is copied or rescaled into a local file in onActivityResult,
 * uploaded as multipart with OkHttp, and its file name is then stored on the server. After login,
 * logout, registration or an avatar upload the fragment detaches and reattaches itself, so
 * onCreateView runs again and rebuilds the screen from the local table.
 */
package son.sheetmusic.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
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
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import son.sheetmusic.Database.Database_color;
import son.sheetmusic.Database.Database_nen;
import son.sheetmusic.Database.Database_user;
import son.sheetmusic.Download_SheetMusic;
import son.sheetmusic.Help.CountingRequestBody;
import son.sheetmusic.MySheetMS;
import son.sheetmusic.R;
import son.sheetmusic.Serializable.Token;
import son.sheetmusic.Serializable.UserAccount;

public class Fragment_person extends Fragment {
    TextView tv1, tv2, tv3;
    Button bt_changepass, bt_logout, bt_update_accountinfo, bt_login, bt_registry, bt_mysheet, bt_sheetmusicoffline, bt_down_store;
    ImageView imageview;
    /**
     * handler is created by loading(), and an upload answer with status true clears its queued
     * posts; handlerimage is filled by loadingimage() the same way.
     */
    Handler handlerimage, handler;
    Database_user database2;
    /**
     * Server account rows. Each download first swaps in a new empty list and fills it when the
     * Volley answer arrives, so a click handler that reads it earlier sees an empty list.
     */
    ArrayList<UserAccount> arrayUserAccount;
    ArrayList<Token> arrayToken;
    /**
     * The endpoint fields start empty and are built in onCreateView from the mainlink string
     * resource, so any call that passes one of them must come after the view has been created.
     */
    String urlGetData_useraccount = "";
    String urlGetData_token = "";
    String urlUpdate_accountpass = "", urlUpdate_accountavatar = "";
    String urlUpdate_accountinfo = "";
    String urlUpdate_useroftoken = "";
    String urlInsertAcc = "", urlInsertToken = "";
    /**
     * Server Id of the logged-in account, set when the account list answer contains the stored
     * username; it stays 0 until then and is the Id the avatar update sends.
     */
    int id;
    /**
     * Gender text sent with a profile update; onCreateView resets it to the male string and the
     * profile dialog changes it from its radio buttons.
     */
    String gender = "";
    Database_nen dbnen;
    Database_color dbcolor;
    /**
     * Drawable resource id for the action bar background, chosen in onCreateView.
     */
    int colortoolbar;
    /**
     * score stays null until the account list answer matches username, and the tv3 summary is
     * written only after that; username is the name read from the last local user row.
     */
    String score, username;
    ScrollView crV;
    /**
     * Replaced by the url value of each successful upload answer.
     */
    private String url = "https://www.google.com";
    private String urluploadfile = "";
    /**
     * Size of the last accepted avatar file in MB, rounded to two decimals by onActivityResult.
     */
    Double file_size_avatar;
    private String urluploadavatar = "";
    private String cameraFilePath;
    /**
     * Upper-case extension of the file named in an upload answer handled by branch 1, or the
     * unknown string.
     */
    String typefile;
    String avatarlink = "";
    /**
     * Picks the branch of the upload answer handler: both avatar buttons set 3, which stores the
     * avatar; branch 1 records a general file upload.
     */
    int uploadCode;
    ProgressBar progressBar1;
    /**
     * Request codes that onActivityResult tells apart; any other code with an OK result throws
     * there.
     */
    private static final int READ_REQUEST_CODE = 42;
    private static final int CAMERA_REQUEST_CODE = 7;
    /**
     * Appended to the external storage root to form the folder for the copies made below Android
     * 10.
     */
    private static final String IMAGE_DIRECTORY = "/MusicStore";
    /**
     * Wallet count parsed from the account row and shown in the tv3 summary.
     */
    int wallet = 0;
    RequestQueue requestQueue; // every request of this fragment; made in onCreate, stopped in onDestroy

    public static Fragment_person newInstance(String param1, String param2) {
        Fragment_person fragment = new Fragment_person();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Created here, before onCreateView runs, because that method queues requests at once; one
        // queue serves every Volley call in this class, so onDestroy can cancel them together.
        requestQueue = Volley.newRequestQueue(getContext());
    }

    @Override
    public void onDestroy() {
        // No answer reaches this fragment once it is gone: its listeners need its context.
        requestQueue.cancelAll(request -> true);
        requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View fragment_nearpeople = inflater.inflate(R.layout.fragment_person, container, false);
        // Endpoint URLs are rebuilt here because the detach and reattach refresh calls
        // onCreateView again; each one is https, the mainlink host and a script path under
        // FreeSheetMusic.
        urlGetData_useraccount = "https://" +getString(R.string.mainlink)+"/FreeSheetMusic/getdata_useraccount.php";
        urlGetData_token = "https://" +getString(R.string.mainlink)+"/FreeSheetMusic/getdata_token.php";
        urlUpdate_accountpass = "https://" +getString(R.string.mainlink)+"/FreeSheetMusic/update_accountpass.php";
        urlUpdate_accountavatar = "https://" +getString(R.string.mainlink)+"/FreeSheetMusic/update_accountavatar.php";
        urlUpdate_accountinfo = "https://" +getString(R.string.mainlink)+"/FreeSheetMusic/update_accountinfo.php";
        urlUpdate_useroftoken = "https://" +getString(R.string.mainlink)+"/FreeSheetMusic/update_useroftoken.php";
        urlInsertAcc = "https://" +getString(R.string.mainlink)+"/FreeSheetMusic/insert_account.php";
        urlInsertToken = "https://" +getString(R.string.mainlink)+"/FreeSheetMusic/insert_token.php";
        // Reset on every view build so a profile dialog starts from male unless the account row
        // selects otherwise.
        gender = getString(R.string.male);
        dbcolor = new Database_color(getContext());
        dbcolor.open();
        // Action bar colour: getcd of the row at getidmax() - 1 when the getData check passes,
        // otherwise the text_green colour; the value is handed to getDrawable as a resource id.
        if (dbcolor.getData() != "")
            colortoolbar = dbcolor.getcd(dbcolor.getidmax() - 1);
        else
            colortoolbar = R.color.text_green;
        ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(colortoolbar));
        dbcolor.close();

        crV = (ScrollView) fragment_nearpeople.findViewById(R.id.scrollView1);
        dbnen = new Database_nen(getContext());
        dbnen.open();
        // The background image name is drawable/a followed by getcd of the row at getidmax() - 1,
        // looked up by getIdentifier in the app package; a stored 3 gives drawable/a3. A name with
        // no matching resource resolves to id 0.
        if (dbnen.getData() != "") {
            String a = "drawable/a" + dbnen.getcd(dbnen.getidmax() - 1); //link đến hình ảnh trong drawable
            Context c = getContext().getApplicationContext();
            int imageResource = c.getResources().getIdentifier(a, null, c.getPackageName());
            Drawable res = ResourcesCompat.getDrawable(getResources(), imageResource, null);
            crV.setBackground(res);
        }
        dbnen.close();

        tv1 = (TextView) fragment_nearpeople.findViewById(R.id.tv1);
        tv2 = (TextView) fragment_nearpeople.findViewById(R.id.tv2);
        tv3 = (TextView) fragment_nearpeople.findViewById(R.id.tv3);
        bt_changepass = (Button) fragment_nearpeople.findViewById(R.id.button_changepass);
        bt_logout = (Button) fragment_nearpeople.findViewById(R.id.button_logout);
        bt_update_accountinfo = (Button) fragment_nearpeople.findViewById(R.id.button_update_accountinfo);
        bt_login = (Button) fragment_nearpeople.findViewById(R.id.button_login);
        bt_registry = (Button) fragment_nearpeople.findViewById(R.id.button_registry);
        bt_mysheet = (Button) fragment_nearpeople.findViewById(R.id.button_mysheet);
        bt_sheetmusicoffline = (Button) fragment_nearpeople.findViewById(R.id.button_sheetmusicoffline);
        // The offline sheet music button is hidden from Android 10 (API 29) on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            bt_sheetmusicoffline.setVisibility(View.GONE);
        }
        bt_down_store = (Button) fragment_nearpeople.findViewById(R.id.button_down_store);
        imageview = (ImageView) fragment_nearpeople.findViewById(R.id.imageView);

        // The avatar view is made square at a third of the screen width, so a 1080 px wide screen
        // gives 360 by 360.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        imageview.getLayoutParams().width = displayMetrics.widthPixels / 3;
        imageview.getLayoutParams().height = displayMetrics.widthPixels / 3;
        database2 = new Database_user(getContext());
        database2.open();
        // An empty getData result means no one is logged in: the logged-out texts appear and tv3
        // and the password, logout, account-info and my-sheet buttons are hidden, leaving login,
        // registry, store and offline.
        if (database2.getData().equals("")) {
            tv1.setText(R.string.notlogin);
            tv2.setText(R.string.loginorsignup);
            tv3.setVisibility(View.GONE);
            bt_changepass.setVisibility(View.GONE);
            bt_logout.setVisibility(View.GONE);
            bt_update_accountinfo.setVisibility(View.GONE);
            bt_mysheet.setVisibility(View.GONE);
            bt_login.setText(R.string.login);
        } else {
            // The name used for every server lookup on this screen is gettd of the row at
            // getidmax() - 1.
            username = database2.gettd(database2.getidmax() - 1);
            arrayToken = new ArrayList<>();
            // Fetches every token row to find the one whose Username equals username, then clears
            // that user's TokenID or creates a row for the user.
            JsonArrayRequest jsonArrayRequest1 = new JsonArrayRequest(com.android.volley.Request.Method.GET, urlGetData_token, null,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            arrayToken.clear();
                            // Walks the answer from its end, so arrayToken holds the rows
                            // reversed: rows A, B, C become C, B, A, and the search below meets
                            // the last matching row of the answer first.
                            for (int i = response.length() - 1; i >= 0; i--) {
                                try {
                                    JSONObject jsonObject = response.getJSONObject(i);
                                    arrayToken.add(new Token(
                                            jsonObject.getInt("Id"),
                                            jsonObject.getString("TokenID"),
                                            jsonObject.getString("Username")));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(getContext(), "Lỗi 1", Toast.LENGTH_SHORT);
                                }
                            }
                            // token keeps its empty value, so the toasts below show token: with
                            // nothing after it and InsertToken sends an empty TokenID.
                            String token = "";
                            if (arrayToken.size() != 0) {   //có token=> thì cũng phải xét dc username đại diện để đăng ký cho ng dùng
                                int i = 0;
                                // On the first row named username, a non-empty TokenID is cleared
                                // through Update_Token with an empty id, and an empty one is left
                                // alone; the break keeps i below the size in both cases.
                                for (i = 0; i < arrayToken.size(); i++) {
                                    String tokenID = arrayToken.get(i).getTokenID();
                                    if (arrayToken.get(i).getUsername().equals(username)) {
                                        if (!tokenID.equals(""))
                                            Update_Token(urlUpdate_useroftoken, username, "");
                                        break;
                                    }
                                }
                                // i reaches the size only when no row carried username, so a new
                                // token row is inserted for this user.
                                if (i == arrayToken.size()) { // username chưa có token
                                    Toast.makeText(getContext(), "token:" + token, Toast.LENGTH_LONG).show();
                                    InsertToken(urlInsertToken, "", username);
                                }
                            }
                            else{//ko có token cũng đăng ký
                                // An empty token table also gets a row for this user.
                                Toast.makeText(getContext(), "token:" + token, Toast.LENGTH_LONG).show();
                                InsertToken(urlInsertToken, "", username);
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(getContext(), getString(R.string.no_net_connect), Toast.LENGTH_SHORT).show();
                }
            });

            // The request is queued and the stored Volley responses are then cleared, as after
            // each request added in this class.
            requestQueue.add(jsonArrayRequest1);
            requestQueue.getCache().clear();

            // Greets with gettd and shows getdate of the same last row; the table is closed here,
            // before either queued answer can be delivered, since Volley delivers them on this
            // main thread after this method returns.
            tv1.setText(getString(R.string.wellcome) + database2.gettd(database2.getidmax() - 1) + "!");
            tv2.setText(getString(R.string.last_login) + database2.getdate(database2.getidmax() - 1) + ".");
            database2.close();

            // Downloads all accounts to find the logged-in one; this list is the one the
            // account-info button reads unless a later download replaces it.
            arrayUserAccount = new ArrayList<>();
            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(com.android.volley.Request.Method.GET, urlGetData_useraccount, null,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            arrayUserAccount.clear();
                            // Rows are kept in answer order; a row missing any of these keys, or
                            // with a non-numeric Id, is skipped by the catch.
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    JSONObject jsonObject = response.getJSONObject(i);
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
                                    Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_SHORT);
                                }
                            }

                            // The first row whose User equals username sets id, score, avatarlink
                            // and wallet; its Wallet text must parse as an int, such as 12, or
                            // parseInt throws.
                            for (int i = 0; i < arrayUserAccount.toArray().length; i++) {
                                String user = arrayUserAccount.get(i).getUser();
                                if (username.equals(user)) {
                                    id = arrayUserAccount.get(i).getId();
                                    score = arrayUserAccount.get(i).getScore();
                                    avatarlink = arrayUserAccount.get(i).getAvatarlink();
                                    wallet = Integer.parseInt(arrayUserAccount.get(i).getWallet());
                                    break;
                                }
                            }

                            // avatarlink is a bare file name; the image address is the host,
                            // /FreeSheetMusic/Account/, the username folder and that name, and
                            // Picasso loads it into the avatar view.
                            if (!avatarlink.equals(""))
                                Picasso.get().load("https://" +getString(R.string.mainlink)+"/FreeSheetMusic/Account/" + username + "/" + avatarlink).into(imageview);

                            if (score == null) // not in the list yet, e.g. just registered
                                return;
                            // score is parsed as a double, formatted with the default locale's
                            // grouping, and commas are then turned into dots: 12345 becomes 12,345
                            // in an English locale and is shown as 12.345.
                            String formatted = NumberFormat.getInstance().format(Double.parseDouble(score)).replace(",", ".");
                            tv3.setText(getString(R.string.yourwatch) + " " + formatted + " " + getString(R.string.tracks) + ", "+getString(R.string.down)+" " + wallet + " "+ getString(R.string.shmusic)+".");
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            });

            requestQueue.add(jsonArrayRequest);
            requestQueue.getCache().clear();

            // Tapping the avatar offers library or camera in a dialog that reuses the
            // input_user_name layout, relabelling its delete-all button as library and its exit
            // button as camera.
            imageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(R.string.sourceimage);
                    builder.setIcon(R.drawable.image_capture);
                    builder.setCancelable(true);
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    View dialoglayout = inflater.inflate(R.layout.input_user_name, null);
                    builder.setView(dialoglayout);

                    // Get the custom alert dialog view widgets reference
                    Button bt_library = (Button) dialoglayout.findViewById(R.id.button_deleteall);
                    bt_library.setText(R.string.library);
                    bt_library.setAllCaps(true);
                    Button bt_camera = (Button) dialoglayout.findViewById(R.id.button_exit);
                    bt_camera.setText(R.string.camera);
                    bt_camera.setAllCaps(true);

                    final AlertDialog dialog = builder.create();
                    dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
                    dialog.show();

                    // Set click listener for alert dialog buttons library
                    bt_library.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                            // uploadCode 3 makes the upload answer store the result as the avatar.
                            // The permission check goes through Dexter and the picker starts
                            // straight after it, without waiting for the user's reply.
                            uploadCode = 3;
                            requestMultiplePermissions(); //xin quyền
                            // Asks the system picker for one local, openable image; the choice
                            // comes back to onActivityResult under READ_REQUEST_CODE.
                            Intent intent = new Intent(android.content.Intent.ACTION_OPEN_DOCUMENT);
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                            intent.setType("image/*");
                            startActivityForResult(intent, READ_REQUEST_CODE);
                        }
                    });

                    // Set click listener for alert dialog buttons camera
                    bt_camera.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.cancel();
                            uploadCode = 3;
                            requestMultiplePermissions();//xin quyền lưu trữ
                            Intent camera_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            try {
                                // The camera writes straight into the file from createImageFile,
                                // passed as a content URI from the FileProvider with this
                                // authority, which has to match a provider the app declares;
                                // createImageFile also sets cameraFilePath for onActivityResult.
                                camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getContext(), "son.sheetmusic.provider", createImageFile()));
                            } catch (IOException e) {
                                e.printStackTrace();
                                Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                                // When the file cannot be created the camera is not opened.
                                return;
                            }
                            startActivityForResult(camera_intent, CAMERA_REQUEST_CODE);
                        }
                    });
                }
            });
        }

        bt_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logging out empties the local user table, then detaches and reattaches this
                // fragment with commitNow, so onCreateView runs again and finds no user.
                database2.open();
                database2.DeleteAll();
                database2.close();

                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // Reordering is turned off on Android 8 and up so the detach is carried out and
                // not merged away with the attach that follows.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ft.setReorderingAllowed(false);
                }
                ft.detach(Fragment_person.this).commitNow();
                getFragmentManager().beginTransaction().attach(Fragment_person.this).commitNow();
            }
        });

        bt_changepass.setText(R.string.changepass);
        bt_changepass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Taomatkhaumoi();
            }
        });

        bt_update_accountinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the profile dialog for each downloaded row whose User equals the stored
                // name; if the account list has not arrived yet, nothing opens.
                database2.open();
                for (int i = 0; i < arrayUserAccount.toArray().length; i++) {
                    String user = arrayUserAccount.get(i).getUser();
                    if (database2.gettd(database2.getidmax() - 1).equals(user)) {
                        Add_accountinfo(arrayUserAccount.get(i).getId(),
                                arrayUserAccount.get(i).getHoten(),
                                arrayUserAccount.get(i).getGioitinh(),
                                arrayUserAccount.get(i).getEmail(),
                                arrayUserAccount.get(i).getDiachi(),
                                arrayUserAccount.get(i).getDienthoai(),
                                arrayUserAccount.get(i).getAvatarlink());
                    }
                }
                database2.close();
            }
        });

        bt_mysheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens MySheetMS with the username in the extras bundle and type 1, sliding in
                // from the right.
                Intent i = new Intent();
                i.setClass(getContext(), MySheetMS.class);
                Bundle bd = new Bundle();
                bd.putString("username", username);
                i.putExtras(bd);
                i.putExtra("type", 1);
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        });

        bt_sheetmusicoffline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent();
                i.setClass(getContext(), Download_SheetMusic.class);
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        });

        bt_down_store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Store dialog: each of its three buttons closes it and opens a pay link string
                // resource with ACTION_VIEW, handled by whatever app opens such links.
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.select_down_store_music);
                builder.setIcon(R.drawable.download);
                builder.setCancelable(true);
                LayoutInflater inflater = LayoutInflater.from(getContext());
                View dialoglayout = inflater.inflate(R.layout.input_down_store, null);
                builder.setView(dialoglayout);

                // Get the custom alert dialog view widgets reference
                Button bt_piano = (Button) dialoglayout.findViewById(R.id.button_piano);
                bt_piano.setAllCaps(true);
                Button bt_guitar = (Button) dialoglayout.findViewById(R.id.button_guitar);
                bt_guitar.setAllCaps(true);
                Button bt_violin = (Button) dialoglayout.findViewById(R.id.button_violin);
                bt_violin.setAllCaps(true);

                final AlertDialog dialog = builder.create();
                dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
                dialog.show();

                // Set click listener for alert dialog buttons piano
                bt_piano.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(getContext().getString(R.string.pay_piano_link)));
                        startActivity(intent);
                    }
                });

                // Set click listener for alert dialog buttons guitar
                bt_guitar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.cancel();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(getContext().getString(R.string.pay_guitar_link)));
                        startActivity(intent);
                    }
                });

                // Set click listener for alert dialog buttons violin
                bt_violin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.cancel();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(getContext().getString(R.string.pay_violin_link)));
                        startActivity(intent);
                    }
                });
            }
        });

        bt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginAccount();
            }
        });

        bt_registry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dangkytaikhoan();
            }
        });

        database2.close();
        return fragment_nearpeople;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Adds menu_person to the options menu; the setHasOptionsMenu(true) call in onCreate is
        // what makes this run.
        inflater.inflate(R.menu.menu_person, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The logout item repeats the logout button: clear the local user table, then rebuild the
        // view by detach and attach.
        if (item.getItemId() == R.id.logout) {
            database2.open();
            database2.DeleteAll();
            database2.close();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ft.setReorderingAllowed(false);
            }
            ft.detach(Fragment_person.this).commitNow();
            getFragmentManager().beginTransaction().attach(Fragment_person.this).commitNow();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts a token row for username with the given TokenID as form fields; a reply whose trimmed
     * body is success counts as done.
     */
    private void InsertToken(String URL, final String token, final String username) {
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response.trim().equals("success"))
                    Toast.makeText(getContext(), getString(R.string.success), Toast.LENGTH_SHORT);
                else
                    Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {  //Listener để bắt lỗi
            @Override
            public void onErrorResponse(VolleyError error) {  //Nếu có lỗi thì chạy vào đây
                Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                Log.d("AAA", "Lỗi!\n" + error.toString());
            }
        }) {
            //Tạo post ảo để đưa dữ liệu lên sever
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley sends this map form-encoded as the POST body; the key names are what the
                // server script reads.
                Map<String, String> params = new HashMap<String, String>();
                params.put("TokenID", token);
                params.put("Username", username);
                return params;
            }
        };
        requestQueue.add(stringRequest);
        requestQueue.getCache().clear();
    }

    /**
     * Shows a full-screen profile form filled with the given values and returns the dialog; Save
     * posts the edited fields with the current gender and the id and avatarlink passed in.
     */
    private AlertDialog Add_accountinfo(final int id, String hoten1, String gioitinh1, String email1, String diachi1, String dienthoai1, final String avatarlink) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Light_NoActionBar_Fullscreen); //v ko bị thu nhỏ
        builder.setTitle(R.string.add_accountinfo);
        builder.setIcon(R.drawable.add);
        builder.setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View dialoglayout = inflater.inflate(R.layout.add_info, null);
        builder.setView(dialoglayout);
        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
        alertDialog.show();

        EditText et1 = (EditText) dialoglayout.findViewById(R.id.ed1);
        EditText et2 = (EditText) dialoglayout.findViewById(R.id.ed2);
        EditText et3 = (EditText) dialoglayout.findViewById(R.id.ed3);
        EditText et4 = (EditText) dialoglayout.findViewById(R.id.ed4);
        et1.setText(hoten1);
        et2.setText(email1);
        et3.setText(diachi1);
        et4.setText(dienthoai1);
        RadioButton male = (RadioButton) dialoglayout.findViewById(R.id.rb1);
        RadioButton female = (RadioButton) dialoglayout.findViewById(R.id.rb2);
        // Only the two literal gender values preselect a radio button and set gender; any other
        // value leaves both unchecked and gender as it was.
        switch (gioitinh1) {
            case "Nam":
                male.setChecked(true);
                gender = getString(R.string.male);
                break;
            case "Nữ":
                female.setChecked(true);
                gender = getString(R.string.female);
                break;
        }

        RadioGroup radioGroup = (RadioGroup) dialoglayout.findViewById(R.id.rg1);
        // Keeps gender in step with the checked button until Save reads it.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is the RadioButton selected
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.rb1:
                        gender = getString(R.string.male);
                        break;
                    case R.id.rb2:
                        gender = getString(R.string.female);
                        break;
                }
            }
        });

        // Get the custom alert dialog view widgets reference
        Button bt_save = (Button) dialoglayout.findViewById(R.id.button_save);
        bt_save.setAllCaps(true);
        Button bt_exit = (Button) dialoglayout.findViewById(R.id.button_exit);
        bt_exit.setText(R.string.exit);
        bt_exit.setAllCaps(true);

        // Set click listener for alert dialog buttons
        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The four text fields are read when Save is pressed, so edits made after the
                // dialog opened are sent.
                String Hoten = et1.getText().toString();
                String Email = et2.getText().toString();
                String Diachi = et3.getText().toString();
                String Dienthoai = et4.getText().toString();
                // Sends the gender field shared with the rest of the fragment, not the gioitinh1
                // argument.
                Update_accountinfo(urlUpdate_accountinfo, id, Hoten, gender, Email, Diachi, Dienthoai, avatarlink);
                alertDialog.cancel();
            }
        });

        // Set click listener for alert dialog buttons
        bt_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });
        return alertDialog;
    }

    /**
     * Posts all profile fields for account id; the trimmed reply text success decides which toast
     * shows.
     */
    private void Update_accountinfo(String URL, final int id, final String Hoten, final String Gioitinh, final String Email, final String Diachi, final String Dienthoai, final String avatarlink) {
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response.trim().equals("success"))
                            Toast.makeText(getContext(), getString(R.string.success), Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                }, new Response.ErrorListener() {  //Listener để bắt lỗi
            @Override
            public void onErrorResponse(VolleyError error) {  //Nếu có lỗi thì chạy vào đây
                Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                Log.d("AAA", "Lỗi!\n" + error.toString());
            }
        }) {
            //Tạo post ảo để đưa dữ liệu lên sever
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Id", String.valueOf(id));
                params.put("Hoten", Hoten);
                params.put("Gioitinh", Gioitinh);
                params.put("Email", Email);
                params.put("Diachi", Diachi);
                params.put("Dienthoai", Dienthoai);
                params.put("Avatarlink", avatarlink);
                return params;
            }
        };
        requestQueue.add(stringRequest);
        requestQueue.getCache().clear();
    }

    /**
     * Starts a fresh download of all accounts, then shows the login form; the form checks against
     * whatever rows have arrived when the button is pressed.
     */
    private void LoginAccount() {
        arrayUserAccount = new ArrayList<>();
        GetData_useraccount(urlGetData_useraccount);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
        builder.setTitle(R.string.login);
        builder.setIcon(R.drawable.password);
        builder.setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        final View dialoglayout = inflater.inflate(R.layout.input_login, null);
        builder.setView(dialoglayout);
        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
        alertDialog.show();

        TextView tv3 = (TextView) dialoglayout.findViewById(R.id.tv3);
        EditText e1 = (EditText) dialoglayout.findViewById(R.id.ed1);
        EditText e2 = (EditText) dialoglayout.findViewById(R.id.ed2);
        Button bt_login = (Button) dialoglayout.findViewById(R.id.button_login);
        bt_login.setAllCaps(true);
        Button bt_exit = (Button) dialoglayout.findViewById(R.id.button_exit);
        bt_exit.setText(R.string.exit);
        bt_exit.setAllCaps(true);
        Button bt_registry = (Button) dialoglayout.findViewById(R.id.button_registry);
        bt_registry.setAllCaps(true);

        bt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strUser = e1.getText().toString();
                String strPass = e2.getText().toString();

                // Input rules, in order: the name or email needs at least 2 characters and the
                // password at least 6; a failure shows a warning and shakes that field.
                if (strUser.length() < 2) {
                    tv3.setText(R.string.warning4);
                    e1.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.laclac));
                } else {
                    if (strPass.length() < 6) {
                        tv3.setText(R.string.warning5);
                        e2.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.laclac));
                    } else {
                        tv3.setText("");
                        int i = 0;
                        for (i = 0; i < arrayUserAccount.toArray().length; i++) {
                            String email = arrayUserAccount.get(i).getEmail();
                            String user = arrayUserAccount.get(i).getUser();
                            String pass = arrayUserAccount.get(i).getPass();
                            // A row matches when the typed text equals its User or its Email; the
                            // typed password must then equal the row's Pass.
                            if (strUser.equals(user) || strUser.equals(email)) {
                                if (pass.equals(strPass)) {
                                    alertDialog.cancel();
                                    database2.open();
                                    Calendar now = Calendar.getInstance();
                                    int hour = now.get(Calendar.HOUR_OF_DAY);
                                    int minute = now.get(Calendar.MINUTE);
                                    int day = now.get(Calendar.DAY_OF_MONTH);
                                    // Calendar months count from 0, hence the + 1.
                                    int month = now.get(Calendar.MONTH) + 1;
                                    int year = now.get(Calendar.YEAR);
                                    // The saved date reads like 9h5', then the date word and
                                    // day/month/year; minutes are not zero-padded.
                                    String date = hour + "h" + minute + "', " +getString(R.string.date)+" "+ day + "/" + month + "/" + year;
                                    // Saves the row's User, not the typed text, so signing in by
                                    // email still stores the user name.
                                    database2.createData(user, strPass, date);
                                    database2.close();

                                    Toast.makeText(getContext(), getString(R.string.loginsuccess), Toast.LENGTH_SHORT).show();
                                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        ft.setReorderingAllowed(false);
                                    }
                                    // Rebuilds the screen so onCreateView sees the new local row.
                                    ft.detach(Fragment_person.this).commitNow();
                                    getFragmentManager().beginTransaction().attach(Fragment_person.this).commitNow();
                                } else {
                                    tv3.setText(R.string.warning2);
                                    e2.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.laclac));
                                    // A wrong password for a matching name stops the search, so
                                    // the not-found warning below is skipped.
                                    break;
                                }
                            }
                        }
                        // i equals the size whenever the loop ran to its end without a break,
                        // which includes an empty list and a name that matched no row.
                        if (i == arrayUserAccount.size()) {
                            tv3.setText(R.string.warning1);
                            e1.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.laclac));
                        }
                    }
                }
            }
        });

        // Set click listener for alert dialog exit
        bt_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit plays the xoayxoay animation on the form's main layout and closes the
                // dialog only when that animation ends.
                LinearLayout xx = (LinearLayout) dialoglayout.findViewById(R.id.dangnhapmain);
                Animation myanimation = AnimationUtils.loadAnimation(getContext(), R.anim.xoayxoay);
                xx.startAnimation(myanimation);
                myanimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        alertDialog.cancel();
                    }
                });
            }
        });

        bt_registry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the login form before opening the registration form.
                alertDialog.cancel();
                Dangkytaikhoan();
            }
        });
    }

    /**
     * Shows the registration form, where the login button does the registering and the email field
     * also supplies the user name; the account list is downloaded again so duplicates can be
     * checked.
     */
    private void Dangkytaikhoan() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
        builder.setTitle(R.string.registry);
        builder.setIcon(R.drawable.password);
        builder.setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        final View dialoglayout = inflater.inflate(R.layout.input_registry, null);
        builder.setView(dialoglayout);
        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
        alertDialog.show();

        TextView tv4 = (TextView) dialoglayout.findViewById(R.id.tv4);
        TextView tv3 = (TextView) dialoglayout.findViewById(R.id.tv3);
        final EditText ed0 = (EditText) dialoglayout.findViewById(R.id.ed0);
        final EditText ed1 = (EditText) dialoglayout.findViewById(R.id.ed1);
        final EditText ed2 = (EditText) dialoglayout.findViewById(R.id.ed2);
        Button bt_login = (Button) dialoglayout.findViewById(R.id.button_login);
        Button bt_exit = (Button) dialoglayout.findViewById(R.id.button_exit);
        Button bt_registry1 = (Button) dialoglayout.findViewById(R.id.button_registry); //ẩn đi, dùng button login cho tiện
        bt_registry1.setVisibility(View.GONE);
        tv4.setVisibility(View.GONE); //do đang dùng button login để đăng ký, nên đang dùng edittext email coi như edittext cho cả user
        ed0.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { // lấy tên người dùng từ email luôn cho đỡ phải nhập
                // Copies the part before the first @ into the user field as the email is typed, so
                // abc@d gives abc; text without @ is copied whole, and a leading @ leaves the user
                // field empty.
                if (charSequence.toString().contains("@")) {
                    int m = charSequence.toString().indexOf("@");
                    String n = charSequence.toString().substring(0, m);
                    ed1.setText(n);
                } else
                    ed1.setText(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        arrayUserAccount = new ArrayList<>();
        GetData_useraccount(urlGetData_useraccount);

        bt_login.setAllCaps(true);
        bt_login.setText(R.string.regis);
        bt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strEmail = ed0.getText().toString();
                String strUser = ed1.getText().toString();
                String strPass = ed2.getText().toString();

                // Checks in order: the email has @ and at least 7 characters, the user name at
                // least 2 and the password at least 6.
                if (!strEmail.contains("@")) {
                    tv3.setText(R.string.warning6);
                } else if (strEmail.length() < 7) {
                    tv3.setText(R.string.warning6);
                } else if (strUser.length() < 2) {
                    tv3.setText(R.string.warning4);
                } else if (strPass.length() < 6) {
                    tv3.setText(R.string.warning5);
                } else {
                    int i = 0;
                    // Each row is tested for the same email first, then the same user name; the
                    // first hit shows its warning and stops the search.
                    for (i = 0; i < arrayUserAccount.size(); i++) {
                        String email = arrayUserAccount.get(i).getEmail();
                        String user = arrayUserAccount.get(i).getUser();
                        if (strEmail.equals(email)) {
                            tv3.setText(R.string.warning3);
                            break;
                        } else if (strUser.equals(user)) {
                            tv3.setText(R.string.warning7);
                            break;
                        }
                    }

                    // With no duplicate among the downloaded rows the account is posted with
                    // wallet 0, score 100 and empty profile fields, the credentials are shown in a
                    // toast, and a local row is written at once, without waiting for the server
                    // reply.
                    if (i == arrayUserAccount.size()) {
                        InsertAccount(urlInsertAcc, strUser, strPass, "0", "100", "", "", strEmail, "", "", "");
                        String a = getString(R.string.user)+": " + strUser + "\nEmail: " + strEmail + "\n"+getString(R.string.pass)+": " + strPass;
                        Toast.makeText(getContext(), a, Toast.LENGTH_LONG).show();

                        database2.open();
                        Calendar now = Calendar.getInstance();
                        int day = now.get(Calendar.DAY_OF_MONTH);
                        int month = now.get(Calendar.MONTH) + 1;
                        int year = now.get(Calendar.YEAR);
                        // This date holds day/month/year only, unlike the login one that starts
                        // with the time.
                        String date = day + "/" + month + "/" + year;
                        database2.createData(strUser, strPass, date);
                        database2.close();

                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            ft.setReorderingAllowed(false);
                        }
                        // Rebuilds the screen as a logged-in user before the dialog is closed.
                        ft.detach(Fragment_person.this).commitNow();
                        getFragmentManager().beginTransaction().attach(Fragment_person.this).commitNow();
                        alertDialog.cancel();
                    }
                }
            }
        });

        // Set click listener for alert dialog exit
        bt_exit.setText(R.string.exit);
        bt_exit.setAllCaps(true);
        bt_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
    }

    /**
     * Posts a new account row; each argument goes out as a form field under the matching key.
     */
    private void InsertAccount(String URL, final String user, final String pass, final String wallet, final String score, final String hoten, final String gioitinh, final String email, final String diachi, final String dienthoai, final String avatarlink) {
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response.trim().equals("success"))
                            Toast.makeText(getContext(), getString(R.string.success), Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                }, new Response.ErrorListener() {  //Listener để bắt lỗi
            @Override
            public void onErrorResponse(VolleyError error) {  //Nếu có lỗi thì chạy vào đây
                Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                Log.d("AAA", "Lỗi!\n" + error.toString());
            }
        }) {
            //Tạo post ảo để đưa dữ liệu lên sever
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("User", user);
                params.put("Pass", pass);
                params.put("Wallet", wallet);
                params.put("Score", score);
                params.put("Hoten", hoten);
                params.put("Gioitinh", gioitinh);
                params.put("Email", email);
                params.put("Diachi", diachi);
                params.put("Dienthoai", dienthoai);
                params.put("Avatarlink", avatarlink);
                return params;
            }
        };
        requestQueue.add(stringRequest);
        requestQueue.getCache().clear();
    }

    ////////////////// UPLOAD FILE///////////////////////////////
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The name is JPEG_ plus the yyyyMMdd_HHmmss time and an underscore; createTempFile then
        // adds a random part and .jpg, so two photos in the same second still get different files.
        String imageFileName = "JPEG_" + timeStamp + "_";
        // The file goes into the public DCIM/Camera folder; createTempFile throws IOException if
        // that folder does not exist.
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "Camera");
        File image = File.createTempFile(imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        cameraFilePath = "file://" + image.getAbsolutePath();
        return image;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Only an OK result is handled; a cancelled picker or camera goes straight to super.
        if (resultCode == Activity.RESULT_OK) {
            Uri mSelectedImageFileUri;
            String mImageFilePath;
            File destinationFile = null;    // path original
            // Camera photos are turned 90 degrees when rescaled on Android 10 and up; library
            // images keep rotation 0.
            int mRotation = 90;
            switch (requestCode) {
                case CAMERA_REQUEST_CODE: // Camera
                    mSelectedImageFileUri = Uri.parse(cameraFilePath);
                    // A file URI is not a document URI, so getFilePathimage returns its plain
                    // path.
                    mImageFilePath = getFilePathimage(getContext(), mSelectedImageFileUri);
                    break;
                case READ_REQUEST_CODE: // Library
                    mSelectedImageFileUri = resultData.getData();
                    mImageFilePath = mSelectedImageFileUri.getPath();
                    // Keeps only the text after the last colon of the URI path; a path without a
                    // colon is kept whole.
                    int cut = mImageFilePath.lastIndexOf(':');
                    if (cut != -1)
                        mImageFilePath = mImageFilePath.substring(cut + 1); // /document/primary:music/piano4/351.pdf
                    mRotation = 0;
                    break;
                default:
                    // Any other request code with an OK result throws before super is reached.
                    throw new IllegalStateException("Unexpected value: " + requestCode);
            }

            // The file name is what follows the last slash: DCIM/a.jpg gives a.jpg; with no slash
            // it stays empty and getFilePathFromURI falls back to the URI's own last segment.
            int position = mImageFilePath.lastIndexOf('/'); //get tên file
            String filename = "";
            if (position != -1) {
                filename = mImageFilePath.substring(position + 1);
            }

            // From Android 10 on, destinationFile is the external-storage path of the chosen file,
            // rebuilt from its name or relative path, and the rotation is set again for each
            // source.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                File fileOrigin = Environment.getExternalStorageDirectory();
                if (requestCode == CAMERA_REQUEST_CODE) {
                    fileOrigin = new File(fileOrigin, "DCIM/Camera" + File.separator + filename);
                    mRotation = 90;
                } else if (requestCode == READ_REQUEST_CODE) {
                    fileOrigin = new File(fileOrigin, mImageFilePath);
                    mRotation = 0;
                } else
                    throw new IllegalStateException("Unexpected value: " + requestCode);
                destinationFile = fileOrigin;
            }

            File newpath = null;  //đổi path
            try {
                // Writes the local copy under a name starting with avatar_ and the username; an
                // IOException is printed and leaves newpath null.
                newpath = getFilePathFromURI(getContext(), mSelectedImageFileUri, filename, "avatar_" + username, destinationFile, mRotation);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (newpath == null) { // nothing to upload: the image was not read or written, or has no name
                Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(getContext(), newpath.getAbsolutePath(), Toast.LENGTH_LONG).show();

            // Size in MB to two decimals: 1,500,000 bytes is 1.4305 MB, times 100 is 143.05,
            // rounded to 143, divided back to 1.43.
            final double lengthInBytes = (double) newpath.length();
            // Chuyển đổi thành MBs.
            double MB = 1048576F;
            double length = Math.round((lengthInBytes / MB) * 100);
            double sizeMb = length / 100;  //dùng công cụ MB để tính chuẩn size mb (làm tròn 2 chữ số thập phân)

            // Above 5 MB the file is not sent; exactly 5.00 still uploads.
            if (sizeMb > 5) {
                Toast.makeText(getContext(), getString(R.string.notupload_because_sizetoolarge)+" 5MB.", Toast.LENGTH_LONG).show();
            } else {
                file_size_avatar = sizeMb;
                Toast.makeText(getContext(), file_size_avatar +" MB", Toast.LENGTH_LONG).show();
                // Uploads the local copy, not the file the user picked.
                uploadPDFfile(newpath.getAbsolutePath());
            }
        }
        super.onActivityResult(requestCode, resultCode, resultData);
    }

    /**
     * Turns a URI into a file path: for a document URI, the id after the colon is looked up in the
     * MediaStore images table and its DATA column returned, or an empty string when the id has not
     * exactly one colon or no row matches; any other URI gives its path.
     */
    public String getFilePathimage(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String wholeID = DocumentsContract.getDocumentId(uri);   //content://com.android.providers.media.documents/document/image%3A14592
            String[] parts = wholeID.split(":");
            String filePath = "";
            if (parts.length == 2) {
                String id = parts[1]; //[image, 14592] -> 14592

                String[] column = {MediaStore.Images.Media.DATA};
                String sel = MediaStore.Images.Media._ID + "=?";
                Cursor cursor = context.getContentResolver().
                        query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                column, sel, new String[]{id}, null);

                // The cursor has the single DATA column; only its first row is read.
                int columnIndex = cursor.getColumnIndex(column[0]);
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(columnIndex);
                }
                cursor.close();
            }
            return filePath;
        } else {
            return uri.getPath();
        }
    }

    /**
     * Makes the local copy to upload and returns its File, or null when neither name nor the URI
     * path yields a file name; thuMucWrite is the prefix of the new name and mRotation is applied
     * from Android 10 on.
     */
    public static File getFilePathFromURI(Context context, Uri contentUri, String name, String thuMucWrite, File file, int mRotation) throws IOException {
        String fileName = "";
        String fileExtension = "";
        // An empty name falls back to the URI's last path segment; getFileName gives null when
        // that path has no slash, and TextUtils.isEmpty treats null like an empty name.
        if (name.equals(""))
            fileName = getFileName(contentUri);
        else {
            fileName = name;
        }
        //create storage directory if it does not exist
        File directory = new File(Environment.getExternalStorageDirectory() + IMAGE_DIRECTORY);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        if (!TextUtils.isEmpty(fileName)) {
            // The extension keeps its dot and is lower-cased: IMG.JPG gives .jpg. No dot, or a dot
            // at the end, gives no extension and a warning toast, but the copy still goes ahead.
            int dotPos = fileName.lastIndexOf(".");
            int index = fileName.length();
            if (dotPos != -1 && dotPos != index - 1)
                fileExtension = fileName.substring(dotPos).toLowerCase();
            if (dotPos == -1 || dotPos == index - 1) {
                Toast.makeText(context, context.getString(R.string.uploadfile_unknownformat), Toast.LENGTH_LONG).show();
            }

            Calendar now = Calendar.getInstance();
            int hour = now.get(Calendar.HOUR_OF_DAY);
            int minute = now.get(Calendar.MINUTE);
            int day = now.get(Calendar.DAY_OF_MONTH);
            int month = now.get(Calendar.MONTH) + 1;
            int year = now.get(Calendar.YEAR);
            // Suffix from the clock: 9:05 gives _9h5_ followed by day, month and year, each ended
            // by d, m and y; copies of same-named files made in the same minute get the same name.
            String date = "_" + hour + "h" + minute + "_" + day + "d" + month + "m" + year + "y";

            File file2 = new File(directory, thuMucWrite + date + fileExtension);

            // From Android 10 on, the image is decoded, rescaled and saved through MediaStore
            // instead of copied byte for byte; the returned File is built from the DCIM/MusicStore
            // folder and the display name plus .jpg, not from the URI saveBitmap returns.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                InputStream in = context.getContentResolver().openInputStream(contentUri); // a provider's URI names no file
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                String mimeType = "image/jpeg";
                if ("png".equals(fileExtension))
                    mimeType = "image/png";
                saveBitmap(context, bitmap, Bitmap.CompressFormat.JPEG, mimeType, mRotation, thuMucWrite + date);
                file2 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "MusicStore" + File.separator + thuMucWrite + date + ".jpg");
            } else {
                try {
                    // Opening in rw mode creates file2 when it is absent; the 1 MB warning fires
                    // only if a file at that path is already larger.
                    RandomAccessFile f = new RandomAccessFile(file2, "rw");
                    long FILE_SIZE = 1 * 1024 * 1024; //1MB
                    if (f.length() > FILE_SIZE) {
                        Toast.makeText(context, context.getString(R.string.file_exceeds_size), Toast.LENGTH_LONG).show();
                    }
                    f.close();
                } catch (IOException e) {
                    Log.e("GifHeaderParser", "writeToFile()", e);
                }
                // Byte-for-byte copy of the picked content into file2.
                copy(context, contentUri, file2);
            }
            return file2;
        }
        return null;
    }

    /**
     * Rescales to 600 by 600, rotates by mRotation, and writes the result in the given format at
     * quality 60 as a new MediaStore image in DCIM/MusicStore, returning its URI; the shown caller
     * uses it from Android 10 on, where RELATIVE_PATH is available.
     */
    public static Uri saveBitmap(@NonNull final Context context, @NonNull final Bitmap bitmap,
                                 @NonNull final Bitmap.CompressFormat format, @NonNull final String mimeType, int mRotation,
                                 @NonNull final String displayName) throws IOException {
        int targetWidth = 600;
        int targetHeight = 600;
        // The aspect ratio is not kept: a 4000 by 3000 photo becomes 600 by 600, and filter false
        // means nearest-neighbour scaling.
        Bitmap targetBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, false);
        Matrix iDontKnown = new Matrix();
        iDontKnown.postRotate(mRotation);
        // Rotating the square by 90 keeps it 600 by 600; this matrix pass is filtered.
        Bitmap resizedBitmap = Bitmap.createBitmap(targetBitmap, 0, 0, targetBitmap.getWidth(), targetBitmap.getHeight(), iDontKnown, true);

        final String relativeLocation = Environment.DIRECTORY_DCIM + "/MusicStore";
        final File fileFolder = new File(relativeLocation);
        if (!fileFolder.exists()) {
            fileFolder.mkdirs();
        }
        final ContentValues contentValues = new ContentValues();
        // DISPLAY_NAME carries no extension; getFilePathFromURI appends .jpg when it builds the
        // File it returns.
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativeLocation);
        final ContentResolver resolver = context.getContentResolver();
        OutputStream stream = null;
        Uri uri = null;

        try {
            final Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // insert creates the record; a null result, a stream that cannot be opened or a failed
            // compress each become an IOException.
            uri = resolver.insert(contentUri, contentValues);
            if (uri == null) {
                throw new IOException("Failed to create new MediaStore record.");
            }
            stream = resolver.openOutputStream(uri);
            if (stream == null) {
                throw new IOException("Failed to open output stream.");
            }
            // Quality 60 of 100 applies to lossy formats such as JPEG.
            if (!resizedBitmap.compress(format, 60, stream)) {
                throw new IOException("Failed to save bitmap.");
            }
        } catch (IOException e) {
            // A failed write deletes the half-made record before the exception is rethrown; the
            // stream is closed in finally either way.
            if (uri != null) {
                resolver.delete(uri, null, null);
            }
            throw e;
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
        return uri;
    }

    /**
     * Returns the text after the last slash of the URI path, or null for a null URI or a path
     * without a slash.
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
     * Copies the content at srcUri into dstFile; a null input stream returns without writing, and
     * exceptions other than IOException come back wrapped in one, so callers catch a single type.
     */
    public static void copy(Context context, Uri srcUri, File dstFile) throws IOException {   //ghi lại
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(srcUri);
            if (inputStream == null) return;
            OutputStream outputStream = new FileOutputStream(dstFile);
            copystream(inputStream, outputStream);
            inputStream.close();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e);
        }
    }

    //copy file
    private static final int BUFFER_SIZE = 2 * 1024;

    /**
     * Copies input to output through 2 KB buffered streams until read returns -1, flushes, and
     * returns the byte count; both streams are closed in finally, and a close failure is logged,
     * not thrown.
     */
    public static int copystream(InputStream input, OutputStream output) throws Exception {
        int numBytesCopied = 0;
        byte[] buffer = new byte[BUFFER_SIZE];
        BufferedInputStream in = new BufferedInputStream(input, BUFFER_SIZE);
        BufferedOutputStream out = new BufferedOutputStream(output, BUFFER_SIZE);
        try {
            int n;
            while ((n = in.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, n);
                numBytesCopied += n;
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
        return numBytesCopied;
    }

    /**
     * Uploads the file as multipart form data to uploadfile.php on the mainlink host, with the
     * username in a second part named fordername; the answer is handled on the main thread,
     * branching on uploadCode.
     */
    private void uploadPDFfile(String imagePath) {
        File fileavatar = new File(imagePath);
        String uri = Uri.fromFile(fileavatar).toString();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        // The type comes from the extension of the file URI: a name ending in .jpg gives jpg and
        // then image/jpeg; a type OkHttp cannot parse is replaced by an empty string, which leaves
        // the part without a content type.
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri);
        String mimetype = mime.getMimeTypeFromExtension(extension.toLowerCase());
        if (MediaType.parse(mimetype) == null)
            mimetype = "";
        String fileName = fileavatar.getName();
        MultipartBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", fileName, RequestBody.create(fileavatar, MediaType.parse(mimetype)))
                .addFormDataPart("fordername", username).build();   //NOTE ko phải dùng post thì ko cần đoạn này

        // Progress goes only to the log: 512 of 2048 bytes gives 25; nothing is logged for the
        // final chunk or when the length is unknown.
        CountingRequestBody.Listener progressListener = (bytesRead, contentLength) -> {

            if (bytesRead < contentLength && contentLength > 0) {
                double doubleProgress = (bytesRead * 100.0) / contentLength;
                int progress = (int) doubleProgress;
                Log.e("uploadProgress called", progress + " ");
            }

        };

        // 60-second connect, write and read timeouts; the network interceptor wraps each request
        // body in CountingRequestBody with the listener above and passes requests without a body
        // through.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .addNetworkInterceptor(new Interceptor() {
                    @NonNull
                    @Override
                    public okhttp3.Response intercept(@NonNull Chain chain) throws IOException {
                        okhttp3.Request request = chain.request();
                        if (request.body() == null) {
                            return chain.proceed(request);
                        }
                        return chain.proceed(request.newBuilder()
                                .method(request.method(), new CountingRequestBody(request.body(), progressListener))
                                .build());
                    }
                }).build();

        final Request request = new Request.Builder()
                .url("https://" +getString(R.string.mainlink)+"/FreeSheetMusic/uploadfile.php")
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .post(requestBody)
                .build();

        // enqueue runs these callbacks on an OkHttp worker thread; a failure is only logged.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.e("failure Response", e.getMessage() + e.toString());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull final okhttp3.Response response) throws IOException {
                // The body is read on the worker thread and the rest is posted to the main looper,
                // since toasts, views and fragment transactions have to run there.
                final String mMessage = response.body().string();
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (getActivity() == null) // the user has left the screen
                        return;
                    Log.d("res", mMessage);
                    try {
                        JSONObject json = new JSONObject(mMessage);
                        // Expects JSON with status as the string true and a url; a reply that is
                        // not JSON or lacks those keys is only printed by the catch.
                        if (json.getString("status").equals("true")) {
                            url = json.getString("url");

                            switch (uploadCode) {
                                case 3: {
                                    Toast.makeText(getContext(), getString(R.string.success), Toast.LENGTH_LONG).show();
                                    if (handler != null)
                                        handler.removeCallbacksAndMessages(null);
                                    urluploadavatar = url;
                                    // The stored avatar name is the url's last segment, so a url
                                    // ending in /avatar_u1.jpg gives avatar_u1.jpg, and that name
                                    // is sent to the server with id.
                                    int position = urluploadavatar.lastIndexOf('/');
                                    String savefile = urluploadavatar.substring(position + 1); //tên file, bỏ link để cho vào database

                                    Update_accoutavatar(urlUpdate_accountavatar, id, savefile); //Update hình ảnh lên sever
                                    if (!isAdded()) // left for another tab, which rebuilds this one on return
                                        break;
                                    // Rebuilds the screen, which downloads the account row and its
                                    // avatar again.
                                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        ft.setReorderingAllowed(false);
                                    }
                                    ft.detach(Fragment_person.this).commitNow();
                                    getFragmentManager().beginTransaction().attach(Fragment_person.this).commitNow();
                                    break;
                                }
                                case 1: {
                                    if (handler != null)
                                        handler.removeCallbacksAndMessages(null);
                                    urluploadfile = url;
                                    tv1.setText(R.string.success);
                                    int position = urluploadfile.lastIndexOf('/');
                                    String tenfile = urluploadfile.substring(position + 1); //name + type
                                    //Bỏ link đc cho vào database và lấy đuôi file
                                    int p = tenfile.lastIndexOf(".");
                                    int length = tenfile.length();
                                    if (p != -1 && p != length - 1) {
                                        typefile = tenfile.substring(p + 1).toUpperCase();   //lấy đuôi file
                                    } else
                                        typefile = getString(R.string.unknown);
                                    break;
                                }
                            }

                        } else {
                            Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });
            }
        });

    }

    /**
     * Cycles tv through three uploading texts, first after 1 second and then every 2 seconds:
     * count runs 1, 2, 3 and is reset to 0, so the texts repeat until handler's posts are removed.
     */
    public void loading(final TextView tv) {
        handler = new Handler();
        Runnable a = new Runnable() {
            int count = 0;

            @Override
            public void run() {
                count++;
                if (count == 1)
                    tv.setText(R.string.uploading1);
                else if (count == 2)
                    tv.setText(R.string.uploading2);
                else if (count == 3)
                    tv.setText(R.string.uploading3);
                if (count == 3)
                    count = 0;
                handler.postDelayed(this, 2000);
            }
        };
        handler.postDelayed(a, 1000);
    }

    /**
     * Same cycle as loading() with the second set of texts, driven by handlerimage.
     */
    public void loadingimage(final TextView tv) {
        handlerimage = new Handler();
        Runnable av = new Runnable() {
            int count = 0;

            @Override
            public void run() {
                count++;
                if (count == 1)
                    tv.setText(R.string.uploading21);
                else if (count == 2)
                    tv.setText(R.string.uploading22);
                else if (count == 3)
                    tv.setText(R.string.uploading23);
                if (count == 3)
                    count = 0;
                handlerimage.postDelayed(this, 2000);
            }
        };
        handlerimage.postDelayed(av, 1000);
    }

    /**
     * Does nothing when either storage permission is already granted; otherwise it warns and asks
     * for both through Dexter, whose listener only shows toasts about the outcome.
     */
    private void requestMultiplePermissions() {
        int result = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);

        if (result == PackageManager.PERMISSION_GRANTED || result1 == PackageManager.PERMISSION_GRANTED) {   //có thể dùng cách này, nếu thỏa những quyền cần yêu cầu permission
        } else {
            Toast.makeText(getContext(), getString(R.string.notgiven_permission_readorwrite_data)+"!", Toast.LENGTH_SHORT).show();

            Dexter.withActivity(getActivity())
                    .withPermissions(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {

                            if (report.areAllPermissionsGranted()) {
                                Toast.makeText(getContext(), getString(R.string.permiss_granted_byuser)+"!", Toast.LENGTH_SHORT).show();

                            }

                            // check for permanent denial of any permission
                            if (report.isAnyPermissionPermanentlyDenied()) {
                                Toast.makeText(getContext(), getString(R.string.notgranted_permiss_readwritedata_sonotupload)+"!", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                            // Continues the request without showing a rationale first.
                            token.continuePermissionRequest();
                        }
                    }).withErrorListener(new PermissionRequestErrorListener() {
                @Override
                public void onError(DexterError error) {
                    Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            })
                    .onSameThread()
                    .check();
        }
    }

    /**
     * Refreshes the account list, then shows the password form; the new password is written to the
     * last local row and posted for each downloaded account carrying the stored name.
     */
    private void Taomatkhaumoi() {
        arrayUserAccount = new ArrayList<>();
        GetData_useraccount(urlGetData_useraccount);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.changepass);
        builder.setIcon(R.drawable.password);
        builder.setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View dialoglayout = inflater.inflate(R.layout.change_pass, null);
        builder.setView(dialoglayout);
        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
        alertDialog.show();

        final TextView tv = (TextView) dialoglayout.findViewById(R.id.tv4);
        final EditText et0 = (EditText) dialoglayout.findViewById(R.id.ed0);
        final EditText et1 = (EditText) dialoglayout.findViewById(R.id.ed1);
        final EditText et2 = (EditText) dialoglayout.findViewById(R.id.ed2);
        Button bt = (Button) dialoglayout.findViewById(R.id.button_setpass);
        bt.setAllCaps(true);
        Button bt_exit = (Button) dialoglayout.findViewById(R.id.button_exit);
        bt_exit.setText(R.string.exit);
        bt_exit.setAllCaps(true);

        // Set click listener for alert dialog buttons
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                database2.open();
                String passmoi = et1.getText().toString();
                String passmoi2 = et2.getText().toString();
                // checkcd compares the typed old password with the last local row.
                boolean passcu = database2.checkcd(database2.getidmax() - 1, et0.getText().toString());

                // Checks in order: both new entries equal, old password accepted, new one at least
                // 6 characters; abc123 and abc124 show note1 even when the old password is wrong.
                if (!passmoi.equals(passmoi2)) {
                    tv.setText(R.string.note1);
                } else if (!passcu) {
                    tv.setText(R.string.note2);
                } else if (passmoi.length() < 6) {
                    tv.setText(R.string.note3);
                } else {
                    String id = database2.getid(database2.getidmax() - 1);
                    // The local row changes first; if the account list is still empty, no server
                    // update is sent.
                    database2.updatecd(id, passmoi);
                    for (int i = 0; i < arrayUserAccount.toArray().length; i++) {
                        String user = arrayUserAccount.get(i).getUser();
                        if (database2.gettd(database2.getidmax() - 1).equals(user))
                            Update_accoutpass(urlUpdate_accountpass, arrayUserAccount.get(i).getId(), passmoi);
                    }
                    database2.close();
                    alertDialog.cancel();
                }
            }
        });

        // Set click listener for alert dialog exit
        bt_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
    }

    /**
     * Posts the new Pass for account Id; the trimmed reply text success picks the toast.
     */
    private void Update_accoutpass(String URL, final int id, final String newpass) {
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response.trim().equals("success"))
                            Toast.makeText(getContext(), getString(R.string.update)+" " + getString(R.string.success), Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(getContext(), getString(R.string.update)+" " + getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                }, new Response.ErrorListener() {  //Listener để bắt lỗi
            @Override
            public void onErrorResponse(VolleyError error) {  //Nếu có lỗi thì chạy vào đây
                Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                Log.d("AAA", "Lỗi!\n" + error.toString());
            }
        }) {
            //Tạo post ảo để đưa dữ liệu lên sever
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Id", String.valueOf(id));
                params.put("Pass", newpass);
                return params;
            }
        };
        requestQueue.add(stringRequest);
        requestQueue.getCache().clear();
    }

    /**
     * Posts the avatar file name for account Id.
     */
    private void Update_accoutavatar(String URL, final int id, final String newavatar) {
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response.trim().equals("success"))
                            Toast.makeText(getContext(), getString(R.string.update) + getString(R.string.success), Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(getContext(), getString(R.string.update)+" " + getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                }, new Response.ErrorListener() {  //Listener để bắt lỗi
            @Override
            public void onErrorResponse(VolleyError error) {  //Nếu có lỗi thì chạy vào đây
                Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                Log.d("AAA", "Lỗi!\n" + error.toString());
            }
        }) {
            //Tạo post ảo để đưa dữ liệu lên sever
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Id", String.valueOf(id));
                params.put("Avatarlink", newavatar);
                return params;
            }
        };
        requestQueue.add(stringRequest);
        requestQueue.getCache().clear();
    }

    /**
     * Fills arrayUserAccount with every row of the answer that parses; the listener reads the
     * field when the answer arrives, so if another call has swapped in a new list by then, that
     * list is the one cleared and filled.
     */
    private void GetData_useraccount(String URL) {
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(com.android.volley.Request.Method.GET, URL, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        arrayUserAccount.clear();
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject jsonObject = response.getJSONObject(i);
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
                                Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_SHORT);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getContext(), getString(R.string.no_net_connect), Toast.LENGTH_SHORT).show();
            }
        });
        requestQueue.add(jsonArrayRequest);
        requestQueue.getCache().clear();
    }

    /**
     * Posts TokenID for Username; onCreateView passes an empty TokenID to clear the user's token.
     */
    private void Update_Token(String URL, final String Username, final String tokenid) {
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response.trim().equals("success")) {
                            Toast.makeText(getContext(), getString(R.string.update)+" " + getString(R.string.success), Toast.LENGTH_SHORT);
                        } else
                            Toast.makeText(getContext(), getString(R.string.update)+" " + getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                }, new Response.ErrorListener() {  //Listener để bắt lỗi
            @Override
            public void onErrorResponse(VolleyError error) {  //Nếu có lỗi thì chạy vào đây
                Toast.makeText(getContext(), getString(R.string.error) + ": " + error.toString(), Toast.LENGTH_SHORT);
                Log.d("AAA", "Lỗi!\n" + error.toString());
            }
        }) {
            //Tạo post ảo để đưa dữ liệu lên sever
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Username", Username);
                params.put("TokenID", tokenid);
                return params;
            }
        };
        requestQueue.add(stringRequest);
        requestQueue.getCache().clear();
    }
}
