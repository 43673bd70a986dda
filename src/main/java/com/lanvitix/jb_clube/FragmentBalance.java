/*
 * The two chosen dates are kept in fields. update() redraws the buttons, checks the order of the
 * dates and asks TransactionHelper.getBalance for the totals. It runs on every resume and after
 * each date pick. The reply is shown as HTML, or as a message on failure.
 */
package com.lanvitix.jb_clube;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanvitix.jb_clube.classes.BalanceInfo;
import com.lanvitix.jb_clube.classes.MyDatePickerDialog;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.jb_clube.classes.TransactionHelper;

import java.util.Calendar;

/**
 * Daily statement (Extrato diário): the agent's totals from one date to another
 * (getFinBalanceRange), today's by default; either date can be picked.
 */
public class FragmentBalance extends MyFragment {

    /**
     * Both dates start as the moment the fragment object is created, and they survive view
     * recreation because they are fields.
     */
    private Calendar from = Calendar.getInstance();
    private Calendar to = Calendar.getInstance();
    private Button btFrom;
    private Button btTo;
    private TextView tvBalance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused, but the lookups and listeners below are set again
        // on each call.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_balance, container, false);
        }
        btFrom = mView.findViewById(R.id.button1);
        btTo = mView.findViewById(R.id.button2);
        tvBalance = mView.findViewById(R.id.textView1);

        // A null date from the dialog leaves the range unchanged and makes no request.
        btFrom.setOnClickListener(v -> new MyDatePickerDialog(getActivity(),
                MyDatePickerDialog.DATE_PICKER_TYPE.DATE_ONLY, date -> {
            if (date != null) {
                from = date;
                update();
            }
        }).show());
        btTo.setOnClickListener(v -> new MyDatePickerDialog(getActivity(),
                MyDatePickerDialog.DATE_PICKER_TYPE.DATE_ONLY, date -> {
            if (date != null) {
                to = date;
                update();
            }
        }).show());
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the screen asks the server again for the current range.
        update();
    }

    private void update() {
        btFrom.setText("De: " + Globals.dateToString(from, "dd/MM/yyyy"));
        btTo.setText("Até: " + Globals.dateToString(to, "dd/MM/yyyy"));
        tvBalance.setText("");
        // Comparing yyyyMMdd strings orders the dates by day and ignores the time, so the same day
        // picked at different hours is accepted. A start after the end shows a message and sends
        // no request.
        if (Globals.dateToString(from, "yyyyMMdd").compareTo(Globals.dateToString(to, "yyyyMMdd")) > 0) {
            Globals.showMessage(getContext(), "A data inicial deve ser anterior à final.");
            return;
        }
        showWaitDialog(0L);
        new TransactionHelper().getBalance(getContext(), from, to, result -> {
            // The wait dialog is hidden before the isAdded check, so it goes away even when the
            // fragment left while waiting.
            hideWaitDialog();
            // The reply can arrive after the fragment is detached, when getString and the views
            // must not be used.
            if (!isAdded())
                return;
            if (result.Success) {
                // On success Data holds a BalanceInfo; on failure it holds the message text shown
                // below.
                tvBalance.setText(Html.fromHtml(format((BalanceInfo) result.Data)));
            } else {
                Globals.showMessage(getContext(), (String) result.Data);
            }
        });
    }

    /**
     * Builds HTML: one line per total separated by <br/>, with the final balance in bold.
     */
    private String format(BalanceInfo b) {
        return getString(R.string.bilhetes) + ": " + b.TicketCount + "<br/>"
                + getString(R.string.venda_cr) + ": " + Globals.floatToCurrencyString(b.Sells) + "<br/>"
                + getString(R.string.comissao_cr) + ": " + Globals.floatToCurrencyString(b.Comission) + "<br/>"
                + getString(R.string.resgate_cr) + ": " + Globals.floatToCurrencyString(b.Prizes) + "<br/>"
                + getString(R.string.estorno) + ": " + Globals.floatToCurrencyString(b.Cancelled) + "<br/>"
                + "<b>" + getString(R.string.saldo) + ": " + Globals.floatToCurrencyString(b.Balance, true) + "</b>";
    }
}
