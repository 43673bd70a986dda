/*
 * Lets the user pick raffles from DataSource.Raffles, shown in an expandable list grouped by each
 * raffle's group name, and reports the picks to a listener. If raffles are already loaded, the
 * constructor builds the groups at once. Otherwise it registers a notifier with DataSource and
 * starts a refresh unless one is running. Tapping a raffle toggles it in selectedRaffles, the list
 * shared by the adapter, the total label and the OK button, and the total is recomputed from the
 * current betslip's single value.
 */
package com.lanvitix.quinabr;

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
import com.lanvitix.quinabr.classes.Betslip;
import com.lanvitix.quinabr.classes.DataSource;
import com.lanvitix.quinabr.classes.MyToggleButton;
import com.lanvitix.quinabr.classes.RaffleInfo;

import java.util.ArrayList;

class RafflesDialog3 extends Dialog
{
    private final Context context;
    /**
     * Groups in order of first appearance in DataSource.Raffles. buildList rebuilds them and the
     * adapter reads them.
     */
    private final ArrayList<RaffleGroupInfo> raffleGroups;
    private final RafflesAdapter adapter;
    private final TextView tvTotal;

    /**
     * Raffles the user picked. The same list object is handed to onOk, not a copy.
     */
    private final ArrayList<RaffleInfo> selectedRaffles;

    private final Raffles3DialogInterface listener;
    private final ProgressBar bar;

    static class RaffleGroupInfo
    {
        public String Name;
        public ArrayList<RaffleInfo> Raffles;

        public RaffleGroupInfo(String name, ArrayList<RaffleInfo> raffles)
        {
            Name = name;
            Raffles = raffles;
        }
    }

    public interface Raffles3DialogInterface
    {
        void onOk(RafflesDialog3 dialog, ArrayList<RaffleInfo> selectedRaffles);
        void onCancel(RafflesDialog3 dialog);
    }
    RafflesDialog3(Context context, Raffles3DialogInterface listener)
    {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(getWindow()!=null) getWindow().setBackgroundDrawableResource(R.drawable.border_black);
        setContentView(R.layout.raffles_dialog2);
        this.listener = listener;
        ExpandableListView listView = findViewById(R.id.listView1);
        tvTotal = findViewById(R.id.textView4);
        // Stays blank until the first toggle calls printTotal.
        tvTotal.setText("");

        raffleGroups = new ArrayList<>();
        selectedRaffles = new ArrayList<>();

        // Every toggle, on or off, recomputes the total.
        adapter = new RafflesAdapter((buttonView, isChecked) ->
        {
            printTotal();
        });

        listView.setAdapter(adapter);

        findViewById(R.id.button11).setOnClickListener(v -> { if(this.listener!=null) this.listener.onOk(this, selectedRaffles); });
        findViewById(R.id.button10).setOnClickListener(v -> { if(this.listener!=null) this.listener.onCancel(this); });

        bar = findViewById(R.id.progressBar2);
        // The bar stays visible until buildList has run.
        bar.setVisibility(View.VISIBLE);
        // When raffles are missing, the notifier builds the list and hides the bar once DataSource
        // calls it. A refresh is started only if none is already running.
        if(DataSource.Raffles==null)
        {
            DataSource.addRafflesNotifier(() ->
            {
                buildList();
                bar.setVisibility(View.GONE);
            });
            if(!DataSource.isUpdatingRaffles)DataSource.updateRafflesData();
        }else
        {
            buildList();
            bar.setVisibility(View.GONE);
        }
    }

    private void buildList()
    {
        // Clearing first keeps a rebuild from duplicating raffles. selectedRaffles is left
        // untouched.
        raffleGroups.clear();
        for(RaffleInfo raffle : DataSource.Raffles)
        {
           RaffleGroupInfo grp = findOrCreateInListByName(raffle.GroupName);
           grp.Raffles.add(raffle);
        }
        adapter.notifyDataSetChanged();
    }

    private RaffleGroupInfo findOrCreateInListByName(String name)
    {
        // Raffles with a null or empty group name share one group titled by R.string.outras. For
        // example, group names A, "", B, A give groups A (two raffles), outras and B, in that
        // order.
        if(name==null||name.length()==0) name = context.getString(R.string.outras);
        for(RaffleGroupInfo g : raffleGroups)
        {
            if(g.Name==null) name = context.getString(R.string.outras);
            if(g.Name.equals(name)) return g;
        }
        RaffleGroupInfo g = new RaffleGroupInfo(name, new ArrayList<>());
        raffleGroups.add(g);
        return g;
    }

    private void printTotal()
    {
        // Total is the count times the betslip's single value. For example, 3 raffles at 2.5 each
        // show 7.5, formatted as currency.
        tvTotal.setText(Globals.floatToCurrencyString(selectedRaffles.size() * Betslip.getCurrent().getSingleValue()));
    }

    /**
     * Adapter over raffleGroups: each group shows as a title TextView and each raffle as a toggle
     * button whose checked state comes from selectedRaffles.
     */
    class RafflesAdapter extends BaseExpandableListAdapter
    {

        private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener;

        RafflesAdapter(CompoundButton.OnCheckedChangeListener listener)
        {
            onCheckedChangeListener = listener;
        }

        @Override
        public int getGroupCount()
        {
            return raffleGroups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition)
        {
            return raffleGroups.get(groupPosition).Raffles.size();
        }

        @Override
        public RaffleGroupInfo getGroup(int groupPosition)
        {
            return raffleGroups.get(groupPosition);
        }

        @Override
        public RaffleInfo getChild(int groupPosition, int childPosition)
        {
            return raffleGroups.get(groupPosition).Raffles.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition)
        {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition)
        {
            // Child ids come from the raffle's Id, while group ids are positions, and hasStableIds
            // reports false.
            return raffleGroups.get(groupPosition).Raffles.get(childPosition).Id;
        }

        @Override
        public boolean hasStableIds()
        {
            return false;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition,
                 boolean isLastChild, View convertView, ViewGroup parent)
        {
            final RaffleInfo thisItem = getChild(groupPosition, childPosition);

            // A new button is built on every call and convertView is ignored, so its checked state
            // has to be restored from selectedRaffles below.
            MyToggleButton b = new MyToggleButton(context, thisItem);
            // Toggle the raffle in the selection and notify the total listener
            b.setOnClickListener(v ->
            {
                MyToggleButton bb = (MyToggleButton) v;
                // Membership in selectedRaffles, not the button's own state, decides whether this
                // tap adds or removes the raffle.
                boolean check = !selectedRaffles.contains(bb.getRaffle());
                if(check) selectedRaffles.add(bb.getRaffle());
                else
                    selectedRaffles.remove(bb.getRaffle());
                if(onCheckedChangeListener!=null) onCheckedChangeListener.onCheckedChanged(bb, check);
            });

            MyToggleButton bb = (MyToggleButton) b;
            // Restores the check mark whenever the list redraws this row.
            bb.setChecked(selectedRaffles.contains(thisItem));

            return b;
        }

        @Override
        public boolean isChildSelectable(int i, int i1)
        {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent)
        {
            // Reuses a recycled title view. The styling is applied only when a new TextView is
            // made, and each group only changes its text.
            TextView textView = (TextView) convertView;
            if (textView == null)
            {
                textView = new TextView(context);
                textView.setBackgroundResource(R.drawable.raffle_title);
                textView.setTextColor(Color.WHITE);
                textView.setPadding(10, 20, 10, 20);
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                textView.setTypeface(null, Typeface.BOLD_ITALIC);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
            }

            textView.setText(raffleGroups.get(groupPosition).Name);

            return textView;
        }

    }
}
