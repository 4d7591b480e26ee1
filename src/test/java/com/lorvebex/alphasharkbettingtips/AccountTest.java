/*
 * Drives the account screens through the UI as a user would. It fills the shown form's user, pass
 * and pass2 fields and clicks its login button, then checks the toasts, the fragment on top, the
 * stored token and the labels that name the account. Server-side results are checked against
 * AppServers. Tests that need an existing account set it up by calling the VIP API directly before
 * launching.
 */
package com.lorvebex.alphasharkbettingtips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.lorvebex.alphasharkbettingtips.ui.vip.GamesFragmentVIP;
import com.lorvebex.alphasharkbettingtips.ui.vip.PricesFragment;
import com.lorvebex.alphasharkbettingtips.ui.vip.account.LoginSignupFragment;
import com.lorvebex.alphasharkbettingtips.ui.vip.account.MyAccountFragment;
import com.lorvebex.alphasharkbettingtips.ui.vip.account.ResetPassFragment;
import com.lorvebex.stubs.AppServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6 and 7: login and sign-up, then the account: reset password and logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppHarness
{
    private String token()
    {
        // Reads the token from the same preferences file and key that loggedIn writes in
        // AppHarness; null means logged out.
        return activity.getSharedPreferences("fgwr4t6566678w", 0).getString("token", null);
    }

    private String text(View root, int id)
    {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Fills the shown form and submits it. */
    private void submit(String user, String pass, String pass2)
    {
        // Every form is filled through the same three field ids and the login button. An empty
        // string leaves a field blank, as the reset form is sent with no user.
        View form = top().getView();
        ((TextView) form.findViewById(R.id.user)).setText(user);
        ((TextView) form.findViewById(R.id.pass)).setText(pass);
        ((TextView) form.findViewById(R.id.pass2)).setText(pass2);
        click(form, R.id.login);
    }

    private void waitForToast(String text)
    {
        // A toast from a server reply appears only after the network answers, so this polls
        // instead of reading the toast once.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void signUpChecksTheFieldsAndLogsTheMenuIn() throws Exception
    {
        launchToMenu();
        click(activity.getWindow().getDecorView(), R.id.txt_menu_acc);
        click(top().getView(), R.id.info);
        assertEquals("VIP Info", text(top().getView(), R.id.title));
        activity.onBackPressed();
        idle();
        assertTrue(top() instanceof LoginSignupFragment);
        // A three-letter user with a valid password is refused before any request, and the length
        // rule is shown.
        submit("abc", "secret1", "");
        assertEquals("Username and Password must both be over 4 characters in length", ShadowToast.getTextOfLatestToast());

        // The footer switches the form to sign-up mode, which the button label SIGN UP confirms.
        click(top().getView(), R.id.footer);
        assertEquals("SIGN UP", text(top().getView(), R.id.login));
        submit("newuser", "secret1", "secret2");
        assertEquals("Passwords do not match", ShadowToast.getTextOfLatestToast());
        submit("newuser", "secret1", "secret1");
        // Sign-up waits on the network: it finishes when a token is saved and the menu is back on
        // top.
        waitFor(() -> token() != null && top() instanceof MainMenu);
        // The saved token must be the one AppServers issued for that user.
        assertEquals(AppServers.user("newuser").getString("token"), token());
        assertEquals("My Account", text(activity.getWindow().getDecorView(), R.id.txt_menu_acc));
    }

    @Test
    public void loginFromTheVipScreenShowsTheServersRefusalThenTheAccount() throws Exception
    {
        // Registers member directly with the API so the login below has an account to match.
        vip("{function:register,user:member,pass:secret1,serial:x}");
        launchToMenu();
        click(top().getView(), R.id.bt3);
        waitFor(() -> top() instanceof GamesFragmentVIP);
        View vip = top().getView();
        // bt4 on the VIP screen opens the login form. The vip reference is kept for checking that
        // screen after the form closes.
        click(vip, R.id.bt4);
        submit("member", "wrong99", "");
        waitForToast("Wrong username or password");
        // A refused login must store no token.
        assertNull(token());

        submit("member", "secret1", "");
        waitFor(() -> top() instanceof GamesFragmentVIP);
        assertEquals("member", text(vip, R.id.txt_user));
        assertEquals("My Account", text(vip, R.id.bt4));
        assertEquals("My Account", text(activity.getWindow().getDecorView(), R.id.txt_menu_acc));
    }

    @Test
    public void signUpFromBuyCreditsGoesOnToThePrices()
    {
        launchToMenu();
        click(top().getView(), R.id.bt3);
        waitFor(() -> top() instanceof GamesFragmentVIP);
        click(top().getView(), R.id.bt2);
        click(top().getView(), R.id.footer);
        submit("buyer", "secret1", "secret1");
        waitFor(() -> top() instanceof PricesFragment);
        assertNotNull(token());
    }

    @Test
    public void resetPasswordKeepsTheNewTokenAndLogoutForgetsIt() throws Exception
    {
        // Starts logged in with zero credits; the returned token is kept to show that reset
        // replaces it.
        String oldToken = loggedIn("owner", 0);
        launchToMenu();
        assertEquals("My Account", text(activity.getWindow().getDecorView(), R.id.txt_menu_acc));
        click(activity.getWindow().getDecorView(), R.id.txt_menu_acc);
        assertTrue(top() instanceof MyAccountFragment);
        click(top().getView(), R.id.reset);
        assertTrue(top() instanceof ResetPassFragment);
        // The reset form applies the same checks: a three-letter password fails the length rule,
        // and mismatched ones fail the match rule.
        submit("", "abc", "abc");
        assertEquals("Username and Password must both be over 4 characters in length", ShadowToast.getTextOfLatestToast());
        submit("", "newpass1", "newpass2");
        assertEquals("Passwords do not match", ShadowToast.getTextOfLatestToast());
        submit("", "newpass1", "newpass1");
        waitFor(() -> top() instanceof MyAccountFragment);
        // After reset the app holds a new token, equal to the server's current one for owner, and
        // the new password signs in with status code 200.
        assertNotEquals(oldToken, token());
        assertEquals(AppServers.user("owner").getString("token"), token());
        assertEquals(200, vip("{function:signin,user:owner,pass:newpass1}").getInt("status_code"));

        // By the time the click's idle ends, logout has cleared the token and returned to the menu
        // labelled Login, with no network wait.
        click(top().getView(), R.id.logout);
        assertNull(token());
        assertTrue(top() instanceof MainMenu);
        assertEquals("Login", text(activity.getWindow().getDecorView(), R.id.txt_menu_acc));
    }
}
