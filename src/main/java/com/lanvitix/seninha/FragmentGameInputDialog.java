/*
 * Shows a full-screen dialog where the user picks numbers from 1 to 60, sets a stake and hands the
 * result to a listener as a TicketPart. Every button click rebuilds `currentHunch` from the
 * checked buttons, and `printChoices` then redraws the summary, the button labels and which
 * buttons are enabled. The prize table in `DataSource` turns the count of picked numbers into a
 * prize, and that prize times `amount` gives the shown gain. `surprise` fills the pick at random
 * through a prize chooser, and `clearBet` either resets the picks or closes the dialog. Finishing
 * builds the ticket from the hunch string, the prize and the stake.
 */
package com.lanvitix.seninha;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.seninha.classes.Betslip;
import com.lanvitix.seninha.classes.DataSource;
import com.lanvitix.seninha.classes.MyNumberToggleButton;
import com.lanvitix.seninha.classes.PrizeInfo;
import com.lanvitix.seninha.classes.TicketPart;
import com.lanvitix.seninha.classes.ValueInput;
import com.lanvitix.seninha.classes.ValueInputDialog;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class FragmentGameInputDialog extends DialogFragment {
	private View mView;
	private Button ibSurprise;
	private Button btFinish, btBet, btClear;
	private TextView tvCurrentHunch, tvInfo;
	/**
	 * One toggle button per number, where index i holds number i + 1 and the button's tag is that
	 * number as an Integer.
	 */
	private MyNumberToggleButton []bts;
	/**
	 * Picked numbers in ascending order, each written as two digits followed by " - "; it is empty
	 * when nothing is picked.
	 */
	private String currentHunch;
	private FragmentGameInputDialogInterface listener;
	private ProgressDialog progressDialog;
	
	private final float maxBet = 10000;
	private float amount = 1f;
	
	public interface FragmentGameInputDialogInterface {
		public void onHunch(FragmentGameInputDialog dialog, TicketPart ticket);
	}
	
	public FragmentGameInputDialog() {

	}
	
	public void setListener(FragmentGameInputDialogInterface listener) {
		this.listener = listener;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.lotinho_fragment_game_input, container, false);
		tvInfo = mView.findViewById(R.id.textView3);
		
		ibSurprise = mView.findViewById(R.id.imageButton);
		btFinish = mView.findViewById(R.id.button5);
		btClear = mView.findViewById(R.id.button6);
		tvCurrentHunch = mView.findViewById(R.id.textView31);
		
		FragmentActivity context = getActivity();
		LinearLayout llPaiPrincipal = mView.findViewById(R.id.bts_root);
		LinearLayout llPai = null;

		llPai = new LinearLayout(context);
		llPai.setOrientation(LinearLayout.HORIZONTAL);
		llPai.setWeightSum(100);

		// One LayoutParams object with weight 10 is shared by all 60 buttons, so ten buttons split
		// each row's width.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.weight = 10; 
		lp.topMargin = lp.rightMargin = lp.bottomMargin = lp.leftMargin = 1;

		bts = new MyNumberToggleButton[60];
		for (int i = 1; i <= 60; i++) {
			MyNumberToggleButton bt = new MyNumberToggleButton(context, String.valueOf(i));
			bt.setTag(i);
			bt.setLayoutParams(lp);
			bts[i - 1] = bt;
			
			bt.setOnClickListener(clickListener);
			llPai.addView(bt);
			
			// ten buttons per row
			if (i % 10 == 0) {
				llPaiPrincipal.addView(llPai);
				llPai = new LinearLayout(context);
				llPai.setOrientation(LinearLayout.HORIZONTAL);
			}
		}
		btBet = mView.findViewById(R.id.button);
		btBet.setOnClickListener(view -> {
			// The entry starts from the current betslip amount and is bounded by the user's
			// minimum bet and `maxBet`; on OK the stake is stored and the summary is recomputed.
			ValueInputDialog dialog1 = new ValueInputDialog(getActivity(), "",
					Globals.floatToCurrencyString(Betslip.getCurrent().Amount, false),
					Globals.userInfo.minBet, maxBet, new ValueInput.ValueInputInterface() {
						@Override
						public void onOk(float value) {
							amount = value;
							setBet(amount);
						}

						@Override
						public void onCancel() {

						}
					});
			dialog1.show();
				});
		
		btClear.setOnClickListener(view -> clearBet());
		ibSurprise.setOnClickListener(view -> surprise());
		
		btFinish.setOnClickListener(view -> {
			// The picked count selects the prize row, for example 6 checked buttons gives
			// `getPrizeByQuantity(6)`; this button is only enabled by `printChoices` when such a
			// prize exists.
			int count = 0;
			for (int i = 0; i < 60; i++) {
				if (bts[i].isChecked()) {
					count++;
				}
			}
			PrizeInfo prize = DataSource.getPrizeByQuantity(count);
			
			// strip the trailing separator
			String hunch = currentHunch.substring(0, currentHunch.length() - 2);
			TicketPart ticket = new TicketPart(hunch, prize.Prize, amount);
			if (listener != null) {
				listener.onHunch(FragmentGameInputDialog.this, ticket);
			}
		});
		
		btFinish.setEnabled(false);

		currentHunch = "";
		tvCurrentHunch.setLines(7);
		
		return mView;
	}
	
	/**
	 * The same button acts as close while nothing is picked, matching the "fechar" label
	 * `printChoices` gives it when the count is zero.
	 */
	private void clearBet() {
		if (getActivity() == null) return;

		if (currentHunch.isEmpty()) {
			dismiss();
			return;
		}

		AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
		alert.setTitle("Confirmar");
		alert.setMessage("Limpar dezenas?");

		// Confirming unchecks every button and empties the hunch, then refreshes so the surprise
		// button is enabled again.
		alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.sim), (dialog, which) -> {
			currentHunch = "";
			for (MyNumberToggleButton bt : bts) bt.setChecked(false);
			printChoices();
		});

		alert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.n_o), (DialogInterface.OnClickListener)null);
		alert.show();
	}
	
	/**
	 * The hunch is rebuilt from scratch on each click rather than edited, so it always stays in
	 * number order; for example checking 12 and then 5 gives "05 - 12 - ".
	 */
	private final View.OnClickListener clickListener = view -> {
		currentHunch = "";
		for (int i = 0; i < 60; i++) {
			if (bts[i].isChecked()) {
				currentHunch += String.format(Locale.US, "%02d - ", bts[i].getTag());
			}
		}
		
		printChoices();
	};
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (DataSource.Prizes == null) {
			mView.setEnabled(false);
		}

		// With the hunch still empty this just unchecks all buttons, and `setBet(1)` starts the
		// stake at 1.
		setCurrentHunch();
		setBet(1);

		printChoices();
		// This replaces the summary that `printChoices` just wrote, so the info area shows "..."
		// until the next pick or stake change.
		tvInfo.setText("...");
		

	}
	
	/**
	 * Checks the buttons named in the hunch string. Pieces that do not parse as an integer, such
	 * as the single empty piece of an empty hunch, are skipped.
	 */
	private void setCurrentHunch() {
		for (MyNumberToggleButton bt : bts) bt.setChecked(false);
		
		String[] nums = currentHunch.split(" - ");
		for (String num : nums) {
			int value;
			try {
				value = Integer.parseInt(num);
			} catch (Exception e) {
				continue;
			}
			bts[value - 1].setChecked(true);
		}
	}
	
	private void surprise() {
		if (DataSource.Prizes == null || DataSource.Prizes.isEmpty()) return;
		
		new PrizeSelectDialog(getActivity(), new PrizeSelectDialog.PrizeSelectDialogInterface() {
			@Override
			public void onCancel(PrizeSelectDialog dialog) {
				dialog.dismiss();
			}

			@Override
			public void onConfirm(PrizeSelectDialog dialog, PrizeInfo prize, int betCount, float bet) {
				dialog.dismiss();
				
				Random random = new Random();
				ArrayList<Integer> list = new ArrayList<>();
				
				for (int i = 0; i < prize.Quantity; i++) {
					int num = 0;
					while(num == 0 || list.contains(num)) {
						num = random.nextInt(60) + 1;
					}
					currentHunch += String.format(Locale.US, "%02d - ", num);
					list.add(num);
				}
				for (MyNumberToggleButton bt : bts) {
					bt.setChecked(list.contains(bt.getTag()));
				}
				
				printChoices();
			}
		}, true).show();
	}
	
	private void setBet(float value) {
		amount = value;
		btBet.setText(Globals.floatToCurrencyString(value));
		printChoices();
	}

	/**
	 * Returns without touching any view while the prize table is absent or empty, so labels and
	 * enabled states stay as they were.
	 */
	private void printChoices() {
		if (DataSource.Prizes == null || DataSource.Prizes.isEmpty()) return;
		
		int count = 0;
		String text;
		for (int i = 0; i < 60; i++) {
			if (bts[i].isChecked()) count++;
		}
		
		btClear.setText(getString(count == 0 ? R.string.fechar : R.string.limpar));

		tvCurrentHunch.setText(currentHunch);
		ibSurprise.setEnabled(currentHunch.isEmpty());

		text = String.format(Locale.US, "<b>Dezenas:</b> %d<br/>", count);
		btBet.setTextColor(Color.BLACK);

		PrizeInfo prize = DataSource.getPrizeByQuantity(count);
		if (prize == null) {
			text += "<b>Pr\u00eamio:</b> ---<br/>";
			text += "<b>Ganho:</b> ---";
		} else {
			text += String.format(Locale.US,"<b>Pr\u00eamio:</b> %s<br/>", Globals.floatToCurrencyString(prize.Prize));
			// The gain is the prize factor times the stake; for example a prize of 50 with a stake
			// of 2 shows 100. When the region's cap is positive and the gain exceeds it, the stake
			// button turns red.
			text += String.format(Locale.US,"<b>Ganho:</b> %s", Globals.floatToCurrencyString(prize.Prize * amount));
			if (Globals.userInfo.Region.SenaMaxPrize > 0) {
				if (prize.Prize * amount > Globals.userInfo.Region.SenaMaxPrize) {
					btBet.setTextColor(Color.RED);
				}
			}
		}
		
		btFinish.setEnabled(prize != null);

		tvInfo.setText(Html.fromHtml(text));
	}
	
	/**
	 * Reuses one ProgressDialog across calls. A positive `time` hides it again after that many
	 * milliseconds, while zero or a negative value leaves it up until `hideWaitDialog` is called.
	 */
	protected void showWaitDialog (long time) {
		if (progressDialog == null)
			progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.aguarde_));
		progressDialog.setCancelable(false);
		progressDialog.show();
		
		if (time > 0) {
			new Handler().postDelayed(this::hideWaitDialog, time);
		}
	}
	
	protected void hideWaitDialog () {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	
	public static FragmentGameInputDialog newInstance() {
		FragmentGameInputDialog f = new FragmentGameInputDialog();
		
		return f;
	}
	
	/**
	 * Commits with state loss allowed, so showing after the host has saved its state does not
	 * throw. An IllegalStateException from the transaction is only logged.
	 */
	@Override
	public void show(FragmentManager manager, String tag) {
		try {
			FragmentTransaction ft = manager.beginTransaction();
			ft.add(this, tag);
			ft.commitAllowingStateLoss(); 
		} catch (IllegalStateException ex) {
			Log.d("FragmentGameInputDialog", "Exception", ex);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();

		if (getDialog() == null || getDialog().getWindow() == null) return;
		
		// Stretches the dialog window to fill the screen on each resume. This must run once the
		// dialog and its window exist, which the early return checks.
		android.view.WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		
		getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);

	}
}
