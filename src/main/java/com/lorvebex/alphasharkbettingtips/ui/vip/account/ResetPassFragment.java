/*
 * Sets a new password for the logged-in account. changePass checks the new password's length and
 * that it matches the confirmation, then posts a "resetpass" request with the stored token as form
 * field "data". On a 200 reply, saveTokenAndExit replaces the stored token with the one returned
 * and clears the VIP_APP_RESET fragment. Any other status shows the server's message, and parse or
 * network failures show a generic error toast.
 */
package com.lorvebex.alphasharkbettingtips.ui.vip.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.lorvebex.alphasharkbettingtips.R;
import com.lorvebex.sdk.singleton.GlobalSingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPassFragment extends BaseAccountFragment implements View.OnClickListener {
    View parent;
    TextView title, login, user, pass, pass2;
    public boolean islogin = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_reset_pass_b, container, false);
        // With the empty onClick, the root becomes clickable, so taps on the background are taken
        // here.
        rootView.setOnClickListener(this);
        title = rootView.findViewById(R.id.title);
        user = rootView.findViewById(R.id.user);
        pass = rootView.findViewById(R.id.pass);
        pass2 = rootView.findViewById(R.id.pass2);
        login = rootView.findViewById(R.id.login);
        parent = rootView.findViewById(R.id.parent);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePass();
            }
        });
        return rootView;
    }

    private void changePass() {
        String pw = pass.getText().toString();
        String pw2 = pass2.getText().toString();
        // Only the new password is checked; a length of 4 or more passes, and the user field is
        // not read.
        if (pw.length() < 4) {
            Toast.makeText(getActivity(), "Username and Password must both be over 4 characters in length", Toast.LENGTH_LONG).show();
            return;
        }
        if (!pw.equals(pw2)) {
            Toast.makeText(getActivity(), "Passwords do not match", Toast.LENGTH_LONG).show();
            return;
        }

        SharedPreferences prefs = getActivity().getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE);
        // With no stored token this is null, and org.json's put then leaves the "token" key out of
        // the payload.
        String token = prefs.getString("token", null);
        final JSONObject postData = new JSONObject();
        try {
            postData.put("token", token);
            postData.put("function", "resetpass");
            postData.put("pass", pw);
        } catch (Exception e) {

        }
        // Serialized once; getParams sends it as the single form field "data".
        String postDataString = postData.toString();

        showLoading();
        RequestQueue requestQueue = GlobalSingleton.getInstance().getRequestQueue(getActivity());
        StringRequest stringRequestOne = new StringRequest(Request.Method.POST, "https://vip-host.example/syndicate/onpointtwo/vip_api.php",
                response -> {
                    hideLoading();
                    try {
                        JSONObject obj = new JSONObject(response);
                        if (obj.has("status_code")) {
                            // Compared as a string, so both 200 and "200" count as success; a
                            // reply without status_code only hides the loading view.
                            if (obj.getString("status_code").equalsIgnoreCase("200")) {
                                saveTokenAndExit(obj.getJSONObject("user").getString("token"));
                            } else {
                                Toast.makeText(getActivity(), obj.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        Toast.makeText(getActivity(), "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
                    }
                    hideLoading();
                },
                error -> {
                    hideLoading();
                    Toast.makeText
                            (getActivity(), "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
                })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("data", postDataString);
                return params;
            }
        };
        requestQueue.add(stringRequestOne);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * The token from the reply replaces the stored one, and commit() finishes the write before the
     * reset screen is cleared.
     */
    private void saveTokenAndExit(String token) {
        hideKeyboard(getActivity());
        SharedPreferences prefs = getActivity().getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE);
        prefs.edit().putString("token", token).commit();

        clearFragmentByTag("VIP_APP_RESET");
    }

    @Override
    public String getStatusBarColor() {
        // The reset screen asks for a black status bar.
        return "#000000";
    }
}
