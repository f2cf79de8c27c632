/*
 * Shows every review of one sheet-music item, chosen by the "code" intent extra, and lets a
 * logged-in user add or edit a star rating and comment, while the item's owner, named by the
 * "usefor" extra, can reply to reviews. onCreate builds the server URLs and starts two
 * asynchronous GET loads: the full review list, filtered here to this code, and the full account
 * list. The floating button waits for both before it opens a dialog. Writes are POST
 * StringRequests on the shared requestQueue, and the review-edit, reply and insert requests reload
 * the list when the server answers "success". The fields sum_star, data_review, nowstar and
 * oldstar carry state from the loaded list through the dialogs to the average-star update sent
 * with a new or changed rating.
 */
package son.sheetmusic;

import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import son.sheetmusic.BinderData.BinderData_review;
import son.sheetmusic.Database.Database_color;
import son.sheetmusic.Database.Database_user;
import son.sheetmusic.Serializable.Review;
import son.sheetmusic.Serializable.UserAccount;

/**
 * Volley callbacks and dialog listeners run later on the main thread, so the state they share is
 * kept in fields rather than locals.
 */
public class Review_SheetMusic extends AppCompatActivity {
    /**
     * Read from the "type" extra and set to 0 when that extra is absent.
     */
    private int mType;
    ListView lv;
    TextView tv;
    /**
     * Keys of the per-review maps in data_review; the reply dialog reads each row back with these
     * same keys.
     */
    static final String KEY_ID = "id";
    static final String KEY_CODE = "code";
    static final String KEY_USERNAME = "username";
    static final String KEY_AVATARLINK = "avatarlink";
    static final String KEY_STAR = "star";
    static final String KEY_COMMENT = "comment";
    static final String KEY_DATE = "date";
    static final String KEY_REPLY = "reply";
    static final String KEY_DATEREPLY = "datereply";
    private ActionBar abar;
    /**
     * Set from the "code" extra only when a review load arrives, so it is null before the first
     * response; it filters the reviews and is posted as Code.
     */
    String code;
    /**
     * Star count chosen in the open dialog, from 1 to 5. It starts at 5 and keeps its last value
     * between dialogs, because neither dialog resets it when it opens.
     */
    int nowstar = 5;
    /**
     * Comment of the user's existing review, set by the fab handler before EditReview prefills the
     * text box with it.
     */
    String comment;
    /**
     * Star of the user's existing review when edit was opened; EditReview takes it out of sum_star
     * before adding the new choice.
     */
    int oldstar;
    Database_color dbcolor;
    /**
     * Color resource id shared by the status bar and the action bar background.
     */
    int colortoolbar;
    /**
     * Reviews of this code, newest first, rebuilt by each Showlist_review load.
     */
    ArrayList<Review> arrayReview;

    /**
     * Empty until onCreate builds them from R.string.mainlink, so no request can be sent before
     * onCreate.
     */
    String urlUpdate_starofsheetmusic = "";
    String urlUpdate_replyofreview = "";
    String urlGetData_review = "";
    String urlInsert_Review = "";
    String urlUpdate_Review = "";
    String urlGetData_useraccount = "";

    /**
     * The loaded reviews as maps, in the same order as arrayReview, so one list position indexes
     * both. It stays null until the first review load arrives, and the fab checks for that.
     */
    List<HashMap<String, String>> data_review;
    BinderData_review adapter_review;
    /**
     * Total stars over the loaded reviews, reset on each load. Together with data_review.size() it
     * gives the average sent to the server.
     */
    int sum_star=0 ;
    /**
     * File name of the avatar inside the user's Account folder. EditReview gets it from the
     * existing review and Show_DialogReview from the account list.
     */
    String avatarlink;
    Double average_star;

    int id_username;
    String username;
    /**
     * Owner's username from the "usefor" extra: the owner may not rate, and only the owner gets
     * the reply dialog.
     */
    String usefor;
    Database_user database_user;

    /**
     * Created empty by GetData_Useraccount before its request goes out, so the fab's isEmpty check
     * works while the load is pending.
     */
    ArrayList<UserAccount> arrayUserAccount;
    int score_username;
    /**
     * One queue for every request in this activity; it is stopped in onDestroy.
     */
    RequestQueue requestQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.all_review);

        // All six endpoints share the host from R.string.mainlink and the FreeSheetMusic folder.
        urlUpdate_starofsheetmusic = "https://" + getString(R.string.mainlink) + "/FreeSheetMusic/update_starofsheetmusic.php";
        urlUpdate_replyofreview = "https://" + getString(R.string.mainlink) + "/FreeSheetMusic/update_replyofreview.php";
        urlGetData_review = "https://" + getString(R.string.mainlink) + "/FreeSheetMusic/getdata_review.php";
        urlInsert_Review = "https://" + getString(R.string.mainlink) + "/FreeSheetMusic/insert_review.php";
        urlUpdate_Review = "https://" + getString(R.string.mainlink) + "/FreeSheetMusic/update_reviewinfo.php";
        urlGetData_useraccount = "https://" + getString(R.string.mainlink) + "/FreeSheetMusic/getdata_useraccount.php";

        if (getIntent() != null){
            // getIntExtra returns the default 0 when the extra is missing.
            mType = getIntent().getIntExtra("type", 0);
        }
        abar = getSupportActionBar();
        // Shows the up arrow, which onOptionsItemSelected routes through onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The queue must exist before the two loads below add their requests to it.
        requestQueue = Volley.newRequestQueue(this);
        // Both loads are asynchronous and may arrive in either order; the fab handler checks that
        // both have landed.
        GetData_Useraccount();
        Showlist_review();

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // Checks in order: no stored login gives a toast; lists not loaded gives a wait toast; the
        // owner gets a toast; a user who already reviewed gets an edit-or-exit choice; anyone else
        // gets the new-review dialog.
        fab.setOnClickListener(view -> {
            database_user = new Database_user(Review_SheetMusic.this);
            database_user.open();
            // An empty getData() result is taken as no logged-in user.
            if (database_user.getData().equals("")){
                Toast.makeText(Review_SheetMusic.this, getString(R.string.rate_product_need_login_download_product), Toast.LENGTH_LONG).show();
            } else if (data_review == null || arrayUserAccount.isEmpty()) {
                // the checks below and the new review's avatar link need both lists, still on their way
                Toast.makeText(Review_SheetMusic.this, getString(R.string.uploading3), Toast.LENGTH_SHORT).show();
            } else {
                // The current username is the stored row at getidmax()-1, the same lookup used for
                // the reply check.
                String data_username = database_user.gettd(database_user.getidmax()-1);
                if (data_username.equals(usefor)){
                    Toast.makeText(Review_SheetMusic.this, getString(R.string.notrate_yourproducts), Toast.LENGTH_LONG).show();
                } else {
                    username = database_user.gettd(database_user.getidmax()-1);
                    // With no reviews yet there is nothing to match, so the user goes straight to
                    // the new-review dialog.
                    if (arrayReview.size() != 0){
                        // h is the 1-based position of this user's existing review, 0 if none
                        int h = 0;
                        for (int j=0; j<arrayReview.size(); j++){
                            String u = arrayReview.get(j).getUsername();
                            if (u.equals(username)){
                                // Storing j + 1 keeps 0 free for "not found"; a match at index 0
                                // gives h = 1 and is read back at h - 1.
                                h = j + 1;
                                break;
                            }
                        }
                        if (h == 0){
                            Show_DialogReview();
                        } else {
                            // These fields are copied before EditReview runs because it reads them
                            // to preset the stars, text and avatar. oldstar is needed later to
                            // swap this star out of the average.
                            nowstar = arrayReview.get(h - 1).getStar();
                            oldstar = nowstar;
                            comment = arrayReview.get(h - 1).getComment();
                            avatarlink = arrayReview.get(h - 1).getAvatarlink();
                            // Final so the Edit button's lambda can capture it.
                            final int idreview = arrayReview.get(h - 1).getId();
                            AlertDialog.Builder b = new AlertDialog.Builder(Review_SheetMusic.this);
                            b.setTitle(R.string.rated);
                            b.setIcon(R.drawable.review);
                            b.setCancelable(true);
                            LayoutInflater inflater = LayoutInflater.from(Review_SheetMusic.this);
                            final View view1 = inflater.inflate(R.layout.input_user_name, null);
                            b.setView(view1);

                            AlertDialog dialog = b.create();
                            // requireNonNull throws if the dialog has no window; the animation
                            // style has to be set before show().
                            Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations = R.style.Animations_SmileWindow;
                            dialog.show();

                            // The input_user_name layout's buttons are reused here:
                            // button_deleteall becomes Edit and button_exit closes.
                            Button button0 = view1.findViewById(R.id.button_deleteall);
                            button0.setText(R.string.edit);
                            button0.setAllCaps(true);
                            button0.setOnClickListener(v -> {
                                // The choice dialog closes before the edit dialog opens, so only
                                // one dialog is on screen.
                                dialog.cancel();
                                EditReview(idreview);
                            });
                            Button button1 = view1.findViewById(R.id.button_exit);
                            button1.setText(R.string.exit);
                            button1.setAllCaps(true);
                            button1.setOnClickListener(v -> dialog.cancel());
                        }
                    } else {
                        Show_DialogReview();
                    }
                }
            }
            // Runs after every branch, matching the open() done at the start of this click.
            database_user.close();
        });
    }

    /**
     * Opens the review dialog for the user's existing review, preset from nowstar, comment,
     * avatarlink and username, which the fab handler set. Submitting sends a new product average
     * only if the star changed, then posts the edited star, comment and an "update"-labelled date
     * for idreview. The list reloads when that post succeeds.
     */
    private void EditReview(final int idreview) {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(R.string.review);
        b.setIcon(R.drawable.review);
        b.setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View view1 = inflater.inflate(R.layout.review, null);
        b.setView(view1);

        final AlertDialog dialog = b.create();
        Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations = R.style.Animations_SmileWindow;
        dialog.show();

        ImageView star1 = view1.findViewById(R.id.imagestar1);
        ImageView star2 = view1.findViewById(R.id.imagestar2);
        ImageView star3 = view1.findViewById(R.id.imagestar3);
        ImageView star4 = view1.findViewById(R.id.imagestar4);
        ImageView star5 = view1.findViewById(R.id.imagestar5);
        ImageView imavatar = view1.findViewById(R.id.imageView2);
        TextView tv0 = view1.findViewById(R.id.tv0);
        final TextView tv1 = view1.findViewById(R.id.tv1);
        final EditText ed0 = view1.findViewById(R.id.ed0);

        // Presets the stars from the existing rating; a value outside 1 to 5 leaves the layout's
        // own drawables and text.
        switch (nowstar){
            case 1:
                star1.setImageResource(R.drawable.onestar);
                star2.setImageResource(R.drawable.whitestar);
                star3.setImageResource(R.drawable.whitestar);
                star4.setImageResource(R.drawable.whitestar);
                star5.setImageResource(R.drawable.whitestar);
                tv0.setText(R.string.onestar);
                break;
            case 2:
                star1.setImageResource(R.drawable.onestar);
                star2.setImageResource(R.drawable.onestar);
                star3.setImageResource(R.drawable.whitestar);
                star4.setImageResource(R.drawable.whitestar);
                star5.setImageResource(R.drawable.whitestar);
                tv0.setText(R.string.twostar);
                break;
            case 3:
                star1.setImageResource(R.drawable.onestar);
                star2.setImageResource(R.drawable.onestar);
                star3.setImageResource(R.drawable.onestar);
                star4.setImageResource(R.drawable.whitestar);
                star5.setImageResource(R.drawable.whitestar);
                tv0.setText(R.string.threestar);
                break;
            case 4:
                star1.setImageResource(R.drawable.onestar);
                star2.setImageResource(R.drawable.onestar);
                star3.setImageResource(R.drawable.onestar);
                star4.setImageResource(R.drawable.onestar);
                star5.setImageResource(R.drawable.whitestar);
                tv0.setText(R.string.fourstar);
                break;
            case 5:
                star1.setImageResource(R.drawable.onestar);
                star2.setImageResource(R.drawable.onestar);
                star3.setImageResource(R.drawable.onestar);
                star4.setImageResource(R.drawable.onestar);
                star5.setImageResource(R.drawable.onestar);
                tv0.setText(R.string.fivestar);
                break;
        }

        // The avatar URL is built from mainlink, the Account folder, the username folder and the
        // avatarlink file name.
        Picasso
                .get()
                .load("https://" + getString(R.string.mainlink) + "/FreeSheetMusic/Account/" + username + "/" + avatarlink)
                .into(imavatar);

        // A star fills itself and every star before it and whites the rest. For example, star3
        // fills 1 to 3, whites 4 and 5, and sets nowstar to 3.
        star5.setOnClickListener(view -> {
            star1.setImageResource(R.drawable.onestar);
            star2.setImageResource(R.drawable.onestar);
            star3.setImageResource(R.drawable.onestar);
            star4.setImageResource(R.drawable.onestar);
            star5.setImageResource(R.drawable.onestar);
            tv0.setText(R.string.fivestar);
            nowstar = 5;
        });
        star4.setOnClickListener(view -> {
            star1.setImageResource(R.drawable.onestar);
            star2.setImageResource(R.drawable.onestar);
            star3.setImageResource(R.drawable.onestar);
            star4.setImageResource(R.drawable.onestar);
            star5.setImageResource(R.drawable.whitestar);
            tv0.setText(R.string.fourstar);
            nowstar = 4;
        });
        star3.setOnClickListener(view -> {
            star1.setImageResource(R.drawable.onestar);
            star2.setImageResource(R.drawable.onestar);
            star3.setImageResource(R.drawable.onestar);
            star4.setImageResource(R.drawable.whitestar);
            star5.setImageResource(R.drawable.whitestar);
            tv0.setText(R.string.threestar);
            nowstar = 3;
        });
        star2.setOnClickListener(view -> {
            star1.setImageResource(R.drawable.onestar);
            star2.setImageResource(R.drawable.onestar);
            star3.setImageResource(R.drawable.whitestar);
            star4.setImageResource(R.drawable.whitestar);
            star5.setImageResource(R.drawable.whitestar);
            tv0.setText(R.string.twostar);
            nowstar = 2;
        });
        star1.setOnClickListener(view -> {
            star1.setImageResource(R.drawable.onestar);
            star2.setImageResource(R.drawable.whitestar);
            star3.setImageResource(R.drawable.whitestar);
            star4.setImageResource(R.drawable.whitestar);
            star5.setImageResource(R.drawable.whitestar);
            tv0.setText(R.string.onestar);
            nowstar = 1;
        });

        ed0.setText(comment);
        ed0.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // Counter only, for example 37 characters gives "37/200"; no length limit is
                // enforced in this code.
                tv1.setText(s.length() + "/" + 200);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });


        Button button = view1.findViewById(R.id.bt_sent_review);
        button.setText(R.string.editreview);
        button.setAllCaps(true);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Worked example: sum_star 12 over 3 reviews, old 4, new 2 gives 10 / 3 = 3.333,
                // which becomes Math.round(333.3) = 333 and then 3.33. The review count stays the
                // same because the review is replaced, not added.
                if (nowstar != oldstar){
                    // swap the old rating for the new one in the average, rounded to 2 decimals
                    Double ir = (double) (sum_star - oldstar + nowstar) / (data_review.size());
                    ir = (double) Math.round(ir * 100);
                    average_star = ir / 100;
                    Update_starofproduct(urlUpdate_starofsheetmusic, code, String.valueOf(average_star));
                }

                // The field takes the edited text, so a later edit in this session starts from it.
                comment = ed0.getText().toString();
                Calendar calendar = Calendar.getInstance();
                int gio = calendar.get(Calendar.HOUR_OF_DAY);
                int phut = calendar.get(Calendar.MINUTE);
                int ngay = calendar.get(Calendar.DATE);
                // Calendar.MONTH counts from 0, hence the +1; hour and minute are written without
                // zero padding.
                int thang = calendar.get(Calendar.MONTH) + 1;
                int nam = calendar.get(Calendar.YEAR);
                String ngaysinh = getString(R.string.update) + ": " + ngay + "/" + thang + "/" + nam + " - " + gio + ":" + phut;

                // idreview picks the server row to overwrite; the star is sent as its digit
                // string.
                Update_reviewinfo(urlUpdate_Review, String.valueOf(idreview), String.valueOf(nowstar), comment, ngaysinh);
                dialog.cancel();
            }
        });
        Button button1 = view1.findViewById(R.id.button_exit);
        button1.setText(R.string.exit);
        button1.setAllCaps(true);
        button1.setOnClickListener(view -> dialog.cancel());
    }

    /**
     * Posts the edited review as form fields. A trimmed "success" reply reloads the list so the
     * new star and comment appear and sum_star is recomputed. Any other reply shows an error
     * toast, and a network error shows a toast and is logged.
     */
    private void Update_reviewinfo(String url, final String Id, final String Star, final String Comment, final String Date) {
        requestQueue.add(new StringRequest(Request.Method.POST, url, response -> {
            if (response.trim().equals("success")) {
                Toast.makeText(Review_SheetMusic.this, getString(R.string.editreview) + " " + getString(R.string.succsess) + "!", Toast.LENGTH_SHORT).show();
                Showlist_review();
            } else {
                Toast.makeText(Review_SheetMusic.this, getString(R.string.error) + " " + getString(R.string.editreview) + "!", Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            Toast.makeText(Review_SheetMusic.this, getString(R.string.error) + ":" + error.toString(), Toast.LENGTH_SHORT).show();
            Log.d("AAA", "Lỗi!\n" + error.toString());
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("Id", Id);
                hashMap.put("Star", Star);
                hashMap.put("Comment", Comment);
                hashMap.put("Date", Date);
                return hashMap;
            }
        });
        // Empties the queue's response cache so a later load of the same URL goes to the server
        // rather than to a stored copy.
        requestQueue.getCache().clear();
    }

    /**
     * Opens the dialog for a first review. It starts by finding the current user in
     * arrayUserAccount to get the avatar file, score and id; if no account matches, those fields
     * keep their previous values.
     */
    public void Show_DialogReview(){
        for (int i=0; i<arrayUserAccount.toArray().length; i++){
            String username0 = arrayUserAccount.get(i).getUser();
            if (username.equals(username0)){
                avatarlink = arrayUserAccount.get(i).getAvatarlink();
                // Integer.parseInt throws NumberFormatException if the account's Score is not a
                // whole number.
                score_username = Integer.parseInt(arrayUserAccount.get(i).getScore());
                id_username = arrayUserAccount.get(i).getId();
                break;
            }
        }

        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(R.string.review);
        b.setIcon(R.drawable.review);
        b.setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View view1 = inflater.inflate(R.layout.review, null);
        b.setView(view1);

        final AlertDialog dialog = b.create();
        Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations = R.style.Animations_SmileWindow;
        dialog.show();

        ImageView star1 = view1.findViewById(R.id.imagestar1);
        ImageView star2 = view1.findViewById(R.id.imagestar2);
        ImageView star3 = view1.findViewById(R.id.imagestar3);
        ImageView star4 = view1.findViewById(R.id.imagestar4);
        ImageView star5 = view1.findViewById(R.id.imagestar5);
        ImageView imavatar = view1.findViewById(R.id.imageView2);
        TextView tv0 = view1.findViewById(R.id.tv0);
        final TextView tv1 = view1.findViewById(R.id.tv1);
        final EditText ed0 = view1.findViewById(R.id.ed0);

        // Same avatar URL pattern as in EditReview, using the avatarlink found just above.
        Picasso
                .get()
                .load("https://" + getString(R.string.mainlink) + "/FreeSheetMusic/Account/" + username + "/" + avatarlink)
                .into(imavatar);

        // Unlike EditReview, nothing presets the stars here, so submitting without a click sends
        // whatever nowstar already holds (5 at first, or the last value chosen).
        star5.setOnClickListener(view -> {
            star1.setImageResource(R.drawable.onestar);
            star2.setImageResource(R.drawable.onestar);
            star3.setImageResource(R.drawable.onestar);
            star4.setImageResource(R.drawable.onestar);
            star5.setImageResource(R.drawable.onestar);
            tv0.setText(R.string.fivestar);
            nowstar = 5;
        });
        star4.setOnClickListener(view -> {
            star1.setImageResource(R.drawable.onestar);
            star2.setImageResource(R.drawable.onestar);
            star3.setImageResource(R.drawable.onestar);
            star4.setImageResource(R.drawable.onestar);
            star5.setImageResource(R.drawable.whitestar);
            tv0.setText(R.string.fourstar);
            nowstar = 4;
        });
        star3.setOnClickListener(view -> {
            star1.setImageResource(R.drawable.onestar);
            star2.setImageResource(R.drawable.onestar);
            star3.setImageResource(R.drawable.onestar);
            star4.setImageResource(R.drawable.whitestar);
            star5.setImageResource(R.drawable.whitestar);
            tv0.setText(R.string.threestar);
            nowstar = 3;
        });
        star2.setOnClickListener(view -> {
            star1.setImageResource(R.drawable.onestar);
            star2.setImageResource(R.drawable.onestar);
            star3.setImageResource(R.drawable.whitestar);
            star4.setImageResource(R.drawable.whitestar);
            star5.setImageResource(R.drawable.whitestar);
            tv0.setText(R.string.twostar);
            nowstar = 2;
        });
        star1.setOnClickListener(view -> {
            star1.setImageResource(R.drawable.onestar);
            star2.setImageResource(R.drawable.whitestar);
            star3.setImageResource(R.drawable.whitestar);
            star4.setImageResource(R.drawable.whitestar);
            star5.setImageResource(R.drawable.whitestar);
            tv0.setText(R.string.onestar);
            nowstar = 1;
        });

        ed0.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                tv1.setText(s.length() + "/" + 200);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });


        Button button = view1.findViewById(R.id.bt_sent_review);
        button.setAllCaps(true);
        button.setOnClickListener(view -> {
            //----------------UPDATE STAR OF PRODUCT------------------------
            Double ir = (double) (sum_star + nowstar) / (data_review.size() + 1);
            // Multiplying by 100, rounding and dividing by 100 keeps two decimals: 4.666 gives
            // Math.round(466.6) = 467 and then 4.67.
            ir = (double) Math.round(ir * 100);
            average_star = ir / 100;
            Update_starofproduct(urlUpdate_starofsheetmusic, code, String.valueOf(average_star));

            //-----------------INSERT REVIEW DETAIL PRODUCT-----------------
            String comment = ed0.getText().toString();
            Calendar calendar = Calendar.getInstance();
            int gio = calendar.get(Calendar.HOUR_OF_DAY);
            int phut = calendar.get(Calendar.MINUTE);
            int ngay = calendar.get(Calendar.DATE);
            int thang = calendar.get(Calendar.MONTH) + 1;
            int nam = calendar.get(Calendar.YEAR);
            // Same day/month/year - hour:minute layout as the edit and reply dates, but with no
            // label in front.
            String ngaysinh = ngay + "/" + thang + "/" + nam + " - " + gio + ":" + phut;
            // A new review starts with an empty reply and reply date; the owner fills them later
            // through Update_replyofreview.
            String reply = "";
            String datereply = "";
            // The average update and the insert are two separate requests; neither waits for the
            // other's answer.
            InsertReview(urlInsert_Review, code, username, avatarlink, String.valueOf(nowstar), comment, ngaysinh, reply, datereply);

            // Shown at once, before the server has answered either request.
            Toast.makeText(Review_SheetMusic.this, getString(R.string.thank_for_rating) + "!", Toast.LENGTH_SHORT).show();
            dialog.cancel();
        });

        Button button1 = view1.findViewById(R.id.button_exit);
        button1.setText(R.string.exit);
        button1.setAllCaps(true);
        button1.setOnClickListener(view -> dialog.cancel());
    }

    /**
     * Loads all reviews, keeps those whose Code equals this item's code, and rebuilds arrayReview,
     * data_review, sum_star, the header text, the adapter and the item-click reply flow. It runs
     * from onCreate and again after each successful edit, insert or reply.
     */
    public void Showlist_review() {
        gettoolbar("review");
        tv = (TextView) findViewById(R.id.tv1);
        lv = (ListView) findViewById(R.id.list);
        // A new empty list replaces the old one here and is filled only when the response arrives.
        arrayReview = new ArrayList<Review>();

        JsonArrayRequest arrayRequest = new JsonArrayRequest(Request.Method.GET, urlGetData_review, null, response -> {
            arrayReview.clear();

            //---------------------DATA INPUT-----------------------------------
            Bundle bundle = getIntent().getExtras();
            code = bundle.getString("code");
            usefor = bundle.getString("usefor");
            // newest reviews first
            int i, l = response.length();
            // The server order is read backwards so the newest reviews come first.
            for (i = l-1; i>=0 ; i--) {
                try {
                    JSONObject object = response.getJSONObject(i);
                    String code_local = object.getString("Code");
                    if (code_local.equals(code)){
                        arrayReview.add(new Review(
                                object.getInt("Id"),
                                object.getString("Code"),
                                object.getString("Username"),
                                object.getString("Avatarlink"),
                                object.getInt("Star"),
                                object.getString("Comment"),
                                object.getString("Date"),
                                object.getString("Reply"),
                                object.getString("Datereply")
                        ));
                    }
                } catch (JSONException e) {
                    // A malformed row is skipped with a toast, and the loop goes on to the next
                    // row.
                    e.printStackTrace();
                    Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            }

            // Rebuilt from scratch with sum_star reset to 0, so a reload never counts a review
            // twice.
            data_review = new ArrayList<>();
            sum_star = 0;
            if ((arrayReview.size() != 0)){
                int i4;
                for (i4 = 0 ; i4 < arrayReview.size(); i4++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put(KEY_ID, String.valueOf(arrayReview.get(i4).getId()));
                    map.put(KEY_CODE, arrayReview.get(i4).getCode());
                    map.put(KEY_USERNAME, arrayReview.get(i4).getUsername());
                    map.put(KEY_AVATARLINK, arrayReview.get(i4).getAvatarlink());
                    map.put(KEY_STAR, String.valueOf(arrayReview.get(i4).getStar()));
                    map.put(KEY_COMMENT, arrayReview.get(i4).getComment());
                    map.put(KEY_DATE, arrayReview.get(i4).getDate());
                    map.put(KEY_REPLY, arrayReview.get(i4).getReply());
                    map.put(KEY_DATEREPLY, arrayReview.get(i4).getDatereply());

                    data_review.add(map);
                    sum_star = sum_star + arrayReview.get(i4).getStar();
                }
            } else {
                data_review.clear();
            }

            // For example, 3 reviews gives product_has, then 3, then the review string in lower
            // case; with none the no-review text shows instead.
            if (data_review.size() != 0){
                tv.setText(getString(R.string.product_has) + " " + data_review.size() + " " + getString(R.string.review).toLowerCase());
            } else {
                tv.setText(getString(R.string.product_noreview));
            }

            // The adapter is built on data_review, so a clicked list position indexes that same
            // list.
            adapter_review = new BinderData_review(Review_SheetMusic.this, this, data_review);
            lv.setAdapter(adapter_review);

            // Any row can be clicked, but only a logged-in user whose stored name equals usefor
            // gets the reply dialog; for others the click just opens and closes the database.
            lv.setOnItemClickListener((parent, view, position, id) -> {
                //----------------ONLY THE PRODUCT OWNER CAN REPLY TO REVIEWS-------
                database_user = new Database_user(this);
                database_user.open();
                if (!database_user.getData().equals("")) {
                    String username_review = database_user.gettd(database_user.getidmax() - 1);
                    if (username_review.equals(usefor)){
                        AlertDialog.Builder b = new AlertDialog.Builder(this);
                        b.setCancelable(true);
                        LayoutInflater inflater = LayoutInflater.from(this);
                        final View view1 = inflater.inflate(R.layout.reply_review, null);
                        b.setView(view1);

                        AlertDialog dialog = b.create();
                        Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations = R.style.Animations_SmileWindow;
                        dialog.show();

                        TextView tvusername = view1.findViewById(R.id.tvusername);
                        TextView tvdate = view1.findViewById(R.id.tvdate1);
                        TextView tvcomment = view1.findViewById(R.id.tvcomment);
                        ImageView imavatar = view1.findViewById(R.id.image_avatar);
                        ImageView imstar = view1.findViewById(R.id.image_star);
                        EditText edreply = view1.findViewById(R.id.edreply);

                        // Read from the map at the clicked position. These locals hide the fields
                        // of the same names and do not change them.
                        String avatarlink = data_review.get(position).get(KEY_AVATARLINK);
                        String username = data_review.get(position).get(KEY_USERNAME);
                        String star = data_review.get(position).get(KEY_STAR);
                        String date = data_review.get(position).get(KEY_DATE);
                        String comment = data_review.get(position).get(KEY_COMMENT);
                        String reply = data_review.get(position).get(KEY_REPLY);
                        final String idreview = data_review.get(position).get(KEY_ID);

                        tvusername.setText(username);
                        tvdate.setText(date);
                        tvcomment.setText(comment);

                        Picasso
                                .get()
                                .load("https://" + getString(R.string.mainlink) + "/FreeSheetMusic/Account/" + username + "/" + avatarlink)
                                .into(imavatar);

                        // The existing reply is prefilled so the owner edits it rather than
                        // starting over.
                        edreply.setText(reply);

                        // The star is compared as a string; a value other than "1" to "5" leaves
                        // the layout's own image.
                        switch (star){
                            case "1":
                                imstar.setImageResource(R.drawable.star_rating1);
                                break;
                            case "2":
                                imstar.setImageResource(R.drawable.star_rating2);
                                break;
                            case "3":
                                imstar.setImageResource(R.drawable.star_rating3);
                                break;
                            case "4":
                                imstar.setImageResource(R.drawable.star_rating4);
                                break;
                            case "5":
                                imstar.setImageResource(R.drawable.star_rating5);
                                break;
                        }
                        Button button = view1.findViewById(R.id.bt_reply);
                        button.setAllCaps(true);
                        button.setOnClickListener(view2 -> {
                            String reply1 = edreply.getText().toString();
                            // An empty reply is rejected with a toast, and the dialog stays open.
                            if (reply1.equals("")){
                                Toast.makeText(this, getString(R.string.not_enter_response) + "!", Toast.LENGTH_SHORT).show();
                            } else {
                                Calendar calendar = Calendar.getInstance();
                                int gio = calendar.get(Calendar.HOUR_OF_DAY);
                                int phut = calendar.get(Calendar.MINUTE);
                                int ngay = calendar.get(Calendar.DATE);
                                int thang = calendar.get(Calendar.MONTH) + 1;
                                int nam = calendar.get(Calendar.YEAR);
                                // The reply date carries the reply label, for example the label,
                                // then day/month/year - hour:minute.
                                String ngaysinh = getString(R.string.reply) + ": " + ngay + "/" + thang + "/" + nam + " - " + gio + ":" + phut;
                                Update_replyofreview(urlUpdate_replyofreview, idreview, reply1, ngaysinh);
                                dialog.cancel();
                            }
                        });

                        Button button1 = view1.findViewById(R.id.button_exit);
                        button1.setText(R.string.exit);
                        button1.setAllCaps(true);
                        button1.setOnClickListener(view2 -> dialog.cancel());
                    }
                }
                database_user.close();
            });
        }, error -> Toast.makeText(Review_SheetMusic.this, getString(R.string.no_net_connect), Toast.LENGTH_SHORT).show());
        requestQueue.add(arrayRequest);
        requestQueue.getCache().clear();
    }

    /**
     * Colors the status bar and action bar from the last saved color, or text_blue when none is
     * saved. It then sets a centred custom title from the string resource named by tieude,
     * upper-cased in a serif font.
     */
    private void gettoolbar(String tieude) {
        dbcolor = new Database_color(Review_SheetMusic.this);
        dbcolor.open();
        if (!"".equals(dbcolor.getData())) {
            // Uses the stored row at getidmax()-1, the same last-row lookup as Database_user.
            colortoolbar = dbcolor.getcd(dbcolor.getidmax() - 1);
        } else {
            colortoolbar = R.color.text_blue;
        }
        dbcolor.close();

        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // setStatusBarColor exists only from Lollipop on, so older devices keep their default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, colortoolbar));
        }

        abar.setBackgroundDrawable(getResources().getDrawable(colortoolbar));
        LayoutInflater inflator = this.getLayoutInflater();
        View v = inflator.inflate(R.layout.action_bar_home, null);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        TextView textview = (TextView) v.findViewById(R.id.actionbar_textview);
        // getIdentifier finds the string resource by name, so "review" resolves to
        // R.string.review. If no resource has that name it returns 0, and getString then throws
        // Resources.NotFoundException.
        textview.setText((Html.fromHtml("<font face=\"serif\">" + this.getString(getResources().getIdentifier(tieude, "string", this.getPackageName())).toUpperCase() + "</font>")));
        abar.setCustomView(v, layoutParams);
        abar.setDisplayShowCustomEnabled(true);

        abar.setDisplayShowTitleEnabled(false);
        abar.setIcon(R.color.colorPrimary);
        abar.setHomeButtonEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Sends the up arrow through onBackPressed so it plays the same slide animation as
                // the back key.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the slide transition applies to this finishing activity.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers before the activity is torn down.
        requestQueue.stop();
        super.onDestroy();
    }

    /**
     * Posts this item's code and the new average as a string, for example "4.25". Unlike the other
     * writes, a success here only shows a toast and does not reload the list.
     */
    private void Update_starofproduct(String url, final String Code, final String Star) {
        requestQueue.add(new StringRequest(Request.Method.POST, url, response -> {
            if (response.trim().equals("success")) {
                Toast.makeText(Review_SheetMusic.this, getString(R.string.update) + " " +getString(R.string.succsess), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(Review_SheetMusic.this, getString(R.string.error) + " " + getString(R.string.update).toLowerCase(), Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            Toast.makeText(Review_SheetMusic.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
            Log.d("AAA", "Lỗi!\n" + error.toString());
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("Code", Code);
                hashMap.put("Star", Star);
                return hashMap;
            }
        });
        requestQueue.getCache().clear();
    }

    /**
     * Posts the owner's reply and its labelled date for review Id; on a "success" reply the list
     * reloads so the reply shows.
     */
    private void Update_replyofreview(String url, final String Id, final String Reply, final String Datereply) {
        requestQueue.add(new StringRequest(Request.Method.POST, url, response -> {
            if (response.trim().equals("success")) {
                Toast.makeText(Review_SheetMusic.this, getString(R.string.update) + " " +getString(R.string.succsess), Toast.LENGTH_SHORT).show();
                Showlist_review();
            } else {
                Toast.makeText(Review_SheetMusic.this, getString(R.string.error) + " " + getString(R.string.update).toLowerCase(), Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            Toast.makeText(Review_SheetMusic.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
            Log.d("AAA", "Lỗi!\n" + error.toString());
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("Id", Id);
                hashMap.put("Reply", Reply);
                hashMap.put("Datereply", Datereply);
                return hashMap;
            }
        });
        requestQueue.getCache().clear();
    }

    /**
     * Posts a whole new review row with the same field names the review load reads back, then
     * reloads the list on a "success" reply.
     */
    private void InsertReview(String url, final String Code, final String Username, final String Avatarlink, final String Star, final String Comment, final String Date, final String Reply, final String Datereply) {
        requestQueue.add(new StringRequest(Request.Method.POST, url, response -> {
            if (response.trim().equals("success")) {
                Toast.makeText(Review_SheetMusic.this, getString(R.string.save_review_infor) + " " + getString(R.string.succsess), Toast.LENGTH_SHORT);
                Showlist_review();
            } else {
                Toast.makeText(Review_SheetMusic.this, getString(R.string.error) + " " +getString(R.string.save_review_infor), Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            Toast.makeText(Review_SheetMusic.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
            Log.d("AAA", "Lỗi!\n" + error.toString());
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("Code", Code);
                hashMap.put("Username", Username);
                hashMap.put("Avatarlink", Avatarlink);
                hashMap.put("Star", Star);
                hashMap.put("Comment", Comment);
                hashMap.put("Date", Date);
                hashMap.put("Reply", Reply);
                hashMap.put("Datereply", Datereply);
                return hashMap;
            }
        });
        requestQueue.getCache().clear();
    }

    /**
     * Fetches every account so Show_DialogReview can look up the current user's avatar, score and
     * id. The list is created before the request is sent and then cleared and refilled when the
     * response arrives.
     */
    private void GetData_Useraccount() {
        arrayUserAccount = new ArrayList<UserAccount>();

        JsonArrayRequest arrayRequest = new JsonArrayRequest(Request.Method.GET, urlGetData_useraccount, null, response -> {
            arrayUserAccount.clear();
            for(int i=0; i<response.length(); i++){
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
                    // A malformed account row is skipped with a toast, and the rest of the
                    // response is still read.
                    e.printStackTrace();
                    Toast.makeText(Review_SheetMusic.this, "Lỗi 1", Toast.LENGTH_SHORT).show();
                }
            }
        }, error -> Toast.makeText(Review_SheetMusic.this, getString(R.string.no_net_connect), Toast.LENGTH_SHORT).show());
        requestQueue.add(arrayRequest);
        requestQueue.getCache().clear();
    }



    /**
     * Star pick of the review dialogs, used through ReviewClickListener: the clicked star and the
     * ones before it are filled, the rest white, the text names the count and nowstar keeps it. A
     * click on any other view changes nothing.
     */
    public void onDialogReviewClick(ImageView star1, ImageView star2, ImageView star3, ImageView star4, ImageView star5, TextView text, View v) {
        ImageView[] stars = {star1, star2, star3, star4, star5};
        int[] texts = {R.string.onestar, R.string.twostar, R.string.threestar, R.string.fourstar, R.string.fivestar};
        for (int i = 0; i < stars.length; i++) {
            // Views are matched by identity, so v has to be one of the five star views passed in.
            if (stars[i] == v) {
                // Array indices start at 0, so star2 at index 1 sets nowstar to 2.
                nowstar = i + 1;
                for (int j = 0; j < stars.length; j++) {
                    // With nowstar 2, stars 1 and 2 get the filled drawable and stars 3 to 5 the
                    // white one.
                    stars[j].setImageResource(j < nowstar ? R.drawable.onestar : R.drawable.whitestar);
                }
                text.setText(texts[i]);
                return;
            }
        }
    }

}
