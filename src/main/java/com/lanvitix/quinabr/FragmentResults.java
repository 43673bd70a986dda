/*
 * Shows lottery results for a chosen date, grouped by raffle group, and prints a chosen subset
 * when a printer is present. Picking a date runs update(), which requests the results for that
 * date and, on success, passes the QuinaBr raffles to updateDisplay(). From there buildList()
 * groups them by GroupName into raffleGroups, and each group becomes a button that expands its
 * results below it. The print button opens RafflesDialog over that same raffleGroups list; the
 * raffles chosen there are grouped again into toPrint and sent to PrinterAgent together with the
 * selected date.
 */
package com.lanvitix.quinabr;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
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

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.MyDatePickerDialog;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.jb_clube.classes.ResultsInfo;
import com.lanvitix.jb_clube.classes.TransactionHelper;
import com.lanvitix.jb_clube.printer_agent.PrinterAgent;
import com.lanvitix.quinabr.classes.MyToggleButton;
import com.lanvitix.quinabr.classes.RaffleGroupInfo;
import com.lanvitix.quinabr.classes.RaffleInfo;

import java.util.ArrayList;
import java.util.Calendar;

public class FragmentResults extends MyFragment {

    /**
     * Groups for the displayed date, rebuilt on each successful load and passed by reference to
     * the print dialog.
     */
    private final ArrayList<RaffleGroupInfo> raffleGroups = new ArrayList<>();
    /**
     * Groups of the raffles picked for printing, rebuilt each time the dialog's OK is pressed.
     */
    private final ArrayList<RaffleGroupInfo> toPrint = new ArrayList<>();
    private LinearLayout llViewRoot;
    private Button btDate;
    private Button btPrint;
    private ResultsInfo Results;
    /**
     * Date last picked; null until the user picks one, and update() runs only after a pick.
     */
    private Calendar Date;
    private TextView tv;

    private FragmentResultsInterface listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_results, container, false);
        }

        llViewRoot = mView.findViewById(R.id.llViewRoot);
        mView.findViewById(R.id.button19).setVisibility(View.GONE);
        mView.findViewById(R.id.textView15).setVisibility(View.GONE);
        mView.findViewById(R.id.textView16).setVisibility(View.GONE);
        tv = mView.findViewById(R.id.textView);
        btDate = mView.findViewById(R.id.button14);
        btDate.setOnClickListener(v -> {
            MyDatePickerDialog dlg = new MyDatePickerDialog(getContext(), MyDatePickerDialog.DATE_PICKER_TYPE.DATE_ONLY, date -> {
                if (date != null) {
                    Date = date;
                    update();
                }
            });
            dlg.show();
        });
        mView.findViewById(R.id.button1).setOnClickListener(v -> {
            if (listener != null) {
                listener.onClose();
            }
        });

        btPrint = mView.findViewById(R.id.button2);
        btPrint.setEnabled(false);
        // Without a printer the print button stays hidden; with one it starts disabled and is
        // enabled once results with content have loaded.
        if (!PrinterAgent.PrinterAvailable) {
            btPrint.setVisibility(View.GONE);
        } else {
            btPrint.setVisibility(View.VISIBLE);
            btPrint.setOnClickListener(v -> {

                RafflesDialog rafflesDialog = new RafflesDialog(getContext());
                rafflesDialog.setGroups(raffleGroups);
                rafflesDialog.setListener(new RafflesDialog.RafflesDialogInterface() {
                    @Override
                    public void onOk(RafflesDialog dialog, ArrayList<RaffleInfo> raffles) {

                        dialog.dismiss();
                        showWaitDialog(2000);
                        // The picked raffles are grouped with the same rules as the display before
                        // being printed.
                        buildList(toPrint, raffles);

                        PrinterAgent.printResultsQuinaBr(getActivity(), toPrint, Date);
                    }

                    @Override
                    public void onCancel(RafflesDialog dialog) {
                        dialog.dismiss();
                    }
                });
                rafflesDialog.show();
            });
        }

        mView.findViewById(R.id.button1).setVisibility(View.GONE);
        btDate.setText(R.string.data);
        tv.setText(R.string.selecione_a_data);
        tv.setVisibility(View.VISIBLE);
        return mView;
    }

    /**
     * Clears the target list and fills it with one group per distinct group name, in first-seen
     * order. Example: raffles in groups "A", "", null and "A" give two groups, "A" with two
     * raffles and the R.string.outras group with two. A null list leaves the target empty.
     */
    private void buildList(ArrayList<RaffleGroupInfo> raffleGroups, ArrayList<RaffleInfo> list) {

        raffleGroups.clear();

        if (list != null) {
            for (RaffleInfo raffleInfo : list) {
                RaffleGroupInfo groupInfo = findOrCreateInListByName(raffleGroups, raffleInfo.GroupName);
                if (groupInfo != null) {
                    groupInfo.addRaffle(raffleInfo);
                }
            }
        }
    }

    /**
     * Linear search by name; empty or null names map to R.string.outras, and groups with a null
     * name never match. Returns null when the fragment has no activity, and buildList() then adds
     * nothing.
     */
    private RaffleGroupInfo findOrCreateInListByName(ArrayList<RaffleGroupInfo> list, String name) {

        Context context = getActivity();
        if (context == null) return null;

        if (name == null || name.isEmpty()) {
            name = context.getString(R.string.outras);
        }

        for (RaffleGroupInfo raffleGroupInfo : list) {

            if (raffleGroupInfo.Name == null)
                continue;

            if (raffleGroupInfo.Name.equals(name))
                return raffleGroupInfo;
        }

        RaffleGroupInfo raffleGroupInfo = new RaffleGroupInfo(name);

        list.add(raffleGroupInfo);

        return raffleGroupInfo;
    }

    private void update() {

        // All earlier group buttons and result views are removed; tv is put back as the only child
        // to show the wait text.
        llViewRoot.removeAllViews();
        llViewRoot.addView(tv);
        // Both buttons stay disabled until the response arrives; each error path below re-enables
        // only the date button.
        btPrint.setEnabled(false);
        btDate.setEnabled(false);
        tv.setText(getString(R.string.aguarde_));
        tv.setGravity(Gravity.CENTER);
        tv.setVisibility(View.VISIBLE);
        btDate.setText(Globals.dateToString(Date, "dd/MM/yyyy"));
        showWaitDialog(0);

        TransactionHelper transactionHelper = new TransactionHelper();
        transactionHelper.getResultsAll(getContext(), this.Date, 8, result -> {
            hideWaitDialog();
            // A failed request shows its message text in tv, and a successful one with no
            // ResultsInfo shows the error string.
            if (result.Success) {
                Results = (ResultsInfo)result.Data;
                if (Results != null) {
                    // The requested date is stored on the results object.
                    Results.Date = this.Date;
                    updateDisplay(Results.QuinaBr);
                } else {
                    tv.setText(R.string.erro);
                    btDate.setEnabled(true);
                }
            } else {
                tv.setText((String)result.Data);
                btDate.setEnabled(true);
            }
        });
    }

    /**
     * Builds the group list from the raffles and adds one toggle button per group to llViewRoot
     * after tv, which is hidden. Printing is enabled only when the results report content.
     */
    private void updateDisplay(ArrayList<RaffleInfo> list) {

        Button bt;
        buildList(raffleGroups, list);

        tv.setGravity(Gravity.START);
        btDate.setEnabled(true);
        btPrint.setEnabled(Results != null && Results.hasAny());

        try {
            tv.setText("");
            tv.setVisibility(View.GONE);
            for (RaffleGroupInfo groupInfo : raffleGroups) {
                bt = new Button(getContext());
                bt.setText("+ " + groupInfo.Name);
                // Tag slot 0 is the group; slot 1 holds the group's results view and is null until
                // the first expansion.
                bt.setTag(new Object[]{groupInfo, null});
                bt.setOnClickListener(v -> {

                    Button button = (Button) v;

                    // tag holds the group and, once created, its results view
                    Object[] objects = (Object[])v.getTag();
                    TextView textView = (TextView)objects[1];

                    // The leading "+" or "-" of the button text is the expand state: "+" means
                    // collapsed.
                    if (((Button) v).getText().toString().startsWith("+")) {
                        RaffleGroupInfo raffleGroupInfo = (RaffleGroupInfo) objects[0];
                        button.setText("- " + raffleGroupInfo.Name);
                        // A view made by an earlier expansion is only shown again.
                        if (textView != null) {
                            textView.setVisibility(View.VISIBLE);
                        } else {
                            textView = new TextView(getContext());
                            Calendar calendar = Calendar.getInstance();
                            // Only the entry at index 0 of RaffleDates is rendered, with its key
                            // used as the time in milliseconds for the formatted text. With no
                            // entries nothing is added and the tag keeps a null view.
                            if (raffleGroupInfo.RaffleDates.size() > 0) {
                                long key = raffleGroupInfo.RaffleDates.keyAt(0);
                                calendar.setTimeInMillis(key);
                                String s = ResultsInfo.getFormattedQuinaBr(raffleGroupInfo.RaffleDates.get(key), calendar);
                                textView.setText(s);
                                v.setTag(new Object[]{groupInfo, textView});
                                // The results view is inserted right after its own button, so it
                                // appears under it.
                                int index = llViewRoot.indexOfChild(button);
                                llViewRoot.addView(textView, index + 1);
                            }
                        }
                    } else {
                        // Collapsing hides the view but keeps it in the tag for reuse.
                        button.setText("+ " + groupInfo.Name);
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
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
     * Two-step picker: step 0 lists the groups, and tapping one switches to step 1, a toggle list
     * of that group's raffles. Selections in selectedRaffles last across both steps and across
     * groups, and OK hands that list to the listener.
     */
    static class RafflesDialog extends Dialog {

        private final Context context;
        private ArrayList<RaffleGroupInfo> raffleGroups;
        private ListView lv;
        private int step = 0;
        private RaffleGroupInfo selectedRaffleGroupInfo;
        /**
         * Picked raffles from any group; membership is checked by Id through isRaffleSelected().
         */
        private ArrayList<RaffleInfo> selectedRaffles;

        private final AdapterView.OnItemClickListener onItemClickListener = (parent, view, position, id) -> {

            switch (step) {

                case 0:
                    // Step 0: the tapped position indexes raffleGroups, the same list
                    // RafflesDialogGroups shows.
                    selectedRaffleGroupInfo = raffleGroups.get(position);
                    switchToRaffles();
                    step = 1;
                    break;
                case 1:
                    // Step 1: the row is a MyToggleButton carrying its raffle; the tap adds or
                    // removes it from the selection, flips the toggle and redraws the list.
                    RaffleInfo raffle = ((MyToggleButton)view).getRaffle();
                    boolean b = isRaffleSelected(raffle);
                    if (!b) {
                        selectedRaffles.add(raffle);
                    } else {
                        selectedRaffles.remove(raffle);
                    }
                    ((MyToggleButton)view).setChecked(!b);
                    ((BaseAdapter)lv.getAdapter()).notifyDataSetChanged();
                    break;
            }
        };

        public void setGroups(ArrayList<RaffleGroupInfo> groups) {
            this.raffleGroups = groups;
        }

        /**
         * Group list for step 0; each row also lists the raffles already picked from that group.
         */
        class RafflesDialogGroups extends BaseAdapter {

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
            public View getView(int i, View view, ViewGroup viewGroup) {

                if (context == null)
                    return view;

                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A new row is inflated on every call; the recycled view is not reused.
                view = inflater.inflate(R.layout.raffle_group_date, null);

                // Rows are not clickable or focusable, so taps reach the ListView's item click
                // listener instead of being consumed by the row.
                view.setClickable(false);
                view.setFocusable(false);

                RaffleGroupInfo groupInfo = raffleGroups.get(i);
                TextView textView = view.findViewById(R.id.textView33);
                textView.setText(groupInfo.Name);
                view.setSelected(false);

                final View rowView = view;
                StringBuilder text = new StringBuilder();
                for (RaffleInfo raffle : selectedRaffles) {
                    // Empty group names fall back to R.string.outras, the same rule
                    // findOrCreateInListByName uses, so picked raffles match their group's
                    // displayed name.
                    String raffleGroupName = (raffle.GroupName == null || raffle.GroupName.isEmpty()) ? context.getString(R.string.outras) : raffle.GroupName;
                    if (raffleGroupName.equals(groupInfo.Name)) {
                        text.append(Globals.dateToString(raffle.Date));
                        text.append(" - ");
                        text.append(raffle.Name);
                        text.append("<br/>");
                        // A row with at least one picked raffle is marked selected 100 ms later on
                        // the main thread; setSelected(false) above clears it first.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> rowView.setSelected(true), 100);
                    }
                }

                textView = view.findViewById(R.id.textView34);
                textView.setText(Html.fromHtml(text.toString()));

                return view;
            }
        }

        /**
         * Raffle list for step 1, covering only the entry at index 0 of the chosen group's
         * RaffleDates; with no group or no dates it is empty.
         */
        class RafflesDialogRaffles extends BaseAdapter {

            @Override
            public int getCount() {
                if (selectedRaffleGroupInfo == null || selectedRaffleGroupInfo.RaffleDates.size() == 0)
                    return 0;
                return selectedRaffleGroupInfo.RaffleDates.valueAt(0).size();
            }

            @Override
            public Object getItem(int i) {
                if (selectedRaffleGroupInfo == null || selectedRaffleGroupInfo.RaffleDates.size() == 0)
                    return null;
                return selectedRaffleGroupInfo.RaffleDates.valueAt(0).get(i);
            }

            @Override
            public long getItemId(int i) {
                if (selectedRaffleGroupInfo == null || selectedRaffleGroupInfo.RaffleDates.size() == 0)
                    return 0;
                return selectedRaffleGroupInfo.RaffleDates.valueAt(0).get(i).Id;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {

                if (selectedRaffleGroupInfo == null || selectedRaffleGroupInfo.RaffleDates.size() == 0)
                    return view;

                RaffleInfo raffle = selectedRaffleGroupInfo.RaffleDates.valueAt(0).get(i);
                // A new toggle is made for each row and always replaces the recycled view.
                MyToggleButton btn = new MyToggleButton(getContext(), raffle);
                view = btn;

                view.setClickable(false);
                view.setFocusable(false);

                // The checked state is set at once and again on the next main-loop pass, both
                // times from the current selection.
                new Handler(Looper.getMainLooper()).post(() -> btn.setChecked(isRaffleSelected(raffle)));
                btn.setChecked(isRaffleSelected(raffle));

                return btn;
            }
        }

        public interface RafflesDialogInterface {
            void onOk(RafflesDialog dialog, ArrayList<RaffleInfo> list);

            void onCancel(RafflesDialog dialog);
        }

        private RafflesDialogInterface listener;

        /**
         * The window feature is requested before setContentView(), as Android requires for
         * requestFeature().
         */
        public RafflesDialog(Context context) {
            super(context);
            this.context = context;

            this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.raffles_dialog4);

            lv = findViewById(R.id.lv);
            lv.setOnItemClickListener(onItemClickListener);

            findViewById(R.id.progressBar3).setVisibility(View.GONE);

            ImageButton button = findViewById(R.id.imageButton2);
            button.setOnClickListener(v -> {
                // The back button acts only on the raffle step, returning to the group list.
                if (step == 1) {
                    switchToGroups();
                    step = 0;
                }
            });

            selectedRaffles = new ArrayList<>();
        }

        public void setListener(RafflesDialogInterface listener) {
            this.listener = listener;
        }

        /**
         * Runs each time the dialog is shown: hides linearLayout2, empties the placeholder, wires
         * OK and Cancel, and shows the group list.
         */
        @Override
        protected void onStart() {

            super.onStart();

            findViewById(R.id.linearLayout2).setVisibility(View.GONE);
            FrameLayout fl = findViewById(R.id.llInstantPlaceholder);
            fl.removeAllViews();

            (findViewById(R.id.button26)).setOnClickListener(view -> {
                // OK passes the live selectedRaffles field itself to the listener.
                if (listener != null)
                    listener.onOk(this, selectedRaffles);
            });

            (findViewById(R.id.button25)).setOnClickListener(view -> {
                if (listener != null)
                    listener.onCancel(this);
            });

            switchToGroups();
        }

        private void switchToGroups() {

            BaseAdapter adapter = new RafflesDialogGroups();
            lv.setAdapter(adapter);
        }

        private void switchToRaffles() {

            BaseAdapter adapter = new RafflesDialogRaffles();
            lv.setAdapter(adapter);
        }

        /**
         * Matches by Id, so a different RaffleInfo object with the same Id counts as selected.
         */
        private boolean isRaffleSelected(RaffleInfo info) {

            for (RaffleInfo raffle : selectedRaffles) {
                if (raffle.Id == info.Id)
                    return true;
            }

            return false;
        }
    }
}
