/*
 * Lists betslips returned by getWinnerTickets and lets a picker settle a WIN ticket. update runs
 * on each resume and uses FragmentWinnersAdapter's showLoading flag to show one progress row until
 * the reply replaces the shared list field. The row button reaches fragmentWinnersInterface, which
 * asks for confirmation. pickerLogin then collects the picker, and payTicket sends the payment,
 * prints the receipt and drops the ticket from list.
 */
package com.lanvitix.jb_clube;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.lanvitix.jb_clube.classes.Betslip;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.jb_clube.classes.TransactionHelper;
import com.lanvitix.jb_clube.classes.UserInfo;
import com.lanvitix.jb_clube.printer_agent.PrinterAgent;

import java.util.ArrayList;

public class FragmentWinnersJB extends MyFragment {

    private TextView tvNoItems;
    private FragmentWinnersAdapter adapter;
    private Request request;
    private ArrayList<Betslip> list;
    private UserInfo pickerInfo;
    private String pickerPass;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Because MyFragment keeps mView, only the first call inflates; the list view, the notice
        // and a new adapter are wired again every time.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_winners, container, false);
        }

        ListView lv = mView.findViewById(R.id.listView);
        tvNoItems = mView.findViewById(R.id.tvNoItems);
        tvNoItems.setVisibility(View.GONE);

        adapter = new FragmentWinnersAdapter();
        adapter.setListener(fragmentWinnersInterface);
        lv.setAdapter(adapter);
        return mView;
    }

    private void btBackClick() {
        if (listener != null) {
            listener.onBackPressed();
        }

    }

    private FragmentWinnersInterface listener;
    public void setListener(FragmentWinnersInterface listener) {
        this.listener = listener;
    }

    public interface FragmentWinnersInterface {
        void onBackPressed(); //btBackClick fired
    }

    /**
     * Resetting the notice and turning on loading first keeps an old empty message or stale rows
     * from showing while the request runs.
     */
    private void update() {
        tvNoItems.setVisibility(View.GONE);
        adapter.setShowLoading(true);
        TransactionHelper t = new TransactionHelper();
        request = t.getWinnerTickets(getContext(), result -> {
            // A late reply after detachment finds getContext() null and returns without touching
            // views.
            if (getContext() == null) {
                return;
            }
            // Done for both outcomes, so the progress row never stays. On failure, Data is the
            // error text and list is not replaced.
            adapter.setShowLoading(false);
            if(result.Success) {
                list = (ArrayList<Betslip>) result.Data;

                if(list == null || list.size() == 0) {
                    tvNoItems.setVisibility(View.VISIBLE);
                }

                adapter.notifyDataSetChanged();
            } else {
                Globals.showMessage(getContext(), (String) result.Data);
            }
        });
    }

    /**
     * Reports 1 row while showLoading is set, otherwise list.size(), or 0 for a null list.
     * setShowLoading redraws at once through notifyDataSetChanged.
     */
    class FragmentWinnersAdapter extends BaseAdapter {


        boolean showLoading = false;
        ProgressBar pb = new ProgressBar(getActivity());

        void setShowLoading(boolean b) {
            showLoading = b;
            notifyDataSetChanged();
        }

        FragmentWinnersItemClick listener;
        public void setListener(FragmentWinnersItemClick l) {
            listener = l;
        }

        @Override
        public int getCount() {
            if(showLoading) {
                return 1;
            }

            if(list == null) {
                return 0;
            } else {
                return list.size();
            }
        }

        @Override
        public Betslip getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if(showLoading) {
                return pb;
            }

            // A convert view can be the loading ProgressBar, which has no ticket widgets, so such
            // views are replaced by a freshly inflated winner_ticket row.
            if(view == null || view instanceof ProgressBar) {
                view = View.inflate(getContext(), R.layout.winner_ticket, null);
            }

            Betslip b = getItem(i);

            TextView tv = view.findViewById(R.id.textView17);
            Button bt  = view.findViewById(R.id.button17);
            // Tagging the button with this betslip makes the click read the ticket now bound to
            // the row, not one from an earlier position. It also passes the very object in list
            // that payTicket later removes.
            bt.setTag(b);
            // Only a WIN status enables the button; every other status shows the pago text and
            // disables it.
            if(b.Status == Betslip.TicketStatus.WIN) {
                bt.setText(getString(R.string.baixa));
                bt.setEnabled(true);
            } else {
                bt.setText(getString(R.string.pago));
                bt.setEnabled(false);
            }

            String sText = "<b>Bilhete " + b.ParentId + "<br/>";
            // Assumes Raffles has an entry: the first raffle's name is appended to the date, and
            // an empty list makes get(0) throw.
            sText += Globals.dateToString(b.mDate, "dd/MM/yyyy") + " - " + b.Raffles.get(0).Name + "</b><br/>";
            sText += "Valor: " + Globals.floatToCurrencyString(b.Return);
            tv.setText(Html.fromHtml(sText));
            bt.setOnClickListener(v -> {
                if(listener != null) {
                    listener.onClick((Betslip) v.getTag());
                }

            });

            return view;
        }
    }


    public interface FragmentWinnersItemClick {
        void onClick(Betslip betslip);
    }

    /**
     * Given to the adapter in onCreateView. The positive button leads to pickerLogin, while the
     * negative one has a null listener and only dismisses the dialog.
     */
    private final FragmentWinnersItemClick fragmentWinnersInterface = betslip -> {
        if(getActivity() == null) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setTitle("Confirmar");
        dialog.setMessage("Confirma baixa do bilhete?");
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getString(R.string.sim),
                (dialog1, which) -> {
                    pickerLogin(betslip);
                });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(R.string.n_o),
                (DialogInterface.OnClickListener) null);
        dialog.show();
    };

    @Override
    public void onResume() {
        super.onResume();
        update();
    }

    private void pickerLogin(Betslip betslip) {
        // The dialog closes in every case; only a non-null userInfo stores the picker and its
        // string and goes on to payTicket.
        PickerLoginDialog d = new PickerLoginDialog(getContext(), (dialog, userInfo, string) -> {
            dialog.dismiss();
            if(userInfo != null) {
                pickerInfo = userInfo;
                pickerPass = string;
                payTicket(betslip);
            }
        });

        d.show();
    }

    private void payTicket(Betslip betslip) {
        showWaitDialog(0L);
        TransactionHelper t = new TransactionHelper();
        t.setTicketPaidByPicker(getContext(), betslip.Id, "", pickerPass, result -> {
            hideWaitDialog();
            if(result.Success) {
                // An 'OK,<timestamp>' reply is expected: the second comma-separated field, index 1
                // of the split, is parsed as a MySQL date into DatePaid ahead of printing.
                if(result.Data.toString().startsWith("OK")) {
                    betslip.DatePaid = Globals.mysqlDateToCalendar(result.Data.toString().split(",")[1]);

                    PrinterAgent.printPayTicketReceipt(getActivity(), pickerInfo, betslip);
                    // Removal waits until the message is closed; emptying the list brings back the
                    // notice.
                    Globals.showMessage(getContext(), "Pagamento confirmado", () -> {
                        list.remove(betslip);
                        adapter.notifyDataSetChanged();
                        if(list.size() == 0) {
                            tvNoItems.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    Globals.showMessage(getContext(), "Houve um erro");
                }
            } else {
                Globals.showMessage(getContext(), (String) result.Data);
            }
        });
    }
}
