/*
 * Shows the logged-in user's name and balance in an inflated bar and keeps them current by polling
 * the server. While the view is attached, a static Handler runs the ticker every five seconds;
 * each tick calls tickUser, or tickAdmin when an admin is logged in, and each reply schedules the
 * next tick. Parsed user info updates the bar and is passed to the registered LoginStatusInterface
 * listeners. Tapping the bar cancels any pending request and polls at once.
 */
package com.lanvitix.jb_clube;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.lanvitix.jb_clube.classes.UserInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginStatus extends LinearLayout {
    /**
     * Shared by all instances; each instance posts and removes its own ticker runnable, so
     * removeCallbacks affects only that view.
     */
    private final static Handler handler = new Handler();
    private static long TICK_INTERVAL = 5000;
    TextView tvStatus;
    TextView tvBalance;
    Context context;

    private ArrayList<LoginStatusInterface> userInfoNotifiers;

    /**
     * Pending poll request; the ticker starts a new one only while this is null.
     */
    Request userInfoUpdateRequest;

    private boolean attached;

    public LoginStatus(Context context) {
        super(context);
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.login_status, this);

        tvStatus = findViewById(R.id.tvLoading);
        tvStatus.setText("");
        tvBalance = findViewById(R.id.textView1);
        tvBalance.setText("");

        setOnClickListener(v -> {
            cancelUserUpdate();
            update();
        });
    }

    public void updateLayout(UserInfo userInfo) {
        if (userInfo == null || Globals.userInfo == null)
            return;

        tvStatus.setText(Globals.userInfo.Username);
        float bal = userInfo.Balance;
        // For GroupId 2 the amount gets a "Limite: " prefix. Negative balances are red, zero and
        // above blue, and the whole bar is hidden when ShowUserBalance is false.
        tvBalance.setText((Globals.userInfo.GroupId == 2 ? "Limite: " : "") + Globals.floatToCurrencyString(bal));
        tvBalance.setTextColor(bal >= 0 ? Color.BLUE : Color.RED);
        tvBalance.setVisibility(Globals.userInfo.ShowUserBalance ? VISIBLE : INVISIBLE);
        setVisibility(Globals.userInfo.ShowUserBalance ? VISIBLE : GONE);
    }

    /**
     * Shows a balance the caller already knows, without a request, then cancels any pending poll
     * and restarts the wait so the next server read comes a full interval later.
     */
    public void blindUpdateLayout(float balance) {
        if(Globals.userInfo == null)
            return;

        tvStatus.setText(Globals.userInfo.Username);
        tvBalance.setText(Globals.floatToCurrencyString(balance));
        tvBalance.setTextColor(balance >= 0 ? Color.BLUE : Color.RED);
        tvBalance.setVisibility(Globals.userInfo.ShowUserBalance ? VISIBLE : INVISIBLE);

        cancelUserUpdate();
        if (attached)
            startTicker();
    }

    public interface LoginStatusInterface {
        void onInfoUpdated(UserInfo userInfo);
    }

    public void update() {
        if(Globals.adminInfo == null) {
            // The reply clears the pending marker and updates the bar on the UI thread. A non-JSON
            // reply starting with "NOK" shows the text after its first four characters and
            // finishes the main activity when closed. Listeners are notified even when parsing
            // failed, with null.
            userInfoUpdateRequest = Globals.netServices.tickUser(result -> {
                try {
                    userInfoUpdateRequest = null;
                    if(result.Success && result.ResponseData instanceof String) {
                        String s = (String) result.ResponseData;
                        UserInfo userInfo = null;
                        try {
                            userInfo = UserInfo.fromJson(new JSONObject(s));
                            UserInfo finalUserInfo = userInfo;
                            ((Activity) context).runOnUiThread(() -> updateLayout(finalUserInfo));
                        } catch (JSONException e) {
                            if (s.startsWith("NOK")) {
                                Globals.showMessage(Globals.mainActivity, s.substring(4), () -> {
                                    Globals.mainActivity.finish();
                                });
                            }
                            e.printStackTrace();
                        }
                        notifyUserInfoListeners(userInfo);
                    }
                }
                catch (Exception ignored){}
                // The next tick is rescheduled whatever the outcome, so polling continues while
                // the view is attached.
                if (attached)
                    startTicker();
            });
        }
        else {
            // Admin replies are only parsed and passed to the listeners; the bar itself is not
            // updated here.
            userInfoUpdateRequest = Globals.netServices.tickAdmin(result -> {
                try {
                    userInfoUpdateRequest = null;
                    if(result.Success && result.ResponseData instanceof String) {
                        String s = (String) result.ResponseData;
                        UserInfo userInfo = null;
                        try { userInfo = UserInfo.fromJson(new JSONObject(s)); } catch (JSONException e) { e.printStackTrace(); }
                        notifyUserInfoListeners(userInfo);
                    }
                }
                catch (Exception ignored){}
                if (attached)
                    startTicker();
            });
        }
    }

    public void cancelUserUpdate() {
        if(userInfoUpdateRequest != null) {
            userInfoUpdateRequest.cancel();
            userInfoUpdateRequest = null;
        }
    }

    public void addUserInfoNotifier(LoginStatusInterface lsi) {
        if(userInfoNotifiers == null)
            userInfoNotifiers = new ArrayList<>();
        // Duplicate registrations are ignored, so each listener is called once per update.
        if(!userInfoNotifiers.contains(lsi))
            userInfoNotifiers.add(lsi);
    }

    public void removeUserInfoNotifier(LoginStatusInterface lsi) {
        if(userInfoNotifiers == null)
            return;
        userInfoNotifiers.remove(lsi);
    }

    private void notifyUserInfoListeners(UserInfo userInfo) {
        if(userInfoNotifiers != null)
            for(LoginStatusInterface lsi : userInfoNotifiers) {
                // A listener that throws is logged and does not stop the remaining listeners.
                try {
                    lsi.onInfoUpdated(userInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
    }

    private final Runnable ticker = () -> {
        // Polls only for a user with a positive Id and no request pending. With no user, it simply
        // waits another interval. With a request pending nothing is scheduled, because that
        // request's callback restarts the ticker.
        if (Globals.userInfo != null && Globals.userInfo.Id > 0) {
            if (userInfoUpdateRequest == null) {
                update();
            }
        } else {
            startTicker();
        }
    };

    public void startTicker() {
        // Removing any earlier post first keeps at most one scheduled tick for this view.
        stopTicker();
        handler.postDelayed(ticker, TICK_INTERVAL);
    }

    public void stopTicker() {
        handler.removeCallbacks(ticker);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // attached also controls rescheduling from replies, so polling stops once the view leaves
        // the window.
        attached = true;
        startTicker();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        stopTicker();
    }
}
