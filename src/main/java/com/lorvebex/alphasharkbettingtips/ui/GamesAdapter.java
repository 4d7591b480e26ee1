/*
 * Binds each Tip to a recycled cell_game row. A Tip with a null title is drawn as a no-games row
 * showing only its upper-cased date; others get a date header, teams, league and time, odd,
 * prediction, score, result badge, a livescore button, an unlock text and an optional rate prompt.
 * Because convertView is reused, every view whose visibility or height depends on the item is set
 * on each bind in both branches. The date header shows only when an item's date token differs from
 * the previous item's, so the result depends on the order of the list given.
 */
package com.lorvebex.alphasharkbettingtips.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvebex.alphasharkbettingtips.R;
import com.lorvebex.sdk.helpers.AppUtils;
import com.lorvebex.sdk.singleton.GlobalSingleton;
import com.lorvebex.sdk.storage.Tip;

import java.util.List;

public class GamesAdapter extends ArrayAdapter<Tip>
{

    /**
     * Extra height in px for the first row's padding_top spacer; 0 or less disables it.
     * GamesFragment passes a value computed from its banner.
     */
    int top_padding_px;


    public GamesAdapter(int top_padding_px, Context context, int resource, List<Tip> objects)
    {
        super(context, resource, objects);
        this.top_padding_px = top_padding_px;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        if (convertView == null)
        {
            convertView = View.inflate(getContext(), R.layout.cell_game, null);
        }

        RelativeLayout padding_top = convertView.findViewById(R.id.padding_top);
        // Other rows are reset to 0 because rows are recycled: with top_padding_px 120, row 0 gets
        // 120 px, and a reused former row 0 shown at position 5 drops back to 0.
        if (top_padding_px > 0 && position == 0)
        {
            setHeightPXForLayer(padding_top, top_padding_px);
        } else
        {
            setHeightPXForLayer(padding_top, 0);

        }

        Tip tip = getItem(position);

        TextView tx_date = convertView.findViewById(R.id.tx_date);
        TextView txt_buy = convertView.findViewById(R.id.txt_buy);
        TextView tx_date_top = convertView.findViewById(R.id.tx_date_top);
        TextView wr = convertView.findViewById(R.id.winrate);
        View parent_no_games = convertView.findViewById(R.id.parent_no_games);
        View parent_games = convertView.findViewById(R.id.parent_games);

        wr.setText(tip.getWinRate());

        // A null title marks a no-games row; returning early works because parent_games, which
        // holds the game-only views, is hidden.
        if (tip.title == null)
        {
            tx_date_top.setText(tip.formattedTime.toUpperCase());
            tx_date_top.setVisibility(View.VISIBLE);
            tx_date.setVisibility(View.GONE);
            parent_no_games.setVisibility(View.VISIBLE);
            parent_games.setVisibility(View.GONE);
            return convertView;
        }
        if (position == 0)
        {
            tx_date.setVisibility(View.VISIBLE);

        } else
        {
            // Compares the text before the first space of time, e.g. "D1 18:00" after "D1 15:00"
            // gives equal tokens, so the header is hidden; a header appears once per run of
            // adjacent same-token items.
            String date_1 = getItem(position).time.split(" ")[0];
            String date_2 = getItem(position - 1).time.split(" ")[0];
            if (date_1.equalsIgnoreCase(date_2))
            {
                tx_date.setVisibility(View.GONE);
            } else
            {
                tx_date.setVisibility(View.VISIBLE);
            }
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

        odd.setText(tip.odd);

        if (!tip.isObfuscated())
            tx_prediction.setText(tip.prediction);
        else
        {
            tx_prediction.setText("      ?      ");
        }


        // A title "A-B" gives team 1 "A" and team 2 "B"; exceptions are swallowed, so a title
        // without "-" still sets team 1 to the whole title and binding goes on.
        try
        {
            tx_team_1.setText(tip.title.split("-")[0]);
            tx_team_2.setText(tip.title.split("-")[1]);
        } catch (Exception e)
        {
        }

        try
        {
            // League, three spaces, then the text after the first space of time, e.g. "L   18:00".
            tx_league.setText(tip.league + "   " + tip.time.split(" ")[1]);
        } catch (Exception e)
        {
        }

        try
        {
            tx_score_1.setText(tip.getScoreUpper() + " : " + tip.getScoreLower());
        } catch (Exception e)
        {
        }

        // is push
        if (tip.odd.toLowerCase().contains("push"))
        {
            // Writes into the list's Tip, so the item keeps status 2 for later binds.
            tip.win = "2";
        }

        // win is read after the push override, so a push shows its badge on the first bind too.
        String win = tip.win;

        // -1 marks a missing or non-numeric win; 1 is won, 0 lost, 2 push, and any other number
        // shows no badge but still hides the livescore button.
        int status = -1;
        try
        {
            status = Integer.parseInt(win);
        } catch (Exception e)
        {
        }

        View won = convertView.findViewById(R.id.won);
        View lost = convertView.findViewById(R.id.lost);
        View push = convertView.findViewById(R.id.push);

        // All badges are hidden first, since a recycled row may still show the previous item's
        // badge.
        won.setVisibility(View.GONE);
        lost.setVisibility(View.GONE);
        push.setVisibility(View.GONE);

        View sofa = convertView.findViewById(R.id.sofa);
        if (status != -1)
        {
            if (status == 1)
                won.setVisibility(View.VISIBLE);
            else if (status == 0)
                lost.setVisibility(View.VISIBLE);
            else if (status == 2)
                push.setVisibility(View.VISIBLE);
            sofa.setVisibility(View.GONE);
        }
        else if (tip.isObfuscated())
        {
            sofa.setVisibility(View.GONE);
        }else
        {
            sofa.setVisibility(View.VISIBLE);
        }

        sofa.setOnClickListener(v -> AppUtils.livescoreAction(GlobalSingleton.getInstance().getActivity()));

        View parent_rombs = convertView.findViewById(R.id.parent_rombs_obf);
        if (tip.isObfuscated())
        {
            parent_rombs.setVisibility(View.VISIBLE);
        } else
        {
            parent_rombs.setVisibility(View.GONE);
        }


        // Login state is whether a "token" string exists in this preferences file; without it the
        // text asks to log in, otherwise it shows the price, e.g. price 3 gives "credits" and 1
        // gives "credit".
        SharedPreferences myPrefs = getContext().getSharedPreferences("fgwr4t6566678w",
                Context.MODE_PRIVATE);
        if (myPrefs.getString("token", null) == null)
        {
            txt_buy.setText("Login in order to unlock VIP games");
        }
        else
        {
            if(tip.price > 1)
            {
                txt_buy.setText("Unlock this match for " + tip.price + " credits");
            }else
            {
                txt_buy.setText("Unlock this match for " + tip.price + " credit");
            }
        }


        // rate us
        View rateView = convertView.findViewById(R.id.rateView);
        // The prompt shows only for tips whose rate is "3" while AppUtils.getDidRate is false;
        // tapping saves the flag, opens rating, then hides the prompt after 5 * 1000 ms.
        if ("3".equalsIgnoreCase(tip.rate) && !AppUtils.getDidRate(getContext()))
        {
                rateView.setVisibility(View.VISIBLE);
                rateView.setOnClickListener(v -> {

                    AppUtils.saveDidRate(getContext());
                    AppUtils.rateUs(getContext());
                    // The click runs on the main thread, so this Handler posts the delayed hide
                    // back to it.
                    Handler handler = new Handler();
                    handler.postDelayed(() ->
                    {
                        try
                        {
                            rateView.setVisibility(View.GONE);
                        }catch (Exception ignored){}
                    }, 5 * 1000);

                });

                // Close only hides the view; no flag is saved, so the prompt returns when the row
                // is bound again.
                rateView.findViewById(R.id.closeRate).setOnClickListener(v -> rateView.setVisibility(View.GONE));
        }else
        {
            rateView.setVisibility(View.GONE);
        }
        // end rate us

        return convertView;
    }

    private void setHeightPXForLayer(RelativeLayout layout, int height)
    {
        // The cast requires padding_top's parent in cell_game to be a LinearLayout; any other
        // parent throws ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
        params.height = height;
        layout.setLayoutParams(params);
    }





}
