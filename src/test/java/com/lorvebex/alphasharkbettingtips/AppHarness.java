package com.lorvebex.alphasharkbettingtips;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import com.lorvebex.sdk.singleton.GlobalSingleton;
import com.lorvebex.stubs.AppServers;
import com.squareup.picasso.PicassoProvider;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as Android would on this host: the server stand-in, the manifest's providers,
 * then MainActivity; and lets the main looper run while the network answers.
 */
public abstract class AppHarness
{
    /**
     * Must equal the app's application id. Provider authorities, the consent key and expected
     * market links are built from it.
     */
    protected static final String PKG = "com.lorvebex.onpointtwobettingtips";
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startHost() throws Exception
    {
        AppServers.start();
        AppServers.reset();
        // Static fields persist across tests in one JVM, so each test starts with them empty.
        GlobalSingleton.prefs = null;
        GlobalSingleton.smartBannersMap = null;
        GlobalSingleton.prices_store = null;
        GlobalSingleton.price_promo = null;
        // The app's singletons outlive a test: each test starts them anew, as a new process would.
        clearStatic(GlobalSingleton.class, "instance");
        // The startup provider initializes WorkManager, and a second initialization throws.
        // AppInitializer remembers what it already ran. Clearing all three lets the providers
        // below initialize again in each test.
        clearStatic(WorkManagerImpl.class, "sDefaultInstance");
        clearStatic(WorkManagerImpl.class, "sDelegatedInstance");
        clearStatic(AppInitializer.class, "sInstance");
        // Authorities follow the manifest's placeholder form: the application id plus the
        // provider's suffix.
        Robolectric.setupContentProvider(InitializationProvider.class, PKG + ".androidx-startup");
        Robolectric.setupContentProvider(PicassoProvider.class, PKG + ".com.squareup.picasso");
    }

    private static void clearStatic(Class<?> type, String name) throws Exception
    {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    @After
    public void stopApp()
    {
        // controller is null when a test failed before launching.
        if (controller != null) controller.pause().stop().destroy();
    }

    /** Stores the ads consent as a returning user has it. */
    static void storeConsent()
    {
        // commit writes synchronously, so the value is stored before the activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences(GlobalSingleton.PREFS_NAME, 0).edit().putInt("consent" + PKG, 1).commit();
    }

    /** Calls the VIP API as the app does, for a test's own setup. */
    static JSONObject vip(String data) throws Exception
    {
        HttpURLConnection c = (HttpURLConnection) new URL("https://vip-host.example/syndicate/onpointtwo/vip_api.php").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("data=" + URLEncoder.encode(data, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Registers a user with the server, buys it credits there when asked, and logs the app in. */
    static String loggedIn(String user, int credits) throws Exception
    {
        // Keys and values are spliced in unquoted; org.json accepts that. A user name with a
        // comma, colon or brace would break the request. Example: loggedIn("owner", 0) posts
        // {function:register,user:owner,pass:secret1,serial:x}.
        String token = vip("{function:register,user:" + user + ",pass:secret1,serial:x}").getJSONObject("user").getString("token");
        if (credits > 0) vip("{function:add,token:'" + token + "',nocredits:'" + credits + "',receipt:r-" + user + "}");
        RuntimeEnvironment.getApplication().getSharedPreferences("fgwr4t6566678w", 0).edit().putString("token", token).commit();
        return token;
    }

    protected MainActivity launch()
    {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Launches with consent stored and waits for the main menu built from the feed. */
    protected MainActivity launchToMenu()
    {
        storeConsent();
        launch();
        waitFor(() -> top() instanceof MainMenu);
        return activity;
    }

    protected void idle()
    {
        // Moves the paused main looper's clock 300 ms ahead and runs everything due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Runs the main looper until the condition holds; network answers arrive in real time. */
    protected void waitFor(BooleanSupplier condition)
    {
        // 150 rounds of 300 ms looper time, plus 20 ms real sleep each. That gives about 45 s of
        // app time and at least 3 s of wall time before failing.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++)
        {
            idle();
            try
            {
                Thread.sleep(20);
            } catch (InterruptedException e)
            {
                throw new AssertionError(e);
            }
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out; screen: " + texts(activity.getWindow().getDecorView()));
    }

    protected Fragment top()
    {
        FragmentManager fm = activity.getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        // getFragments lists only added fragments, the last usually the newest. Returns null
        // before any fragment is added.
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

    protected void click(View root, int id)
    {
        root.findViewById(id).performClick();
        idle();
    }

    /** The texts of the visible TextViews under the view, in layout order. */
    static List<String> texts(View view)
    {
        List<String> out = new ArrayList<>();
        // Views that are INVISIBLE or GONE are skipped, with all their children.
        if (view == null || view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
