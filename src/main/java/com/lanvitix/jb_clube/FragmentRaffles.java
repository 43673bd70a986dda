/*
 * The fragment registers dataNotifier with DataSource while resumed and removes it on pause.
 * updateDisplay rebuilds the list from DataSource.getActiveRaffles each time it is called.
 */
package com.lanvitix.jb_clube;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvitix.jb_clube.classes.DataSource;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.jb_clube.classes.RaffleInfo;

import java.util.ArrayList;

/**
 * JB raffles (Loterias): the active draws DataSource holds, with date, name and the highest
 * prize position each allows. Refreshed whenever DataSource brings new raffles.
 */
public class FragmentRaffles extends MyFragment {

    private ListView lv;
    private TextView tvNoItems;
    /**
     * Kept as one instance so removeNotifier receives the object that addNotifier got.
     */
    private final Runnable dataNotifier = this::updateDisplay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_raffles, container, false);
        }
        lv = mView.findViewById(R.id.listView);
        tvNoItems = mView.findViewById(R.id.tvNoItems);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        DataSource.addNotifier(dataNotifier);
    }

    @Override
    public void onPause() {
        DataSource.removeNotifier(dataNotifier);
        super.onPause();
    }

    private void updateDisplay() {
        // The notifier can fire after the fragment is detached.
        if (!isAdded())
            return;
        ArrayList<String> rows = new ArrayList<>();
        for (RaffleInfo r : DataSource.getActiveRaffles())
            rows.add(Globals.dateToString(r.Date, "dd/MM/yyyy HH:mm") + " - " + r.Name
                    + (r.IsInstant ? "" : "\n1º ao " + r.MaxPrize + "º prêmio"));
        // The "no items" text shows only when there are no active raffles.
        tvNoItems.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        lv.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows));
    }
}
