/*
 * Shows a list of tips under a banner that animates out while scrolling down and back while
 * scrolling up. The host sets games, title_txt and banner_id before the activity is created;
 * onActivityCreated then sets the title, builds the banner and its top padding, loads the
 * animations and fills the list. initBanners must come before initList because the adapter takes
 * padding_top. hide and show share isHidden so repeated scroll callbacks start each animation once
 * per change of direction, and both do nothing when no banner was built.
 */
package com.lorvebex.alphasharkbettingtips.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvebex.alphasharkbettingtips.R;
import com.lorvebex.sdk.helpers.AppUtils;
import com.lorvebex.sdk.helpers.smartbanners.SmartBannerView;
import com.lorvebex.sdk.singleton.GlobalSingleton;
import com.lorvebex.sdk.storage.Tip;
import com.lorvebex.sdk.ui.ObsevableListView;
import com.lorvebex.sdk.ui.base.BaseFragment;

import java.util.ArrayList;

public class GamesFragment extends BaseFragment
{

    /**
     * A null title is shown as empty text.
     */
    public String title_txt = "";
    /**
     * Tips supplied by the host; initList passes them through the sorting and marking helpers
     * before the adapter sees them.
     */
    public ArrayList<Tip> games;
    ObsevableListView list;

    SmartBannerView banner;
    /**
     * Key into GlobalSingleton.smartBannersMap selecting this fragment's banner settings.
     */
    public int banner_id;
    /**
     * Top gap in px for the first list row, set by initBanners and read by initList; starts at 0.
     */
    int padding_top = 0;

    /**
     * True after hide started the out animation, false after show; keeps a scroll callback from
     * restarting the same animation.
     */
    public boolean isHidden = false;

    Animation animDown;
    Animation animUp;


    public GamesFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        rootView = inflater.inflate(R.layout.fragment_games, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        initTitle();
        initBanners();
        initAnimations();
        initList();
    }


    private void initList()
    {

        // Looked up on every setup, because a recreated view brings a new list view.
        list = rootView.findViewById(R.id.list);
        list.resetCountObservableFix();


        // Each helper's result replaces sorted, so the adapter gets the list after sorting,
        // optional rate marking and setNoGamesToday, in that order; GamesAdapter shows its rate
        // prompt for tips whose rate is "3".
        ArrayList<Tip> sorted = AppUtils.sortbySports_StartHour(games);

        // set rate3 for last game today

        if(GlobalSingleton.rateCoveringGamesEnabled())
        {
            sorted = GlobalSingleton.setRate3ForLastGameToday(sorted);
        }

        sorted = AppUtils.setNoGamesToday(sorted);

        // Resource 0 is passed because GamesAdapter inflates cell_game itself and never uses the
        // ArrayAdapter resource.
        GamesAdapter adapter = new GamesAdapter(padding_top, GlobalSingleton.getInstance().getActivity(), 0, sorted);
        list.setAdapter(adapter);


        // Scrolling up brings the banner back; scrolling down hides it.
        list.setListeners(new ObsevableListView.OnScrollStateChanged()
        {
            @Override
            public void onScrolledUp()
            {
                show();
            }

            @Override
            public void onScrolledDown()
            {
                hide();
            }
        });
    }

    private void initTitle()
    {
        if (rootView == null)
        {
            return;
        }
        TextView tx = rootView.findViewById(R.id.title);
        if (tx != null)
        {
            if (title_txt != null)
            {
                tx.setText(title_txt);
            } else
            {
                tx.setText("");
            }
        }
    }


    private void initBanners()
    {

        if (rootView == null)
        {
            return;
        }
        // Each early return leaves banner null, which hide and show check before animating.
        if (GlobalSingleton.smartBannersMap == null)
        {
            return;
        }
        RelativeLayout cont = rootView.findViewById(R.id.cont_banner);
        if (cont == null)
        {
            return;
        }

        banner = SmartBannerView.buildBannerWithSettings(GlobalSingleton.getInstance().getActivity(), GlobalSingleton.smartBannersMap.get(banner_id), cont);

        try
        {
            // A NullPointerException from the padding helper falls back to 0, so the first row
            // gets no gap.
            padding_top = AppUtils.calculateListPaddingTop_PX_BasedOnBannerRatioMargins_DP(banner, GlobalSingleton.getInstance().getActivity());
        }catch (NullPointerException e)
        {
            padding_top = 0;
        }




    }

    /**
     * Listeners assume banner is non-null; hide and show start them only when initBanners built a
     * banner.
     */
    private void initAnimations()
    {
        animDown = AnimationUtils.loadAnimation(GlobalSingleton.getInstance().getActivity(), R.anim.go_down);
        animUp = AnimationUtils.loadAnimation(GlobalSingleton.getInstance().getActivity(), R.anim.go_up);


        // The show animation makes the banner visible as it starts so it can be seen moving in;
        // the hide animation sets it GONE once it ends.
        animDown.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                banner.getView().setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });

        animUp.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                banner.getView().setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });

    }

    public void hide()
    {
        if (isHidden || banner == null)
        {
            return;
        }
        // Cancels a running animation so a quick change of direction starts the new one at once.
        banner.getView().clearAnimation();
        banner.getView().startAnimation(animUp);

        isHidden = true;
    }

    public void show()
    {
        if (!isHidden || banner == null)
        {
            return;
        }

        banner.getView().clearAnimation();
        banner.getView().startAnimation(animDown);
        isHidden = false;
    }


}
