/*
 * Lists downloaded sheet music from a local Database_sheet and lets the user open an entry in
 * OpenPDF, filter entries by title, and delete one entry or all of them. onCreate colors the
 * action bar and status bar from Database_color, then Showlist_sheetmusicOff copies the rows into
 * data_mainmenu, binds a BinderData_offlinemusic adapter and wires the tap, long-press and swipe
 * handlers. The search view calls searchlist_music on each text change, which replaces
 * data_mainmenu with the matching rows only. Each delete path opens the database, deletes, closes
 * it, and rebuilds the full list through Showlist_sheetmusicOff. The handlers read data_mainmenu
 * when they fire, so a position indexes the list built last.
 */
package son.sheetmusic;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import son.sheetmusic.BinderData.BinderData_offlinemusic;
import son.sheetmusic.Database.Database_color;
import son.sheetmusic.Database.Database_sheet;

public class Download_SheetMusic extends AppCompatActivity {

	SwipeMenuListView lv;
	
	TextView tv;
    Database_sheet database_sheet;
    
    /**
     * These values match the literal keys put into each row map below, such as "id", "tieude",
     * "icon", "productlink" and "usefor"; a key renamed here must also change there.
     */
    static final String KEY_ITEM = "item";
    static final String KEY_ID = "id";
	 static final String KEY_CATEGORY = "category";
	static final String KEY_CONTENT = "content";
	static final String KEY_DATE = "date";
	static final String KEY_UPDATETIME = "updatetime";
	static final String KEY_STATUS = "status";
	static final String KEY_UPDATECONTENT = "updatecontent";
	static final String KEY_TIEUDE = "tieude";
	static final String KEY_SIZE = "size";
	static final String KEY_FORMAT = "format";
	static final String KEY_ICON = "icon";
	static final String KEY_PRODULINK = "productlink";
	static final String KEY_MUSICLINK = "musiclink";
	static final String KEY_CLICK = "click";
	static final String KEY_DOWLOAD = "download";
	static final String KEY_STAR = "star";
	static final String KEY_USEFOR = "usefor";
	static final String KEY_CODE = "code";
	 static final String KEY_MUSICTIME = "musictime";

    BinderData_offlinemusic adapter_offlinemusic;

	/**
	 * One map per shown row; it is replaced, not cleared, on each rebuild or search, and the click
	 * lambdas look it up at event time.
	 */
	List<HashMap<String, String>> data_mainmenu;
 
    /**
     * Holds a color resource id, used both as a drawable for the action bar and as a color for the
     * status bar.
     */
    int colortoolbar;
    
    Database_color dbcolor;
    private int mType;
    
    
	private ActionBar abar;
	@Override
  	public void onCreate(Bundle savedInstanceState) {
    	 	super.onCreate(savedInstanceState);
    	 	// inflate your activity layout here!
	       setContentView(R.layout.download_sheetmusic);	 
	       
	       
	       lv = (SwipeMenuListView) findViewById(R.id.list);
	       tv = (TextView) findViewById(R.id.tv1);
         database_sheet = new Database_sheet(this);
         dbcolor = new Database_color(this);
    	 	 
         // color toolbar
         dbcolor.open();
         // When the color table has data, the entry at index getidmax()-1 is used; otherwise the
         // text_blue resource is the fallback.
         if (!"".equals(dbcolor.getData())){
      	    colortoolbar = dbcolor.getcd(dbcolor.getidmax()-1);
         }else{
      	    colortoolbar = R.color.text_blue;
         }
         getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(colortoolbar));
         dbcolor.close();
	       
        Intent intent = getIntent();
		if (intent != null) {
			// Defaults to 0 when the launching intent carries no "type" extra.
			mType = getIntent().getIntExtra("type",0);
		}
	       
		// Build the ActionBar
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// abar must be assigned before gettoolbar runs, since gettoolbar dereferences it.
		abar = getSupportActionBar();
		// The argument is looked up by name as a string resource; it must exist or getString fails
		// on the id 0 that getIdentifier returns.
		gettoolbar("downoadsheetmusic");
		Showlist_sheetmusicOff();

	 
	     }

	    /**
	     * Rebuilds the full list from the database and rebinds every handler; it is also the
	     * refresh step after each delete, so any active search filter is dropped.
	     */
	    public void Showlist_sheetmusicOff(){

			FloatingActionButton fab = findViewById(R.id.fab);
			// Resource id 0 clears any image on the floating button.
			fab.setImageResource(0);

	    	database_sheet.open();
	    	data_mainmenu = new ArrayList<HashMap<String, String>>();
	    	
	    	// A non-empty getData() result is taken to mean rows exist; otherwise the empty branch
	    	// shows a toast and detaches the adapter.
	    	if (!database_sheet.getData().equals("")){
					
				// Rows are read by index i from 0 up to but not including getidmax(), each getter
				// taking the same index.
				for (int i=0; i<database_sheet.getidmax(); i++){
						// creating new HashMap
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("id", database_sheet.getid(i));				
						map.put("tieude", database_sheet.getTd(i));
						map.put("icon", database_sheet.getIcon(i));
						map.put("productlink", database_sheet.getProduclink(i));
						map.put("usefor", database_sheet.getUser(i));
	    			
						// adding HashList to ArrayList
						data_mainmenu.add(map);
	    			
	    			}
				
					database_sheet.close();
					// Getting adapter by passing data ArrayList
				adapter_offlinemusic = new BinderData_offlinemusic(this, this, data_mainmenu);
				lv.setAdapter(adapter_offlinemusic);

			    	lv.setOnItemClickListener((parent, itemView, position, id) -> {
						Intent intent;
						intent =new Intent();
						intent.setClass(Download_SheetMusic.this, OpenPDF.class);
						Bundle bundle = new Bundle();
						// OpenPDF receives the stored product link prefixed with "/", the row
						// title, and type 1.
						bundle.putString("filename", "/" +data_mainmenu.get(position).get("productlink"));
						bundle.putString("title", data_mainmenu.get(position).get("tieude"));
						intent.putExtras(bundle);
						intent.putExtra("type", 1);
						startActivity(intent);
					});


                // The dialog is not cancelable, so only the delete or exit button dismisses it.
                lv.setOnItemLongClickListener((parentView, view, position, id) -> {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Download_SheetMusic.this);
                    builder.setTitle(R.string.delete_question);
                    builder.setIcon(R.drawable.erase1);
                    builder.setCancelable(false);
                    View textEntryView = LayoutInflater.from(Download_SheetMusic.this).inflate(R.layout.input_user_name, null);
                    builder.setView(textEntryView);

                    AlertDialog dialog = builder.create();
                    Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations = R.style.Animations_SmileWindow;
                    dialog.show();

                    final Button button_deleteall = (Button) textEntryView.findViewById(R.id.button_deleteall);
                    button_deleteall.setText(R.string.delete);
                    button_deleteall.setAllCaps(true);

                    button_deleteall.setOnClickListener(v -> {

                        database_sheet.open();
                        // Deletes by the row's stored id, not by list position, then closes the
                        // database before the list is rebuilt.
                        database_sheet.DeleteDb(data_mainmenu.get(position).get("id"));
                        database_sheet.close();
                        dialog.cancel();
                        Showlist_sheetmusicOff();
                    });

                    final Button button_close = (Button) textEntryView.findViewById(R.id.button_exit);
                    button_close.setText(R.string.exit);
                    button_close.setAllCaps(true);
                    button_close.setOnClickListener(v -> dialog.cancel());
                    // consumed, or the list also takes the press as a tap and opens the sheet
                    return true;
                });
			}else{
				database_sheet.close();
				Toast.makeText(Download_SheetMusic.this,getString(R.string.notdown_towatch_off), Toast.LENGTH_LONG).show();
				lv.setAdapter(null);
			}
			// Runs on both branches, so the swipe menu is reinstalled after each rebuild,
			// including when the list is empty.
			setSwipeListView();
			
		    }

	    /**
	     * key is expected to be lower case already; each title is lower-cased before contains, so
	     * matching ignores case. An empty key matches every title, e.g. clearing the search box
	     * lists all rows again.
	     */
	    public void searchlist_music(final String key){
 	    	database_sheet.open();
	    	data_mainmenu = new ArrayList<HashMap<String, String>>();

	    	if (!database_sheet.getData().equals("")){
				
				for (int i=0; i<database_sheet.getidmax(); i++){
	    				if (database_sheet.getTd(i).toLowerCase().contains(key)){
							// creating new HashMap
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("id", database_sheet.getid(i));				
							map.put("tieude", database_sheet.getTd(i));
							map.put("icon", database_sheet.getIcon(i));
							map.put("productlink", database_sheet.getProduclink(i));
							map.put("usefor", database_sheet.getUser(i));
	    				
							// adding HashList to ArrayList
							data_mainmenu.add(map);
	    				}
	    			}
				
					database_sheet.close();
					// Getting adapter by passing data ArrayList
					adapter_offlinemusic = new BinderData_offlinemusic(this, this, data_mainmenu);
					// Only the tap listener is rebound here; the long-press and swipe handlers set
					// earlier stay attached and read the replaced data_mainmenu, so their
					// positions refer to the filtered rows.
					lv.setAdapter(adapter_offlinemusic);
				    	lv.setOnItemClickListener((parent, itemView, position, id) -> {
                            Intent intent;
                            intent =new Intent();
                            intent.setClass(Download_SheetMusic.this, OpenPDF.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("filename", "/" +data_mainmenu.get(position).get("productlink"));
                            bundle.putString("title", data_mainmenu.get(position).get("tieude"));
                            intent.putExtras(bundle);
                            intent.putExtra("type", 1);
                            startActivity(intent);
                        });
			}else{
				database_sheet.close();
			}
	    	
	    }

	    /**
	     * Reads the toolbar color again, colors the status bar, then replaces the action bar title
	     * with a custom centered view showing the named string upper-cased in a serif font.
	     */
	    private void gettoolbar(String tieude){
	    	
	        dbcolor = new Database_color(Download_SheetMusic.this);
	        dbcolor.open();
	        if (!"".equals(dbcolor.getData())){
	     	    colortoolbar = dbcolor.getcd(dbcolor.getidmax()-1);
	        }else{
	     	    colortoolbar = R.color.text_blue;
	        }
	        dbcolor.close();
	        
	        //Statusbar change color
			final Window window = getWindow();
			// The translucent flag is cleared and the system-bar flag added so that the status bar
			// color set next takes effect.
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// finally change the color
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				window.setStatusBarColor(ContextCompat.getColor(this, colortoolbar));
			}
	    	abar.setBackgroundDrawable(getResources().getDrawable(colortoolbar));
	        LayoutInflater inflator = getLayoutInflater();
	        View v = inflator.inflate(R.layout.action_bar_home, null);
	        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
	                ActionBar.LayoutParams.MATCH_PARENT,
	                Gravity.CENTER);
	        TextView title = (TextView) v.findViewById(R.id.actionbar_textview);

	        int myListResId = getResources().getIdentifier(tieude, "string", getPackageName());
	        String titleHtml = "<font face=\"serif\">"+ getString(myListResId).toUpperCase()+ "</font>";
	        title.setText(Html.fromHtml(titleHtml));
	        abar.setCustomView(v, params);
	        abar.setDisplayShowCustomEnabled(true);
	        // The built-in title is hidden so only the custom view's text appears.
	        abar.setDisplayShowTitleEnabled(false);
	        abar.setIcon(R.color.colorPrimary);
	        abar.setHomeButtonEnabled(true);
	    }
	    
	    @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
		    // Inflate the menu; this adds items to the action bar if it is present.
	        getMenuInflater().inflate(R.menu.menu_sothich, menu);
	        // The search view is bound to this activity's searchable configuration through
	        // SearchManager.
	        SearchManager searchManager =
	                (SearchManager) getSystemService(Context.SEARCH_SERVICE);

	            SearchView searchView =
	                (SearchView) menu.findItem(R.id.search).getActionView();
	            searchView.setSearchableInfo(
	                searchManager.getSearchableInfo(getComponentName()));
	            
	            searchView.setQueryHint(getString(R.string.search));
	            
	            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
	 
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // filter the list with the lower-cased query
                        String key = newText.toLowerCase();
                        searchlist_music(key);
                        return true;
                    }

                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Returning false leaves submit handling to the SearchView's default
                        // action; filtering already happened on text change.
                        return false;
                    }
                });
                
		    return true;
        }

	    @Override
		public boolean onOptionsItemSelected(MenuItem item) {
		    switch (item.getItemId()) {
		    	case android.R.id.home:
		    		// The up arrow behaves like the back key, including the slide-out animation.
		    		onBackPressed();
				    return true;
		    	case R.id.delete_all:
			      // After showing the dialog this case falls through to the superclass instead of
			      // returning true.
			      showDialog_delete();
				          break;
		        }
		    return super.onOptionsItemSelected(item);
		}

	    @Override
		public void onBackPressed() {

                super.onBackPressed();
                finish();
                
            // Applied after finish so the closing screen slides out to the right.
            overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
		}
		
		/**
		 * Confirms and then clears every stored sheet; after the reload the empty branch of
		 * Showlist_sheetmusicOff shows the not-downloaded toast.
		 */
		private void showDialog_delete() {
			AlertDialog.Builder builder = new AlertDialog.Builder(Download_SheetMusic.this);

			builder.setTitle(R.string.deleteall);
					    	
			builder.setIcon(R.drawable.remove);

			builder.setCancelable(false);
			LayoutInflater inflater = LayoutInflater.from(Download_SheetMusic.this);


		    View textEntryView = inflater.inflate(R.layout.input_user_name, null);
			builder.setView(textEntryView);
		    
		    AlertDialog dialog = builder.create();
		    Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations = R.style.Animations_SmileWindow;	    
		    dialog.show();    		    	    

			final TextView tv = (TextView) textEntryView.findViewById(R.id.tv1);
			tv.setText(R.string.delete_guide);
			final Button button_deleteall = (Button) textEntryView.findViewById(R.id.button_deleteall);
			button_deleteall.setText(R.string.deleteall);
			button_deleteall.setAllCaps(true);
		    
			button_deleteall.setOnClickListener(v -> {
				database_sheet.open();
				database_sheet.DeleteAll();
				database_sheet.close();
			    dialog.cancel();
				Showlist_sheetmusicOff();

            });

			final Button button_close = (Button) textEntryView.findViewById(R.id.button_exit);
			button_close.setText(getString(R.string.exit));
			button_close.setAllCaps(true);
			button_close.setOnClickListener(v -> dialog.cancel());
		}

/**
 * Installs a one-item swipe menu on each row; swiping reveals a red delete button that opens the
 * same confirmation flow as a long press.
 */
private void setSwipeListView() {
	SwipeMenuCreator creator = menu -> {

		// create "delete" item
		SwipeMenuItem deleteItem = new SwipeMenuItem(
				Download_SheetMusic.this);
		deleteItem.setBackground(new ColorDrawable(getResources().getColor(R.color.text_red)));

		// set item width
		deleteItem.setWidth(200);
		// set a icon
		deleteItem.setIcon(R.drawable.ic_bin);

		// set item title
		deleteItem.setTitle(R.string.delete);

		// set item title fontsize
		deleteItem.setTitleSize(14);
		// set item title font color
		deleteItem.setTitleColor(getResources().getColor(R.color.text_grey));
		// add to menu
		menu.addMenuItem(deleteItem);

	};
	adapter_offlinemusic = new BinderData_offlinemusic(this, this, data_mainmenu);
	lv.setMenuCreator(creator);
	// index is not checked because the creator adds exactly one item, the delete button.
	lv.setOnMenuItemClickListener((position, menu, index) -> {

		AlertDialog.Builder builder = new AlertDialog.Builder(Download_SheetMusic.this);

		builder.setTitle(R.string.deleteornot);

		builder.setIcon(R.drawable.erase1);

		builder.setCancelable(false);
		LayoutInflater inflater = LayoutInflater.from(Download_SheetMusic.this);


		View textEntryView = inflater.inflate(R.layout.input_user_name, null);
		builder.setView(textEntryView);

		AlertDialog dialog = builder.create();
		Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations = R.style.Animations_SmileWindow;
		dialog.show();

		Button button_deleteall = textEntryView.findViewById(R.id.button_deleteall);
		button_deleteall.setText(R.string.delete);
		button_deleteall.setAllCaps(true);

		button_deleteall.setOnClickListener(v -> {

			database_sheet.open();
			// Deletes the row shown at position: after a search the list holds only the matches.
			database_sheet.DeleteDb(data_mainmenu.get(position).get("id"));
			database_sheet.close();
			dialog.cancel();
			// Rebuilding reloads all rows from the database, so the deleted entry disappears and
			// any search filter is reset.
			Showlist_sheetmusicOff();
		});

		Button button_close = textEntryView.findViewById(R.id.button_exit);
		button_close.setText(R.string.exit);
		button_close.setAllCaps(true);
		button_close.setOnClickListener(v -> dialog.cancel());
		return true;
	});


}

}
