/*
 * Lets the user choose raffles for the current betslip using one ListView in two modes: the
 * distinct group names, then the raffles of a chosen group shown as toggle buttons. Each toggle
 * adds the raffle to, or removes it from, Betslip.getCurrent(), so the selection outlives mode
 * switches. If DataSource has no raffles yet, the dialog shows a progress bar, registers a
 * notifier and requests an update; the notifier then draws the groups. When showTotal is set, the
 * OK button label carries the betslip total and is refreshed after each toggle.
 */
package com.lanvitix.ff;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.lanvitix.ff.classes.Betslip;
import com.lanvitix.ff.classes.DataSource;
import com.lanvitix.ff.classes.MyRaffleToggleButton2;
import com.lanvitix.ff.classes.RaffleInfo;
import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;

import java.util.ArrayList;

/**
 * Raffle choice of an FF betslip: first the raffle groups, then the raffles of one group. Each
 * toggle goes straight into Betslip.getCurrent().Raffles; onOk hands the same list on.
 */
public class RafflesDialog4 extends DialogFragment {
    private Raffles4DialogInterface listener;
    /**
     * When true, the OK label includes the betslip total. If set before the view exists, it takes
     * effect when showGroups calls updateTotal.
     */
    private boolean showTotal;
    private ListView lv;
    private Button btOk;
    /**
     * Distinct group names in first-seen order. In group mode, a clicked row's position indexes
     * into this list.
     */
    private final ArrayList<String> groups = new ArrayList<>();
    /**
     * Raffles of the group currently shown. This list backs the toggle adapter built in
     * showRaffles.
     */
    private final ArrayList<RaffleInfo> groupRaffles = new ArrayList<>();
    /**
     * One stored Runnable, so the same instance is both added and removed as the notifier. When
     * DataSource notifies, it redraws the group list.
     */
    private final Runnable onRaffles = this::showGroups;

    public static RafflesDialog4 newInstance() {
        return new RafflesDialog4();
    }

    public void setListener(Raffles4DialogInterface listener) {
        this.listener = listener;
    }

    public void setShowTotal(boolean showTotal) {
        this.showTotal = showTotal;
        // Does nothing until onCreateView has set btOk.
        updateTotal();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.raffles_dialog4, container, false);
        lv = v.findViewById(R.id.lv);
        btOk = v.findViewById(R.id.button26);
        v.findViewById(R.id.linearLayout2).setVisibility(View.GONE);
        ((FrameLayout) v.findViewById(R.id.llInstantPlaceholder)).removeAllViews();
        // The back button always returns to group mode. The selections survive because they live
        // in the betslip, not in the list.
        v.findViewById(R.id.imageButton2).setOnClickListener(b -> showGroups());
        btOk.setOnClickListener(b -> {
            // An empty selection shows a message instead of calling the listener.
            if (Betslip.getCurrent().Raffles.isEmpty()) {
                Globals.showMessage(getContext(), "Selecione um sorteio");
                return;
            }
            if (listener != null) listener.onOk(this, Betslip.getCurrent().Raffles);
        });
        v.findViewById(R.id.button25).setOnClickListener(b -> {
            if (listener != null) listener.onCancel(this);
        });
        // Both modes share one ListView, so the clicked view's type decides what to do. A toggle
        // button means raffle mode; any other row is a group name, looked up by its position in
        // groups.
        lv.setOnItemClickListener((parent, view, position, id) -> {
            if (view instanceof MyRaffleToggleButton2) toggle((MyRaffleToggleButton2) view);
            else showRaffles(groups.get(position));
        });
        // A null Raffles means no data has arrived yet. The progress bar stays visible until the
        // notifier calls showGroups, which hides it.
        if (DataSource.Raffles == null) {
            v.findViewById(R.id.progressBar3).setVisibility(View.VISIBLE);
            DataSource.addNotifier(onRaffles);
            DataSource.updateRaffles();
        } else {
            v.findViewById(R.id.progressBar3).setVisibility(View.GONE);
            showGroups();
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        // Removes the notifier together with the view, because showGroups uses lv and
        // requireContext.
        DataSource.removeNotifier(onRaffles);
        super.onDestroyView();
    }

    private void showGroups() {
        // When showGroups is called from inside onCreateView, getView is still null. The check
        // skips the bar in that case; onCreateView has already hidden it.
        if (getView() != null) getView().findViewById(R.id.progressBar3).setVisibility(View.GONE);
        groups.clear();
        for (RaffleInfo r : DataSource.getActiveRaffles()) {
            // Null or empty group names fall under the outras string. For example, groups "A", "",
            // null and "A" produce the list ["A", outras].
            String name = r.GroupName == null || r.GroupName.isEmpty() ? getString(R.string.outras) : r.GroupName;
            if (!groups.contains(name)) groups.add(name);
        }
        lv.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, groups));
        updateTotal();
    }

    private void showRaffles(String group) {
        groupRaffles.clear();
        for (RaffleInfo r : DataSource.getActiveRaffles()) {
            // Uses the same naming rule as showGroups, so a group picked there, including the
            // outras bucket, matches its raffles here.
            String name = r.GroupName == null || r.GroupName.isEmpty() ? getString(R.string.outras) : r.GroupName;
            if (name.equals(group)) groupRaffles.add(r);
        }
        lv.setAdapter(new BaseAdapter() {
            @Override public int getCount() { return groupRaffles.size(); }
            @Override public Object getItem(int i) { return groupRaffles.get(i); }
            @Override public long getItemId(int i) { return groupRaffles.get(i).Id; }
            @Override public View getView(int i, View convertView, ViewGroup parent) {
                // Builds a new button on every call instead of reusing convertView, so each row's
                // checked state is read fresh from the betslip.
                MyRaffleToggleButton2 bt = new MyRaffleToggleButton2(getContext(), groupRaffles.get(i));
                // The button is neither clickable nor focusable, so the ListView receives the tap
                // and sends it to toggle through the item click listener.
                bt.setClickable(false);
                bt.setFocusable(false);
                bt.setChecked(Betslip.getCurrent().Raffles.contains(groupRaffles.get(i)));
                return bt;
            }
        });
    }

    private void toggle(MyRaffleToggleButton2 bt) {
        Betslip slip = Betslip.getCurrent();
        // Whether the raffle is already in the betslip decides if it is removed or added. The
        // button is then set to match, so its state follows the same list that onOk hands on.
        boolean selected = slip.Raffles.contains(bt.getRaffle());
        if (selected) slip.removeRaffle(bt.getRaffle());
        else slip.addRaffle(bt.getRaffle());
        bt.setChecked(!selected);
        updateTotal();
    }

    private void updateTotal() {
        if (btOk == null) return;
        // Example: with showTotal on, the label is "OK - " followed by floatToCurrencyString of
        // the betslip's getTotalValue. With showTotal off, the label is just "OK".
        btOk.setText(showTotal ? "OK - " + Globals.floatToCurrencyString(Betslip.getCurrent().getTotalValue()) : "OK");
    }

    /**
     * onOk receives the betslip's own Raffles list itself, not a copy.
     */
    public interface Raffles4DialogInterface {
        void onOk(RafflesDialog4 dialog, ArrayList<RaffleInfo> raffles);

        void onCancel(RafflesDialog4 dialog);
    }
}
