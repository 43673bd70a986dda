/*
 * Dialog that lists DataSource.Raffles grouped by GroupName in an expandable list, lets the user
 * toggle raffles on and off, and shows the running cost of the selection. selectedRaffles is
 * shared by the adapter's click handler, printTotal and the OK button, which hands that same list
 * to the listener. When raffles are not loaded yet, the dialog registers a notifier, requests an
 * update and builds the list when notified; the progress bar stays visible until then.
 */
package com.lanvitix.quininha;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.quininha.classes.Betslip;
import com.lanvitix.quininha.classes.DataSource;
import com.lanvitix.quininha.classes.MyToggleButton;
import com.lanvitix.quininha.classes.RaffleInfo;

import java.util.ArrayList;

class RafflesDialog3 extends Dialog {
    private final RafflesAdapter adapter;
    /**
     * Holds each raffle at most once: the click handler removes a raffle when present and adds it
     * otherwise.
     */
    private final ArrayList<RaffleInfo> selectedRaffles;
    /**
     * Rebuilt by buildList; the adapter reads it directly for every count and view.
     */
    private final ArrayList<RaffleGroupInfo> raffleGroups;
    private final Raffles3DialogInterface listener;
    private final Context context;
    private final TextView tvTotal;
    private final ProgressBar bar;

    public interface Raffles3DialogInterface {
        void onOk(RafflesDialog3 dialog, ArrayList<RaffleInfo> selectedRaffles);
        void onCancel(RafflesDialog3 dialog);
    }
    RafflesDialog3(Context context, Raffles3DialogInterface listener) {
        super(context);
        this.context = context;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(getWindow()!=null) getWindow().setBackgroundDrawableResource(R.drawable.border_black);
        setContentView(R.layout.raffles_dialog2);
        this.listener = listener;
        ExpandableListView expandableListView = findViewById(R.id.listView1);
        tvTotal = findViewById(R.id.textView4);
        tvTotal.setText("");
        raffleGroups=new ArrayList<>();
        selectedRaffles=new ArrayList<>();
        findViewById(R.id.button11).setOnClickListener(v -> {
            // Passes the live list, not a copy, so later toggles also change what the listener
            // holds.
            if(this.listener!=null) this.listener.onOk(this, selectedRaffles);
        });
        findViewById(R.id.button10).setOnClickListener(v -> {
            if(this.listener!=null) this.listener.onCancel(this);
        });
        // Every toggle recomputes the total, so tvTotal stays empty until the first toggle.
        adapter = new RafflesAdapter((buttonView, isChecked) -> printTotal());
        expandableListView.setAdapter(adapter);



        bar = findViewById(R.id.progressBar2);
        bar.setVisibility(View.VISIBLE);
        // A null list means raffles are not loaded; the dialog waits for DataSource's notifier,
        // then builds the list and hides the bar.
        if(DataSource.Raffles==null) {
            DataSource.addRafflesNotifier(() -> {
                buildList();
                bar.setVisibility(View.GONE);
            });
            DataSource.updateRafflesData();
        }
        else {
            buildList();
            bar.setVisibility(View.GONE);
        }

    }

    /**
     * Clears the groups but not selectedRaffles, so a rebuild keeps earlier picks. Group order
     * follows first appearance: raffles in groups A, B, A give group A with two raffles, then B
     * with one.
     */
    private void buildList() {
        raffleGroups.clear();
        for(RaffleInfo ri : DataSource.Raffles){
            RafflesDialog3.RaffleGroupInfo rgi = findOrCreateInListByName(ri.GroupName);
            rgi.Raffles.add(ri);
        }
        adapter.notifyDataSetChanged();
    }
    /**
     * Linear search by name. Null or empty names all share the group named by R.string.outras, so
     * each name maps to exactly one group.
     */
    private RafflesDialog3.RaffleGroupInfo findOrCreateInListByName(String name) {
        if(name==null || name.isEmpty()) name=context.getString(R.string.outras);
        for(RafflesDialog3.RaffleGroupInfo gi : raffleGroups) {
            if(gi.Name==null) name=context.getString(R.string.outras);
            if(gi.Name.equals(name)) return gi;
        }
        RafflesDialog3.RaffleGroupInfo gi = new RafflesDialog3.RaffleGroupInfo(name, new ArrayList<>());
        raffleGroups.add(gi);
        return gi;
    }
    static class RaffleGroupInfo {
        public String Name;
        public ArrayList<RaffleInfo> Raffles;
        public RaffleGroupInfo(String name, ArrayList<RaffleInfo> raffles) {
            Name = name;
            Raffles=raffles;
        }
    }

    /**
     * Cost is the current betslip's single value times the number of selected raffles; e.g. 2.5
     * with 3 selected shows 7.5 as currency text.
     */
    private void printTotal() {
        tvTotal.setText(Globals.floatToCurrencyString(Betslip.getCurrent().getSingleValue()*selectedRaffles.size()));
    }
    /**
     * Reads raffleGroups and selectedRaffles of the enclosing dialog; buildList's
     * notifyDataSetChanged makes it redraw.
     */
    class RafflesAdapter extends BaseExpandableListAdapter {
        private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener;

        RafflesAdapter(CompoundButton.OnCheckedChangeListener listener) {
            onCheckedChangeListener = listener;
        }
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            RaffleInfo raffle = raffleGroups.get(groupPosition).Raffles.get(childPosition);

            MyToggleButton button = new MyToggleButton(context, raffle);
                // Flips the raffle's membership in selectedRaffles, then reports the new state to
                // the listener, which in this dialog calls printTotal.
                button.setOnClickListener(v -> {
                    MyToggleButton mb = (MyToggleButton)v;
                    boolean checked;
                    if(selectedRaffles.contains(mb.getRaffle())) {
                        checked=false;
                        selectedRaffles.remove(mb.getRaffle());
                    }
                    else {
                        checked = true;
                        selectedRaffles.add(mb.getRaffle());
                    }
                    if(onCheckedChangeListener!=null) onCheckedChangeListener.onCheckedChanged(mb,checked);
                });

            button.setChecked(selectedRaffles.contains(raffle));
            return button;
        }

        @Override
        public int getGroupCount() {
            return raffleGroups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return raffleGroups.get(groupPosition).Raffles.size();
        }

        @Override
        public RaffleGroupInfo getGroup(int groupPosition) {
            return raffleGroups.get(groupPosition);
        }

        @Override
        public RaffleInfo getChild(int groupPosition, int childPosition) {
            return raffleGroups.get(groupPosition).Raffles.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids come from the raffle's Id, while group ids are just positions.
            return raffleGroups.get(groupPosition).Raffles.get(childPosition).Id;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Reuses convertView when given, so the styling is applied only when a TextView is
            // first created, and only the text changes per group.
            TextView tv= (TextView)convertView;
            if(tv==null) {
                tv = new TextView(context);
                tv.setBackgroundResource(R.drawable.raffle_title);
                tv.setTextColor(Color.WHITE);
                tv.setPadding(10,20,10,20);
                tv.setGravity(Gravity.CENTER_HORIZONTAL);
                tv.setTypeface(null, Typeface.BOLD_ITALIC);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }
            tv.setText(raffleGroups.get(groupPosition).Name);
            return tv;
        }
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }


    }


}
