/*
 * Shows a paged list of the user's online betslips, filtered by the status picked in a spinner.
 * update() asks TransactionHelper for one page and appends it to the shared list that the inner
 * adapter reads. The scroll listener asks for the next page when the last loaded row comes into
 * view. A spinner change clears the list and cancels any pending request before fetching again. A
 * non-null request marks a fetch in flight. While it runs, the adapter adds a trailing progress
 * row, and tapping a ticket row opens it in a PostTicketRegistrationDialog.
 */
package com.lanvitix.lotinha;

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
import com.lanvitix.lotinha.classes.Betslip;
import com.lanvitix.lotinha.classes.PostTicketRegistrationDialog;
import com.lanvitix.lotinha.classes.TransactionHelper;

import java.util.ArrayList;

import org.json.JSONException;

public class FragmentOnlineTickets extends MyFragment {

    private final ArrayList<Betslip> list = new ArrayList<>();
    private Spinner spStatusChoices;
    private TextView tvNoItems;
    private FragmentOnlineTicketsAdapter adapter;
    /**
     * Stays -1 until the first reply arrives, so the check count < totalTickets in onScroll is
     * false and no paging happens before then.
     */
    private int totalTickets = -1;
    /**
     * Non-null while a fetch is pending, which makes update() return early. It is cleared in the
     * reply callback or when the spinner changes.
     */
    private StringRequest request;
    private com.lanvitix.jb_clube.FragmentOnlineTickets.FragmentOnlineInterface listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null)
            mView = inflater.inflate(R.layout.fragment_online_tickets, container, false);

        ListView lv = mView.findViewById(R.id.listView);

        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (adapter != null) {
                    int count = list.size();
                    // Paging happens only when some rows are loaded and the server reported more
                    // than that.
                    boolean needsToShow = (count > 0 && count < totalTickets);
                    if (needsToShow) {
                        int lastIndex = firstVisibleItem + visibleItemCount;
                        // For example, with 20 rows loaded, totalTickets 45, first visible 12 and
                        // 8 visible, lastIndex is 20, so update() asks for 10 more starting at 20.
                        if (lastIndex == count)
                            update();
                    }
                }
            }
        });

        // The position indexes the list directly; taps on the trailing loading row are ignored.
        lv.setOnItemClickListener((adapterView, view, i, l) -> {
            if (i < list.size())
                showTicket(list.get(i));
        });

        spStatusChoices = mView.findViewById(R.id.spinner);
        spStatusChoices.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Clearing first makes update() restart at offset 0 with a first-page size of 20.
                // The pending request is cancelled so update() is not blocked by it and its late
                // reply cannot append tickets of the old status.
                list.clear();
                if (request != null) {
                    request.cancel();
                    request = null;
                }
                update();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        tvNoItems = mView.findViewById(R.id.tvNoItems);
        tvNoItems.setVisibility(View.GONE);

        adapter = new FragmentOnlineTicketsAdapter();

        lv.setAdapter(adapter);

        return mView;
    }

    private void showTicket(Betslip betslip) {
        // Does nothing while the fragment is detached from its activity.
        if (getActivity() == null)
            return;

        PostTicketRegistrationDialog d = PostTicketRegistrationDialog.create();
        d.setBetslip(betslip);
        d.setCancelable(false);
        d.show(getChildFragmentManager(), "fragment_post_registration");

        d.setOnDismissListener(dialog -> d.dismiss());
    }

    private void update() {
        if (request != null)
            return;

        tvNoItems.setVisibility(View.GONE);
        // Shows the trailing progress row until the reply arrives.
        adapter.setShowLoading(true);

        // código de status enviado na consulta
        int status = 10;
        // Maps the selected spinner label to the numeric status sent with the query, for example
        // "Perdidos" gives -1. Any label not listed gives 10.
        switch ((String) spStatusChoices.getSelectedItem()) {
            case "Não apurados":
                status = 0;
                break;
            case "Perdidos":
                status = -1;
                break;
            case "Ganhadores":
                status = 1;
                break;
            case "Cancelados":
                status = -2;
                break;
            case "Pagos":
                status = 2;
                break;
            default:
                status = 10;
                break;
        }

        int count;

        // The offset is the number of tickets already loaded. An empty list asks for 20 and later
        // pages ask for 10, so the third call starts at 30.
        int start = 0;
        if (adapter != null)
            start = list.size();
        count = (list.size() == 0) ? 20 : 10;

        request = (StringRequest) new TransactionHelper().getOnlineTickets(getContext(), start, count, status, result -> {
            // Cleared first so later scrolls or spinner changes can fetch again. The progress row
            // is hidden on failure too.
            request = null;
            adapter.setShowLoading(false);

            // On failure, Data holds a message string, which is shown to the user.
            if (result.Success) {
                MultiItemsReturn mir = (MultiItemsReturn) result.Data;
                totalTickets = mir.TotalItems;
                // The empty label is shown when the server reports no tickets, or when the list is
                // still empty after parsing.
                if (totalTickets == 0)
                    tvNoItems.setVisibility(View.VISIBLE);

                try {
                    ArrayList<Betslip> newList = Betslip.arrayFromJson(mir.ItemsRaw);
                    list.addAll(newList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (list.size() == 0)
                    tvNoItems.setVisibility(View.VISIBLE);

                adapter.notifyDataSetChanged();
            } else
                Globals.showMessage(getContext(), (String) result.Data);
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetches again on every resume, appending from the current list size, unless a fetch is
        // already pending.
        update();
    }

    public void setListener(com.lanvitix.jb_clube.FragmentOnlineTickets.FragmentOnlineInterface listener) {
        this.listener = listener;
    }

    public interface FragmentWinnersItemClick {
        void onClick(Betslip betslip);
    }

    /**
     * Reads the fragment's list directly. Its rows are the tickets plus one progress row while
     * loading.
     */
    class FragmentOnlineTicketsAdapter extends BaseAdapter {

        boolean showLoading = false;
        /**
         * One ProgressBar instance serves as the loading row each time it is shown.
         */
        ProgressBar pb = new ProgressBar(getActivity());
        FragmentWinnersItemClick listener;

        void setShowLoading(boolean showLoading) {
            this.showLoading = showLoading;
            notifyDataSetChanged();
        }

        public void setListener(FragmentWinnersItemClick listener) {
            this.listener = listener;
        }

        @Override
        public int getCount() {
            return list.size() + ((showLoading) ? 1 : 0);
        }

        @Override
        public Betslip getItem(int index) {
            return list.get(index);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int index, View view, ViewGroup viewGroup) {
            // A recycled ProgressBar has no ticket layout, so a fresh row is inflated in its
            // place.
            if (view == null || view instanceof ProgressBar)
                view = View.inflate(getContext(), R.layout.winner_ticket, null);

            if (index >= list.size())
                return pb;

            Betslip item = getItem(index);

            TextView tv = view.findViewById(R.id.textView17);

            // Builds HTML with the ticket id and date in bold, the first raffle name if there is
            // one, the amount and the formatted status. The prize is added only for PAID or WIN
            // tickets.
            String text = "<b>Bilhete " + item.Id + "<br/>";
            if (item.Raffles.isEmpty()) {
                text += "<b>" + Globals.dateToString(item.mDate, "dd/MM/yyyy") + "</b><br/>";
            } else {
                text += Globals.dateToString(item.mDate, "dd/MM/yyyy") + " - " + item.Raffles.get(0).Name + "</b><br/>";

            }
            text += "Valor: " + Globals.floatToCurrencyString(item.Amount) + "<br/>";

            String gonner = text + item.getStatusStringFormatted();

            if (item.Status == Betslip.TicketStatus.PAID || item.Status == Betslip.TicketStatus.WIN)
                gonner += "<br/>Prêmio: " + Globals.floatToCurrencyString(item.Return);

            tv.setText(Html.fromHtml(gonner));

            Button btView = view.findViewById(R.id.button17);
            btView.setEnabled(false);

            // The button is shown only for PAID tickets, as a disabled "paid" label.
            if (item.Status == Betslip.TicketStatus.PAID) {
                btView.setText(getString(R.string.pago));
                btView.setEnabled(false);

                btView.setVisibility(View.VISIBLE);
            } else
                btView.setVisibility(View.GONE);

            return view;
        }
    }
}
