/*
 * Lists the formatted active raffles in a plain ListView. The adapter is refilled from DataSource
 * each time the fragment resumes, and again on every DataSource notification while the fragment is
 * resumed. Registration happens in onResume and removal in onPause.
 */
package com.lanvitix.ff;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanvitix.ff.classes.DataSource;
import com.lanvitix.ff.classes.RaffleInfo;
import com.lanvitix.jb_clube.classes.MyFragment;

import java.util.ArrayList;

/**
 * Upcoming Futebol Fácil raffles (date, time and name), shown inside FragmentRafflesAll.
 */
public class FragmentRaffles extends MyFragment {
    private ArrayAdapter<String> adapter;
    /**
     * Kept in one field so that the same Runnable instance is passed to both addNotifier and
     * removeNotifier.
     */
    private final Runnable onRaffles = this::fill;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView lv = new ListView(getContext());
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        lv.setAdapter(adapter);
        mView = lv;
        return lv;
    }

    @Override
    public void onResume() {
        super.onResume();
        // First shows whatever DataSource already holds, then registers the notifier and requests
        // an update. When fresher data arrives, the notifier refills the list.
        fill();
        DataSource.addNotifier(onRaffles);
        DataSource.updateRaffles();
    }

    @Override
    public void onPause() {
        // Unregisters before pausing so that no refill reaches the adapter while the fragment is
        // not resumed.
        DataSource.removeNotifier(onRaffles);
        super.onPause();
    }

    private void fill() {
        adapter.clear();
        for (RaffleInfo r : DataSource.getActiveRaffles()) adapter.add(r.getFormatted());
    }
}
