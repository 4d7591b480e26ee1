/*
 * Lets the user choose notification and ad preferences and, in the default mode, record consent
 * before moving on to the main menu. Each choice row stores its value, posts a
 * MenuCheckChangeEvent and redraws. Notifications are stored through NotificationHandler and the
 * ad choice as a persisted "npa" string. refreshInterface reads both values back from storage, so
 * the marks show what was saved rather than the last tap. The simple flag selects between
 * settings-screen behaviour and first-run consent behaviour.
 */
package com.lorvebex.alphasharkbettingtips.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvebex.alphasharkbettingtips.MainMenu;
import com.lorvebex.alphasharkbettingtips.R;
import com.lorvebex.alphasharkbettingtips.events.MenuCheckChangeEvent;
import com.lorvebex.alphasharkbettingtips.events.TermsCheckChangeEvent;
import com.lorvebex.sdk.helpers.NotificationHandler;
import com.lorvebex.sdk.singleton.GlobalSingleton;
import com.lorvebex.sdk.ui.base.BaseFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OptionsFragment extends BaseFragment {

    /**
     * Must be set before the fragment is attached, because initActions reads it once. True shows
     * the notification rows and a SAVE button that goes back. False (the default) hides
     * notifications, forces "npa" to "0" and turns the button into the consent-and-continue step.
     */
    public boolean simple = false;

    ImageView img_notif_no;
    ImageView img_notif_yes;
    ImageView img_ads_no;
    ImageView img_ads_yes;

    View parent_notifications;
    View parent_notif_no;
    View parent_notif_yes;
    View parent_ads_no;
    View parent_ads_yes;


    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.z_sy_fragment_options_b, container, false);

        return rootView;
    }


    @Override
    public void onActivityCreated( Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // initActions runs here, after onCreateView, because every lookup in it goes through
        // rootView.
        initActions();
    }


    private void initActions()
    {
        parent_notifications = rootView.findViewById(R.id.parent_notifications);
        parent_notif_no = rootView.findViewById(R.id.parent_notif_no);
        parent_notif_yes = rootView.findViewById(R.id.parent_notif_yes);
        parent_ads_no = rootView.findViewById(R.id.parent_ads_no);
        parent_ads_yes = rootView.findViewById(R.id.parent_ads_yes);

        img_notif_no = rootView.findViewById(R.id.img_notif_no);
        img_notif_yes = rootView.findViewById(R.id.img_notif_yes);
        img_ads_no = rootView.findViewById(R.id.img_ads_no);
        img_ads_yes = rootView.findViewById(R.id.img_ads_yes);

        // Initialised before any listener or refreshInterface runs, since both read and write
        // notification state through NotificationHandler.
        NotificationHandler.init(getBaseActivity());

        parent_notif_yes.setOnClickListener((v) ->
        {
            // Saves the setting locally and then tells the remote side, before the change event
            // and the redraw.
            NotificationHandler.setNotificationsEnabled(true);
            NotificationHandler.refreshNotificationsRemote(true);
            sendGlobalChangeEvent();
            refreshInterface();
        });
        parent_notif_no.setOnClickListener((v) ->
        {
            NotificationHandler.setNotificationsEnabled(false);
            NotificationHandler.refreshNotificationsRemote(false);
            sendGlobalChangeEvent();
            refreshInterface();
        });
        parent_ads_yes.setOnClickListener((v) ->
        {
            // The ad choice is only ever written as "0" (this row) or "1" (the other row), and
            // refreshInterface compares against "0".
            GlobalSingleton.setStringPersistant("0","npa",GlobalSingleton.getInstance().getActivity());
            sendGlobalChangeEvent();
            refreshInterface();
        });
        parent_ads_no.setOnClickListener((v) ->
        {
            GlobalSingleton.setStringPersistant("1","npa",GlobalSingleton.getInstance().getActivity());
            sendGlobalChangeEvent();
            refreshInterface();
        });

        if(simple)
        {
            parent_notifications.setVisibility(View.VISIBLE);
            TextView bt = rootView.findViewById(R.id.bt_continue);
            bt.setText("SAVE");
            bt.setOnClickListener((v) -> {
                GlobalSingleton.getInstance().getActivity().onBackPressed();
            });
        }else{
            // In consent mode "npa" is reset to "0" on every creation, before the first
            // refreshInterface, so the ads-yes row starts marked whatever was stored earlier.
            GlobalSingleton.setStringPersistant("0","npa", GlobalSingleton.getInstance().getActivity());
            parent_notifications.setVisibility(View.GONE);

            // store the consent and move on to the main menu
            rootView.findViewById(R.id.bt_continue).setOnClickListener((v) -> {

                // The consent flag key includes the package name, so each app that uses this code
                // keeps its own flag.
                GlobalSingleton.setIntPersistant(1, "consent" + GlobalSingleton.getInstance().getActivity().getPackageName(),GlobalSingleton.getInstance().getActivity());

                // The terms screen is removed before MainMenu is added, leaving the menu as the
                // visible fragment.
                clearFragmentByTag("FRAGMENT_TERMS");
                addFragmentWithTag(new MainMenu(),"F_MENU",GlobalSingleton.getInstance().getActivity());
            });
        }

        refreshInterface();

    }

    /**
     * Shows each yes/no pair as a radio choice: the selected side gets the round_black drawable
     * and the other side's image is cleared, so exactly one of each pair is marked.
     */
    private void refreshInterface()
    {
        if(NotificationHandler.getNotificationsEnabled())
        {
            img_notif_yes.setImageResource(R.drawable.round_black);
            img_notif_no.setImageDrawable(null);
        }else{
            img_notif_yes.setImageDrawable(null);
            img_notif_no.setImageResource(R.drawable.round_black);
        }


        // A missing "npa" value defaults to "0", so on a fresh install ads-yes is the marked side.
        if("0".equalsIgnoreCase(GlobalSingleton.getStringPersistant("npa",GlobalSingleton.getInstance().getActivity(),"0")))
        {
            img_ads_yes.setImageResource(R.drawable.round_black);
            img_ads_no.setImageDrawable(null);
        }else{
            img_ads_yes.setImageDrawable(null);
            img_ads_no.setImageResource(R.drawable.round_black);
        }
    }

    private void sendGlobalChangeEvent()
    {
        // Posts a MenuCheckChangeEvent on the default EventBus after every choice, so other
        // screens can pick up the new settings.
        EventBus.getDefault().post(new MenuCheckChangeEvent());
    }


    /**
     * Redraws the marks from storage when a TermsCheckChangeEvent arrives on the main thread,
     * keeping them in step with changes made elsewhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TermsCheckChangeEvent event)
    {
        refreshInterface();
    }

}
