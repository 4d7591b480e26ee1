/*
 * Builds the dialog's layout in code as a vertical column: title, a five-star rating bar, submit
 * and cancel. setListeners wires the two buttons, and each one dismisses the dialog and then
 * passes the current star count to its listener.
 */
package com.lorvebex.sdk.helpers.ratehandler;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * Asks for a 1 to 5 star rating with submit and cancel buttons.
 */
public class RateDialog extends Dialog
{
    public interface RateDialogListeners
    {
        void onSubmit(int rating);

        void onCancel(int prevRating);
    }

    final RatingBar ratingBar;
    final Button submit;
    final Button cancel;

    public RateDialog(Context context)
    {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(40, 40, 40, 40);
        TextView title = new TextView(context);
        title.setText("Rate this app");
        ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        // A step of 1 keeps the rating whole, so the int cast in the clicks loses nothing; an
        // untouched bar gives 0.
        ratingBar.setStepSize(1);
        submit = new Button(context);
        submit.setText("Submit");
        cancel = new Button(context);
        cancel.setText("Cancel");
        layout.addView(title);
        layout.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(submit);
        layout.addView(cancel);
        setContentView(layout);
    }

    /**
     * Returns this so the call can be chained before show(); until it is called, the buttons do
     * nothing.
     */
    public RateDialog setListeners(RateDialogListeners listeners)
    {
        submit.setOnClickListener(v -> {
            // Dismisses first, so the listener runs while the dialog is already closing.
            dismiss();
            listeners.onSubmit((int) ratingBar.getRating());
        });
        cancel.setOnClickListener(v -> {
            dismiss();
            listeners.onCancel((int) ratingBar.getRating());
        });
        return this;
    }
}
