/*
 * Shows the upcoming raffles in an expandable list, one group per group name, and offers printing
 * of the raffle list or the prize table. onViewCreated first draws whatever DataSource already
 * holds. It then registers notifiers that redraw the list or enable prize printing when new data
 * arrives, and asks DataSource to refresh both. The print buttons start disabled and are enabled
 * only once their data is present and the printer flag is set.
 */
package com.lanvitix.quinabr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.quinabr.classes.DataSource;
import com.lanvitix.quinabr.classes.RaffleInfo;
import com.lanvitix.quinabr.printer_agent.PrinterAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The next draws of quinabr, grouped by GroupName, with their list and the prize table to print.
 */
public class FragmentRaffles extends MyFragment {
    private ExpandableListView listView;
    private Button btPrintRaffles, btPrintPrizes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated only once; an existing mView is reused when the fragment's view is created
        // again.
        if (mView == null) mView = inflater.inflate(R.layout.raffles_dialog2, container, false);
        listView = mView.findViewById(R.id.listView1);
        ((TextView) mView.findViewById(R.id.textView4)).setText(getString(R.string.quinabr) + " - " + getString(R.string.proximos_sorteios));
        btPrintRaffles = mView.findViewById(R.id.button11);
        btPrintPrizes = mView.findViewById(R.id.button10);
        btPrintRaffles.setText(R.string.sorteios);
        btPrintPrizes.setText(R.string.premios);
        // Both print actions read DataSource at click time, so they use the latest loaded lists.
        btPrintRaffles.setOnClickListener(v -> PrinterAgent.print(getActivity(), PrinterAgent.printRaffles(getActivity(), DataSource.Raffles)));
        btPrintPrizes.setOnClickListener(v -> PrinterAgent.print(getActivity(), PrinterAgent.printPrizes(getActivity(), DataSource.Prizes)));
        btPrintRaffles.setEnabled(false);
        btPrintPrizes.setEnabled(false);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The spinner stays up until showRaffles finds raffle data and hides it.
        mView.findViewById(R.id.progressBar2).setVisibility(View.VISIBLE);
        // Draws any raffles already loaded, before the refresh below completes.
        showRaffles();
        DataSource.addRafflesNotifier(this::showRaffles);
        DataSource.updateRafflesData();
        DataSource.addPrizesNotifier(() -> {
            // The printer flag is read from the jb_clube PrinterAgent, not the quinabr one used
            // for printing.
            if (mView != null) btPrintPrizes.setEnabled(com.lanvitix.jb_clube.printer_agent.PrinterAgent.PrinterAvailable && DataSource.Prizes != null);
        });
        DataSource.updatePrizeData();
    }

    private void showRaffles() {
        // Returns quietly while detached or before raffles are loaded, leaving the spinner up.
        if (mView == null || getContext() == null || DataSource.Raffles == null) return;
        mView.findViewById(R.id.progressBar2).setVisibility(View.GONE);
        btPrintRaffles.setEnabled(com.lanvitix.jb_clube.printer_agent.PrinterAgent.PrinterAvailable);

        List<Map<String, String>> groups = new ArrayList<>();
        List<List<Map<String, String>>> children = new ArrayList<>();
        for (RaffleInfo r : DataSource.Raffles) {
            // Raffles with a null or empty group name fall under the "outras" string.
            String name = r.GroupName == null || r.GroupName.isEmpty() ? getString(R.string.outras) : r.GroupName;
            int g = 0;
            while (g < groups.size() && !groups.get(g).get("t").equals(name)) g++;
            if (g == groups.size()) {
                groups.add(Collections.singletonMap("t", name));
                children.add(new ArrayList<>());
            }
            // children is indexed in step with groups, so g addresses the same group in both
            // lists.
            children.get(g).add(Collections.singletonMap("t", r.getFormatted()));
        }
        // Groups and children share the single key "t", bound to text1 in both row layouts.
        String[] from = {"t"};
        int[] to = {android.R.id.text1};
        listView.setAdapter(new SimpleExpandableListAdapter(getContext(),
                groups, android.R.layout.simple_expandable_list_item_1, from, to,
                children, android.R.layout.simple_list_item_1, from, to));
        // Every group starts expanded.
        for (int g = 0; g < groups.size(); g++) listView.expandGroup(g);
    }
}
