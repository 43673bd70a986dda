/*
 * Collects a ticket number and verification code, either typed into two fields or read by the
 * camera scanner, and hands them to a listener's onFinish. Typed input must have a number, a code
 * when the code field is shown, and a number that parses as an int. Scanned text is split on '|'
 * into six fields, the first must match the server base address, and fields 5 and 4 become number
 * and code. The camera button swaps between the input fields and the scanner layout, creating the
 * scanner on first use; onPause stops it and onResume restarts it. Title, button text and
 * code-field visibility are stored so they can be set before the view exists.
 */
package com.lanvitix.jb_clube;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.jb_clube.classes.Scanner;

public class FragmentReadTicket extends MyFragment {

    /**
     * Static, so all instances share one listener and setListener on any instance replaces it for
     * all of them.
     */
    private static ReadTicketFragmentInterface listener;

    private Button bt;
    private EditText etNumber, etCode;
    private ImageButton camera;
    private RelativeLayout scanner_root;
    private FrameLayout scanner_cont;
    private Scanner scanner;
    /**
     * Cached so setTitle and setButton called before onCreateView still take effect when the view
     * is built.
     */
    private String titleText, btText;
    /**
     * When false, the code field is hidden and its empty check skipped, so the typed path passes
     * an empty code.
     */
    private boolean showCodeField = true;

    public FragmentReadTicket() {
        super();
        FRAGMENT_TAG = "fragment_tag_read_ticket";
    }

    public void setListener(ReadTicketFragmentInterface listener) {
        FragmentReadTicket.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_validate_ticket, container, false);

            bt = mView.findViewById(R.id.button1);
            etNumber = mView.findViewById(R.id.editText1);
            etCode = mView.findViewById(R.id.editText2);
            camera = mView.findViewById(R.id.imageButton1);
            scanner_cont = mView.findViewById(R.id.frameLayout1);
            scanner_root = mView.findViewById(R.id.RelativeLayout1);
        }

        // Set EditText Listeners
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only hides the keyboard once the code reaches six characters; it does not limit
                // how long the code can be.
                if (etCode.getText().toString().length() == 6)
                    hideKeyboardFrom(etCode);
            }
        });

        // Listener for button
        bt.setOnClickListener(v -> {
            // The activity is needed for every message shown below, so a detached fragment ignores
            // the tap.
            if (getActivity() == null)
                return;

            // Get ticket number and code
            String tmpNumber = etNumber.getText().toString();
            String tmpCode = etCode.getText().toString();

            // Missing ticket number ?
            if (tmpNumber.length() == 0) {
                Globals.showMessage(getActivity(), getActivity().getString(R.string.digite_o_n_mero_do_bilhete));
                etNumber.requestFocus();
                return;
            }

            // Missing code ?
            if (showCodeField && tmpCode.length() == 0) {
                Globals.showMessage(getActivity(), getActivity().getString(R.string.digite_o_c_digo_de_verifica_o));
                etCode.requestFocus();
                return;
            }

            // Make sure the number is a number
            try {
                // Parsing only validates; the original string is passed on, so "007" is sent as
                // "007", and a value past int range such as "3000000000" is rejected.
                Integer.parseInt(tmpNumber);
            } catch (NumberFormatException e) {
                Globals.showMessage(getActivity(), getActivity().getString(R.string.n_mero_do_bilhete_inv_lido));
                etNumber.selectAll();
                etNumber.requestFocus();
                return;
            }
            
            // Make sure not to use this button anymore.
            bt.setEnabled(false);

            // The button was disabled first so repeated taps cannot report the same ticket twice;
            // it is enabled again only on the next onCreateView.
            if (listener != null)
                listener.onFinish(tmpNumber, tmpCode);
        });

        camera.setOnClickListener(v -> {
            // Visibility of the scanner layout is the only record of which mode is active.
            if (isScannerActive()) {
                scanner_root.setVisibility(View.GONE);
                bt.setVisibility(View.VISIBLE);
                etNumber.setVisibility(View.VISIBLE);
                etCode.setVisibility(View.VISIBLE);
                camera.setImageResource(R.drawable.camera);
                try {
                    scanner.stop();
                } catch (Exception ignored) {}
            } else {
                bt.setVisibility(View.GONE);
                etNumber.setVisibility(View.GONE);
                etCode.setVisibility(View.GONE);
                scanner_root.setVisibility(View.VISIBLE);
                camera.setImageResource(R.drawable.keyboard);
                // The scanner is built lazily on the first switch to scanning, then reused on
                // later toggles.
                if (scanner == null) {
                    initScanner();
                    scanner.init();
                }
                scanner.startScan();
            }
        });

        // Back button
        mView.findViewById(R.id.button6).setOnClickListener(v -> {
            if (listener != null)
                listener.onFinish(null, null);
        });

        // Set initial visibility states
        scanner_root.setVisibility(View.GONE);
        bt.setVisibility(View.VISIBLE);
        etNumber.setVisibility(View.VISIBLE);
        etCode.setVisibility(showCodeField ? View.VISIBLE : View.GONE);
        camera.setImageResource(R.drawable.camera);
        // Stays disabled until checkPermission sees the camera permission granted.
        camera.setEnabled(false);

        // Permission checked ?
        checkPermission();

        // Setup additional UI
        setTitle(titleText);
        setButton(btText);

        // Clean EditText fields
        new Handler().postDelayed(() -> {
            // Posted instead of run directly so the clearing happens after the current creation
            // pass, leaving both fields empty even if text is put back into them during that pass.
            etNumber.setText("");
            etCode.setText("");
        }, 1);

        // Button is enabled
        bt.setEnabled(true); // Just in case

        viewDone();

        // Done
        return mView;
    }

    /**
     * Check the camera permission's state, retrying until it is granted
     */
    private void checkPermission() {
        if (getContext() == null)
            return;

        // Only polls: while the permission is missing it checks again every 2000 ms, and it never
        // asks for the permission itself.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            camera.setEnabled(true);
        else {
            camera.setEnabled(false);
            new Handler().postDelayed(this::checkPermission, 2000);
        }
    }

    /**
     * Check if the scanner is visible or not
     *
     * @return True if the scanner layout is visible
     */
    private boolean isScannerActive() {
        // Example: after one tap on the camera button this returns true, and a second tap makes it
        // false again.
        return scanner_root.getVisibility() == View.VISIBLE;
    }

    /**
     * Force keyboard to hide
     *
     * @param view View whose window holds the keyboard
     */
    public void hideKeyboardFrom(View view) {
        if (getActivity() == null)
            return;

        // Hiding uses the window token of the given view, so it must be a view that is attached to
        // a window.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void initScanner() {

        // Set Layout Listener
        scanner_cont.setOnClickListener(v -> {
            // Tapping the preview area asks the scanner to refocus; failures are ignored.
            try {
                scanner.autoFocus();
            } catch (Exception ignored) {
            }
        });

        // Init Scanner Process
        try {
            scanner = new Scanner(getActivity(), scanner_cont, value -> {
                        // Bip
                        beep();

                        // Split raw string
                        String[] tmp = value[0].split("\\|");

                        // Fragment's parent activity must be available
                        if (getActivity() != null) {
                            // Must have 6 items
                            if (tmp.length != 6) {
                                // The message gets a callback that restarts scanning, since the
                                // scan stopped on this read.
                                Globals.showMessage(getActivity(), getActivity().getString(R.string.c_digo_inv_lido), () -> scanner.startScan());
                            }
                            else {
                                // Remove http:// if present
                                if (tmp[0].contains("//"))
                                    tmp[0] = tmp[0].substring(tmp[0].indexOf("//") + 2);

                                // Remove anomalous '/'
                                tmp[0] = tmp[0].replace("/", "");

                                // Valid server ?
                                if (!tmp[0].equals(NetServices.SERVER_BASE.replace("/", ""))) {
                                    Globals.showMessage(getActivity(), getActivity().getString(R.string.bilhete_pertence_a_outro_sistema), () -> scanner.startScan());
                                } else {
                                    // A match reports the ticket without restarting the scan.
                                    if (listener != null)
                                        listener.onFinish(tmp[5], tmp[4]);
                                }
                            }
                        }
                    }
            );
        } catch (Exception ignored) {
        }
    }

    /**
     * Bip!
     */
    private void beep() {
        // A new generator at volume 100 on the notification stream is created for each beep.
        ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
    }

    /**
     * Stores the text and applies it only when the view already exists; otherwise onCreateView
     * applies it.
     */
    public void setTitle(String text) {
        titleText = text;

        if (mView == null)
            return;

        TextView tv = mView.findViewById(R.id.textView1);
        tv.setText(text);
    }

    public void setButton(String text) {
        btText = text;

        if (mView == null)
            return;

        bt.setText(text);
    }

    @Override
    public void onPause() {
        try {
            // Before the first camera toggle the scanner is null, so the failed call is caught and
            // pausing goes on normally.
            scanner.stop();
        } catch (Exception ignored) {
        }

        super.onPause();
    }

    @Override
    public void onResume() {

        try {
            // Re-initializes and restarts scanning on every resume; with no scanner yet the
            // exception is swallowed.
            scanner.init();
            scanner.startScan();
        } catch (Exception ignored) {
        }

        super.onResume();
    }

    /**
     * Takes effect only when set before onCreateView, where the code field's visibility is
     * applied.
     */
    public void setShowCodeField(boolean showCodeField) {
        this.showCodeField = showCodeField;
    }

    public interface ReadTicketFragmentInterface {
        /**
         * Null arguments mean the back button was used; the boolean result is not read by this
         * class.
         */
        public boolean onFinish(String ticketNumber, String ticketCode);
    }

}
