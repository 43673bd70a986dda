/*
 * The fragment registers dataNotifier with DataSource while resumed and removes it on pause.
 * updateDisplay rebuilds the list from DataSource.getActiveBetTypes each time it is called.
 */
package com.lanvitix.jb_clube;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvitix.jb_clube.classes.BetInfo;
import com.lanvitix.jb_clube.classes.DataSource;
import com.lanvitix.jb_clube.classes.MyFragment;

import java.util.ArrayList;

/**
 * Prize table (Prêmios): each active JB bet type with what one unit staked on it pays.
 * Refreshed whenever DataSource brings new bet types.
 */
public class FragmentBets3 extends MyFragment {

    private ListView lv;
    private TextView tvNoItems;
    /**
     * A single Runnable instance, so removeNotifier gets the same object that addNotifier got; a
     * fresh method reference would be a different object.
     */
    private final Runnable dataNotifier = this::updateDisplay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_bets, container, false);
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
        // The notifier may fire when the fragment is no longer attached to a context.
        if (!isAdded())
            return;
        ArrayList<String> rows = new ArrayList<>();
        for (BetInfo b : DataSource.getActiveBetTypes())
            rows.add(b.Name + " (" + b.Prefix + ")\n1 x " + Globals.floatToCurrencyString(b.Prize));
        // The "no items" text shows only when no bet type is active.
        tvNoItems.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        lv.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows));
    }
}
