/*
 * Account screen with two actions. Reset opens ResetPassFragment under the tag VIP_APP_RESET.
 * Logout removes the stored token, posts an AccountRefreshEvent with a null user, and clears the
 * VIP_ACC fragment.
 */
package com.lorvebex.alphasharkbettingtips.ui.vip.account;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvebex.alphasharkbettingtips.R;
import com.lorvebex.sdk.storage.AccountRefreshEvent;

import org.greenrobot.eventbus.EventBus;

public class MyAccountFragment extends BaseAccountFragment implements View.OnClickListener {
    View parent;
    TextView title, bt1, bt2, restore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_account_b, container, false);
        // With the empty onClick, the root becomes clickable, so taps on the background are taken
        // here.
        rootView.setOnClickListener(this);
        parent = rootView.findViewById(R.id.parent);
        title = rootView.findViewById(R.id.title);
        bt1 = rootView.findViewById(R.id.reset);
        bt2 = rootView.findViewById(R.id.logout);
        bt1.setOnClickListener(view -> resetPass());
        bt2.setOnClickListener(view -> logout());
        return rootView;
    }

    public void resetPass() {
        ResetPassFragment fragment = new ResetPassFragment();
        addFragmentWithTag(fragment, "VIP_APP_RESET", getBaseActivity());
    }

    public void logout() {
        // Putting null removes the "token" key from SharedPreferences, so later reads fall back to
        // their default; commit() completes before the event is posted.
        getActivity().getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE).edit().putString("token", null).commit();
        AccountRefreshEvent event = new AccountRefreshEvent(null, false);
        EventBus.getDefault().post(event);
        clearFragmentByTag("VIP_ACC");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public String getStatusBarColor() {
        return "#000000";
    }
}
