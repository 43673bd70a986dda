/*
 * Runs the Super4 sale screen over the shared Betslip.getCurrent() slip. generate checks the
 * stake, draws one random hunch per game sized by DataSource's prize tables, and stores them in
 * the four sub-slips. showBetslip repaints hunches, possible gains and the per-raffle total
 * whenever the slip or the prize tables change. chooseRaffles asks for raffles once all four games
 * hold a hunch. place then sends the slip, clears it on success and opens
 * PostTicketRegistrationDialog with the ticket the server returned.
 */
package com.lanvitix.super4;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.super4.classes.Betslip;
import com.lanvitix.super4.classes.DataSource;
import com.lanvitix.super4.classes.PostTicketRegistrationDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONException;

/**
 * Super4 sale: one stake plays a random hunch in each of Bola5 (1..80), Bola6 (1..60), Keno20
 * (1..80) and Lot (1..25), as many numbers as the first line of each game's Super4 prize table;
 * then the raffles are chosen, the ticket placed and shown for printing.
 */
public class FragmentGameInput extends MyFragment {
    private TextView tvBola5, tvBola6, tvKeno20, tvLot, tvTotal;
    private final TextView[] tvPrizes = new TextView[4];
    private EditText etValue;
    /**
     * Kept as one stored Runnable because each evaluation of a method reference makes a new
     * object; removeNotifier in onPause must receive the same instance that addNotifier got.
     */
    private final Runnable onPrizes = this::showBetslip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused on later calls, while the lookups and listeners
        // below are redone each time.
        if (mView == null) mView = inflater.inflate(R.layout.super4_fragment_game_input, container, false);
        tvBola5 = mView.findViewById(R.id.tvBola5);
        tvBola6 = mView.findViewById(R.id.tvBola6);
        tvKeno20 = mView.findViewById(R.id.tvKeno20);
        tvLot = mView.findViewById(R.id.tvLot);
        tvPrizes[0] = mView.findViewById(R.id.tvPrize1);
        tvPrizes[1] = mView.findViewById(R.id.tvPrize2);
        tvPrizes[2] = mView.findViewById(R.id.tvPrize3);
        tvPrizes[3] = mView.findViewById(R.id.tvPrize4);
        tvTotal = mView.findViewById(R.id.tvPrize5);
        etValue = mView.findViewById(R.id.editTextNumber3);
        mView.findViewById(R.id.button40).setOnClickListener(v -> generate());
        mView.findViewById(R.id.button24).setOnClickListener(v -> chooseRaffles());
        mView.findViewById(R.id.button22).setOnClickListener(v -> {
            // Empties hunches, raffles and player details of the shared slip, then repaints the
            // empty state.
            Betslip.getCurrent().clear();
            showBetslip();
        });
        mView.findViewById(R.id.button21).setOnClickListener(v -> getParentFragmentManager().popBackStack());
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        DataSource.addNotifier(onPrizes);
        // Requests fresh prize tables; when they arrive the notifier repaints, while showBetslip
        // below paints what is known now.
        DataSource.updatePrizes();
        showBetslip();
    }

    @Override
    public void onPause() {
        // Unregistered before pausing, so prize updates stop repainting this screen until onResume
        // registers it again.
        DataSource.removeNotifier(onPrizes);
        super.onPause();
    }

    /** Quantity of numbers per game: first line of the game's Super4 prize table, else the default. */
    private static int quantity(ArrayList<?> prizes, int def) {
        // A null or empty table falls back to def, e.g. 5 for Bola5 while no table has arrived.
        if (prizes == null || prizes.isEmpty()) return def;
        Object p = prizes.get(0);
        if (p instanceof com.lanvitix.quininha.classes.PrizeInfo) return ((com.lanvitix.quininha.classes.PrizeInfo) p).Quantity;
        if (p instanceof com.lanvitix.seninha.classes.PrizeInfo) return ((com.lanvitix.seninha.classes.PrizeInfo) p).Quantity;
        if (p instanceof com.lanvitix.keno20.classes.PrizeInfo) return ((com.lanvitix.keno20.classes.PrizeInfo) p).Quantity;
        // Any other first item is cast to the lotinha PrizeInfo type.
        return ((com.lanvitix.lotinha.classes.PrizeInfo) p).Quantity;
    }

    /** quantity distinct numbers of 1..max, sorted, as "03 - 17 - 42". */
    static String randomHunch(Random random, int quantity, int max) {
        ArrayList<Integer> all = new ArrayList<>();
        for (int i = 1; i <= max; i++) all.add(i);
        // Shuffling all numbers and taking a prefix gives distinct numbers; a quantity above max
        // makes subList throw IndexOutOfBoundsException.
        Collections.shuffle(all, random);
        ArrayList<Integer> chosen = new ArrayList<>(all.subList(0, quantity));
        Collections.sort(chosen);
        StringBuilder sb = new StringBuilder();
        // Two-digit, dash-separated, with no trailing space: quantity 3 and max 60 could give "03
        // - 17 - 42", which TicketPart counts as 3 numbers.
        for (Integer n : chosen) sb.append(sb.length() == 0 ? "" : " - ").append(String.format("%02d", n));
        return sb.toString();
    }

    private void generate() {
        float value = Globals.parseFloat(etValue.getText().toString());
        float min = Globals.userInfo != null ? Globals.userInfo.minBet : 0;
        // A stake of zero or less is refused even when min is 0; with min 2.00, a stake of 1.50 is
        // refused too.
        if (value <= 0 || value < min) {
            Globals.showMessage(getContext(), "Valor mínimo " + Globals.floatToCurrencyString(min));
            return;
        }
        com.lanvitix.super4.classes.PrizeInfo prizes = DataSource.Prizes != null ? DataSource.Prizes : new com.lanvitix.super4.classes.PrizeInfo();
        Random random = new Random();
        Betslip b = Betslip.getCurrent();
        // The previous hunches and raffles are dropped, so each press draws a fresh set.
        b.clear();
        int q = quantity(prizes.Bola5PrizeInfo, 5);
        // All four games get the same stake, so the per-raffle total is four times it.
        b.Bola5Betslip.addHunch(new com.lanvitix.quininha.classes.TicketPart(randomHunch(random, q, 80), bola5Prize(prizes, q), value));
        q = quantity(prizes.Bola6PrizeInfo, 6);
        b.Bola6Betslip.addHunch(new com.lanvitix.seninha.classes.TicketPart(randomHunch(random, q, 60), bola6Prize(prizes, q), value));
        q = quantity(prizes.Keno20PrizeInfo, 10);
        // Keno20 gets no single multiplier; its payouts by number of hits are listed in
        // showBetslip instead.
        b.Keno20Betslip.addHunch(new com.lanvitix.keno20.classes.TicketPart(randomHunch(random, q, 80), 0, value));
        q = quantity(prizes.LotPrizeInfo, 15);
        b.LotBetslip.addHunch(new com.lanvitix.lotinha.classes.TicketPart(randomHunch(random, q, 25), lotPrize(prizes, q), value));
        showBetslip();
    }

    private static float bola5Prize(com.lanvitix.super4.classes.PrizeInfo prizes, int q) {
        // Takes the first entry whose quantity matches; when none matches, 0 is used and the
        // possible gain shows as 0.
        for (com.lanvitix.quininha.classes.PrizeInfo p : prizes.Bola5PrizeInfo) if (p.Quantity == q) return p.Prize;
        return 0;
    }

    private static float bola6Prize(com.lanvitix.super4.classes.PrizeInfo prizes, int q) {
        for (com.lanvitix.seninha.classes.PrizeInfo p : prizes.Bola6PrizeInfo) if (p.Quantity == q) return p.Prize;
        return 0;
    }

    private static float lotPrize(com.lanvitix.super4.classes.PrizeInfo prizes, int q) {
        for (com.lanvitix.lotinha.classes.PrizeInfo p : prizes.LotPrizeInfo) if (p.Quantity == q) return p.Prize;
        return 0;
    }

    private void showBetslip() {
        // Guards calls made before a view has been inflated.
        if (mView == null) return;
        Betslip b = Betslip.getCurrent();
        tvBola5.setText(b.Bola5Betslip.Hunches.isEmpty() ? "Bola 5" : "Bola 5: " + b.Bola5Betslip.Hunches.get(0).Hunch);
        tvBola6.setText(b.Bola6Betslip.Hunches.isEmpty() ? "Bola 6" : "Bola 6: " + b.Bola6Betslip.Hunches.get(0).Hunch);
        tvKeno20.setText(b.Keno20Betslip.Hunches.isEmpty() ? "Keno 20" : "Keno 20: " + b.Keno20Betslip.Hunches.get(0).Hunch);
        tvLot.setText(b.LotBetslip.Hunches.isEmpty() ? "Lot" : "Lot: " + b.LotBetslip.Hunches.get(0).Hunch);
        // Only the first hunch of each game is shown; e.g. a stake of 2.00 at multiplier 1000
        // shows a possible gain of 2000.
        tvPrizes[0].setText(b.Bola5Betslip.Hunches.isEmpty() ? "" : "Possível ganho: " + Globals.floatToCurrencyString(b.Bola5Betslip.Hunches.get(0).PrizeValue * b.Bola5Betslip.Hunches.get(0).Amount));
        tvPrizes[1].setText(b.Bola6Betslip.Hunches.isEmpty() ? "" : "Possível ganho: " + Globals.floatToCurrencyString(b.Bola6Betslip.Hunches.get(0).PrizeValue * b.Bola6Betslip.Hunches.get(0).Amount));
        StringBuilder keno = new StringBuilder();
        // One line per hit count from the Keno20 table for the hunch's size, each prize times the
        // stake; empty when there is no hunch or no prize data.
        if (!b.Keno20Betslip.Hunches.isEmpty() && DataSource.Prizes != null)
            for (com.lanvitix.keno20.classes.PrizeInfo p : DataSource.getKeno20PrizesByQuantity(b.Keno20Betslip.Hunches.get(0).TenCount))
                keno.append(p.Hits).append(" acertos: ").append(Globals.floatToCurrencyString(p.Prize * b.Keno20Betslip.Hunches.get(0).Amount)).append("\n");
        tvPrizes[2].setText(keno.toString().trim());
        tvPrizes[3].setText(b.LotBetslip.Hunches.isEmpty() ? "" : "Possível ganho: " + Globals.floatToCurrencyString(b.LotBetslip.Hunches.get(0).PrizeValue * b.LotBetslip.Hunches.get(0).Amount));
        // Per raffle only: with a stake of 2.00 in all four games this reads 8.00, whatever the
        // number of raffles chosen.
        tvTotal.setText("Total por sorteio: " + Globals.floatToCurrencyString(b.getTotalValue()));
    }

    private void chooseRaffles() {
        // Raffles can be picked only after generate has filled all four games.
        if (!Betslip.getCurrent().isComplete()) {
            Globals.showMessage(getContext(), "Gere o jogo primeiro");
            return;
        }
        new RafflesDialog3(getContext(), new RafflesDialog3.Raffles3DialogInterface() {
            @Override
            public void onOk(RafflesDialog3 dialog, ArrayList<com.lanvitix.super4.classes.RaffleInfo> raffles) {
                if (raffles.isEmpty()) {
                    // The dialog stays open, so a raffle can still be picked.
                    Globals.showMessage(getContext(), "Selecione um sorteio");
                    return;
                }
                dialog.dismiss();
                // A copy of the selection, so the slip does not share the dialog's list.
                Betslip.getCurrent().Raffles = new ArrayList<>(raffles);
                place();
            }

            @Override
            public void onCancel(RafflesDialog3 dialog) {
                dialog.dismiss();
            }
        }).show();
    }

    private void place() {
        HashMap<String, String> params = new HashMap<>();
        try {
            // The slip is serialized before the wait dialog is shown, so a JSON error returns
            // without sending a request.
            params.put("json", Betslip.getCurrent().toJson());
        } catch (JSONException e) {
            Globals.showMessage(getContext(), e.getMessage());
            return;
        }
        showWaitDialog(0L);
        NetServices.getInstance(getContext()).post("?f=placeBetslip", params, response -> {
            hideWaitDialog();
            String data = response.ResponseData == null ? "" : response.ResponseData.toString();
            if (!response.Success || data.startsWith("NOK")) {
                // A "NOK" reply shows the text after its first four characters; other failures
                // show the generic error.
                Globals.showMessage(getContext(), data.startsWith("NOK") ? data.substring(4) : getString(R.string.erro));
                return;
            }
            try {
                // The reply is parsed before the slip is cleared, so a reply that does not parse
                // leaves the entered slip in place for another try.
                Betslip placed = Betslip.fromJson(data);
                Betslip.getCurrent().clear();
                showBetslip();
                PostTicketRegistrationDialog ptrd = PostTicketRegistrationDialog.create();
                ptrd.setBetslip(placed);
                // Not cancelable, so the dialog closes only through its own controls.
                ptrd.setCancelable(false);
                ptrd.show(getChildFragmentManager(), "fragment_post_registration");
                ptrd.setOnDismissListener(dialog -> ptrd.dismiss());
            } catch (JSONException e) {
                Globals.showMessage(getContext(), getString(R.string.erro));
            }
        });
    }
}
