/*
 * Shows the user's online tickets as an endlessly scrolling list filtered by a status spinner.
 * update is the one loader: it asks TransactionHelper for the next slice, starting at the current
 * list size, appends the parsed betslips and refreshes the adapter. The request field keeps one
 * fetch in flight at a time. Scrolling to the last loaded row, choosing a status and resuming the
 * fragment all call update, and a status change first cancels any pending request and empties the
 * list. The inner adapter adds a progress row while loading, and tapping a ticket opens it in a
 * PostTicketRegistrationDialog.
 */
package com.lanvitix.keno20;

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
import com.lanvitix.keno20.classes.Betslip;
import com.lanvitix.keno20.classes.PostTicketRegistrationDialog;
import com.lanvitix.keno20.classes.TransactionHelper;

import java.util.ArrayList;

import org.json.JSONException;

public class FragmentOnlineTickets extends MyFragment
{
    private FragmentOnlineTicketsAdapter adapter;

    /**
     * The pending fetch, or null; update returns early while it is set.
     */
    private StringRequest request;
    private final ArrayList<Betslip> list = new ArrayList<>();
    /**
     * Stays -1 until the first response, so the scroll listener cannot page before the server has
     * reported a total.
     */
    private int totalTickets = -1;

    private TextView tvNoItems;
    private Spinner spStatusChoices;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Reuses the view already inflated into MyFragment's field.
        if (mView == null)
            mView = inflater.inflate(R.layout.fragment_online_tickets, container, false);

        ListView listView = mView.findViewById(R.id.listView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) { }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                if (adapter != null)
                {
                    int count = list.size();
                    // Loads more when the last loaded row is visible and the total is not yet
                    // reached. With 20 of 45 loaded and rows 12..19 on screen, 12 + 8 = 20, so the
                    // next 10 are requested.
                    if (count > 0 && count < totalTickets && firstVisibleItem + visibleItemCount == count)
                    {
                        update();
                    }
                }
            }
        });
        listView.setOnItemClickListener((parent, view, position, id) ->
        {
            // Taps on the trailing progress row are ignored.
            if (position < list.size()) showTicket(list.get(position));
        });

        spStatusChoices = mView.findViewById(R.id.spinner);
        spStatusChoices.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // A status change restarts from an empty list. A request still in flight for the
                // previous filter is cancelled so the new filter is fetched at once.
                if (request != null)
                {
                    request.cancel();
                    request = null;
                }
                list.clear();
                update();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        tvNoItems = mView.findViewById(R.id.tvNoItems);
        tvNoItems.setVisibility(View.GONE);

        adapter = new FragmentOnlineTicketsAdapter();
        listView.setAdapter(adapter);

        return mView;
    }

    private void showTicket(Betslip betslip)
    {
        if (getActivity() == null) return;

        PostTicketRegistrationDialog dialog = PostTicketRegistrationDialog.create();
        dialog.setBetslip(betslip);
        dialog.setCancelable(false);
        // Shown through the child fragment manager, so the dialog is tied to this fragment.
        dialog.show(getChildFragmentManager(), "fragment_post_registration");
        dialog.setOnDismissListener(dialog1 -> dialog.dismiss());
    }

    private void update()
    {
        if (request != null) return;

        tvNoItems.setVisibility(View.GONE);
        adapter.setShowLoading(true);

        // The label text selects the status code; any label not listed keeps 10.
        int statusChoice = 10;
        switch ((String) spStatusChoices.getSelectedItem())
        {
            case "Cancelados": statusChoice = -2; break;
            case "Perdidos": statusChoice = -1; break;
            case "N\u00e3o apurados": statusChoice = 0; break;
            case "Ganhadores": statusChoice = 1; break;
            case "Pagos": statusChoice = 2; break;
        }

        // Skip equals the number of tickets already held, so each call continues where the list
        // ends.
        int skip = (adapter != null) ? list.size() : 0;
        // An empty list fetches a first page of 20; later pages fetch 10.
        int take = (list.size() == 0) ? 20 : 10;
        request = (StringRequest) new TransactionHelper().getOnlineTickets(getContext(), skip, take, statusChoice, result ->
        {
            // Cleared first so that a later update can start a new fetch.
            request = null;
            adapter.setShowLoading(false);
            if (result.Success)
            {
                MultiItemsReturn returnInfo = (MultiItemsReturn) result.Data;
                totalTickets = returnInfo.TotalItems;

                if (totalTickets == 0)
                {
                    tvNoItems.setVisibility(View.VISIBLE);
                }

                try
                {
                    // On a JSON error the list stays as it was and only the stack trace is
                    // printed.
                    list.addAll(Betslip.arrayFromJson(returnInfo.ItemsRaw));
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                // Shown when nothing was loaded, even if the server total was non-zero.
                if (list.size() == 0)
                {
                    tvNoItems.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
            }
            else
            {
                // On failure Data holds a message string, which is shown to the user.
                Globals.showMessage(getContext(), (String) result.Data);
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The list is not cleared here, so resuming fetches from the current size and appends the
        // next slice.
        update();
    }

    private com.lanvitix.jb_clube.FragmentOnlineTickets.FragmentOnlineInterface listener;
    public void setListener(com.lanvitix.jb_clube.FragmentOnlineTickets.FragmentOnlineInterface listener)
    {
        this.listener = listener;
    }

    public interface FragmentWinnersItemClick
    {
        void onClick(Betslip item);
    }

    /**
     * Rows mirror list; while showLoading is set, one extra row at the end holds a progress
     * indicator.
     */
    class FragmentOnlineTicketsAdapter extends BaseAdapter
    {
        boolean showLoading = false;
        void setShowLoading(boolean showLoading)
        {
            this.showLoading = showLoading;
            notifyDataSetChanged();
        }

        FragmentWinnersItemClick listener;
        public void setListener(FragmentWinnersItemClick listener)
        {
            this.listener = listener;
        }

        /**
         * One ProgressBar instance is reused for the loading row.
         */
        ProgressBar loadingView = new ProgressBar(getActivity());
        @Override
        public int getCount()
        {
            return list.size() + (showLoading ? 1 : 0);
        }

        @Override
        public Betslip getItem(int position)
        {
            // Valid only for positions below list.size(); the extra loading row has no item.
            return list.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A recycled progress row cannot hold ticket content, so the ticket layout is inflated
            // in its place.
            if (convertView == null || convertView instanceof ProgressBar)
            {
                convertView = View.inflate(getContext(), R.layout.winner_ticket, null);
            }

            if (position < list.size())
            {
                Betslip item = getItem(position);
                TextView textView = convertView.findViewById(R.id.textView17);

                // The bold tag opened here closes at the end of the date line.
                String content = "<b>Bilhete " + item.Id + "<br/>";
                if (item.Raffles.isEmpty())
                {
                    content += "<b>" + Globals.dateToString(item.mDate, "dd/MM/yyyy") + "</b><br/>";
                }
                else
                {
                    content += Globals.dateToString(item.mDate, "dd/MM/yyyy") + " - " + item.Raffles.get(0).Name + "</b><br/>";
                }
                content += "Valor: " + Globals.floatToCurrencyString(item.Amount) + "<br/>";
                content += item.getStatusStringFormatted();

                // The return value is listed only for won or paid tickets.
                if (item.Status == Betslip.TicketStatus.PAID || item.Status == Betslip.TicketStatus.WIN)
                {
                    content += "<br/>Pr\u00eamio: " + Globals.floatToCurrencyString(item.Return);
                }

                textView.setText(Html.fromHtml(content));

                //region Button
                Button bt = convertView.findViewById(R.id.button17);
                // The button is always disabled; it appears, labelled as paid, only for paid
                // tickets.
                bt.setEnabled(false);
                if (item.Status == Betslip.TicketStatus.PAID)
                {
                    bt.setText(getString(R.string.pago));
                    bt.setEnabled(false);
                    bt.setVisibility(View.VISIBLE);
                }
                else
                {
                    bt.setVisibility(View.GONE);
                }
                //endregion
            }
            else
            {
                // Any position past the tickets is the loading row.
                convertView = loadingView;
            }

            return convertView;
        }
    }
}
