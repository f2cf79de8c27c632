/*
 * Shows one sheet-music item: its details, an audio preview player, and actions to download it,
 * add it to favorites, report it, or log in or register. onCreate reads the item's fields from
 * intent extras and fetches the full sheet list from the server. The sheets sharing this item and
 * category become a playlist, and this sheet's index in that list is kept in `position`. Previous
 * and next relaunch this activity with the neighbouring sheet's extras. Playback state (play flag,
 * replay flag, current time, code) is kept in the local Database_playing table, so a relaunched
 * screen can resume, and notification buttons reach the same onTrack methods through a broadcast
 * receiver. Click, download, wallet and score counters are raised on the server by POSTs to
 * scripts under the host in R.string.mainlink.
 */
package son.sheetmusic;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import son.sheetmusic.Database.Database_color;
import son.sheetmusic.Database.Database_hobby_sheetmusic;
import son.sheetmusic.Database.Database_playing;
import son.sheetmusic.Database.Database_sheet;
import son.sheetmusic.Database.Database_user;
import son.sheetmusic.Help.CreateNotification;
import son.sheetmusic.Help.OnClearFromRecentService;
import son.sheetmusic.Serializable.Playable;
import son.sheetmusic.Serializable.SheetMusic;
import son.sheetmusic.Serializable.Token;
import son.sheetmusic.Serializable.Track;
import son.sheetmusic.Serializable.UserAccount;

/**
 * Implementing Playable lets the on-screen transport buttons and the notification receiver call
 * the same four methods: onTrackPlay, onTrackPrevious, onTrackNext and onTrackReplay.
 */
public class Sheet_Music_Detail extends AppCompatActivity implements Playable {

    static final String KEY_CATEGORY = "category";
    static final String KEY_CLICK = "click";
    static final String KEY_CODE = "code";
    static final String KEY_CONTENT = "content";
    static final String KEY_DATE = "date";
    static final String KEY_DOWLOAD = "download";
    static final String KEY_FORMAT = "format";
    static final String KEY_ICON = "icon";
    static final String KEY_ID = "id";
    static final String KEY_ITEM = "item";
    static final String KEY_MUSICLINK = "musiclink";
    static final String KEY_PRODULINK = "productlink";
    static final String KEY_SIZE = "size";
    static final String KEY_STAR = "star";
    static final String KEY_STATUS = "status";
    static final String KEY_TIEUDE = "tieude";
    static final String KEY_UPDATECONTENT = "updatecontent";
    static final String KEY_UPDATETIME = "updatetime";
    static final String KEY_USEFOR = "usefor";

    private AdView mAdView;

    private int mType;
	private ActionBar abar;
	/**
	 * A color resource id, taken from the newest Database_color row or R.color.text_blue by
	 * default. gettoolbar uses it both as a color for the status bar and as a drawable for the
	 * action bar, so it must name a color resource.
	 */
	int colortoolbar;
	Database_color dbcolor;

	/**
	 * The shown sheet's fields, copied from the intent extras in onCreate. code, item, category,
	 * usefor, url and productlink are later dereferenced without null checks, so every caller must
	 * supply those extras.
	 */
	String tieude, icon, url, productlink, download, usefor, category, id;
	String item;
	TextView tv3, tv4, textView2;

    ImageButton ibreplay, btplay, btbackground, btnext, btprevious;

	Handler handler;
    /**
     * wallet, idusername and score_username describe the logged-in account; iduserfor and
     * score_usefor describe the uploader named by usefor. They are filled when an account list
     * arrives or when the login dialog succeeds, and wallet + 1 and score_usefor + 1 are the
     * values posted back.
     */
    int wallet=0;
    int score_username, score_usefor, idusername, iduserfor;

    String username;
    /**
     * Endpoint URLs stay empty until onCreate builds them from R.string.mainlink, so no request
     * method may run before that point in onCreate.
     */
    String urlUpdate_clickofsheetmusic="", urlUpdate_downloadsheetmusic="", urlGetData_useraccount="", urlGetData_token="";
    String urlGetData_sheetmusic="", urlUpdate_accountwallet="", urlUpdate_accountscore="", urlSentNotify="";
    String urlInsertAcc="", urlInsertNotifi="", urlInsertBuy="";
    /**
     * arrayUserAccount is replaced by several loaders. Response listeners read the field when they
     * run, so whichever response arrives last decides what login, registration and the download
     * callback scan.
     */
    ArrayList<UserAccount> arrayUserAccount;
    /**
     * The playlist, in reverse response order, filtered to this screen's item and category;
     * `position` indexes into it and into the parallel `tracks` list.
     */
    ArrayList<SheetMusic> arraySheetmusic;
    ArrayList<Token> arrayToken;
    Database_sheet database_sheet;
    Database_user database_user;
    /**
     * The favorites table helper is built during field initialization with the activity as
     * context; it is opened only inside the favorite button's click handler.
     */
    Database_hobby_sheetmusic database_hobbysheetMusic = new Database_hobby_sheetmusic(this);

    //get data playing
    Database_playing database_pl = new Database_playing(this);
	/**
	 * mediaPlayer stays null until the first play tap or a resume in onCreate. Every onTrack
	 * method and update_playing checks for null before using it.
	 */
	MediaPlayer mediaPlayer;
    /**
     * startTime is the last known playback position and finalTime the track duration, both in
     * milliseconds. position is -1 until the sheet list loads and contains this code; the onTrack
     * methods return early while it is -1.
     */
    int startTime = 0, finalTime = 0, position=-1;
    String code="";
    SeekBar seekBar;
    boolean isPlaying = false;
    List<Track> tracks;
    ProgressDialog mProgressDialog;
    /**
     * Assigned only in createChannel on API 26 and above, so it stays null on older versions. Both
     * cancelAll calls guard against that.
     */
    NotificationManager notificationManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sheet_music_learn);

        // The Mobile Ads SDK is initialized with an empty completion callback, and the banner
        // request is issued right after without waiting for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        urlUpdate_clickofsheetmusic = "https://"+getString(R.string.mainlink)+"/FreeSheetMusic/update_clickofsheetmusic.php";
        urlUpdate_downloadsheetmusic = "https://"+getString(R.string.mainlink)+"/FreeSheetMusic/update_downloadsheetmusic.php";
        urlGetData_useraccount = "https://"+getString(R.string.mainlink)+"/FreeSheetMusic/getdata_useraccount.php";
        urlGetData_token = "https://"+getString(R.string.mainlink)+"/FreeSheetMusic/getdata_token.php";
        urlGetData_sheetmusic = "https://"+getString(R.string.mainlink)+"/FreeSheetMusic/getdata_sheetmusic.php";
        urlUpdate_accountwallet = "https://"+getString(R.string.mainlink)+"/FreeSheetMusic/update_accountwallet.php";
        urlUpdate_accountscore = "https://"+getString(R.string.mainlink)+"/FreeSheetMusic/update_accountscore.php";
        urlSentNotify = "https://"+getString(R.string.mainlink)+"/FreeSheetMusic/sent_notify.php";
        urlInsertAcc = "https://"+getString(R.string.mainlink)+"/FreeSheetMusic/insert_account.php";
        urlInsertNotifi = "https://"+getString(R.string.mainlink)+"/FreeSheetMusic/insert_notifi.php";
        urlInsertBuy = "https://"+getString(R.string.mainlink)+"/FreeSheetMusic/insert_buy.php";


        //Call
        Bundle b=getIntent().getExtras();
		// getExtras() must be non-null here, since the bundle is read without a check. A missing
		// key yields a null string field rather than an exception at this point.
		category=b.getString("category");
        item=b.getString("item");
        tieude=b.getString("tieude");
        code=b.getString("code");
        icon=b.getString("icon");
        usefor=b.getString("usefor");
        url=b.getString("musiclink");
        productlink=b.getString("productlink");
        id=b.getString("id");

        // A local table of sheets already downloaded; the download button scans it by title to
        // decide between opening a saved file and downloading.
        database_sheet = new Database_sheet(getApplicationContext());


        //Call width
        DisplayMetrics metrics = new DisplayMetrics();
        // Screen metrics are used to size the transport buttons relative to the display width.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        ibreplay = findViewById(R.id.btreplay);
        btprevious = findViewById(R.id.btprevious);
        btplay = findViewById(R.id.btplay);
        btnext = findViewById(R.id.btnext);
        btbackground = findViewById(R.id.btbackground);
        //set width
        ibreplay.getLayoutParams().width = metrics.widthPixels/7;
        ibreplay.getLayoutParams().height = metrics.widthPixels/7;
        btprevious.getLayoutParams().width = metrics.widthPixels/7;
        btprevious.getLayoutParams().height = metrics.widthPixels/7;
        btplay.getLayoutParams().width = metrics.widthPixels/7;
        btplay.getLayoutParams().height = metrics.widthPixels/7;
        btnext.getLayoutParams().width = metrics.widthPixels/7;
        btnext.getLayoutParams().height = metrics.widthPixels/7;
        btbackground.getLayoutParams().width =metrics.widthPixels*3/14;
        btbackground.getLayoutParams().height =metrics.widthPixels/7;

        // On API 21 and above, the receiver for "TRACKS_TRACKS" broadcasts from the notification
        // buttons is registered, and OnClearFromRecentService is started. onDestroy unregisters
        // under the same version check, so registration and unregistration stay paired.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            createChannel();
            registerReceiver(broadcastReceiver, new IntentFilter("TRACKS_TRACKS"));
            startService(new Intent(getBaseContext(), OnClearFromRecentService.class));
        }

        textView2=findViewById(R.id.textView2);
        // Starts the cycling "loading" text. The sheet-list success listener stops it by clearing
        // `handler`; on a network error the text keeps cycling until onDestroy.
        loading(textView2);
        arraySheetmusic=new ArrayList<>();

        //getdata
        RequestQueue queue = Volley.newRequestQueue(this);
        // The whole sheet table is fetched, and the filtering by item and category happens on the
        // client below.
        JsonArrayRequest arrayRequest=new JsonArrayRequest(Request.Method.GET, urlGetData_sheetmusic, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                arraySheetmusic.clear();
                // The loop walks the response backwards, so the playlist is reversed. Response
                // rows A, B and C that all match become the list C, B, A, and next and previous
                // walk that order.
                for (int i=response.length()-1;i>=0;i--)
                {
                    try {
                        JSONObject object=response.getJSONObject(i);
                        // Only rows whose Item and Category both equal this screen's values join
                        // the playlist.
                        if (object.getString("Item").equals(item)&&object.getString("Category").equals(category)) {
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
                                    object.getInt("Status")
                            ));
                        }
                    } catch (JSONException e) {
                        // A malformed row is skipped with a toast, and the loop goes on with the
                        // next index.
                        e.printStackTrace();
                        Toast.makeText(Sheet_Music_Detail.this, "Lỗi: " + e.toString(), Toast.LENGTH_LONG).show();
                    }
                }
                // tracks is rebuilt parallel to arraySheetmusic, so tracks.get(i) is the
                // notification entry for arraySheetmusic.get(i).
                tracks = new ArrayList<>();
                if (arraySheetmusic.size()!=0) {
                    for (int i=0 ; i<arraySheetmusic.size() ;i++)
                    {
                        // position becomes the index whose Code equals this sheet's code, and the
                        // last such index wins if a code repeats. Next is hidden at the last index
                        // and previous at index 0. With a one-sheet list, both are hidden.
                        if (arraySheetmusic.get(i).getCode().equals(code)) {
                        position=i;
                            if (i==arraySheetmusic.size()-1) {
                                btnext.setVisibility(View.INVISIBLE);
                            }
                            if (position==0) {
                                btprevious.setVisibility(View.INVISIBLE);
                            }
                        }
                        // Every track gets the same drawable, along with the sheet's title,
                        // uploader and audio link.
                        tracks.add(new Track(arraySheetmusic.get(i).getTitle(), arraySheetmusic.get(i).getUsefor(),R.drawable.anh3, arraySheetmusic.get(i).getMusiclink()));
                    }
                } else {
                    // An empty filtered list leaves tracks empty and position at -1, so the
                    // transport methods return early.
                    tracks.clear();
                }

                //checking code in database_playing
                database_pl.open();
                // When the table has rows, the replay icon is restored from the newest row's flag:
                // 0 shows replay_off and 1 shows replay.
                if (database_pl.getData() != "") {
                    //get and set replay button
                    int replay = database_pl.getreplay(database_pl.getidmax()-1);
                    switch (replay) {
                        case 0:
                                setImageButon_replay("replay_off");
                                break;
                        case 1:
                                setImageButon_replay("replay");
                                break;
                    }

                    // Playback resumes only if the newest row belongs to this same sheet. A
                    // different code leaves mediaPlayer null until the user taps play.
                    if (database_pl.getcode(database_pl.getidmax()-1).equals(code)) {
                        //get playing state
                        int pl = database_pl.getpl(database_pl.getidmax()-1);
                        // The stored play state follows update_playing: 0 means no player existed,
                        // 1 means it was playing, and 2 means a player existed but was not
                        // playing. Only 1 and 2 rebuild the player here.
                        if (pl!=0) {
                            tv3=findViewById(R.id.textView3);
                            tv4=findViewById(R.id.textView4);
                            database_pl.open();

                            // The player is prepared synchronously here with prepare(), which
                            // holds the main thread (where this response listener runs) until the
                            // stream is ready. onTrackPlay uses prepareAsync instead.
                            mediaPlayer = new MediaPlayer();
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            try {
                                // Set the data source to the remote URL
                                mediaPlayer.setDataSource(url);
                            } catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
                                Toast.makeText(getApplicationContext(), getString(R.string.notset_URIcorrectly)+"!", Toast.LENGTH_LONG).show();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            try {
                                mediaPlayer.prepare();
                            } catch (IllegalStateException | IOException e) {
                                Toast.makeText(getApplicationContext(), getString(R.string.notset_URIcorrectly)+"!", Toast.LENGTH_LONG).show();
                            }

                            //set time
                            finalTime = mediaPlayer.getDuration();
                            startTime = database_pl.getcurrentime(database_pl.getidmax()-1);
                            tv3.setText(millisecondsToString(startTime));
                            tv4.setText(millisecondsToString(finalTime));
                            //set time player
                            mediaPlayer.seekTo(startTime);

                            //replay
                            int replay1 = database_pl.getreplay(database_pl.getidmax()-1);

                            //playbt
                            switch (pl) {
                                case 0:
                                    break;
                                case 1:
                                    setImageButon("pausebt");
                                    mediaPlayer.start();
                                    // sent notification
                                    isPlaying = true;
                                    // The CreateNotification arguments are the track, the icon for
                                    // the current action, this index, the last valid index
                                    // (tracks.size() - 1) and the replay flag.
                                    CreateNotification.CreateNotification(Sheet_Music_Detail.this, tracks.get(position), R.drawable.ic_pause_black24, position, tracks.size() - 1,replay1);
                                    break;
                                case 2:
                                    setImageButon("playbt");
                                    isPlaying = false;
                                    break;
                            }
                            // Resuming starts the same 50 ms progress chain and seek-bar timer
                            // that a fresh play starts in onPrepared.
                            UpdateSeekBarThread updateSeekBarThread= new UpdateSeekBarThread();
                            threadHandler.postDelayed(updateSeekBarThread, 50);
                            enableSeekBar();
                        }
                    }
                } else {
                    //insert data
                    database_pl.createData(code, 0, 0, startTime);
                }
                database_pl.close();


                // Stops the loading-text runnable and clears the label once the list has been
                // processed.
                handler.removeCallbacksAndMessages(null);
                textView2.setText("");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(Sheet_Music_Detail.this, getString(R.string.no_net_connect), Toast.LENGTH_SHORT).show();
            }
        });
		// Each request method in this class creates its own queue and clears that queue's cache
		// right after adding the request.
		queue.add(arrayRequest);
		queue.getCache().clear();


        // Get the support action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //getData type
        if(getIntent()!=null){
            this.mType = getIntent().getIntExtra("type", 0);
        }
        //Call Toolbar
        abar = getSupportActionBar();

        // Each tap adds this sheet's title and code, read again from the intent extras, as a new
        // favorites row. The Snackbar confirms each tap.
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                database_hobbysheetMusic.open();
                Bundle b=getIntent().getExtras();
                String tieu_de=b.getString("tieude");
                String code=b.getString("code");
                database_hobbysheetMusic.createData(tieu_de, code);

                Snackbar.make(view, getString(R.string.toastfavor), Snackbar.LENGTH_SHORT)
				.setAction("Action", null).show();
                database_hobbysheetMusic.close();
                fab.startAnimation(AnimationUtils.loadAnimation(Sheet_Music_Detail.this, R.anim.phongto));
                fab.startAnimation(AnimationUtils.loadAnimation(Sheet_Music_Detail.this, R.anim.thunho));
            }
        });

        // The on-screen transport buttons call the same Playable methods as the notification
        // actions, so both paths share the same guards.
        btplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTrackPlay();
            }
        });

        ibreplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTrackReplay();
            }
        });

        btprevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTrackPrevious();
            }
        });

        btnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTrackNext();
            }
        });

        btbackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the home intent instead of finishing, so this activity and its player keep
                // running in the background.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            }
        });

		// Fills the detail views and wires the remaining buttons. It runs last, after abar is set
		// and the URLs are built.
		showimageview();

	}
    /**
     * Cycles three "uploading" strings, one every 2 s after a first delay of 1 s. The counter goes
     * 1, 2, 3 and is reset to 0 after 3, so the next tick shows the first string again. The
     * runnable reposts itself until callbacks on `handler` are removed, and each call replaces the
     * `handler` field.
     */
    public void loading(final TextView tv){
        handler = new Handler();
        Runnable runnable = new Runnable() {
            int i=0;
            @Override
            public void run() {
                i++;
                if (i==1) {
                    tv.setText(R.string.uploading1);
                } else if (i==2) {
                    tv.setText(R.string.uploading2);
                } else if (i==3) {
                    tv.setText(R.string.uploading3);
                }
                if (i==3) i=0;
                handler.postDelayed(this, 2000);
            }
        };
        handler.postDelayed(runnable, 1000);
    }

    /**
     * On API 26 and above, registers the notification channel under CreateNotification.CHANNEL_ID
     * with low importance. On API 21 to 25 it does nothing, and notificationManager stays null.
     */
    private void createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = CreateNotification.CHANNEL_ID;
            String channelName = "Music Kson";

            NotificationChannel notificationChannel = new NotificationChannel(
                    channelId, channelName, NotificationManager.IMPORTANCE_LOW);


            notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }
    /**
     * Toggles the replay flag by appending a new playing row with the flipped flag, the current
     * play state and startTime, rather than editing the old row. The notification is then rebuilt
     * with a play or pause icon that matches the player and the new flag. For example, flag 0
     * writes a row with replay 1, shows the replay icon and posts the notification with 1.
     */
    @Override
    public void onTrackReplay() {
        if (position == -1) return; // the list has no track for this sheet (yet)
        database_pl.open();
        final int replay = database_pl.getreplay(database_pl.getidmax()-1);

        switch (replay) {
            case 0:
                database_pl.createData(code, 1, database_pl.getpl(database_pl.getidmax() - 1), startTime);
                setImageButon_replay("replay");
                Toast.makeText(this, getString(R.string.listen_again_atthe_end), Toast.LENGTH_LONG).show();
                if (mediaPlayer !=null) {
                    if (mediaPlayer.isPlaying()) {
                        CreateNotification.CreateNotification(this, tracks.get(position), R.drawable.ic_pause_black24, position, tracks.size() - 1, 1);
                    } else {
                        CreateNotification.CreateNotification(this, tracks.get(position), R.drawable.ic_play_arrow_black, position, tracks.size() - 1, 1);
                    }
                } else {
                    CreateNotification.CreateNotification(this, tracks.get(position), R.drawable.ic_play_arrow_black, position, tracks.size() - 1, 1);
                }

                break;
            case 1:
                database_pl.createData(code, 0, database_pl.getpl(database_pl.getidmax() - 1), startTime);
                setImageButon_replay("replay_off");
                Toast.makeText(this, getString(R.string.nolisten_again_atthe_end), Toast.LENGTH_LONG).show();
                if (mediaPlayer !=null) {
                    if (mediaPlayer.isPlaying()) {
                        CreateNotification.CreateNotification(this, tracks.get(position), R.drawable.ic_pause_black24, position, tracks.size() - 1, 0);
                    } else {
                        CreateNotification.CreateNotification(this, tracks.get(position), R.drawable.ic_play_arrow_black, position, tracks.size() - 1, 0);
                    }
                } else {
                    CreateNotification.CreateNotification(this, tracks.get(position), R.drawable.ic_play_arrow_black, position, tracks.size() - 1, 0);
                }
                break;
        }
        database_pl.close();
    }
    /**
     * Stops the 50 ms progress chain and the seek-bar timer before releasing the player, because
     * both read mediaPlayer. It then steps back one index and relaunches the screen for that
     * sheet. The notification posted afterwards already describes the new position.
     */
    @Override
    public void onTrackPrevious() {
        if (position == -1) return; // the list has no track for this sheet (yet)
        if (mediaPlayer != null) {
            threadHandler.removeCallbacksAndMessages(null);
            if (seekTimer != null) seekTimer.cancel();
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        // The decrement must come before resetmediaplay, which reads arraySheetmusic.get(position)
        // to build the next screen's extras.
        position--;
        resetmediaplay();
        database_pl.open();
        CreateNotification.CreateNotification(this, tracks.get(position), R.drawable.ic_play_arrow_black, position, tracks.size() - 1, database_pl.getreplay(database_pl.getidmax()-1));
        database_pl.close();
    }
    /**
     * Handles three cases. An existing player that is playing is paused, and one that is not
     * playing is started. When no player exists, a new one is created and prepared asynchronously.
     * The first two cases persist state and restart the seek timer at the end; the new-player case
     * does that in onPrepared, because the duration is unknown until then.
     */
    @Override
    public void onTrackPlay() {
        // the list has no track for this sheet (yet), or the track is still loading
        if (position == -1 || !btplay.isEnabled()) return;

        // Reads the audio link again from the extras; this is the same value onCreate stored in
        // url.
        Bundle b=getIntent().getExtras();
        url=b.getString("musiclink");
        tv3=findViewById(R.id.textView3);
        tv4=findViewById(R.id.textView4);
        database_pl.open();

        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                //pause
                mediaPlayer.pause();
                setImageButon("playbt");
                isPlaying = false;
                CreateNotification.CreateNotification(this, tracks.get(position), R.drawable.ic_play_arrow_black, position, tracks.size() - 1, database_pl.getreplay(database_pl.getidmax()-1));
            } else {
                //start
                mediaPlayer.start();
                setImageButon("pausebt");
                isPlaying = true;
                CreateNotification.CreateNotification(this, tracks.get(position), R.drawable.ic_pause_black24, position, tracks.size() - 1, database_pl.getreplay(database_pl.getidmax()-1));
            }
        } else {
            //new
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                mediaPlayer.setDataSource(url);
            } catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
                Toast.makeText(getApplicationContext(), getString(R.string.notset_URIcorrectly) + "!", Toast.LENGTH_LONG).show();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // the track loads off the UI thread and plays once it is ready; play waits meanwhile
            btplay.setEnabled(false);
            // Runs on completion of prepareAsync. It starts playback, shows the current and total
            // times, starts the 50 ms progress chain, saves the play state and sizes the seek bar
            // from the now-known duration.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    btplay.setEnabled(true);
                    database_pl.open();
                    mediaPlayer.start();
                    setImageButon("pausebt");
                    isPlaying = true;
                    CreateNotification.CreateNotification(Sheet_Music_Detail.this, tracks.get(position), R.drawable.ic_pause_black24, position, tracks.size() - 1, database_pl.getreplay(database_pl.getidmax() - 1));

                    finalTime = mediaPlayer.getDuration();
                    startTime = mediaPlayer.getCurrentPosition();
                    tv3.setText(millisecondsToString(startTime));
                    tv4.setText(millisecondsToString(finalTime));

                    UpdateSeekBarThread updateSeekBarThread= new UpdateSeekBarThread();
                    threadHandler.postDelayed(updateSeekBarThread, 50);
                    database_pl.close();
                    update_playing();
                    enableSeekBar();
                }
            });
            // A failure to begin asynchronous preparation is reported with a toast.
            try {
                mediaPlayer.prepareAsync();
            } catch (IllegalStateException e) {
                Toast.makeText(getApplicationContext(), getString(R.string.notset_URIcorrectly) + "!", Toast.LENGTH_LONG).show();
            }
            // Returns before update_playing, so the new-player case saves its state only from
            // onPrepared, once the player is actually playing.
            database_pl.close();
            return;
        }
        database_pl.close();
        update_playing();
        enableSeekBar();
    }
    /**
     * The counterpart of onTrackPrevious: it stops polling, releases the player, moves one index
     * forward and relaunches the screen for that sheet.
     */
    @Override
    public void onTrackNext() {
        if (position == -1) return; // the list has no track for this sheet (yet)
        if (mediaPlayer != null) {
            threadHandler.removeCallbacksAndMessages(null);
            if (seekTimer != null) seekTimer.cancel();
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        position++;
        resetmediaplay();
        database_pl.open();
        CreateNotification.CreateNotification(this,tracks.get(position),R.drawable.ic_play_arrow_black,position,tracks.size()-1, database_pl.getreplay(database_pl.getidmax()-1));
        database_pl.close();
    }
    /**
     * Starts a new instance of this activity for the sheet at `position`, copying every extra the
     * screen reads, then finishes this one. Numeric fields are sent as strings because
     * showimageview parses click, download and star from strings. The new instance finds the same
     * index again through the code extra.
     */
    private void resetmediaplay() {
        //change layout
        Intent i = new Intent();
        i.setClass(this, Sheet_Music_Detail.class);
        Bundle b = new Bundle();
        b.putString("id", String.valueOf(arraySheetmusic.get(position).getId()));
        b.putString("code", arraySheetmusic.get(position).getCode());
        b.putString("tieude", arraySheetmusic.get(position).getTitle());
        b.putString("icon", arraySheetmusic.get(position).getIcon());
        b.putString("musiclink", arraySheetmusic.get(position).getMusiclink());
        b.putString("click", String.valueOf(arraySheetmusic.get(position).getClick()));
        b.putString("download", String.valueOf(arraySheetmusic.get(position).getDownload()));
        b.putString("star", String.valueOf(arraySheetmusic.get(position).getStar()));
        b.putString("updatecontent", arraySheetmusic.get(position).getUpdatecontent());
        b.putString("updatetime", arraySheetmusic.get(position).getUpdatetime());
        b.putString("item", arraySheetmusic.get(position).getItem());
        b.putString("category", arraySheetmusic.get(position).getCategory());

        b.putString("productlink", arraySheetmusic.get(position).getProductlink());
        b.putString("usefor", arraySheetmusic.get(position).getUsefor());
        b.putString("content", arraySheetmusic.get(position).getContent());
        b.putString("date", arraySheetmusic.get(position).getDate());
        b.putString("size", String.valueOf(arraySheetmusic.get(position).getSize()));
        b.putString("format", arraySheetmusic.get(position).getFormat());
        b.putString("status", String.valueOf(arraySheetmusic.get(position).getStatus()));

        i.putExtras(b);
        i.putExtra("type", 1);
        startActivity(i);
        finish();
    }

    /**
     * Splits the time into whole minutes and leftover seconds, with no zero padding. For 125000
     * ms, minutes is 2 and total seconds is 125, so the text is "2:5".
     */
    private String millisecondsToString(int time) {
        String timeString="";
        long milliSeconds= (long)time;
        int minutes=(int)TimeUnit.MILLISECONDS.toMinutes(milliSeconds);
        int seconds=(int)TimeUnit.MILLISECONDS.toSeconds(milliSeconds);
        timeString=timeString+minutes+":"+(seconds-60*minutes);
        return timeString;
    }
    /**
     * Created while the activity is constructed on the main thread, so the progress runnables
     * posted here run on the UI thread.
     */
    Handler threadHandler = new Handler();
    /**
     * The seek-bar timer thread; enableSeekBar cancels any earlier timer before scheduling a new
     * one, so at most one is active.
     */
    Timer seekTimer;
    //Thread update progress
    class UpdateSeekBarThread implements Runnable {


        public void run() {

            startTime = mediaPlayer.getCurrentPosition();
            String time = millisecondsToString(startTime);
            tv3.setText(time);
            seekBar.setProgress(startTime);

            finalTime = mediaPlayer.getDuration();
            // End of track is detected by comparing formatted strings, so it fires once the
            // position reaches the same whole second as the duration. With a duration of 185400 ms
            // ("3:5"), a position of 185000 ms also gives "3:5" and triggers the restart with 400
            // ms left.
            if (time.equals(millisecondsToString(finalTime))) {
                mediaPlayer.reset();
                final MediaPlayer ended = mediaPlayer;
                // The finished player is replaced by a fresh one prepared synchronously from the
                // same url, so the next start plays from 0.
                mediaPlayer = new MediaPlayer();
                ended.release(); // once the field, which the seek bar's timer reads, holds the new one
                try {
                    mediaPlayer.setDataSource(url);
                } catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.notset_URIcorrectly) + "!", Toast.LENGTH_LONG).show();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    mediaPlayer.prepare();
                } catch (IllegalStateException | IOException e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.notset_URIcorrectly) + "!", Toast.LENGTH_LONG).show();
                }
                // A replay flag of 1 starts the new player right away. Otherwise the play icon is
                // shown and the player waits prepared at 0, so the next play tap takes the start
                // branch of onTrackPlay.
                database_pl.open();
                final int replay = database_pl.getreplay(database_pl.getidmax()-1);
                database_pl.close();
                if (replay == 1) {
                    mediaPlayer.start();
                } else {
                    setImageButon("playbt");
                }
            }



            // Delay thread 0.05s (50 miliseconds)
            threadHandler.postDelayed(this, 50);
        }

    }
    /**
     * Requires a non-null mediaPlayer, because it reads the current position and duration. The
     * seek bar's maximum is the duration in milliseconds, so progress values are playback
     * positions. A 10 ms timer then copies the position into the bar while the player is playing.
     */
    public void enableSeekBar() {

        seekBar = findViewById(R.id.seekBar);
        tv3=findViewById(R.id.textView3);
        startTime = mediaPlayer.getCurrentPosition();
        seekBar.setMax(mediaPlayer.getDuration());

        if (seekTimer != null) seekTimer.cancel();
        seekTimer = new Timer();
        seekTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (mediaPlayer!=null) {if (mediaPlayer.isPlaying()) {
                    seekBar.setProgress(mediaPlayer.getCurrentPosition());
                }
                }
            }
        }, 0,10);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Only drags by the user seek. Progress set by the timer and the 50 ms chain
                // arrives with fromUser false, so it does not feed back into seekTo.
                if (fromUser)
                {
                    mediaPlayer.seekTo(progress);
                    startTime = mediaPlayer.getCurrentPosition();
                    tv3=findViewById(R.id.textView3);
                    tv3.setText(millisecondsToString(startTime));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }
    /**
     * Looks up a drawable by name at runtime. getIdentifier returns 0 for an unknown name, and
     * getDrawable(0) then throws Resources.NotFoundException, so only names of existing drawables
     * such as "playbt" and "pausebt" may be passed.
     */
    private void setImageButon(String n) {
        //Set image
        String uri = "drawable/" + n;
        int imageResource = btplay.getContext().getApplicationContext().getResources().getIdentifier(uri, null, btplay.getContext().getApplicationContext().getPackageName());
        Drawable res = btplay.getContext().getResources().getDrawable(imageResource);
        btplay.setImageDrawable(res);
    }
    /**
     * Same lookup by name for the replay button; the callers pass "replay" or "replay_off".
     */
    private void setImageButon_replay(String load) {
        ibreplay = findViewById(R.id.btreplay);
        //Set imagereplay
        String uri = "drawable/" + load;
        int imageResource = ibreplay.getContext().getApplicationContext().getResources().getIdentifier(uri, null, ibreplay.getContext().getApplicationContext().getPackageName());
        Drawable res = ibreplay.getContext().getResources().getDrawable(imageResource);
        ibreplay.setImageDrawable(res);
    }

    /**
     * Dispatches notification button presses by the "actionname" extra. Switching on a null String
     * throws NullPointerException, so every sender must include that extra. Play is guarded here
     * by position, and the other actions check position inside their methods.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String actionName = intent.getExtras().getString("actionname");

            switch (actionName) {
                case CreateNotification.ACTION_PREVIOUS:
                    onTrackPrevious();
                    break;
                case CreateNotification.ACTION_PLAY:
                    if (position != -1) {
                        onTrackPlay();
                    }
                    break;
                case CreateNotification.ACTION_NEXT:
                    onTrackNext();
                    break;
                case CreateNotification.ACTION_REPLAY:
                    onTrackReplay();
                    break;
            }
        }
    };


	/**
	 * Reads the remaining extras, styles the toolbar, raises the uploader's score and this sheet's
	 * click count on the server, fills the detail views and star image, and wires the download,
	 * shop, review and report buttons.
	 */
	public void showimageview(){


		Bundle b=getIntent().getExtras();
		String click=b.getString("click");
        download=b.getString("download");
		String star=b.getString("star");
		String updatecontent=b.getString("updatecontent");
        String content=b.getString("content");
        String date=b.getString("date");
        String size = b.getString("size");
        String format=b.getString("format");

        // The category is passed as the toolbar title, so the header shows the category rather
        // than the sheet title.
        gettoolbar(category);


        database_user=new Database_user(this);
        database_user.open();
        // A non-empty login table means a user is logged in; the newest row's user name becomes
        // `username`.
        if (!database_user.getData().equals("")) {
            username=database_user.gettd(database_user.getidmax()-1);
            arrayUserAccount = new ArrayList<>();
            RequestQueue queue = Volley.newRequestQueue(this);
            // Loads all accounts to find the logged-in user's and the uploader's rows, then posts
            // the uploader's score plus one. This happens on every opening of the screen by a
            // logged-in user.
            JsonArrayRequest arrayRequest = new JsonArrayRequest(Request.Method.GET, urlGetData_useraccount, null, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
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
                                    object.getString("Avatarlink")
                            ));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(Sheet_Music_Detail.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                        }
                    }

                    // If no account matches usefor, iduserfor and score_usefor keep their earlier
                    // values (0 on the first load), and those are what gets posted. parseInt
                    // throws NumberFormatException on a non-numeric Score or Wallet.
                    for (int j=0; j<arrayUserAccount.toArray().length; j++) {
                        String user = arrayUserAccount.get(j).getUser();
                        if (usefor.equals(user)) {
                            score_usefor = Integer.parseInt(arrayUserAccount.get(j).getScore());
                            iduserfor = arrayUserAccount.get(j).getId();
                        }
                        if (username.equals(user)) {
                            score_username = Integer.parseInt(arrayUserAccount.get(j).getScore());
                            idusername=arrayUserAccount.get(j).getId();
                            wallet = Integer.parseInt(arrayUserAccount.get(j).getWallet());
                        }
                    }
                    Update_accoutscore(urlUpdate_accountscore, iduserfor, String.valueOf(score_usefor + 1));

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(Sheet_Music_Detail.this, getString(R.string.no_net_connect), Toast.LENGTH_SHORT).show();
                }
            });
            queue.add(arrayRequest);
            queue.getCache().clear();
        }
        database_user.close();


        // The new click count is computed on the client from the extra: a click extra of "41"
        // posts Click=42. Integer.valueOf throws if the extra is missing or not numeric.
        int c = Integer.valueOf(click) + 1;
        Update_clickofproduct(urlUpdate_clickofsheetmusic, id ,String.valueOf(c));


		TextView title_category=(TextView) findViewById(R.id.tv1);
		TextView use_for1=(TextView) findViewById(R.id.tv2);
		TextView date1=(TextView) findViewById(R.id.tv3);
        TextView formats=(TextView) findViewById(R.id.tv3_1);
        TextView sizes=(TextView) findViewById(R.id.tv3_2);
		TextView content1=(TextView) findViewById(R.id.tv7);
		TextView update_content=(TextView) findViewById(R.id.tv9);
        TextView stars=(TextView) findViewById(R.id.tv10);
		TextView clicks=(TextView) findViewById(R.id.tv11);
		TextView downloads=(TextView) findViewById(R.id.tv12);


		title_category.setText(tieude);
		use_for1.setText("- "+getString(R.string.postby)+": "+usefor);
		date1.setText("- "+getString(R.string.postat)+": "+date);
		formats.setText("- "+getString(R.string.fileformat)+": "+format);
		sizes.setText("- "+getString(R.string.filesize)+": "+size+" MB");
        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
		content1.setText(content);
		// An empty update note shows the R.string.notupdate text instead of a blank line.
		if (updatecontent.equals("")) {
            update_content.setText(getString(R.string.notupdate));
        } else {
            update_content.setText(updatecontent);
        }

		// The star image is a quarter of the screen width, and the thresholds round the rating to
		// the nearest half star. For example, 4.3 meets 4.25 and shows 4.5 stars, and 3.74 shows
		// 3.5. Below 1.0 no image is set, so the layout's default stays.
		ImageView st=(ImageView) findViewById(R.id.imagestar);
		st.getLayoutParams().width =metrics.widthPixels/4 ;
        double sta=Double.parseDouble(star);
        if(sta>=4.75){
            st.setImageResource(R.drawable.star_rating5);
        } else if(sta>=4.25) {
            st.setImageResource(R.drawable.star_rating4_5);
        } else if(sta>=3.75) {
            st.setImageResource(R.drawable.star_rating4);
        } else if(sta>=3.25) {
            st.setImageResource(R.drawable.star_rating3_5);
        } else if(sta>=2.75) {
            st.setImageResource(R.drawable.star_rating3);
        } else if(sta>=2.25) {
            st.setImageResource(R.drawable.star_rating2_5);
        } else if(sta>=1.75) {
            st.setImageResource(R.drawable.star_rating2);
        } else if(sta>=1.25) {
            st.setImageResource(R.drawable.star_rating1_5);
        } else if(sta>=1.00) {
            st.setImageResource(R.drawable.star_rating1);
        }

		stars.setText(star+"/5");

		clicks.setText(click);

		downloads.setText(download);
        //getdata user accounts
        GetData_Useraccount();


        //popup button download
        final Button download = (Button) findViewById(R.id.btdownload);
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
            download.setText(getString(R.string.viewsheetmusic));
        }else download.setText(getString(R.string.down_sheet));
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                database_user.open();
                // With no logged-in user, a dialog offers login (through Dialog_login) or exit,
                // and nothing is downloaded.
                if (database_user.getData().equals("")){
                    AlertDialog.Builder ad = new AlertDialog.Builder(Sheet_Music_Detail.this);
                    ad.setTitle(R.string.notlogin);
                    ad.setIcon(R.drawable.login1);
                    ad.setCancelable(true);
                    LayoutInflater inflater = LayoutInflater.from(Sheet_Music_Detail.this);
                    View subView = inflater.inflate(R.layout.input_user_name, null);
                    ad.setView(subView);
                    final android.app.AlertDialog dialog = ad.create();
                    Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations = R.style.Animations_SmileWindow;
                    dialog.show();

                    final Button login= subView.findViewById(R.id.button_deleteall);
                    login.setText(R.string.login);
                    login.setAllCaps(true);
                    login.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                            Dialog_login();
                        }
                    });
                    final Button exit= subView.findViewById(R.id.button_exit);
                    exit.setText(R.string.exit);
                    exit.setAllCaps(true);
                    exit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });

                } else {
                    username=database_user.gettd(database_user.getidmax()-1);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        final Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        browserIntent.setData(Uri.parse(productlink));
                        startActivity(browserIntent);
                    } else {
                        database_sheet.open();
                        if (database_sheet.getData().equals("")) {
                            Downloadfile();
                        } else {
                            int i;
                            // Scans the saved-sheet rows for this title. A match opens OpenPDF
                            // with the part of productlink from its last '/' onward, so
                            // ".../a.pdf" passes "/a.pdf". With no match the loop ends at i ==
                            // getidmax(); for example, 3 rows and no match leave i at 3, and the
                            // file is downloaded.
                            for (i = 0; i < database_sheet.getidmax(); i++) {
                                if (database_sheet.getTd(i).equals(tieude)) {
                                    final int i1 = productlink.lastIndexOf('/');
                                    Intent i2 = new Intent();
                                    i2.setClass(Sheet_Music_Detail.this, OpenPDF.class);
                                    Bundle b = new Bundle();
                                    b.putString("filename", productlink.substring(i1));
                                    b.putString("title", tieude);
                                    i2.putExtras(b);
                                    i2.putExtra("type", 1);
                                    startActivity(i2);
                                    break;
                                } else continue;
                            }

                            if (i == database_sheet.getidmax()) {
                                Downloadfile();
                            }
                        }
                        database_sheet.close();
                    }
                }
                database_user.close();
            }
        });

        // Opens the uploader's shop, identified by the usefor user name.
        Button shopsell= (Button) findViewById(R.id.btshopseller);
        shopsell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(Sheet_Music_Detail.this, SellerShop_Sheetmusic.class);
                Bundle b = new Bundle();
                b.putString("username", usefor);
                i.putExtras(b);
                i.putExtra("type", 1);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        });

        // Opens the review screen for this sheet's code and uploader.
        Button review= (Button) findViewById(R.id.btreview);
        review.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(Sheet_Music_Detail.this, Review_SheetMusic.class);
                Bundle b = new Bundle();
                b.putString("code", code);
                b.putString("usefor", usefor);
                i.putExtras(b);
                i.putExtra("type", 1);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        });

        // Opens the report dialog: a fixed list of five reasons, a details field with a countdown,
        // and a send button that notifies the admin account.
        Button btviolate= (Button) findViewById(R.id.btviolate);
        btviolate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder ad = new AlertDialog.Builder(Sheet_Music_Detail.this);
                ad.setTitle(R.string.violate);
                ad.setIcon(R.drawable.violate);
                ad.setCancelable(true);

                LayoutInflater inflater = LayoutInflater.from(Sheet_Music_Detail.this);
                View subView = inflater.inflate(R.layout.violate, null);
                ad.setView(subView);
                final android.app.AlertDialog dialog = ad.create();
                Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations = R.style.Animations_SmileWindow;
                dialog.show();

                final Spinner spinner= subView.findViewById(R.id.sp1);
                String[] items = new String[] {getString(R.string.post_dupli), getString(R.string.post_wrong_cate), getString(R.string.musicfile_corrupt), getString(R.string.sheetfile_corrupt), getString(R.string.other_viola)};
                ArrayAdapter<String> adapter = new ArrayAdapter<>(Sheet_Music_Detail.this,
                        android.R.layout.simple_spinner_item, items);
                adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                spinner.setAdapter(adapter);

                final EditText specific= subView.findViewById(R.id.ed1);
                final TextView count= subView.findViewById(R.id.tv3);
                specific.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count1) {
                        //tính số ký tự
                        int coutt=150-specific.getText().toString().length();
                        if (coutt<=5) {
                            count.setTextColor(getResources().getColor(R.color.progressbarcolor));
                        } else {
                            count.setTextColor(getResources().getColor(R.color.nenjob2));
                        }
                        count.setText(String.valueOf(coutt));
                    }
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }

                });

                Button btreport= subView.findViewById(R.id.bt_sent_report);
                btreport.setAllCaps(true);
                btreport.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String report=spinner.getSelectedItem().toString();
                        String details=specific.getText().toString();
                        String date = "";
                        Calendar cal = Calendar.getInstance();
                        int h = cal.get(Calendar.HOUR_OF_DAY);
                        int m = cal.get(Calendar.MINUTE);
                        int d = cal.get(Calendar.DAY_OF_MONTH);
                        int mo = cal.get(Calendar.MONTH) + 1;
                        int y = cal.get(Calendar.YEAR);
                        // The report time is day/month/year - hour:minute with no zero padding, so
                        // single-digit minutes appear as one digit.
                        date = d + "/" + mo + "/" + y + " - " + h + ":" + m;
                        // A fresh login-table helper is built here, and a reporter with no login
                        // row is named by the R.string.guest text.
                        database_user = new Database_user(Sheet_Music_Detail.this);
                        database_user.open();
                        if (database_user.getData().equals("")) {
                            username=getString(R.string.guest);
                        } else {
                            username=database_user.gettd(database_user.getidmax()-1);
                        }
                        database_user.close();
                        String title = getString(R.string.product_violation_report, username, tieude)+usefor+": "+report+", "+getString(R.string.specific)+": "+details;
                        //Insert notifi to Admin
                        final String user="site_admin";
                        // First stores a notification record for the fixed admin user name. The
                        // token list is then fetched, and a push is sent to every token registered
                        // under that name.
                        InsertNotifi(urlInsertNotifi, title, date, "", user);

                        //Sent notify to Admin
                        arrayToken = new ArrayList<>();
                        RequestQueue queue = Volley.newRequestQueue(Sheet_Music_Detail.this);
                        queue.add(new JsonArrayRequest(Request.Method.GET, urlGetData_token, null, new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(JSONArray response) {
                                arrayToken.clear();
                                for (int i = response.length() - 1; i >= 0; i--) {
                                    try {
                                        JSONObject object = response.getJSONObject(i);

                                        arrayToken.add(new Token(
                                                object.getInt("Id"),
                                                object.getString("TokenID"),
                                                object.getString("Username")
                                        ));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Toast.makeText(Sheet_Music_Detail.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                                    }
                                }
                                if (arrayToken.size() != 0) {
                                    for (int j = 0; j < arrayToken.size(); j++) {
                                        final String TOKENID = arrayToken.get(j).getTokenID();
                                        if (arrayToken.get(j).getUsername().equals(user)) {
                                            SentNotify(urlSentNotify, TOKENID, getString(R.string.violate), title);
                                        }
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(Sheet_Music_Detail.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                            }
                        }));
                        queue.getCache().clear();


                        // The thank-you toast and dialog close happen right away, before the
                        // record or push requests have completed.
                        Toast.makeText(Sheet_Music_Detail.this, getString(R.string.thank_for_reportviolat)+"!", Toast.LENGTH_SHORT).show();
                        dialog.cancel();
                    }
                });
                final Button exit= subView.findViewById(R.id.button_exit);
                exit.setText(R.string.exit);
                exit.setAllCaps(true);
                exit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
            }
        });

        // Scrolls the details layout back to its top after it has been filled.
        LinearLayout ln=(LinearLayout) findViewById(R.id.ln1);
        ln.scrollTo(0, 0);
	}
	/**
	 * Acts only on API 23 and above. Without WRITE_EXTERNAL_STORAGE it just requests that
	 * permission (request code 1) and returns. Once the permission is granted, the download count
	 * is raised and a DownloadTask fetches productlink while a cancelable progress dialog shows.
	 */
	public void Downloadfile(){
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.M){
            if (ContextCompat.checkSelfPermission(Sheet_Music_Detail.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(Sheet_Music_Detail.this, new String[] {  Manifest.permission.WRITE_EXTERNAL_STORAGE  }, 1);
            } else {
                // The download counter is raised before the transfer starts, from the extra value:
                // a download extra of "12" posts 13.
                Update_downloadproduct(urlUpdate_downloadsheetmusic, id, String.valueOf(Integer.parseInt(download)+1));

                // The dialog starts indeterminate; onProgressUpdate switches it to a 0–100 bar
                // once the file length is known. Cancelling it cancels the task.
                mProgressDialog = new ProgressDialog(Sheet_Music_Detail.this);
                mProgressDialog.setMessage(getString(R.string.loading_file));
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setCancelable(true);

                final DownloadTask downloadTask = new DownloadTask(Sheet_Music_Detail.this);
                downloadTask.execute(productlink);
                mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        downloadTask.cancel(true);
                    }

                });
            }
        }
    }

    //download the sheet file in background
    private class DownloadTask extends AsyncTask<String, Integer, String> {

        /**
         * The activity context, used for the power service and the result toasts.
         */
        private final Context context;
        /**
         * Acquired in onPreExecute and released in onPostExecute or onCancelled, whichever the
         * task ends with.
         */
        private PowerManager.WakeLock mWakeLock;

        public DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... docUrl) {
            InputStream input = null;
            FileOutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(docUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();
                try {
                    final int i = url.toString().lastIndexOf('/');
                    final String nameofsheet=url.toString().substring(i);
                    File folder = new File(Environment.getExternalStorageDirectory() + "/"+"shms");
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }

                    output = new FileOutputStream(folder + File.separator + nameofsheet);
                } catch (Exception e) {
                    return e.toString();
                }

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                // Copies in 4096-byte chunks. Progress is total * 100 / fileLength; for example,
                // 1,000,000 of 2,000,000 bytes gives 50. total is a long, so the product does not
                // overflow for files above 21,474,836 bytes, where an int product would.
                while ((count = input.read(data)) != -1) {
                    // allow canceling with back button
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    assert output != null;
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                return e.toString();
            } finally {
                // Runs on every exit, including the early returns, closing both streams and
                // disconnecting.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // take CPU lock to prevent CPU from going off if the user
            // presses the power button during download
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            assert pm != null;
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.acquire();
            mProgressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // if we get here, length is known, now set indeterminate to false
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            mWakeLock.release();
            mProgressDialog.dismiss();
            if (result != null)
                Toast.makeText(context, getString(R.string.error_down_sm), Toast.LENGTH_LONG).show();
            else {
                Toast.makeText(context, getString(R.string.down)+" "+ getString(R.string.succsess), Toast.LENGTH_SHORT).show();
                Update_accoutwallet(urlUpdate_accountwallet,idusername, String.valueOf(wallet + 1));
                database_sheet.open();
                // The stored file name drops the slash while the OpenPDF extra keeps it. For
                // productlink ".../a.pdf" and icon "img.png", the row stores "img" and "a.pdf",
                // and OpenPDF receives "/a.pdf".
                final int d= productlink.lastIndexOf('/');
                final int j = icon.lastIndexOf('.');
                database_sheet.createData(tieude, icon.substring(0,j), productlink.substring(d+1),usefor);
                database_sheet.close();

                Intent i = new Intent();
                i.setClass(Sheet_Music_Detail.this, OpenPDF.class);
                Bundle b = new Bundle();
                b.putString("filename", productlink.substring(d));
                b.putString("title",tieude);
                i.putExtras(b);
                i.putExtra("type", 1);
                startActivity(i);

                // Only downloads by someone other than the uploader create the two notification
                // records, the push to the uploader's tokens and the purchase record.
                if (!usefor.equals(username)) {
                    for (int j1 = 0; j1 < arrayUserAccount.toArray().length; j1++) {
                        String user = arrayUserAccount.get(j1).getUser();
                        if (usefor.equals(user)) {
                            score_usefor = Integer.valueOf(arrayUserAccount.get(j1).getScore());
                            iduserfor = arrayUserAccount.get(j1).getId();
                            break;
                        }
                    }
                    String date = "";
                    Calendar cal = Calendar.getInstance();
                    int h = cal.get(Calendar.HOUR_OF_DAY);
                    int m = cal.get(Calendar.MINUTE);
                    int d1 = cal.get(Calendar.DAY_OF_MONTH);
                    int mo = cal.get(Calendar.MONTH) + 1;
                    int y = cal.get(Calendar.YEAR);
                    date = d1 + "/" + mo + "/" + y + " - " + h + ":" + m;
                    // title goes to the downloader's notification list; title1 goes to the
                    // uploader's list and is also the body of the push sent to the uploader's
                    // devices.
                    final String title = getString(R.string.downloading_product, tieude);
                    final String title1 = getString(R.string.hasloaded_yourproduct, username, tieude);
                    InsertNotifi(urlInsertNotifi, title, date, "", username);
                    InsertNotifi(urlInsertNotifi, title1, date, "", usefor);

                    //Sent notify
                    arrayToken = new ArrayList<>();
                    RequestQueue queue = Volley.newRequestQueue(Sheet_Music_Detail.this);
                    queue.add(new JsonArrayRequest(Request.Method.GET, urlGetData_token, null, new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            arrayToken.clear();
                            for (int i = response.length() - 1; i >= 0; i--) {
                                try {
                                    JSONObject object = response.getJSONObject(i);

                                    arrayToken.add(new Token(
                                            object.getInt("Id"),
                                            object.getString("TokenID"),
                                            object.getString("Username")
                                    ));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(Sheet_Music_Detail.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                                }
                            }
                            if (arrayToken.size() != 0) {
                                for (int j = 0; j < arrayToken.size(); j++) {
                                    final String TOKENID = arrayToken.get(j).getTokenID();
                                    if (arrayToken.get(j).getUsername().equals(usefor)) {
                                        SentNotify(urlSentNotify, TOKENID, getString(R.string.downloader_infor), title1);
                                    }
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(Sheet_Music_Detail.this, getString(R.string.no_net_connect), Toast.LENGTH_SHORT).show();
                        }
                    }));
                    queue.getCache().clear();

                    // The code is read again from the extras. The sheet title is sent in the
                    // purchase record's Method field.
                    Bundle b1 = getIntent().getExtras();
                    final String code = b1.getString("code");
                    InsertBuy(urlInsertBuy, code, username, tieude, date);
                }
            }
        }

        // cancelling the progress dialog cancels the task, which then skips onPostExecute
        @Override
        protected void onCancelled() {
            mWakeLock.release();
        }
    }

    /**
     * Reuses the input_user_name layout with new labels: the button with id button_deleteall
     * becomes Login and the one with id button_exit becomes Register. Each closes this dialog
     * after opening the chosen form.
     */
    private  void Dialog_login(){
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle(R.string.loginorsignup);
        ad.setIcon(R.drawable.login1);
        ad.setCancelable(true);

        LayoutInflater inflater = LayoutInflater.from(this);
        View subView = inflater.inflate(R.layout.input_user_name, null);
        ad.setView(subView);
        final AlertDialog dialog = ad.create();
        Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations = R.style.Animations_SmileWindow;
        dialog.show();

        final Button login= subView.findViewById(R.id.button_deleteall);
        login.setText(R.string.login);
        login.setAllCaps(true);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginAccount();
                dialog.cancel();

            }
        });
        final Button regis= subView.findViewById(R.id.button_exit);
        regis.setText(R.string.regis);
        regis.setAllCaps(true);
        regis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dangkytaikhoan();
                dialog.cancel();
            }
        });
    }

    /**
     * Starts the account fetch before showing the form. The tap handler checks against whatever
     * has arrived, so a tap before the response sees an empty list and shows the not-found
     * warning.
     */
    private void LoginAccount() {
        arrayUserAccount = new ArrayList<>();
        GetData_useraccount(urlGetData_useraccount);

        AlertDialog.Builder ad = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
        ad.setTitle(R.string.login);
        ad.setIcon(R.drawable.password);
        ad.setCancelable(true);

        LayoutInflater inflater = LayoutInflater.from(this);
        final View subView = inflater.inflate(R.layout.input_login, null);
        ad.setView(subView);
        final AlertDialog dialog = ad.create();
        Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations = R.style.Animations_SmileWindow;
        dialog.show();

        final TextView status=subView.findViewById(R.id.tv3);
        final EditText emailuser=subView.findViewById(R.id.ed1);
        final EditText pass=subView.findViewById(R.id.ed2);
        final Button dangnhap=subView.findViewById(R.id.button_login);
        final Button exit=subView.findViewById(R.id.button_exit);
        final Button dangky=subView.findViewById(R.id.button_registry);

        dangnhap.setAllCaps(true);
        dangnhap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email=emailuser.getText().toString();
                int d = email.length();
                String pas=pass.getText().toString();
                int p = pas.length();
                // The identifier needs at least 2 characters and the password at least 6 before
                // any account is checked.
                if (d<2) {
                    status.setText(R.string.warning4);
                    emailuser.startAnimation(AnimationUtils.loadAnimation(Sheet_Music_Detail.this, R.anim.laclac));
                } else if (p<6) {
                    status.setText(R.string.warning5);
                    pass.startAnimation(AnimationUtils.loadAnimation(Sheet_Music_Detail.this, R.anim.laclac));
                }
                else {
                    int i;
                    status.setText("");
                    // An account matches when the typed text equals either its user name or its
                    // email. A wrong password on a match stops the scan with warning2, leaving i
                    // below the list size. No match at all leaves i at the size, which shows
                    // warning1.
                    for (i=0;i<arrayUserAccount.toArray().length;i++) {
                        String email1=arrayUserAccount.get(i).getEmail();
                        String user=arrayUserAccount.get(i).getUser();
                        String pass1=arrayUserAccount.get(i).getPass();

                        if (email.equals(user)||email.equals(email1)) {
                            if (pass1.equals(pas)){
                                dialog.cancel();
                                // the download credits this account's wallet
                                idusername=arrayUserAccount.get(i).getId();
                                wallet = Integer.parseInt(arrayUserAccount.get(i).getWallet());
                                database_user=new Database_user(Sheet_Music_Detail.this);
                                database_user.open();

                                String date = "";
                                Calendar cal = Calendar.getInstance();
                                int h = cal.get(Calendar.HOUR_OF_DAY);
                                int m = cal.get(Calendar.MINUTE);
                                int d1 = cal.get(Calendar.DAY_OF_MONTH);
                                int mo = cal.get(Calendar.MONTH)+1;
                                int y = cal.get(Calendar.YEAR);
                                // The login time reads as hours, "h", minutes, then the date label
                                // and day/month/year.
                                date = h+"h"+m+"', "+getString(R.string.date) + " " +d1 + "/" + mo + "/" + y;

                                // The local login row stores the account's user name even when an
                                // email was typed, so later reads of the newest row give the user
                                // name.
                                database_user.createData(user, pas, date);
                                database_user.close();
                                Toast.makeText(Sheet_Music_Detail.this, getString(R.string.loginsuccess), Toast.LENGTH_SHORT).show();
                            }else {
                                status.setText(R.string.warning2);
                                pass.startAnimation(AnimationUtils.loadAnimation(Sheet_Music_Detail.this, R.anim.laclac));
                                break;
                            }
                        }
                    }
                    if (i==arrayUserAccount.size()) {
                        status.setText(R.string.warning1);
                        emailuser.startAnimation(AnimationUtils.loadAnimation(Sheet_Music_Detail.this, R.anim.laclac));
                    }
                }
            }
        });

        exit.setAllCaps(true);
        exit.setText(R.string.exit);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit button plays the spin animation first and closes the dialog only when
                // it ends.
                LinearLayout dn=subView.findViewById(R.id.dangnhapmain);
                Animation anim = AnimationUtils.loadAnimation(Sheet_Music_Detail.this, R.anim.xoayxoay);

                dn.startAnimation(anim);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        dialog.cancel();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });

        dangky.setAllCaps(true);
        dangky.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                Dangkytaikhoan();
            }
        });
    }
    /**
     * Registration form. Typing the email fills the user-name field with the text before '@', so
     * "ann@x" proposes "ann". The account list is fetched up front for the duplicate check done
     * when the button is tapped.
     */
    private void Dangkytaikhoan() {
        AlertDialog.Builder ad = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
        ad.setTitle(R.string.registry);
        ad.setIcon(R.drawable.password);
        ad.setCancelable(true);

        LayoutInflater inflater = LayoutInflater.from(this);
        final View subView = inflater.inflate(R.layout.input_registry, null);
        ad.setView(subView);
        final AlertDialog dialog = ad.create();
        Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations = R.style.Animations_SmileWindow;
        dialog.show();

        final TextView registry=subView.findViewById(R.id.tv1);
        final TextView status=subView.findViewById(R.id.tv4);
        final TextView status1=subView.findViewById(R.id.tv3);
        final EditText emailuser0=subView.findViewById(R.id.ed0);
        final EditText emailuser1=subView.findViewById(R.id.ed1);
        final EditText pass=subView.findViewById(R.id.ed2);
        final Button dangnhap=subView.findViewById(R.id.button_registry);
        final Button dangnhap1=subView.findViewById(R.id.button_login);
        final Button exit=subView.findViewById(R.id.button_exit);


        // The form's separate registry button and second status line are hidden; the
        // login-labelled button is relabelled and used as the register action.
        dangnhap.setVisibility(View.GONE);
        status.setVisibility(View.GONE);

        emailuser0.addTextChangedListener(new TextWatcher() {//nhập email và viết.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().contains("@")) {
                    int delimeter = s.toString().indexOf("@");
                    emailuser1.setText(s.toString().substring(0, delimeter));
                } else {
                    emailuser1.setText(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        arrayUserAccount = new ArrayList<>();
        GetData_useraccount(urlGetData_useraccount);

        dangnhap1.setAllCaps(true);
        dangnhap1.setText(R.string.regis);
        dangnhap1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String email=emailuser0.getText().toString();
                int d = email.length();
                String email1=emailuser1.getText().toString();
                int f = email1.length();
                String pas=pass.getText().toString();
                int p = pas.length();
                // Rules: the email must contain '@' and have at least 7 characters, the user name
                // at least 2, and the password at least 6. The first failing rule sets the status
                // message.
                if (!email.contains("@")){
                    status1.setText(R.string.warning6);
                } else if (d<7) {
                    status1.setText(R.string.warning6);
                } else if (f<2) {
                    status1.setText(R.string.warning4);
                } else if (p<6) {
                    status1.setText(R.string.warning5);
                }
                else {
                    int i1;
                    // A duplicate email stops with warning3, and a duplicate user name with
                    // warning7. Only a full pass with no match, leaving i1 equal to the size,
                    // creates the account.
                    for (i1=0;i1<arrayUserAccount.size();i1++) {
                        String email2=arrayUserAccount.get(i1).getEmail();
                        String user1=arrayUserAccount.get(i1).getUser();
                        if(email.equals(email2))
                        {
                            status1.setText(R.string.warning3);
                            break;
                        }
                        else if(email1.equals(user1)){
                            status1.setText(R.string.warning7);
                            break;
                        }
                    }
                    if (i1 == arrayUserAccount.size()) {
                        // New accounts start with wallet and score "0". The local login row is
                        // written right away, without waiting for the server's reply to the
                        // insert.
                        InsertAccount(urlInsertAcc, email1, pas,"0", "0", "", "", email, "", "");
                        //to make sure the account is created
                        String logact=getString(R.string.user)+": "+email1;
                        logact+="\nEmail: "+ email;
                        logact+="\n"+getString(R.string.pass)+": "+ pas;
                        Toast.makeText(Sheet_Music_Detail.this, logact, Toast.LENGTH_LONG).show();

                        database_user=new Database_user(Sheet_Music_Detail.this);
                        database_user.open();

                        String date = "";
                        Calendar cal = Calendar.getInstance();
                        int d1 = cal.get(Calendar.DAY_OF_MONTH);
                        int mo = cal.get(Calendar.MONTH)+1;
                        int y = cal.get(Calendar.YEAR);
                        date = d1 + "/" + mo + "/" + y;

                        database_user.createData(email1, pas, date);
                        database_user.close();
                        // registered and logged in: the form closes, so a second tap can't register again
                        dialog.cancel();
                    }
                }
            }
        });

        exit.setAllCaps(true);
        exit.setText(R.string.exit);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    /**
     * Posts the account fields as form parameters; only a trimmed reply of "success" counts as a
     * successful registration.
     */
    private void InsertAccount(String url, final String user, final String pass, final String wallet, final String score, final String hoten, final String gioitinh, final String email, final String diachi, final String dienthoai ) {
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response.trim().equals("success")){
                    Toast.makeText(Sheet_Music_Detail.this, getString(R.string.registry)+" "+getString(R.string.succsess), Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(Sheet_Music_Detail.this, getString(R.string.error)+" "+ getString(R.string.registry).toLowerCase(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(Sheet_Music_Detail.this, getString(R.string.error),Toast.LENGTH_SHORT).show();
                Log.d("AAA", "Lỗi!\n" + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param=new HashMap<>();
                param.put("User",user);
                param.put("Pass",pass);
                param.put("Wallet",wallet);
                param.put("Score",score);
                param.put("Hoten",hoten);
                param.put("Gioitinh",gioitinh);
                param.put("Email",email);
                param.put("Diachi",diachi);
                param.put("Dienthoai",dienthoai);
                return param;
            }
        };
        queue.add(stringRequest);
        queue.getCache().clear();
    }
    /**
     * Fills the current arrayUserAccount without replacing it, so callers create the list first,
     * as LoginAccount and Dangkytaikhoan do.
     */
    private void GetData_useraccount(String url)
    {
        RequestQueue queue = Volley.newRequestQueue(this);
        JsonArrayRequest arrayRequest=new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                arrayUserAccount.clear();
                for (int i=0;i<response.length();i++)
                {
                    try {
                        JSONObject object=response.getJSONObject(i);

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
                                object.getString("Avatarlink")
                        ));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(Sheet_Music_Detail.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(Sheet_Music_Detail.this, getString(R.string.no_net_connect), Toast.LENGTH_SHORT).show();
            }
        });
        queue.add(arrayRequest);
        queue.getCache().clear();
    }

    /**
     * Records a purchase with the sheet code, buyer, the value sent as Method, and the date, as
     * form fields.
     */
    private void InsertBuy(String url, final String code, final String user, final String method, final String date) {
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response.trim().equals("success")){
                    Toast.makeText(Sheet_Music_Detail.this, getString(R.string.save_purchase_infor)+" "+getString(R.string.succsess), Toast.LENGTH_SHORT);
                }else {
                    Toast.makeText(Sheet_Music_Detail.this, getString(R.string.error)+" "+ getString(R.string.save_purchase_infor).toLowerCase(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(Sheet_Music_Detail.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                Log.d("AAA", "Lỗi!\n" + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param=new HashMap<>();
                param.put("Code",code);
                param.put("User",user);
                param.put("Method",method);
                param.put("Date",date);
                return param;
            }
        };
        queue.add(stringRequest);
        queue.getCache().clear();
    }
    /**
     * Asks the server script to push a message to one device token, with the given title and body.
     */
    private void SentNotify(String url, final String tokenid, final String title, final String body) {
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response.trim().equals("success")){
                    Toast.makeText(Sheet_Music_Detail.this, getString(R.string.save_purchase_infor)+" "+getString(R.string.succsess), Toast.LENGTH_SHORT);
                }else {
                    Toast.makeText(Sheet_Music_Detail.this, getString(R.string.error)+" "+ getString(R.string.save_purchase_infor).toLowerCase(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(Sheet_Music_Detail.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                Log.d("AAA", "Lỗi!\n" + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param=new HashMap<>();
                param.put("TokenID",tokenid);
                param.put("Title",title);
                param.put("Body",body);
                return param;
            }
        };
        queue.add(stringRequest);
        queue.getCache().clear();
    }
    /**
     * Posts the new download count that the caller has already computed; this method does no
     * incrementing.
     */
    private void Update_downloadproduct(String url, final String id, final String newdownload) {
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response.trim().equals("success")) {
                    Toast.makeText(Sheet_Music_Detail.this, getString(R.string.update_download)+" "+getString(R.string.succsess), Toast.LENGTH_SHORT);
                } else {
                    Toast.makeText(Sheet_Music_Detail.this, getString(R.string.error)+" "+getString(R.string.update_download).toLowerCase(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(Sheet_Music_Detail.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                Log.d("AAA", "Lỗi!\n" + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<>();
                param.put("Id", id);
                param.put("Download", newdownload);
                return param;
            }
        };
        queue.add(stringRequest);
        queue.getCache().clear();
    }
    /**
     * Posts the new click count computed by showimageview.
     */
    private void Update_clickofproduct(String url, final String id, final String newclick) {
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response.trim().equals("success")) {
                    Toast.makeText(Sheet_Music_Detail.this, getString(R.string.update_view)+" "+getString(R.string.succsess), Toast.LENGTH_SHORT);
                } else {
                    Toast.makeText(Sheet_Music_Detail.this, getString(R.string.error)+" "+getString(R.string.update_view).toLowerCase(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(Sheet_Music_Detail.this, getString(R.string.error), Toast.LENGTH_SHORT);
                Log.d("AAA", "Lỗi!\n" + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param=new HashMap<>();
                param.put("Id",id);
                param.put("Click",newclick);
                return param;
            }
        };
        queue.add(stringRequest);
        queue.getCache().clear();
    }

    /**
     * Posts the new wallet value for the account id, with the id sent as a decimal string.
     */
    private void Update_accoutwallet(String url, final int id, final String newwallet) {
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response.trim().equals("success")){
                    Toast.makeText(Sheet_Music_Detail.this, getString(R.string.update_download_you)+" "+getString(R.string.succsess), Toast.LENGTH_SHORT);
                }else {
                    Toast.makeText(Sheet_Music_Detail.this, getString(R.string.error)+" "+getString(R.string.update_download_you).toLowerCase(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(Sheet_Music_Detail.this, "Xảy ra lỗi, vui lòng thử lại!", Toast.LENGTH_SHORT);
                Log.d("AAA", "Lỗi!\n" + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param=new HashMap<>();
                param.put("Id",String.valueOf(id));
                param.put("Wallet",newwallet);
                return param;
            }
        };
        queue.add(stringRequest);
        queue.getCache().clear();
    }
    /**
     * Posts the new score for the account id; showimageview calls it with the uploader's score
     * plus one.
     */
    private void Update_accoutscore(String url, final int id, final String newscore) {
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response.trim().equals("success")){
                    Toast.makeText(Sheet_Music_Detail.this, getString(R.string.update_view_you)+" "+getString(R.string.succsess), Toast.LENGTH_SHORT);
                }else {
                    Toast.makeText(Sheet_Music_Detail.this, getString(R.string.error)+" "+getString(R.string.update_view_you).toLowerCase(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(Sheet_Music_Detail.this, getString(R.string.error), Toast.LENGTH_SHORT);
                Log.d("AAA", "Lỗi!\n" + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param=new HashMap<>();
                param.put("Id",String.valueOf(id));
                param.put("Score",newscore);
                return param;
            }
        };
        queue.add(stringRequest);
        queue.getCache().clear();
    }
    /**
     * Stores one notification row for a user; every caller here passes an empty link.
     */
    private void InsertNotifi(String url, final String title, final String dates, final String linknotifi, final String user) {
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response.trim().equals("success")){
                    Toast.makeText(Sheet_Music_Detail.this, getString(R.string.save_notifi)+" "+getString(R.string.succsess), Toast.LENGTH_SHORT);
                }else {
                    Toast.makeText(Sheet_Music_Detail.this, getString(R.string.error)+" "+ getString(R.string.save_notifi).toLowerCase(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(Sheet_Music_Detail.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                Log.d("AAA", "Lỗi!\n" + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param=new HashMap<>();
                param.put("Title",title);
                param.put("Dates",dates);
                param.put("Linknotifi",linknotifi);
                param.put("User",user);
                return param;
            }
        };
        queue.add(stringRequest);
        queue.getCache().clear();
    }

    /**
     * Replaces arrayUserAccount with a new list before fetching, so earlier references to the old
     * list no longer see updates.
     */
    private void GetData_Useraccount() {
        arrayUserAccount = new ArrayList<>();
        RequestQueue queue = Volley.newRequestQueue(this);
        JsonArrayRequest arrayRequest = new JsonArrayRequest(Request.Method.GET, urlGetData_useraccount, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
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
                                object.getString("Avatarlink")
                        ));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(Sheet_Music_Detail.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(Sheet_Music_Detail.this, getString(R.string.no_net_connect), Toast.LENGTH_SHORT).show();
            }
        });
        queue.add(arrayRequest);
        queue.getCache().clear();
    }

	//Toolbar
	private void gettoolbar(String tieude) {
        //Get color from database
        dbcolor=new Database_color(this);
        // The toolbar color comes from the newest Database_color row, falling back to text_blue.
        // The parameter named tieude shadows the field and receives the category from
        // showimageview.
        dbcolor.open();
        if (dbcolor.getData()!=""){
            colortoolbar=dbcolor.getcd(dbcolor.getidmax()-1);
        } else colortoolbar=R.color.text_blue;
        dbcolor.close();

		Window window=Sheet_Music_Detail.this.getWindow();
		// The translucent flag is cleared and system bar backgrounds are enabled, which
		// setStatusBarColor needs to take effect.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			window.setStatusBarColor(ContextCompat.getColor(this, colortoolbar));
		}
		// The same color id is loaded as a drawable for the action bar background.
		Drawable d=getResources().getDrawable(colortoolbar);
		assert abar != null;
		abar.setBackgroundDrawable(d);

		LayoutInflater lm = getLayoutInflater();
		@SuppressLint("InflateParams") View headerView = lm.inflate(R.layout.action_bar_home,null);

        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		TextView textView = headerView.findViewById(R.id.actionbar_textview);
        // The title is upper-cased and wrapped in a serif font tag, then parsed with
        // Html.fromHtml. Any markup characters in it are parsed too.
        String a= "<font face=\"serif\">"+tieude.toUpperCase()+"</font>";
		textView.setText(Html.fromHtml(a));

		abar.setCustomView(headerView, params);
		abar.setDisplayShowCustomEnabled(true);
        abar.setDisplayShowTitleEnabled(false);
		// Uses a color resource as the icon, in place of an image, alongside the custom title
		// view.
		abar.setIcon(R.color.colorPrimary);
		abar.setHomeButtonEnabled(true);
	}
    /**
     * Saves the current time, code and play state to the row keyed by getidmax(). State 1 means
     * playing, 2 means a player exists but is not playing, and 0 means no player. The values are
     * read back in onCreate to decide whether and how to resume.
     */
    private void update_playing() {
        database_pl.open();
        database_pl.updatecurrentime(String.valueOf(database_pl.getidmax()), startTime);
        database_pl.updatecode(String.valueOf(database_pl.getidmax()), code);
        if (mediaPlayer!=null) {
            if (mediaPlayer.isPlaying()) {
                database_pl.updatepl(String.valueOf(database_pl.getidmax()), 1);
            } else {
                database_pl.updatepl(String.valueOf(database_pl.getidmax()), 2);
            }
        } else {
            database_pl.updatepl(String.valueOf(database_pl.getidmax()), 0);
        }
        database_pl.close();
    }
	//button on Toolbar
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_detail, menu);
		return super.onCreateOptionsMenu(menu);
		}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			// Respond to the action bar's Up/Home button
			case android.R.id.home:
				// Up follows the same path as the back key, so both save state and return to
				// MainActivity.
				onBackPressed();
				return true;
            // Opens favorites and finishes. The state is saved before the player is stopped, so a
            // sheet that was playing is stored as state 1 and resumes playing when reopened.
            case R.id.hobby:
                Intent i = new Intent();
                i.setClass(Sheet_Music_Detail.this, Hobby.class);
                i.putExtra("type", 1);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);

                finish();

                update_playing();
                if (notificationManager != null) {
                    notificationManager.cancelAll();
                }
                if (mediaPlayer!=null){
                    mediaPlayer.stop();
                }
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
        update_playing();

        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
        if (mediaPlayer!=null){
            mediaPlayer.stop();
        }

        finish();
        Intent i=new Intent();
        Bundle b=new Bundle();
		b.putString("ch", "2");
		b.putString("category", category);
		b.putString("item",item);
		i.setClass(Sheet_Music_Detail.this, MainActivity.class);
		i.putExtras(b);
		startActivity(i);
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        threadHandler.removeCallbacksAndMessages(null);
        if (seekTimer != null) seekTimer.cancel();
        if (mediaPlayer != null) mediaPlayer.release();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) unregisterReceiver(broadcastReceiver);
    }
	@Override
	protected void onStop() {
		super.onStop();
		// Logs each stop of this screen for lifecycle tracing.
		Log.d("MainActivity Lifecycle", "===== onStop =====");
	}
	
}
