/*
 * Lets the user choose which draws a bet covers, building toggle buttons from the BetInfo rules
 * and turning the selection into text such as "1e2e3". bts holds one button per draw number, with
 * slot 0 for "SECO" or null, so a draw number is also its index. bts1 holds range buttons labelled
 * "a/b" that check a continuous span of bts. Every check change in bts rebuilds the text, and OK
 * passes it to the listener once it has enough draws.
 */
package com.lanvitix.jb_clube;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvitix.jb_clube.classes.BetInfo;
import com.lanvitix.jb_clube.classes.DataSource;
import com.lanvitix.jb_clube.classes.MySortToggleButton;

import java.util.ArrayList;
import java.util.Locale;

class SortsDialog extends Dialog {
	private String betString = "";

	private TextView tvBetString;

	/**
	 * The index equals the draw number; index 0 is the "SECO" button or null.
	 */
	private final ArrayList<MySortToggleButton> bts = new ArrayList<>();
	private final ArrayList<MySortToggleButton> bts1 = new ArrayList<>();

	private SortsDialogInterface listener;


	SortsDialog(Context context, BetInfo betInfoIn, SortsDialogInterface listener) {
		super(context);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (getWindow() != null) {
			getWindow().setBackgroundDrawableResource(R.drawable.border_black);

			setContentView(R.layout.sorts_dialog);

			this.listener = listener;

			final BetInfo betInfo = betInfoIn;

			tvBetString = findViewById(R.id.textView4);

			LinearLayout llRoot = findViewById(R.id.root);

			LinearLayout.LayoutParams lpWeight = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
			lpWeight.setMargins(2, 2, 2, 2);
			lpWeight.weight = 20;

			LinearLayout.LayoutParams lpWeight1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
			lpWeight1.setMargins(2, 2, 2, 2);
			lpWeight1.weight = 30;

			LinearLayout.LayoutParams lpFull = new LinearLayout.LayoutParams((int) LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lpFull.setMargins(2, 2, 2, 2);

			final LinearLayout.LayoutParams lpFullPrizes = new LinearLayout.LayoutParams((int) LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lpFullPrizes.setMargins(2, 20, 2, 2);

			// Slot 0 is filled either way, so the numbered buttons added next start at index 1.
			if (betInfo.Rules.MinPrizes == 1) {
				MySortToggleButton bt = new MySortToggleButton(getContext(), "SECO");
				bt.setOnCheckedChangeListener((compoundButton, b) -> setBetString());
				llRoot.addView(bt);
				bts.add(bt);
			} else {
				bts.add(null);
			}

			int sortsSize = DataSource.getMaxPossibleSort();
			// For these prefixes, a maximum of 7 is lowered to 6.
			if (("M".equals(betInfo.Prefix) || "MI".equals(betInfo.Prefix) || "MM".equals(betInfo.Prefix)) && sortsSize == 7) {
				sortsSize = 6;
			}

			LinearLayout llRow1 = new LinearLayout(context);
			llRow1.setOrientation(LinearLayout.HORIZONTAL);
			llRow1.setWeightSum(150);
			llRow1.setLayoutParams(lpFullPrizes);

			// Stops at the first number that is not allowed, so PossiblePrizes {1, 2, 4} gives
			// buttons 1 and 2 only.
			for (int i = 1; i <= 5; i++) {
				if (betInfo.Rules.PossiblePrizes.contains(i) && i <= sortsSize) {
					MySortToggleButton bt = getButton(String.valueOf(i), lpWeight);
					llRow1.addView(bt);
					bts.add(bt);
				} else {
					break;
				}
			}

			llRoot.addView(llRow1);

			LinearLayout llRow2 = new LinearLayout(context);
			llRow2.setOrientation(LinearLayout.HORIZONTAL);
			llRow2.setWeightSum(150);
			llRow2.setLayoutParams(lpFull);

			for (int i = 6; i <= 10; i++) {
				if (betInfo.Rules.PossiblePrizes.contains(i) && i <= sortsSize) {
					MySortToggleButton bt = getButton(String.valueOf(i), lpWeight);
					llRow2.addView(bt);
					bts.add(bt);
				} else {
					break;
				}
			}

			llRoot.addView(llRow2);

			LinearLayout llRow3 = new LinearLayout(context);
			llRow3.setOrientation(LinearLayout.HORIZONTAL);
			llRow3.setWeightSum(90);
			llRow3.setLayoutParams(lpFullPrizes);

			// lpWeight is shared by reference with the buttons already added, so they also get
			// weight 30: five fill the 150 weight sum, and the four DG buttons below fill 120.
			lpWeight.weight = 30;
			// If the last allowed prize is 4, a single "1/4" button is used; otherwise up to two
			// rows of "1/5".."1/10" are built, the first added inside the branch and the second
			// after it.
			if (betInfo.Rules.PossiblePrizes.get(betInfo.Rules.PossiblePrizes.size() - 1) == 4) {
				MySortToggleButton bt = getButton1("1/4", lpWeight1);
				llRow3.addView(bt);
				bts1.add(bt);
			} else {
				for (int i = 5; i <= 7; i++) {
					if (betInfo.Rules.PossiblePrizes.contains(i) && i <= sortsSize) {
						MySortToggleButton bt = getButton1("1/" + i, lpWeight1);
						llRow3.addView(bt);
						bts1.add(bt);
					} else {
						break;
					}
				}

				llRoot.addView(llRow3);

				llRow3 = new LinearLayout(context);
				llRow3.setOrientation(LinearLayout.HORIZONTAL);
				llRow3.setWeightSum(90);
				llRow3.setLayoutParams(lpFull);

				for (int i = 8; i <= 10; i++) {
					if (betInfo.Rules.PossiblePrizes.contains(i) && i <= sortsSize) {
						MySortToggleButton bt = getButton1("1/" + i, lpWeight1);
						llRow3.addView(bt);
						bts1.add(bt);
					} else {
						break;
					}
				}
			}

			llRoot.addView(llRow3);

			if ("TG".equals(betInfo.Prefix)) {
				llRow3 = new LinearLayout(context);
				llRow3.setOrientation(LinearLayout.HORIZONTAL);
				llRow3.setWeightSum(90);
				llRow3.setLayoutParams(lpFull);

				for (int i = 1; i <= 3; i++) {
					MySortToggleButton bt = getButton1(i + "/" + (i + 2), lpWeight1);
					llRow3.addView(bt);
					bts1.add(bt);
				}
				llRoot.addView(llRow3);
			} else if ("DG".equals(betInfo.Prefix)) {
				llRow3 = new LinearLayout(context);
				llRow3.setOrientation(LinearLayout.HORIZONTAL);
				llRow3.setWeightSum(120);
				llRow3.setLayoutParams(lpFull);

				for (int i = 1; i <= 4; ) {
					// The left i++ is evaluated first, so the labels are "1/2", "2/3", "3/4" and
					// "4/5", and the loop ends when i reaches 5.
					MySortToggleButton bt = getButton1(i++ + "/" + i, lpWeight);
					llRow3.addView(bt);
					bts1.add(bt);
				}
				llRoot.addView(llRow3);
			}


			findViewById(R.id.button11).setOnClickListener(view -> {
				// Counts the selected draws by splitting the display text on 'e'. An empty text
				// counts as no draws.
				String text = tvBetString.getText().toString();
				// "1e2e3" counts as 3 draws and "SECO" as 1.
				String[] ss = text.isEmpty() ? new String[0] : text.split("e");

				if (ss.length < betInfo.Rules.MinPrizes) {
					Toast.makeText(getContext(), String.format(Locale.US, "Mínimo de %d sorteios!", betInfo.Rules.MinPrizes), Toast.LENGTH_LONG).show();
					return;
				}


				if (this.listener != null)
					this.listener.onOk(this, tvBetString.getText().toString());

			});

			findViewById(R.id.button10).setOnClickListener(view -> {
				if (this.listener != null)
					this.listener.onCancel(this);
			});

			setBetString();

			if (betString.length() > 0) {
				setBetString(betString);
			}
		}
	}

	/**
	 * Any manual change to a single draw unchecks every range button, because the selection may no
	 * longer match a range.
	 */
	private MySortToggleButton getButton(String text, LinearLayout.LayoutParams lp) {
		MySortToggleButton bt = new MySortToggleButton(getContext(), text);
		bt.setLayoutParams(lp);
		bt.setOnCheckedChangeListener((compoundButton, b) -> setBetString());
		bt.setOnClickListener(view -> {
			for (int i = 0; i < bts1.size(); i++) {
				bts1.get(i).setChecked(false);
			}
		});
		return bt;
	}

	/**
	 * Checks the clicked range button and unchecks the others, then parses the label: the first
	 * character is the start and the text after '/' is the end. For "2/4", draws 2 to 4 are
	 * checked and the others unchecked; the loop starts at 1, so SECO is left as it is.
	 */
	private MySortToggleButton getButton1(String text, LinearLayout.LayoutParams lp) {
		MySortToggleButton bt = new MySortToggleButton(getContext(), text);
		bt.setLayoutParams(lp);
		bt.setOnClickListener(view -> {
			for (int i = 0; i < bts1.size(); i++) {
				if (bts1.get(i) == view) {
					bts1.get(i).setChecked(true);

					String s = bts1.get(i).getText();
					int index = s.indexOf('/');
					String br = s.substring(index + 1);
					String bb = s.substring(0, 1);

					int mbr = Integer.parseInt(br);
					int mbb = Integer.parseInt(bb);

					for (int j = 1; j < bts.size(); j++) {
						bts.get(j).setChecked(j <= mbr & j >= mbb);
					}
				} else {
					bts1.get(i).setChecked(false);
				}
			}
		});
		return bt;
	}

	/**
	 * Joins the checked labels with 'e' and drops the trailing one; "SECOe1" becomes just "SECO".
	 */
	private void setBetString() {
		String bs = "";
		for (int i = 0; i < bts.size(); i++) {
			MySortToggleButton bt = bts.get(i);
			if (bt != null && bt.isChecked()) {
				bs += bt.getText() + "e";
			}
		}

		if (bs.endsWith("e"))
			bs = bs.substring(0, bs.length() - 1);

		if (bs.equals("SECOe1"))
			bs = "SECO";

		tvBetString.setText(bs);
	}

	/**
	 * Applies a saved string: "SECO" checks slot 0 and each number checks its index. Entries that
	 * are not numbers, are out of range or hit a null slot are skipped by the catch.
	 */
	void setBetString(String betString) {
		this.betString = betString;

		if (bts.size() == 0)
			return;

		String[] ss = betString.split("e");

		for (String s : ss) {
			try {
				if (s.equals("SECO"))
					bts.get(0).setChecked(true);
				else
					bts.get(Integer.parseInt(s)).setChecked(true);
			} catch (Exception ignored) {
			}
		}
	}

	public interface SortsDialogInterface {
		void onOk(SortsDialog sortsDialog, String betString);

		void onCancel(SortsDialog sortsDialog);
	}
}
