/*
 * Loads the results for a user-picked date, groups the JB raffles by group name, and shows one
 * expandable button per group. Picking a date sets Date and calls update(), which asks
 * TransactionHelper.getResultsAll for that date. On success, updateDisplay() fills raffleGroups
 * through buildList() and builds the group buttons. The print button opens RafflesDialog over
 * raffleGroups. On OK, the chosen raffles are regrouped into toPrint and sent to PrinterAgent with
 * Date. Nothing can be printed before a successful load, because the print button is enabled only
 * in updateDisplay().
 */
package com.lanvitix.jb_clube;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvitix.jb_clube.classes.MyDatePickerDialog;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.jb_clube.classes.MyRaffleToggleButton2;
import com.lanvitix.jb_clube.classes.RaffleGroupInfo;
import com.lanvitix.jb_clube.classes.RaffleInfo;
import com.lanvitix.jb_clube.classes.ResultsInfo;
import com.lanvitix.jb_clube.classes.TransactionHelper;
import com.lanvitix.jb_clube.printer_agent.PrinterAgent;

import java.util.ArrayList;
import java.util.Calendar;

public class FragmentResults extends MyFragment {
    /**
     * Groups from the last successful load. The same list object is handed to RafflesDialog, so
     * rebuilding it here changes what an open dialog lists.
     */
    private final ArrayList<RaffleGroupInfo> raffleGroups = new ArrayList<>();
    /**
     * Reused for every print; buildList clears it and refills it from the dialog's selection just
     * before printing.
     */
    private final ArrayList<RaffleGroupInfo> toPrint = new ArrayList<>();
    private Button btDate;
    private Button btPrint;
    private TextView tv;
    private ResultsInfo Results;
    /**
     * The chosen date, null until the picker first returns one; used for the fetch, the date
     * button label and the printout.
     */
    private Calendar Date;
    private FragmentResultsInterface listener;
    private LinearLayout llViewRoot;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept, while the lookups and listeners below are set again
        // each time the view is created.
        if (mView == null)
            mView = inflater.inflate(R.layout.fragment_results, container, false);

        llViewRoot = mView.findViewById(R.id.llViewRoot);

        // The fragment_results layout is also used by FragmentResultsQuina; these three controls
        // are not used on this screen.
        mView.findViewById(R.id.button19).setVisibility(View.GONE);
        mView.findViewById(R.id.textView15).setVisibility(View.GONE);
        mView.findViewById(R.id.textView16).setVisibility(View.GONE);

        tv = mView.findViewById(R.id.textView);
        btDate = mView.findViewById(R.id.button14);
        btDate.setOnClickListener(v -> {
            MyDatePickerDialog dialog = new MyDatePickerDialog(getContext(), MyDatePickerDialog.DATE_PICKER_TYPE.DATE_ONLY, args -> {
                // A null result means no date was picked; the previous date and display are left
                // as they were.
                if (args != null) {
                    Date = args;
                    update();
                }
            });
            dialog.show();
        });

        mView.findViewById(R.id.button1).setOnClickListener(v -> {
            if (listener != null)
                listener.onClose();
        });
        btPrint = mView.findViewById(R.id.button2);
        // Stays disabled until updateDisplay finds results; when no printer is available the
        // button is hidden and gets no click handler.
        btPrint.setEnabled(false);
        if (!PrinterAgent.PrinterAvailable)
            btPrint.setVisibility(View.GONE);
        else {
            btPrint.setVisibility(View.VISIBLE);
            btPrint.setOnClickListener(view -> {
                RafflesDialog dialog = new RafflesDialog(getContext());
                dialog.setGroups(raffleGroups);
                dialog.setListener(new RafflesDialog.RafflesDialogInterface() {
                    @Override
                    public void onOk(RafflesDialog fragmentDialog, ArrayList<RaffleInfo> raffles) {
                        dialog.dismiss();
                        showWaitDialog(2000L);
                        // Only the raffles ticked in the dialog end up in toPrint, grouped the
                        // same way as on screen.
                        buildList(toPrint, raffles);
                        PrinterAgent.printResultsJB(getActivity(), toPrint, Date);
                    }

                    @Override
                    public void onCancel(RafflesDialog fragmentDialog) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            });
        }

        mView.findViewById(R.id.button1).setVisibility(View.GONE);
        btDate.setText(R.string.data);
        tv.setText(R.string.selecione_a_data);
        tv.setVisibility(View.VISIBLE);
        return mView;
    }

    /**
     * Clears the list first, so repeated calls never duplicate groups; a null list of raffles
     * leaves it empty. Example: raffles with group names A, B, A give two groups in first-seen
     * order, A holding two raffles and B one. When findOrCreateInListByName returns null (no
     * activity), that raffle is skipped.
     */
    private void buildList(ArrayList<RaffleGroupInfo> list, ArrayList<RaffleInfo> rs) {
        list.clear();
        if (rs != null) {
            for (RaffleInfo r : rs) {
                RaffleGroupInfo g = findOrCreateInListByName(list, r.GroupName);
                if (g != null)
                    g.addRaffle(r);
            }
        }
    }

    /**
     * Null or empty names are filed under the R.string.outras text. The search is linear, and a
     * new group is appended only when no group has an equal name. The method returns null while
     * the fragment has no activity.
     */
    private RaffleGroupInfo findOrCreateInListByName(ArrayList<RaffleGroupInfo> list, String name) {
        Context context = getActivity();
        if (context == null)
            return null;
        if (name == null || name.isEmpty())
            name = context.getString(R.string.outras);
        for (RaffleGroupInfo g : list)
            if (g.Name != null && g.Name.equals(name))
                return g;
        RaffleGroupInfo g = new RaffleGroupInfo(name);
        list.add(g);
        return g;
    }

    /**
     * Resets the screen to the status text, disables both buttons and shows the wait dialog while
     * loading. On failure only the date button comes back, so printing stays off until a later
     * load succeeds.
     */
    private void update() {
        // Drops the group buttons and expanded texts of the previous date, leaving tv as the only
        // child.
        llViewRoot.removeAllViews();
        llViewRoot.addView(tv);

        btPrint.setEnabled(false);
        btDate.setEnabled(false);
        tv.setText(getString(R.string.aguarde_));
        tv.setGravity(Gravity.CENTER);
        tv.setVisibility(View.VISIBLE);
        btDate.setText(Globals.dateToString(Date, "dd/MM/yyyy"));
        showWaitDialog(0L);

        TransactionHelper h = new TransactionHelper();
        h.getResultsAll(getContext(), Date, 1, result -> {
            hideWaitDialog();
            if (result.Success) {
                Results = (ResultsInfo) result.Data;
                if (Results != null) {
                    // The requested date is stamped onto the returned results.
                    Results.Date = Date;
                    updateDisplay(Results.JB);
                    return;
                }
                // A successful call that returns no data is shown as the generic error text.
                tv.setText(R.string.erro);
                btDate.setEnabled(true);
            } else {
                // On failure, result.Data holds the message to show.
                tv.setText((String) result.Data);
                btDate.setEnabled(true);
            }
        });
    }

    private void updateDisplay(ArrayList<RaffleInfo> rs) {
        buildList(raffleGroups, rs);

        tv.setGravity(Gravity.START);
        btDate.setEnabled(true);
        // Printing is enabled only when the loaded results report having any raffles.
        btPrint.setEnabled(Results != null && Results.hasAny());
        try {
            tv.setText("");
            tv.setVisibility(View.GONE);
            for (final RaffleGroupInfo rg : raffleGroups) {
                Button bt = new Button(getContext());
                bt.setText("+ " + rg.Name);
                // Slot 0 holds the group and slot 1 holds its result text view, which stays null
                // until the first expansion creates it.
                bt.setTag(new Object[]{rg, null});
                bt.setOnClickListener((View view) -> {
                    Button btSender = (Button) view;
                    Object[] tag = (Object[]) view.getTag();
                    TextView tv = null;
                    // The leading "+" or "-" of the label is the only record of whether the group
                    // is collapsed or expanded.
                    if (btSender.getText().toString().startsWith("+")) {
                        final RaffleGroupInfo rgi = (RaffleGroupInfo) tag[0];
                        btSender.setText("- " + rgi.Name);
                        if (tag[1] != null) {
                            tv = (TextView) tag[1];
                            tv.setVisibility(View.VISIBLE);
                        } else {
                            tv = new TextView(getContext());
                            tv.setTextSize(18f);
                            Calendar cDate = Calendar.getInstance();
                            // Only the first entry of RaffleDates is shown; its key is read as a
                            // time in milliseconds. If a group has no dates, the label still
                            // switches to "- " but no text is added.
                            if (rgi.RaffleDates.size() > 0) {
                                long d = rgi.RaffleDates.keyAt(0);
                                cDate.setTimeInMillis(d);
                                tv.setText(ResultsInfo.getFormattedJB(rgi.RaffleDates.get(d), cDate));
                                view.setTag(new Object[]{rg, tv});
                                // Inserted right after its button, so the results appear under
                                // their group.
                                llViewRoot.addView(tv, llViewRoot.indexOfChild(btSender) + 1);
                            }
                        }
                    } else {
                        bt.setText("+ " + rg.Name);
                        if (tag[1] != null)
                            ((TextView) tag[1]).setVisibility(View.GONE);
                    }
                });
                llViewRoot.addView(bt);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(FragmentResultsInterface listener) {
        this.listener = listener;
    }

    public interface FragmentResultsInterface {
        void onClose();
    }

    /**
     * Two-step picker over the shared groups list. In step 0 the list shows groups, and tapping
     * one opens its raffles in step 1. The back button returns to step 0. selectedRaffles survives
     * both steps and is handed to onOk.
     */
    static class RafflesDialog extends Dialog {
        private final Context context;
        private ArrayList<RaffleGroupInfo> raffleGroups;
        RafflesDialogInterface listener;
        /**
         * 0 means the group list is shown, 1 means the raffles of selectedRaffleGroupInfo are
         * shown.
         */
        private int step = 0;
        private RaffleGroupInfo selectedRaffleGroupInfo;
        private ListView lv;
        private ArrayList<RaffleInfo> selectedRaffles;
        private final AdapterView.OnItemClickListener onItemClickListener = (parent, view, position, id) -> {
            ArrayList<RaffleInfo> rs;
            RaffleInfo r;
            boolean isAlreadySelected;
            switch (step) {
                case 0:
                    selectedRaffleGroupInfo = raffleGroups.get(position);
                    switchToRaffles();
                    step = 1;
                    break;
                case 1:
                    MyRaffleToggleButton2 raffleToggleButton2 = (MyRaffleToggleButton2) view;
                    r = raffleToggleButton2.getRaffle();
                    // Selection is decided by raffle Id, through isRaffleSelected, rather than by
                    // object identity.
                    isAlreadySelected = isRaffleSelected(r);
                    rs = selectedRaffles;
                    if (isAlreadySelected)
                        rs.remove(r);
                    else
                        rs.add(r);
                    raffleToggleButton2.setChecked(!isAlreadySelected);
                    ((BaseAdapter) lv.getAdapter()).notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        };

        public RafflesDialog(Context context) {
            super(context);
            this.context = context;
            // The background is transparent and there is no title bar. Android requires
            // requestFeature before setContentView, so this order must be kept.
            getWindow().setBackgroundDrawable(new ColorDrawable(0));
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.raffles_dialog4);
            lv = findViewById(R.id.lv);
            lv.setOnItemClickListener(onItemClickListener);
            findViewById(R.id.progressBar3).setVisibility(View.GONE);
            ((ImageButton) findViewById(R.id.imageButton2)).setOnClickListener(v -> {
                // The back button does nothing while the group list is already shown.
                if (step == 1) {
                    switchToGroups();
                    step = 0;
                }
            });
            selectedRaffles = new ArrayList<>();
        }

        public void setGroups(ArrayList<RaffleGroupInfo> raffleGroups) {
            this.raffleGroups = raffleGroups;
        }

        public void setListener(RafflesDialogInterface listener) {
            this.listener = listener;
        }

        @Override
        protected void onStart() {
            super.onStart();
            // These parts of raffles_dialog4 are not used here; they are hidden and emptied on
            // each start.
            findViewById(R.id.linearLayout2).setVisibility(View.GONE);
            ((FrameLayout) findViewById(R.id.llInstantPlaceholder)).removeAllViews();

            findViewById(R.id.button26).setOnClickListener((View view) -> {
                if (listener != null)
                    listener.onOk(this, selectedRaffles);
            });
            findViewById(R.id.button25).setOnClickListener((View view) -> {
                if (listener != null)
                    listener.onCancel(this);
            });

            // Each start shows the group list.
            switchToGroups();
        }

        private void switchToGroups() {
            lv.setAdapter(new RafflesDialogGroups());
        }

        private void switchToRaffles() {
            lv.setAdapter(new RafflesDialogRaffles());
        }

        private boolean isRaffleSelected(RaffleInfo r) {
            for (RaffleInfo q : selectedRaffles)
                if (q.Id == r.Id)
                    return true;
            return false;
        }

        public interface RafflesDialogInterface {
            void onOk(RafflesDialog fragmentDialog, ArrayList<RaffleInfo> raffles);

            void onCancel(RafflesDialog fragmentDialog);
        }

        /**
         * One row per group. Under the group name it lists, as HTML lines "date - name", the
         * selected non-instant raffles that belong to that group.
         */
        class RafflesDialogGroups extends BaseAdapter {
            @Override
            public int getCount() {
                return raffleGroups.size();
            }

            @Override
            public Object getItem(int position) {
                return raffleGroups.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (context == null)
                    return convertView;
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v = inflater.inflate(R.layout.raffle_group_date, null);
                v.setClickable(false);
                v.setFocusable(false);
                RaffleGroupInfo i = raffleGroups.get(position);
                ((TextView) v.findViewById(R.id.textView33)).setText(i.Name);
                v.setSelected(false);

                StringBuilder sr = new StringBuilder();
                for (RaffleInfo g : selectedRaffles)
                    if (!g.IsInstant && (g.GroupName == null || g.GroupName.isEmpty() ? context.getString(R.string.outras) : g.GroupName).equals(i.Name)) {
                        sr.append(Globals.dateToString(g.Date));
                        sr.append(" - ");
                        sr.append(g.Name);
                        sr.append("<br/>");
                        // A row is marked selected after a 100 ms delay when any selection matches
                        // it; one delayed post is queued for each match.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> v.setSelected(true), 100);
                    }
                ((TextView) v.findViewById(R.id.textView34)).setText(Html.fromHtml(sr.toString()));
                return v;
            }
        }

        class RafflesDialogRaffles extends BaseAdapter {
            @Override
            public int getCount() {
                // Only raffles of the group's first date entry are listed; there are none when no
                // group is picked or the group has no dates.
                return selectedRaffleGroupInfo == null || selectedRaffleGroupInfo.RaffleDates.size() == 0 ? 0 : selectedRaffleGroupInfo.RaffleDates.valueAt(0).size();
            }

            @Override
            public Object getItem(int position) {
                return selectedRaffleGroupInfo == null || selectedRaffleGroupInfo.RaffleDates.size() == 0 ? null : selectedRaffleGroupInfo.RaffleDates.valueAt(0).get(position);
            }

            @Override
            public long getItemId(int position) {
                return selectedRaffleGroupInfo == null || selectedRaffleGroupInfo.RaffleDates.size() == 0 ? 0 : selectedRaffleGroupInfo.RaffleDates.valueAt(0).get(position).Id;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (selectedRaffleGroupInfo == null || selectedRaffleGroupInfo.RaffleDates.size() == 0)
                    return convertView;
                RaffleInfo r = selectedRaffleGroupInfo.RaffleDates.valueAt(0).get(position);
                // A new toggle is built for every row instead of reusing convertView. It is made
                // non-clickable so taps reach the list's item listener.
                MyRaffleToggleButton2 raffleToggleButton2 = new MyRaffleToggleButton2(getContext(), r);
                convertView = raffleToggleButton2;
                raffleToggleButton2.setClickable(false);
                raffleToggleButton2.setFocusable(false);
                // The checked state is set now and set again once the main thread runs the posted
                // task.
                new Handler(Looper.getMainLooper()).post(() -> raffleToggleButton2.setChecked(isRaffleSelected(r)));
                raffleToggleButton2.setChecked(isRaffleSelected(r));
                return convertView;
            }
        }
    }
}
