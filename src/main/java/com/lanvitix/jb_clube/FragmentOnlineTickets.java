/*
 * Lists the user's online tickets page by page, filtered by a status spinner. While a page loads,
 * a progress row appears at the end of the list. update requests the next page through
 * TransactionHelper, using the number of loaded tickets as the offset. It appends the parsed
 * Betslips to list and records the server's total. onResume, a spinner selection and scrolling to
 * the last loaded row all call update. The request field allows one fetch at a time, and tapping a
 * loaded row opens it in PostTicketRegistrationDialog.
 */
package com.lanvitix.jb_clube;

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
import com.lanvitix.jb_clube.classes.Betslip;
import com.lanvitix.jb_clube.classes.MultiItemsReturn;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.jb_clube.classes.PostTicketRegistrationDialog;
import com.lanvitix.jb_clube.classes.TransactionHelper;

import java.util.ArrayList;

import org.json.JSONException;

public class FragmentOnlineTickets extends MyFragment {

    /**
     * Created in onCreateView; update and the scroll listener both use it.
     */
    private FragmentOnlineTicketsAdapter adapter;

    private Spinner spStatusChoices;

    /**
     * Reads the fragment's list directly. Its row count is the list size plus one while loading.
     */
    class FragmentOnlineTicketsAdapter extends BaseAdapter {

        FragmentWinnersItemClick listener;

        boolean showLoading = false;

        /**
         * A single ProgressBar is created with the adapter and returned as the final row while a
         * page loads.
         */
        ProgressBar pb = new ProgressBar(getActivity());

        /**
         * Notifies the list so the extra row appears or disappears straight away.
         */
        void setShowLoading(boolean b) {
            showLoading = b;
            notifyDataSetChanged();
        }

        public void setListener(FragmentWinnersItemClick l) {
            listener = l;
        }

        @Override
        public int getCount() {
            // For example, 20 tickets loaded with a page pending gives 21 rows, and the last row
            // is pb.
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

            // The progress row can come back as convertView but has no ticket layout, so a fresh
            // row is inflated instead.
            if (convertView == null || convertView instanceof ProgressBar)
                convertView = View.inflate(getContext(), R.layout.winner_ticket, null);

            if (position < list.size()) {
                Betslip b = getItem(position);

                // For instant tickets that carry an Instant betslip, the row shows that betslip's
                // fields.
                if (b.IsInstant && b.Instant != null) {
                    b = b.Instant;
                }

                TextView tvTicket = convertView.findViewById(R.id.textView17);
                String text = "<b>" + "Bilhete " + b.Id + "<br/>";
                // The bold tag opened in the header closes after the date line. When the ticket
                // has raffles, the first raffle's name follows the date.
                if (b.Raffles.isEmpty()) {
                    text += "<b>" + Globals.dateToString(b.mDate, "dd/MM/yyyy") + "</b><br/>";
                } else {
                    text += Globals.dateToString(b.mDate, "dd/MM/yyyy") + " - " + b.Raffles.get(0).Name + "</b><br/>";
                }
                text += "Valor: " + Globals.floatToCurrencyString(b.Amount) + "<br/>";
                text += b.getStatusStringFormatted();

                // The prize line appears only for PAID or WIN tickets.
                if (b.Status == Betslip.TicketStatus.PAID || b.Status == Betslip.TicketStatus.WIN) {
                    text += "<br/>Prêmio: " + Globals.floatToCurrencyString(b.Return);
                }

                tvTicket.setText(Html.fromHtml(text));

                Button bt = convertView.findViewById(R.id.button17);
                // The button is always disabled. It shows the "pago" label only for paid tickets
                // and is hidden otherwise, because rows are recycled.
                bt.setEnabled(false);

                if (b.Status == Betslip.TicketStatus.PAID) {
                    bt.setText(getString(R.string.pago));
                    bt.setEnabled(false);
                    bt.setVisibility(View.VISIBLE);
                } else {
                    bt.setVisibility(View.GONE);
                }

                return convertView;
            }

            // the extra row past the loaded tickets is the loading indicator
            return pb;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_online_tickets, container,
                    false);
        }

        ListView list = mView.findViewById(R.id.listView);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads more when the last loaded row comes into view and fewer than totalTickets
                // are loaded. For example, with 20 loaded, a total of 35, first visible row 12 and
                // 8 rows visible, 12 + 8 = 20, so the next page starts at offset 20. While
                // totalTickets is -1, this never fires.
                if (adapter != null) {
                    int size = FragmentOnlineTickets.this.list.size();
                    if (size > 0 && size < totalTickets) {
                        if (firstVisibleItem + visibleItemCount == size) {
                            update();
                        }
                    }
                }
            }
        });

        list.setOnItemClickListener((parent, view, position, id) -> {
            // The extra row past the loaded tickets is the loading indicator.
            if (position >= FragmentOnlineTickets.this.list.size())
                return;
            Betslip blp = FragmentOnlineTickets.this.list.get(position);
            showTicket(blp);
        });

        spStatusChoices = mView.findViewById(R.id.spinner);
        spStatusChoices.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A new status filter drops any pending page and resets the list so the next load
                // starts at offset 0.
                if (request != null) {
                    request.cancel();
                    request = null;
                }
                FragmentOnlineTickets.this.list.clear();
                FragmentOnlineTickets.this.update();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Stays hidden until a response reports no tickets.
        tvNoItems = mView.findViewById(R.id.tvNoItems);
        tvNoItems.setVisibility(View.GONE);

        adapter = new FragmentOnlineTicketsAdapter();
        list.setAdapter(adapter);

        return mView;
    }

    /**
     * Does nothing once the fragment is detached. The dialog cannot be cancelled and is shown in
     * the child fragment manager.
     */
    private void showTicket(Betslip b) {
        if (getActivity() == null)
            return;
        PostTicketRegistrationDialog df = PostTicketRegistrationDialog.create();
        df.setBetslip(b);
        df.setCancelable(false);
        df.show(getChildFragmentManager(), "fragment_post_registration");
        df.setOnDismissListener(v -> df.dismiss());
    }

    private final ArrayList<Betslip> list = new ArrayList<>();

    /**
     * Stays -1 until the first response, which keeps scroll paging off until then.
     */
    private int totalTickets = -1;

    private TextView tvNoItems;

    /**
     * Non-null while a page is in flight; update returns early during that time.
     */
    private StringRequest request;

    private void update() {

        if (request != null)
            return;

        tvNoItems.setVisibility(View.GONE);

        adapter.setShowLoading(true);

        // 10 is sent when the selected label matches no case. For example, "Pagos" sends 2.
        int status = 10;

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
            case "Pagos":
                status = 2;
                break;
            case "Cancelados":
                status = -2;
                break;
        }

        // Offset is the number of tickets already loaded.
        int offset = adapter != null ? list.size() : 0;
        // The first page asks for 20 and later pages ask for 10, so offsets run 0, 20, 30, 40.
        int limit = list.size() == 0 ? 20 : 10;

        TransactionHelper helper = new TransactionHelper();
        request = (StringRequest) helper.getOnlineTickets(getContext(), offset, limit, status, 1, result -> {
            // Cleared first, even on failure, so the next update can start.
            request = null;

            adapter.setShowLoading(false);

            // On failure, Data holds the message to show.
            if (!result.Success) {
                Globals.showMessage(getContext(), (String) result.Data);
                return;
            }

            MultiItemsReturn mir = (MultiItemsReturn) result.Data;
            // The server's total controls when scroll paging stops.
            totalTickets = mir.TotalItems;

            if (totalTickets == 0) {
                tvNoItems.setVisibility(View.VISIBLE);
            }

            try {
                // A parse error leaves the list unchanged, but the list is still refreshed below.
                list.addAll(Betslip.arrayFromJson(mir.ItemsRaw));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Also covers a non-zero total whose items failed to parse when nothing was loaded
            // before.
            if (list.size() == 0) {
                tvNoItems.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Since the list is not cleared here, each resume loads the next page at the current
        // offset.
        this.update();
    }

    public interface FragmentWinnersItemClick {
        void onClick(Betslip b);
    }

    private FragmentOnlineInterface listener;

    public interface FragmentOnlineInterface {
        void onTicketRepeat(Object o);
    }

    public void setListener(FragmentOnlineInterface listener) {
        this.listener = listener;
    }

}
