/*
 * Shows the ads consent screen: a web view with the terms, a yes/no ads choice stored as the
 * persistent string "npa", and exit and continue buttons. onCreateView inflates the layout into
 * rootView, which onActivityCreated then wires up, so they must run in that order. Each choice
 * click stores "0" for yes or "1" for no, posts a MenuCheckChangeEvent and redraws the marks;
 * onMessageEvent also redraws them on any TermsCheckChangeEvent. Continue records consent under a
 * per-package key, removes the fragment and notifies listeners.
 */
package com.lorvebex.alphasharkbettingtips.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.lorvebex.alphasharkbettingtips.R;
import com.lorvebex.alphasharkbettingtips.events.MenuCheckChangeEvent;
import com.lorvebex.alphasharkbettingtips.events.TermsCheckChangeEvent;
import com.lorvebex.sdk.helpers.AdsConsentWrapper;
import com.lorvebex.sdk.singleton.GlobalSingleton;
import com.lorvebex.sdk.ui.base.BaseFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConsentFragment extends BaseFragment
{
    ImageView img_ads_yes;
    ImageView img_ads_no;

    /**
     * Receives onAdsConsentWasSaved when Continue is tapped; it is called without a null check, so
     * whoever shows this fragment must assign it before then.
     */
    public AdsConsentWrapper.AdsConsentWrapperResponse listeners;

    View parent_notifications;
    View parent_ads_yes;
    View parent_ads_no;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.z_sy_fragment_consent_b, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        initActions();
        initTermsText();
    }

    private void initTermsText()
    {
        WebView web = rootView.findViewById(R.id.web);
        web.loadUrl("http://terms.example/static/tc.html");
    }

    private void initActions()
    {
        // Resets the choice to "0" every time the view is set up, so the screen opens with the yes
        // option marked whatever was stored earlier.
        GlobalSingleton.setStringPersistant("0", "npa", GlobalSingleton.getInstance().getActivity());

        parent_notifications = rootView.findViewById(R.id.parent_notifications);

        parent_ads_no = rootView.findViewById(R.id.parent_ads_no);
        parent_ads_yes = rootView.findViewById(R.id.parent_ads_yes);

        img_ads_no = rootView.findViewById(R.id.img_ads_no);
        img_ads_yes = rootView.findViewById(R.id.img_ads_yes);

        parent_ads_yes.setOnClickListener(v ->
        {
            GlobalSingleton.setStringPersistant("0", "npa", GlobalSingleton.getInstance().getActivity());
            sendGlobalChangeEvent();
            refreshInterface();
        });
        parent_ads_no.setOnClickListener(v ->
        {
            GlobalSingleton.setStringPersistant("1", "npa", GlobalSingleton.getInstance().getActivity());
            sendGlobalChangeEvent();
            refreshInterface();
        });
        refreshInterface();

        // Exit closes the whole host activity without storing consent.
        rootView.findViewById(R.id.bt_exit).setOnClickListener(v -> getActivity().finish());

        rootView.findViewById(R.id.bt_continue).setOnClickListener(v ->
        {
            // The key is "consent" directly followed by the package name with no separator; the
            // fragment is removed before listeners are told.
            GlobalSingleton.setIntPersistant(1, "consent" + GlobalSingleton.getInstance().getActivity().getPackageName(), GlobalSingleton.getInstance().getActivity());
            clearFragmentByTag("FRAGMENT_CONSENT");
            listeners.onAdsConsentWasSaved();
        });
    }

    private void refreshInterface()
    {
        // A missing value defaults to "0", so no stored choice counts as yes; any other value,
        // such as "1", marks no. Exactly one image gets round_black and the other is cleared.
        if ("0".equalsIgnoreCase(GlobalSingleton.getStringPersistant("npa", GlobalSingleton.getInstance().getActivity(), "0")))
        {
            img_ads_yes.setImageResource(R.drawable.round_black);
            img_ads_no.setImageDrawable(null);
        } else
        {
            img_ads_yes.setImageDrawable(null);
            img_ads_no.setImageResource(R.drawable.round_black);
        }
    }

    /**
     * MenuCheckChangeEvent is a TermsCheckChangeEvent, so with EventBus's default event
     * inheritance, subscribers of the parent type such as onMessageEvent receive it too.
     */
    private void sendGlobalChangeEvent()
    {
        EventBus.getDefault().post(new MenuCheckChangeEvent());
    }

    /**
     * Delivered on the main thread because it touches views; fires for TermsCheckChangeEvent and
     * its subclass alike.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TermsCheckChangeEvent event)
    {
        refreshInterface();
    }

}
