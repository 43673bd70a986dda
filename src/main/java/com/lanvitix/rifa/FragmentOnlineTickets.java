/*
 * Shows online raffle tickets in a paged list that is filtered by a status spinner, and opens a
 * ticket dialog when a row is tapped. update fetches the next page through TransactionHelper and
 * appends it to the shared list. The inner adapter renders that list plus an optional trailing
 * progress row. The pending request field serializes loading, so further update calls return at
 * once while it is set. Scrolling to the end of the loaded rows, changing the spinner and resuming
 * the fragment all lead into update.
 */
package com.lanvitix.rifa;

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
import com.lanvitix.rifa.classes.Betslip;
import com.lanvitix.rifa.classes.PostTicketRegistrationDialog;
import com.lanvitix.rifa.classes.TransactionHelper;

import java.util.ArrayList;

import org.json.JSONException;

public class FragmentOnlineTickets extends MyFragment {
	private com.lanvitix.jb_clube.FragmentOnlineTickets.FragmentOnlineInterface	listener;

	/**
	 * Loaded tickets in server order; each page is appended, and only a spinner change clears the
	 * list.
	 */
	private final ArrayList<Betslip> list = new ArrayList<>();
	private ListView listView;
	private FragmentOnlineTicketsAdapter adapter;
	/**
	 * Pending page request, or null when idle; update uses it as a lock and the reply callback
	 * clears it.
	 */
	private StringRequest request;
	private TextView tvNoItems;
	private Spinner spStatusChoices;
	/**
	 * Total count the server reports for the current filter; it stays -1 until the first reply,
	 * which keeps scroll paging off until then.
	 */
	private int totalTickets = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// The inflated view is reused when the view is recreated, so listeners and a new adapter
		// are attached to the same widgets each time.
		if(mView==null)mView = inflater.inflate(R.layout.fragment_online_tickets, container, false);

		listView = mView.findViewById(R.id.listView);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
				if(adapter != null){
					int listCount = list.size();
					// Loads the next page when the last loaded row is visible and fewer rows are
					// loaded than the server total. Example: with 20 of 35 loaded and rows 12 to
					// 19 visible, 12 + 8 = 20, so update runs; while the progress row shows, the
					// request guard stops repeats.
					if(listCount > 0 && listCount < totalTickets && (firstVisibleItem + visibleItemCount == listCount)){
						update();
					}
				}
			}
		});

		listView.setOnItemClickListener((parent, view, position, id) -> {
			// Positions past the loaded rows belong to the progress row, so taps there are
			// ignored.
			if(position >= list.size()) return;
			Betslip betslip = list.get(position);
			showTicket(betslip);
		});

		spStatusChoices = mView.findViewById(R.id.spinner);
		spStatusChoices.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// A new filter drops any page in flight and restarts from offset zero, so rows
				// from the old filter are never appended.
				if(request != null){
					request.cancel();
					request = null;
				}
				list.clear();
				update();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});

		tvNoItems = mView.findViewById(R.id.tvNoItems);
		tvNoItems.setVisibility(View.GONE);

		adapter = new FragmentOnlineTicketsAdapter();
		listView.setAdapter(adapter);

		return mView;
	}

	private void showTicket(Betslip betslip) {
		if(getActivity() == null) return;
		PostTicketRegistrationDialog ptrd = PostTicketRegistrationDialog.create();
		ptrd.setBetslip(betslip);
		// The dialog is not cancelable, so back presses and outside taps do not close it.
		ptrd.setCancelable(false);
		ptrd.show(getChildFragmentManager(), "fragment_post_registration");
		ptrd.setOnDismissListener(dialog -> ptrd.dismiss());
	}

	/**
	 * Renders one row per loaded ticket, plus one extra row holding a shared ProgressBar while
	 * showLoading is set.
	 */
	class FragmentOnlineTicketsAdapter extends BaseAdapter {
		boolean showLoading = false;
		ProgressBar progressBar;
		FragmentWinnersItemClick listener;

		FragmentOnlineTicketsAdapter(){
			progressBar = new android.widget.ProgressBar(getActivity());
		}
		void setShowLoading(boolean status){
			showLoading = status;
			notifyDataSetChanged();
		}
		public void setListener(FragmentWinnersItemClick _listener) {
			listener = _listener;
		}
		@Override
		public int getCount() {
			return list.size()+(showLoading?1:0);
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
			// A recycled view may be the ProgressBar from the loading row, which lacks the ticket
			// widgets, so it is replaced with a fresh ticket layout.
			if(convertView == null || convertView instanceof ProgressBar) convertView = View.inflate(getContext(), R.layout.winner_ticket, null);
			if(position<list.size()){
				Betslip betslip = getItem(position);

				TextView tv = convertView.findViewById(R.id.textView17);
				// Builds HTML with the bold ticket id, date and raffle name, then the amount and
				// formatted status; a prize line is added only for PAID or WIN.
				String text = String.format("<b>Bilhete %s<br/>", betslip.Id);
				text += String.format("%s - %s</b><br/>", Globals.dateToString(betslip.Date, "dd/MM/yyyy"), betslip.Raffle.Name);
				text += String.format("Valor: %s<br/>", Globals.floatToCurrencyString(betslip.Amount));
				text += betslip.getStatusStringFormatted();
				if(betslip.Status == Betslip.TicketStatus.PAID || betslip.Status == Betslip.TicketStatus.WIN){
					text += "<br/>Prêmio: " + Globals.floatToCurrencyString(betslip.Return);
				}
				tv.setText(Html.fromHtml(text));

				Button bt = convertView.findViewById(R.id.button17);
				bt.setEnabled(false);
				// show the "paid" label only for paid tickets
				if(betslip.Status == Betslip.TicketStatus.PAID){
					bt.setText(getString(R.string.pago));
					bt.setEnabled(false);
					bt.setVisibility(View.VISIBLE);
				}else{
					bt.setVisibility(View.GONE);
				}
			}else{
				// The only position at or past list.size() is the trailing loading row, which
				// exists only while showLoading is true.
				return progressBar;
			}
			return convertView;
		}
	}

	public interface FragmentWinnersItemClick{
		 void onClick(Betslip ticket);
	}

	private void update() {
		// Only one page request runs at a time; later calls are dropped, not queued.
		if(request != null) return;

		tvNoItems.setVisibility(View.GONE);

		adapter.setShowLoading(true);

		int status = 1;
		// Maps the spinner label to the status code sent to the server; for example "Pagos" sends
		// 2, and any label not listed sends 10.
		switch((String)spStatusChoices.getSelectedItem()){
			case "Não apurados":
				status = 0;
				break;
			case "Pagos":
				status = 2;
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
			default:
				status = 10;
				break;
		};

		// The offset is the count already loaded, and the page size is 20 for the first page and
		// 10 after; e.g. with 20 loaded, the next call asks for items 20 to 29.
		int from = adapter != null ? list.size() : 0;
		int total = list.size() == 0 ? 20 : 10; // first page is larger

		TransactionHelper transactionHelper = new TransactionHelper();
		request = (StringRequest) transactionHelper.getOnlineTickets(
				getContext(),
				from,
				total,
				status,
				replyObject -> {
					// The request is cleared first so the next update can run, even when this
					// reply failed.
					request = null;

					adapter.setShowLoading(false);
					if(replyObject.Success){
						MultiItemsReturn mir = (MultiItemsReturn) replyObject.Data;
						// Stores the server total for scroll paging and shows the empty text when
						// it is zero.
						if((totalTickets = mir.TotalItems) == 0){
							tvNoItems.setVisibility(View.VISIBLE);
						}

						try {
							// On a parse error this page is skipped and the list keeps its earlier
							// rows.
							list.addAll(Betslip.arrayFromJson(mir.ItemsRaw));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if(list.isEmpty()){
							tvNoItems.setVisibility(View.VISIBLE);
						}

						adapter.notifyDataSetChanged();
					}else{
						Globals.showMessage(getContext(), (String)replyObject.Data);
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loads on each resume; if a page is already pending, the guard in update makes this a
		// no-op.
		update();
	}

	public FragmentOnlineTickets() {
	}

	public void setListener(com.lanvitix.jb_clube.FragmentOnlineTickets.FragmentOnlineInterface _listener) {
		listener = _listener;
	}

}
