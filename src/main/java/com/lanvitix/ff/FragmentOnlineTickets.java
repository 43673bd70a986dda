/*
 * Shows the user's online tickets as a paged list that a status spinner filters, and opens a
 * dialog with a ticket's details when a row is tapped. update() is the only loader. It maps the
 * spinner label to a status code, asks TransactionHelper for the next slice starting at the
 * current list size, and appends the parsed Betslips to the shared list that the inner adapter
 * draws. Loading starts from onResume, from a spinner change (which first cancels the pending
 * request and clears the list) and from scrolling to the last loaded row. While a request is
 * pending, the adapter adds a trailing progress row.
 */
package com.lanvitix.ff;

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
import com.lanvitix.ff.classes.Betslip;
import com.lanvitix.ff.classes.PostTicketRegistrationDialog;
import com.lanvitix.ff.classes.TransactionHelper;
import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.MultiItemsReturn;
import com.lanvitix.jb_clube.classes.MyFragment;

import java.util.ArrayList;

import org.json.JSONException;

public class FragmentOnlineTickets extends MyFragment {
    private StringRequest request;
    /**
     * Backing store for the adapter, appended to page by page; its size is also the offset of the
     * next request.
     */
    private final ArrayList<Betslip> list=new ArrayList<>();
    private FragmentOnlineInterface listener;
    private FragmentOnlineTicketsAdapter adapter;
    private Spinner spStatusChoices;
    private TextView tvNoItems;

    /**
     * Total reported by the last response. It is -1 until the first response arrives, which keeps
     * the scroll listener from paging before the server total is known.
     */
    private int totalTickets=-1;

    public FragmentOnlineTickets() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An already inflated mView is reused, while the listeners and a new adapter are attached
        // again on every call.
        if (mView==null)
            mView = inflater.inflate(R.layout.fragment_online_tickets, container, false);
        final View v = mView;

        ListView lv = v.findViewById(R.id.listView);
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (adapter!=null) {
                    int sz=list.size();
                    // There is nothing to page when the list is empty (the first load comes from
                    // onResume or the spinner) or when it already holds every ticket. Because
                    // totalTickets starts at -1, any non-empty list also returns here until a
                    // response has set the total.
                    if (sz<=0 || sz>=totalTickets)
                        return;
                    // load the next page once the last loaded item becomes visible
                    if (firstVisibleItem + visibleItemCount == sz) {
                        // For example, with 20 tickets loaded and rows 15 to 19 visible, 15 + 5 ==
                        // 20 and the next page is requested; update() drops the call if one is
                        // already in flight.
                        update();
                    }
                }
            }
        });
        lv.setOnItemClickListener((parent, v1, position, id) -> {
            // The trailing progress row has position == list.size(), so this guard keeps taps on
            // it from indexing past the list.
            if (position<list.size())
                showTicket(list.get(position));
        });
        spStatusChoices = v.findViewById(R.id.spinner);
        spStatusChoices.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // Cancelling keeps the old filter's page from being appended after the clear.
                // Clearing resets the offset to 0, so the new filter loads from its first page.
                if (request!=null) {
                    request.cancel();
                    request = null;
                }
                list.clear();
                update();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        tvNoItems = v.findViewById(R.id.tvNoItems);
        tvNoItems.setVisibility(View.GONE);

        adapter = new FragmentOnlineTicketsAdapter();
        lv.setAdapter(adapter);

        return v;
    }

    /**
     * Opens a non-cancelable dialog for the ticket as a child fragment, and does nothing when the
     * fragment has no activity.
     */
    private void showTicket(Betslip ticket) {
        if (getActivity()==null)
            return;
        PostTicketRegistrationDialog dlg = PostTicketRegistrationDialog.create();
        dlg.setBetslip(ticket);
        dlg.setCancelable(false);
        dlg.show(getChildFragmentManager(), "fragment_post_registration");
        dlg.setOnDismissListener(dialog -> dlg.dismiss());
    }

    private void update() {
        // Only one request runs at a time; scroll events that arrive meanwhile are dropped rather
        // than queued. A spinner change cancels the pending request before calling here.
        if (request!=null)
            return;

        tvNoItems.setVisibility(View.GONE);

        adapter.setShowLoading(true);

        String txtStatus = (String) spStatusChoices.getSelectedItem();
        int status;
        switch (txtStatus) {
            case "Pagos":
                status = 2;
                break;
            case "Ganhadores":
                status = 1;
                break;
            case "Perdidos":
                status = -1;
                break;
            case "N\u00e3o apurados":
                status = 0;
                break;
            case "Cancelados":
                status = -2;
                break;
            case "Todos":
            default:
                status = 10;
                break;
        }

        TransactionHelper th = new TransactionHelper();
        // The offset is the number of tickets already loaded, and the first page fetches 20 while
        // later pages fetch 10. An empty list asks for offset 0, count 20; after those 20 arrive,
        // the next call asks for offset 20, count 10.
        int offset = adapter != null ? list.size() : 0;
        int count = list.size()==0 ? 20:10;
        request = (StringRequest) th.getOnlineTickets(getContext(), offset, count, status, 9, result -> {
            // Clearing the handle first reopens update() for the next page, whether or not this
            // response succeeded.
            request = null;
            adapter.setShowLoading(false);
            if (result.Success) {
                MultiItemsReturn rslt = (MultiItemsReturn) result.Data;
                // The total is stored before parsing, so it changes even when the items fail to
                // parse and the list stays as it was.
                totalTickets = rslt.TotalItems;
                if (totalTickets==0)
                    tvNoItems.setVisibility(View.VISIBLE);
                try {
                    list.addAll(Betslip.arrayFromJson(rslt.ItemsRaw));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The empty label appears either when the server reports no tickets or when
                // nothing could be added to the list.
                if (list.size()==0)
                    tvNoItems.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            } else {
                // On failure, Data carries the message text shown to the user, and the list keeps
                // what it already had.
                Globals.showMessage(getContext(), (String) result.Data);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume and does nothing while a request is pending. Tickets already in the
        // list are kept, so this call requests the page after them.
        update();
    }

    public void setListener(FragmentOnlineInterface listener) {
        this.listener = listener;
    }

    public interface FragmentOnlineInterface {
        void onTicketRepeat(Object bet);
    }

    class FragmentOnlineTicketsAdapter extends BaseAdapter {

        FragmentWinnersItemClick listener;
        boolean showLoading = false;
        /**
         * A single progress bar instance, returned for the trailing loading row.
         */
        ProgressBar pb = new ProgressBar(getActivity());

        void setShowLoading(boolean val) {
            showLoading = val;
            notifyDataSetChanged();
        }

        public void setListener(FragmentWinnersItemClick listener) {
            this.listener = listener;
        }

        @Override
        public int getCount() {
            // Adds one extra row while loading: 20 tickets and a pending request give 21 rows.
            return FragmentOnlineTickets.this.list.size()+(showLoading ? 1:0);
        }

        @Override
        public Betslip getItem(int position) {
            return FragmentOnlineTickets.this.list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            View iv;
            // A recycled view may be the shared progress bar from the loading row, which lacks the
            // ticket layout, so a fresh row is inflated in that case.
            if (view==null || view instanceof ProgressBar)
                iv = View.inflate(getContext(), R.layout.winner_ticket, null);
            else
                iv = view;

            if (position<FragmentOnlineTickets.this.list.size()) {
                Betslip ticket = getItem(position);
                // Instant tickets that carry a nested Instant betslip are displayed through that
                // inner betslip.
                if (ticket.IsInstant && ticket.Instant!=null)
                    ticket = ticket.Instant;
                TextView tvTicket = iv.findViewById(R.id.textView17);
                String txt = "<b>Bilhete " + ticket.Id + "<br/>";
                // Only the first raffle's name is shown.
                txt += Globals.dateToString(ticket.mDate, "dd/MM/yyyy") + " - " + ticket.Raffles.get(0).Name + "</b><br/>";
                txt += "Valor: " + Globals.floatToCurrencyString(ticket.Amount) + "<br/>";
                txt += ticket.getStatusStringFormatted();
                // The prize line appears only for paid or winning tickets.
                if (ticket.Status == Betslip.TicketStatus.PAID || ticket.Status == Betslip.TicketStatus.WIN) {
                    txt += "<br/>Pr\u00eamio: " + Globals.floatToCurrencyString(ticket.Return);
                }
                tvTicket.setText(Html.fromHtml(txt));

                final Button b = iv.findViewById(R.id.button17);
                // The button only carries information: it stays disabled and is shown just for
                // paid tickets.
                b.setEnabled(false);
                if (ticket.Status == Betslip.TicketStatus.PAID) {
                    b.setText(getString(R.string.pago));
                    b.setEnabled(false);
                    b.setVisibility(View.VISIBLE);
                } else
                    b.setVisibility(View.GONE);
            } else {
                // trailing row shown while the next page is loading
                iv = pb;
            }
            return iv;
        }
    }

    public interface FragmentWinnersItemClick {
        void onClick(Betslip bet);
    }
}
