/*
 * Shows raffle results for a date the user picks and prints them when a printer is available.
 * Picking a date stores it in Date and calls update, which fetches results through
 * TransactionHelper. updateDisplay then fills the text view, and printing is enabled only after a
 * successful reply. The date and print buttons stay disabled while a request is pending.
 */
package com.lanvitix.rifa;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.MyDatePickerDialog;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.jb_clube.classes.ResultsInfo;
import com.lanvitix.jb_clube.classes.TransactionHelper;
import com.lanvitix.jb_clube.printer_agent.PrinterAgent;
import com.lanvitix.rifa.classes.RaffleInfo;

import java.util.ArrayList;
import java.util.Calendar;

public class FragmentResults extends MyFragment {
	private FragmentResultsInterface listener;
	private TextView	tv;
	private	LinearLayout llViewRoot;
	private ResultsInfo	Results;
	private Calendar	Date;
	private Button		btDate, btPrint;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		if(mView==null)mView = inflater.inflate(R.layout.fragment_results, container, false);

		llViewRoot = mView.findViewById(R.id.llViewRoot);
		// These layout widgets stay hidden on this screen.
		mView.findViewById(R.id.button19).setVisibility(View.GONE);
		mView.findViewById(R.id.textView15).setVisibility(View.GONE);
		mView.findViewById(R.id.textView16).setVisibility(View.GONE);

		tv = mView.findViewById(R.id.textView);
		btDate = mView.findViewById(R.id.button14);
		btDate.setOnClickListener(v->{
			MyDatePickerDialog datePickerDialog = new MyDatePickerDialog(
					getContext(),
					MyDatePickerDialog.DATE_PICKER_TYPE.DATE_ONLY,
					date->{
						// A null date means the dialog returned no date, so nothing is fetched and
						// the previous date stays.
						if(date != null){
							Date = date;
							update();
						}
					}
			);
			datePickerDialog.show();
		});

		mView.findViewById(R.id.button1).setOnClickListener(v->{
			// close fragment or activity
			if(listener != null){
				listener.onClose();
			}
		});
		btPrint = mView.findViewById(R.id.button2);
		btPrint.setEnabled(false);
		// The print button is wired only when a printer is present, and it stays disabled until
		// results arrive.
		btPrint.setVisibility(PrinterAgent.PrinterAvailable ? View.VISIBLE : View.GONE);
		if(PrinterAgent.PrinterAvailable){
			btPrint.setOnClickListener(v -> {
				PrinterAgent.printResultsRifa(getActivity(), Results);
			});
		}
		mView.findViewById(R.id.button1).setVisibility(View.GONE);

		btDate.setText(R.string.data);
		tv.setText(R.string.selecione_a_data);
		tv.setVisibility(View.VISIBLE);

		return mView;
	}

	private void update() {
		// Both buttons are disabled before the request so a second fetch or a print of the
		// previous results cannot start; a failed reply re-enables only the date button.
		btPrint.setEnabled(false);
		btDate.setEnabled(false);
		tv.setText(getString(R.string.aguarde_));
		tv.setGravity(Gravity.CENTER);
		tv.setVisibility(View.VISIBLE);
		btDate.setText(Globals.dateToString(Date, "dd/MM/yyyy"));
		showWaitDialog(0L);

		TransactionHelper transactionHelper = new TransactionHelper();
		transactionHelper.getResultsAll(getContext(), Date, 7, replyObject->{
			hideWaitDialog();
			if(replyObject.Success){
				Results = (ResultsInfo) replyObject.Data;
				if(Results != null){
					// The chosen date is copied onto the results, so the object handed to the
					// printer carries it.
					Results.Date = Date;
					updateDisplay(Results.Rifa);
					btPrint.setEnabled(true);
				}else{
					tv.setText(R.string.erro);
				}
			}else{
				tv.setText((String)replyObject.Data);
			}
			btDate.setEnabled(true);
		});
	}

	private void updateDisplay(ArrayList<RaffleInfo> results){
		// With no raffle list the waiting text stays shown; otherwise each raffle's printable text
		// is joined with a blank line between entries.
		if(results == null) return;
		StringBuilder text = new StringBuilder();
		for (RaffleInfo raffleInfo : results){
			text.append(raffleInfo.getResultsPrintable()).append("\n\n");
		}
		tv.setText(text.toString());
	}

	public interface FragmentResultsInterface {
		public void onClose();
	}
	public void setListener(FragmentResultsInterface _listener) {
		listener = _listener;
	}

}
