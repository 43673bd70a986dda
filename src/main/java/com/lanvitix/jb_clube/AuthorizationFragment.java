/*
 * Holds app start until the device is authorized. Each time the fragment resumes, it asks the
 * server whether this device id is allowed, stores the club info in Globals and reports to the
 * listener. The request field keeps at most one call tracked at a time, and a Handler retries
 * authorize 30 seconds after an error; pausing clears any pending retry. A server error code of 5
 * shows a register form. Its two-step flow first shows the remaining count for confirmation, then
 * registers the device and runs authorize again.
 */
package com.lanvitix.jb_clube;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.volley.Request;
import com.lanvitix.jb_clube.classes.ClubInfo;
import com.lanvitix.jb_clube.classes.MyFragment;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizationFragment extends MyFragment {

    /**
     * Runs the delayed retries. Uses the no-argument constructor, so it is bound to the looper of
     * the thread that creates the fragment.
     */
    private final Handler handler = new Handler();
    private TextView tvDeviceId;

    /**
     * Non-null while an auth or register reply is pending. authorize does nothing while it is set,
     * and registerDevice cancels it before starting its own.
     */
    private Request<?> request;

    public AuthorizationFragment() {
        FRAGMENT_TAG = "fragment_auth";
    }

    public interface AuthorizationFragmentInterface {
        void onResult(boolean ok);
    }

    private AuthorizationFragmentInterface listener;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept in mView and reused when the view is created again, so
        // visibility changes and typed text carry over.
        if (mView == null)
            mView = inflater.inflate(R.layout.authorization_dialog, container, false);

        tvDeviceId = mView.findViewById(R.id.textView39);
        tvDeviceId.setText(Globals.DEVICE_ID);

        return mView;
    }

    private void authorize() {
        if (getActivity() == null){
            Log.e("AuthFlow", "AuthorizationFragment.authorize() - Activity is NULL, cannot proceed.");
            return;
        }
        // Once club info is in Globals, no request is made and the listener gets true at once, so
        // a resume after a success goes straight through.
        if (Globals.clubInfo != null) {
            Log.d("AuthFlow", "AuthorizationFragment.authorize() - Globals.clubInfo já existe, avisando listener.");

            if (listener != null)
                listener.onResult(true);
            return;
        }



        Log.d("AuthFlow", "AuthorizationFragment.authorize() - Iniciando request...");
        // A pending request will still deliver its reply, so a second one is not started.
        if (request != null)  {
            Log.d("AuthFlow", "AuthorizationFragment.authorize() - Request já existe, ignorando.");
            return;
        }
        request = new NetServices(getActivity()).auth(response -> {
            // Cleared first so that a later authorize, including a scheduled retry, can start a
            // new request.
            request = null;
            Log.d("AuthFlow", "AuthorizationFragment.authorize() - Resposta recebida. Success: " + response.Success);
            if (response.Success) {
                // Only a JSON object reply is handled; any other successful reply leaves the
                // screen unchanged.
                if (response.ResponseData instanceof JSONObject) {

                    try {
                        int errorCode = ((JSONObject) response.ResponseData).getInt("error");
                        Log.d("AuthFlow", "AuthorizationFragment.authorize() - Error Code do Servidor: " + errorCode);

                        // Error code 0 means the device is authorized and "data" holds the club
                        // info.
                        if (errorCode == 0) {
                            Globals.clubInfo = ClubInfo.fromJson(((JSONObject) response.ResponseData).getString("data"));
                            Log.d("AuthFlow", "AuthorizationFragment.authorize() - Clube carregado: " + Globals.clubInfo.Name);

                            boolean needsUpdate = false;
                            // For example, VERSION_CODE 392 against a MinAppVersion2 of 400 shows
                            // the update notice, hides the status text and spinner, and stops with
                            // no retry and no listener call.
                            if (Globals.clubInfo != null && Globals.VERSION_CODE < Globals.clubInfo.MinAppVersion2)
                                needsUpdate = true;

                            Log.d("AuthFlow", "AuthorizationFragment.authorize() - needsUpdate: " + needsUpdate);

                            if (needsUpdate) {
                                tvDeviceId.setText(getActivity().getString(R.string.por_favor_atualize));
                                mView.findViewById(R.id.textView38).setVisibility(View.INVISIBLE);
                                mView.findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
                            } else {
                                // Only the trailing slash is added here; this method does not set
                                // the server base itself.
                                if (!Globals.clubInfo.BaseUrl.endsWith("/"))
                                    Globals.clubInfo.BaseUrl += "/";

                                if (listener != null){
                                    Log.d("AuthFlow", "AuthorizationFragment.authorize() - Chamando listener.onResult(true)");
                                    listener.onResult(true);
                                }
                                else {
                                    Log.e("AuthFlow", "AuthorizationFragment.authorize() - Listener é NULO!");
                                }
                            }

                        } else {
                            // Code 5 means the device isn't registered yet. Any other code shows
                            // the server's "data" text, or "Erro: " plus the code, and retries in
                            // 30 seconds.
                            if (((JSONObject) response.ResponseData).getInt("error") == 5) {
                                showRegisterDevice();
                            } else {
                                JSONObject jsonObject = (JSONObject) response.ResponseData;
                                tvDeviceId.setText(jsonObject.optString("data", "Erro: " + jsonObject.getInt("error")));
                                resetHandler();
                            }
                        }

                    } catch (JSONException e) {
                        // A malformed reply shows the parse message and retries like any other
                        // error.
                        e.printStackTrace();
                        tvDeviceId.setText("Erro de JSON: " + e.getMessage());
                        resetHandler();
                    }
                }
            } else {
                // A failed request is shown and retried after the same 30 second delay.
                tvDeviceId.setText("Sem resposta do servidor");
                resetHandler();
            }
        });
    }

    /**
     * Reveals the form and hides the spinner; the button starts the first, unconfirmed step.
     */
    private void showRegisterDevice() {
        mView.findViewById(R.id.llRegister).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.button46).setOnClickListener(v ->
                registerDevice(false)
        );
        mView.findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
    }

    /**
     * Runs in two steps. With confirm false, the server answers with "saldo", the remaining count,
     * shown in a yes/no dialog. "Sim" calls this again with confirm true, which completes the
     * registration and then re-runs authorize.
     */
    private void registerDevice(boolean confirm) {

        EditText etUsername = mView.findViewById(R.id.editTextTextPersonName11);
        EditText etPassword = mView.findViewById(R.id.editTextTextPassword4);
        Button button46 = mView.findViewById(R.id.button46);

        String username = etUsername.getText().toString();
        String password = etPassword.getText().toString();

        if (username.isEmpty()) {
            Toast.makeText(getActivity(), R.string.digite_o_usu_rio_, Toast.LENGTH_LONG).show();
            etUsername.requestFocus();
            return;
        }
        if (password.isEmpty()) {
            Toast.makeText(getActivity(), R.string.digite_a_senha_, Toast.LENGTH_LONG).show();
            etPassword.requestFocus();
            return;
        }

        // The inputs stay disabled while the request is pending and are enabled again first thing
        // in the reply, whatever the result.
        mView.findViewById(R.id.llRegister).setEnabled(false);
        etPassword.setEnabled(false);
        etUsername.setEnabled(false);
        button46.setEnabled(false);

        try {
            // Here the salt is appended after the password before hashing.
            password = Globals.SHA1(password + Globals.PASS_SALT);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Cancels a pending auth or earlier register request so that only this reply updates the
        // form.
        if(request != null){
            request.cancel();
        }

        request = new NetServices(getActivity()).register(username, password, confirm, response -> {
            request = null;
            mView.findViewById(R.id.llRegister).setEnabled(true);
            etPassword.setEnabled(true);
            etUsername.setEnabled(true);
            button46.setEnabled(true);

            if (response.Success) {
                if (response.ResponseData instanceof JSONObject) {
                    try {
                        if (((JSONObject) response.ResponseData).getInt("error") == 0) {

                            // On error 0, "data" is an object holding "saldo", which both steps
                            // display.
                            JSONObject jsonObject = ((JSONObject) response.ResponseData).getJSONObject("data");
                            if (!confirm) {
                                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                                alertDialog.setMessage("RESTANTES: " + jsonObject.getInt("saldo") + "\nConfirma liberação?");
                                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Não", (DialogInterface.OnClickListener) null);
                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Sim", (dialog, which) -> {
                                    registerDevice(true);
                                });
                                alertDialog.show();
                            } else {
                                // After the message is acknowledged, authorize is posted rather
                                // than called directly. The form is then hidden and the spinner
                                // shown; club info is still unset, so a new auth request starts.
                                Globals.showMessage(getActivity(),
                                        getString(R.string.dispositivo_regsitrado) + "\nRESTANTES: " + jsonObject.getInt("saldo"),
                                        () -> {
                                            new Handler().post(this::authorize);
                                            etPassword.setVisibility(View.INVISIBLE);
                                            etUsername.setVisibility(View.INVISIBLE);
                                            button46.setVisibility(View.INVISIBLE);
                                            mView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                                        });
                            }
                        } else {
                            // A non-zero error code shows the server's "data" entry, read as a
                            // string.
                            Globals.showMessage(getActivity(), (String) ((JSONObject) response.ResponseData).get("data"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (response.ResponseData instanceof String)
                    Globals.showMessage(getActivity(), (String) response.ResponseData);
                else
                    Globals.showMessage(getActivity(), getString(R.string.houve_um_erro));
            } else {
                if (response.ResponseData instanceof String)
                    Globals.showMessage(getActivity(), (String) response.ResponseData);
                else
                    Globals.showMessage(getActivity(), getString(R.string.houve_um_erro));
            }
        });
    }

    /**
     * Removes any queued retry first so that only one is ever waiting, then schedules authorize
     * after 30,000 ms.
     */
    private void resetHandler() {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(this::authorize, 30_000);
    }

    /**
     * Each resume checks authorization again, so returning to the screen resumes the flow.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("AuthFlow", "AuthorizationFragment.onResume()");
        authorize();
    }

    /**
     * Only queued retries are removed; a request already sent still delivers its reply.
     */
    @Override
    public void onPause() {
        super.onPause();
        // cancel pending retries
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Set this before the fragment resumes. Without a listener, a successful check is only logged
     * and nothing moves on.
     */
    public void setListener(AuthorizationFragmentInterface listener) {
        this.listener = listener;
    }
}
