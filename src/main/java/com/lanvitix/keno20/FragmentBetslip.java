/*
 * Shows the hunches of the shared current Betslip in a list and drives building and sending it.
 * Hunches come from an input dialog or are generated at random from a prize dialog; a raffle
 * dialog and a confirmation then lead to a POST of the slip as JSON. All bet state lives in
 * Betslip.getCurrent(), which the adapter reads directly, so after every change setBetslip
 * refreshes the list, total, send button and back label. A successful send shows the registered
 * ticket, caches it and clears the slip, and the host hears of back, placement and edit requests
 * through FragmentBetslipInterface.
 */
package com.lanvitix.keno20;

import android.app.AlertDialog;
import android.content.Context;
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
import com.lanvitix.keno20.classes.Betslip;
import com.lanvitix.keno20.classes.DataSource;
import com.lanvitix.keno20.classes.PostTicketRegistrationDialog;
import com.lanvitix.keno20.classes.RaffleInfo;
import com.lanvitix.keno20.classes.TicketPart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;

public class FragmentBetslip extends MyFragment {

    private BetsAdapter adapter;
    private Button btBack, btAddHunch, btMultiple, btClose;
    private TextView tvBet, tvTitle;
    private FragmentBetslipInterface listener;
    /**
     * Network request started by placeBetslip.
     */
    private Request request;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // An already inflated view is reused, but its child views are looked up and their
        // listeners set again on each call, along with a new adapter.
        if (mView == null)
            mView = inflater.inflate(R.layout.fragment_betslip, container, false);

        btClose = mView.findViewById(R.id.button10);
        btBack = mView.findViewById(R.id.button11);
        btAddHunch = mView.findViewById(R.id.button);
        btMultiple = mView.findViewById(R.id.button27);

        ListView lv = mView.findViewById(R.id.listView);
        tvBet = mView.findViewById(R.id.textView4);
        tvTitle = mView.findViewById(R.id.textView32);

        lv.setAdapter(adapter = new BetsAdapter());
        // A delete needs confirmation before the part leaves the slip. An edit request passes
        // straight to the host listener and does nothing when there is none.
        adapter.setListener(new BetsAdapterInterface() {
            @Override
            public void onDelete(TicketPart part) {
                if (getActivity() == null) return;
                AlertDialog ad = new AlertDialog.Builder(getActivity()).create();
                ad.setTitle("Confirmar");
                ad.setMessage("Excluir aposta?");
                ad.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getString(R.string.sim), (dialog, which) -> {
                    Betslip.getCurrent().removeHunch(part);
                    setBetslip();
                });
                ad.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(R.string.n_o), (DialogInterface.OnClickListener) null);
                ad.show();

            }

            @Override
            public void onEdit(TicketPart part) {
                if (listener != null) {
                    listener.onEditPart(part);
                }
            }
        });


        btClose.setOnClickListener(v -> btCloseClick());
        btBack.setOnClickListener(v -> btBackClick());
        btAddHunch.setOnClickListener(v -> btAddHunchClick());
        btMultiple.setOnClickListener(v -> btMultipleClick());
        return mView;
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvTitle.setText(getString(R.string.keno20));
        // The callback enables adding and random generation only when prize data exists, and the
        // send button only while the slip has hunches.
        DataSource.addPrizesNotifier(() -> {
            btAddHunch.setEnabled(DataSource.Prizes != null);
            btMultiple.setEnabled(DataSource.Prizes != null);
            btClose.setEnabled(!Betslip.getCurrent().Hunches.isEmpty());
        });
        // A prize refresh is requested before the slip is shown.
        DataSource.updatePrizeData();
        setBetslip();
    }


    private void btMultipleClick() {

        // Nothing happens until prize data is loaded and not empty.
        if (DataSource.Prizes == null || DataSource.Prizes.isEmpty()) {
            return;
        }
        PrizeSelectDialog md = new PrizeSelectDialog(getActivity(), new PrizeSelectDialog.PrizeSelectDialogInterface() {
            @Override
            public void onCancel(PrizeSelectDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(PrizeSelectDialog dialog, int m, int h, float a) {
                dialog.dismiss();
                Random random = new Random();
                ArrayList<Integer> numbers = new ArrayList<>();
                // Confirming replaces every existing hunch. The slip is cleared and its amount set
                // to a, then h hunches of m numbers each are added, each with amount a.
                Betslip.getCurrent().clearHunches();
                Betslip.getCurrent().Amount = a;
                for (int i = 0; i < h; i++) {
                    numbers.clear();
                    String hd = "";
                    for (int k = 0; k < m; k++) {
                        int n = 0;
                        // nextInt(80) + 1 yields 1 to 80, and a value already in this hunch is
                        // drawn again, so the m numbers are distinct. For the loop to end, m must
                        // therefore be at most 80.
                        do {
                            n = random.nextInt(80) + 1;
                        } while (numbers.contains(n) || n == 0);
                        hd += String.format(Locale.US, "%02d - ", n);
                        numbers.add(n);
                    }
                    // Drops the last two characters: picks 7, 42 and 80 build "07 - 42 - 80 - ",
                    // which becomes "07 - 42 - 80 " with a trailing space. m must be at least 1,
                    // since substring would throw on an empty string.
                    hd = hd.substring(0, hd.length() - 2);
                    TicketPart tmp = new TicketPart(hd, 0, a);
                    Betslip.getCurrent().addHunch(tmp);
                }
                adapter.notifyDataSetChanged();
                setBetslip();
            }
        }, false);
        md.show();
    }

    private void btAddHunchClick() {
        // A hunch confirmed in the input dialog is appended to the slip; the dialog then closes
        // and the view refreshes.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentGameInputDialog newFragment = FragmentGameInputDialog.newInstance();
        newFragment.setListener((dialog, hunch) -> {
            Betslip.getCurrent().addHunch(hunch);
            adapter.notifyDataSetChanged();
            dialog.dismiss();
            setBetslip();
        });
        newFragment.show(fm, "fragment_new_hunch");
    }

    private void btBackClick() {
        // When the slip has hunches, this button clears it after confirmation, matching the limpar
        // label set in setBetslip. On an empty slip it asks the host to go back.
        if (!Betslip.getCurrent().Hunches.isEmpty()) {
            if (getActivity() == null) return;
            AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
            dialog.setTitle(getActivity().getString(R.string.confirmar));
            dialog.setMessage(getActivity().getString(R.string.limpar_bilhete));
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getString(R.string.sim), (i, k) -> clearBetSlip());
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(R.string.nao), (DialogInterface.OnClickListener) null);
            dialog.show();

        } else {
            if (listener != null)
                listener.onBackPressed();
        }
    }


    private void btCloseClick() {
        // The button is disabled while the raffle dialog is up, so repeated taps cannot open a
        // second dialog; the dismiss listener below enables it again.
        btClose.setEnabled(false);
        RafflesDialog3 dialog = new RafflesDialog3(getContext(), new RafflesDialog3.RafflesDialog3Interface() {
            @Override
            public void onOk(RafflesDialog3 dialog, ArrayList<RaffleInfo> raffles) {
                // The chosen raffles replace the slip's raffles. With none chosen, the handler
                // returns before dismissing, so the dialog stays open and the slip has no raffles.
                Betslip.getCurrent().Raffles.clear();
                if (!raffles.isEmpty()) {
                    for (RaffleInfo ri : raffles) {
                        Betslip.getCurrent().addRaffle(ri);
                    }
                } else {
                    return;
                }
                setBetslip();
                dialog.dismiss();
                if (getActivity() == null)
                    return;
                AlertDialog ad = new AlertDialog.Builder(getActivity()).create();
                ad.setTitle("Confirmar");
                ad.setMessage("Confirma envio do bilhete?");
                ad.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getString(R.string.sim), (dialog1, which) -> placeBetslip());
                ad.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(R.string.n_o), (dialog12, which) -> {
                });
                // Back presses and outside taps cannot dismiss this confirmation; only the
                // positive button sends the slip.
                ad.setCancelable(false);
                ad.show();
            }

            @Override
            public void onCancel(RafflesDialog3 dialog) {
                // Cancelling drops any raffles from the slip before the dialog closes.
                Betslip.getCurrent().clearRaffles();
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(ds -> btClose.setEnabled(true));
        dialog.show();
    }

    private void placeBetslip() {

        // A wait dialog covers the request and is hidden first in the response handler.
        showWaitDialog(0L);

        HashMap<String, String> map = new HashMap<>();

        try {
            // If serialization fails, the error is only logged and the request goes out without a
            // json field.
            map.put("json", Betslip.getCurrent().toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        request = NetServices.getInstance(getActivity()).post("?f=placeBetslip", map, response -> {
            hideWaitDialog();
            if (response.Success) {
                String returnString = (String) response.ResponseData;
                Betslip returnBet = null;
                try {
                    returnBet = Betslip.fromJson(returnString);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // When the response parses as a Betslip, it is shown, cached and reported to the
                // host, and the current slip is cleared. If parsing fails, the response text is
                // shown with every "NOK," removed.
                if (returnBet != null) {
                    showRegistered(returnBet);
                    try {
                        saveToCache(returnBet.Id, returnString);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (listener != null)
                        listener.onBetslipPlaced();
                    Betslip.getCurrent().clear();
                    adapter.notifyDataSetChanged();
                } else {

                    if (response.ResponseData instanceof String) {
                        Globals.showMessage(getActivity(), returnString.replace("NOK,", ""));
                    } else {
                        Globals.showMessage(getActivity(), "ERRO [1]");
                    }
                }
            } else {
                // On a failed request the user is asked to try again, unless the fragment has left
                // its activity.
                if (getActivity() == null) return;
                Globals.showMessage(getActivity(), getActivity().getString(R.string.tente_novamente));
            }
        });
    }

    /**
     * Overwrites the single last_ticket entry, so only the most recent registered ticket is kept,
     * marked as not canceled.
     */
    private void saveToCache(int id, String value) {
        if (getActivity() == null) return;
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("last_ticket", Context.MODE_PRIVATE).edit();
        editor.putString("data", value);
        editor.putInt("ticket_id", id);
        editor.putBoolean("canceled", false);
        editor.apply();
    }


    private void showRegistered(Betslip returnBet) {
        if (getActivity() == null) return;
        // The registration dialog cannot be cancelled, and dismissing it clears the slip and
        // refreshes the view.
        PostTicketRegistrationDialog dialog = PostTicketRegistrationDialog.create();
        dialog.setBetslip(returnBet);
        dialog.setCancelable(false);
        dialog.show(getChildFragmentManager(), "fragment_post_registration");
        dialog.setOnDismissListener(dlg -> {
            clearBetSlip();
            dialog.dismiss();
        });
    }

    private void clearBetSlip() {
        Betslip.getCurrent().clear();
        setBetslip();
    }

    public void setBetslip() {
        // Does nothing before the view exists or once the fragment is detached. Otherwise it syncs
        // the list, total, send button and back label with the current slip.
        if (mView == null)
            return;
        if (getContext() == null) return;
        adapter.notifyDataSetChanged();
        tvBet.setText(Globals.floatToCurrencyString(Betslip.getCurrent().getTotalValue()));
        btClose.setEnabled(!Betslip.getCurrent().Hunches.isEmpty());
        if (Betslip.getCurrent().Hunches.isEmpty()) {
            btBack.setText(getString(R.string.voltar));
        } else {
            btBack.setText(getString(R.string.limpar));
        }

    }

    public void setListener(FragmentBetslipInterface listener) {
        this.listener = listener;
    }

    public interface FragmentBetslipInterface {
        void onBackPressed();

        void onBetslipPlaced();

        void onEditPart(TicketPart tp);
    }

    interface BetsAdapterInterface {
        void onDelete(TicketPart tp);

        void onEdit(TicketPart tp);
    }


    /**
     * Reads hunches straight from the current Betslip and keeps no copy, so every change must be
     * followed by notifyDataSetChanged. Item ids are the positions.
     */
    class BetsAdapter extends BaseAdapter {

        BetsAdapterInterface listener;

        public void setListener(BetsAdapterInterface listener) {
            this.listener = listener;
        }

        @Override
        public int getCount() {
            return Betslip.getCurrent().Hunches.size();
        }

        @Override
        public TicketPart getItem(int position) {
            return Betslip.getCurrent().Hunches.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.ticket_part, null);
            }
            TicketPart tmp = getItem(position);
            // The part is stored as a tag on the row and on both buttons, and the handlers read it
            // from the clicked view, so a recycled row acts on the part it shows now.
            convertView.setTag(tmp);
            TextView numbers = convertView.findViewById(R.id.textView5);
            // Spaces become &nbsp; so that the HTML rendering keeps the column spacing of the
            // numbers.
            numbers.setText(Html.fromHtml(tmp.toString(true).replace(" ", "&nbsp;")));
            convertView.findViewById(R.id.imageButton).setOnClickListener(v -> {
                if (listener != null) {
                    listener.onDelete((TicketPart) v.getTag());
                }
            });
            convertView.findViewById(R.id.imageButton1).setOnClickListener(v -> {
                if (listener != null) {
                    listener.onEdit((TicketPart) v.getTag());
                }
            });
            convertView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onEdit((TicketPart) v.getTag());
                }
            });
            convertView.setClickable(true);
            convertView.setFocusable(true);
            convertView.findViewById(R.id.imageButton).setTag(tmp);
            convertView.findViewById(R.id.imageButton1).setTag(tmp);

            // The btVale and edit buttons are hidden, but tapping the row still requests an edit.
            convertView.findViewById(R.id.btVale).setVisibility(View.GONE);
            convertView.findViewById(R.id.imageButton1).setVisibility(View.GONE);
            return convertView;
        }
    }


}
