/*
 * Lets the user pick a date, fetches the Seninha raffle results for that date through
 * TransactionHelper, shows them as one plain text block, and can print them. A date chosen in
 * MyDatePickerDialog goes to update, which locks the buttons and starts the async request. Its
 * callback stores the list in Results and calls updateDisplay to build the text. The print button
 * later sends whatever Results holds at that moment. The close button only forwards to the
 * listener set with setListener.
 */
package com.lanvitix.jb_clube;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanvitix.jb_clube.classes.MyDatePickerDialog;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.jb_clube.classes.TransactionHelper;
import com.lanvitix.jb_clube.printer_agent.PrinterAgent;
import com.lanvitix.seninha.classes.RaffleInfo;

import java.util.ArrayList;
import java.util.Calendar;

public class FragmentResultsSena extends MyFragment {

    Button btDate;
    Button btPrint;
    private TextView tv;
    /**
     * Last list returned by a successful request; set to null after a failed one and passed to the
     * printer as it stands.
     */
    private ArrayList<RaffleInfo> Results;
    private FragmentResultsSenaInterface listener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mView is kept across view recreation, so the layout is inflated once, but listeners are
        // rebound and the prompt text is reset on every call.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_results, container, false);
        }

        tv = mView.findViewById(R.id.textView);
        btDate = mView.findViewById(R.id.button14);
        btDate.setOnClickListener(view -> {
            // A null date produces no request, so dismissing the picker leaves the screen as it
            // was.
            MyDatePickerDialog datePickerDialog = new MyDatePickerDialog(getContext(), MyDatePickerDialog.DATE_PICKER_TYPE.DATE_ONLY, date -> {
                if (date != null) {
                    update(date);
                }
            });
            datePickerDialog.show();
        });

        mView.findViewById(R.id.button1).setOnClickListener(view -> {
            if (listener != null) {
                listener.onClose();
            }
        });
        btPrint = mView.findViewById(R.id.button2);
        // PrinterAvailable is read only when the view is created; when it is false the button is
        // hidden and gets no click listener.
        if (!PrinterAgent.PrinterAvailable) {
            btPrint.setVisibility(View.INVISIBLE);
        } else {
            btPrint.setOnClickListener(view -> {
                if (getActivity() == null) {
                    return;
                }

                PrinterAgent.printResultsSena(getActivity(), Results);
            });
        }

        btDate.setText("Data");
        tv.setText("Selecione a data");
        return mView;
    }

    /**
     * Both buttons are disabled until the response arrives, and the date button shows the chosen
     * date right away. The print button is enabled again only by updateDisplay, and only when
     * results exist.
     */
    private void update(Calendar d) {
        btPrint.setEnabled(false);
        btDate.setEnabled(false);
        tv.setText(this.getString(R.string.aguarde_));
        tv.setGravity(Gravity.CENTER);


        btDate.setText(Globals.dateToString(d, "dd/MM/yyyy"));

        showWaitDialog(0);

        TransactionHelper th = new TransactionHelper();
        // On success result.Data holds the RaffleInfo list; on failure it holds the message that
        // is shown in place of the results.
        th.getResultsSena(getContext(), d, result -> {
            hideWaitDialog();
            if (result.Success) {
                Results = (ArrayList<RaffleInfo>) result.Data;
            } else {
                Results = null;
                btDate.setEnabled(true);
                tv.setText((String) result.Data);
                return;
            }

            // This runs on success; on failure the date button is enabled again above.
            updateDisplay(d);
        });
    }

    /**
     * Builds a header with the date, a separator, two lines (name, then result) per raffle, and a
     * closing separator; for example, two raffles give six lines in all. An empty or null list
     * prints the no-results line instead and leaves printing disabled.
     */
    private void updateDisplay(Calendar d) {
        tv.setGravity(Gravity.START);

        btDate.setEnabled(true);
        String s = "RESULTADOS SENINHA - " + Globals.dateToString(d, "dd/MM/yyyy") + "\n";
        s += "----------------\n";
        if (Results == null || Results.size() == 0) {
            s += "-- SEM RESULTADOS --\n";
        } else {
            btPrint.setEnabled(true);

            for (RaffleInfo r : Results) {
                s += r.Name + "\n";
                s += r.Result + "\n";
            }
        }
        s += "----------------\n";

        tv.setText(s);
    }

    public interface FragmentResultsSenaInterface {
        void onClose();
    }

    public void setListener(FragmentResultsSenaInterface listener) {
        this.listener = listener;
    }
}
