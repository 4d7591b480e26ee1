package com.lorvebex.sdk.helpers;

import com.lorvebex.alphasharkbettingtips.ui.ConsentFragment;
import com.lorvebex.sdk.singleton.GlobalSingleton;
import com.lorvebex.sdk.ui.base.BaseActivity;

/**
 * Asks for the ads consent once: with consent stored it reports back at once, else it shows the
 * consent screen, which stores it and reports back.
 */
public class AdsConsentWrapper
{
    public interface AdsConsentWrapperResponse
    {
        void onAdsConsentWasSaved();
    }

    public static void initAdsConsent(BaseActivity activity, String privacyUrl, AdsConsentWrapperResponse response)
    {
        // Consent counts as stored only when this value is 1; any other value shows the screen
        // again.
        if (GlobalSingleton.getIntPersistant("consent" + activity.getPackageName(), activity) == 1)
        {
            response.onAdsConsentWasSaved();
            return;
        }
        ConsentFragment consent = new ConsentFragment();
        // The screen keeps the response and reports to it once consent is stored.
        consent.listeners = response;
        activity.addFragmentWithTag(consent, "FRAGMENT_CONSENT");
    }
}
