/*
 * Covers the VIP tips screen for three users: one logged out, one who unlocks tips with credits,
 * and one whose credits are too few or expired. openVip opens the screen from the menu, waits
 * until its list has an adapter, and keeps the screen's root and list in fields for the row
 * helpers. Rows are inflated fresh from the adapter, so they show unlocks made after the screen
 * opened. confirm sets the dialog's don't-ask-again box and presses submit. Server-side effects
 * are read from AppServers' stored user record.
 */
package com.lorvebex.alphasharkbettingtips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvebex.alphasharkbettingtips.ui.TextFragment;
import com.lorvebex.alphasharkbettingtips.ui.vip.GamesFragmentVIP;
import com.lorvebex.alphasharkbettingtips.ui.vip.PricesFragment;
import com.lorvebex.alphasharkbettingtips.ui.vip.account.LoginSignupFragment;
import com.lorvebex.sdk.storage.AccountRefreshEvent;
import com.lorvebex.sdk.storage.User;
import com.lorvebex.stubs.AppServers;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 5: the VIP tips, locked until unlocked with credits. */
@RunWith(RobolectricTestRunner.class)
public class VipTest extends AppHarness
{
    private View vip;
    private ListView list;

    /**
     * Waits for the adapter as well as the fragment, because the list is filled after the screen
     * reaches the top. The fields hold nothing until this has run.
     */
    private void openVip()
    {
        click(top().getView(), R.id.bt3);
        waitFor(() -> top() instanceof GamesFragmentVIP && ((ListView) top().getView().findViewById(R.id.list)).getAdapter() != null);
        vip = top().getView();
        list = vip.findViewById(R.id.list);
    }

    private String text(View root, int id)
    {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String rowText(int position, int id)
    {
        return text(list.getAdapter().getView(position, null, list), id);
    }

    private void tapRow(int position)
    {
        // Performs the list's item click with no row view, passing the position as the id as well.
        list.performItemClick(null, position, position);
        idle();
    }

    /** Confirms the shown unlock dialog and returns its message. */
    private String confirm(boolean dontAskAgain)
    {
        // The message is read before submitting, so the returned text is the question the user was
        // asked.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = ((TextView) dialog.findViewById(R.id.text)).getText().toString();
        ((CheckBox) dialog.findViewById(R.id.checkbox)).setChecked(dontAskAgain);
        dialog.findViewById(R.id.btn_submit).performClick();
        idle();
        return message;
    }

    @Test
    public void loggedOutSeesLockedTipsAndIsSentToLogin()
    {
        launchToMenu();
        openVip();
        // Logged out, the header reads "Not logged in" and bt4 reads Login. Priced rows hide the
        // prediction behind a padded "?", while row 2 shows its prediction in the clear.
        assertEquals("Not logged in\n", text(vip, R.id.txt_credits));
        assertEquals("Login", text(vip, R.id.bt4));
        assertEquals("Man City", rowText(0, R.id.team_1));
        assertEquals("      ?      ", rowText(0, R.id.prediction));
        assertEquals("Login in order to unlock VIP games", rowText(0, R.id.txt_buy));
        assertEquals("1", rowText(2, R.id.prediction));

        // A tap on a locked row, or on bt1, sends a logged-out user to login. bt3 opens the VIP
        // info page.
        tapRow(0);
        assertTrue(top() instanceof LoginSignupFragment);
        activity.onBackPressed();
        idle();
        click(vip, R.id.bt1);
        assertTrue(top() instanceof LoginSignupFragment);
        activity.onBackPressed();
        idle();
        click(vip, R.id.bt3);
        assertTrue(top() instanceof TextFragment);
        assertEquals("VIP Info", text(top().getView(), R.id.title));
    }

    @Test
    public void unlockOneThenAllTakesTheCreditsTheServerConsumes() throws Exception
    {
        // The user starts with 5 credits. Row 0 costs 1 credit and row 1 costs 2.
        loggedIn("vipuser", 5);
        launchToMenu();
        openVip();
        waitFor(() -> text(vip, R.id.txt_user).equals("vipuser"));
        assertTrue(text(vip, R.id.txt_credits).startsWith("5 OnPoint HTFT Credits\nvalid until "));
        assertEquals("Unlock this match for 1 credit", rowText(0, R.id.txt_buy));
        assertEquals("Unlock this match for 2 credits", rowText(1, R.id.txt_buy));

        tapRow(0);
        // Ticking don't-ask-again stores buy1game in the app's preferences file. Unlocking row 0
        // reveals its pick and leaves 4 credits on the server.
        assertEquals("Are you sure you want to unlock this game for 1 credit?", confirm(true));
        assertTrue(activity.getSharedPreferences("fgwr4t6566678w", 0).getBoolean("buy1game", false));
        waitFor(() -> rowText(0, R.id.prediction).equals("HT/FT 1/1"));
        assertEquals(4, AppServers.user("vipuser").getInt("credits"));

        // Unlock-all asks 4 credits for the two games still locked, listed by sport. Afterwards
        // the server holds 0 credits and three transaction ids, the first of them from the single
        // unlock.
        click(vip, R.id.bt1);
        assertEquals("Are you sure you want to unlock all games today for 4 credits?\n    Games List:"
                + "\n         - 1 Football game\n         - 1 Basketball game", confirm(false));
        waitFor(() -> rowText(3, R.id.prediction).equals("1 -5.5"));
        assertEquals(0, AppServers.user("vipuser").getInt("credits"));
        assertEquals("[9001,9002,9003]", AppServers.user("vipuser").getJSONArray("transactions").toString());
        assertTrue(text(vip, R.id.txt_credits).startsWith("0 OnPoint HTFT Credits"));

        // Once nothing is locked, unlock-all only shows a toast.
        click(vip, R.id.bt1);
        assertEquals("No games can be bought today!", ShadowToast.getTextOfLatestToast());
        // the token and the purchases go over TLS only
        assertFalse(AppServers.requestLog.toString().contains("vip-tips.example /syndicate/onpointtwo/vip_api.php"));
    }

    @Test
    public void tooFewOrExpiredCreditsLeadToThePrices() throws Exception
    {
        // 1 credit is below the unlock-all price. Confirming shows the not-enough toast, opens the
        // prices and leaves the server balance at 1.
        loggedIn("pooruser", 1);
        launchToMenu();
        openVip();
        waitFor(() -> text(vip, R.id.txt_user).equals("pooruser"));
        click(vip, R.id.bt1);
        confirm(false);
        assertEquals("You don't have enough credits", ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof PricesFragment);
        assertEquals(1, AppServers.user("pooruser").getInt("credits"));
        activity.onBackPressed();
        idle();

        // Purchase time 1000 plus a delta of 60 puts the expiry at 1060, long past. Even though 10
        // credits would cover the price, the screen reports them as expired and unlock-all leads
        // to the prices again.
        User expired = new User();
        expired.username = "pooruser";
        expired.credits = 10;
        expired.last_purchase_time = 1000;
        expired.expire_delta = 60;
        expired.transactions = new long[0];
        EventBus.getDefault().post(new AccountRefreshEvent(expired, false));
        assertTrue(text(vip, R.id.txt_credits).contains("expired at "));
        click(vip, R.id.bt1);
        confirm(false);
        assertEquals("Your credits are expired", ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof PricesFragment);
    }
}
