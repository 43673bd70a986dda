/*
 * Shows the user's online tickets in a paged list filtered by status. Paging is driven by
 * update(), which asks TransactionHelper for a page starting at the current list size and appends
 * the parsed Betslip items in its callback. The scroll listener calls update() again when the last
 * loaded row is visible, and a spinner change clears the list and starts over. The fields list,
 * request and totalTickets are shared by these paths: request marks a page in flight, and
 * totalTickets, set from each response, stops paging once it is reached. Tapping a loaded ticket
 * opens it in a PostTicketRegistrationDialog.
 */
package com.lanvitix.quinabr;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.MultiItemsReturn;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.quinabr.classes.Betslip;
import com.lanvitix.quinabr.classes.PostTicketRegistrationDialog;
import com.lanvitix.quinabr.classes.TransactionHelper;

import java.util.ArrayList;

import org.json.JSONException;

public class FragmentOnlineTickets extends MyFragment {

    private com.lanvitix.jb_clube.FragmentOnlineTickets.FragmentOnlineInterface listener;

    /**
     * Loaded tickets in the order received; its size is both the next page's starting index and
     * the number of real rows in the adapter.
     */
    private final ArrayList<Betslip> list = new ArrayList<>();
    private FragmentOnlineTicketsAdapter adapter;
    private TextView tvNoItems;
    private Spinner spStatusChoices;
    /**
     * Pending page request, or null when none is in flight; update() does nothing while it is set.
     */
    private StringRequest request;
    /**
     * Total matching tickets reported by the last response. At -1 no response has arrived yet, so
     * the scroll check list.size() >= totalTickets holds and scroll paging stays off.
     */
    private int totalTickets = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated layout is kept in mView and reused when the view is created again; the
        // listeners and adapter below are still set up anew each time.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_online_tickets, container, false);
        }

        ListView lv = mView.findViewById(R.id.listView);
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                if (adapter == null)
                    return;

                // Compared with list.size() rather than totalItemCount, because the adapter adds
                // one extra loading row while a page is in flight.
                int localTotalItemCount = list.size();
                if (localTotalItemCount == 0 || localTotalItemCount >= totalTickets)
                    return;

                // Example: with 20 tickets loaded of 35, firstVisibleItem 12 and 8 visible rows
                // reach row 20, so the next page is asked for.
                if (firstVisibleItem + visibleItemCount == localTotalItemCount) {
                    update();
                }
            }
        });

        lv.setOnItemClickListener((parent, view, position, id) -> {
            // Taps on the trailing loading row fall outside the list and are ignored.
            if (position >= list.size())
                return;
            Betslip betslip = list.get(position);
            showTicket(betslip);
        });

        spStatusChoices = mView.findViewById(R.id.spinner);
        spStatusChoices.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A new filter restarts paging from index 0. A request still pending for the old
                // filter is cancelled first, so its response is not appended to the cleared list.
                list.clear();
                if (request != null) {
                    request.cancel();
                    request = null;
                }
                update();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        tvNoItems = mView.findViewById(R.id.tvNoItems);
        tvNoItems.setVisibility(View.GONE);

        adapter = new FragmentOnlineTicketsAdapter();
        lv.setAdapter(adapter);

        return mView;
    }

    private void showTicket(Betslip betslip) {

        // When the fragment is not attached to an activity, no dialog is shown.
        if (getActivity() == null)
            return;

        PostTicketRegistrationDialog dialog = PostTicketRegistrationDialog.create();
        dialog.setBetslip(betslip);
        dialog.setCancelable(false);
        dialog.show(getChildFragmentManager(), "fragment_post_registration");
        dialog.setOnDismissListener(dialog1 -> dialog.dismiss());
    }

    private void update() {
        // Only one request runs at a time. Scroll events that arrive while a page is
        // loading are dropped, and request is cleared in the callback.
        if (request != null) return;
        tvNoItems.setVisibility(View.GONE);

        adapter.setShowLoading(true);
        TransactionHelper transactionHelper = new TransactionHelper();
        int filter;
        // The selected spinner label picks the numeric status filter sent with the request, e.g.
        // "Pagos" sends 2 and "Perdidos" sends -1; any label not listed sends 10.
        switch ((String) spStatusChoices.getSelectedItem()) {
            case "Pagos":
                filter = 2;
                break;
            case "Ganhadores":
                filter = 1;
                break;
            case "Não apurados":
                filter = 0;
                break;
            case "Perdidos":
                filter = -1;
                break;
            case "Cancelados":
                filter = -2;
                break;
            default:
                filter = 10;
                break;
        }

        // Example: the first call asks for index 0 with count 20; after 20 tickets arrive, the
        // next asks for index 20 with count 10.
        int startingIndex = adapter != null ? list.size() : 0;
        int count = list.size() == 0 ? 20 : 10;

        request = (StringRequest) transactionHelper.getOnlineTickets(getContext(), startingIndex, count, filter, result -> {
            // Cleared first, whatever the result, so the next scroll or filter change can request
            // again.
            request = null;
            adapter.setShowLoading(false);
            if (result.Success) {
                MultiItemsReturn mir = (MultiItemsReturn)result.Data;

                totalTickets = mir.TotalItems;

                if (totalTickets == 0) {
                    tvNoItems.setVisibility(View.VISIBLE);
                }

                // If the items fail to parse, the list keeps what it had and only the stack trace
                // is printed; the empty-list check below still runs.
                try {
                    list.addAll(Betslip.arrayFromJson(mir.ItemsRaw));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (list.size() == 0) {
                    tvNoItems.setVisibility(View.VISIBLE);
                }

                adapter.notifyDataSetChanged();
            } else {
                // On failure Data carries the message text and the list is left unchanged.
                Globals.showMessage(getContext(), (String)result.Data);
            }
        });
    }

    @Override
    public void onResume() {

        super.onResume();
        // Each resume asks for a page starting at the current list size, so a returning user gets
        // the next page appended rather than a reload.
        update();
    }

    public void setListener(com.lanvitix.jb_clube.FragmentOnlineTickets.FragmentOnlineInterface listener) {
        this.listener = listener;
    }

    public interface FragmentWinnersItemClick {
        void onClick(Betslip betslip);
    }

    /**
     * Adapter over the outer list; while loading it shows one extra row holding a single shared
     * ProgressBar.
     */
    class FragmentOnlineTicketsAdapter extends BaseAdapter {

        boolean showLoading = false;
        ProgressBar pb = new ProgressBar(getActivity());

        FragmentWinnersItemClick listener;

        void setShowLoading(boolean b) {
            showLoading = b;
            notifyDataSetChanged();
        }

        public void setListener(FragmentWinnersItemClick listener) {
            this.listener = listener;
        }

        @Override
        public int getCount() {
            // One extra row while showLoading is true, e.g. 20 tickets give 21 rows.
            return list.size() + (showLoading ? 1 : 0);
        }

        @Override
        public Betslip getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled ProgressBar cannot hold the ticket layout, so a fresh row is inflated in
            // that case too.
            if (convertView == null || convertView instanceof ProgressBar) {
                convertView = View.inflate(getContext(), R.layout.winner_ticket, null);
            }

            if (position < list.size()) {
                Betslip betslip = getItem(position);

                TextView tv = convertView.findViewById(R.id.textView17);
                // The text is HTML: the bold tag opened here closes after the date line, and the
                // first raffle's name is added only when the ticket has raffles.
                String text = "<b>Bilhete " + betslip.Id + "<br/>";

                if (betslip.Raffles.isEmpty())
                    text += "<b>" + Globals.dateToString(betslip.mDate, "dd/MM/yyyy") + "</b><br/>";
                else
                    text += Globals.dateToString(betslip.mDate, "dd/MM/yyyy") + " - " + betslip.Raffles.get(0).Name + "</b><br/>";

                text += "Valor: " + Globals.floatToCurrencyString(betslip.Amount) + "<br/>";

                text += betslip.getStatusStringFormatted();

                // A prize line is added only for paid or winning tickets.
                if (betslip.Status == Betslip.TicketStatus.PAID || betslip.Status == Betslip.TicketStatus.WIN) {
                    text += "<br/>Prêmio: " + Globals.floatToCurrencyString(betslip.Return);
                }

                tv.setText(Html.fromHtml(text));


                Button bt = convertView.findViewById(R.id.button17);
                bt.setEnabled(false);
                // The button is only an indicator: it is disabled in every case and shown only for
                // paid tickets.
                if (betslip.Status == Betslip.TicketStatus.PAID) {
                    bt.setText(getString(R.string.pago));
                    bt.setEnabled(false);
                    bt.setVisibility(View.VISIBLE);
                } else {
                    bt.setVisibility(View.GONE);
                }
            } else {
                // Positions past the loaded tickets get the shared ProgressBar.
                return pb;
            }
            return convertView;
        }
    }
}
