/*
 * One screen handles both login and sign-up, and islogin chooses the mode. Tapping the footer
 * flips islogin, and refreshLogin relabels the texts and shows or hides the confirm-password
 * field; the main button runs doLogin or doSignUp. Each posts a JSON payload ("signin" or
 * "register") to the VIP API as form field "data". A 200 reply goes to saveTokenAndExit, which
 * stores the token, posts an AccountRefreshEvent and clears the VIP_LOGIN fragment. While resumed,
 * a keyboard listener hides the header and releases the vertical centering of the buttons.
 */
package com.lorvebex.alphasharkbettingtips.ui.vip.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorvebex.alphasharkbettingtips.R;
import com.lorvebex.alphasharkbettingtips.ui.TextFragment;
import com.lorvebex.sdk.singleton.GlobalSingleton;
import com.lorvebex.sdk.storage.AccountRefreshEvent;
import com.lorvebex.sdk.storage.User;

import java.util.HashMap;
import java.util.Map;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginSignupFragment extends BaseAccountFragment implements View.OnClickListener {
    View parent, header, chest;
    TextView login, user, pass, pass2;
    LinearLayout btns_parent;
    TextView footer_txt_1, footer_txt_2;
    View footer;
    /**
     * Handle for the keyboard listener; it is replaced on each resume and released in onDestroy.
     */
    Unregistrar unregistrar;
    /**
     * True means login mode; the footer toggles it, and refreshLogin and the main button both read
     * it.
     */
    public boolean islogin = true;

    /**
     * Not set in this class; its value is passed into the AccountRefreshEvent after a successful
     * login or sign-up.
     */
    public boolean redirectCredits;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_login_b, container, false);
        // With the empty onClick, the root becomes clickable, so taps on the background are taken
        // here.
        rootView.setOnClickListener(this);
        footer = rootView.findViewById(R.id.footer);
        user = rootView.findViewById(R.id.user);
        pass = rootView.findViewById(R.id.pass);
        pass2 = rootView.findViewById(R.id.pass2);
        login = rootView.findViewById(R.id.login);
        parent = rootView.findViewById(R.id.parent);

        footer_txt_1 = rootView.findViewById(R.id.footer_txt_1);
        footer_txt_2 = rootView.findViewById(R.id.footer_txt_2);


        rootView.findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfo();
            }
        });
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                islogin = !islogin;
                refreshLogin();
            }
        });
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (islogin) {
                    doLogin();
                } else {
                    doSignUp();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // These two views are looked up on the first resume and kept for later resumes.
        if (btns_parent == null) {
            btns_parent = rootView.findViewById(R.id.btns_parent);
        }
        if(header==null){
            header = rootView.findViewById(R.id.header);
        }
        // hide the header and release the vertical centering while the keyboard is open; the
        // listener of an earlier resume is dropped first
        if (unregistrar != null) unregistrar.unregister();
        unregistrar = KeyboardVisibilityEvent.registerEventListener(getActivity(), isOpen -> {
            // The cast requires btns_parent to sit inside a RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btns_parent.getLayoutParams();
            if (isOpen) {
                header.setVisibility(View.INVISIBLE);

                params.removeRule(RelativeLayout.CENTER_VERTICAL);
            } else {
                header.setVisibility(View.VISIBLE);

                params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            }
            btns_parent.setLayoutParams(params);
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (unregistrar != null) {
            unregistrar.unregister();
        }
    }

    /**
     * Reads the typed credentials, checks them, then sends a "signin" request; the reply is
     * handled on the main thread by the Volley callbacks.
     */
    private void doLogin() {
        String username = user.getText().toString();
        String pw = pass.getText().toString();
        // Only lengths below 4 are rejected, so "abcd" passes and "abc" does not.
        if (username.length() < 4 || pw.length() < 4) {
            Toast.makeText(getActivity(), "Username and Password must both be over 4 characters in length", Toast.LENGTH_LONG).show();
            return;
        }
        final JSONObject
                postData = new JSONObject();
        try {
            postData.put("function", "signin");
            postData.put("user", username);
            postData.put("pass", pw);
        } catch (Exception e) {

        }
        // Serialized once here; getParams sends this string as the single form field "data".
        String postDataString = postData.toString();

        showLoading();

        RequestQueue requestQueue = GlobalSingleton.getInstance().getRequestQueue(getActivity());
        StringRequest stringRequestOne = new StringRequest(Request.Method.POST, "https://vip-host.example/syndicate/onpointtwo/vip_api.php",
                response -> {
                    hideLoading();
                    try {
                        JSONObject obj = new JSONObject(response);
                        if (obj.has("status_code")) {
                            // The code is compared as a string, so both 200 and "200" match.
                            // Anything else shows the server's message; a reply with no
                            // status_code shows nothing.
                            if (obj.getString("status_code").equalsIgnoreCase("200")) {
                                saveTokenAndExit(obj.getJSONObject("user").getString("token"), response);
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

    /**
     * Same length rule as doLogin, and the confirmation field must also equal the password exactly
     * before anything is sent.
     */
    private void doSignUp() {
        String username = user.getText().toString();
        String pw = pass.getText().toString();
        String pw2 = pass2.getText().toString();
        if (username.length() < 4 || pw.length() < 4) {
            Toast.makeText(getActivity(), "Username and Password must both be over 4 characters in length", Toast.LENGTH_LONG).show();
            return;
        }
        if (!pw.equals(pw2)) {
            Toast.makeText(getActivity(), "Passwords do not match", Toast.LENGTH_LONG).show();
            return;
        }

        final JSONObject postData = new JSONObject();
        try {
            // The register payload also carries the device serial from Build.SERIAL.
            postData.put("serial", Build.SERIAL);
            postData.put("function", "register");
            postData.put("user", username);
            postData.put("pass", pw);
        } catch (Exception e) {

        }
        String postDataString = postData.toString();
        showLoading();
        RequestQueue requestQueue = GlobalSingleton.getInstance().getRequestQueue(getActivity());
        StringRequest stringRequestOne = new StringRequest(Request.Method.POST, "https://vip-host.example/syndicate/onpointtwo/vip_api.php",
                response -> {
                    hideLoading();
                    try {
                        JSONObject obj = new JSONObject(response);
                        if (obj.has("status_code")) {
                            // getInt accepts a numeric string such as "200" as well; a non-numeric
                            // code throws JSONException and shows the generic error toast.
                            if (obj.getInt("status_code") == 200) {
                                saveTokenAndExit(obj.getJSONObject("user").getString("token"), response);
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
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("data", postDataString);
                return params;
            }
        };
        requestQueue.add(stringRequestOne);
    }

    /**
     * The confirm-password field is GONE in login mode, so it takes no space, and VISIBLE in
     * sign-up mode.
     */
    private void refreshLogin() {
        if (islogin) {
            footer_txt_1.setText("Don't have an account?");
            footer_txt_2.setText("Sign Up!");
            login.setText("LOGIN");
            pass2.setVisibility(View.GONE);
        } else {
            footer_txt_1.setText("Already have an account?");
            footer_txt_2.setText("Login!");
            login.setText("SIGN UP");
            pass2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Applies the initial mode, so the texts match islogin before the first footer tap.
        refreshLogin();
    }

    /**
     * The token is written with commit(), which finishes the write before returning, so it is
     * stored before the event is posted. The user object is then parsed again from the full reply.
     * If that parsing fails, the token stays saved, but no event is posted and the login screen
     * stays.
     */
    private void saveTokenAndExit(String token, String userResponse) {
        hideKeyboard(getActivity());
        SharedPreferences prefs = getActivity().getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE);
        prefs.edit().putString("token", token).commit();

        try {
            JSONObject obj = new JSONObject(userResponse);
            Gson gson = new GsonBuilder().create();
            User user = gson.fromJson(obj.getJSONObject("user").toString(), User.class);
            AccountRefreshEvent event = new AccountRefreshEvent(user, redirectCredits);
            EventBus.getDefault().post(event);
            clearFragmentByTag("VIP_LOGIN");
        } catch (JSONException e) {

        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Opens a TextFragment with a fixed info page and the title "VIP Info", under the tag VIP_TX.
     */
    private void showInfo(){
        TextFragment textFragment = new TextFragment();
        textFragment.url = "http://vip-tips.example/syndicate/onpointtwo/static/vip.html";
        textFragment.title = "VIP Info";
        addFragmentWithTag(textFragment, "VIP_TX", getBaseActivity());
    }

    /**
     * The login screen asks for a black status bar.
     */
    @Override
    public String getStatusBarColor() {
        return "#000000";
    }
}
