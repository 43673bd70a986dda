/*
 * Displays the FF draw results for a date the user picks and can print a chosen subset of them.
 * Picking a date calls update(), which clears the screen, fetches all results for that date
 * through TransactionHelper and passes the FF raffle list to updateDisplay(). There, buildList()
 * groups the raffles by group name into raffleGroups, and each group becomes a button that expands
 * or collapses a text view with its results. When a printer is available, the print button opens
 * RafflesDialog over raffleGroups. The raffles picked there are regrouped into toPrint and handed
 * to PrinterAgent together with the chosen Date.
 */
package com.lanvitix.ff;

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

import com.lanvitix.ff.classes.MyRaffleToggleButton2;
import com.lanvitix.ff.classes.RaffleGroupInfo;
import com.lanvitix.ff.classes.RaffleInfo;
import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.MyDatePickerDialog;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.jb_clube.classes.ResultsInfo;
import com.lanvitix.jb_clube.classes.TransactionHelper;
import com.lanvitix.jb_clube.printer_agent.PrinterAgent;

import java.util.ArrayList;
import java.util.Calendar;

public class FragmentResults extends MyFragment {
    private ResultsInfo Results;
    private final ArrayList<RaffleGroupInfo> raffleGroups=new ArrayList<>();
    /**
     * Groups built from the raffles picked in the print dialog, rebuilt on each print.
     */
    private final ArrayList<RaffleGroupInfo> toPrint=new ArrayList<>();

    private LinearLayout llViewRoot;

    private TextView tv;
    private Button btDate, btPrint;
    /**
     * Null until the user picks a date; update() and printing both read it.
     */
    private Calendar Date;
    private FragmentResultsInterface listener;

    public FragmentResults() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView==null)
            mView = inflater.inflate(R.layout.fragment_results, container, false);
        final View v = mView;

        llViewRoot = v.findViewById(R.id.llViewRoot);

        v.findViewById(R.id.button19).setVisibility(View.GONE);
        v.findViewById(R.id.textView15).setVisibility(View.GONE);
        v.findViewById(R.id.textView16).setVisibility(View.GONE);

        tv = v.findViewById(R.id.textView);
        btDate = v.findViewById(R.id.button14);
        btDate.setOnClickListener(v1 -> (new MyDatePickerDialog(getContext(), MyDatePickerDialog.DATE_PICKER_TYPE.DATE_ONLY,
                cal -> {
                    // Nothing is reloaded when the picker returns no date.
                    if (cal!=null) {
                        Date = cal;
                        update();
                    }
                })).show());

        v.findViewById(R.id.button1).setOnClickListener(v12 -> {
            if (listener!=null) {
                listener.onClose();
            }
        });

        btPrint = v.findViewById(R.id.button2);
        // Stays disabled until updateDisplay() finds results, so the print dialog opens only after
        // raffleGroups has been filled for a date.
        btPrint.setEnabled(false);
        // Printer availability is read once, when the view is created.
        if (!PrinterAgent.PrinterAvailable)
            btPrint.setVisibility(View.GONE);
        else {
            btPrint.setVisibility(View.VISIBLE);
            btPrint.setOnClickListener(v13 -> {
                RafflesDialog dlg = new RafflesDialog(getContext());
                dlg.setGroups(raffleGroups);
                dlg.setListener(new RafflesDialog.RafflesDialogInterface() {
                    @Override
                    public void onOk(RafflesDialog dialog, ArrayList<RaffleInfo> list) {
                        dialog.dismiss();
                        showWaitDialog(2000);
                        // The selected raffles are regrouped by name the same way as the display
                        // list, so the printer receives them per group.
                        buildList(toPrint, list);
                        PrinterAgent.printResultsFF(getActivity(), toPrint, Date);
                    }

                    @Override
                    public void onCancel(RafflesDialog dialog) {
                        dialog.dismiss();
                    }
                });
                dlg.show();
            });
        }
        mView.findViewById(R.id.button1).setVisibility(View.GONE);

        btDate.setText(R.string.data);
        tv.setText(R.string.selecione_a_data);
        tv.setVisibility(View.VISIBLE);

        return v;
    }

    private void buildList(ArrayList<RaffleGroupInfo> groups, ArrayList<RaffleInfo> list) {
        // Rebuilds groups from scratch. Raffles are added in input order to the group that matches
        // their name, and groups appear in order of first use: raffles in groups A, B, A give [A
        // with two, B with one].
        groups.clear();
        if (list!=null) {
            for (RaffleInfo raffle : list) {
                RaffleGroupInfo group0 = findOrCreateInListByName(groups, raffle.GroupName);
                // A null group means the fragment has no activity, and that raffle is then
                // dropped.
                if (group0!=null)
                    group0.addRaffle(raffle);
            }
        }
    }

    private RaffleGroupInfo findOrCreateInListByName(final ArrayList<RaffleGroupInfo> groups, final String name) {
        Context ctx = getActivity();
        if (ctx==null)
            return null;
        // Null or empty group names all fall into one group named by R.string.outras.
        // RafflesDialogGroups applies the same fallback, so its names line up with these groups.
        final String name0 = (name == null || name.isEmpty()) ? ctx.getString(R.string.outras):name;
        for (RaffleGroupInfo group : groups) {
            if (group.Name!=null && group.Name.equals(name0))
                return group;
        }
        RaffleGroupInfo group0 = new RaffleGroupInfo(name0);
        groups.add(group0);
        return group0;
    }

    private void update() {
        // Before loading, the root is reset to just the status text, which drops any group buttons
        // and result views from a previous date.
        llViewRoot.removeAllViews();
        llViewRoot.addView(tv);

        // Both buttons stay disabled during the request, so neither a second date nor a print of
        // stale groups can start. Each outcome of the request enables the date button again.
        btPrint.setEnabled(false);
        btDate.setEnabled(false);

        tv.setText(getString(R.string.aguarde_));
        tv.setGravity(Gravity.CENTER);
        tv.setVisibility(View.VISIBLE);

        btDate.setText(Globals.dateToString(Date, "dd/MM/yyyy"));
        showWaitDialog(0);
        TransactionHelper th = new TransactionHelper();
        th.getResultsAll(getContext(), Date, 9, result -> {
            hideWaitDialog();
            if (result.Success) {
                Results = (ResultsInfo) result.Data;
                // A successful response with no data is shown as an error and leaves printing
                // disabled.
                if (Results!=null) {
                    Results.Date = Date;
                    updateDisplay(Results.FF);
                }
                else {
                    tv.setText(R.string.erro);
                    btDate.setEnabled(true);
                }
            } else {
                tv.setText((String) result.Data);
                btDate.setEnabled(true);
            }
        });
    }

    private void updateDisplay(ArrayList<RaffleInfo> list) {
        // raffleGroups is shared with the print dialog, so rebuilding it here also changes what
        // that dialog offers.
        buildList(raffleGroups, list);

        tv.setGravity(Gravity.START);

        btDate.setEnabled(true);
        // Printing is allowed only when the results report having any entries.
        btPrint.setEnabled(Results!=null && Results.hasAny());

        try {
            tv.setText("");
            tv.setVisibility(View.GONE);

            for (final RaffleGroupInfo group : raffleGroups) {

                final Button button = new Button(getContext());

                button.setText("+ "+group.Name);
                // tag holds the group and, once created, the TextView with its results
                button.setTag(new Object[] { group, null });

                // A leading "+" means the group is collapsed. The first expand creates the results
                // view, inserts it right below its button and stores it in the tag; later toggles
                // only show or hide it.
                button.setOnClickListener(v -> {
                    Button btSender = (Button) v;
                    Object[] tag = (Object[]) v.getTag();
                    final TextView tvResults = (TextView) tag[1];
                    if (btSender.getText().toString().startsWith("+")) {
                        final RaffleGroupInfo rgi = (RaffleGroupInfo) tag[0];
                        btSender.setText("- "+rgi.Name);
                        if (tvResults!=null)
                            tvResults.setVisibility(View.VISIBLE);
                        else {
                            TextView tv = new TextView(getContext());
                            Calendar cal = Calendar.getInstance();
                            long rafflesDate;
                            // Only the first date entry of the group is shown. With no dates, the
                            // label still switches to "-" but no view is added and the tag keeps
                            // null, so the next expand tries again.
                            if (rgi.RaffleDates.size()>0) {
                                rafflesDate = rgi.RaffleDates.keyAt(0);
                                cal.setTimeInMillis(rafflesDate);
                                tv.setText(ResultsInfo.getFormattedFF(rgi.RaffleDates.get(rafflesDate), cal));
                                v.setTag(new Object[]{group, tv});
                                // Inserting at indexOfChild + 1 keeps the results directly under
                                // their button even after other groups have been expanded.
                                llViewRoot.addView(tv, llViewRoot.indexOfChild(btSender)+1);
                            }
                        }
                    }
                    else {
                        button.setText("+ "+group.Name);
                        if (tvResults!=null)
                            tvResults.setVisibility(View.GONE);
                    }
                });
                llViewRoot.addView(button);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setListener(FragmentResultsInterface listener) {
        this.listener = listener;
    }

    public interface FragmentResultsInterface {
        void onClose();
    }

    /**
     * Two-step picker: first a list of groups, then the raffles of the tapped group as toggle
     * buttons. Selections in selectedRaffles persist across groups and are handed over on OK; the
     * listener is responsible for dismissing the dialog.
     */
    static class RafflesDialog extends Dialog {
        public interface RafflesDialogInterface {
            void onOk(RafflesDialog dialog, ArrayList<RaffleInfo> raffles);
            void onCancel(RafflesDialog dialog);
        }

        RafflesDialogInterface listener;
        private ArrayList<RaffleGroupInfo> raffleGroups;
        private final Context context;
        /**
         * Raffles chosen so far across all groups; membership is tested by Id.
         */
        private ArrayList<RaffleInfo> selectedRaffles;
        private RaffleGroupInfo selectedRaffleGroupInfo;
        /**
         * Selects how list taps are handled; the back button returns from 1 to 0.
         */
        private int step=0;
        private ListView lv;

        // step 0: choosing a group; step 1: toggling raffles of the chosen group
        private final AdapterView.OnItemClickListener onItemClickListener = (adapterView, view, position, id) -> {
            switch (step) {
                case 0:
                    // The group must be set before the adapter is switched, because the raffles
                    // adapter reads it to size and fill the list.
                    selectedRaffleGroupInfo = raffleGroups.get(position);
                    switchToRaffles();
                    step=1;
                    break;
                case 1:
                    MyRaffleToggleButton2 btn = (MyRaffleToggleButton2) view;
                    RaffleInfo raffle = btn.getRaffle();
                    // The raffle is added or removed, and the list is redrawn so the button's
                    // checked state follows selectedRaffles.
                    boolean isSelected = isRaffleSelected(raffle);
                    if (!isSelected)
                        selectedRaffles.add(raffle);
                    else
                        selectedRaffles.remove(raffle);
                    btn.setChecked(!isSelected);
                    ((BaseAdapter)lv.getAdapter()).notifyDataSetChanged();
                    break;
                case 2:
                    break;
            }
        };

        public RafflesDialog(Context context) {
            super(context);
            this.context = context;
            // Transparent window background. The no-title feature has to be requested before
            // setContentView, because Android rejects it afterwards.
            getWindow().setBackgroundDrawable(new ColorDrawable(0));
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.raffles_dialog4);

            lv=findViewById(R.id.lv);
            lv.setOnItemClickListener(onItemClickListener);

            findViewById(R.id.progressBar3).setVisibility(View.GONE);

            ((ImageButton)findViewById(R.id.imageButton2)).setOnClickListener(v -> {
                if (step==1) {
                    switchToGroups();
                    step = 0;
                }
            });

            selectedRaffles = new ArrayList<>();
        }

        private void switchToGroups() {
            lv.setAdapter(new RafflesDialogGroups());
        }

        private void switchToRaffles() {
            lv.setAdapter(new RafflesDialogRaffles());
        }

        public void setGroups(ArrayList<RaffleGroupInfo> raffleGroups) {
            this.raffleGroups = raffleGroups;
        }

        @Override
        protected void onStart() {
            super.onStart();

            // These steps run on each start: they hide parts of the layout not used here, wire OK
            // and Cancel, and put the group list in place.
            findViewById(R.id.linearLayout2).setVisibility(View.GONE);
            ((FrameLayout)findViewById(R.id.llInstantPlaceholder)).removeAllViews();

            findViewById(R.id.button26).setOnClickListener(btn -> {
                if (listener!=null)
                    listener.onOk(this, selectedRaffles);
            });
            findViewById(R.id.button25).setOnClickListener(btn -> {
                if (listener!=null)
                    listener.onCancel(this);
            });

            switchToGroups();
        }

        public void setListener(RafflesDialogInterface listener) {
            this.listener = listener;
        }

        /**
         * Compares by Id, so a different instance of the same raffle counts as selected.
         */
        private boolean isRaffleSelected(RaffleInfo raffle) {
            for (RaffleInfo r : selectedRaffles) {
                if (r.Id==raffle.Id)
                    return true;
            }
            return false;
        }

        class RafflesDialogGroups extends BaseAdapter {

            public RafflesDialogGroups() {
            }

            @Override
            public int getCount() {
                return raffleGroups.size();
            }

            @Override
            public Object getItem(int i) {
                return raffleGroups.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View v, ViewGroup viewGroup) {
                // Without a context nothing can be inflated, so the recycled view is returned
                // unchanged.
                if (context == null)
                    return v;
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A new row is inflated on every call instead of reusing the recycled view, so
                // each row starts unselected.
                final View convertView = inflater.inflate(R.layout.raffle_group_date, null);

                convertView.setClickable(false);
                convertView.setFocusable(false);

                TextView textView;

                RaffleGroupInfo rafflesGroup = raffleGroups.get(i);

                textView = convertView.findViewById(R.id.textView33);
                textView.setText(rafflesGroup.Name);

                convertView.setSelected(false);

                String rafflesSelected = "";
                for (RaffleInfo raffle : selectedRaffles) {
                    // Lists the selected non-instant raffles of this group, resolving empty group
                    // names with the same fallback as findOrCreateInListByName. Each match also
                    // schedules the row to be marked selected 100 ms later on the main looper.
                    if (!raffle.IsInstant && ((raffle.GroupName == null || raffle.GroupName.isEmpty()) ? context.getString(R.string.outras) : raffle.GroupName).equals(rafflesGroup.Name)) {
                        rafflesSelected += Globals.dateToString(raffle.Date) + " - " + raffle.Name + "<br/>";
                        new Handler(Looper.getMainLooper()).postDelayed(() -> convertView.setSelected(true), 100);
                    }
                }

                textView = convertView.findViewById(R.id.textView34);
                textView.setText(Html.fromHtml(rafflesSelected));

                return convertView;
            }
        }

        class RafflesDialogRaffles extends BaseAdapter {

            @Override
            public int getCount() {
                // Only the first date entry of the chosen group is listed; no group, or no dates,
                // gives an empty list.
                if (selectedRaffleGroupInfo!=null) {
                    int size = selectedRaffleGroupInfo.RaffleDates.size();
                    if (size==0)
                        return 0;
                    return selectedRaffleGroupInfo.RaffleDates.valueAt(0).size();
                }
                return 0;
            }

            @Override
            public Object getItem(int i) {
                if (selectedRaffleGroupInfo!=null) {
                    int size = selectedRaffleGroupInfo.RaffleDates.size();
                    if (size==0)
                        return null;
                    return selectedRaffleGroupInfo.RaffleDates.valueAt(0).get(i);
                }
                return null;
            }

            @Override
            public long getItemId(int i) {
                if (selectedRaffleGroupInfo!=null) {
                    int size = selectedRaffleGroupInfo.RaffleDates.size();
                    if (size==0)
                        return 0;
                    return selectedRaffleGroupInfo.RaffleDates.valueAt(0).get(i).Id;
                }
                return 0;
            }

            @Override
            public View getView(int i, View v, ViewGroup viewGroup) {
                View convertView = v;
                if (selectedRaffleGroupInfo!=null) {
                    int size = selectedRaffleGroupInfo.RaffleDates.size();
                    if (size==0)
                        return convertView;

                    final RaffleInfo raffle = selectedRaffleGroupInfo.RaffleDates.valueAt(0).get(i);

                    // A new toggle button is created on every call; the recycled view is not
                    // reused.
                    final MyRaffleToggleButton2 btn = new MyRaffleToggleButton2(getContext(), raffle);

                    convertView = btn;
                    convertView.setClickable(false);
                    convertView.setFocusable(false);
                    // The checked state comes from selectedRaffles, applied now and again on the
                    // next pass of the main looper.
                    new Handler(Looper.getMainLooper()).post(() -> btn.setChecked(isRaffleSelected(raffle)));
                    btn.setChecked(isRaffleSelected(raffle));
                }

                return convertView;
            }
        }
    }
}
