/*
 * Shows the results for a chosen date as one plain-text block and can print them. The date picker
 * passes the date to update(), which calls TransactionHelper.getResultsQuina. On success,
 * updateDisplay() writes each raffle's name and result between dashed lines. The print button
 * sends the last loaded list to PrinterAgent.
 */
package com.lanvitix.jb_clube;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanvitix.jb_clube.classes.MyDatePickerDialog;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.jb_clube.classes.TransactionHelper;
import com.lanvitix.jb_clube.printer_agent.PrinterAgent;
import com.lanvitix.quininha.classes.RaffleInfo;

import java.util.ArrayList;
import java.util.Calendar;

public class FragmentResultsQuina extends MyFragment {
    private Button btDate;
    private Button btPrint;
    private TextView tv;
    /**
     * Null before the first load and after a failed one.
     */
    private ArrayList<RaffleInfo> Results;
    private FragmentResultsQuinaInterface listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null)
            mView = inflater.inflate(R.layout.fragment_results, container, false);

        tv = mView.findViewById(R.id.textView);
        btDate = mView.findViewById(R.id.button14);
        btDate.setOnClickListener(v -> {
            MyDatePickerDialog dialog = new MyDatePickerDialog(getContext(), MyDatePickerDialog.DATE_PICKER_TYPE.DATE_ONLY, args -> {
                if (args != null)
                    update(args);
            });
            dialog.show();
        });

        mView.findViewById(R.id.button1).setOnClickListener(v -> {
            if (listener != null)
                listener.onClose();
        });
        btPrint = mView.findViewById(R.id.button2);
        // INVISIBLE, unlike GONE, keeps the button's space in the layout.
        if (!PrinterAgent.PrinterAvailable)
            btPrint.setVisibility(View.INVISIBLE);
        else
            btPrint.setOnClickListener(view -> {
                if (getActivity() == null)
                    return;
                PrinterAgent.printResultsQuina(getActivity(), Results);
            });

        btDate.setText("Data");
        tv.setText("Selecione a data");
        return mView;
    }

    private void update(Calendar calendar) {
        // Both buttons are disabled while loading. The print button is enabled again only in
        // updateDisplay, and only when results are not empty.
        btPrint.setEnabled(false);
        btDate.setEnabled(false);
        tv.setText(getString(R.string.aguarde_));
        tv.setGravity(Gravity.CENTER);
        btDate.setText(Globals.dateToString(calendar, "dd/MM/yyyy"));
        showWaitDialog(0L);

        TransactionHelper h = new TransactionHelper();
        h.getResultsQuina(getContext(), calendar, result -> {
            hideWaitDialog();
            // On failure the error text stays and only the date button is enabled again.
            if (result.Success)
                Results = (ArrayList<RaffleInfo>) result.Data;
            else {
                Results = null;
                btDate.setEnabled(true);
                tv.setText((String) result.Data);
                return;
            }
            updateDisplay(calendar);
        });
    }

    private void updateDisplay(Calendar calendar) {
        tv.setGravity(Gravity.START);
        btDate.setEnabled(true);

        // Example with two raffles: a header with the date, dashes, name 1, result 1, name 2,
        // result 2, then dashes again. With an empty or null list, the "SEM RESULTADOS" line
        // stands between the dashes instead.
        String str = "RESULTADOS QUININHA - " + Globals.dateToString(calendar, "dd/MM/yyyy") + "\n";
        str += "----------------\n";
        if (Results == null || Results.size() == 0)
            str += "-- SEM RESULTADOS --\n";
        else {
            btPrint.setEnabled(true);
            for (RaffleInfo r : Results) {
                str += r.Name + "\n";
                str += r.Result + "\n";
            }
        }
        str += "----------------\n";
        tv.setText(str);
    }

    public void setListener(FragmentResultsQuinaInterface listener) {
        this.listener = listener;
    }

    public interface FragmentResultsQuinaInterface {
        void onClose();
    }

    /**
     * Same callback shape as FragmentResults.RafflesDialog's listener: it takes that dialog and
     * the selected raffles from the classes package.
     */
    interface RafflesDialogInterface {
        void onCancel(FragmentResults.RafflesDialog dialog);

        void onOk(FragmentResults.RafflesDialog dialog, ArrayList<com.lanvitix.jb_clube.classes.RaffleInfo> raffles);
    }
}
