package com.lanvitix.jb_clube.classes;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.lanvitix.jb_clube.R;

/**
 * Base of the app's screens: the root view, the tag the host uses to find the fragment, and a
 * "please wait" dialog (timeout 0 keeps it up until hideWaitDialog).
 */
public class MyFragment extends Fragment {
    protected View mView;
    public String FRAGMENT_TAG;
    private ProgressDialog progressDialog;

    /**
     * The timeout is in milliseconds; 0 or less leaves the dialog up until hideWaitDialog. One
     * dialog is kept and reused by later calls.
     */
    protected void showWaitDialog(long timeout) {
        if (getActivity() == null)
            return;
        if (progressDialog == null)
            progressDialog = new ProgressDialog(getActivity());

        progressDialog.setMessage(getString(R.string.aguarde_));
        progressDialog.setCancelable(false);
        progressDialog.show();

        if (timeout > 0) {
            // The delayed hide closes whatever dialog is showing when it fires, even one shown
            // again since.
            new Handler(Looper.getMainLooper()).postDelayed(this::hideWaitDialog, timeout);
        }
    }

    protected void hideWaitDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /** Called by a screen once its view is built: nothing is loading any more. */
    protected void viewDone() {
        hideWaitDialog();
    }

    @Override
    public void onDestroyView() {
        // The dialog is hidden here so it does not stay on screen once the view is gone.
        hideWaitDialog();
        super.onDestroyView();
    }
}
