/*
 * Shows the day's VIP tips in a list and lets the user unlock them with account credits. At start
 * it reads a stored token: without one it shows the logged-out header and builds the list at once.
 * With a token it posts a "checkin" request and builds the list when the reply arrives. Purchases
 * pass through buyGamesConfirmDialog and then buyGames, which posts a "consume" request and
 * re-applies unlocked ids from the returned user. Lock state lives on the shared Tip objects in
 * games, so each refresh flips flags in place and asks the adapter to redraw.
 */
package com.lorvebex.alphasharkbettingtips.ui.vip;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorvebex.alphasharkbettingtips.R;
import com.lorvebex.alphasharkbettingtips.ui.GamesAdapter;
import com.lorvebex.alphasharkbettingtips.ui.TextFragment;
import com.lorvebex.alphasharkbettingtips.ui.vip.account.LoginSignupFragment;
import com.lorvebex.alphasharkbettingtips.ui.vip.account.MyAccountFragment;
import com.lorvebex.sdk.helpers.AppUtils;
import com.lorvebex.sdk.singleton.GlobalSingleton;
import com.lorvebex.sdk.storage.AccountRefreshEvent;
import com.lorvebex.sdk.storage.Tip;
import com.lorvebex.sdk.storage.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GamesFragmentVIP extends BaseVipFragment {

    /**
     * Assigned by whoever creates the fragment; initList and refreshGamesWithTransactions read it
     * and change its elements' lock state in place.
     */
    public ArrayList<Tip> games;
    ListView list;
    TextView txt_hello;
    TextView txt_user;
    TextView txt_credits;
    TextView bt1;
    TextView bt2;
    TextView bt3;
    TextView bt4;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_games_vip, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Header views are bound first because initUser's logged-out path writes to them
        // immediately. The checkin path only touches views once its network reply comes back.
        initHeaderElements();
        initUser();
        initActions();
    }

    private void initHeaderElements()
    {
        txt_hello = rootView.findViewById(R.id.txt_hello);
        txt_user = rootView.findViewById(R.id.txt_user);
        txt_credits = rootView.findViewById(R.id.txt_credits);
    }
    /**
     * The credits line puts the credit count and the text from getExpirationDateString on two
     * lines.
     */
    private void setInterfaceLoggedIn(User u)
    {
        txt_hello.setText("Hello  ");
        txt_user.setText(u.username);
        txt_credits.setText(u.credits+" OnPoint HTFT Credits\n"+u.getExpirationDateString());
    }
    private void setInterfaceLoggedOut()
    {
        txt_hello.setText("");
        txt_user.setText("");
        txt_credits.setText("Not logged in\n");
    }



    private void initActions()
    {
        bt1 = rootView.findViewById(R.id.bt1);
        bt2 = rootView.findViewById(R.id.bt2);
        bt3 = rootView.findViewById(R.id.bt3);
        bt4 = rootView.findViewById(R.id.bt4);

        // Offers to unlock every still-locked tip at once and does nothing while games is unset.
        // Buying needs both a stored token and a currentUser loaded from the server; otherwise the
        // login screen opens instead.
        bt1.setOnClickListener((v) ->
        {
            if (games == null) {
                return;
            }
            ArrayList<Tip> lockedGames = new ArrayList<>();

            for (Tip tip : games) {
                if (tip.isObfuscated()) {
                    lockedGames.add(tip);
                }
            }

            if (lockedGames.size() > 0) {

                SharedPreferences prefs = getActivity().getSharedPreferences("fgwr4t6566678w", Activity.MODE_PRIVATE);
                String token = prefs.getString("token", null);

                if (token == null || currentUser == null) {
                    LoginSignupFragment loginSignupFragment = new LoginSignupFragment();
                    loginSignupFragment.islogin = true;
                    addFragmentWithTag(loginSignupFragment, "VIP_LOGIN", GlobalSingleton.getInstance().getActivity());
                } else {
                    buyGamesConfirmDialog(lockedGames, false);
                }
            } else {
                showToastRelease("No games can be bought today!");
            }
        });

        // Without a token, login opens with redirectCredits set, so the login flow knows to
        // continue to credits. onMessageEvent then opens PricesFragment when the resulting event
        // asks for it.
        bt2.setOnClickListener((v) ->
        {
            SharedPreferences prefs = getActivity().getSharedPreferences("fgwr4t6566678w", Activity.MODE_PRIVATE);
            String token  = prefs.getString("token", null);

            if(token==null)
            {
                LoginSignupFragment loginSignupFragment = new LoginSignupFragment();
                loginSignupFragment.islogin = true;
                loginSignupFragment.redirectCredits = true;
                addFragmentWithTag(loginSignupFragment, "VIP_LOGIN", GlobalSingleton.getInstance().getActivity());
            }else {
                addFragmentWithTag(new PricesFragment(), "APP_PRICES_VIP", GlobalSingleton.getInstance().getActivity());
            }
        });

        bt3.setOnClickListener((v) ->
        {
            // url and title must be set before the fragment is added, because TextFragment reads
            // them when its activity is created.
            TextFragment textFragment = new TextFragment();
            textFragment.url = "http://vip-tips.example/syndicate/onpointtwo/static/vip.html";
            textFragment.title = "VIP Info";
            addFragmentWithTag(textFragment, "VIP_TX", GlobalSingleton.getInstance().getActivity());

        });
        refreshLoginAccBtn();
    }

    /**
     * Sets bt4 from the current token: no token gives a Login button that opens the login screen,
     * and a token gives My Account. It is called from initActions and again after every
     * AccountRefreshEvent, each time replacing the previous listener and label.
     */
    private void refreshLoginAccBtn()
    {
        SharedPreferences prefs = getActivity().getSharedPreferences("fgwr4t6566678w", Activity.MODE_PRIVATE);
        String token  = prefs.getString("token", null);

        if(token==null)
        {
            bt4.setOnClickListener((v) -> {
                LoginSignupFragment loginSignupFragment = new LoginSignupFragment();
                loginSignupFragment.islogin = true;
                addFragmentWithTag(loginSignupFragment,"VIP_LOGIN",GlobalSingleton.getInstance().getActivity());
            });
            bt4.setText("Login");
        }else {
            bt4.setOnClickListener((v) -> {
                addFragmentWithTag(new MyAccountFragment(),"VIP_ACC",GlobalSingleton.getInstance().getActivity());
            });
            bt4.setText("My Account");
        }
    }


    /**
     * The adapter wraps the list that comes back from AppUtils sorting and setNoGamesToday. Click
     * positions index into that same tips list, so they match the rows shown rather than positions
     * in games.
     */
    private void initList()
    {
        list = rootView.findViewById(R.id.list);

        ArrayList<Tip> sorted = AppUtils.sortbySports_StartHour(games);
        ArrayList<Tip> tips = AppUtils.setNoGamesToday(sorted);

        GamesAdapter adapter = new GamesAdapter(0, GlobalSingleton.getInstance().getActivity() , 0, tips);
        list.setAdapter(adapter);
        list.setOnItemClickListener((adapterView, view, i, l) -> {

            Tip tip = tips.get(i);

            // Only priced rows start a purchase, and free rows ignore the tap. With a token but no
            // currentUser yet, for example while checkin is pending or after it failed, the tap
            // does nothing.
            if (tip.price > 0) {
                SharedPreferences prefs = GlobalSingleton.getInstance().getActivity().getSharedPreferences("fgwr4t6566678w", Activity.MODE_PRIVATE);
                String token = prefs.getString("token", null);

                if (token == null) {
                    LoginSignupFragment loginSignupFragment = new LoginSignupFragment();
                    loginSignupFragment.islogin = true;
                    addFragmentWithTag(loginSignupFragment, "VIP_LOGIN", GlobalSingleton.getInstance().getActivity());
                } else {
                    if (currentUser != null) {
                        ArrayList<Tip> gamesToBuy = new ArrayList<>();
                        gamesToBuy.add(tip);
                        buyGamesConfirmDialog(gamesToBuy, true);
                    }
                }
            }
        });
    }

    /**
     * The preference key comes from the mode, so single-row buys and bulk buys each remember their
     * own skip choice. For example, bt1 with exactly one locked tip passes singleGame false. That
     * gives key "buy5game" and title "Unlock Games", but the one-game wording, because the list
     * size is 1.
     */
    private void buyGamesConfirmDialog(ArrayList<Tip> gamesToBuy, boolean singleGame)
    {
        String type;

        if(singleGame) type = "buy1game";
        else type = "buy5game";

        // the user may have chosen to skip this confirmation
        boolean skipConfirmation = getContext().getSharedPreferences("fgwr4t6566678w",Activity.MODE_PRIVATE).getBoolean(type, false);

        if(skipConfirmation)
        {
            buyGames(gamesToBuy);
        }else{

            // Any exception while building the dialog is caught and ignored, in which case no
            // dialog appears and nothing is bought.
            try {

                LayoutInflater inflater = LayoutInflater.from(getContext());
                View view = inflater.inflate(R.layout.z_sy_unlock_popup_w, null);

                AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                alert.setView(view);

                Dialog dialog = alert.create();

                dialog.setCancelable(true);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                CheckBox ch = view.findViewById(R.id.checkbox);
                // The checkbox saves its state under the key on every toggle, so the skip choice
                // sticks even if the user then presses later.
                ch.setOnCheckedChangeListener((v, b) ->
                {
                    getContext().getSharedPreferences("fgwr4t6566678w",Activity.MODE_PRIVATE).edit().putBoolean(type,b).apply();
                });


                TextView tvTitle = view.findViewById(R.id.title);
                tvTitle.setText("Unlock Games");
                if(singleGame) tvTitle.setText("Unlock Game");
                TextView tvText = view.findViewById(R.id.text);
                if(gamesToBuy.size()==1) {
                    tvText.setText("Are you sure you want to unlock this game for "+gamesToBuy.get(0).price+" credit?");
                }
                else tvText.setText(getGamesBuyMessage(gamesToBuy));


                view.findViewById(R.id.btn_later).setOnClickListener((v) ->
                {
                    dialog.cancel();
                });

                // Submit starts the purchase first and then closes the dialog; later only closes
                // it.
                view.findViewById(R.id.btn_submit).setOnClickListener((v) ->
                {
                    buyGames(gamesToBuy);
                    dialog.cancel();
                });

                dialog.show();
            }catch (Exception e){}
        }
    }

    /**
     * Sends one "consume" request for the given tips. The body is a JSON object holding the token,
     * the function name and a game_ids array of {id, price} entries, sent as the form field
     * "data". For example, tips priced 1, 2 and 0 give two entries and a total of 3. A user
     * holding 2 credits then gets the not-enough-credits toast and the prices screen, and no
     * request is sent.
     */
    private void buyGames(ArrayList<Tip> gamesToBuy)//buy single or buy all games
    {
        FragmentActivity activity2 = getActivity();
        SharedPreferences prefs = activity2.getSharedPreferences("fgwr4t6566678w", Activity.MODE_PRIVATE);
        String tokian  = prefs.getString("token", null);

        JSONObject dataJSON = new JSONObject();

        int total = 0;
        try {

            dataJSON.put("token", tokian);
            dataJSON.put("function", "consume");

            JSONArray gamae = new JSONArray();

            for(Tip ts : gamesToBuy)
            {
                if (ts.price > 0) {
                    JSONObject bielebiedele = new JSONObject();
                    bielebiedele.put("id", ts.ref_match_id);
                    bielebiedele.put("price", ts.price);
                    total += ts.price;

                    gamae.put(bielebiedele);
                }
            }

            dataJSON.put("game_ids", gamae);

        }catch (Exception e){}


        // The balance check runs before the expiry check, so a user who is both short and expired
        // sees only the not-enough message.
        if(currentUser.credits < total)
        {
            Toast.makeText(getActivity(),"You don't have enough credits",Toast.LENGTH_LONG).show();
            addFragmentWithTag(new PricesFragment(), "APP_PRICES_VIP", GlobalSingleton.getInstance().getActivity());
            return;
        }
        if(!currentUser.creditsValid())
        {
            addFragmentWithTag(new PricesFragment(), "APP_PRICES_VIP", GlobalSingleton.getInstance().getActivity());
            Toast.makeText(getActivity(),"Your credits are expired",Toast.LENGTH_LONG).show();
            return;
        }

        String data = dataJSON.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://vip-host.example/syndicate/onpointtwo/vip_api.php",
                response ->
                {
                    try {
                        JSONObject js = new JSONObject(response);

                        int staterr = js.getInt("status_code");


                        // On status 200 the reply's user replaces currentUser, and its
                        // transactions decide which tips unlock, so an unlock appears only after
                        // the server confirms it. Any other status shows a generic error and
                        // leaves lock state as it was.
                        if( staterr == 200)
                        {
                            Gson gson1 = new GsonBuilder().create();
                            User usar = gson1.fromJson(js.getJSONObject("user").toString(), User.class);

                            if(usar != null)
                            {
                                currentUser = usar;
                                refreshGamesWithTransactions(usar.transactions);
                                setInterfaceLoggedIn(usar);
                            }
                        }else{
                            showToastRelease("Server error");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToastRelease("Service temporary unavailable. Please try again Later.");
                    }
                },
                error ->
                {
                    showToastRelease("Service temporary unavailable. Please try again Later.");
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("data", data);
                return params;
            }
        };

        // Volley delivers both callbacks on the main thread, which is why they can update views
        // and show toasts directly.
        RequestQueue requestQueue = GlobalSingleton.getInstance().getRequestQueue(GlobalSingleton.getInstance().getActivity());
        requestQueue.add(stringRequest);
    }


    /**
     * Builds the bulk confirmation text: a headline with the summed price of priced tips, then one
     * line per sport with a nonzero count. Lines follow a fixed sport order and use the singular
     * for 1 and the plural above. For example, two football tips at 1 credit and one tennis tip at
     * 2 give "…for 4 credits?" followed by "2 Football games" and "1 Tennis game".
     */
    private String getGamesBuyMessage(ArrayList<Tip> gamesToBuy)
    {
        int total = 0;

        // games counted per sport id, unknown ids count as "other"
        int[] numbers = new int[150];
        for(int i=0;i<150;i++) numbers[i] = 0;


        for(Tip tip : gamesToBuy)
        {
            if (tip.price > 0)
            {
                total += tip.price;
                try
                {
                    // A sport above TYPE_SNOOKER that lies outside the TYPE_BADMINTON to
                    // TYPE_DARTS range is counted as TYPE_UNKNOWN. A sport index outside the array
                    // throws, is caught, and also counts as TYPE_UNKNOWN.
                    numbers[tip.sport > Tip.TYPE_SNOOKER && (tip.sport < Tip.TYPE_BADMINTON || tip.sport > Tip.TYPE_DARTS) ? Tip.TYPE_UNKNOWN : tip.sport]++;
                }catch (Exception e){
                    numbers[Tip.TYPE_UNKNOWN]++;
                }
            }
        }


        String message = "Are you sure you want to unlock all games today for "+total+" credits?";

        String games = "\n    Games List:";

        if(numbers[Tip.TYPE_FOOTBALL]==1) games += "\n         - "+numbers[Tip.TYPE_FOOTBALL]+" Football game";
        if(numbers[Tip.TYPE_FOOTBALL]>1) games +=  "\n         - "+numbers[Tip.TYPE_FOOTBALL]+" Football games";
        if(numbers[Tip.TYPE_TENNIS]==1) games += "\n         - "+numbers[Tip.TYPE_TENNIS]+" Tennis game";
        if(numbers[Tip.TYPE_TENNIS]>1) games +=  "\n         - "+numbers[Tip.TYPE_TENNIS]+" Tennis games";
        if(numbers[Tip.TYPE_BASKET]==1) games += "\n         - "+numbers[Tip.TYPE_BASKET]+" Basketball game";
        if(numbers[Tip.TYPE_BASKET]>1) games +=  "\n         - "+numbers[Tip.TYPE_BASKET]+" Basketball games";
        if(numbers[Tip.TYPE_HOCKEY]==1) games += "\n         - "+numbers[Tip.TYPE_HOCKEY]+" Hockey game";
        if(numbers[Tip.TYPE_HOCKEY]>1) games +=  "\n         - "+numbers[Tip.TYPE_HOCKEY]+" Hockey games";
        if(numbers[Tip.TYPE_HANDBALL]==1) games += "\n         - "+numbers[Tip.TYPE_HANDBALL]+" Handball game";
        if(numbers[Tip.TYPE_HANDBALL]>1) games +=  "\n         - "+numbers[Tip.TYPE_HANDBALL]+" Handball games";
        if(numbers[Tip.TYPE_VOLLEY]==1) games += "\n         - "+numbers[Tip.TYPE_VOLLEY]+" Volley game";
        if(numbers[Tip.TYPE_VOLLEY]>1) games +=  "\n         - "+numbers[Tip.TYPE_VOLLEY]+" Volley games";
        if(numbers[Tip.TYPE_BASEBALL]==1) games += "\n         - "+numbers[Tip.TYPE_BASEBALL]+" Baseball game";
        if(numbers[Tip.TYPE_BASEBALL]>1) games +=  "\n         - "+numbers[Tip.TYPE_BASEBALL]+" Baseball games";

        if(numbers[Tip.TYPE_SNOOKER]==1) games += "\n         - "+numbers[Tip.TYPE_SNOOKER]+" Snooker game";
        if(numbers[Tip.TYPE_SNOOKER]>1) games +=  "\n         - "+numbers[Tip.TYPE_SNOOKER]+" Snooker games";
        if(numbers[Tip.TYPE_BADMINTON]==1) games += "\n         - "+numbers[Tip.TYPE_BADMINTON]+" Badminton game";
        if(numbers[Tip.TYPE_BADMINTON]>1) games +=  "\n         - "+numbers[Tip.TYPE_BADMINTON]+" Badminton games";
        if(numbers[Tip.TYPE_TABLETENNIS]==1) games += "\n         - "+numbers[Tip.TYPE_TABLETENNIS]+" Table Tennis game";
        if(numbers[Tip.TYPE_TABLETENNIS]>1) games +=  "\n         - "+numbers[Tip.TYPE_TABLETENNIS]+" Table Tennis games";
        if(numbers[Tip.TYPE_ESPORTS]==1) games += "\n         - "+numbers[Tip.TYPE_ESPORTS]+" eSports game";
        if(numbers[Tip.TYPE_ESPORTS]>1) games +=  "\n         - "+numbers[Tip.TYPE_ESPORTS]+" eSports games";
        if(numbers[Tip.TYPE_DARTS]==1) games += "\n         - "+numbers[Tip.TYPE_DARTS]+" Darts game";
        if(numbers[Tip.TYPE_DARTS]>1) games +=  "\n         - "+numbers[Tip.TYPE_DARTS]+" Darts games";
        if(numbers[Tip.TYPE_UNKNOWN]==1) games += "\n         - "+numbers[Tip.TYPE_UNKNOWN]+" Other game";
        if(numbers[Tip.TYPE_UNKNOWN]>1) games +=  "\n         - "+numbers[Tip.TYPE_UNKNOWN]+" Other games";

        message += games;

        return message;
    }


    /**
     * Redraws rows after Tip lock flags change in place. Until initList sets an adapter there is
     * none, so the call does nothing; that is the case for the first refresh made during initUser.
     */
    public void refreshList()
    {
        if(list == null)
        {
            list = rootView.findViewById(R.id.list);
        }

        ArrayAdapter<Tip> adapter = (ArrayAdapter<Tip>) list.getAdapter();
        if(adapter != null) adapter.notifyDataSetChanged();
    }


    /**
     * Set from an AccountRefreshEvent or a consume reply and null until one arrives. The bt1 and
     * row-click paths require it before offering a purchase, and buyGames reads its credits.
     */
    private User currentUser = null;

    /**
     * Removes any login screen, updates the header and lock state, and re-labels bt4. A null user
     * relocks every tip by passing an empty id array.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AccountRefreshEvent event)
    {
         clearFragmentByTag("VIP_LOGIN");

        if (event.getUser() == null)
        {
            setInterfaceLoggedOut();
            refreshGamesWithTransactions(new long[0]);
        }else{
            currentUser = event.getUser();
            setInterfaceLoggedIn(event.getUser());
            refreshGamesWithTransactions(event.getUser().transactions);
        }
        refreshLoginAccBtn();

        // The prices screen is posted to a Handler with a 100 ms delay, so it is added after this
        // handler has finished rather than inside it.
        if(event.willRedirectToCredits())
            new Handler().postDelayed(() -> addFragmentWithTag(new PricesFragment(), "APP_PRICES_VIP", GlobalSingleton.getInstance().getActivity()), 100);
    }

    private void initUser()
    {
        SharedPreferences prefs = getActivity().getSharedPreferences("fgwr4t6566678w", Activity.MODE_PRIVATE);
        String token  = prefs.getString("token", null);

        if(token==null)
        {
            setInterfaceLoggedOut();
            // The empty array relocks every tip, so no earlier unlock is shown while logged out.
            refreshGamesWithTransactions(new long[]{});
            initList();
        }else{
            startDownload();
        }
    }



    /**
     * Posts a "checkin" request with the stored token and shows the loading state until a reply or
     * error arrives.
     */
    private void startDownload()
    {
        Activity activity = getActivity();
        SharedPreferences prefs = activity.getSharedPreferences("fgwr4t6566678w", Activity.MODE_PRIVATE);
        String token  = prefs.getString("token", null);


        JSONObject dataJSON = new JSONObject();
        try {

            dataJSON.put("token", token);
            dataJSON.put("function", "checkin");


        }catch (Exception e)
        {

        }

        String data = dataJSON.toString();

        showLoading();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://vip-host.example/syndicate/onpointtwo/vip_api.php",
                response ->
                {
                    try {
                        JSONObject js = new JSONObject(response);

                        // A reply without status_code skips both branches but still reaches
                        // initList. A non-200 reply shows the server's message field and also
                        // builds the list, with lock state untouched. A network error hides the
                        // loading state without calling initList.
                        if (js.has("status_code")) {
                            if( js.getInt("status_code") == 200)
                            {
                                Gson gson = new GsonBuilder().create();
                                User user = gson.fromJson(js.getJSONObject("user").toString(), User.class);

                                if(user != null)
                                {
                                    // Unlocks are applied before initList, so the new adapter
                                    // shows the right state at once. The event then carries the
                                    // same user to subscribers such as onMessageEvent, which fills
                                    // the header and currentUser.
                                    refreshGamesWithTransactions(user.transactions);
                                }

                                EventBus.getDefault().post(new AccountRefreshEvent(user,false));
                            }else{
                                Toast.makeText(getActivity(),js.getString("message"),Toast.LENGTH_LONG).show();
                            }
                        }
                        initList();
                    } catch (JSONException e) {
                        Toast.makeText(getActivity(),"Service temporary unavailable. Please try again Later.",Toast.LENGTH_LONG).show();
                    }
                    hideLoading();
                },
                error ->
                {
                    hideLoading();
                    Toast.makeText(getActivity(),"Service temporary unavailable. Please try again Later.",Toast.LENGTH_LONG).show();
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("data", data);
                return params;
            }
        };

        RequestQueue requestQueue = GlobalSingleton.getInstance().getRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }

    /**
     * Works in two passes: every tip is locked first, then each tip whose ref_match_id appears in
     * trax is unlocked. The result therefore depends only on trax and not on earlier state. For
     * example, trax {17} leaves only the tip with ref_match_id 17 unlocked, and an empty array
     * locks all of them. Null entries in games are skipped.
     */
    private void refreshGamesWithTransactions(long[] trax)
    {
        for (Tip gg : games) {
            if(gg!=null)
                gg.setLocked();
        }
        for (Tip gg : games) {
          if(gg!=null)
          {
                for (long uLO : trax) {
                    if (uLO == gg.ref_match_id) {
                        gg.setUnlocked();
                    }
                }
          }
        }
        refreshList();
    }




}
