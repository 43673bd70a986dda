/*
 * Shows a dialog that lets the user pick raffles, showing the cost as the number of picks times
 * the current betslip's total. Raffles from DataSource.Raffles are grouped by GroupName into
 * raffleGroups and shown in an expandable list. Each child toggle adds or removes its raffle in
 * selectedRaffles and then refreshes the total. The constructor asks DataSource for a refresh and
 * registers notifiers that rebuild the list and hide the progress bar when DataSource signals. The
 * OK and Cancel buttons only call the listener, passing the live selection on OK, and do not
 * dismiss the dialog themselves.
 */
package com.lanvitix.super4;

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
import com.lanvitix.super4.classes.Betslip;
import com.lanvitix.super4.classes.DataSource;
import com.lanvitix.super4.classes.MyToggleButton;
import com.lanvitix.super4.classes.RaffleInfo;

import java.util.ArrayList;

class RafflesDialog3 extends Dialog
{

    private final Raffles3DialogInterface listener;
    private final Context context;
    private final TextView tvTotal;
    private final RafflesAdapter adapter;
    private final ArrayList<RaffleGroupInfo> raffleGroups;
    /**
     * Holds the picked raffles in click order. The same list object is handed to onOk.
     */
    private final ArrayList<RaffleInfo> selectedRaffles;
    private final ProgressBar bar;

    RafflesDialog3(Context context, Raffles3DialogInterface listener)
    {
        super(context);
        this.context = context;
        // Android requires window features to be requested before setContentView, so this order
        // must be kept.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(getWindow() != null)
            getWindow().setBackgroundDrawableResource(R.drawable.border_black);
        setContentView(R.layout.raffles_dialog2);

        this.listener = listener;
        final ExpandableListView list = findViewById(R.id.listView1);
        tvTotal = findViewById(R.id.textView4);
        tvTotal.setText("");

        DataSource.updateRaffles();
        // This notifier unregisters itself before its first run, so it rebuilds the list only
        // once.
        DataSource.addNotifier(new Runnable() {
            @Override
            public void run() {
                DataSource.removeNotifier(this);
                buildList();
                RafflesDialog3.this.bar.setVisibility(View.GONE);
            }
        });

        raffleGroups = new ArrayList<>();
        selectedRaffles = new ArrayList<>();
        // Both callback arguments are ignored, and any toggle simply recomputes the total.
        adapter = new RafflesAdapter((b, c) -> printTotal());
        list.setAdapter(adapter);

        findViewById(R.id.button11).setOnClickListener(view -> {
            if (listener != null) listener.onOk(this, selectedRaffles);
        });
        findViewById(R.id.button10).setOnClickListener(view -> {
            if (listener != null) listener.onCancel(this);
        });

        bar = findViewById(R.id.progressBar2);
        bar.setVisibility(View.VISIBLE);
        // When no raffles are cached yet, this notifier stays registered until a notification
        // finds Raffles non-null. Each notification still rebuilds the list and hides the bar. A
        // new update is started only if none is already in progress.
        if(DataSource.Raffles == null){
            DataSource.addNotifier(new Runnable() {
                @Override
                public void run() {
                    buildList();
                    bar.setVisibility(View.GONE);
                    if(DataSource.Raffles != null)
                        DataSource.removeNotifier(this);
                }
            });
            if(!DataSource.UpdatingRaffles)
                DataSource.updateRaffles();
        }else{
            // Cached raffles are shown at once without waiting for a notification.
            buildList();
            bar.setVisibility(View.GONE);
        }
    }

    /**
     * Groups are rebuilt from scratch in order of first appearance. For example, raffles in groups
     * A, B, A give [A with two, B with one]. selectedRaffles is not cleared, so picks survive a
     * rebuild when equal raffles return.
     */
    private void buildList(){
        raffleGroups.clear();

        if(DataSource.Raffles != null)
            for(RaffleInfo raffle : DataSource.Raffles)
                findOrCreateInListByName(raffle.GroupName).Raffles.add(raffle);
        adapter.notifyDataSetChanged();
    }

    private RaffleGroupInfo findOrCreateInListByName(String name){
        // A null or empty group name falls back to the localized R.string.outras label, so such
        // raffles share one group.
        if(name == null || name.isEmpty())
            name = context.getString(R.string.outras);
        for(RaffleGroupInfo info : raffleGroups){
            if(info.Name == null)
                name = context.getString(R.string.outras);
            if(info.Name.equals(name))
                return info;
        }
        // A group not found by the linear search is added at the end, which keeps first-appearance
        // order.
        RaffleGroupInfo info = new RaffleGroupInfo(name, new ArrayList<>());
        raffleGroups.add(info);
        return info;
    }

    private void printTotal()
    {
        // Betslip.getCurrent() must be non-null. For example, 3 selected raffles with a betslip
        // total of 2.5 display 7.5 in currency format.
        tvTotal.setText(Globals.floatToCurrencyString(selectedRaffles.size() * Betslip.getCurrent().getTotalValue()));
    }

    /**
     * Raffles is a mutable list that buildList fills as matching raffles are found.
     */
    static class RaffleGroupInfo{
        public String Name;
        public ArrayList<RaffleInfo> Raffles;

        public RaffleGroupInfo(String name, ArrayList<RaffleInfo> raffles){
            Name = name;
            Raffles = raffles;
        }
    }

    class RafflesAdapter extends BaseExpandableListAdapter
    {
        private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener;

        RafflesAdapter(CompoundButton.OnCheckedChangeListener listener){
            onCheckedChangeListener = listener;
        }

        /**
         * convertView is ignored and a new button is built on every call. Its checked state is
         * restored from selectedRaffles, so toggles stay correct after scrolling or a rebuild.
         */
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)  {
            final RaffleInfo rf = raffleGroups.get(groupPosition).Raffles.get(childPosition);

            MyToggleButton btn = new MyToggleButton(context, rf);
            btn.setOnClickListener(view -> {
                MyToggleButton btn12 = (MyToggleButton) view;
                // The new state comes from list membership, not the button. A raffle that is
                // absent is added and reported as true, and one that is present is removed and
                // reported as false.
                boolean isChecked = !selectedRaffles.contains(btn12.getRaffle());
                if (isChecked) {
                    selectedRaffles.add(btn12.getRaffle());
                } else {
                    selectedRaffles.remove(btn12.getRaffle());
                }
                if (onCheckedChangeListener != null) onCheckedChangeListener.onCheckedChanged(btn12, isChecked);
            });
            MyToggleButton button = btn;
            btn.setChecked(selectedRaffles.contains(rf));
            return btn;
        }

        public int getGroupCount() {
            return raffleGroups.size();
        }

        public int getChildrenCount(int groupPosition) {
            return raffleGroups.get(groupPosition).Raffles.size();
        }

        public RaffleGroupInfo getGroup(int groupPosition) {
            return raffleGroups.get(groupPosition);
        }

        public RaffleInfo getChild(int groupPosition, int childPosition) {
            return raffleGroups.get(groupPosition).Raffles.get(childPosition);
        }

        /**
         * Group ids are just positions, which matches hasStableIds returning false, since
         * positions change when the list is rebuilt.
         */
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        public long getChildId(int groupPosition, int childPosition) {
            return raffleGroups.get(groupPosition).Raffles.get(childPosition).Id;
        }

        public boolean hasStableIds() {
            return false;
        }

        /**
         * A recycled TextView keeps its styling, so style is applied only when a view is created.
         * The group name is set on every call.
         */
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            TextView text = (TextView) convertView;
            if (text == null) {
                text = new TextView(context);
                text.setBackgroundResource(R.drawable.raffle_title);
                text.setTextColor(Color.WHITE);
                text.setPadding(10, 20, 10, 20);
                text.setGravity(Gravity.CENTER_HORIZONTAL);

                text.setTypeface(null, Typeface.BOLD_ITALIC);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
            }
            text.setText(raffleGroups.get(groupPosition).Name);
            return text;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * The caller decides whether to dismiss on either callback. onOk receives the dialog's own
     * selection list.
     */
    public interface Raffles3DialogInterface
    {
        void onOk(RafflesDialog3 dialog, ArrayList<RaffleInfo> raffles);

        void onCancel(RafflesDialog3 dialog);
    }
}
