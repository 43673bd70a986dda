/*
 * Fragment dialog that edits a working copy of the current betslip's raffles. onViewCreated seeds
 * the list selected and builds the views. The list raffles is filled only by loadRaffles, which
 * DataSource runs through the notifier registered between onStart and onStop. List rows and the
 * separate instant button both read and change selected through isSelected and toggle, which match
 * by Id, and each change recomputes the total. confirm checks the choice and only then rewrites
 * the betslip.
 */
package com.lanvitix.jb_clube;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lanvitix.jb_clube.classes.Betslip;
import com.lanvitix.jb_clube.classes.DataSource;
import com.lanvitix.jb_clube.classes.MyRaffleToggleButton2;
import com.lanvitix.jb_clube.classes.RaffleInfo;

import java.util.ArrayList;

/**
 * Raffle (draw) choice of the current JB betslip: the active raffles as toggles, the instant one
 * apart, and the total for the chosen raffles. OK writes the choice into Betslip.getCurrent()
 * before calling the listener; every raffle must allow the betslip's highest draw.
 */
public class RafflesDialog4 extends DialogFragment {

    public interface Raffles4DialogInterface {
        void onOk(RafflesDialog4 dialog, ArrayList<RaffleInfo> selected);

        void onCancel(RafflesDialog4 dialog);
    }

    private Raffles4DialogInterface listener;
    private boolean showTotal = false;
    private final ArrayList<RaffleInfo> raffles = new ArrayList<>();
    private final ArrayList<RaffleInfo> selected = new ArrayList<>();
    private View mView;
    private ListView lv;
    /**
     * One stored reference, so removeNotifier in onStop gets the very object addNotifier got in
     * onStart; a method reference evaluated anew might not match it.
     */
    private final Runnable dataNotifier = this::loadRaffles;

    public static RafflesDialog4 newInstance() {
        return new RafflesDialog4();
    }

    public void setListener(Raffles4DialogInterface listener) {
        this.listener = listener;
    }

    /** May come before the view exists (right after show); it is applied once the view is made. */
    public void setShowTotal(boolean showTotal) {
        this.showTotal = showTotal;
        updateTotal();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.raffles_dialog4, container, false);
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Neither confirm nor cancel dismisses the dialog, so closing it is up to the listener.
        setCancelable(false);

        // selected is a separate list holding the betslip's raffles, so toggling changes nothing
        // in the betslip until confirm. Null entries are skipped.
        for (RaffleInfo r : Betslip.getCurrent().Raffles)
            if (r != null)
                selected.add(r);

        lv = view.findViewById(R.id.lv);
        lv.setAdapter(new RafflesAdapter());
        lv.setOnItemClickListener((parent, v, position, id) -> {
            // v is the button made by getView. Its check state is set from isSelected after
            // toggling rather than just flipped, so the row always shows what selected holds.
            MyRaffleToggleButton2 bt = (MyRaffleToggleButton2) v;
            toggle(bt.getRaffle());
            bt.setChecked(isSelected(bt.getRaffle()));
        });

        view.findViewById(R.id.button26).setOnClickListener(v -> confirm());
        view.findViewById(R.id.button25).setOnClickListener(v -> cancel());
        view.findViewById(R.id.imageButton2).setOnClickListener(v -> cancel());
        updateTotal();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started; removed before super.onStop, so no data update reaches a
        // stopped dialog.
        DataSource.addNotifier(dataNotifier);
    }

    @Override
    public void onStop() {
        DataSource.removeNotifier(dataNotifier);
        super.onStop();
    }

    private void loadRaffles() {
        // DataSource may call back before the view exists; the early return avoids touching views
        // that are not there yet.
        if (mView == null)
            return;
        raffles.clear();
        RaffleInfo instant = null;
        for (RaffleInfo r : DataSource.getActiveRaffles()) {
            // Only the first instant raffle gets the separate button. Any further instant raffles
            // are neither listed nor shown.
            if (r.IsInstant) {
                if (instant == null)
                    instant = r;
            } else {
                raffles.add(r);
            }
        }
        // The spinner stays visible while DataSource.Raffles is still null, that is, before any
        // raffle data has come in.
        mView.findViewById(R.id.progressBar3).setVisibility(DataSource.Raffles == null ? View.VISIBLE : View.GONE);
        ((BaseAdapter) lv.getAdapter()).notifyDataSetChanged();

        FrameLayout flInstant = mView.findViewById(R.id.llInstantPlaceholder);
        // Each notifier call builds a new instant button, so the old one is removed first to keep
        // a single button.
        flInstant.removeAllViews();
        if (instant != null) {
            MyRaffleToggleButton2 bt = new MyRaffleToggleButton2(getContext(), instant);
            bt.setChecked(isSelected(instant));
            bt.setOnClickListener(v -> {
                toggle(bt.getRaffle());
                bt.setChecked(isSelected(bt.getRaffle()));
            });
            flInstant.addView(bt);
        }
        updateTotal();
    }

    /**
     * Comparing Id rather than references makes a raffle from the betslip and one from DataSource
     * with the same Id count as the same raffle.
     */
    private boolean isSelected(RaffleInfo r) {
        for (RaffleInfo s : selected)
            if (s.Id == r.Id)
                return true;
        return false;
    }

    private void toggle(RaffleInfo r) {
        if (isSelected(r)) {
            // Walks backwards so removing index i does not skip the next entry, and removes every
            // entry with that Id, duplicates included.
            for (int i = selected.size() - 1; i >= 0; i--)
                if (selected.get(i).Id == r.Id)
                    selected.remove(i);
        } else {
            selected.add(r);
        }
        updateTotal();
    }

    private void updateTotal() {
        if (mView == null)
            return;
        mView.findViewById(R.id.linearLayout2).setVisibility(showTotal ? View.VISIBLE : View.GONE);
        // The total is the single value times the number of chosen raffles: 2.50 with 3 raffles
        // shows 7.50.
        float total = Betslip.getCurrent().getSingleValue() * selected.size();
        ((TextView) mView.findViewById(R.id.textView)).setText(
                getString(R.string.valor_total) + ": " + Globals.floatToCurrencyString(total));
    }

    private void confirm() {
        if (selected.isEmpty()) {
            Globals.showMessage(getContext(), getString(R.string.selecione));
            return;
        }
        // Instant raffles are exempt. Example: betslip max prize 5 and a raffle with MaxPrize 3
        // stop here with a message naming that raffle. The first failing raffle ends the check,
        // and the betslip is left unchanged.
        int maxPrize = Betslip.getCurrent().getMaxPrize();
        for (RaffleInfo r : selected) {
            if (!r.IsInstant && maxPrize > r.MaxPrize) {
                Globals.showMessage(getContext(), "A loteria " + r.Name + " não permite sorteio maior que " + r.MaxPrize + ".");
                return;
            }
        }
        // The betslip's raffles are replaced only after every check has passed.
        Betslip.getCurrent().clearRaffles();
        for (RaffleInfo r : selected)
            Betslip.getCurrent().addRaffle(r);
        if (listener != null)
            listener.onOk(this, new ArrayList<>(selected));
    }

    private void cancel() {
        if (listener != null)
            listener.onCancel(this);
    }

    class RafflesAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return raffles.size();
        }

        @Override
        public RaffleInfo getItem(int position) {
            return raffles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return raffles.get(position).Id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RaffleInfo r = getItem(position);
            MyRaffleToggleButton2 bt = new MyRaffleToggleButton2(getContext(), r);
            // A clickable or focusable row view would take the touch itself, and the ListView's
            // item click listener would never fire.
            bt.setClickable(false);
            bt.setFocusable(false);
            bt.setChecked(isSelected(r));
            return bt;
        }
    }
}
