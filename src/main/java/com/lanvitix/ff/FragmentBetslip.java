/*
 * Fragment for the shared current betslip (Betslip.getCurrent()): it lists its parts and offers
 * bet-type picking, deletion, extras, clearing and submission. Picking and editing are not handled
 * here; they go to the FragmentBetslipInterface listener. Controls stay disabled until DataSource
 * has finished updating recurrent data. Then dataSourceNotifier fills the spinner, refreshes the
 * list and enables them. Submitting runs a chain: max-bet check, raffle dialog, confirmation, then
 * placeBetslip. On success, placeBetslip shows a registration dialog, caches the reply and
 * notifies the listener, and dismissing that dialog clears the betslip.
 */
package com.lanvitix.ff;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.android.volley.Request;
import com.lanvitix.ff.classes.BetInfo;
import com.lanvitix.ff.classes.BetString;
import com.lanvitix.ff.classes.Betslip;
import com.lanvitix.ff.classes.DataSource;
import com.lanvitix.ff.classes.PostTicketRegistrationDialog;
import com.lanvitix.ff.classes.RaffleInfo;
import com.lanvitix.ff.classes.TicketPartInfo;
import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.MyFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONException;

public class FragmentBetslip extends MyFragment {
    private FragmentBetslipInterface listener;
    private BetsAdapter adapter;
    private Button btBets, btClose, btBack;
    private TextView tvBet;
    private Spinner spBetTypes;
    private Request request;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An already inflated mView is reused, but views are looked up and the adapter and
        // listeners are recreated on every call.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_jogo, container, false);
        }

        spBetTypes = mView.findViewById(R.id.spBetTypes);

        spBetTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, final int i, long l) {
                // Position 0 is the "Selecione..." placeholder. The prefix is read from the row's
                // text, so a null view is skipped too.
                if (i != 0 &&
                        listener != null &&
                        view != null) {

                    // Get prefix
                    String prefix = ((AppCompatTextView) view).getText().toString().split(" - ")[0];

                    // The listener call and the reset run in a later message. The reset fires this
                    // listener again with position 0, which the check above ignores. Example: a
                    // row "ABC - Name" yields prefix "ABC".
                    new Handler().post(() -> {
                        listener.onBetTypeSelected(null, DataSource.getBetInfoByPrefix(prefix));
                        spBetTypes.setSelection(0);
                    });
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
        btBets = mView.findViewById(R.id.button);
        btClose = mView.findViewById(R.id.button10);
        btBack = mView.findViewById(R.id.button11);
        ListView lv = mView.findViewById(R.id.listView);
        tvBet = mView.findViewById(R.id.textView4);

        // The adapter reads Betslip.getCurrent() directly, so every change to the betslip must be
        // followed by setBetslip to redraw.
        lv.setAdapter(adapter = new BetsAdapter());


        btBets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null parent asks BetsDialog for top-level types, and the null part tells the
                // listener a new part is being started.
                new BetsDialog(getActivity (), null, new BetsDialog.BetsDialogInterface() {
                    @Override
                    public void onBetTypeSelected(BetsDialog dialog, BetInfo value) {
                        if (listener != null)
                            listener.onBetTypeSelected(null, value);

                        dialog.dismiss();
                    }
                }).show();
            }
        });

        adapter.setListener(new BetsAdapterInterface() {
            @Override
            public void onDelete(TicketPartInfo part) {
                if (getActivity() == null)
                    return;

                AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                dialog.setTitle("Confirmar");
                dialog.setMessage("Excluir aposta?");
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, getActivity().getString(R.string.sim), (dialog2, which) -> {
                    // Removes the part from the shared betslip, then refreshes the list, total and
                    // back-button label.
                    Betslip.getCurrent().removePart(part);
                    setBetslip();
                });
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getActivity().getString(R.string.n_o), (DialogInterface.OnClickListener) null);
                dialog.show();
            }


            @Override
            public void onEdit(TicketPartInfo part) {
                if (listener != null)
                    listener.onEditPart(part);
            }


            @Override
            public void onAddExtra(TicketPartInfo part) {
                // Opens the dialog with the part's own type as parent, so it offers only that
                // type's children. The listener gets both the existing part and the chosen type.
                new BetsDialog(getContext(), part.BetType, (dialog, value) -> {
                    dialog.dismiss();

                    if (listener != null) {
                        listener.onBetTypeSelected(part, value);
                    }
                }).show();
            }
        });

        mView.setEnabled(false);
        // Controls are enabled again only by dataSourceNotifier.
        disableView();
        // Wait until data source is ready
        if (DataSource.UpdatingRecurrentData)
            DataSource.addNotifier(dataSourceNotifier);
        else {
            // Runs synchronously when no update is in progress; the removeNotifier call inside it
            // then has nothing registered to remove.
            dataSourceNotifier.run();
        }

        return mView;
    }


    private void disableView() {
        btClose.setEnabled(false);
        btBack.setEnabled(false);
        btBets.setEnabled(false);
        spBetTypes.setEnabled(false);
    }

    private void enableView() {
        btClose.setEnabled(true);
        btBack.setEnabled(true);
        btBets.setEnabled(true);
        spBetTypes.setEnabled(true);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Handlers for these two buttons are attached here, after onCreateView has assigned them.
        btClose.setOnClickListener(v -> btCloseClick());
        btBack.setOnClickListener(v -> btBackClick());

        mView.setEnabled(false);
    }


    private void btBackClick() {
        // An empty slip means the button reads "voltar" and leaves. Otherwise it reads "limpar"
        // and clearing needs confirmation.
        if (Betslip.getCurrent().Parts.isEmpty()) {
            if (listener != null)
                listener.onBackPressed();
        } else if (getActivity() != null) {
            AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
            dialog.setTitle(getActivity().getString(R.string.confirmar));
            dialog.setMessage(getActivity().getString(R.string.limpar_bilhete));
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, getActivity().getString(R.string.sim), (dialog2, which) -> clearBetSlip());
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getActivity().getString(R.string.nao), (DialogInterface.OnClickListener) null);
            dialog.show();
        }
    }

    private void btCloseClick() {
        // The limit is checked against getSingleValue, while the label shows getTotalValue.
        if (Betslip.getCurrent().getSingleValue() > Globals.userInfo.Region.MaxBet) {
            Globals.showMessage(getActivity(), "Aposta máxima " +
                    Globals.floatToCurrencyString(Globals.userInfo.Region.MaxBet) + " por bilhete.");
            return;
        }

        // Re-enabled when the raffle dialog or the confirmation is cancelled, or the server answers.
        btClose.setEnabled(false);
        // The confirmation is passed as onOk, so it appears only after raffles are accepted; true
        // asks the dialog to show the total.
        showRafflesDialog(this::showPlaceBetslipConfirmation, true);
    }


    private void showRafflesDialog(Runnable onOk, boolean showTotal) {
        RafflesDialog4 rafflesDialog = RafflesDialog4.newInstance();
        rafflesDialog.setListener(new RafflesDialog4.Raffles4DialogInterface() {
            @Override
            public void onOk(RafflesDialog4 dialog, ArrayList<RaffleInfo> selectedRaffles) {
                // Refreshes the list and total, since the raffle choice can change what the
                // betslip shows.
                setBetslip();
                dialog.dismiss();
                if (onOk != null)
                    onOk.run();
            }

            @Override
            public void onCancel(RafflesDialog4 dialog) {
                // Cancelling drops any raffle selection and ends the submit chain, so the close
                // button is usable again.
                Betslip.getCurrent().clearRaffles();
                btClose.setEnabled(true);
                dialog.dismiss();
            }
        });

        rafflesDialog.show(getActivity().getSupportFragmentManager(), "fragment_raffles");
        rafflesDialog.setShowTotal(showTotal);
    }

    private void showPlaceBetslipConfirmation() {
        if (getActivity() == null)
            return;

        AlertDialog adb = new AlertDialog.Builder(getActivity()).create();
        adb.setTitle("Confirmar");
        adb.setMessage("Confirma envio do bilhete?");
        adb.setButton(AlertDialog.BUTTON_POSITIVE, getActivity().getString(R.string.sim), (dialog, which) -> placeBetslip());
        adb.setButton(AlertDialog.BUTTON_NEGATIVE, getActivity().getString(R.string.n_o), (dialog, which) -> {
            Betslip.getCurrent().clearRaffles();
            setBetslip();
            btClose.setEnabled(true);
        });
        // Not cancellable, so only Yes or No can end it. Both paths re-enable btClose: No
        // directly, Yes when the server answers.
        adb.setCancelable(false);
        adb.show();
    }


    private void placeBetslip() {
        showWaitDialog(0);

        // An empty slip sends nothing; the wait dialog shown just before is closed again.
        if (Betslip.getCurrent().Parts.isEmpty()) {
            hideWaitDialog();
            return;
        }

        HashMap<String, String> params = new HashMap<>();

        try {
            params.put("json", Betslip.getCurrent().toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The returned request is kept in a field; the callback hides the wait dialog and
        // re-enables close whatever the outcome.
        request = NetServices.getInstance(getContext())
                .get("?f=placeBetslip", params, netResponse -> {
                    hideWaitDialog();
                    btClose.setEnabled(true);

                    if (netResponse.Success) {

                        Betslip.getCurrent().clearRaffles();

                        Betslip betslip = null;
                        String data = (String) netResponse.ResponseData;
                        try {
                            // The reply must parse into a Betslip. If parsing fails, betslip stays
                            // null and the raw text is shown with "NOK," removed; for example
                            // "NOK,abc" shows "abc". A failure in the balance update alone still
                            // keeps the parsed betslip.
                            betslip = Betslip.fromJson(data);
                            Globals.loginStatus.blindUpdateLayout(betslip.NewUserBalance);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (betslip != null) {
                            showRegistered(betslip);
                            try {
                                // Caching comes after the dialog is shown; a failure here is only
                                // printed and does not stop the listener call.
                                saveToCache(betslip.Id, data);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (listener != null)
                                listener.onBetslipPlaced();
                        } else {
                            if (netResponse.ResponseData instanceof String)
                                Globals.showMessage(getActivity(), data.replace("NOK,", ""));
                            else
                                Globals.showMessage(getActivity(), "ERRO [1]");
                        }
                    } else if (getActivity() != null) {
                        Globals.showMessage(getActivity(), getString(R.string.tente_novamente));
                    }
                });
    }


    /**
     * Builds a one-bet part of the free bet type holding a single random digit from 0 to 9. Rules
     * are set before the digit so addDigit checks against them. If it throws, the bet is left
     * without the digit.
     */
    private TicketPartInfo createBDO() {
        TicketPartInfo part = new TicketPartInfo();

        part.BetType = BetInfo.getFreeBetInfo();
        BetString bet = new BetString();

        bet.setRules(part.BetType.Rules);
        try {
            bet.addDigit(String.valueOf(new Random().nextInt(10)));
        } catch (BetString.BetStringException e) {
            e.printStackTrace();
        }

        part.Bets = new ArrayList<>();
        part.Bets.add(bet);

        return part;
    }


    /**
     * One slot, "last_ticket", which each call overwrites with the raw reply, the ticket id and
     * canceled set to false.
     */
    private void saveToCache(int ticketId, String json) {
        if (getActivity() == null)
            return;

        SharedPreferences sp = getActivity().getSharedPreferences("last_ticket", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("data", json);
        editor.putInt("ticket_id", ticketId);
        editor.putBoolean("canceled", false);
        editor.apply();
    }


    private void showRegistered(Betslip betslip) {
        if (getActivity() == null)
            return;

        PostTicketRegistrationDialog dialog = PostTicketRegistrationDialog.create();
        dialog.setBetslip(betslip);
        dialog.setCancelable(false);
        dialog.show(getChildFragmentManager(), "fragment_post_registration");
        // Closing the registration dialog is what clears the betslip after a successful
        // submission.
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
        // Returns before the views exist or when detached; callers such as dialog callbacks may
        // fire after either.
        if (mView == null || getContext() == null)
            return;

        adapter.notifyDataSetChanged();

        tvBet.setText(Globals.floatToCurrencyString(Betslip.getCurrent().getTotalValue()));

        // The label tracks the state btBackClick tests, so the button reads "voltar" when it
        // leaves and "limpar" when it clears.
        if (Betslip.getCurrent().Parts.isEmpty())
            btBack.setText(getString(R.string.voltar));
        else
            btBack.setText(getString(R.string.limpar));
    }


    interface BetsAdapterInterface {
        void onDelete(TicketPartInfo part);

        void onEdit(TicketPartInfo part);

        void onAddExtra(TicketPartInfo part);
    }


    /**
     * Rows are recycled, so getView sets every tag, listener and visibility again on each call.
     * Click handlers read the part from the clicked view's tag, not from the position.
     */
    class BetsAdapter extends BaseAdapter {
        BetsAdapterInterface listener;

        public void setListener(BetsAdapterInterface listener) {
            this.listener = listener;
        }

        @Override
        public int getCount() {
            return Betslip.getCurrent().Parts.size();
        }

        @Override
        public TicketPartInfo getItem(int i) {
            return Betslip.getCurrent().Parts.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null)
                view = View.inflate (getContext(), R.layout.ticket_part, null);

            TicketPartInfo part = getItem(i);

            view.setTag(part);

            TextView tv = view.findViewById(R.id.textView5);
            tv.setText(Html.fromHtml(part.toString(true)));

            view.findViewById(R.id.imageButton).setOnClickListener(v -> {
                if (listener != null)
                    listener.onDelete ((TicketPartInfo) v.getTag());
            });

            view.findViewById(R.id.imageButton1).setOnClickListener(v -> {
                if (listener != null)
                    listener.onEdit ((TicketPartInfo) v.getTag());
            });

            // A tap anywhere on the row also edits; with imageButton1 hidden below, this is the
            // only edit path.
            view.setOnClickListener(v -> {
                if (listener != null)
                    listener.onEdit((TicketPartInfo) v.getTag());
            });

            view.findViewById(R.id.btVale).setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAddExtra ((TicketPartInfo) v.getTag());
                }
            });

            view.setClickable(true);
            view.setFocusable(true);

            view.findViewById (R.id.imageButton).setTag(part);
            view.findViewById (R.id.imageButton1).setTag(part);
            view.findViewById (R.id.btVale).setTag(part);
            // The extra button shows only when the part's type has children, the same list
            // BetsDialog would offer for it.
            view.findViewById (R.id.btVale).setVisibility((BetInfo.getPossibleChildren(part.BetType).isEmpty()) ? View.GONE : View.VISIBLE);
            view.findViewById (R.id.imageButton1).setVisibility(View.GONE);

            return view;
        }
    }


    public void refreshBetTypesSpinner() {
        if (getContext() == null)
            return;

        ArrayList<BetInfo> betTypes = DataSource.getActiveBetTypes();

        // One slot for "Selecione...", minus the BDO entry when it is in the active list
        int i, j;
        BetInfo bdo = DataSource.getBetInfoByPrefix("BDO");
        // One extra slot for the placeholder, unless an active BDO is in the list and is skipped
        // below. This relies on getActiveBetTypes holding BDO exactly when it is active. Example:
        // five active types including BDO gives five slots, the placeholder plus four.
        String s[] = new String[betTypes.size() + ((bdo == null || !bdo.Active) ? 1 : 0)];

        s[0] = "Selecione...";
        for (i = 1, j = 0; j < betTypes.size(); j++) {
            if (betTypes.get(j).Prefix.equals("BDO"))
                continue;

            // The "Prefix - Name" form is what the spinner listener splits on " - ".
            s[i] = betTypes.get(j).Prefix + " - " + betTypes.get(j).Name;
            i++;
        }


        spBetTypes.setAdapter(new ArrayAdapter<> (getContext(), android.R.layout.simple_dropdown_item_1line, s));
        ((ArrayAdapter) spBetTypes.getAdapter()).notifyDataSetChanged();

        spBetTypes.setSelection(0);
    }


    public void setListener(FragmentBetslipInterface listener) {
        this.listener = listener;
    }


    /**
     * A single Runnable field, so the instance that addNotifier registered is the one
     * removeNotifier finds. It removes itself, so each registration runs it once. The raffle
     * update is posted for later, and the spinner, list and controls are set up immediately.
     */
    private final Runnable dataSourceNotifier = new Runnable() {
        @Override
        public void run() {
            DataSource.removeNotifier(this);
            new Handler().post(DataSource::updateRaffles);
            refreshBetTypesSpinner();
            setBetslip();
            mView.setEnabled(true);
            enableView();
        }
    };

    public interface FragmentBetslipInterface {
        void onBetTypeSelected(TicketPartInfo part, BetInfo betInfo);

        void onEditPart(TicketPartInfo part);

        void onBetslipPlaced();

        void onBackPressed();
    }


    public void resetOptions() {
        // Resets to the placeholder after 100 ms through a Handler on the calling thread's looper.
        new Handler().postDelayed(() -> spBetTypes.setSelection(0), 100);
    }
}
