/*
 * Shows one Betslip: prize, id, date, status and its ticket parts. It lets the user switch between
 * the main betslip and its children, confirm payment of a winning ticket, and print its status.
 * setBetslip stores the ticket and, once the view exists, builds the toggle row and the list;
 * selectDisplayBetslip sets currentDisplay, which the adapter, status text, pay button and print
 * button all read. Payment goes payTicket, then refresh, which reloads the ticket, prints a
 * receipt and calls setBetslip again. setBetslip can be called before the view exists;
 * onCreateView applies the stored betslip afterwards.
 */
package com.lanvitix.jb_clube;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanvitix.jb_clube.classes.Betslip;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.jb_clube.classes.MyRaffleToggleButton;
import com.lanvitix.jb_clube.classes.RaffleInfo;
import com.lanvitix.jb_clube.classes.TicketPartInfo;
import com.lanvitix.jb_clube.classes.TransactionHelper;
import com.lanvitix.jb_clube.printer_agent.PrinterAgent;

import java.util.ArrayList;

public class FragmentTicketStatus extends MyFragment {

    /**
     * Index 0 is the main betslip and index i is Children.get(i - 1), the same mapping
     * selectDisplayBetslip uses.
     */
    private final ArrayList<MyRaffleToggleButton> raffleToggleButtons = new ArrayList<>();
    private ListView lvBets;
    private LinearLayout lvRafflesContent;
    private TextView tvBet;
    private TextView tvStatus;
    private TextView tvTitle, tvDate;
    private Button btPay, btPrint;
    private Betslip betslip;
    private FragmentTicketStatusInterface listener;
    private BetsAdapter adapter;
    /**
     * The ticket currently shown; it is also the one paid, printed and reloaded.
     */
    private Betslip currentDisplay;
    /**
     * Checks the clicked button, unchecks every other one, and selects the ticket at the clicked
     * button's index; for example, clicking the third button shows Children.get(1).
     */
    private final View.OnClickListener raffleClicked = view -> {
        for (int i = 0; i < raffleToggleButtons.size(); i++) {
            MyRaffleToggleButton b = ((MyRaffleToggleButton) view);
            b.setChecked(true);
            if (raffleToggleButtons.get(i) == view) {
                selectDisplayBetslip(i);
            } else {
                raffleToggleButtons.get(i).setChecked(false);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mView is kept across view recreation, so it is inflated only the first time, and views
        // and listeners are looked up again on each call.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_ticket_status, container, false);
        }

        lvBets = mView.findViewById(R.id.listView);
        lvRafflesContent = mView.findViewById(R.id.hScrollViewContent);
        tvBet = mView.findViewById(R.id.textView6);
        tvStatus = mView.findViewById(R.id.textView4);
        tvTitle = mView.findViewById(R.id.textView14);
        tvDate = mView.findViewById(R.id.textView15);

        btPay = mView.findViewById(R.id.button10);
        btPrint = mView.findViewById(R.id.button30);

        mView.findViewById(R.id.button11).setOnClickListener(view -> {
            if (listener != null) {
                listener.onClose();
            }
        });

        btPay.setOnClickListener(view -> {
            AlertDialog adb = new AlertDialog.Builder(getActivity()).create();
            adb.setTitle("Confirmar");
            adb.setMessage("Confirma baixa do bilhete?");
            // currentDisplay is read when "yes" is tapped, so the ticket selected at that moment
            // is the one paid.
            adb.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getString(R.string.sim), (dialogInterface, i) -> payTicket(currentDisplay));
            adb.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(R.string.n_o), (DialogInterface.OnClickListener) null);
            adb.show();
        });


        btPrint.setOnClickListener(view -> {
            // The button stays disabled for 5000 ms and is then enabled by the posted runnable, so
            // taps during that time start no new print.
            btPrint.setEnabled(false);
            PrinterAgent.printDocument(getActivity(), PrinterAgent.printTicketStatus(getActivity(), currentDisplay));

            // aguarda x milissegundos para habilitar o botao novamente
            Handler handler = new android.os.Handler();
            handler.postDelayed(() -> btPrint.setEnabled(true), 5000);
        });

        // Applies a betslip that was set before the view existed, or redraws the one already held.
        setBetslip(betslip);
        return mView;
    }

    /**
     * Payment counts as done only when the request succeeds and the server reply starts with "OK";
     * any other reply or a failed request shows the same error message.
     */
    private void payTicket(Betslip currentDisplay) {
        showWaitDialog(0);
        TransactionHelper th = new TransactionHelper();
        th.setTicketPaid(getContext(), currentDisplay.Id, result -> {
            hideWaitDialog();
            if (result.Success) {
                String response = (String) result.Data;
                if (response.startsWith(("OK"))) {
                    refresh();
                    Globals.showMessage(getContext(), "Pagamento confirmado");
                } else {
                    Globals.showMessage(getContext(), "Houve um erro");
                }
            } else {
                Globals.showMessage(getContext(), "Houve um erro");
            }
        });
    }

    /**
     * Reloads the shown ticket by id and code. On success it prints the payment receipt and passes
     * the reloaded ticket to setBetslip as the new main betslip, so after paying a child the
     * screen shows that ticket and its own children. On failure nothing changes and no message is
     * shown.
     */
    private void refresh() {
        TransactionHelper th = new TransactionHelper();
        th.getTicket(getActivity(), String.valueOf(currentDisplay.Id), currentDisplay.Code, result -> {
            hideWaitDialog();
            if (result.Success) {
                currentDisplay = (Betslip) result.Data;
                PrinterAgent.printPayTicketReceipt(getActivity(), null, currentDisplay);
                setBetslip(currentDisplay);
            }
        });
    }

    /**
     * Always stores the betslip, but returns before touching any view while the fragment has no
     * view or context. The toggle row is rebuilt from scratch: the main betslip first, then each
     * child in order.
     */
    public void setBetslip(Betslip betslip) {
        this.betslip = betslip;
        if (mView == null || getContext() == null) {
            return;
        }

        // Must run before the fields below, which read currentDisplay, and it sets currentDisplay
        // back to the main betslip.
        selectDisplayBetslip(0);

        adapter = new BetsAdapter();
        lvBets.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        tvBet.setText(Globals.floatToCurrencyString(this.betslip.getPrize()));
        tvTitle.setText("JB #" + this.betslip.Id);
        tvDate.setText(Globals.dateTimeToString(Globals.utcToLocal(this.betslip.mDate)));
        tvStatus.setText(currentDisplay.getStatusString());
        lvRafflesContent.removeAllViews();
        raffleToggleButtons.clear();
        // A betslip with no children gets no toggle buttons at all.
        if (this.betslip.Children != null && this.betslip.Children.size() > 0) {
            MyRaffleToggleButton rb = new MyRaffleToggleButton(getContext(), this.betslip);
            lvRafflesContent.addView(rb);
            rb.setOnClickListener(raffleClicked);
            raffleToggleButtons.add(rb);
            for (Betslip r : this.betslip.Children) {
                rb = new MyRaffleToggleButton(getContext(), r);
                rb.setOnClickListener(raffleClicked);
                lvRafflesContent.addView(rb);
                raffleToggleButtons.add(rb);
            }
        }

        // With no toggle buttons get(0) throws, and the exception is ignored on purpose.
        try {
            raffleToggleButtons.get(0).setChecked(true);
        } catch (Exception ignored) {
        }
    }

    /**
     * Altera o bilhete sendo exibido
     *
     * @param position index => 0= aposta principal, >= 1 = bilhetes filhos
     */
    private void selectDisplayBetslip(int position) {
        // position must be between 0 and Children.size(); 0 selects the main betslip, and any
        // other value selects Children.get(position - 1).
        if (position == 0) {
            currentDisplay = betslip;
        } else {
            currentDisplay = betslip.Children.get(position - 1);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        tvStatus.setText(currentDisplay.getStatusString());
        // The non-short-circuit & evaluates both sides, and payment is allowed only for a WIN
        // status that is not Expired.
        btPay.setEnabled(currentDisplay.Status == Betslip.TicketStatus.WIN & !currentDisplay.Expired); // apenas se houver status de ganhador
        tvBet.setText(Globals.floatToCurrencyString(currentDisplay.getPrize()));
    }

    public void setListener(FragmentTicketStatusInterface listener) {
        this.listener = listener;
    }

    public interface FragmentTicketStatusInterface {
        void onClose();
    }

    /**
     * Lists one row per part of currentDisplay plus one trailing row for its first raffle; for
     * example, three parts give a count of 4, rows 0 to 2 are parts and row 3 is Raffles.get(0).
     * This requires Parts to be non-null and Raffles to be non-empty.
     */
    class BetsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return currentDisplay.Parts.size() + 1;
        }

        @Override
        public Object getItem(int i) {
            if (i < currentDisplay.Parts.size()) {
                return currentDisplay.Parts.get(i);
            } else {
                return currentDisplay.Raffles.get(0);
            }
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses a recycled row when one is given; the edit controls are hidden because this
            // list is read-only.
            View v;
            if (view != null) {
                v = view;
            } else {
                v = View.inflate(getContext(), R.layout.ticket_part, null);
            }

            TextView tv2 = v.findViewById(R.id.textView5);
            ImageButton btRemove = v.findViewById(R.id.imageButton1);
            ImageButton btObs = v.findViewById(R.id.imageButton);
            Button btVale = v.findViewById(R.id.btVale);
            LinearLayout ll = v.findViewById(R.id.frameLayout1);

            btRemove.setVisibility(View.GONE);
            btObs.setVisibility(View.GONE);
            btVale.setVisibility(View.GONE);
            ll.setVisibility(View.GONE);
            // Resets the background before coloring, because a recycled row keeps the color of the
            // item it showed before.
            v.setBackgroundColor(Color.WHITE);

            Object item = getItem(i);
            if (item instanceof TicketPartInfo) {
                TicketPartInfo tp = (TicketPartInfo) getItem(i);
                tv2.setText(Html.fromHtml(tp.toString(true)));

                // Change background color
                TicketPartInfo.TicketPartStatus status = tp.Status;
                // se palpite perdido verifica se algum de seus vales ganhou
                if (tp.Status == TicketPartInfo.TicketPartStatus.LOST) {
                    for (TicketPartInfo vale : tp.Vales) {
                        if (vale.Status == TicketPartInfo.TicketPartStatus.WON) {
                            status = TicketPartInfo.TicketPartStatus.WON;
                            break;
                        }
                    }
                }

                // WON shows green, LOST red, PAID blue, and anything else white; for example, a
                // LOST part with one WON vale was promoted above and shows green.
                switch (status) {
                    case WON:
                        v.setBackgroundColor(Color.GREEN);
                        break;
                    case LOST:
                        v.setBackgroundColor(Color.RED);
                        break;
                    case PAID:
                        v.setBackgroundColor(Color.BLUE);
                        break;
                    default:
                        v.setBackgroundColor(Color.WHITE);
                }
            } else // data e nome do jogo
            {
                RaffleInfo r = (RaffleInfo) item;
                // The date in dd/MM/yyyy is followed by the raffle name, and the whole text goes
                // through Html.fromHtml.
                tv2.setText(Html.fromHtml(Globals.dateToString(r.Date, "dd/MM/yyyy") + " " + r.Name));
            }

            return v;
        }
    }
}
