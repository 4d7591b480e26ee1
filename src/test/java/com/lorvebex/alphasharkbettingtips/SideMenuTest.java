/*
 * Exercises the side menu's entries and the "new" badge on the menu screen's syndicate button.
 * menu clicks by id anywhere in the activity's decor view, because the drawer entries sit outside
 * the top fragment's view. find searches a view tree depth-first for the first view of a given
 * type, optionally with an exact text; this is how the rating dialog's bar and Submit button are
 * reached without knowing their ids. Topic subscriptions, stored preferences, loaded pages and
 * started intents are read back through Firebase, the SDK helpers and Robolectric shadows.
 */
package com.lorvebex.alphasharkbettingtips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.lorvebex.alphasharkbettingtips.ui.OptionsFragment;
import com.lorvebex.alphasharkbettingtips.ui.TextFragment;
import com.lorvebex.sdk.helpers.AppUtils;
import com.lorvebex.sdk.helpers.NotificationHandler;
import com.lorvebex.sdk.helpers.ratehandler.RateWrapper;
import com.lorvebex.sdk.singleton.GlobalSingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 10 and 11: the side menu's entries and the syndicate page with its "new" badge. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest extends AppHarness
{
    private void menu(int id)
    {
        click(activity.getWindow().getDecorView(), id);
    }

    /**
     * The root is tested before its children, and children are searched in index order. The
     * TextView cast runs only when text is non-null, so text must be null for types that are not
     * TextViews, such as RatingBar. Returns null when nothing matches.
     */
    private static <T extends View> T find(View root, Class<T> type, String text)
    {
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
        {
            T found = find(((ViewGroup) root).getChildAt(i), type, text);
            if (found != null) return found;
        }
        return null;
    }

    private void rate(int stars)
    {
        // The dialog is taken as the latest one ShadowDialog saw, so this relies on the rate entry
        // having just shown it.
        menu(R.id.menu_rate);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        find(dialog, RatingBar.class, null).setRating(stars);
        find(dialog, Button.class, "Submit").performClick();
        idle();
    }

    @Test
    public void optionsSwitchNotificationsAndAdsThenSaveGoesBack()
    {
        launchToMenu();
        // At launch the app is subscribed to the topic named after its package. The no option
        // unsubscribes it and the yes option subscribes it again.
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains(PKG));
        menu(R.id.menu_app_options);
        assertTrue(top() instanceof OptionsFragment);
        View options = top().getView();
        assertEquals("SAVE", ((TextView) options.findViewById(R.id.bt_continue)).getText().toString());

        click(options, R.id.parent_notif_no);
        assertFalse(NotificationHandler.getNotificationsEnabled());
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains(PKG));
        // The chosen option's check image has a drawable set.
        assertNotNull(((ImageView) options.findViewById(R.id.img_notif_no)).getDrawable());
        click(options, R.id.parent_notif_yes);
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains(PKG));
        click(options, R.id.parent_ads_no);
        // The ads-no option stores "1" under the persisted key npa.
        assertEquals("1", GlobalSingleton.getStringPersistant("npa", activity));

        // SAVE leaves the options and brings the main menu back to the top.
        click(options, R.id.bt_continue);
        assertTrue(top() instanceof MainMenu);
    }

    @Test
    public void pagesShareAndContact()
    {
        launchToMenu();
        menu(R.id.menu_pp);
        assertEquals("Privacy Policy", ((TextView) top().getView().findViewById(R.id.title)).getText().toString());
        WebView web = top().getView().findViewById(R.id.web);
        // Text pages load a static HTML page into their WebView. Opening terms after the privacy
        // policy replaces the page, so only one TextFragment exists.
        assertEquals("https://tips-api.example/syndicate/app/static/pp.html", shadowOf(web).getLastLoadedUrl());
        menu(R.id.menu_terms);
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof TextFragment).count());

        menu(R.id.menu_share);
        // Share and contact start chooser intents, so the intent that was offered is read from
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=" + PKG, share.getStringExtra(Intent.EXTRA_TEXT));

        menu(R.id.menu_contact);
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@mail.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // With checkActivities on, Robolectric throws when no activity can take the email intent,
        // and the app must answer with the no-client toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        menu(R.id.menu_contact);
        assertEquals("No email clients installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void highRatingOpensTheStoreLowRatingThanksTheUser()
    {
        launchToMenu();
        // Five stars records the rating and opens the store page. Two stars thanks the user
        // instead and leaves the rate counter at -15.
        rate(5);
        assertTrue(AppUtils.getDidRate(activity));
        assertEquals("market://details?id=" + PKG, shadowOf(activity).getNextStartedActivity().getDataString());
        rate(2);
        assertEquals("Thank you for your feedback!", ShadowToast.getTextOfLatestToast());
        assertEquals(-15, RateWrapper.getRateCounter(activity));
    }

    @Test
    public void syndicateBadgeShowsUntilThePageWasOpened()
    {
        launchToMenu();
        View menu = top().getView();
        // The badge starts visible. After the syndicate page has been opened and closed, the same
        // badge view held from before is GONE.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.sy_btn_new).getVisibility());
        click(menu, R.id.sy_btn);
        assertTrue(top() instanceof TextFragment);
        assertEquals("Syndicate", ((TextView) top().getView().findViewById(R.id.title)).getText().toString());
        activity.onBackPressed();
        idle();
        assertEquals(View.GONE, menu.findViewById(R.id.sy_btn_new).getVisibility());

        // The app icon, reached through the decor view, opens the same syndicate page.
        menu(R.id.app_icon);
        WebView web = top().getView().findViewById(R.id.web);
        assertEquals("https://tips-api.example/syndicate/app/static/syndicate.html", shadowOf(web).getLastLoadedUrl());
    }
}
