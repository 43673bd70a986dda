/*
 * Runs a raffle-ticket sale on two pages stacked in one FrameLayout, switching between them only
 * by visibility. The list page shows the shared DataSource.Raffles and refreshes through a
 * notifier registered in onResume and removed in onPause. Opening a raffle binds the single
 * betslip to it, and numbers are added by typing or at random. Confirming sends the slip through
 * TransactionHelper, after which the placed ticket goes to a non-cancelable
 * PostTicketRegistrationDialog and the betslip is emptied for the next sale.
 */
package com.lanvitix.rifa;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.rifa.classes.Betslip;
import com.lanvitix.rifa.classes.DataSource;
import com.lanvitix.rifa.classes.PostTicketRegistrationDialog;
import com.lanvitix.rifa.classes.RaffleInfo;
import com.lanvitix.rifa.classes.TransactionHelper;

import java.util.Random;

/**
 * Rifa sale: the list of open raffles; a raffle opens the number choice, where numbers are typed
 * or drawn at random, then the ticket is placed and handed to PostTicketRegistrationDialog to
 * print or share.
 */
public class FragmentRaffles extends MyFragment {
    /**
     * Exactly one of the two pages is visible at a time. The back buttons swap them without
     * rebuilding anything.
     */
    private View listPage, inputPage;
    private RafflesAdapter adapter;
    /**
     * One slip reused for every sale. It survives going back to the list, so numbers picked for a
     * raffle are kept until cleared or placed.
     */
    private final Betslip betslip = new Betslip();
    private TextView tvRaffle, tvNumbers, tvTotal;
    private EditText etNumber;
    /**
     * Kept in a field so removeNotifier in onPause receives the same object that addNotifier got
     * in onResume.
     */
    private final Runnable onRaffles = this::onRafflesUpdated;

    public FragmentRaffles() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(requireContext());
        listPage = inflater.inflate(R.layout.fragment_rifa_raffles, root, false);
        inputPage = inflater.inflate(R.layout.rifa_fragment_game_input, root, false);
        root.addView(listPage);
        root.addView(inputPage);
        // The fragment always starts on the list page.
        inputPage.setVisibility(View.GONE);

        ListView lv = listPage.findViewById(R.id.ll0);
        adapter = new RafflesAdapter();
        lv.setAdapter(adapter);
        // The position indexes DataSource.Raffles directly, the same list the adapter counts.
        lv.setOnItemClickListener((parent, view, position, id) -> openRaffle(DataSource.Raffles.get(position)));
        listPage.findViewById(R.id.button31).setOnClickListener(v -> getParentFragmentManager().popBackStack());

        tvRaffle = inputPage.findViewById(R.id.textView41);
        tvNumbers = inputPage.findViewById(R.id.textView42);
        tvTotal = inputPage.findViewById(R.id.textView43);
        etNumber = inputPage.findViewById(R.id.editTextNumber2);
        inputPage.findViewById(R.id.button32).setOnClickListener(v -> addTypedNumber());
        inputPage.findViewById(R.id.button34).setOnClickListener(v -> addRandomNumber());
        inputPage.findViewById(R.id.button37).setOnClickListener(v -> confirmPlace());
        // clear() empties numbers and player data but keeps Raffle, so the page stays bound to the
        // open raffle.
        inputPage.findViewById(R.id.button38).setOnClickListener(v -> {
            betslip.clear();
            showNumbers();
        });
        // Going back does not clear the slip. Reopening the same raffle shows the same numbers.
        inputPage.findViewById(R.id.button39).setOnClickListener(v -> {
            inputPage.setVisibility(View.GONE);
            listPage.setVisibility(View.VISIBLE);
        });
        mView = root;
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The spinner shows only until the first raffle list exists. onRafflesUpdated hides it.
        listPage.findViewById(R.id.progressBar4).setVisibility(DataSource.Raffles == null ? View.VISIBLE : View.GONE);
        // FreeRun is set and an update requested before subscribing. onPause undoes these in
        // reverse order.
        DataSource.FreeRun = true;
        DataSource.update();
        DataSource.addNotifier(onRaffles);
    }

    @Override
    public void onPause() {
        DataSource.removeNotifier(onRaffles);
        DataSource.FreeRun = false;
        DataSource.stopTicker();
        super.onPause();
    }

    private void onRafflesUpdated() {
        // A notification can arrive before the view is built. Without views there is nothing to
        // refresh.
        if (listPage == null) return;
        listPage.findViewById(R.id.progressBar4).setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    private void openRaffle(RaffleInfo raffle) {
        // Numbers are kept only for the same raffle Id. Picking 07 in raffle 5, going back and
        // reopening 5 keeps 07, while opening raffle 8 clears it.
        if (betslip.Raffle == null || betslip.Raffle.Id != raffle.Id) betslip.clear();
        betslip.Raffle = raffle;
        tvRaffle.setText(raffle.getFormatted() + "\n" + "Prêmio: "
                + Globals.floatToCurrencyString(raffle.Prize) + "\nNúmeros de "
                + raffle.formatNumber(0) + " a " + raffle.formatNumber(raffle.MaxNumber));
        showNumbers();
        listPage.setVisibility(View.GONE);
        inputPage.setVisibility(View.VISIBLE);
    }

    private void addTypedNumber() {
        String text = etNumber.getText().toString().trim();
        int number;
        try {
            number = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            // Unparseable or empty text becomes -1, which formatNumber rejects as out of range.
            // Bad input and duplicates therefore share one message.
            number = -1;
        }
        if (!betslip.addNumber(number)) {
            Globals.showMessage(getContext(), "Número inválido ou já escolhido: " + text);
            return;
        }
        // The field is emptied only on success, so a rejected entry stays visible for correction.
        etNumber.setText("");
        showNumbers();
    }

    private void addRandomNumber() {
        // Numbers run 0..MaxNumber, which is MaxNumber+1 values. With MaxNumber 99 this returns
        // once 100 are chosen, because the retry loop below would never find a free number.
        if (betslip.Hunches.size() > betslip.Raffle.MaxNumber) return;
        Random random = new Random();
        while (!betslip.addNumber(random.nextInt(betslip.Raffle.MaxNumber + 1))) ;
        showNumbers();
    }

    private void showNumbers() {
        // Hunches already hold zero-padded strings, so they join as shown on the ticket, such as
        // "07 - 23".
        tvNumbers.setText(String.join(" - ", betslip.Hunches));
        tvTotal.setText("Valor total: " + Globals.floatToCurrencyString(betslip.getTotalValue()));
    }

    private void confirmPlace() {
        if (betslip.Hunches.isEmpty()) {
            Globals.showMessage(getContext(), "Escolha ao menos um número");
            return;
        }
        // The slip is placed only after the user confirms the total. Cancel does nothing.
        Globals.showDialog(getContext(), "Confirma a aposta de " + Globals.floatToCurrencyString(betslip.getTotalValue())
                + "?", this::place, () -> { });
    }

    private void place() {
        // The wait dialog is hidden first thing in the callback, on both failure and success.
        showWaitDialog(0L);
        // UserId is filled only when a user is logged in. Otherwise the slip keeps its current
        // value.
        if (Globals.userInfo != null) betslip.UserId = Globals.userInfo.Id;
        new TransactionHelper().placeTicket(getContext(), betslip, result -> {
            hideWaitDialog();
            if (!result.Success) {
                // On failure, result.Data carries the message text. On success it carries the
                // placed Betslip.
                Globals.showMessage(getContext(), (String) result.Data);
                return;
            }
            Betslip placed = (Betslip) result.Data;
            // The returned ticket may come back without a raffle, so the one being sold is filled
            // in for the dialog to show.
            if (placed.Raffle == null) placed.Raffle = betslip.Raffle;
            // Clearing keeps Raffle, so the input page is ready for another sale in the same
            // raffle.
            betslip.clear();
            showNumbers();
            PostTicketRegistrationDialog ptrd = PostTicketRegistrationDialog.create();
            ptrd.setBetslip(placed);
            // Not cancelable, so the dialog must be closed through its own actions.
            ptrd.setCancelable(false);
            ptrd.show(getChildFragmentManager(), "fragment_post_registration");
            ptrd.setOnDismissListener(dialog -> ptrd.dismiss());
        });
    }

    /**
     * Reads DataSource.Raffles live on every call. onRafflesUpdated calls notifyDataSetChanged
     * when the list changes.
     */
    class RafflesAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // No rows until the first list arrives.
            return DataSource.Raffles == null ? 0 : DataSource.Raffles.size();
        }

        @Override
        public RaffleInfo getItem(int position) {
            return DataSource.Raffles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).Id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused and only a new row is inflated. Both texts are reset on
            // every call.
            if (convertView == null) convertView = LayoutInflater.from(getContext()).inflate(R.layout.rifa_item, parent, false);
            RaffleInfo r = getItem(position);
            ((TextView) convertView.findViewById(R.id.textView44)).setText(r.getFormatted());
            ((TextView) convertView.findViewById(R.id.textView45)).setText("Número: " + Globals.floatToCurrencyString(r.Price)
                    + "  -  " + "Prêmio: " + Globals.floatToCurrencyString(r.Prize));
            return convertView;
        }
    }
}
