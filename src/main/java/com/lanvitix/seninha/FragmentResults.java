/*
 * Shows draw results for a date the user picks and lets them print a chosen subset of raffles. A
 * picked date triggers update, which fetches results through TransactionHelper; updateDisplay then
 * groups the returned raffles by group name into raffleGroups and adds one expandable button per
 * group below the status text. The print button opens RafflesDialog over that same raffleGroups
 * list, and its OK callback regroups the chosen raffles into toPrint and passes them to
 * PrinterAgent with the current Date. Printing stays disabled until a fetch returns results whose
 * hasAny is true.
 */
package com.lanvitix.seninha;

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
import com.lanvitix.seninha.classes.MyToggleButton;
import com.lanvitix.seninha.classes.RaffleGroupInfo;
import com.lanvitix.seninha.classes.RaffleInfo;

import java.util.ArrayList;
import java.util.Calendar;

public class FragmentResults extends MyFragment {

    /**
     * Groups built from the last fetched results. The dialog keeps this list by reference, and
     * buildList clears and refills it in place, so a new fetch also changes what an open dialog
     * shows.
     */
    private final ArrayList<RaffleGroupInfo> raffleGroups = new ArrayList<>();
    /**
     * Rebuilt from the dialog's selection on each print, so it holds only the chosen raffles,
     * grouped the same way as raffleGroups.
     */
    private final ArrayList<RaffleGroupInfo> toPrint = new ArrayList<>();
    private TextView tv;
    private Button btDate, btPrint;
    /**
     * Null until the date picker returns a value; both update and the print call read it.
     */
    private Calendar Date;
    private ResultsInfo Results;
    private FragmentResultsInterface listener;
    private LinearLayout llViewRoot;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // The view tree is inflated only once and reused on later calls, and the lookups and
        // listeners below are applied again to the same views.
        if (mView == null) mView = inflater.inflate(R.layout.fragment_results, container, false);

        llViewRoot = mView.findViewById(R.id.llViewRoot);

        mView.findViewById(R.id.button19).setVisibility(View.GONE);
        mView.findViewById(R.id.textView15).setVisibility(View.GONE);
        mView.findViewById(R.id.textView16).setVisibility(View.GONE);

        tv = mView.findViewById(R.id.textView);
        btDate = mView.findViewById(R.id.button14);
        btDate.setOnClickListener(view -> new MyDatePickerDialog(getContext(),
                MyDatePickerDialog.DATE_PICKER_TYPE.DATE_ONLY, c -> {
            // A null Calendar from the picker is ignored; otherwise the date is stored and a new
            // fetch starts.
            if (c != null) {
                Date = c;
                update();
            }
        }).show());

        mView.findViewById(R.id.button1).setOnClickListener(view -> {
            if (listener != null) listener.onClose();
        });

        btPrint = mView.findViewById(R.id.button2);
        // Kept disabled until updateDisplay finds results, so printing can't run before Date and
        // raffleGroups are filled.
        btPrint.setEnabled(false);

        final boolean printerAvailable = PrinterAgent.PrinterAvailable;
        // The print button is shown and wired only when PrinterAgent reports a printer; otherwise
        // it stays gone and has no click handler.
        if (printerAvailable) {
            btPrint.setVisibility(View.VISIBLE);
            btPrint.setOnClickListener(view -> {
                final RafflesDialog dialog = new RafflesDialog(getContext());
                dialog.setGroups(raffleGroups);
                dialog.setListener(new RafflesDialog.RafflesDialogInterface() {
                    @Override
                    public void onOk(RafflesDialog dialog, ArrayList<RaffleInfo> selectedRaffles) {
                        dialog.dismiss();
                        showWaitDialog(2000);
                        // The flat selection is regrouped by group name before printing, e.g. two
                        // raffles from group A and one with no group become group A with two
                        // raffles and the "outras" group with one.
                        buildList(toPrint, selectedRaffles);
                        PrinterAgent.printResultsBola6(getActivity(), toPrint, Date);
                    }

                    @Override
                    public void onCancel(RafflesDialog dialog) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            });
        } else {
            btPrint.setVisibility(View.GONE);
        }

        mView.findViewById(R.id.button1).setVisibility(View.GONE);

        btDate.setText(R.string.data);
        tv.setText(R.string.selecione_a_data);
        tv.setVisibility(View.VISIBLE);

        return mView;
    }

    /**
     * Clears the target list, then files each raffle under the group matching its GroupName,
     * creating groups in the order their names first appear. A null raffle list leaves the target
     * empty. If the fragment has no activity, findOrCreateInListByName returns null and every
     * raffle is skipped.
     */
    private void buildList(ArrayList<RaffleGroupInfo> list, ArrayList<RaffleInfo> raffles) {
        list.clear();
        if (raffles == null) return;
        for (RaffleInfo raffle : raffles) {
            RaffleGroupInfo item = findOrCreateInListByName(list, raffle.GroupName);
            if (item != null) item.addRaffle(raffle);
        }
    }

    /**
     * Finds a group by linear search on its name. A null or empty name is replaced by the
     * localized "outras" string, so all ungrouped raffles end up in one shared group. Returns null
     * when the fragment is not attached to an activity, because the string can't be resolved.
     */
    private RaffleGroupInfo findOrCreateInListByName(ArrayList<RaffleGroupInfo> items, String groupName) {
        final Context context = getActivity();
        if (context == null) return null;
        if (groupName == null || groupName.isEmpty())
            groupName = context.getString(R.string.outras);
        for (RaffleGroupInfo item : items)
            if (item.Name != null && item.Name.equals(groupName)) return item;

        final RaffleGroupInfo raffleGroup = new RaffleGroupInfo(groupName);
        items.add(raffleGroup);
        return raffleGroup;
    }

    private void update() {
        // The root is reset to hold only the status text, which drops the group buttons and any
        // expanded result views from the previous date.
        llViewRoot.removeAllViews();
        llViewRoot.addView(tv);

        // Both buttons are disabled while the fetch is pending, so the user can't print stale
        // groups or start a second fetch.
        btPrint.setEnabled(false);
        btDate.setEnabled(false);
        tv.setText(getString(R.string.aguarde_));
        tv.setGravity(Gravity.CENTER);
        tv.setVisibility(View.VISIBLE);
        btDate.setText(Globals.dateToString(Date, "dd/MM/yyyy"));

        showWaitDialog(0);
        // In the callback, success with a non-null ResultsInfo stamps it with Date and shows its
        // Sena raffles. Success with null data shows the generic error. Failure shows result.Data
        // as the message. The date button is re-enabled on every path: directly on the two error
        // paths and by updateDisplay on success.
        new TransactionHelper().getResultsAll(getContext(), Date, 2, result -> {
            hideWaitDialog();
            if (result.Success) {
                Results = (ResultsInfo) result.Data;
                if (Results != null) {
                    Results.Date = Date;
                    updateDisplay(Results.Sena);
                } else {
                    tv.setText(R.string.erro);
                    btDate.setEnabled(true);
                }
            } else {
                tv.setText((String) result.Data);
                btDate.setEnabled(true);
            }
        });
    }

    /**
     * Rebuilds raffleGroups, hides the status text and appends one "+ name" button per group.
     * Print is enabled only if the results report any entries.
     */
    private void updateDisplay(ArrayList<RaffleInfo> raffles) {
        buildList(raffleGroups, raffles);

        tv.setGravity(Gravity.START);
        btDate.setEnabled(true);
        btPrint.setEnabled(Results != null && Results.hasAny());
        // Any exception while building the buttons is only logged; buttons added before it remain
        // on screen.
        try {
            tv.setText("");
            tv.setVisibility(View.GONE);
            for (final RaffleGroupInfo raffleGroup : raffleGroups) {

                final Button button = new Button(getContext());
                button.setText("+ " + raffleGroup.Name);
                // tag holds the group and, once expanded, its results view
                button.setTag(new Object[]{raffleGroup, null});

                // The expand or collapse state is read from the label's "+" or "-" prefix. The
                // first expand creates a TextView with the results for the group's first date key
                // and inserts it directly below the button. Later toggles only change that view's
                // visibility.
                button.setOnClickListener(view -> {
                    Button btn = (Button) view;
                    final Object[] tagObj = (Object[]) view.getTag();
                    final TextView tvToggleView = (TextView) tagObj[1];

                    if (btn.getText().toString().startsWith("+")) {
                        final RaffleGroupInfo rgi = (RaffleGroupInfo) tagObj[0];

                        btn.setText("- " + rgi.Name);
                        if (tvToggleView != null) {
                            tvToggleView.setVisibility(View.VISIBLE);
                        } else {
                            final TextView tv = new TextView(getContext());

                            final Calendar calendar = Calendar.getInstance();
                            final long dtNum;
                            // If the group has no dates, the label still flips to "-" but no view
                            // is added. The tag keeps null, so the next expand tries again.
                            if (rgi.RaffleDates.size() > 0) {
                                dtNum = rgi.RaffleDates.keyAt(0);
                                calendar.setTimeInMillis(dtNum);
                                tv.setText(ResultsInfo.getFormattedSeninha(rgi.RaffleDates.get(dtNum), calendar));
                                // The new view is stored in the tag so that later clicks reuse it
                                // instead of creating another.
                                view.setTag(new Object[]{raffleGroup, tv});

                                // Index plus one places the result view right after its own
                                // button, ahead of the next group's button.
                                final int index = llViewRoot.indexOfChild(btn) + 1;
                                llViewRoot.addView(tv, index);
                            }
                        }
                    } else {
                        button.setText("+ " + raffleGroup.Name);
                        if (tvToggleView != null) tvToggleView.setVisibility(View.GONE);
                    }
                });

                llViewRoot.addView(button);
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
     * Two-step picker. In step 0 the list shows groups, and tapping one shows that group's raffles
     * (step 1), where each tap toggles a raffle's selection. The image button goes back from step
     * 1 to the groups. Selections from different groups accumulate in selectedRaffles and are
     * handed to onOk.
     */
    static class RafflesDialog extends Dialog {

        private final Context context;
        RafflesDialogInterface listener;
        private ListView lv;
        private ArrayList<RaffleGroupInfo> raffleGroups;
        private RaffleGroupInfo selectedRaffleGroupInfo;
        private int step = 0;
        private ArrayList<RaffleInfo> selectedRaffles;
        /**
         * The current step decides whether a tap opens a group or toggles a raffle. A tap in step
         * 0 swaps the adapter before step becomes 1.
         */
        private final AdapterView.OnItemClickListener onItemClickListener = (adapterView, view, position, id) -> {

            switch (step) {
                case 0:
                    selectedRaffleGroupInfo = raffleGroups.get(position);
                    switchToRaffles();
                    step = 1;
                    break;
                case 1:
                    final MyToggleButton tb = (MyToggleButton) view;
                    final RaffleInfo r = tb.getRaffle();
                    // Selection is tested by Id through isRaffleSelected, and the raffle is then
                    // added to or removed from selectedRaffles.
                    final boolean isSelected = isRaffleSelected(r);
                    if (!isSelected) selectedRaffles.add(r);
                    else selectedRaffles.remove(r);
                    tb.setChecked(!isSelected);

                    ((BaseAdapter) lv.getAdapter()).notifyDataSetChanged();

                    break;
            }
        };

        public RafflesDialog(Context context) {
            super(context);

            this.context = context;

            // requestFeature must run before setContentView, because window features can't be
            // requested once content has been set.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            setContentView(R.layout.raffles_dialog4);

            lv = findViewById(R.id.lv);
            lv.setOnItemClickListener(onItemClickListener);

            findViewById(R.id.progressBar3).setVisibility(View.GONE);

            ((ImageButton) findViewById(R.id.imageButton2)).setOnClickListener(view -> {
                switch (step) {
                    case 1:
                        switchToGroups();
                        step = 0;
                        break;
                }
            });

            selectedRaffles = new ArrayList<>();
        }

        /**
         * Must be called before show, because onStart immediately builds the group adapter, which
         * reads raffleGroups.size().
         */
        public void setGroups(ArrayList<RaffleGroupInfo> raffleGroups) {
            this.raffleGroups = raffleGroups;
        }

        public void setListener(RafflesDialogInterface listener) {
            this.listener = listener;
        }

        /**
         * Runs each time the dialog is shown. It hides layout parts this picker doesn't use, wires
         * OK and Cancel to the listener, and shows the group list.
         */
        @Override
        protected void onStart() {
            super.onStart();

            findViewById(R.id.linearLayout2).setVisibility(View.GONE);
            ((FrameLayout) findViewById(R.id.llInstantPlaceholder)).removeAllViews();

            findViewById(R.id.button26).setOnClickListener(view -> {
                if (listener != null) listener.onOk(this, selectedRaffles);
            });
            findViewById(R.id.button25).setOnClickListener(view -> {
                if (listener != null) listener.onCancel(this);
            });

            switchToGroups();
        }

        private void switchToGroups() {
            lv.setAdapter(new RafflesDialogGroups());
        }

        private void switchToRaffles() {
            lv.setAdapter(new RafflesDialogRaffles());
        }

        /**
         * Matches raffles by Id rather than by object reference.
         */
        private boolean isRaffleSelected(RaffleInfo r) {
            for (RaffleInfo sr : selectedRaffles) if (sr.Id == r.Id) return true;
            return false;
        }

        public interface RafflesDialogInterface {
            void onOk(RafflesDialog radialog, ArrayList<RaffleInfo> selectedRaffles);

            void onCancel(RafflesDialog radialog);
        }

        /**
         * Each row shows a group name and, below it, the date and name of every raffle already
         * selected from that group. The entries are joined with <br/> and rendered through
         * Html.fromHtml. Blank group names map to "outras", the same way findOrCreateInListByName
         * maps them, so ungrouped selections match their row.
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
            public View getView(int position, View convertView, ViewGroup parent) {

                // Without a context no row can be inflated, so convertView, which may be null, is
                // returned as is.
                if (context == null) return convertView;

                final View v;
                LayoutInflater vi = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A new row is inflated on every call; convertView is never reused.
                v = vi.inflate(R.layout.raffle_group_date, null);

                v.setClickable(false);
                v.setFocusable(false);

                final RaffleGroupInfo rg = raffleGroups.get(position);
                TextView tv = v.findViewById(R.id.textView33);
                tv.setText(rg.Name);
                v.setSelected(false);

                final StringBuilder sb = new StringBuilder();
                for (RaffleInfo sr : selectedRaffles) {
                    final String groupName = sr.GroupName == null || sr.GroupName.isEmpty()
                            ? context.getString(R.string.outras) : sr.GroupName;
                    if (groupName.equals(rg.Name)) {
                        sb.append(Globals.dateToString(sr.Date));
                        sb.append(" - ");
                        sb.append(sr.Name);
                        sb.append("<br/>");
                        // The row is marked selected 100 ms later on the main looper, with one
                        // post for each matching selected raffle.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> v.setSelected(true), 100);
                    }
                }

                tv = v.findViewById(R.id.textView34);
                tv.setText(Html.fromHtml(sb.toString()));

                return v;
            }
        }

        /**
         * Lists only the raffles stored under the selected group's first date key, and is empty
         * when no group is chosen or the group has no dates.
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
            public View getView(int position, View convertView, ViewGroup parent) {

                if (selectedRaffleGroupInfo == null || selectedRaffleGroupInfo.RaffleDates.size() == 0)
                    return convertView;
                final RaffleInfo r = selectedRaffleGroupInfo.RaffleDates.valueAt(0).get(position);
                // A new toggle is built for each row and made non-clickable and non-focusable, so
                // that taps reach the ListView's item click listener instead of being consumed by
                // the button.
                final MyToggleButton tb = new MyToggleButton(getContext(), r);
                convertView = tb;
                tb.setClickable(false);
                tb.setFocusable(false);
                // The checked state is applied immediately and then again after the current
                // main-thread message.
                new Handler(Looper.getMainLooper()).post(() -> tb.setChecked(isRaffleSelected(r)));
                tb.setChecked(isRaffleSelected(r));
                return tb;
            }
        }
    }

}
