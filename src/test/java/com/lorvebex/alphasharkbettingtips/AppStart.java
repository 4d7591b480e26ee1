package com.lorvebex.alphasharkbettingtips;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start on this host (README: the start command). Not part of the test suite: it
 * launches MainActivity against the server stand-in and prints the first screen. With
 * -Dconsent=stored it starts as a returning user whose ads consent is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends AppHarness
{
    @Test
    public void start()
    {
        if ("stored".equals(System.getProperty("consent"))) storeConsent();
        launch();
        // The consent screen counts at once. The menu counts only once its view exists, so its
        // texts can be read.
        waitFor(() -> top() != null && (!(top() instanceof MainMenu) || top().getView() != null));
        // Ten more rounds, 3 s of looper time, let late content appear.
        for (int i = 0; i < 10; i++) idle();
        System.out.println("Screen: " + top().getClass().getSimpleName());
        System.out.println("Texts: " + texts(top().getView()));
    }
}
