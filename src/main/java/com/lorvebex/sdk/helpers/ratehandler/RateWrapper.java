package com.lorvebex.sdk.helpers.ratehandler;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.lorvebex.sdk.helpers.AppUtils;
import com.lorvebex.sdk.storage.RateRefreshClickEvent;
import com.lorvebex.sdk.ui.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * The rate prompt of the side menu and of the "app=rate" smart banner.
 */
public class RateWrapper
{
    /**
     * Each call shows a new dialog; both answers post RateRefreshClickEvent so the views refresh.
     */
    public static void showRate(BaseActivity activity)
    {
        // Mode 0 is MODE_PRIVATE, the same file getRateCounter reads.
        SharedPreferences prefs = activity.getSharedPreferences("fgwr4t6566678w", 0);
        new RateDialog(activity).setListeners(new RateDialog.RateDialogListeners()
        {
            @Override
            public void onSubmit(int rating)
            {
                // Ratings of 4 or 5 mark the user as rated, which the banner picker then uses to
                // zero out every "app=rate" entry.
                if (rating > 3)
                {
                    AppUtils.saveDidRate(activity);
                    // Only 4 or 5 stars open the app's store page.
                    AppUtils.rateUs(activity);
                } else
                {
                    // A low rating stores a negative counter; a negative counter also makes the
                    // picker treat the user as rated.
                    prefs.edit().putInt("qwfertghyj35", -15).apply();
                    // A low rating never opens the store.
                    Toast.makeText(activity, "Thank you for your feedback!", Toast.LENGTH_LONG).show();
                }
                EventBus.getDefault().post(new RateRefreshClickEvent());
            }

            @Override
            public void onCancel(int prevRating)
            {
                // Cancelling stores a smaller negative value than a low rating, and still counts
                // as rated for the picker.
                prefs.edit().putInt("qwfertghyj35", -5).apply();
                // Posted after the counter is written, so the views read the new value.
                EventBus.getDefault().post(new RateRefreshClickEvent());
            }
        }).show();
    }

    /**
     * 0 when nothing is stored; -15 after a low rating, -5 after a cancel.
     */
    public static int getRateCounter(Context context)
    {
        return context.getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE).getInt("qwfertghyj35", 0);
    }
}
