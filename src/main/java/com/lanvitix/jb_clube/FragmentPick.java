/*
 * Shows a point of sale's collection statement for a day and runs the collector pickup workflow.
 * update fetches a DebtInfo for a date through TransactionHelper, stores it in debtInfo and
 * renders it as fixed-width text. Printing and pickup both do nothing until that value is loaded.
 * Pickup is a chain of steps. First a login dialog stores picker and pickerPass. Then an options
 * dialog offers two reports or a collected-amount entry, and doPickUp3 submits that amount, prints
 * a receipt and reloads. Every request shows one shared, non-cancelable progress dialog and hides
 * it in its callback.
 */
package com.lanvitix.jb_clube;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lanvitix.jb_clube.classes.DebtInfo;
import com.lanvitix.jb_clube.classes.MyDatePickerDialog;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.jb_clube.classes.PickInfo;
import com.lanvitix.jb_clube.classes.PickerPicksInfo;
import com.lanvitix.jb_clube.classes.PicksToPickInfo;
import com.lanvitix.jb_clube.classes.TransactionHelper;
import com.lanvitix.jb_clube.classes.UserInfo;
import com.lanvitix.jb_clube.classes.ValueInput2;
import com.lanvitix.jb_clube.printer_agent.PrinterAgent;

import java.util.Objects;

import java.util.Calendar;

public class FragmentPick extends MyFragment {
    private FragmentPickInterface listener;
    private TextView tv;
    private Button btPick;
    private ProgressDialog progressDialog;
    /**
     * Latest statement received. It is null until the first successful update, so the print button
     * and doPickUp do nothing before then.
     */
    private DebtInfo debtInfo;
    /**
     * Set only after a successful login. picker supplies the username for the pickup request and
     * the receipt, and pickerPass is reused by every request in the options chain.
     */
    private UserInfo picker;
    private String pickerPass;

    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        if (mView == null)
            mView = inflater.inflate(R.layout.fragment_pick, container, false);
        tv = mView.findViewById(R.id.textView);
        Button b = mView.findViewById(R.id.button14);
        btPick = mView.findViewById(R.id.button12);

        // If the picked date falls on today (compared as dd-MM-yyyy), update() is called with the
        // current time instead of the picked Calendar. Any other date is sent as picked. A null
        // date does nothing.
        b.setOnClickListener(view -> new MyDatePickerDialog(FragmentPick.this.getActivity(),
                MyDatePickerDialog.DATE_PICKER_TYPE.DATE_ONLY,
                selectedDate -> {
                    Calendar today = Calendar.getInstance();
                    if (selectedDate != null) {
                        if (Objects.equals(Globals.dateToString(today, "dd-MM-yyyy"),
                                Globals.dateToString(selectedDate, "dd-MM-yyyy")))
                            update();
                        else
                            update(selectedDate);
                    }
        }).show());

        btPick.setOnClickListener(view -> doPickUp());

        View btClose = mView.findViewById(R.id.button1);
        btClose.setOnClickListener(view -> {
            if (listener != null)
                listener.onClose();
        });

        // Users with GroupId 2 lose the close and date buttons, so they can only see today's
        // statement.
        if (Globals.userInfo.GroupId == 2) {
            btClose.setVisibility(View.GONE);
            b.setVisibility(View.GONE);
        }

        Button btPrint = mView.findViewById(R.id.button2);
        // The print button may not exist in this layout, hence the null check. Clicks also do
        // nothing until a statement has loaded.
        if (btPrint != null) {
            btPrint.setOnClickListener(view -> {
                if (debtInfo != null) {
                    PrinterAgent.printDebtInfo(getActivity(), debtInfo);
                }
            });
        }

        // Runs on every onCreateView, so reopening the view always starts at today's statement.
        update();

        return mView;
    }

    private void doPickUp() {
        if (debtInfo == null)
            return;

        // A null user ends the chain. A non-null user replaces any earlier picker and password.
        new PickerLoginDialog(getActivity(), (dialog, user, password) -> {
            if (user != null) {
                picker = user;
                pickerPass = password;
                showPickerOptions();
            }
        }).show();
    }

    /**
     * Each option dismisses the dialog before starting its action, so the progress dialog or the
     * next dialog is not stacked beneath it.
     */
    private void showPickerOptions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = getLayoutInflater().inflate(R.layout.dialog_picker_options, null);
        builder.setView(v);

        AlertDialog dialog = builder.create();

        View btnPreCaixa = v.findViewById(R.id.btnFitaPreCaixa);
        btnPreCaixa.setOnClickListener(view -> {
            dialog.dismiss();
            getPicksToPick();
        });

        View btnFitaCaixa = v.findViewById(R.id.btnFitaDeCaixa);
        btnFitaCaixa.setOnClickListener(view -> {
            dialog.dismiss();
            getPickerPicks();
        });

        View btnRecebimento = v.findViewById(R.id.btnRecebimentoPagamento);
        btnRecebimento.setOnClickListener(view -> {
            dialog.dismiss();
            doPickUp2();
        });

        View btnClose = v.findViewById(R.id.btnFechar);
        btnClose.setOnClickListener(view -> dialog.dismiss());

        dialog.show();
    }

    /**
     * Sends only pickerPass, not the username. On success it prints the result and on failure it
     * shows Data as a message.
     */
    private void getPicksToPick() {
        showWaitDialog(0);
        new TransactionHelper().getPicksToPick(getActivity(), pickerPass, response -> {
            this.hideWaitDialog();
            if (response.Success) {
                PicksToPickInfo r = (PicksToPickInfo) response.Data;
                PrinterAgent.printPicksToPick(getActivity(), r);
            } else
                Globals.showMessage(getActivity(), (String) response.Data);
        });
    }

    /**
     * Asks for a date first. Nothing is requested if no date is returned.
     */
    private void getPickerPicks() {
        new MyDatePickerDialog(getActivity(),
                MyDatePickerDialog.DATE_PICKER_TYPE.DATE_ONLY,
                selectedDate -> {
                    if (selectedDate != null) {
                        showWaitDialog(0);
                        new TransactionHelper().getPickerPicks(getActivity(), pickerPass, selectedDate, response -> {
                            this.hideWaitDialog();
                            if (response.Success) {
                                PickerPicksInfo r = (PickerPicksInfo) response.Data;
                                PrinterAgent.printPickerPicks(getActivity(), r);
                            } else
                                Globals.showMessage(getActivity(), (String) response.Data);
                        });
                    }
                }).show();
    }

    /**
     * The amount dialog starts at the current debt and accepts 0 up to Float.MAX_VALUE. debtInfo
     * is non-null here because doPickUp stopped the chain otherwise. Cancelling does nothing.
     */
    private void doPickUp2() {
        new PickDialog(getActivity(), "Recolha", debtInfo.debt, 0, Float.MAX_VALUE, new ValueInput2.ValueInputInterface() {
            @Override
            public void onOk(float value) {
                doPickUp3(value);
            }

            @Override
            public void onCancel() {
            }
        }).show();
    }

    private void doPickUp3(float value) {
        showWaitDialog(0);
        // The username falls back to an empty string when picker is null. The last argument is 0
        // for a positive amount and 1 otherwise, so 150.0 sends 0 and 0.0 sends 1.
        new TransactionHelper().pickerPick(getActivity(),
                (picker != null) ? picker.Username : "",
                pickerPass, value, (value > 0) ? 0 : 1, response -> {
                    hideWaitDialog();
                    if (response.Success) {
                        // A success whose Data is not a PickInfo is shown as a message, using the
                        // R.string.houve_um_erro text when Data is null.
                        if (response.Data instanceof PickInfo) {
                            PickInfo p = (PickInfo) response.Data;
                            // Redraws the statement already stored and shows the pickup button
                            // again. The picker is attached to the receipt before printing.
                            // update() then loads today's figures, even if an earlier date was
                            // being viewed.
                            updateDisplay();
                            mView.findViewById(R.id.button12).setVisibility(View.VISIBLE);
                            p.Picker = picker;
                            PrinterAgent.printPickReceipt(getActivity(), p);
                            update();
                        } else
                            Globals.showMessage(getActivity(), (response.Data != null) ? response.Data.toString() : getString(R.string.houve_um_erro));
                    } else
                        Globals.showMessage(getActivity(), (response.Data != null) ? response.Data.toString() : getString(R.string.houve_um_erro));
                });
    }

    public void update() {
        update(Calendar.getInstance());
    }

    /**
     * The progress dialog is hidden before either branch runs. On failure Data is cast to String,
     * so it must hold the error text.
     */
    public void update(Calendar date) {
        showWaitDialog(0);
        new TransactionHelper().getDebtInfo(getActivity(), date, response -> {
            hideWaitDialog();
            if (response.Success) {
                debtInfo = (DebtInfo) response.Data;
                updateDisplay();
            } else
                Globals.showMessage(getActivity(), (String) response.Data);
        });
    }

    /**
     * The label is picked by sign and the absolute value is printed. For example, pre_debt -30
     * prints "Haver ant" followed by 30. Several deductions are negated so that they show as
     * negative amounts. The timestamp is converted from UTC to local time.
     */
    private void updateDisplay() {
        if (debtInfo == null)
            return;

        tv.setGravity(Gravity.START);

        StringBuilder sb = new StringBuilder();
        sb.append("RECOLHA - ").append(Globals.dateToString(debtInfo.read_date, "dd/MM/yyyy")).append("\n")
                .append("----------------").append("\n")
                .append((debtInfo.pre_debt >= 0) ? "Deve ant   : " : "Haver ant  : ").append(Globals.floatToCultureString(Math.abs(debtInfo.pre_debt))).append("\n")
                .append("Total dia  : ").append(Globals.floatToCultureString(debtInfo.total_amount)).append("\n")
                .append("Venda cr.  : ").append(Globals.floatToCultureString(debtInfo.credit_sell)).append("\n")
                .append("Comissão   : ").append(Globals.floatToCultureString(-debtInfo.v_comission)).append("\n")
                .append("Comissão cr: ").append(Globals.floatToCultureString(-debtInfo.online_comission)).append("\n")
                .append("Prêmios    : ").append(Globals.floatToCultureString(debtInfo.total_prize)).append("\n")
                .append("Resgate cr : ").append(Globals.floatToCultureString(-debtInfo.credit_withdraw)).append("\n")
                .append("Estorno    : ").append(Globals.floatToCultureString(-debtInfo.chargeback)).append("\n")
                .append("Est com    : ").append(Globals.floatToCultureString(debtInfo.comission_chargeback)).append("\n")
                .append("Despesas cr: ").append(Globals.floatToCultureString(-debtInfo.expenses_credit)).append("\n")
                .append("Despesas db: ").append(Globals.floatToCultureString(debtInfo.expenses_debit)).append("\n")
                .append("Recebimento: ").append(Globals.floatToCultureString(debtInfo.provision)).append("\n")
                .append("Pagamento  : ").append(Globals.floatToCultureString(debtInfo.extra_provision)).append("\n")
                .append((debtInfo.debt >= 0) ? "Deve       : " : "Haver      : ").append(Globals.floatToCultureString(Math.abs(debtInfo.debt))).append("\n")
                .append("----------------").append("\n")
                .append(Globals.dateTimeToString(Globals.utcToLocal(
                        debtInfo.date))).append("\n")
                .append("");

        tv.setText(sb.toString());

    }

    /**
     * One ProgressDialog is created lazily and reused. A timeout of 0 keeps it shown until
     * hideWaitDialog. A positive timeout also posts a hide to the main looper. Every caller in
     * this class passes 0.
     */
    protected void showWaitDialog(long timeout) {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(getActivity());

        progressDialog.setMessage(getString(R.string.aguarde_));
        progressDialog.setCancelable(false);
        progressDialog.show();

        if (timeout > 0) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(this::hideWaitDialog, timeout);
        }
    }

    /**
     * Does nothing if no dialog was ever created.
     */
    protected void hideWaitDialog() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    public void setListener(FragmentPickInterface listener) {
        this.listener = listener;
    }

    /**
     * Lets the host react when the user presses the close button.
     */
    public interface FragmentPickInterface {
        void onClose();
    }
}
