/*
 * Base for the app's screens, with shared helpers that act on views with fixed ids: container,
 * loading, error, drawer and menu_btn. It registers with EventBus in onCreate and unregisters in
 * onDestroy, where it also drops the network callback, so neither outlives the activity.
 * Interstitials run in a cycle: initInterstitialAds loads one into a field, an AdQueryClickEvent
 * shows it when enough time has passed and clears the field, and its dismissal loads the next.
 * Connectivity callbacks are posted to the main thread before they touch views.
 */
package com.lorvebex.sdk.ui.base;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.lorvebex.alphasharkbettingtips.BuildConfig;
import com.lorvebex.alphasharkbettingtips.R;
import com.lorvebex.sdk.constants.Constants;
import com.lorvebex.sdk.helpers.AppUtils;
import com.lorvebex.sdk.singleton.GlobalSingleton;
import com.lorvebex.sdk.storage.AdQueryClickEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Hosts the fragments in R.id.container, the side menu, the loading and error views, the internet
 * listener and the interstitial ads; registers on EventBus for its @Subscribe methods.
 */
public class BaseActivity extends FragmentActivity
{
    /**
     * Connectivity callbacks run off the main thread; this posts their view work back onto it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Held so onDestroy can unregister it; null until initInternetListener runs.
     */
    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * The loaded ad waiting to be shown; null while none is loaded or once it has been taken for
     * showing.
     */
    private InterstitialAd interstitialAd;
    /**
     * elapsedRealtime of the last shown interstitial; -1 means none yet, so the first loaded ad
     * shows without waiting.
     */
    long lastInterstitialAt = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // EventBus requires at least one @Subscribe method on a registered object, and
        // onMessageEvent provides it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy()
    {
        EventBus.getDefault().unregister(this);
        // Stops the system from calling into the destroyed activity.
        if (networkCallback != null) getSystemService(ConnectivityManager.class).unregisterNetworkCallback(networkCallback);
        super.onDestroy();
    }

    @Override
    public void onContentChanged()
    {
        super.onContentChanged();
        // Runs after each setContentView; a layout without menu_btn is left unwired. The drawer
        // opens without animation.
        View menu = findViewById(R.id.menu_btn);
        if (menu != null) menu.setOnClickListener(v -> ((DrawerLayout) findViewById(R.id.drawer)).openDrawer(GravityCompat.START, false));
    }

    public void addFragmentWithTag(Fragment fragment, String tag)
    {
        // Added on top of the current content and put on the back stack under the same tag, so
        // back removes it.
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, tag).addToBackStack(tag).commit();
    }

    public void showLoading()
    {
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
    }

    public void hideLoading()
    {
        findViewById(R.id.loading).setVisibility(View.GONE);
    }

    public void showError()
    {
        findViewById(R.id.error).setVisibility(View.VISIBLE);
    }

    /**
     * Calls onInternetConnectedCallback on the main thread now when connected and on each later
     * connection; a lost connection is told to the user.
     */
    public void initInternetListener()
    {
        ConnectivityManager cm = getSystemService(ConnectivityManager.class);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Checked before registering, so the user is told about a missing connection at once.
        if (info != null && info.isConnected()) onInternetConnectedCallback();
        else showToastRelease("No internet connection");

        networkCallback = new ConnectivityManager.NetworkCallback()
        {
            @Override
            public void onAvailable(Network network)
            {
                // Posted so that onInternetConnectedCallback can touch views safely.
                mainHandler.post(() -> onInternetConnectedCallback());
            }

            @Override
            public void onLost(Network network)
            {
                mainHandler.post(() -> showToastRelease("No internet connection"));
            }
        };
        cm.registerDefaultNetworkCallback(networkCallback);
    }

    public void onInternetConnectedCallback()
    {
        // Hides the error view; an override should call super to keep this.
        findViewById(R.id.error).setVisibility(View.GONE);
    }

    public boolean closeDrawer()
    {
        DrawerLayout drawer = findViewById(R.id.drawer);
        // Returns whether it closed the drawer, so a caller can tell if the press was used.
        if (!drawer.isDrawerOpen(GravityCompat.START)) return false;
        drawer.closeDrawer(GravityCompat.START, false);
        return true;
    }

    public void shareApp()
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(Intent.createChooser(intent, "Share"));
    }

    public void sofaClick()
    {
        AppUtils.openMarketIntent("com.sofascore.results", this);
    }

    public void showToast(String text)
    {
        // Shows only in debug builds; showToastRelease shows in every build.
        if (BuildConfig.DEBUG) showToastRelease(text);
    }

    void showToastRelease(String text)
    {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void initInterstitialAds()
    {
        // Takes interstitial_ads_enabled from the feed; 0 stops loading, so no interstitial is
        // shown.
        if (GlobalSingleton.getInstance().interstitial_ads_enabled == 0) return;
        InterstitialAd.load(this, Constants.getInterstitial(), new AdRequest.Builder().build(), new InterstitialAdLoadCallback()
        {
            @Override
            public void onAdLoaded(InterstitialAd ad)
            {
                // A failed load leaves the field null, so nothing shows until initInterstitialAds
                // runs again.
                interstitialAd = ad;
            }
        });
    }

    /**
     * Shows the loaded interstitial when ads_interstitial_delta seconds passed since the last one,
     * then loads the next.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AdQueryClickEvent event)
    {
        long now = SystemClock.elapsedRealtime();
        if (interstitialAd == null) return;
        // With a delta of 60 and the last ad at 100000 ms, an event at 130000 ms is ignored and
        // one at 160000 ms shows the ad.
        if (lastInterstitialAt >= 0 && now - lastInterstitialAt < GlobalSingleton.getInstance().ads_interstitial_delta * 1000L) return;
        lastInterstitialAt = now;
        InterstitialAd ad = interstitialAd;
        // Cleared before showing, so an event during the ad finds nothing and each ad is shown
        // once.
        interstitialAd = null;
        ad.setFullScreenContentCallback(new FullScreenContentCallback()
        {
            @Override
            public void onAdDismissedFullScreenContent()
            {
                // The next ad loads only after this one closes.
                initInterstitialAds();
            }
        });
        ad.show(this);
    }
}
