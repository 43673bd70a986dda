/*
 * Shows raffles grouped by group name in an expandable list, lets the user toggle raffles into a
 * selection and shows the total cost of that selection. The constructor registers a one-shot
 * DataSource raffles notifier that rebuilds the groups and hides the progress bar. It then starts
 * a raffles fetch unless one is already running, in which case that fetch's notification fills the
 * list. Each toggle updates selectedRaffles and calls printTotal through the adapter's change
 * callback. OK and Cancel hand the dialog to the listener without dismissing it.
 */
package com.lanvitix.seninha;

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
import com.lanvitix.seninha.classes.Betslip;
import com.lanvitix.seninha.classes.DataSource;
import com.lanvitix.seninha.classes.MyToggleButton;
import com.lanvitix.seninha.classes.RaffleInfo;

import java.util.ArrayList;

class RafflesDialog3 extends Dialog {

    private final RafflesAdapter adapter;
    private final ArrayList<RaffleGroupInfo> raffleGroups;
    /**
     * Holds the toggled raffles and survives list rebuilds. onOk receives this same list instance,
     * not a copy.
     */
    private final ArrayList<RaffleInfo> selectedRaffles;

    private final Context context;
    private final TextView tvTotal;
    private final ProgressBar bar;

    private final Raffles3DialogInterface listener;
    RafflesDialog3(Context context, Raffles3DialogInterface listener){
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(getWindow() != null) {
            getWindow().setBackgroundDrawableResource(R.drawable.border_black);
        }

        setContentView(R.layout.raffles_dialog2);

        this.listener = listener;
        ExpandableListView lv = findViewById(R.id.listView1);
        tvTotal = findViewById(R.id.textView4);
        tvTotal.setText("");
        raffleGroups = new ArrayList<>();
        selectedRaffles = new ArrayList<>();

        // The adapter calls this after every toggle. Its view and state arguments are ignored, and
        // the total is recomputed from selectedRaffles.
        adapter = new RafflesAdapter((v,c)-> printTotal());
        lv.setAdapter(adapter);
        findViewById(R.id.button11).setOnClickListener((v2)->{
           if(this.listener!=null){
               this.listener.onOk(this, selectedRaffles);
           }
        });
        findViewById(R.id.button10).setOnClickListener((v2)-> {
            if (this.listener != null) {
                this.listener.onCancel(this);
            }
        });

        bar = findViewById(R.id.progressBar2);
        bar.setVisibility(View.VISIBLE);
        // DataSource drops notifiers after running them once, so this runnable fills the list for
        // a single load only.
        DataSource.addRafflesNotifier(()-> {
            buildList();
            bar.setVisibility(View.GONE);
        });

        // Skipping the request while a fetch is in flight avoids a second call; the running fetch
        // still runs the notifier registered above.
        if(!DataSource.isUpdatingRaffles) {
            DataSource.updateRafflesData();
        }
    }

    /**
     * Regroups from scratch. Groups appear in the order of their first raffle, and each group
     * keeps its raffles' order: raffles in groups A, B, A give group A with 2 raffles, then B with
     * 1.
     */
    private void buildList(){
        raffleGroups.clear();
        for(RaffleInfo raffle : DataSource.Raffles){
            RaffleGroupInfo raffleGroup = findOrCreateInListByName(raffle.GroupName);
            raffleGroup.Raffles.add(raffle);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the group whose name equals the given one, creating and appending it if absent. A
     * null or empty name maps to the localized R.string.outras group, so unnamed raffles collect
     * in one group.
     */
    private RaffleGroupInfo findOrCreateInListByName(String name){
        if(name == null || name.isEmpty()){
            name = context.getString(R.string.outras);
        }
        for(RaffleGroupInfo groupInfo : raffleGroups){
            if(groupInfo.Name == null){
                name = context.getString(R.string.outras);
            }
            if(groupInfo.Name.equals(name)){
                return groupInfo;
            }
        }

        RaffleGroupInfo newItem = new RaffleGroupInfo(name, new ArrayList<>());
        raffleGroups.add(newItem);
        return newItem;
    }

    /**
     * The total is the selected count times the current betslip's single value; 3 raffles at 2.0
     * each show 6.0 as a currency string.
     */
    private void printTotal(){
        tvTotal.setText(Globals.floatToCurrencyString(selectedRaffles.size()* Betslip.getCurrent().getSingleValue()));
    }

    /**
     * Pairs a group name with its raffles in display order.
     */
    static class RaffleGroupInfo{
        public String Name;
        public ArrayList<RaffleInfo> Raffles;
        public RaffleGroupInfo(String name, ArrayList<RaffleInfo> raffles){
            Name=name;Raffles=raffles;
        }
    }

    class RafflesAdapter extends BaseExpandableListAdapter {

        private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
        RafflesAdapter(CompoundButton.OnCheckedChangeListener onCheckedChangeListener){
            this.onCheckedChangeListener = onCheckedChangeListener;
        }
        /**
         * Builds a new MyToggleButton on every call instead of reusing convertView, so its checked
         * state always comes from selectedRaffles at bind time.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            RaffleInfo currentRaffle = raffleGroups.get(groupPosition).Raffles.get(childPosition);
            View vi = new MyToggleButton(context, currentRaffle);
            vi.setOnClickListener((v)->{
                MyToggleButton mTb = (MyToggleButton)v;
                // Selection is decided by list membership, using RaffleInfo equality, not by the
                // button's own state.
                boolean newVal = !selectedRaffles.contains(mTb.getRaffle());

                if(newVal) selectedRaffles.add(mTb.getRaffle());
                else selectedRaffles.remove(mTb.getRaffle());

                if (onCheckedChangeListener != null) {
                    onCheckedChangeListener.onCheckedChanged((CompoundButton) v, newVal);
                }
            });
            ((MyToggleButton)vi).setChecked(selectedRaffles.contains(currentRaffle));
            return vi;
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

        /**
         * Child ids are raffle ids, but hasStableIds returns false, so the list does not rely on
         * them.
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return raffleGroups.get(groupPosition).Raffles.get(childPosition).Id;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Reuses convertView when it is given. Styling is applied only to newly created TextViews,
         * while the text is set on every call.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            TextView tv = (TextView) convertView;
            if(tv==null){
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

    /**
     * Both callbacks receive the dialog so the caller can dismiss it. onOk gets the live selection
     * list.
     */
    public interface Raffles3DialogInterface{
        void onOk(RafflesDialog3 dialog, ArrayList<RaffleInfo> raffles);
        void onCancel(RafflesDialog3 dialog);
    }
}
