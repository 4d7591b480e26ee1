/*
 * Drives the credit store and the retry of a failed purchase report through the running app under
 * Robolectric. AppServers acts as the backend, and the billing client is told for each test
 * whether the next purchase is paid. openPrices logs in a user with zero credits and walks from
 * the menu to the VIP screen and then to the prices list. The tests click price rows and read the
 * credit count back from the server's user record. vipCalls counts logged requests to the VIP
 * endpoint, which lets the retry test prove that no second report goes out. The last test drives
 * PurchaseChecker directly with a counting callback.
 */
package com.lorvebex.alphasharkbettingtips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.lorvebex.alphasharkbettingtips.ui.vip.GamesFragmentVIP;
import com.lorvebex.alphasharkbettingtips.ui.vip.PricesFragment;
import com.lorvebex.sdk.PurchaseChecker;
import com.lorvebex.stubs.AppServers;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8 and 9: buying credits in the store, and the purchases whose report failed. */
@RunWith(RobolectricTestRunner.class)
public class CreditsTest extends AppHarness
{
    /**
     * Returns the rows container only after its third child exists, because the rows appear after
     * the screen opens and callers index children 0 to 2 directly.
     */
    private LinearLayout openPrices() throws Exception
    {
        // The user starts with 0 credits, so any later balance comes from a purchase made in the
        // test.
        loggedIn("shopper", 0);
        launchToMenu();
        // bt3 on the menu opens the VIP screen and bt2 on that screen opens the prices. The wait
        // between the two clicks is needed because top() is not the VIP fragment until its
        // transaction has run.
        click(top().getView(), R.id.bt3);
        waitFor(() -> top() instanceof GamesFragmentVIP);
        click(top().getView(), R.id.bt2);
        LinearLayout prices = top().getView().findViewById(R.id.parent_prices);
        waitFor(() -> prices.getChildCount() == 3);
        return prices;
    }

    private int vipCalls()
    {
        int calls = 0;
        // Matching by suffix counts requests to vip_api.php whatever host or path comes before the
        // name.
        for (String request : AppServers.requestLog) if (request.endsWith("vip_api.php")) calls++;
        return calls;
    }

    @Test
    public void pricesCheapestFirstThenCancelledAndPaidPurchases() throws Exception
    {
        LinearLayout prices = openPrices();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 3; i++) texts.add(((TextView) prices.getChildAt(i).findViewById(R.id.txt_1)).getText().toString());
        // Rows are ordered cheapest first: row 0 is 10 credits, row 1 is 50 and row 2 is 100.
        assertEquals("[10 Credits for €1.99, 50 Credits for €7.99, 100 Credits for €12.99]", texts.toString());
        assertEquals("Save 30% with 100 credits!", ((TextView) top().getView().findViewById(R.id.promo)).getText().toString());

        // The paid flag is not set yet, so this first purchase of the 50-credit row ends
        // cancelled, shows the cancel toast and leaves the server balance at 0.
        prices.getChildAt(1).performClick();
        idle();
        assertEquals("Purchase cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppServers.user("shopper").getInt("credits"));

        // With the flag set, the same row is bought again. The app returns to the VIP screen, the
        // server holds 50 credits and the header starts with the new balance.
        BillingClient.setNextPurchasePaidForTest(true);
        prices.getChildAt(1).performClick();
        waitFor(() -> top() instanceof GamesFragmentVIP);
        assertEquals(50, AppServers.user("shopper").getInt("credits"));
        View vip = top().getView();
        assertTrue(((TextView) vip.findViewById(R.id.txt_credits)).getText().toString().startsWith("50 OnPoint HTFT Credits"));
    }

    @Test
    public void failedReportIsSentAgainUntilAcceptedOnceOnly() throws Exception
    {
        LinearLayout prices = openPrices();
        // The VIP endpoint is made to fail once, so the paid 10-credit purchase is not credited
        // and the prices screen stays on top with the unavailable toast.
        AppServers.vipFailures = 1;
        BillingClient.setNextPurchasePaidForTest(true);
        prices.getChildAt(0).performClick();
        waitFor(() -> "Service temporary unavailable. Please try again Later.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, AppServers.user("shopper").getInt("credits"));
        assertTrue(top() instanceof PricesFragment);

        // Going back from the prices screen sends the failed report again, and the test waits
        // until the 10 credits of row 0 reach the server.
        activity.onBackPressed();
        waitFor(() -> AppServers.user("shopper").optInt("credits") == 10);
        idle();
        // Takes the endpoint call count after the accepted report. Pausing and resuming the
        // activity and going back once more must not send the report again, so the count and the
        // 10 credits stay the same.
        int calls = vipCalls();
        controller.pause().resume();
        activity.onBackPressed();
        idle();
        assertEquals(calls, vipCalls());
        assertEquals(10, AppServers.user("shopper").getInt("credits"));
    }

    @Test
    public void pendingPurchasesAreCheckedOnlyWhileThereAreAnyAndKeptWhenRefused()
    {
        launchToMenu();
        // Single-element arrays let the anonymous callback change counters that the waitFor lambda
        // reads, since captured locals must be effectively final.
        int[] started = {0}, finished = {0};
        PurchaseChecker.PHResponse counter = new PurchaseChecker.PHResponse()
        {
            @Override
            public void didStartChecking()
            {
                started[0]++;
            }

            @Override
            public void didFinishChecking()
            {
                finished[0]++;
            }
        };
        // No transaction is stored yet, so the check never starts and didStartChecking is not
        // called.
        PurchaseChecker.checkAllTransactions(activity, counter);
        assertEquals(0, started[0]);
        // Stores one pending transaction that the server does not know. Each round starts and
        // finishes one more check, which shows the refused transaction is kept for the next round.
        PurchaseChecker.addTransaction("unknown-token", 5, "r-unknown", activity);
        for (int round = 1; round <= 2; round++)
        {
            PurchaseChecker.checkAllTransactions(activity, counter);
            // Copied into a local because the lambda cannot capture the loop variable, which
            // changes.
            int expected = round;
            waitFor(() -> finished[0] == expected);
            assertEquals(round, started[0]);
        }
        assertFalse(PurchaseChecker.isDebugAccount("token"));
    }
}
