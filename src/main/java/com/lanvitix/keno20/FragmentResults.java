/*
 * Shows Keno 20 results for a day the user picks and lets the user print a chosen subset of them.
 * Picking a date calls update, which clears the screen and fetches results through
 * TransactionHelper. On success, updateDisplay groups the Keno20 raffles by group name into
 * raffleGroups with buildList and adds one expandable button per group. The print button opens
 * RafflesDialog over that same raffleGroups list. The dialog's OK callback regroups the chosen
 * raffles into toPrint and passes them, with Date, to PrinterAgent. Printing stays disabled until
 * a fetch returns results that contain something.
 */
package com.lanvitix.keno20;

import android.app.Activity;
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
import com.lanvitix.keno20.classes.MyToggleButton;
import com.lanvitix.keno20.classes.RaffleGroupInfo;
import com.lanvitix.keno20.classes.RaffleInfo;

import java.util.ArrayList;
import java.util.Calendar;

public class FragmentResults extends MyFragment {
    private Button btDate;
    private Button btPrint;
    private LinearLayout llViewRoot;
    private TextView tv;
    /**
     * Picked day; it is set only by the date picker callback and stays null until the first pick,
     * and both the fetch and printing read it.
     */
    private Calendar Date;
    /**
     * Last successful response; its Date is overwritten with the picked day, and hasAny decides
     * whether the print button is enabled.
     */
    private ResultsInfo Results;
    private FragmentResultsInterface listener;
    /**
     * Groups shown on screen, rebuilt in place by buildList on each successful fetch; the print
     * dialog holds this same list reference, so it always sees the latest day's groups.
     */
    private final ArrayList<RaffleGroupInfo> raffleGroups = new ArrayList<>();
    /**
     * Reusable print buffer, cleared and refilled each time OK is pressed in the dialog.
     */
    private final ArrayList<RaffleGroupInfo> toPrint = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once and then reused, so every later call attaches fresh
        // listeners to the same widgets.
        if(mView == null)
            mView = inflater.inflate(R.layout.fragment_results, container, false);

        llViewRoot = mView.findViewById(R.id.llViewRoot);

        mView.findViewById(R.id.button19).setVisibility(View.GONE);
        mView.findViewById(R.id.textView15).setVisibility(View.GONE);
        mView.findViewById(R.id.textView16).setVisibility(View.GONE);

        tv = mView.findViewById(R.id.textView);

        btDate = mView.findViewById(R.id.button14);
        // The picker may deliver null; only a non-null calendar replaces Date and starts a new
        // fetch.
        btDate.setOnClickListener(v -> new MyDatePickerDialog(getContext(), MyDatePickerDialog.DATE_PICKER_TYPE.DATE_ONLY, calendar -> {
            if(calendar != null) {
                Date = calendar;
                update();
            }
        }).show());

        // Close is forwarded to the host through listener; with no listener set, a tap does
        // nothing.
        mView.findViewById(R.id.button1).setOnClickListener(v -> {
            if (FragmentResults.this.listener != null)
                FragmentResults.this.listener.onClose();
        });

        btPrint = mView.findViewById(R.id.button2);
        // Starts disabled; updateDisplay enables it once results with content have arrived.
        btPrint.setEnabled(false);

        // Without a printer the button is hidden and never gets a click handler.
        if (!PrinterAgent.PrinterAvailable)
            btPrint.setVisibility(View.GONE);
        else {
            btPrint.setVisibility(View.VISIBLE);
            btPrint.setOnClickListener(v -> {
                // A new dialog on every tap, so its selection starts empty each time.
                final RafflesDialog dialog = new RafflesDialog(getContext());
                dialog.setGroups(raffleGroups);
                dialog.setListener(new RafflesDialog.RafflesDialogInterface() {
                    @Override
                    public void onOk(RafflesDialog dialog, ArrayList<RaffleInfo> selectedRaffles) {
                        dialog.dismiss();
                        showWaitDialog(2000L);
                        // Regroups the selected raffles by group name, in the same way as the
                        // on-screen list, so the printer receives group objects rather than a flat
                        // list.
                        FragmentResults.this.buildList(FragmentResults.this.toPrint, selectedRaffles);
                        PrinterAgent.printResultsKeno20(FragmentResults.this.getActivity(), toPrint, FragmentResults.this.Date);
                    }

                    @Override
                    public void onCancel(RafflesDialog dialog) {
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
     * Clears list and then files each raffle under its group, creating groups in first-seen order;
     * a null selection leaves the list empty. Example: raffles whose group names are A, null, A
     * give two groups, A holding two raffles and the localized "outras" group holding one.
     */
    private void buildList(ArrayList<RaffleGroupInfo> list, ArrayList<RaffleInfo> selectedRaffles) {
        list.clear();
        if(selectedRaffles != null) {
            for (RaffleInfo info : selectedRaffles) {
                // A null group means the fragment has no activity, and that raffle is dropped.
                RaffleGroupInfo group = findOrCreateInListByName(list, info.GroupName);
                if (group != null)
                    group.addRaffle(info);
            }
        }
    }

    /**
     * Linear search by name; a null or empty name maps to the localized "outras" string, so all
     * unnamed raffles share one group. An activity is needed for that string lookup.
     */
    private RaffleGroupInfo findOrCreateInListByName(ArrayList<RaffleGroupInfo> list, String name) {
        final Activity activity = getActivity();
        if(activity == null)
            return null;
        if(name == null || name.isEmpty())
            name = activity.getString(R.string.outras);
        for (RaffleGroupInfo info : list)
            if(info.Name != null && info.Name.equals(name))
                return info;
        RaffleGroupInfo info = new RaffleGroupInfo(name);
        list.add(info);
        return info;
    }

    private void update() {
        // Removes the previous day's group buttons and text views, then puts the status TextView
        // back as the only child.
        llViewRoot.removeAllViews();
        llViewRoot.addView(tv);

        // Both buttons stay disabled while the request runs, so no second fetch or print can start
        // on stale data.
        btPrint.setEnabled(false);
        btDate.setEnabled(false);
        tv.setText(getString(R.string.aguarde_));
        tv.setGravity(Gravity.CENTER);
        tv.setVisibility(View.VISIBLE);
        btDate.setText(Globals.dateToString(Date, "dd/MM/yyyy"));
        showWaitDialog(0L);
        // The callback gets a ResultsInfo in Data on success and a message string in Data on
        // failure.
        new TransactionHelper().getResultsAll(getContext(), Date, 4, result -> {
            hideWaitDialog();
            if (result.Success) {
                Results = (ResultsInfo) result.Data;
                if (Results != null) {
                    // Stamps the picked day onto the response before it is displayed.
                    Results.Date = Date;
                    updateDisplay(Results.Keno20);
                } else {
                    tv.setText(R.string.erro);
                    btDate.setEnabled(true);
                }
            } else {
                // On failure the returned message replaces the status text, and the date button is
                // re-enabled so the user can retry.
                tv.setText((String) result.Data);
                btDate.setEnabled(true);
            }
        });
    }

    /**
     * Rebuilds raffleGroups from the fetched list and adds one collapsed "+ name" button per group
     * under the status text, which is then hidden.
     */
    private void updateDisplay(ArrayList<RaffleInfo> info) {
        buildList(raffleGroups, info);
        tv.setGravity(Gravity.START);
        btDate.setEnabled(true);
        // Print is enabled only when the response contains at least one result.
        btPrint.setEnabled(Results != null && Results.hasAny());
        try {
            tv.setText("");
            tv.setVisibility(View.GONE);

            for (final RaffleGroupInfo groupInfo : raffleGroups) {
                final Button button = new Button(getContext());
                button.setText("+ " + groupInfo.Name);
                // The tag holds the group and its results TextView; the TextView slot starts null,
                // so the text is built on the first expand and afterwards only shown or hidden.
                button.setTag(new Object[]{groupInfo, null});
                button.setOnClickListener(v -> {
                    Button button1 = (Button) v;
                    Object[] data = (Object[]) v.getTag();
                    TextView tv = (TextView) data[1];

                    // The "+" prefix on the label is the collapsed state, so the button text
                    // itself acts as the toggle flag.
                    if (button1.getText().toString().startsWith("+")) {
                        RaffleGroupInfo ri = (RaffleGroupInfo) data[0];
                        button1.setText("- " + ri.Name);
                        if(tv != null)
                            tv.setVisibility(View.VISIBLE);
                        else {
                            tv = new TextView(getContext());
                            Calendar calendar = Calendar.getInstance();
                            // Only the first entry of RaffleDates is rendered, keyed by its time
                            // in milliseconds; if the group has no dates, nothing is added, the
                            // tag keeps null, and the next expand tries again.
                            if(ri.RaffleDates.size() > 0) {
                                long key = ri.RaffleDates.keyAt(0);
                                calendar.setTimeInMillis(key);
                                tv.setText(ResultsInfo.getFormattedKeno20(ri.RaffleDates.get(key), calendar));
                                // Saves the new view in the tag so later toggles reuse it instead
                                // of rebuilding it.
                                v.setTag(new Object[]{groupInfo, tv});
                                // Inserted directly after its own button, so the group expands in
                                // place.
                                llViewRoot.addView(tv, llViewRoot.indexOfChild(button1) + 1);
                            }
                        }
                    } else {
                        // Collapsing hides the text but keeps its view for the next expand.
                        button.setText("+ " + groupInfo.Name);
                        if(tv != null)
                            tv.setVisibility(View.GONE);
                    }
                });
                llViewRoot.addView(button);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(FragmentResultsInterface l) {
        this.listener = l;
    }

    public interface FragmentResultsInterface {
        void onClose();
    }

    /**
     * Two-step picker: step 0 lists the groups, and tapping one shows that group's raffles (step
     * 1), where each tap toggles that raffle's selection. The back image button returns to the
     * groups. The selection persists across group switches and is handed to onOk.
     */
    static class RafflesDialog extends Dialog {
        private final Context context;
        private ArrayList<RaffleGroupInfo> raffleGroups;
        private RaffleGroupInfo selectedRaffleGroupInfo;
        private ArrayList<RaffleInfo> selectedRaffles;
        RafflesDialogInterface listener;
        /**
         * Tracks which adapter lv currently shows; it must change together with every adapter
         * switch.
         */
        private int step = 0;
        private ListView lv;

        private final AdapterView.OnItemClickListener onItemClickListener = (parent, view, position, id) -> {
            switch (step) {
                case 0:
                    // The chosen group is set before switchToRaffles because the raffle adapter
                    // reads selectedRaffleGroupInfo.
                    selectedRaffleGroupInfo = raffleGroups.get(position);
                    switchToRaffles();
                    step = 1;
                    break;
                case 1:
                    MyToggleButton toggleButton = (MyToggleButton) view;
                    RaffleInfo info = toggleButton.getRaffle();
                    // Membership is decided by Id, so a different RaffleInfo object with the same
                    // Id counts as already selected.
                    boolean isSelected = isRaffleSelected(info);
                    if(!isSelected)
                        selectedRaffles.add(info);
                    else
                        selectedRaffles.remove(info);
                    toggleButton.setChecked(!isSelected);
                    BaseAdapter adapter = (BaseAdapter) lv.getAdapter();
                    // Redraws the rows so every toggle reflects the current selection.
                    adapter.notifyDataSetChanged();
                    break;
            }
        };

        public RafflesDialog(Context context) {
            super(context);


            this.context = context;

            // requestFeature has to run before setContentView, otherwise Android throws.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            setContentView(R.layout.raffles_dialog4);
            lv = findViewById(R.id.lv);
            lv.setOnItemClickListener(onItemClickListener);
            findViewById(R.id.progressBar3).setVisibility(View.GONE);
            ImageButton button = findViewById(R.id.imageButton2);
            // Back acts only in step 1; in step 0 it does nothing.
            button.setOnClickListener(v -> {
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
         * Stores the caller's list reference, not a copy; it must be set before show, because
         * onStart and the adapters read it.
         */
        public void setGroups(ArrayList<RaffleGroupInfo> groups) {
            this.raffleGroups = groups;
        }

        public void setListener(RafflesDialogInterface listener) {
            this.listener = listener;
        }

        @Override
        protected void onStart() {
            super.onStart();
            // Runs every time the dialog starts: hides unused areas, wires OK and Cancel, and
            // resets the view to the group list.
            findViewById(R.id.linearLayout2).setVisibility(View.GONE);
            ((FrameLayout) findViewById(R.id.llInstantPlaceholder)).removeAllViews();
            findViewById(R.id.button26).setOnClickListener(v -> {
                // Passes the live selection list; dismissing the dialog is left to the listener.
                if(listener != null)
                    listener.onOk(this, selectedRaffles);
            });
            findViewById(R.id.button25).setOnClickListener(v -> {
                if(listener != null)
                    listener.onCancel(this);
            });
            switchToGroups();
        }

        class RafflesDialogGroups extends BaseAdapter {

            public RafflesDialogGroups() {
                super();
            }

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
                View v = convertView;

                if (context == null)
                    return v;
                else {
                    LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    // Inflates a new row on every call without reusing convertView.
                    final View inflated = vi.inflate(R.layout.raffle_group_date, null);
                    v = inflated;
                    v.setClickable(false);
                    v.setFocusable(false);
                    RaffleGroupInfo groupInfo = raffleGroups.get(position);
                    ((TextView) v.findViewById(R.id.textView33)).setText(groupInfo.Name);
                    v.setSelected(false);
                    StringBuilder dates = new StringBuilder();
                    // Lists this group's selected raffles as HTML lines of "date - name", using
                    // the same "outras" fallback as findOrCreateInListByName so unnamed raffles
                    // match the "outras" group.
                    for (RaffleInfo info : selectedRaffles) {
                        String groupName = info.GroupName == null || info.GroupName.isEmpty() ? context.getString(R.string.outras) : info.GroupName;
                        if(groupName.equals(groupInfo.Name)) {
                            dates.append(Globals.dateToString(info.Date));
                            dates.append(" - ");
                            dates.append(info.Name);
                            dates.append("<br/>");
                            // Marks the row as selected on the main thread 100 ms later instead of
                            // immediately; this is posted once for each matching raffle.
                            new Handler(Looper.getMainLooper()).postDelayed(() -> inflated.setSelected(true), 100);
                        }
                    }
                    ((TextView) v.findViewById(R.id.textView34)).setText(Html.fromHtml(dates.toString()));
                }
                return v;
            }
        }

        public interface RafflesDialogInterface {
            void onOk(RafflesDialog dialog, ArrayList<RaffleInfo> selectedRaffles);

            void onCancel(RafflesDialog dialog);
        }

        /**
         * Lists only the raffles under the first entry of the chosen group's RaffleDates, and
         * returns nothing when no group is chosen or the group has no dates.
         */
        class RafflesDialogRaffles extends BaseAdapter {
            @Override
            public int getCount() {
                if (selectedRaffleGroupInfo == null || selectedRaffleGroupInfo.RaffleDates.size() == 0)
                    return 0;
                return selectedRaffleGroupInfo.RaffleDates.valueAt(0).size();
            }

            @Override
            public Object getItem(int position) {
                if (selectedRaffleGroupInfo == null || selectedRaffleGroupInfo.RaffleDates.size() == 0)
                    return null;
                return selectedRaffleGroupInfo.RaffleDates.valueAt(0).get(position);
            }

            @Override
            public long getItemId(int position) {
                if (selectedRaffleGroupInfo == null || selectedRaffleGroupInfo.RaffleDates.size() == 0)
                    return 0;
                // The item id is the raffle's own Id rather than its position.
                return selectedRaffleGroupInfo.RaffleDates.valueAt(0).get(position).Id;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                if (selectedRaffleGroupInfo == null || selectedRaffleGroupInfo.RaffleDates.size() == 0)
                    return v;

                    final RaffleInfo info = selectedRaffleGroupInfo.RaffleDates.valueAt(0).get(position);
                    // A new toggle on every call; it carries the RaffleInfo that the click handler
                    // reads back through getRaffle.
                    final MyToggleButton button = new MyToggleButton(getContext(), info);
                    v = button;
                    v.setClickable(false);
                    v.setFocusable(false);
                    // The checked state is set now and set again on the next main-loop pass.
                    new Handler(Looper.getMainLooper()).post(() -> button.setChecked(isRaffleSelected(info)));
                    button.setChecked(isRaffleSelected(info));
            return v;
            }
        }

        private void switchToGroups() {
            lv.setAdapter(new RafflesDialogGroups());
        }

        private void switchToRaffles() {
            lv.setAdapter(new RafflesDialogRaffles());
        }

        /**
         * Linear scan that compares Ids, consistent with how the click handler adds and removes
         * selections.
         */
        private boolean isRaffleSelected(RaffleInfo info) {
            for (RaffleInfo infoSelected : selectedRaffles) {
                if(infoSelected.Id == info.Id)
                    return true;
            }
            return false;
        }
    }

}
