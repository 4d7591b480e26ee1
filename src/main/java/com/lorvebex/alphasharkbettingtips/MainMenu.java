/*
 * Shows the main menu. Its three buttons open free tips, a combined-odds list built from today's
 * games_2 tips, and VIP tips, all read from GlobalSingleton when clicked. A syndicate button
 * carries a new-content badge, refreshed on every resume and on each SyndicateRefresh event that
 * MainActivity posts on back presses. The combo button may first require a rewarded video, and the
 * banner uses smart banner id 2.
 */
package com.lorvebex.alphasharkbettingtips;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorvebex.alphasharkbettingtips.ui.GamesFragment;
import com.lorvebex.alphasharkbettingtips.ui.GamesFragmentSimple;
import com.lorvebex.alphasharkbettingtips.ui.vip.GamesFragmentVIP;
import com.lorvebex.sdk.helpers.AppUtils;
import com.lorvebex.sdk.helpers.RewardedVideoWrapper;
import com.lorvebex.sdk.helpers.smartbanners.SmartBannerView;
import com.lorvebex.sdk.singleton.GlobalSingleton;
import com.lorvebex.sdk.storage.Tip;
import com.lorvebex.sdk.sy.SyndicateWrapper;
import com.lorvebex.sdk.sy.storage.SyndicateRefresh;
import com.lorvebex.sdk.sy.ui.MediaViewedHelper;
import com.lorvebex.sdk.ui.base.BaseActivity;
import com.lorvebex.sdk.ui.base.BaseFragment;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainMenu extends BaseFragment{
    public MainMenu() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_menu, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstance) {
        // Actions and the banner are set up here rather than in onCreateView. Both read rootView,
        // which must already be inflated.
        super.onActivityCreated(savedInstance);
        initActions();
        initBaners();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SyndicateRefresh event) {
        initSyndicate();
    }

    @Override
    public void onResume() {
        super.onResume();
        initSyndicate();
    }

    /**
     * Rewires the syndicate button and sets the badge. The new-content check and the media-viewed
     * check both set visibility, and the second decides the final state: shown while
     * getMediaViewed returns 0 for "1", hidden otherwise. A click calls setMediaViewed for 1
     * before opening the syndicate screen in R.id.container.
     */
    private void initSyndicate() {
        ImageView newImageView = rootView.findViewById(R.id.sy_btn_new);
        View syndicateBtn = rootView.findViewById(R.id.sy_btn);

        View.OnClickListener onClickListener = view -> {
            MediaViewedHelper.setMediaViewed(1, GlobalSingleton.getInstance().getActivity());
            SyndicateWrapper.showSyndicate(R.id.container, GlobalSingleton.getInstance().getActivity());
        };
        syndicateBtn.setOnClickListener(onClickListener);

        if (SyndicateWrapper.hasNewContent(GlobalSingleton.getInstance().getActivity())) {
            newImageView.setVisibility(View.VISIBLE);
            newImageView.setOnClickListener(onClickListener);
        } else newImageView.setVisibility(View.GONE);

        if (MediaViewedHelper.getMediaViewed("1", GlobalSingleton.getInstance().getActivity()) == 0) {
            newImageView.setVisibility(View.VISIBLE);
            newImageView.setOnClickListener(onClickListener);
        } else newImageView.setVisibility(View.GONE);
    }

    private void initActions() {
        // Free tips use banner id 3 and the games_1 list as it stands at click time.
        rootView.findViewById(R.id.bt1).setOnClickListener(view -> {
            GamesFragment games_1 = new GamesFragment();
            games_1.title_txt = "Free Tips";
            games_1.banner_id = 3;
            games_1.games = GlobalSingleton.getInstance().games_1;
            addFragmentWithTag(games_1, "F_GAMES", GlobalSingleton.getInstance().getActivity());
        });

        rootView.findViewById(R.id.bt2).setOnClickListener(view -> {
            // A rewarded video is required only when video_ads_enabled is nonzero and
            // isFirstDayValidated reports false for games_2; otherwise the combo opens directly.
            // Only adWasDisplayed continues. The not-loaded and denied callbacks return false and
            // do not open the combo.
            if (GlobalSingleton.getInstance().video_ads_enabled != 0 && !AppUtils.isFirstDayValidated(GlobalSingleton.getInstance().games_2)) {
                RewardedVideoWrapper.startRewardedVideo(GlobalSingleton.getInstance().getActivity(), new RewardedVideoWrapper.RewardedVideoCallbacks() {
                    @Override
                    public void adWasDisplayed() {
                        continuetoMixedCombo();
                    }

                    @Override
                    public boolean adNotLoaded() {
                        return false;
                    }

                    @Override
                    public boolean onAdDenied() {
                        return false;
                    }
                });
            } else continuetoMixedCombo();

        });

        rootView.findViewById(R.id.bt3).setOnClickListener(v -> {
            GamesFragmentVIP vipGames = new GamesFragmentVIP();
            // The VIP screen gets only the games_3 list; no title or banner id is set here.
            vipGames.games = GlobalSingleton.getInstance().games_3;
            addFragmentWithTag(vipGames, "F_GAMES_VIP", GlobalSingleton.getInstance().getActivity());
        });


    }

    /**
     * Builds the combo screen from today's games_2 tips and multiplies their odds. For example,
     * odds 1.50 and 2.00 give 3.0, which goes through GlobalSingleton.precision(2, ...) and
     * formatOdd. With no tips today, the product stays 1 and the list is empty.
     */
    final void continuetoMixedCombo() {
        GamesFragmentSimple combo = new GamesFragmentSimple();
        combo.banner_id = 6;
        combo.title_txt = "Sure Combo";

        ArrayList <Tip> todayTips = AppUtils.getMatchesPresentDay(GlobalSingleton.getInstance().games_2);
        float finalodd = 1f;
        for(Tip t : todayTips)
        {
            // A push marker is stripped first, as Tip.getWinRate does; the rest must be a
            // parseable number. Otherwise NumberFormatException aborts the click.
            float odd = Float.parseFloat(t.odd.replaceAll("push", "").replaceAll("Push", "").trim());
            finalodd *=odd;
        }

        // The precision result is turned into a String by concatenation before formatOdd sees it.
        combo.combined_odd = AppUtils.formatOdd(GlobalSingleton.precision(2, finalodd)+"");

        combo.games = todayTips;

        addFragmentWithTag(combo, "F_GAMES", GlobalSingleton.getInstance().getActivity());
    }

    private void initBaners() {
        // init used banners
        RelativeLayout smartbannerContainer = rootView.findViewById(R.id.cont_banner);
        // Returns early, leaving the container empty, when MainActivity has not stored a banner
        // map.
        if (GlobalSingleton.smartBannersMap== null) return;

        SmartBannerView.buildBannerWithSettings(GlobalSingleton.getInstance().getActivity(), GlobalSingleton.smartBannersMap.get(2), smartbannerContainer);
    }
}
