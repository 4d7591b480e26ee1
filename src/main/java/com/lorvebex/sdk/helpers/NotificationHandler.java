/*
 * Stores the notification choice as the persisted int "notifications_off", where 0 means on, and
 * subscribes to or leaves the messaging topic named after the package to match. init must run
 * first, because every method uses the context it stores.
 */
package com.lorvebex.sdk.helpers;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;
import com.lorvebex.sdk.singleton.GlobalSingleton;
import com.lorvebex.sdk.ui.base.BaseActivity;

/**
 * The push notifications choice (on by default) and the app's push topic subscription.
 */
public class NotificationHandler
{
    private static Context context;

    public static void init(BaseActivity activity)
    {
        context = activity;
        refreshNotificationsRemote(getNotificationsEnabled());
    }

    public static boolean getNotificationsEnabled()
    {
        return GlobalSingleton.getIntPersistant("notifications_off", context) == 0;
    }

    public static void setNotificationsEnabled(boolean enabled)
    {
        // Only stores the choice; refreshNotificationsRemote must still be called to change the
        // subscription.
        GlobalSingleton.setIntPersistant(enabled ? 0 : 1, "notifications_off", context);
    }

    public static void refreshNotificationsRemote(boolean enabled)
    {
        if (enabled) FirebaseMessaging.getInstance().subscribeToTopic(context.getPackageName());
        else FirebaseMessaging.getInstance().unsubscribeFromTopic(context.getPackageName());
    }
}
