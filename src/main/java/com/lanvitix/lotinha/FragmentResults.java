/*
 * Shows lottery results for a date the user picks, as buttons for groups that expand and collapse,
 * and can print the raffles the user selects. Picking a date sets Date and calls update().
 * update() fetches all results and passes Results.Lotinho to updateDisplay(), which groups the
 * raffles by GroupName into raffleGroups and adds one toggle button per group. When a printer is
 * available, the print button opens RafflesDialog over the same raffleGroups. The raffles picked
 * there are regrouped into toPrint and sent to PrinterAgent with Date. RafflesDialog is a two-step
 * picker: first a group, then the raffles of that group's first date.
 */
package com.lanvitix.lotinha;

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
import com.lanvitix.lotinha.classes.MyToggleButton;
import com.lanvitix.lotinha.classes.RaffleGroupInfo;
import com.lanvitix.lotinha.classes.RaffleInfo;

import java.util.ArrayList;
import java.util.Calendar;

public class FragmentResults extends MyFragment {

    private final ArrayList<RaffleGroupInfo> raffleGroups = new ArrayList<>();
    /**
     * Rebuilt from the dialog's selection on each print, so it holds only the chosen raffles.
     */
    private final ArrayList<RaffleGroupInfo> toPrint = new ArrayList<>();
    private LinearLayout llViewRoot;
    /**
     * Null until the date picker returns a value, and update() runs only after that.
     */
    private Calendar Date;
    private Button btDate;
    private Button btPrint;
    private TextView tv;
    private ResultsInfo Results;
    private FragmentResultsInterface listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null)
            mView = inflater.inflate(R.layout.fragment_results, container, false);

        llViewRoot = mView.findViewById(R.id.llViewRoot);
        //tem um layout para instantânea, porem so usamos o da lotinha.
        mView.findViewById(R.id.button19).setVisibility(View.GONE);
        mView.findViewById(R.id.textView15).setVisibility(View.GONE);
        mView.findViewById(R.id.textView16).setVisibility(View.GONE);

        tv = mView.findViewById(R.id.textView);

        btDate = mView.findViewById(R.id.button14);
        btDate.setOnClickListener(view -> new MyDatePickerDialog(getContext(), MyDatePickerDialog.DATE_PICKER_TYPE.DATE_ONLY, calendar -> {
            // The picker passes null when no date is chosen, and then nothing changes.
            if (calendar == null)
                return;

            Date = calendar;
            update();
        }).show());

        mView.findViewById(R.id.button1).setOnClickListener(view -> {
            if (listener != null)
                listener.onClose();
        });

        btPrint = mView.findViewById(R.id.button2);
        // Printing stays disabled until results with at least one entry have loaded.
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
                    public void onOk(RafflesDialog dialog, ArrayList<RaffleInfo> selectedRaffles) {
                        dialog.dismiss();

                        showWaitDialog(2000);
                        // Regroups only the selected raffles into toPrint, in the same way as the
                        // on-screen groups, before handing them to the printer with the current
                        // Date.
                        buildList(toPrint, selectedRaffles);

                        PrinterAgent.printResultsLotinho(getActivity(), toPrint, Date);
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
     * Clears the target list, then adds each raffle to the group matching its GroupName. For
     * example, raffles A in "X", B with an empty name and C in "X" give two groups: "X" with A and
     * C, and the R.string.outras group with B. Null input leaves the list empty.
     */
    private void buildList(ArrayList<RaffleGroupInfo> list, ArrayList<RaffleInfo> input) {
        list.clear();
        if (input == null)
            return;

        for (RaffleInfo item : input) {
            RaffleGroupInfo g = findOrCreateInListByName(list, item.GroupName);
            // findOrCreateInListByName returns null when the fragment is detached, so each raffle
            // is then skipped.
            if (g != null)
                g.addRaffle(item);
        }
    }

    /**
     * Null or empty names fall into the group named by R.string.outras. The search is a linear
     * exact-name match returning the first hit. New groups go to the end, so groups keep the order
     * in which their names first appear.
     */
    private RaffleGroupInfo findOrCreateInListByName(ArrayList<RaffleGroupInfo> list, String name) {
        final Context context = getActivity();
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

    private void update() {

        // Removing all views also detaches tv, so it is added back as the only child to hold the
        // waiting text and replace the previous group buttons.
        llViewRoot.removeAllViews();
        llViewRoot.addView(tv);

        // Both buttons stay disabled while the fetch runs. The callback enables the date button
        // again on every outcome.
        btPrint.setEnabled(false);
        btDate.setEnabled(false);
        tv.setText(getString(R.string.aguarde_));
        tv.setGravity(Gravity.CENTER);
        tv.setVisibility(View.VISIBLE);
        btDate.setText(Globals.dateToString(Date, "dd/MM/yyyy"));
        showWaitDialog(0);

        TransactionHelper th = new TransactionHelper();
        th.getResultsAll(getContext(), Date, 6, result -> {
            hideWaitDialog();
            if (result.Success) {
                Results = (ResultsInfo) result.Data;
                if (Results != null) {
                    // Stamps the fetched results with the date they were requested for.
                    Results.Date = Date;
                    updateDisplay(Results.Lotinho);
                } else {
                    tv.setText(R.string.erro);   //ERRO AO RETORNAR RESULTADOS.
                    btDate.setEnabled(true);
                }
            } else {
                tv.setText((String) result.Data);
                btDate.setEnabled(true);
            }
        });
    }

    /**
     * Regroups the results into raffleGroups, hides the placeholder text and appends one button
     * per group. Each button's detail text is created only on its first expansion.
     */
    private void updateDisplay(ArrayList<RaffleInfo> rawResults) {

        buildList(raffleGroups, rawResults);

        tv.setGravity(Gravity.START);
        btDate.setEnabled(true);
        btPrint.setEnabled((Results != null && Results.hasAny()));

        try {
            tv.setText("");
            tv.setVisibility(View.GONE);

            for (RaffleGroupInfo g : raffleGroups) {
                Button bt = new Button(getContext());
                bt.setText("+ " + g.Name);
                // The tag holds the group and its detail TextView, which is null until the first
                // expansion.
                bt.setTag(new Object[]{g, null});
                bt.setOnClickListener((view) -> {
                    Button bt1 = (Button) view;
                    Object[] arr = (Object[]) view.getTag();
                    TextView tv1 = (TextView) arr[1];
                    // A text beginning with "+" means collapsed. The tap switches the prefix and
                    // shows or hides the detail view.
                    if (bt1.getText().toString().startsWith("+")) {
                        RaffleGroupInfo group = (RaffleGroupInfo) arr[0];
                        bt1.setText("- " + group.Name);
                        if (tv1 != null) {
                            tv1.setVisibility(View.VISIBLE);
                        } else {
                            tv1 = new TextView(getContext());
                            Calendar c = Calendar.getInstance();
                            // Only the first date key of the group is formatted. If the group has
                            // no dates, no detail view is added and the tag keeps null.
                            if (group.RaffleDates.size() > 0) {
                                long key = group.RaffleDates.keyAt(0);
                                c.setTimeInMillis(key);
                                tv1.setText(ResultsInfo.getFormattedLotinho(group.RaffleDates.get(key), c));

                                view.setTag(new Object[]{g, tv1});
                                // Inserts the detail text directly below its own button.
                                llViewRoot.addView(tv1, llViewRoot.indexOfChild(bt1) + 1);
                            }
                        }
                    } else {
                        bt.setText("+ " + g.Name);
                        if (tv1 != null)
                            tv1.setVisibility(View.GONE);
                    }
                });

                llViewRoot.addView(bt);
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
     * A two-step picker that uses one ListView and swaps its adapter between the group list and
     * the raffle list of the chosen group. The selected raffles are kept across both steps.
     */
    static class RafflesDialog extends Dialog {

        private final Context context;
        RafflesDialogInterface listener;
        private ListView lv;
        /**
         * Step 0 lists groups and step 1 lists the raffles of selectedRaffleGroupInfo.
         */
        private int step = 0;
        private ArrayList<RaffleGroupInfo> raffleGroups;
        private ArrayList<RaffleInfo> selectedRaffles;
        private RaffleGroupInfo selectedRaffleGroupInfo;

        // passo 0: escolhe o grupo; passo 1: marca ou desmarca o sorteio
        private final AdapterView.OnItemClickListener onItemClickListener = (adapterView, view, i, l) -> {
            switch (step) {
                case 0:
                    // The tapped position indexes raffleGroups directly. The step switches to
                    // raffles after the adapter swap.
                    selectedRaffleGroupInfo = raffleGroups.get(i);
                    switchToRaffles();
                    step = 1;
                    break;

                case 1:
                    MyToggleButton mtb = (MyToggleButton) view;
                    RaffleInfo raffleInfo = mtb.getRaffle();
                    // A tap toggles the raffle's membership in selectedRaffles, checking by Id,
                    // and mirrors that state on the toggle button.
                    boolean isSelected = isRaffleSelected(raffleInfo);

                    if (!isSelected) {
                        selectedRaffles.add(raffleInfo);
                    } else {
                        selectedRaffles.remove(raffleInfo);
                    }
                    mtb.setChecked(!isSelected);

                    BaseAdapter adapter = (BaseAdapter) lv.getAdapter();
                    // Redraws the rows so every toggle shows the updated selection.
                    adapter.notifyDataSetChanged();
                    break;
            }
        };

        public RafflesDialog(Context context) {
            super(context);

            this.context = context;

            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // A window feature must be requested before setContentView adds content.
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.raffles_dialog4);

            lv = findViewById(R.id.lv);
            lv.setOnItemClickListener(onItemClickListener);
            findViewById(R.id.progressBar3).setVisibility(View.GONE);

            ImageButton ib = findViewById(R.id.imageButton2);
            ib.setOnClickListener(view -> {
                // The back button acts only on the raffle step and returns to the group list.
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

            // Hides linearLayout2 and empties llInstantPlaceholder each time the dialog starts.
            findViewById(R.id.linearLayout2).setVisibility(View.GONE);

            ((FrameLayout) findViewById(R.id.llInstantPlaceholder)).removeAllViews();

            findViewById(R.id.button26).setOnClickListener(view -> {
                // Hands over the dialog's own selectedRaffles list, which the caller then regroups
                // for printing.
                if (listener != null)
                    listener.onOk(this, selectedRaffles);
            });

            findViewById(R.id.button25).setOnClickListener(view -> {
                if (listener != null)
                    listener.onCancel(this);
            });

            // The dialog always opens on the group list.
            switchToGroups();
        }

        private void switchToGroups() {
            lv.setAdapter(new RafflesDialogGroups());
        }

        private void switchToRaffles() {
            final RafflesDialogRaffles adapter = new RafflesDialogRaffles();
            lv.setAdapter(adapter);
        }

        private boolean isRaffleSelected(RaffleInfo raffleInfo) {
            // Matches by Id, not by object identity.
            for (RaffleInfo ri : selectedRaffles)
                if (ri.Id == raffleInfo.Id)
                    return true;

            return false;
        }

        public interface RafflesDialogInterface {
            void onOk(RafflesDialog dialog, ArrayList<RaffleInfo> selectedRaffles);

            void onCancel(RafflesDialog dialog);
        }

        //lista os grupos de sorteios com os sorteios já marcados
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
            public View getView(int i, View view, ViewGroup viewGroup) {
                // Without a context the given view is returned unchanged.
                if (context == null)
                    return view;

                LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                // A new row is inflated on every call. Rows are not recycled.
                final View groupView = mLayoutInflater.inflate(R.layout.raffle_group_date, null);
                groupView.setClickable(false);
                groupView.setFocusable(false);

                RaffleGroupInfo g = raffleGroups.get(i);

                TextView tvGroup = groupView.findViewById(R.id.textView33);
                tvGroup.setText(g.Name);
                groupView.setSelected(false);

                StringBuilder sb = new StringBuilder();
                for (RaffleInfo ri : selectedRaffles) {
                    String groupName = ri.GroupName;
                    // Uses the same R.string.outras fallback as findOrCreateInListByName, so
                    // raffles without a group name match the group created under that name.
                    if (groupName == null || groupName.isEmpty())
                        groupName = context.getString(R.string.outras);
                    if (groupName.equals(g.Name)) {
                        // Each selected raffle in this group adds a "date - name" line. The row is
                        // marked selected after a delay of 100 milliseconds on the main thread.
                        sb.append(Globals.dateToString(ri.Date)).append(" - ").append(ri.Name).append("<br/>");
                        //marca o grupo como selecionado com um pequeno atraso
                        new Handler(Looper.getMainLooper()).postDelayed(() -> groupView.setSelected(true), 100);
                    }
                }
                TextView tvRaffl = groupView.findViewById(R.id.textView34);
                tvRaffl.setText(Html.fromHtml(sb.toString()));


                return groupView;
            }
        }

        //lista os sorteios da primeira data do grupo escolhido
        class RafflesDialogRaffles extends BaseAdapter {

            @Override
            public int getCount() {
                // Only the raffles of the group's first date entry are listed. A missing group or
                // one with no dates gives an empty list.
                if (selectedRaffleGroupInfo == null || selectedRaffleGroupInfo.RaffleDates.size() == 0)
                    return 0;

                ArrayList<RaffleInfo> list;
                list = selectedRaffleGroupInfo.RaffleDates.valueAt(0);
                return list.size();
            }

            @Override
            public Object getItem(int i) {
                if (selectedRaffleGroupInfo == null || selectedRaffleGroupInfo.RaffleDates.size() == 0)
                    return null;

                ArrayList<RaffleInfo> list = selectedRaffleGroupInfo.RaffleDates.valueAt(0);
                return list.get(i);
            }

            @Override
            public long getItemId(int i) {
                if (selectedRaffleGroupInfo == null || selectedRaffleGroupInfo.RaffleDates.size() == 0)
                    return 0;

                ArrayList<RaffleInfo> list = selectedRaffleGroupInfo.RaffleDates.valueAt(0);
                // The row id is the raffle Id, not the position.
                return list.get(i).Id;
            }

            @Override
            public View getView(int i, View v, ViewGroup viewGroup) {
                if (selectedRaffleGroupInfo == null || selectedRaffleGroupInfo.RaffleDates.size() == 0)
                    return v;
                ArrayList<RaffleInfo> list = selectedRaffleGroupInfo.RaffleDates.valueAt(0);

                RaffleInfo raffleInfo = list.get(i);

                // A new toggle is created for every row and made non-clickable and non-focusable,
                // so taps reach the ListView item listener. Its checked state is set immediately
                // and set again in a task posted to the main thread.
                MyToggleButton mtb = new MyToggleButton(getContext(), raffleInfo);
                v = mtb;

                mtb.setClickable(false);
                mtb.setFocusable(false);

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> mtb.setChecked(isRaffleSelected(raffleInfo)));

                mtb.setChecked(isRaffleSelected(raffleInfo));

                return mtb;
            }
        }
    }
}
