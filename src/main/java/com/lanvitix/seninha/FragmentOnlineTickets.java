/*
 * Lists the user's online tickets page by page, filtered by the status chosen in a spinner.
 * `update` sends at most one request at a time and appends each page to `list`, which the adapter
 * renders. The adapter adds a loading row while a request is pending. Scrolling to the last loaded
 * row, a new spinner choice and each resume all go through `update`. Tapping a ticket opens its
 * detail dialog.
 */
package com.lanvitix.seninha;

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
import com.lanvitix.seninha.classes.Betslip;
import com.lanvitix.seninha.classes.PostTicketRegistrationDialog;
import com.lanvitix.seninha.classes.TransactionHelper;

import java.util.ArrayList;

import org.json.JSONException;

public class FragmentOnlineTickets extends MyFragment {
	private final ArrayList<Betslip> list = new ArrayList<>();

	private FragmentOnlineTicketsAdapter adapter;
	private TextView tvNoItems;
	private Spinner spStatusChoices;
	
	/**
	 * Total reported by the server; -1 until the first response, which keeps the scroll listener
	 * from paging before then.
	 */
	private int totalTickets = -1;
	
	private com.lanvitix.jb_clube.FragmentOnlineTickets.FragmentOnlineInterface listener;
	
	private StringRequest request;
	
	public FragmentOnlineTickets() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The inflated view is kept and reused when the view is recreated, but listeners and the
		// adapter are set again each time.
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_online_tickets, container, false);
		
		}
		
		ListView lv = mView.findViewById(R.id.listView);
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (adapter != null) {
					int current = list.size();
					// For example, with 20 loaded of 35 total, seeing rows up to index 19 requests
					// the next page.
					boolean remaining = current > 0 && current < totalTickets;

					// load the next page once the last loaded item is visible
					if (remaining && firstVisibleItem + visibleItemCount == current) {
						update();
					}
				}
			}
		});
		lv.setOnItemClickListener((parent, view, position, id) -> {
			// The check ignores taps on the trailing loading row, whose position equals
			// `list.size()`.
			if (position < list.size()) showTicket(list.get(position));
		});
		spStatusChoices = mView.findViewById(R.id.spinner);
		spStatusChoices.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// A new filter drops the loaded tickets and any pending request, so the reload
				// starts from the first page.
				list.clear();
				if (request != null) request.cancel();
				request = null;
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

	private void showTicket(Betslip ticket) {
		if (getActivity() == null) return;
		
		PostTicketRegistrationDialog form = PostTicketRegistrationDialog.create();
		form.setBetslip(ticket);
		form.setCancelable(false);
		form.show(getChildFragmentManager(), "fragment_post_registration");
		form.setOnDismissListener(dialogInterface -> {
			form.dismiss();
		});
	}
	
	private void update() {
		// The pending request acts as a lock, so scroll events that arrive during a load do not
		// start duplicate requests.
		if (request != null) return;
		
		int status = 10;
		tvNoItems.setVisibility(View.GONE);
		
		adapter.setShowLoading(true);

		// The Portuguese spinner labels map to server status codes, and any other label, such as
		// an "all" entry, keeps 10.
		switch ((String) spStatusChoices.getSelectedItem()) {
			case "N\u00e3o apurados":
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
		
		// The first page asks for 20 tickets and later pages for 10 starting at the loaded count.
		// For example, after 20 items the next call asks for start 20 and length 10.
		int start = adapter != null ? list.size() : 0;
		int length = list.size() == 0 ? 20 : 10;
		
		request = (StringRequest) new TransactionHelper().getOnlineTickets(getContext(), start, length,
				status, result -> {
					// Clearing the request first lets the next `update` run even if parsing below
					// fails. A JSON error is printed and adds nothing to the list.
					request = null;
					adapter.setShowLoading(false);


					if (result.Success) {
						MultiItemsReturn data = (MultiItemsReturn) result.Data;
						totalTickets = data.TotalItems;
						if (totalTickets == 0) {
							tvNoItems.setVisibility(View.VISIBLE);
						}

						try {
							list.addAll(Betslip.arrayFromJson(data.ItemsRaw));
						} catch (JSONException e) {
							e.printStackTrace();
						}

						if (list.size() == 0) {
							tvNoItems.setVisibility(View.VISIBLE);
						}
						adapter.notifyDataSetChanged();
					} else {
						Globals.showMessage(getContext(), (String)result.Data);
					}
				});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Each resume also runs `update`, which appends the page after those already loaded unless
		// a request is still pending.
		update();
	}
	
	public void setListener(com.lanvitix.jb_clube.FragmentOnlineTickets.FragmentOnlineInterface listener) {
		this.listener = listener;
	}
	
	/**
	 * Renders `list` plus one extra row holding a single shared ProgressBar while `showLoading` is
	 * true.
	 */
	class FragmentOnlineTicketsAdapter extends BaseAdapter {
		FragmentWinnersItemClick listener;
		ProgressBar pb;
		boolean showLoading = false;
		
		FragmentOnlineTicketsAdapter() {
			pb = new ProgressBar(getActivity());

		}
		
		void setShowLoading(boolean show) {
			showLoading = show;
			notifyDataSetChanged();
		}
		
		public void setListener(FragmentWinnersItemClick listener) {
			this.listener = listener;
		}
		
		@Override
		public int getCount() {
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
		public View getView(int i, View convertView, ViewGroup parent) {
			// A recycled ProgressBar is not a ticket row, so a row layout is inflated in its
			// place.
			if ((convertView == null) || (convertView instanceof ProgressBar)) {
				convertView = View.inflate(getContext(), R.layout.winner_ticket, null);
			}
			
			if (i < list.size()) {
				Betslip item = getItem(i);
				String data;
				TextView tv = convertView.findViewById(R.id.textView17);
				data = "<b>Bilhete " + item.Id + "<br/>";
				if (item.Raffles.isEmpty()) {
					data += "<b>" + Globals.dateToString(item.mDate, "dd/MM/yyyy") + "</b><br/>";
				} else {
					data += Globals.dateToString(item.mDate, "dd/MM/yyyy") + " - "
							+ item.Raffles.get(0).Name + "</b><br/>";
				}
				data += "Valor: " + Globals.floatToCurrencyString(item.Amount) + "<br/>";
				data += item.getStatusStringFormatted();

				// A prize line is shown only for paid or winning tickets, and the disabled status
				// button appears only for paid ones.
				if (item.Status == Betslip.TicketStatus.PAID || item.Status == Betslip.TicketStatus.WIN) {
					data += "<br/>Pr\u00eamio: " + Globals.floatToCurrencyString(item.Return);
				}
				tv.setText(Html.fromHtml(data));
				
				Button btStatus = convertView.findViewById(R.id.button17);
				btStatus.setEnabled(false);
				
				if (item.Status == Betslip.TicketStatus.PAID) {
					btStatus.setText(getString(R.string.pago));
					btStatus.setEnabled(false);
					btStatus.setVisibility(View.VISIBLE);
				} else {
					btStatus.setVisibility(View.GONE);
				}
			} else {
				// Loading
				convertView = pb;
			}
		
			return convertView;
		}
	}
	
	public interface FragmentWinnersItemClick {
		public void onClick(Betslip ticket);
	}
}
