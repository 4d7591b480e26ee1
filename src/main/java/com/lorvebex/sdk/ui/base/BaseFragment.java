/*
 * Gives the app's fragments a shared base. On resume it paints the status bar with the colour from
 * getStatusBarColor, which subclasses can override. It ties EventBus registration to the view's
 * life, registering after the activity is created and unregistering in onDestroyView. The loading,
 * toast and fragment-adding helpers forward to the hosting BaseActivity, so they need the fragment
 * to be attached to one.
 */
package com.lorvebex.sdk.ui.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

/**
 * Keeps the inflated view in rootView, applies the status bar colour on resume and registers on
 * EventBus while its view exists, when the class has @Subscribe methods.
 */
public class BaseFragment extends Fragment
{
    protected View rootView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Registers only when some public method, inherited ones included, carries @Subscribe,
        // since EventBus register throws for a subscriber with no such methods. The isRegistered
        // check keeps a repeated call from registering twice.
        if (hasSubscribers() && !EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView()
    {
        // Unregisters before the view is destroyed, so events stop reaching a fragment whose views
        // are gone. The check makes this a no-op for classes that never registered.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so an
        // override must return a form such as "#RRGGBB".
        getActivity().getWindow().setStatusBarColor(Color.parseColor(getStatusBarColor()));
    }

    private boolean hasSubscribers()
    {
        // getMethods lists only public methods, own and inherited, so a @Subscribe method that is
        // not public is not found here.
        for (Method m : getClass().getMethods())
        {
            if (m.isAnnotationPresent(Subscribe.class)) return true;
        }
        return false;
    }

    public String getStatusBarColor()
    {
        return "#1B5E20";
    }

    public BaseActivity getBaseActivity()
    {
        return (BaseActivity) getActivity();
    }

    public void addFragmentWithTag(Fragment fragment, String tag, BaseActivity activity)
    {
        activity.addFragmentWithTag(fragment, tag);
    }

    /**
     * Pops the back-stack entry of that name and everything above it; a missing name does nothing.
     */
    public void clearFragmentByTag(String tag)
    {
        // The pop is asynchronous and is applied when the manager next runs its pending
        // operations.
        getParentFragmentManager().popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void showLoading()
    {
        getBaseActivity().showLoading();
    }

    public void hideLoading()
    {
        getBaseActivity().hideLoading();
    }

    public void showToastRelease(String text)
    {
        getBaseActivity().showToastRelease(text);
    }

    public void hideKeyboard(Activity activity)
    {
        View focus = activity.getCurrentFocus();
        // With nothing focused there is no window token to hand the input manager, so the method
        // returns without hiding anything.
        if (focus == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }
}
