/*
 * Shows tips as a stack of freshly inflated cell_game views inside a ScrollView, with an optional
 * combined odd and a banner below them. onActivityCreated builds the cells, shows combined_odd,
 * then sets the title; initCombinedOdd must follow initContent because a no-games list changes
 * combined_odd to "-". After the first layout pass, a one-shot listener builds the banner and
 * stretches its container to fill the height left under the cells, using getCellSizeDp's estimate
 * of how tall the cells are.
 */
package com.lorvebex.alphasharkbettingtips.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorvebex.alphasharkbettingtips.R;
import com.lorvebex.sdk.helpers.AppUtils;
import com.lorvebex.sdk.helpers.smartbanners.SmartBannerView;
import com.lorvebex.sdk.singleton.GlobalSingleton;
import com.lorvebex.sdk.storage.Tip;
import com.lorvebex.sdk.ui.base.BaseFragment;

import java.util.ArrayList;

public class GamesFragmentSimple extends BaseFragment
{

    /**
     * A null title is shown as empty text.
     */
    public String title_txt = "";
    public ArrayList<Tip> games;
    LinearLayout parent_content;

    SmartBannerView banner;
    public int banner_id;
    int padding_top = 0;


    /**
     * Shown in comb_odd unless it equals "0", compared ignoring case; the host may set it, and
     * initContent sets "-" for a no-games list.
     */
    public String combined_odd = "0";

    public GamesFragmentSimple()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        rootView = inflater.inflate(R.layout.fragment_games_simple, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        initContent();
        initFooter();
        initCombinedOdd();
        initTitle();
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


    private void initContent()
    {

        parent_content = rootView.findViewById(R.id.parent_content);

        // The helper's result replaces games, so the cells and the later height estimate use the
        // same list.
        games = AppUtils.setNoGamesToday(games);

        // When the first item is a placeholder with a null title, the list is cut to that single
        // item and the combined odd shows "-"; clear then add keeps the same list object.
        if (games.size() > 0 && games.get(0).title == null)
        {
            Tip firstCell = games.get(0);
            games.clear();
            games.add(firstCell);

            combined_odd = "-";
        }

        // Only the first cell may show its date header; later game cells hide theirs even when
        // their date differs.
        boolean isFirst = true;
        for (Tip game : games)
        {
            View v = get_content(game, isFirst);
            parent_content.addView(v);
            isFirst = false;
        }

        ScrollView scroll = rootView.findViewById(R.id.list);
        // The listener removes itself on its first call, so the banner is built and sized once,
        // after the ScrollView has a measured height; the removal method was renamed at
        // JELLY_BEAN.
        scroll.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                        {
                            scroll.getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                        } else
                        {
                            scroll.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        }

                        int listHeight = scroll.getMeasuredHeight();

                        int cellSize_dp = getCellSizeDp(games);
                        // SET BANNER HEIGHT = DIFFERENCE FROM CELL AND LIST SIZE
                        RelativeLayout cont_par_banner = rootView.findViewById(R.id.cont_parent_banner);
                        RelativeLayout cont = rootView.findViewById(R.id.cont_banner);
                        banner = SmartBannerView.buildBannerWithSettings(GlobalSingleton.getInstance().getActivity(), GlobalSingleton.smartBannersMap.get(banner_id), cont);

                        // padding only decides whether the container is enlarged; the new height
                        // subtracts only cellSize.
                        int padding = AppUtils.calculateListPaddingTop_PX_BasedOnBannerRatioMargins_DP(banner, getBaseActivity());
                        int cellSize = (int) AppUtils.convertDpToPixel(cellSize_dp, getBaseActivity());

                        // Example: two game cells give 45 + 120 + 120 = 285 dp, 570 px at density
                        // 2; with listHeight 1600 and padding 200, 770 is less than 1600, so the
                        // container gets 1600 - 570 = 1030 px. Otherwise its height is left as it
                        // was.
                        if (padding + cellSize < listHeight)
                        {
                            // The cast requires cont_parent_banner's parent to be a LinearLayout.
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cont_par_banner.getLayoutParams();
                            params.height = listHeight - cellSize;
                            cont_par_banner.setLayoutParams(params);
                        }
                    }
                });
    }

    private void initCombinedOdd()
    {
        // Any value other than "0", including "-", reveals parent_comb_odd; with "0" it keeps its
        // layout visibility.
        if (!combined_odd.equalsIgnoreCase("0"))
        {
            TextView tx = rootView.findViewById(R.id.comb_odd);
            View v = rootView.findViewById(R.id.parent_comb_odd);
            tx.setText(combined_odd);
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Estimates the cells' total height in dp: 45 base plus 80 per placeholder and 120 per game,
     * e.g. one placeholder gives 125.
     */
    private int getCellSizeDp(ArrayList<Tip> games)
    {
        int size = 45;
        for (Tip game : games)
        {
            if (game.title == null)
            {
                size += 80;
            } else
            {
                size += 120;
            }
        }
        return size;
    }

    /**
     * Inflates a fresh cell per tip with no recycling; unlike GamesAdapter it shows the prediction
     * unmasked and the score as getScoreUpper alone.
     */
    private View get_content(Tip tip, boolean isFirst)
    {
        View convertView = View.inflate(getContext(), R.layout.cell_game, null);

        TextView tx_date = convertView.findViewById(R.id.tx_date);
        TextView tx_date_top = convertView.findViewById(R.id.tx_date_top);

        View parent_no_games = convertView.findViewById(R.id.parent_no_games);
        View parent_games = convertView.findViewById(R.id.parent_games);

        // A null-title placeholder gets only its upper-cased date and the no-games layout.
        if (tip.title == null)
        {
            tx_date_top.setText(tip.formattedTime.toUpperCase());
            tx_date_top.setVisibility(View.VISIBLE);
            tx_date.setVisibility(View.GONE);
            parent_no_games.setVisibility(View.VISIBLE);
            parent_games.setVisibility(View.GONE);
            return convertView;
        }
        if (isFirst)
        {
            tx_date.setVisibility(View.VISIBLE);

        } else
        {
            tx_date.setVisibility(View.GONE);

        }

        tx_date.setText(tip.formattedTime.toUpperCase());
        tx_date_top.setVisibility(View.GONE);
        parent_no_games.setVisibility(View.GONE);
        parent_games.setVisibility(View.VISIBLE);

        TextView tx_league = convertView.findViewById(R.id.league);
        TextView tx_team_1 = convertView.findViewById(R.id.team_1);
        TextView tx_team_2 = convertView.findViewById(R.id.team_2);
        TextView tx_score_1 = convertView.findViewById(R.id.score_1);
        TextView tx_prediction = convertView.findViewById(R.id.prediction);
        TextView odd = convertView.findViewById(R.id.odd);
        ImageView statusImg = convertView.findViewById(R.id.img_status);

        odd.setText(tip.odd);

        tx_prediction.setText(tip.prediction);

        try
        {
            // As in GamesAdapter, "A-B" gives team 1 "A" and team 2 "B", and errors are swallowed.
            tx_team_1.setText(tip.title.split("-")[0]);
            tx_team_2.setText(tip.title.split("-")[1]);
        } catch (Exception e)
        {
        }

        try
        {
            // League, three spaces and the text after the first space of time.
            tx_league.setText(tip.league + "   " + tip.time.split(" ")[1]);
        } catch (Exception e)
        {
        }

        try
        {
            tx_score_1.setText(tip.getScoreUpper());
        } catch (Exception e)
        {
        }

        String win = tip.win;

        // is push
        if (tip.odd.toLowerCase().contains("push"))
        {
            tip.win = "2";
        }

        int status = -1;
        try
        {
            status = Integer.parseInt(win);
        } catch (Exception ignored)
        {
        }

        return convertView;
    }


    private void initBanners()
    {

        RelativeLayout cont = rootView.findViewById(R.id.cont_banner);
        if (GlobalSingleton.smartBannersMap == null)
        {
            return;
        }
        banner = SmartBannerView.buildBannerWithSettings(GlobalSingleton.getInstance().getActivity(), GlobalSingleton.smartBannersMap.get(banner_id), cont);
        padding_top = AppUtils.calculateListPaddingTop_PX_BasedOnBannerRatioMargins_DP(banner, getBaseActivity());
    }

    private void initFooter()
    {

    }

}
