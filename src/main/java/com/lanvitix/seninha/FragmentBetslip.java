/*
 * Lets the user build, review and submit the shared betslip from Betslip.getCurrent(), which every
 * handler here reads and changes in place. BetsAdapter draws its rows straight from that object,
 * and setBetslip brings the list, total and button states up to date after each change. Hunches
 * come from the input dialog or are drawn at random for a prize picked in PrizeSelectDialog.
 * Closing the slip asks for raffles in RafflesDialog3 and a confirmation; placeBetslip then posts
 * the slip as JSON and, on success, shows the registration dialog, caches the ticket and clears
 * the slip.
 */
package com.lanvitix.seninha;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.android.volley.Request;
import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.seninha.classes.Betslip;
import com.lanvitix.seninha.classes.DataSource;
import com.lanvitix.seninha.classes.PostTicketRegistrationDialog;
import com.lanvitix.seninha.classes.PrizeInfo;
import com.lanvitix.seninha.classes.RaffleInfo;
import com.lanvitix.seninha.classes.TicketPart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;

public class FragmentBetslip extends MyFragment {

    /**
     * Host callbacks; every call site checks for null, so the fragment still works when no host
     * listener is set.
     */
    private FragmentBetslipInterface listener;

    private TextView tvBet;

    private Button btBack, btAddHunch, btMultiple, btClose;
    private BetsAdapter adapter;
    /**
     * Holds the request returned by the last post in placeBetslip.
     */
    private Request request;
    private TextView tvTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // An already inflated mView is reused, so the layout survives view recreation while the
        // view lookups below run on every call.
        if (mView == null) mView = inflater.inflate(R.layout.fragment_betslip, container, false);
        btClose = mView.findViewById(R.id.button10);
        btBack = mView.findViewById(R.id.button11);
        btAddHunch = mView.findViewById(R.id.button);
        btMultiple = mView.findViewById(R.id.button27);
        ListView listView = mView.findViewById(R.id.listView);
        tvBet = mView.findViewById(R.id.textView4);
        tvTitle = mView.findViewById(R.id.textView32);

        // The adapter reads its rows from the current betslip each time, so notifyDataSetChanged
        // is all that is needed after the slip changes.
        listView.setAdapter(adapter = new BetsAdapter());
        adapter.setListener(new BetsAdapterInterface() {
            @Override
            public void onDelete(final TicketPart part) {
                // Only the Yes button removes the part and refreshes; No has a null listener and
                // just closes the dialog.
                if (getActivity() == null) return;
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();

                alertDialog.setTitle("Confirmar");
                alertDialog.setMessage("Excluir aposta?");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getActivity().getString(R.string.sim), (dialog, which) -> {
                    Betslip.getCurrent().removeHunch(part);
                    setBetslip();
                });
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getActivity().getString(R.string.n_o), (DialogInterface.OnClickListener) null);
                alertDialog.show();
            }

            @Override
            public void onEdit(TicketPart part) {
                if (listener != null) listener.onEditPart(part);
            }
        });

        tvTitle.setText(getString(R.string.seninha));

        btClose.setOnClickListener(view -> btCloseClick());
        btBack.setOnClickListener(view -> btBackClick());
        btAddHunch.setOnClickListener(view -> btAddHunchClick());
        btMultiple.setOnClickListener(view -> btMultipleClick());

        // Close stays disabled until the prizes notifier or setBetslip sees at least one hunch.
        btClose.setEnabled(false);

        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Add and multiple are enabled only once Prizes is loaded, while close follows whether the
        // slip holds any hunch.
        DataSource.addPrizesNotifier(() -> {
            btAddHunch.setEnabled(DataSource.Prizes != null);
            btMultiple.setEnabled(DataSource.Prizes != null);
            btClose.setEnabled(!Betslip.getCurrent().Hunches.isEmpty());
        });
        DataSource.updatePrizeData();

        // The shared slip may already hold hunches, so the views are brought in line with it at
        // once.
        setBetslip();
    }

    private void btMultipleClick() {
        // Does nothing until prize data exists, since the dialog needs at least one prize to
        // choose from.
        if (DataSource.Prizes == null || DataSource.Prizes.isEmpty()) return;
        PrizeSelectDialog list = new PrizeSelectDialog(getActivity(), new PrizeSelectDialog.PrizeSelectDialogInterface() {
            @Override
            public void onCancel(PrizeSelectDialog d) {
                d.dismiss();
            }

            @Override
            public void onConfirm(PrizeSelectDialog d, PrizeInfo prize, int amount, float bet) {
                d.dismiss();
                Random r = new Random();
                ArrayList<Integer> dezenas = new ArrayList<>();
                // Existing hunches are replaced, not extended: confirming amount 3 leaves exactly
                // three generated parts in the slip.
                Betslip.getCurrent().clearHunches();
                for (int j = 0; j < amount; ++j) {
                    dezenas.clear();
                    String dez = "";
                    int i;
                    // prize.Quantity must not exceed 60, or no unused number remains and the inner
                    // loop never ends.
                    for (int q = 0; q < prize.Quantity; ++q) {
                        // pick a number from 1 to 60 not yet used in this hunch
                        i = 0;
                        while (i == 0 || dezenas.contains(i)) i = r.nextInt(60) + 1;
                        // Drawing 7, 23 and 41 builds "07 - 23 - 41 - "; the substring below then
                        // drops the final "- ".
                        dez += String.format(Locale.US, "%02d - ", i);
                        dezenas.add(i);
                    }
                    dez = dez.substring(0, dez.length() - 2);
                    // Every generated part gets the chosen prize value and the same bet.
                    TicketPart part = new TicketPart(dez, prize.Prize, bet);
                    Betslip.getCurrent().addHunch(part);
                }
                adapter.notifyDataSetChanged();
                setBetslip();
            }
        }, false);
        list.show();
    }

    private void btAddHunchClick() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentGameInputDialog f = FragmentGameInputDialog.newInstance();
        f.setListener((d, game) -> {
            // A manually entered game is appended to the slip, unlike the multiple generator,
            // which replaces all hunches.
            Betslip.getCurrent().addHunch(game);
            adapter.notifyDataSetChanged();
            d.dismiss();
            setBetslip();
        });
        f.show(fm, "fragment_new_hunch");
    }

    private void btBackClick() {
        // The button label set in setBetslip matches this branch: with an empty slip it leaves via
        // the host, otherwise it asks before clearing the slip.
        if (Betslip.getCurrent().Hunches.isEmpty()) {
            if (listener != null) listener.onBackPressed();
        } else {
            if (getActivity() == null) return;
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();

            alertDialog.setTitle(getActivity().getString(R.string.confirmar));
            alertDialog.setMessage(getActivity().getString(R.string.limpar_bilhete));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getActivity().getString(R.string.sim), (dialog, which) -> clearBetSlip());
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getActivity().getString(R.string.nao), (DialogInterface.OnClickListener) null);
            alertDialog.show();
        }
    }

    private void btCloseClick() {
        // Disabled while the raffles dialog is open so repeated taps cannot open another; the
        // dismiss listener below turns it back on, and an empty slip leaves it off, as setBetslip
        // would.
        btClose.setEnabled(false);
        if (Betslip.getCurrent().Hunches.isEmpty()) return;

        RafflesDialog3 dialog = new RafflesDialog3(getContext(), new RafflesDialog3.Raffles3DialogInterface() {
            @Override
            public void onOk(RafflesDialog3 dialog, ArrayList<RaffleInfo> selectedRaffles) {
                // Raffles are replaced on every OK; with nothing selected the method returns
                // without dismissing, so the dialog stays open for another choice.
                Betslip.getCurrent().Raffles.clear();
                if (selectedRaffles.isEmpty()) return;
                for (RaffleInfo r : selectedRaffles)
                    Betslip.getCurrent().addRaffle(r);
                setBetslip();
                // Dismissing here also re-enables close through the dismiss listener set on this
                // dialog.
                dialog.dismiss();

                //place bet dialog
                if (getActivity() == null) return;
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();

                alertDialog.setTitle("Confirmar");
                alertDialog.setMessage("Confirma envio do bilhete?");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getActivity().getString(R.string.sim), (di, which) -> placeBetslip());
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getActivity().getString(R.string.n_o), (di, which) -> {
                });
                // The user must answer, and only Yes sends the slip.
                alertDialog.setCancelable(false);
                alertDialog.show();
            }

            @Override
            public void onCancel(RafflesDialog3 dialog) {
                // Cancelling drops any raffles, so none carry over to the next attempt.
                Betslip.getCurrent().clearRaffles();
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(dialog1 -> btClose.setEnabled(true));
        dialog.show();
    }

    private void placeBetslip() {
        // The wait dialog stays until the response arrives, and hiding it is the first step of the
        // callback.
        showWaitDialog(0L);

        HashMap<String, String> params = new HashMap<>();
        // If serialisation fails, the stack trace is printed and the request is still sent without
        // a "json" entry.
        try {
            params.put("json", Betslip.getCurrent().toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        request = NetServices.getInstance(getActivity()).post("?f=placeBetslip", params, jsonResponse -> {
            hideWaitDialog();
            if (jsonResponse.Success) {
                // The server returns the registered ticket as a JSON string; a parse failure
                // leaves b null and falls through to the message branch below.
                String res = ((String)(jsonResponse.ResponseData));
                Betslip b;
                try {
                    b = Betslip.fromJson(res);
                } catch (Exception e) {
                    e.printStackTrace();
                    b = null;
                }
                // On success the order is: registration dialog, cache, host notification, clearing
                // the slip; dismissing the dialog later clears and refreshes again.
                if (b != null) {
                    showRegistered(b);
                    try {
                        saveToCache(b.Id, res);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (listener != null) listener.onBetslipPlaced();
                    Betslip.getCurrent().clear();
                    adapter.notifyDataSetChanged();
                } else {
                    // A reply of the form "NOK,<text>" is shown to the user as "<text>".
                    if (jsonResponse.ResponseData instanceof String)
                        Globals.showMessage(getActivity(), res.replace("NOK,", ""));
                    else Globals.showMessage(getActivity(), "ERRO [1]");
                }
            } else if (getActivity() != null) {
                Globals.showMessage(getActivity(), getString(R.string.tente_novamente));
            }
        });
    }

    private void saveToCache(int ticketId, String ticketData) {
        if (getActivity() == null) return;
        // Mode 0 is Context.MODE_PRIVATE; this single slot is overwritten by every placed ticket,
        // and the canceled flag is reset to false for the new one.
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("last_ticket", 0).edit();
        editor.putString("data", ticketData);
        editor.putInt("ticket_id", ticketId);
        editor.putBoolean("canceled", false);
        editor.apply();
    }

    private void showRegistered(Betslip b) {
        if (getActivity() == null) return;
        // The dialog cannot be cancelled, and its dismissal clears the slip and refreshes the
        // views.
        final PostTicketRegistrationDialog dialog = PostTicketRegistrationDialog.create();
        dialog.setBetslip(b);
        dialog.setCancelable(false);
        dialog.show(getChildFragmentManager(), "fragment_post_registration");
        dialog.setOnDismissListener(dialog1 -> {
            clearBetSlip();
            dialog.dismiss();
        });
    }

    private void clearBetSlip() {
        Betslip.getCurrent().clear();
        setBetslip();
    }

    public void setBetslip() {

        // Skips work before the view exists or after detachment, since dialog and network
        // callbacks can arrive at either time.
        if (mView == null || getContext() == null) return;

        adapter.notifyDataSetChanged();
        tvBet.setText(Globals.floatToCurrencyString(Betslip.getCurrent().getTotalValue()));

        // Close and the back label both follow whether the slip is empty, keeping them in line
        // with btBackClick.
        btClose.setEnabled(!Betslip.getCurrent().Hunches.isEmpty());

        if (Betslip.getCurrent().Hunches.isEmpty()) btBack.setText(getString(R.string.voltar));
        else btBack.setText(getString(R.string.limpar));
    }

    public void setListener(FragmentBetslipInterface l) {
        listener = l;
    }

    /**
     * Has no list of its own: count and items come live from Betslip.getCurrent(), and the item id
     * is just the position.
     */
    class BetsAdapter extends BaseAdapter {

        BetsAdapterInterface listener;

        public void setListener(BetsAdapterInterface l) {
            listener = l;
        }

        @Override
        public int getCount() {
            return Betslip.getCurrent().Hunches.size();
        }

        @Override
        public TicketPart getItem(int i) {
            return Betslip.getCurrent().Hunches.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // Recycled rows are reused, and all their listeners and tags are set again below.
            if (view == null)
                view = View.inflate(FragmentBetslip.this.getContext(), R.layout.ticket_part, null);

            final TicketPart p = getItem(i);
            // The bound part is stored as the row tag and the button tags, and the click handlers
            // read it back from the tag, so a recycled row acts on the part it now shows.
            view.setTag(p);

            TextView tvGame = view.findViewById(R.id.textView5);
            // Spaces become &nbsp; so that HTML rendering keeps the padding from toString(true).
            tvGame.setText(Html.fromHtml(p.toString(true).replace(" ", "&nbsp;")));

            view.findViewById(R.id.imageButton).setOnClickListener(view1 -> {
                if (listener != null) listener.onDelete((TicketPart)view1.getTag());
            });

            view.findViewById(R.id.imageButton1).setOnClickListener(view1 -> {
                if (listener != null) listener.onEdit((TicketPart)view1.getTag());
            });

            view.setOnClickListener(view1 -> {
                if (listener != null) listener.onEdit((TicketPart)view1.getTag());
            });

            view.setClickable(true);
            view.setFocusable(true);

            view.findViewById(R.id.imageButton).setTag(p);
            view.findViewById(R.id.imageButton1).setTag(p);

            // The edit button and btVale are hidden, but a tap on the row still reaches onEdit.
            view.findViewById(R.id.btVale).setVisibility(View.GONE);
            view.findViewById(R.id.imageButton1).setVisibility(View.GONE);

            return view;
        }
    }

    /**
     * Lets the adapter pass row actions to the fragment, which asks for confirmation on delete and
     * forwards edit to its host.
     */
    interface BetsAdapterInterface {
        void onDelete(TicketPart part);
        void onEdit(TicketPart part);
    }

    /**
     * Called when back is pressed with an empty slip, after a slip is placed, and when a row asks
     * to be edited.
     */
    public interface FragmentBetslipInterface {
        void onBackPressed();
        void onBetslipPlaced();
        void onEditPart(TicketPart part);
    }
}
