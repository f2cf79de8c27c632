/*
 * Renders a PDF from the shms folder of external storage into one ImageView per page, stacked in a
 * scrolling LinearLayout. onCreate first colours and titles the action bar from the saved toolbar
 * colour, then checks the file and starts a background thread. That thread renders the pages in
 * order and posts each bitmap to the UI thread. Any failure, including running out of memory,
 * replaces the pages already shown with an error text.
 */
package son.sheetmusic;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;

import son.sheetmusic.Database.Database_color;

/**
 * Shows a downloaded sheet, <external storage>/shms + the "filename" extra, page by page in a
 * scrolling column. The "title" extra is shown in the action bar. Pages are rendered with
 * pdfbox-android on a background thread and added as they are ready.
 */
public class OpenPDF extends AppCompatActivity {

    TextView tv;
    LinearLayout ln;
    int colortoolbar;
    Database_color dbcolor;
    private ActionBar abar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_pdf);

        tv = findViewById(R.id.tv1);
        ln = findViewById(R.id.ln1);

        String filename = getIntent().getStringExtra("filename");
        String title = getIntent().getStringExtra("title");
        if (title == null) {
            title = getString(R.string.viewsheetmusic);
        }

        abar = getSupportActionBar();
        abar.setDisplayHomeAsUpEnabled(true);
        gettoolbar(title);

        // The extra is appended right after "/shms" with no separator added, so the file is found
        // only when the filename extra supplies its own leading slash.
        final File file = new File(Environment.getExternalStorageDirectory() + "/shms" + filename);
        // The null test comes first in the condition; a missing extra still produced a File above,
        // because string concatenation turns null into text.
        if (filename == null || !file.isFile()) {
            showError(getString(R.string.notfound) + ": " + filename);
            return;
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final int width = metrics.widthPixels;

        // pdfbox-android needs its resources initialised before PDDocument.load is called; the
        // application context is used so the loader does not hold on to this activity.
        PDFBoxResourceLoader.init(getApplicationContext());
        new Thread(() -> {
            // Try-with-resources closes the document on every way out: when all pages are done,
            // when the loop stops, or when an error is thrown.
            try (PDDocument document = PDDocument.load(file)) {
                PDFRenderer renderer = new PDFRenderer(document);
                // isFinishing() is checked before each page, so leaving the screen stops the
                // rendering at the next page.
                for (int i = 0; i < document.getNumberOfPages() && !isFinishing(); i++) {
                    // Scale 1 is 72 dpi; the page is drawn as wide as the screen.
                    float scale = width / document.getPage(i).getCropBox().getWidth();
                    // For example, an A4 crop box is 595 points wide, so on a 1080-pixel screen
                    // the scale is about 1.815 and the bitmap is 1080 pixels wide.
                    Bitmap page = renderer.renderImage(i, scale);
                    // Views may only be touched on the UI thread, so each finished bitmap is
                    // posted there and appended in page order.
                    runOnUiThread(() -> addPage(page));
                }
            } catch (Exception | OutOfMemoryError e) {
                // OutOfMemoryError is caught as well, because large pages can exceed the heap.
                // showError then clears the pages that were already added.
                runOnUiThread(() -> showError(getString(R.string.error) + ": " + file.getName()));
            }
        }).start();
    }

    private void addPage(Bitmap page) {
        ImageView imageView = new ImageView(this);
        // With adjustViewBounds set, a full-width page keeps its aspect ratio, so its height
        // follows from the bitmap.
        imageView.setAdjustViewBounds(true);
        imageView.setImageBitmap(page);
        ln.addView(imageView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void showError(String text) {
        ln.removeAllViews();
        tv.setText(text);
        tv.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the colour resource id stored in the last row of Database_color, or text_blue when
     * nothing is stored. That id paints both the status bar and the action bar, and a custom
     * serif, upper-case title replaces the default title.
     */
    private void gettoolbar(String tieude) {
        dbcolor = new Database_color(this);
        dbcolor.open();
        if (!"".equals(dbcolor.getData())) {
            colortoolbar = dbcolor.getcd(dbcolor.getidmax() - 1);
        } else {
            colortoolbar = R.color.text_blue;
        }
        dbcolor.close();

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The status bar colour can only be set on Lollipop and later; on older versions only
            // the action bar is tinted.
            window.setStatusBarColor(ContextCompat.getColor(this, colortoolbar));
        }
        abar.setBackgroundDrawable(ContextCompat.getDrawable(this, colortoolbar));

        LayoutInflater inflater = getLayoutInflater();
        View v = inflater.inflate(R.layout.action_bar_home, null);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        TextView textviewTitle = v.findViewById(R.id.actionbar_textview);
        textviewTitle.setText(Html.fromHtml("<font face=\"serif\">" + tieude.toUpperCase() + "</font>"));
        abar.setCustomView(v, params);
        abar.setDisplayShowCustomEnabled(true);
        abar.setDisplayShowTitleEnabled(false);
        abar.setIcon(R.color.colorPrimary);
        abar.setHomeButtonEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow runs the same path as the back key, so both leave with the
        // same slide animation.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }
}
