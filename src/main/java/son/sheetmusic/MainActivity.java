/*
 * Hosts the main screen: an ad banner, a bottom navigation bar and a container whose fragment is
 * swapped as tabs are picked. onCreate reads the launch extras ch, category and item, and
 * loadFragment hands all three to every fragment it shows. gettoolbar and getcolorNavigation read
 * the current colour resource from Database_color into the shared colortoolbar field and paint the
 * status bar, action bar and navigation bar with it. Fragments that call onFragmentInteraction
 * change the action bar title through the same gettoolbar path.
 */
package son.sheetmusic;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import son.sheetmusic.Database.Database_color;
import son.sheetmusic.Database.Database_user;
import son.sheetmusic.fragment.Fragment_home;
import son.sheetmusic.fragment.Fragment_notifi;
import son.sheetmusic.fragment.Fragment_person;
import son.sheetmusic.fragment.Fragment_setting;

/**
 * Implements Fragment_home's listener so a hosted fragment can push a title into this activity's
 * custom action bar.
 */
public class MainActivity extends AppCompatActivity implements Fragment_home.OnFragmentInteractionListener {
    Database_color dbcolor;
    Database_user database_user;
    /**
     * Colour resource id shared by gettoolbar and getcolorNavigation; each call overwrites it
     * before use.
     */
    int colortoolbar;
    private ActionBar abar;
    String fragname="home";
    private AdView mAdView;

    BottomNavigationView mBottomNavigationView;
    public String ch,category,item;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The ads SDK is started before the banner request; the completion callback is left empty.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

        abar = getSupportActionBar();
        // The listener must be attached before the first fragment loads so taps are handled from
        // the start.
        mBottomNavigationView = (BottomNavigationView) findViewById(R.id.navigation);
        mBottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        try {
            // getExtras returns null when the activity starts without extras, so the getString
            // call throws and the catch falls back to ch = "0".
            Bundle data = getIntent().getExtras();
            ch= data.getString("ch");
            category=data.getString("category");
            item =data.getString("item");
            // A missing "ch" key also defaults to "0"; category and item may stay null and are
            // passed on as null.
            if (ch==null){ch="0";}
        }catch (Exception e){
            Log.e("Lỗi1","Đang tải ngoại lệ");
            Toast.makeText(this,getString(R.string.error) +":"+ch,Toast.LENGTH_LONG);
            ch="0";
        }
        // Sets colours and title before the first fragment is shown.
        gettoolbar("home");
        Fragment_home fragment_home=new Fragment_home();
        loadFragment(fragment_home);
        invalidateOptionsMenu();
    }
    private final BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_shop:
                        // Unlike the other tabs, this case recolours only the navigation bar and
                        // leaves the action bar title as it is.
                        fragname="home";
                        getcolorNavigation();
                        Fragment_home fragment_home=new Fragment_home();
                        loadFragment(fragment_home);
                        invalidateOptionsMenu();
                    return true;
                case R.id.navigation_add:
                    // The upload tab does not change fragments; it opens the user store, checks
                    // getData and either warns that the user is not logged in or starts
                    // Add_SheetMusic.
                    database_user = new Database_user(MainActivity.this);
                    database_user.open();
                if (database_user.getData().equals("")){
                    Toast.makeText(MainActivity.this, getString(R.string.notlogin) +". " + getString(R.string.login_toupload) + "!",Toast.LENGTH_SHORT).show();
                }else {
                    Intent a;
                    a = new Intent();
                    a.setClass(MainActivity.this, Add_SheetMusic.class);
                    startActivity(a);
                }
                // Closed on both branches, after the check, so the store is never left open by
                // this handler.
                database_user.close();
                    return true;
                case R.id.navigation_notifi:
                        gettoolbar(getString(R.string.notifi).toUpperCase());
                        getcolorNavigation();
                        Fragment_notifi fragment_notifi=new Fragment_notifi();
                        loadFragment(fragment_notifi);
                        invalidateOptionsMenu();
                        fragname="notifi";
                    return true;
                case R.id.navigation_profile:
                        gettoolbar(getString(R.string.account).toUpperCase());
                        getcolorNavigation();
                        Fragment_person fragment_person=new Fragment_person();
                        loadFragment(fragment_person);
                        invalidateOptionsMenu();
                        fragname="account";
                    return true;
                case R.id.setting:
                        // Unlike the other tab cases, the setting case does not call
                        // getcolorNavigation itself, but gettoolbar already recolours the
                        // navigation bar.
                        gettoolbar(getString(R.string.setting).toUpperCase());
                        Fragment_setting fragment_setting=new Fragment_setting();
                        loadFragment(fragment_setting);
                        invalidateOptionsMenu();
                        fragname="setting";
                    return true;
            }
            return false;
        }
    };
    @Override
    public void onFragmentInteraction(String title) {
        gettoolbar(title.toUpperCase());
    }

    /**
     * Loads the colour from Database_color using getcd on getidmax() - 1, with R.color.text_green
     * as the fallback, and recolours the navigation bar through getcolorNavigation. It then
     * applies the same colour to the status bar and action bar and replaces the default title with
     * an inflated centred view showing tieude in a serif font.
     */
    private void gettoolbar(String tieude){
        dbcolor=new Database_color(this);
        dbcolor.open();
        if(dbcolor.getData()!=""){
            colortoolbar=dbcolor.getcd(dbcolor.getidmax()-1);
        }else { colortoolbar=R.color.text_green;}
        dbcolor.close();
        getcolorNavigation();
        Window window = getWindow();
        // Clearing translucency and enabling system bar backgrounds is required for
        // setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // setStatusBarColor only exists from API 21, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(MainActivity.this, colortoolbar));
        }
        abar.setBackgroundDrawable(getResources().getDrawable(colortoolbar));
        LayoutInflater inflater2 = getLayoutInflater();
        View v = inflater2.inflate(R.layout.action_bar_home, null);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        TextView textviewTitle = (TextView) v.findViewById(R.id.actionbar_textview);
        // The title is wrapped in an HTML font tag, so any markup inside tieude is interpreted
        // rather than shown literally.
        textviewTitle.setText(Html.fromHtml("<font face=\"serif\">" +tieude+"</font>"));
        abar.setCustomView(v, params);
        abar.setDisplayShowCustomEnabled(true);
        // The built-in title is hidden so that only the custom centred view shows.
        abar.setDisplayShowTitleEnabled(false);
        abar.setIcon(R.color.colorPrimary);
        abar.setHomeButtonEnabled(true);
    }

    /**
     * Every fragment receives the same ch, category and item arguments taken from the launch
     * intent.
     */
    private void loadFragment(Fragment fragment) {

        try {
            Bundle bundle = new Bundle();
            bundle.putString("ch", ch);
            bundle.putString("category", category);
            bundle.putString("item", item);
            fragment.setArguments(bundle);
        }catch (Exception e){
            Log.e("Lỗi3","Đang tải ngoại lệ");
            Toast.makeText(this,getString(R.string.error) +":"+ch,Toast.LENGTH_LONG);}
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.frame_container, fragment);
        // Each switch is pushed to the back stack, so Back returns to the previously shown
        // fragment rather than leaving the activity.
        transaction.addToBackStack(null);
        transaction.commit();
    }
    /**
     * Repeats the colour lookup from gettoolbar independently, so the navigation bar can be
     * recoloured without touching the action bar.
     */
    private void getcolorNavigation(){
        dbcolor=new Database_color(this);
        dbcolor.open();
        if(dbcolor.getData()!=""){
            colortoolbar=dbcolor.getcd(dbcolor.getidmax()-1);
        }else { colortoolbar=R.color.text_green;}
        dbcolor.close();
        mBottomNavigationView.setBackgroundResource(colortoolbar);
        mBottomNavigationView.setItemBackgroundResource(colortoolbar);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
   }
