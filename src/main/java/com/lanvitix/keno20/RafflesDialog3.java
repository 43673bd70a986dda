/*
 * A dialog that lists raffles in an expandable list grouped by their GroupName, and lets the user
 * toggle any number of them. The selections are kept in selectedRaffles, and each toggle updates a
 * total equal to the selected count times the current betslip's single value. OK hands that same
 * list to the callback. If DataSource.Raffles is not loaded yet, a progress bar shows while the
 * dialog queues a notifier that builds the list. It also starts a fetch, unless one is already
 * running.
 */
package com.lanvitix.keno20;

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
import com.lanvitix.keno20.classes.Betslip;
import com.lanvitix.keno20.classes.DataSource;
import com.lanvitix.keno20.classes.MyToggleButton;
import com.lanvitix.keno20.classes.RaffleInfo;

import java.util.ArrayList;

/**
 * Other code reaches the dialog only through the callbacks. The dialog does not dismiss itself on
 * OK or cancel.
 */
class RafflesDialog3 extends Dialog {
    public interface RafflesDialog3Interface {
        void onCancel(RafflesDialog3 dialog);
        void onOk(RafflesDialog3 dialog, ArrayList<RaffleInfo> selectedRaffles);
    }
    /**
     * raffleGroups holds one of these per distinct group name, in the order the names first appear
     * in DataSource.Raffles.
     */
    static class RaffleGroupInfo {
        public String Name;
        public ArrayList<RaffleInfo> Raffles;

        public RaffleGroupInfo(String name, ArrayList<RaffleInfo> raffles) {
            Name = name;
            Raffles = raffles;
        }
    }
    private final RafflesDialog3Interface listener;
    private final ProgressBar bar;
    private final TextView tvTotal;
    private final Context context;
    private final ArrayList<RaffleGroupInfo> raffleGroups;
    /**
     * selectedRaffles is the list instance itself, shared by the adapter, printTotal and onOk. It
     * lasts for the life of the dialog and is not cleared by buildList.
     */
    private final ArrayList<RaffleInfo> selectedRaffles;
    private final RafflesAdapter adapter;

    RafflesDialog3(Context context, RafflesDialog3Interface rafflesDialog3Interface) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(getWindow() != null)
            getWindow().setBackgroundDrawableResource(R.drawable.border_black);
        setContentView(R.layout.raffles_dialog2);
        listener= rafflesDialog3Interface;

        ExpandableListView listView = findViewById(R.id.listView1);
        tvTotal = findViewById(R.id.textView4);
        tvTotal.setText("");

        raffleGroups = new ArrayList<>();
        selectedRaffles = new ArrayList<>();
        // The listener ignores its arguments and recomputes the total from selectedRaffles, so the
        // displayed value always matches the list.
        adapter = new RafflesAdapter((buttonView, check) -> printTotal());
        listView.setAdapter(adapter);

        findViewById(R.id.button11).setOnClickListener((v) -> {
            if(listener != null)
                listener.onOk(this, selectedRaffles);
        });
        findViewById(R.id.button10).setOnClickListener((v) -> {
            if(listener != null) {
                listener.onCancel(this);
            }
        });

        bar = findViewById(R.id.progressBar2);
        bar.setVisibility(View.VISIBLE);
        // DataSource runs the notifier once after the next successful raffle load and then drops
        // it. Checking isUpdatingRaffles avoids a second request while one is in flight, and the
        // queued notifier still fires when the running request succeeds.
        if(DataSource.Raffles == null) {
            DataSource.addRafflesNotifier(() -> {
                buildList();
                bar.setVisibility(View.GONE);
            });
            if(!DataSource.isUpdatingRaffles)
                DataSource.updateRafflesData();
        }
        else {
            buildList();
            bar.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the groups from scratch on each call. For example, raffles in groups A, B, A
     * produce the groups [A with 2 raffles, B with 1], in that order.
     */
    private void buildList() {
        raffleGroups.clear();
        for(RaffleInfo ri : DataSource.Raffles) {
            RaffleGroupInfo rgi = findOrCreateInListByName(ri.GroupName);
            rgi.Raffles.add(ri);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Linear search by name. A null or empty name is replaced by the R.string.outras text, so
     * unnamed raffles end up sharing one group.
     */
    private RaffleGroupInfo findOrCreateInListByName(String groupName) {
        if(groupName == null || groupName.length() == 0)
            groupName = context.getString(R.string.outras);
        for(RaffleGroupInfo i : raffleGroups) {
            if(i.Name == null) groupName = context.getString(R.string.outras);
            if(i.Name.equals(groupName))
                return i;
        }
        RaffleGroupInfo result = new RaffleGroupInfo(groupName, new ArrayList<>());
        raffleGroups.add(result);
        return result;
    }

    /**
     * The adapter reads raffleGroups and selectedRaffles of the enclosing dialog directly. The
     * list changes only after notifyDataSetChanged in buildList.
     */
    class RafflesAdapter extends BaseExpandableListAdapter {
        private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener;

        RafflesAdapter(CompoundButton.OnCheckedChangeListener l) {
            onCheckedChangeListener = l;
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
            // Child ids come from RaffleInfo.Id, but hasStableIds returns false, so the list does
            // not rely on them across data changes.
            return raffleGroups.get(groupPosition).Raffles.get(childPosition).Id;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            TextView result;
            // A recycled group view is assumed to be the styled TextView made below, so only its
            // text needs resetting.
            if(convertView != null) {
                result = (TextView) convertView;
            }
            else {
                result = new TextView(context);
                result.setBackgroundResource(R.drawable.raffle_title);
                result.setTextColor(Color.WHITE);
                result.setPadding(10, 20, 10, 20);
                result.setGravity(Gravity.CENTER_HORIZONTAL);
                result.setTypeface(null, Typeface.BOLD_ITALIC);
                result.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }
            result.setText(raffleGroups.get(groupPosition).Name);
            return result;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            RaffleInfo ri = raffleGroups.get(groupPosition).Raffles.get(childPosition);
            // A new toggle is built for every call and convertView is ignored, so a row never
            // carries another raffle's state.
            MyToggleButton mtb = new MyToggleButton(context, ri);
            mtb.setOnClickListener((view) -> {
                MyToggleButton b = (MyToggleButton) view;
                // The new state is taken from membership in selectedRaffles, not from the button,
                // so the list is the single source of truth.
                boolean isSelected = !selectedRaffles.contains(b.getRaffle());
                if(isSelected)
                    selectedRaffles.add(b.getRaffle());
                else
                    selectedRaffles.remove(b.getRaffle());

                if(onCheckedChangeListener != null) {
                    onCheckedChangeListener.onCheckedChanged(b, isSelected);
                }
            });
            MyToggleButton result = mtb;
            // setChecked runs after the click listener is attached, but it does not fire a click,
            // so restoring the state does not change the selection.
            mtb.setChecked(selectedRaffles.contains(ri));
            return result;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    private void printTotal() {
        // For example, 3 selected raffles with a single value of 2.0 give 6.0, which Globals
        // formats as a currency string.
        tvTotal.setText(Globals.floatToCurrencyString(selectedRaffles.size() * Betslip.getCurrent().getSingleValue()));
    }
}
