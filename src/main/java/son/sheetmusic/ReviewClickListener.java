/*
 * Forwards a click to Review_SheetMusic.onDialogReviewClick, passing the five star images and the
 * text view captured at construction, so one listener instance carries every widget its handler
 * needs.
 */
package son.sheetmusic;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class ReviewClickListener implements View.OnClickListener {
    public final Review_SheetMusic review;

    public final ImageView star1;

    public final ImageView star2;

    public final ImageView star3;

    public final ImageView star4;

    public final ImageView star5;

    public final TextView text;

    public ReviewClickListener(Review_SheetMusic review, ImageView star1, ImageView star2, ImageView star3, ImageView star4, ImageView star5, TextView text) {
        this.review = review;
        this.star1 = star1;
        this.star2 = star2;
        this.star3 = star3;
        this.star4 = star4;
        this.star5 = star5;
        this.text = text;
    }

    @Override
    public final void onClick(View v) {
        // The clicked view goes last, after the captured widgets, in the order the handler takes
        // them.
        review.onDialogReviewClick(star1,star2,star3,star4,star5,text,v);
    }
}
