/*
 * The layout (a date button above a list) is built in code once and reused. update() runs on every
 * resume and after each date pick. It clears the list and asks TransactionHelper.getFinHistory for
 * the chosen day, then fills the list from the reply or shows the error message.
 */
package com.lanvitix.jb_clube;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lanvitix.jb_clube.classes.FinHistoryItem;
import com.lanvitix.jb_clube.classes.MyDatePickerDialog;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.jb_clube.classes.TransactionHelper;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Financial report (Relatório geral): the movements of a day (getFinHistory), today's by
 * default, each with its value and the balance after it; the date can be picked.
 */
public class FragmentFinHistory extends MyFragment {

    private Calendar date = Calendar.getInstance();
    private Button btDate;
    private ListView lv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // btDate and lv are assigned only here, so they stay set for as long as mView is kept, and
        // the listener is attached once.
        if (mView == null) {
            LinearLayout ll = new LinearLayout(getContext());
            ll.setOrientation(LinearLayout.VERTICAL);
            btDate = new Button(getContext());
            lv = new ListView(getContext());
            ll.addView(btDate, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Height 0 with weight 1 lets the list take all the space left under the button.
            ll.addView(lv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            mView = ll;
            btDate.setOnClickListener(v -> new MyDatePickerDialog(getActivity(),
                    MyDatePickerDialog.DATE_PICKER_TYPE.DATE_ONLY, selected -> {
                if (selected != null) {
                    date = selected;
                    update();
                }
            }).show());
        }
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        update();
    }

    private void update() {
        btDate.setText(getString(R.string.data) + ": " + Globals.dateToString(date, "dd/MM/yyyy"));
        // Clears the old rows so they don't show while the new day loads.
        lv.setAdapter(null);
        showWaitDialog(0L);
        new TransactionHelper().getFinHistory(getContext(), date, result -> {
            hideWaitDialog();
            // Return before touching views or resources if the fragment left while waiting.
            if (!isAdded())
                return;
            if (!result.Success) {
                Globals.showMessage(getContext(), (String) result.Data);
                return;
            }
            ArrayList<String> rows = new ArrayList<>();
            // On success Data is taken as a list of FinHistoryItem; on failure it is the message
            // shown above.
            for (FinHistoryItem i : (ArrayList<FinHistoryItem>) result.Data)
                rows.add((i.Date == null ? "" : Globals.dateToString(i.Date, "dd/MM/yyyy HH:mm") + " - ")
                        + i.Description + "\nValor: "
                        + Globals.floatToCurrencyString(i.Value) + "   " + getString(R.string.saldo) + ": "
                        + Globals.floatToCurrencyString(i.Balance));
            // An empty day shows a single "sem_registros" row instead of a blank list.
            if (rows.isEmpty())
                rows.add(getString(R.string.sem_registros));
            lv.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows));
        });
    }
}
