/*
 * Hosts the app's single screen. On creation it sets up GlobalSingleton, the ads consent flow and
 * the side menu. Once the consent flow calls back and internet is reported connected, it downloads
 * the feed and loads tip lists, settings, banners and syndicate data into shared helpers. It then
 * builds the banner, shows the main menu fragment and wires the app icon. The side menu is rebuilt
 * on each AccountRefreshEvent so its account entry follows the stored token, and resumes and most
 * back presses re-run the purchase check.
 */
package com.lorvebex.alphasharkbettingtips;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorvebex.alphasharkbettingtips.ui.OptionsFragment;
import com.lorvebex.alphasharkbettingtips.ui.TextFragment;
import com.lorvebex.alphasharkbettingtips.ui.vip.account.LoginSignupFragment;
import com.lorvebex.alphasharkbettingtips.ui.vip.account.MyAccountFragment;
import com.lorvebex.sdk.PurchaseChecker;
import com.lorvebex.sdk.helpers.AdsConsentWrapper;
import com.lorvebex.sdk.helpers.AppUpdateHelper;
import com.lorvebex.sdk.helpers.AppUtils;
import com.lorvebex.sdk.helpers.IgnitionDownloadManager;
import com.lorvebex.sdk.helpers.NotificationHandler;
import com.lorvebex.sdk.helpers.ratehandler.RateWrapper;
import com.lorvebex.sdk.helpers.smartbanners.SmartBannerView;
import com.lorvebex.sdk.helpers.smartbanners.storage.SmartBannerData;
import com.lorvebex.sdk.helpers.smartbanners.tracker.InstallTracker;
import com.lorvebex.sdk.singleton.GlobalSingleton;
import com.lorvebex.sdk.storage.AccountRefreshEvent;
import com.lorvebex.sdk.storage.AdQueryClickEvent;
import com.lorvebex.sdk.sy.SyndicateWrapper;
import com.lorvebex.sdk.sy.storage.SyndicateRefresh;
import com.lorvebex.sdk.ui.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    /**
     * Set true by the checker's start callback and false by its finish callback. While it is true,
     * checkTransactions returns without starting another check, so calls from onResume and
     * onBackPressed during a running check do nothing.
     */
    private Boolean isCheckingTransactions = false;
    /**
     * Records that the feed download was started, so later connected callbacks do not start it
     * again; nothing in this class resets it.
     */
    boolean downloaded = false;

    private void checkTransactions(){

        // Each check goes through PurchaseChecker.checkAllTransactions with this activity as
        // context; the two callbacks only toggle the running flag.
        if(!isCheckingTransactions){
                PurchaseChecker.checkAllTransactions(this, new PurchaseChecker.PHResponse() {
                    @Override
                    public void didStartChecking() {
                        isCheckingTransactions =true;
                    }

                    @Override
                    public void didFinishChecking() {
                        isCheckingTransactions=false;
                    }
                });
        }

    }



    @Override
    protected void onResume() {
        super.onResume();
        // Every resume re-runs install tracking and then the purchase check, including the first
        // resume after onCreate.
        InstallTracker.checkAll(this);
        checkTransactions();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {



        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Initialized before anything else, because the download callback and the fragments it
        // opens read GlobalSingleton.getInstance().
        GlobalSingleton.init(this);

        // The internet listener is registered only from the consent completion callback, so the
        // connected callback that starts the download cannot come through this registration before
        // consent handling finishes.
        AdsConsentWrapper.initAdsConsent(this, "http://studio.example/apps/app/pp.html",
                () -> {
                    initInternetListener();
                }
        );

        // The side menu is wired right away, independent of the download result, so its entries
        // work even when the feed fails.
        initSideMenu();
        NotificationHandler.init(this);
    }

    @Override
    public void onInternetConnectedCallback() {
        super.onInternetConnectedCallback();
        // Only the first connected callback in this activity's lifetime starts the download; later
        // reconnects are ignored.
        if (!downloaded) startDownload();
        downloaded = true;
    }

    /**
     * Shows the loading state, requests the feed with two paths, and handles the result in the
     * callback after hiding loading. A transport error shows the error view. A body without status
     * is dropped silently. A status other than 200 shows the server's message, and malformed or
     * incomplete JSON shows the unavailable toast.
     */
    private void startDownload() {
        showLoading();

        IgnitionDownloadManager igm = new IgnitionDownloadManager();

        // the second path is a fallback mirror
        igm.downloadFromPaths(new String [] {"https://tips-api.example/syndicate/app/api.php", "https://www.tips-mirror.example/apps/syndicate/feed.json"}, GlobalSingleton.getInstance().getActivity(),
                res -> {
            hideLoading();

            if (res.err != null) {
                showError();
                return;
            }

            String json = res.body;

            try {
                JSONObject jobj = new JSONObject(json);
                // With no status field nothing is stored, no message appears and the menu is never
                // shown.
                if (!jobj.has("status")) return;

                int status = jobj.getInt("status");
                // Only 200 loads data; for example a body with status 500 and a message field
                // shows that message as a long toast and leaves shared state untouched.
                if (status == 200) {
                    JSONObject results = jobj.getJSONObject("results");
                    // Each games_N list is replaced only when its key is present, so an absent key
                    // keeps whatever list the singleton already holds.
                    if (results.has("games_1")) GlobalSingleton.getInstance().games_1 = AppUtils.getMatchesFromJSONArray(results.getJSONArray("games_1"));
                    if (results.has("games_2")) GlobalSingleton.getInstance().games_2 = AppUtils.getMatchesFromJSONArray(results.getJSONArray("games_2"));
                    if (results.has("games_3")) GlobalSingleton.getInstance().games_3 = AppUtils.getMatchesFromJSONArray(results.getJSONArray("games_3"));
                    if (results.has("games_4")) GlobalSingleton.getInstance().games_4 = AppUtils.getMatchesFromJSONArray(results.getJSONArray("games_4"));
                    if (results.has("games_5")) GlobalSingleton.getInstance().games_5 = AppUtils.getMatchesFromJSONArray(results.getJSONArray("games_5"));
                    if (results.has("games_6")) GlobalSingleton.getInstance().games_6 = AppUtils.getMatchesFromJSONArray(results.getJSONArray("games_6"));

                    if (results.has("games_1")) GlobalSingleton.getInstance().games_1 = AppUtils.getMatchesFromJSONArray(results.getJSONArray("games_1"));

                    if (results.has("games_7")) GlobalSingleton.getInstance().games_7 = AppUtils.getMatchesFromJSONArray(results.getJSONArray("games_7"));


                    // settings, banners.smart_banners, prices, prices.store and syndicate are
                    // required. getJSONObject and getJSONArray throw JSONException when any is
                    // absent, which skips all later setup, including the menu, and shows the
                    // unavailable toast. The games lists assigned above stay set.
                    JSONObject settings = jobj.getJSONObject("results").getJSONObject("settings");

                    GlobalSingleton.setRateCoveringGames(settings);


                    // Must run before initBaners below, which reads the map this call stores.
                    initSmartBanners(jobj.getJSONObject("results").getJSONObject("banners").getJSONArray("smart_banners"));
                    AppUtils.initPrices(settings.getJSONObject("prices").getJSONArray("store"));
                    AppUtils.initPriceMessages(settings.getJSONObject("prices"));


                    AppUpdateHelper.init(GlobalSingleton.getInstance().getActivity(), settings);
                    AppUtils.initInterstitialTimes(settings);

                    AppUtils.saveSettings(settings);

                    initSyndicate(jobj.getJSONObject("results").getJSONObject("syndicate"));




                    // UI setup comes last, after the settings, prices and banner map are stored.
                    // As a result, the banner, the menu fragment and the interstitials are only
                    // created on a fully parsed feed.
                    initBaners();
                    gotoMenu();
                    initSyndicateSideMenuAction();
                    initInterstitialAds();
                } else {
                    Toast.makeText(this, jobj.getString("message"), Toast.LENGTH_LONG).show();
                }


            } catch (JSONException err) {
                Toast.makeText(this, "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
            }


        });


    }

    /**
     * The app icon gets its syndicate listener only after a successful download; before that this
     * class attaches none.
     */
    private void initSyndicateSideMenuAction() {

        View.OnClickListener onClickListener = view -> {
            SyndicateWrapper.showSyndicate(R.id.container, MainActivity.this);
        };

        findViewById(R.id.app_icon).setOnClickListener(onClickListener);
    }

    /**
     * Runs on the main thread because it touches views. It rebuilds all side-menu listeners, so
     * the account entry switches between Login and My Account after sign-in or sign-out.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AccountRefreshEvent event) {
        initSideMenu();
    }

    /**
     * A missing token wires the account entry to the login/signup fragment. Any stored token, even
     * an empty string, wires it to the account screen. The other entries first clear earlier menu
     * screens, then open theirs, and every entry closes the drawer.
     */
    private void initSideMenu() {
        TextView txt_menu_acc_lbl = findViewById(R.id.txt_menu_acc);
        SharedPreferences prefs = getSharedPreferences("fgwr4t6566678w", MODE_PRIVATE);
        String token = prefs.getString("token", null);

        if (token == null) {
            txt_menu_acc_lbl.setOnClickListener(view -> {
                LoginSignupFragment loginSignupFragment = new LoginSignupFragment();
                loginSignupFragment.islogin = true;
                addFragmentWithTag(loginSignupFragment, "VIP_LOGIN");
                closeDrawer();
            });

            txt_menu_acc_lbl.setText("Login");
        } else {
            txt_menu_acc_lbl.setOnClickListener(view -> {
                addFragmentWithTag(new MyAccountFragment(), "VIP_ACC");
                closeDrawer();
            });

            txt_menu_acc_lbl.setText("My Account");
        }
        // MENU_TX lowercases to menu_tx, which matches the prefix clearFragmentsMenu looks for if
        // it becomes the back-stack entry name.
        findViewById(R.id.menu_app_options).setOnClickListener(view -> {
            clearFragmentsMenu();
            OptionsFragment optionsFragment = new OptionsFragment();
            optionsFragment.simple = true;
            addFragmentWithTag(optionsFragment, "MENU_TX");
            closeDrawer();
        });

        findViewById(R.id.menu_pp).setOnClickListener(view -> {
            clearFragmentsMenu();
            TextFragment textFragment = new TextFragment();
            textFragment.url = "https://tips-api.example/syndicate/app/static/pp.html";
            textFragment.title = "Privacy Policy";
            addFragmentWithTag(textFragment, "MENU_TX");
            closeDrawer();
        });

        findViewById(R.id.menu_terms).setOnClickListener(view -> {
            clearFragmentsMenu();
            TextFragment textFragment = new TextFragment();
            textFragment.url = "https://tips-api.example/syndicate/app/static/tc.html";
            textFragment.title = "Terms & Conditions";
            addFragmentWithTag(textFragment, "MENU_TX");
            closeDrawer();
        });

        findViewById(R.id.menu_share).setOnClickListener(view -> {
            clearFragmentsMenu();
            shareApp();
            closeDrawer();
        });

        findViewById(R.id.menu_contact).setOnClickListener(view -> {
            clearFragmentsMenu();
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            // message/rfc822 targets email apps in the chooser. If no activity can take the
            // intent, the exception below is caught and a short toast replaces it.
            emailIntent.setType("message/rfc822");

            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "OnPoint HT FT Betting Tips");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "");

            try {
                startActivity(Intent.createChooser(emailIntent, "Send email using..."));
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(this, "No email clients installed.", Toast.LENGTH_SHORT).show();
            }
            closeDrawer();
        });

        findViewById(R.id.menu_rate).setOnClickListener(view -> {
            clearFragmentsMenu();
            RateWrapper.showRate(this);
            closeDrawer();
        });
    }

    /**
     * Pops back-stack entries whose name starts with "menu_" (case-insensitive), from newest to
     * oldest, each with the entries above it.
     */
    private void clearFragmentsMenu() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            // Walks from the top down because each inclusive pop also removes every entry above
            // the match. For example, with entries [a, menu_x, b], index 1 matches and both menu_x
            // and b are popped.
            for(int i=fm.getBackStackEntryCount()-1; i >= 0; i--) {
                if (fm.getBackStackEntryAt(i).getName().toLowerCase().startsWith("menu_")) fm.popBackStack(fm.getBackStackEntryAt(i).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        } catch (Exception err) {
            // Any failure, such as an entry without a name making getName() null, is printed and
            // ends the loop.
            err.printStackTrace();
        }
    }

    private void initSyndicate(JSONObject jobj) {
        SyndicateWrapper.onDownloadData(jobj, this);
    }

    /**
     * Each banner object is parsed with Gson and keyed by its id, so a later banner with a
     * duplicate id replaces the earlier one. An element that is not a JSON object is skipped. The
     * finished map replaces GlobalSingleton.smartBannersMap in one assignment.
     */
    private void initSmartBanners(JSONArray jsonArray) {
        Gson gson = new GsonBuilder().create();
        Map<Integer, SmartBannerData> smartBannerDataMap = new HashMap<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                SmartBannerData sbd;
                sbd = gson.fromJson(jsonArray.getJSONObject(i).toString(), SmartBannerData.class);
                smartBannerDataMap.put(sbd.id, sbd);
            } catch (JSONException err) {
                err.printStackTrace();
            }
        }
        GlobalSingleton.smartBannersMap = smartBannerDataMap;
    }

    private void gotoMenu() {
        // Reached only after a successful download, so the menu's buttons read lists that were
        // already loaded.
        MainMenu mainMenu = new MainMenu();
        addFragmentWithTag(mainMenu, "F_MENU");
    }

    private void initBaners() {
        // init used banners
        RelativeLayout smartbannerContainer = findViewById(R.id.ad_banner);
        // Without a stored map no banner is built; the activity-level container uses smart banner
        // id 1.
        if (GlobalSingleton.smartBannersMap== null) return;

        SmartBannerView.buildBannerWithSettings(GlobalSingleton.getInstance().getActivity(), GlobalSingleton.smartBannersMap.get(1), smartbannerContainer);
    }

    @Override
    public void onBackPressed() {
        // Every back press first posts SyndicateRefresh, so MainMenu re-evaluates its syndicate
        // badge even when the press only closes the drawer.
        EventBus.getDefault().post(new SyndicateRefresh());

        // When the drawer was open, closing it consumes the press, apart from posting the ad click
        // event.
        if (closeDrawer()) {
            EventBus.getDefault().post(new AdQueryClickEvent());
            return;
        }

        // With exactly one back-stack entry the activity finishes instead of popping it, so the
        // last entry is never removed. Otherwise the purchase check restarts and normal back
        // handling runs.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) finish();
        else {
            EventBus.getDefault().post(new AdQueryClickEvent());
            checkTransactions();
            super.onBackPressed();
        }

    }
}
