/*
 * Runs a keypad entry for one ticket part in steps. The user types or randomly draws guesses,
 * enters one to three money amounts, picks draws and an all-or-each split, and a final confirm
 * hands the part to the listener. The phase field drives this: 1 is guesses, 2 to 4 are amount
 * fields, 5 checks the split and 6 is the final confirm. The shared digit, clear, confirm and back
 * listeners each branch on it, and setPhase swaps keypads, highlights and prompts. Values given
 * through setBetType, setParentTpi and setTpiToEdit before the view exists are stored and applied
 * by onCreateView.
 */
package com.lanvitix.ff;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvitix.ff.classes.BetInfo;
import com.lanvitix.ff.classes.BetString;
import com.lanvitix.ff.classes.Betslip;
import com.lanvitix.ff.classes.DataSource;
import com.lanvitix.ff.classes.GlyphTextView;
import com.lanvitix.ff.classes.RaffleInfo;
import com.lanvitix.ff.classes.TicketPartInfo;
import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.MathHelper;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.jb_clube.classes.QuotedHunch;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class FragmentBetInput extends MyFragment {

    /**
     * Bet kind whose Prefix and Rules drive nearly every check below, so it must be set before any
     * click can arrive.
     */
    private BetInfo betType;
    private ScrollView scrollView;
    private TextView tvTitle, tvValueMessage3, tvValueMessage2, tvValueMessage1, tvValue1, tvValue2, tvValue3,
            tvQtty, tvSorts;
    private LinearLayout llGroups, llMessage, llValueInput1, llExtraValues;
    private FrameLayout groupsBg;
    private ImageButton[] btNum;
    private Button[] btNum_1;
    private RadioButton rbAll, rbEach;
    /**
     * 1 is guess entry; 2, 3 and 4 type into tvValue3, tvValue2 and tvValue1; 5 and 6 are the
     * closing steps.
     */
    private int phase = 0;
    /**
     * Guess being typed, replaced by resetBetString with a fresh one carrying betType.Rules.
     */
    private BetString curBetString;
    private GlyphTextView gtvMessage, gtvGroups;
    /**
     * lotteries holds draw numbers joined by "e", such as "1e2e3e4e5"; curString holds the typed
     * amount digits in cents.
     */
    private String lotteries = "", curString = "";
    /**
     * Finished guesses. In phase 6 this list itself becomes currentTpi.Bets, and printGroups
     * rebuilds it from the parent's bets whenever parentTpi is set.
     */
    private ArrayList<BetString> groups = new ArrayList<>();
    /**
     * With parentTpi set, guesses come from that part and cannot be typed here; currentTpi
     * collects the amounts and final data.
     */
    private TicketPartInfo parentTpi, currentTpi;
    /**
     * True only after setTpiToEdit received a part whose Prizes is not null.
     */
    private boolean editing = false;
    private FragmentGameInputInterface listener;

    public interface FragmentGameInputInterface {
        void onPartPlaced(TicketPartInfo parentTpi, TicketPartInfo currentTpi);

        void onBackPressed();
    }

    /**
     * Unchecks the other option on each click, so at most one of all and each stays checked.
     */
    private final View.OnClickListener rbClick = new View.OnClickListener() {

        public void onClick(View view) {
            if (view == rbAll) rbEach.setChecked(false);
            else rbAll.setChecked(false);
        }
    };
    /**
     * Adds one random guess, only in phase 1, only without a parent part, and at most one guess
     * for an MB type.
     */
    private final View.OnClickListener surpClick = new View.OnClickListener() {

        public void onClick(View view) {
            if ((betType.Prefix.equals("MB") && !groups.isEmpty())) return;
            if (parentTpi != null) return;
            if (phase != 1) return;
            if (groups.size() >= betType.Rules.MaxBetStrings) {
                showMessage(String.format(Locale.US, "M\u00e1ximo de %d palpites", betType.Rules.MaxBetStrings));
                return;
            }
            genRandom(betType.Rules.GroupSize);
        }
    };
    /**
     * Confirm moves the entry forward according to the current phase, validating first and showing
     * a prompt instead when a check fails.
     */
    private final View.OnClickListener confClick = new View.OnClickListener() {

        public void onClick(View v) {
            // In phase 1 a complete typed guess is stored. A confirm with nothing typed moves on
            // to phase 4 for three amounts, 3 for two, 2 otherwise, or straight to 6 for a free
            // bet.
            if (phase == 1) {
                if (groups.isEmpty() && !curBetString.hasData()) {
                    showMessage("Digite o jogo!");
                    return;
                }
                // A guess that has data but fewer groups than Rules.MinGroups is refused.
                if (curBetString.hasData() && curBetString.getGroupCount().intValue() < betType.Rules.MinGroups) {
                    showMessage("Digite o jogo!");
                    return;
                }
                // An open guess with data counts toward MinBetStrings, hence the minus one. For
                // example, with a minimum of 2, one closed guess plus the current one passes.
                if (groups.size() < betType.Rules.MinBetStrings - (curBetString.hasData() ? 1 : 0)) {
                    showMessage("Digite o jogo!");
                    return;
                }
                if (curBetString.isLastGroupComplete()) {
                    // For these two prefixes confirm is refused while groups holds fewer than
                    // three guesses; guesses can also reach groups through the auto-add in
                    // digitClick.
                    if (("TDZCZ".equals(betType.Prefix) ||
                            "TGZCZ".equals(betType.Prefix)) && groups.size() < 3) {
                        showMessage("M\u00ednimo de 3 grupos!");
                        return;
                    }
                    // MathHelper counts the groups in the raw guess, and the guess is refused when
                    // the highest count is above four.
                    if (("MM".equals(betType.Prefix)
                            || "MC".equals(betType.Prefix)) &&
                            MathHelper.getHigherCount(MathHelper.countGroups(curBetString.getRaw())) > 4) {
                        showMessage("M\u00e1ximo de 4 repeti\u00e7\u00f5es!");
                        return;
                    }

                    if ("CC".equals(betType.Prefix) &&
                            MathHelper.getHigherCount(MathHelper.countGroups(curBetString.getRaw())) > 3) {
                        showMessage("M\u00e1ximo de 3 repeti\u00e7\u00f5es!");
                        return;
                    }

                    // Closing the guess stops further digits, and clearing the message line makes
                    // room for the next guess.
                    if (curBetString.hasData()) {
                        curBetString.close();
                        gtvMessage.setGlyphMode(false);
                        gtvMessage.setText("");
                        groups.add(curBetString);
                        printGroups();
                        resetBetString();
                    } else {
                        if (betType.Rules.IsFree) {
                            setPhase(6);
                        } else if (betType.Rules.Amounts == 3) {
                            setPhase(4);
                        } else if (betType.Rules.Amounts == 2) {
                            setPhase(3);
                        } else {
                            setPhase(2);
                        }
                    }
                } else showMessage("Digite o jogo!");

            } else if (phase == 2) {
                // Phase 2 reads tvValue3, whose text looks like "12,34", by swapping the comma for
                // a dot. Only a single-amount type insists on a nonzero value here.
                if (!betType.Rules.IsFree) {
                    float val = Float.parseFloat(tvValue3.getText().toString().replace(',', '.'));
                    if (betType.Rules.Amounts == 1 && val == 0) {
                        showMessage("Digite o valor");
                        return;
                    } else {
                        val = Float.parseFloat(tvValue3.getText().toString().replace(',', '.'));
                        // The amount is stored before the maximum check, so a too-high value stays
                        // in currentTpi while the phase does not advance.
                        currentTpi.Value = val;
                        curString = "";
                        printGroups();
                        if (val > Globals.userInfo.Region.MaxBet) {
                            Globals.showMessage(getActivity(), "Aposta m\u00e1xima " + Globals.floatToCurrencyString(Globals.userInfo.Region.MaxBet));
                            return;
                        }
                    }
                }
                setPhase(5);
            } else if (phase == 3) {
                float val = Float.parseFloat(tvValue2.getText().toString().replace(',', '.'));
                currentTpi.Value2 = val;
                curString = "";
                printGroups();
                curString = "";

                if (val > Globals.userInfo.Region.MaxBet) {
                    Globals.showMessage(getActivity(), "Aposta m\u00e1xima " + Globals.floatToCurrencyString(Globals.userInfo.Region.MaxBet));
                    return;
                }
                setPhase(2);
                showValueString();
            } else if (phase == 4) {
                // Phase 4 stores tvValue1 into Value3 and then moves on to phase 3.
                float val = Float.parseFloat(tvValue1.getText().toString().replace(',', '.'));
                currentTpi.Value3 = val;
                curString = "";
                printGroups();
                curString = "";

                if (val > Globals.userInfo.Region.MaxBet) {
                    Globals.showMessage(getActivity(), "Aposta m\u00e1xima " + Globals.floatToCurrencyString(Globals.userInfo.Region.MaxBet));
                    return;
                }
                setPhase(3);
                showValueString();
            } else if (phase == 5) {
                // Phase 5 needs draws and, except for MB types, a checked split before moving to
                // 6; an MB type does not advance from here.
                if (lotteries.isEmpty()) {
                    showMessage("Selecione os sorteios!");
                    return;
                }
                if (!betType.Prefix.equals("MB")) {
                    if (!rbAll.isChecked() && !rbEach.isChecked()) {
                        showMessage("Todos ou cada?");
                        return;
                    }
                    setPhase(6);
                }
            } else if (phase == 6) {
                if (lotteries.isEmpty()) {
                    showMessage("Selecione os sorteios!");
                    return;
                }
                // The final confirm copies guesses, type, split and draws into currentTpi and
                // pushes the type's rules to each guess. The phase stays 6 after the listener is
                // notified.
                currentTpi.Bets = groups;
                currentTpi.BetType = betType;
                currentTpi.IsPerBet = rbEach.isChecked();
                currentTpi.Prizes = lotteries;
                for (BetString bs : currentTpi.Bets) bs.setRules(currentTpi.BetType.Rules);
                if (listener != null) listener.onPartPlaced(parentTpi, currentTpi);
            }
        }
    };
    /**
     * In phase 1 clear empties the typed guess, and in phase 2 it drops the typed amount digits;
     * phases 3 and 4 ignore it.
     */
    private final View.OnClickListener clearClick = new View.OnClickListener() {

        public void onClick(View v) {
            if (phase == 1) {
                curBetString.setString("");
                gtvMessage.setGlyphMode(true);
                gtvMessage.setText(curString);
            } else if (phase == 2) {
                if (!curString.isEmpty()) {
                    curString = "";
                    showValueString();
                }
            }
        }
    };
    private final View.OnClickListener backClick = new View.OnClickListener() {

        // Moves back one phase. From phase 6 it goes to the last amount (2), or to the guesses of
        // a free bet, as phase 5 would only lead back to 6. From phase 5 it always goes to 4, even
        // when the type has fewer amounts. From phase 2 while editing, the back action goes to the
        // listener instead.
        public void onClick(View v) {
            if (phase == 6) {
                setPhase(betType.Rules.IsFree ? 1 : 2);
            } else if (phase == 5) {
                setPhase(4);
            } else if (phase == 4) {
                setPhase(1);
            } else if (phase == 3) {
                if (betType.Rules.Amounts == 3) {
                    setPhase(4);
                } else if (betType.Rules.Amounts == 2) {
                    setPhase(1);
                } else {
                    setPhase(1);
                }
            } else if (phase == 2) {
                if (betType.Rules.Amounts == 3) {
                    setPhase(3);
                } else if (betType.Rules.Amounts == 2) {
                    setPhase(3);
                } else if (editing) {
                    listener.onBackPressed();
                } else if (parentTpi == null) {
                    setPhase(1);
                }

            } else {
                // In guess entry, back drops the last stored guess first and only leaves through
                // the listener once none remain.
                if (!groups.isEmpty()) {
                    groups.remove(groups.size() - 1);
                    printGroups();
                } else {
                    if (listener != null) listener.onBackPressed();
                }
            }
        }
    };
    /**
     * Each keypad button's tag is its digit, 0 to 9, set in onCreateView. Phase 1 feeds the digit
     * into the guess, and phases 2 to 4 append it to the amount.
     */
    private final View.OnClickListener digitClick = new View.OnClickListener() {

        public void onClick(View v) {
            String val = v.getTag().toString();
            // An MB type accepts no digits once it holds one guess, matching surpClick.
            if (phase == 1 && betType.Prefix.equals("MB") && !groups.isEmpty()) return;
            if (phase == 1) {
                if (groups.size() >= betType.Rules.MaxBetStrings) {
                    showMessage(String.format(Locale.US, "M\u00e1ximo de %d palpites", betType.Rules.MaxBetStrings));
                    return;
                }
                if (("MM".equals(betType.Prefix)
                        || "MC".equals(betType.Prefix))) {
                    // Looks up how often the pressed digit already occurs in the raw guess, so a
                    // fifth copy is refused for MM and MC, and a fourth for MCC and CC.
                    if (MathHelper.countGroups(curBetString.getRaw())[Integer.parseInt(val)] >= 4) {
                        showMessage("M\u00e1ximo de 4 repeti\u00e7\u00f5es!");
                        return;
                    }
                } else if ("MCC".equals(betType.Prefix) ||
                        "CC".equals(betType.Prefix)) {
                    if (MathHelper.countGroups(curBetString.getRaw())[Integer.parseInt(val)]
                            >= 3) {
                        showMessage("M\u00e1ximo de 3 repeti\u00e7\u00f5es!");
                        return;
                    }
                }
                try {
                    // The code treats a false return from addDigit as a finished guess, which is
                    // then checked for duplicates and quotes and stored; true means keep typing.
                    if (!curBetString.addDigit(val)) {
                        for (BetString bs : groups) {
                            // Duplicates are found by comparing formatted text, and the repeated
                            // guess is discarded rather than kept.
                            if (bs.getFormatted().equals(curBetString.getFormatted())) {
                                showMessage("Jogo j\u00e1 existe!");
                                resetBetString();
                                return;
                            }
                        }

                        // A positive quote only warns, showing Prize times Value over 100; for
                        // example, a Prize of 4000 and a Value of 50 shows 2000. A quote of zero
                        // or less discards the guess.
                        QuotedHunch qh = DataSource.getQuotedHunch(curBetString.getRaw(), betType.Prefix);
                        if (qh != null) {
                            if (qh.Value > 0) {
                                Globals.showMessage(getActivity(), "ATEN\u00c7\u00c3O!!!\nMilhar cotada " + Globals.floatToCurrencyString(betType.Prize * (qh.Value / 100)));
                            } else {
                                resetBetString();
                                curString = "";
                                gtvMessage.setGlyphMode(false);
                                gtvMessage.setText("");
                                printGroups();
                                Globals.showMessage(getActivity(), "ATEN\u00c7\u00c3O!!!\nMilhar n\u00e3o permitida");
                                return;
                            }
                        }

                        groups.add(curBetString);
                        printGroups();
                        resetBetString();
                    }
                } catch (BetString.BetStringException e) {
                    e.printStackTrace();
                    showMessage(e.getMessage());
                }
                // Every path of phase 1 ends by showing what remains of the current guess.
                gtvMessage.setGlyphMode(true);
                gtvMessage.setText(curBetString.getFormatted());
            } else if (phase == 2) {
                // A leading zero is ignored, so pressing 0 then 5 leaves "5", which is shown as
                // "0,05".
                if (!(curString.isEmpty() && val.equals("0"))) {
                    curString += val;
                    showValueString();
                }
            } else if (phase == 3) {
                if (!(curString.isEmpty() && val.equals("0"))) {
                    curString += val;
                    showValueString();
                }
            } else if (phase == 4) {
                if (!(curString.isEmpty() && val.equals("0"))) {
                    curString += val;
                    showValueString();
                }

            }
        }
    };
    /**
     * Opens the draw picker. When the betslip already has raffles and the choice is not "SECO",
     * the last number in the choice is checked against the first raffle's MaxPrize. For example, 5
     * in "1e3e5" is compared with a MaxPrize of 3, which fails and offers a raffle change instead
     * of storing the choice.
     */
    private final View.OnClickListener sortClick = new View.OnClickListener() {

        public void onClick(View view) {
            SortsDialog sd = new SortsDialog(getActivity(), betType, new SortsDialog.SortsDialogInterface() {
                @Override
                public void onOk(SortsDialog dialog, String betString) {
                    dialog.dismiss();
                    if (!Betslip.getCurrent().Raffles.isEmpty() && !"SECO".equals(betString)) {
                        String[] sorts = betString.split("e");
                        int val = Integer.parseInt(sorts[sorts.length - 1]);
                        int maxPrize = Betslip.getCurrent().Raffles.get(0).MaxPrize;
                        if (val > maxPrize) {
                            Globals.showDialog(getContext(), "A loteria selecionada n\u00e3o permite sorteio maior que " + maxPrize + ". Deseja trocar a loteria?", () -> showRafflesDialog(), () -> {
                            });
                            return;
                        }
                    }
                    // Draws are stored only when the check passes or does not apply, and the
                    // earlier value stays otherwise.
                    lotteries = betString;
                    setLotteries();
                }

                @Override
                public void onCancel(SortsDialog dialog) {
                    dialog.dismiss();
                }
            });
            sd.setBetString(lotteries);
            sd.show();
        }
    };

    /**
     * The layout is inflated only once and reused. Later calls only reapply the bet type and the
     * entry state.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_ff_game_input, container, false);

            scrollView = mView.findViewById(R.id.scrollView1);

            tvTitle = mView.findViewById(R.id.textView6);
            tvValueMessage3 = mView.findViewById(R.id.textView9);
            tvValueMessage2 = mView.findViewById(R.id.tvValueMessage2);
            tvValueMessage1 = mView.findViewById(R.id.tvValueMessage1);
            tvValue3 = mView.findViewById(R.id.textView10);
            tvValue2 = mView.findViewById(R.id.tvValue2);
            tvValue1 = mView.findViewById(R.id.tvValue1);
            llGroups = mView.findViewById(R.id.textView12);
            tvQtty = mView.findViewById(R.id.textView7);
            llMessage = mView.findViewById(R.id.textView11);
            groupsBg = mView.findViewById(R.id.frameLayout1);
            rbAll = mView.findViewById(R.id.radioButton1);
            rbEach = mView.findViewById(R.id.radioButton2);
            tvSorts = mView.findViewById(R.id.textView18);
            llExtraValues = mView.findViewById(R.id.llExtraValues);
            llValueInput1 = mView.findViewById(R.id.llValueInput1);

            rbAll.setOnClickListener(rbClick);
            rbEach.setOnClickListener(rbClick);

            // Two keypads, image buttons and text buttons, share digitClick. Only one is visible
            // at a time, switched by phase.
            btNum = new ImageButton[10];
            btNum[0] = mView.findViewById(R.id.button0);
            btNum[1] = mView.findViewById(R.id.button1);
            btNum[2] = mView.findViewById(R.id.button2);
            btNum[3] = mView.findViewById(R.id.button3);
            btNum[4] = mView.findViewById(R.id.button4);
            btNum[5] = mView.findViewById(R.id.button5);
            btNum[6] = mView.findViewById(R.id.button6);
            btNum[7] = mView.findViewById(R.id.button7);
            btNum[8] = mView.findViewById(R.id.button8);
            btNum[9] = mView.findViewById(R.id.button9);

            btNum_1 = new Button[10];
            btNum_1[0] = mView.findViewById(R.id.button0_1);
            btNum_1[1] = mView.findViewById(R.id.button1_1);
            btNum_1[2] = mView.findViewById(R.id.button2_1);
            btNum_1[3] = mView.findViewById(R.id.button3_1);
            btNum_1[4] = mView.findViewById(R.id.button4_1);
            btNum_1[5] = mView.findViewById(R.id.button5_1);
            btNum_1[6] = mView.findViewById(R.id.button6_1);
            btNum_1[7] = mView.findViewById(R.id.button7_1);
            btNum_1[8] = mView.findViewById(R.id.button8_1);
            btNum_1[9] = mView.findViewById(R.id.button9_1);

            gtvMessage = new GlyphTextView(getContext());
            llMessage.addView(gtvMessage);
            gtvMessage.setText("");

            gtvGroups = new GlyphTextView(getContext());
            llGroups.addView(gtvGroups);

            for (int i = 0; i < btNum.length; i++) {
                btNum[i].setTag(i);
                btNum[i].setOnClickListener(digitClick);
                btNum_1[i].setTag(i);
                btNum_1[i].setOnClickListener(digitClick);
            }

            mView.findViewById(R.id.imageView2).setOnClickListener(backClick);
            mView.findViewById(R.id.imageView3).setOnClickListener(clearClick);
            mView.findViewById(R.id.imageView).setOnClickListener(confClick);
            mView.findViewById(R.id.buttonSurp).setOnClickListener(surpClick);
        }

        // Reapplied on every view creation so labels, visibility and draws match the type; it also
        // resets the phase and the draws.
        setBetType(betType);

        // A fresh entry clears the guess, the amount and, without a parent part, the stored
        // guesses. An edit instead reloads the part given to setTpiToEdit.
        if (!editing) {
            resetBetString();
            curString = "";
            if (parentTpi == null)
                groups = new ArrayList<BetString>();
            rbAll.setChecked(false);
            rbEach.setChecked(false);
            // New parts default to draws 1 to 5, unless setBetType just built a FixedPrizes list.
            if (lotteries.isEmpty()) lotteries = "1e2e3e4e5";
            setLotteries();
        } else setTpiToEdit(currentTpi);

        setLotteries();
        printGroups();
        showValueString();

        return mView;
    }

    /**
     * Guess entry uses the image keypad; every later phase uses the text keypad.
     */
    private void switchToGlyphButtons() {
        for (int i = 0; i < 10; i++) {
            btNum[i].setVisibility(View.VISIBLE);
            btNum_1[i].setVisibility(View.GONE);
        }
    }

    private void switchToButtons() {
        for (int i = 0; i < 10; i++) {
            btNum_1[i].setVisibility(View.VISIBLE);
            btNum[i].setVisibility(View.GONE);
        }
    }

    /**
     * The new guess needs the type's rules before any digit is added to it.
     */
    private void resetBetString() {
        curBetString = new BetString();
        curBetString.setRules(betType.Rules);
    }

    /**
     * Shows the message both as a toast and upper-cased in the guess line, turning glyph mode off
     * for it. It does nothing once the fragment has no context.
     */
    private void showMessage(String msg) {
        if (getContext() == null) return;
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        gtvMessage.setGlyphMode(false);
        gtvMessage.setText(msg.toUpperCase());
    }

    /**
     * Builds a guess from the last digits characters of a random long's decimal text; for example,
     * -81234567 with 4 gives "4567". The minus sign sits at the start, so it is reached only when
     * digits is not less than the text length.
     */
    private void genRandom(int digits) {
        String str = String.valueOf(new Random().nextLong());
        str = str.substring(str.length() - digits);

        curBetString.setString(str);
        curBetString.close();
        for (BetString bs : groups) {
            if (bs.getFormatted().equals(curBetString.getFormatted())) {
                showMessage("Jogo j\u00e1 existe!");
                resetBetString();
                return;
            }
        }
        QuotedHunch qh = DataSource.getQuotedHunch(curBetString.getRaw(), betType.Prefix);
        // A random guess gets the same quote rule as a typed one. A refused guess is dropped
        // without clearing the message line.
        if (qh != null && qh.Value <= 0) {
            resetBetString();
            Globals.showMessage(getActivity(), "ATEN\u00c7\u00c3O!!!\nMilhar n\u00e3o permitida");
            return;
        }
        if (qh != null)
            Globals.showMessage(getActivity(), "ATEN\u00c7\u00c3O!!!\nMilhar cotada " + Globals.floatToCurrencyString(betType.Prize * (qh.Value / 100)));
        gtvMessage.setGlyphMode(true);
        gtvMessage.setText("");
        groups.add(curBetString);
        printGroups();
        resetBetString();
    }

    /**
     * Pads the cents to at least three digits and puts a comma before the last two: "5" becomes
     * "0,05" and "1234" becomes "12,34". The text goes to whichever field the current phase is
     * filling.
     */
    private void showValueString() {
        String str = Globals.leftPadding(curString, "0", 3);
        str = str.substring(0, str.length() - 2) + "," + str.substring(str.length() - 2);
        if (phase == 2) tvValue3.setText(str);
        else if (phase == 3) tvValue2.setText(str);
        else if (phase == 4) tvValue1.setText(str);
    }

    /**
     * Redraws the guess list and the count, then scrolls to the end on the UI thread. With a
     * parent part, groups is rebuilt from clones of the parent's bets on every call. Three-amount
     * types append Value3, Value2 and Value, skipping any that are zero.
     */
    private void printGroups() {
        Activity act = getActivity();
        if (act == null) return;
        if (parentTpi != null) {
            groups = new ArrayList<>();
            for (BetString bs : parentTpi.Bets) groups.add(bs.clone());
        }
        String text = "";
        for (BetString bs : groups) text += bs.getFormatted() + "\n";
        if (betType.Rules.Amounts == 3) {
            if (currentTpi.Value3 > 0)
                text += Globals.floatToCurrencyString(currentTpi.Value3);
            if (currentTpi.Value2 > 0)
                text += "  " + Globals.floatToCurrencyString(currentTpi.Value2);
            if (currentTpi.Value > 0)
                text += "  " + Globals.floatToCurrencyString(currentTpi.Value);
        }
        gtvGroups.setGlyphMode(true);
        gtvGroups.setText(text);
        act.runOnUiThread(() -> scrollView.fullScroll(View.FOCUS_DOWN));
        tvQtty.setText("Qtde.: " + groups.size());
    }

    /**
     * Must come before setBetType and onCreateView, which read it to choose between typing guesses
     * and starting at the amounts.
     */
    public void setParentTpi(TicketPartInfo value) {
        parentTpi = value;
    }

    /**
     * Creates currentTpi only once and, without a view, just stores the type. With a view it
     * resets to phase 1 and applies labels and visibility. With a parent part it jumps to phase 2
     * and gives currentTpi clones of the parent's bets.
     */
    public void setBetType(BetInfo betType) {
        this.betType = betType;
        if (currentTpi == null) currentTpi = new TicketPartInfo();
        if (mView == null) return;

        setPhase(1);

        if (parentTpi == null) tvTitle.setText(this.betType.Name);
        else {
            setPhase(2);
            tvTitle.setText(this.betType.Name);
            currentTpi.Bets = new ArrayList<>();
            for (BetString bs : parentTpi.Bets) {
                currentTpi.Bets.add(bs.clone());
            }
            printGroups();
        }

        if (this.betType.Rules.IsFree) {
            mView.findViewById(R.id.llValueInput).setVisibility(View.INVISIBLE);
            mView.findViewById(R.id.textView8).setVisibility(View.INVISIBLE);
            mView.findViewById(R.id.radioButton1).setVisibility(View.INVISIBLE);
            mView.findViewById(R.id.radioButton2).setVisibility(View.INVISIBLE);
        } else {
            mView.findViewById(R.id.linearLayout2).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.llValueInput).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.textView8).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.radioButton1).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.radioButton2).setVisibility(View.VISIBLE);
        }

        // Posted for later, so it runs after onCreateView has unchecked both options and makes
        // "all" the default for a new entry; an edit keeps its loaded choice.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (editing) return;
                rbAll.setChecked(true);
                rbEach.setChecked(false);
            }
        }, 1);

        // Fixed prizes become the draws, joined with "e" (for example, [1, 2] gives "1e2"), and
        // the draw picker is disabled. Otherwise the draws start empty and the picker is enabled.
        lotteries = "";
        if (betType.Rules.FixedPrizes != null && !betType.Rules.FixedPrizes.isEmpty()) {
            for (Integer i : betType.Rules.FixedPrizes) lotteries += i + "e";
            lotteries = lotteries.substring(0, lotteries.length() - 1);
            tvSorts.setOnClickListener(null);
        } else {
            tvSorts.setOnClickListener(sortClick);
        }
        setLotteries();

        llValueInput1.setVisibility(View.VISIBLE);

        // TFF and DFF show three amount fields, LGP shows two, and every other type shows one,
        // hiding the draw picker whenever extra fields are shown.
        if ("TFF".equals(betType.Prefix) || "DFF".equals(betType.Prefix)) {
            llExtraValues.setVisibility(View.VISIBLE);
            tvSorts.setVisibility(View.GONE);
            tvValueMessage3.setText("FUNDO");
            tvValueMessage2.setText("MEIO");
            tvValueMessage1.setText("FRENTE");
        } else if ("LGP".equals(betType.Prefix)) {
            llExtraValues.setVisibility(View.VISIBLE);
            tvSorts.setVisibility(View.GONE);
            tvValueMessage3.setText("GANHA");
            tvValueMessage2.setText("PERDE");
            llValueInput1.setVisibility(View.GONE);
        } else {
            llExtraValues.setVisibility(View.GONE);
            tvSorts.setVisibility(View.VISIBLE);
            tvValueMessage3.setText("VALOR");
        }

        tvValue1.setText("0,00");
        tvValue2.setText("0,00");
        tvValue3.setText("0,00");
    }

    /**
     * Shows the chosen draws, or a prompt to select them when none are set.
     */
    private void setLotteries() {
        if (lotteries.isEmpty()) tvSorts.setText("SELECIONE\nOS SORTEIOS");
        else tvSorts.setText(lotteries);
    }

    /**
     * Sets the phase and prepares the screen for it. Phases 2 to 4 highlight their own field, show
     * a prompt and restart the typed digits.
     */
    private void setPhase(int value) {
        phase = value;

        if (value == 1) {
            groupsBg.setVisibility(View.VISIBLE);
            tvValue3.setBackgroundColor(0xFF000000);
            tvValue2.setBackgroundColor(0xFF000000);
            tvValue1.setBackgroundColor(0xFF000000);
            resetBetString();
            switchToGlyphButtons();
        } else if (value == 2) {
            switchToButtons();
            groupsBg.setVisibility(View.INVISIBLE);
            tvValue3.setBackgroundColor(0x202020);
            tvValue2.setBackgroundColor(0xFF000000);
            tvValue1.setBackgroundColor(0xFF000000);
            if (betType.Rules.Amounts == 3) showMessage("Digite o valor FUNDO");
            else if (betType.Rules.Amounts == 2) showMessage("Digite o valor GANHA");
            else showMessage("Digite o valor");
            curString = "";
            showValueString();
        } else if (value == 3) {
            switchToButtons();
            groupsBg.setVisibility(View.INVISIBLE);
            tvValue2.setBackgroundColor(0x202020);
            tvValue3.setBackgroundColor(0xFF000000);
            tvValue1.setBackgroundColor(0xFF000000);
            if ("LGP".equals(betType.Prefix))
                showMessage("Digite o valor PERDE");
            else showMessage("Digite o valor MEIO");
            curString = "";
            showValueString();
        } else if (value == 4) {
            switchToButtons();
            groupsBg.setVisibility(View.INVISIBLE);
            tvValue1.setBackgroundColor(0x202020);
            tvValue2.setBackgroundColor(0xFF000000);
            tvValue3.setBackgroundColor(0xFF000000);
            showMessage("Digite o valor FRENTE");
            curString = "";
            showValueString();
        } else if (value == 5) {
            switchToButtons();
            if (!betType.Prefix.equals("MB")) {
                if (!rbAll.isChecked() && !rbEach.isChecked()) {
                    showMessage("Todos ou cada?");
                    return;
                }
            }
            setPhase(6);
        } else if (value == 6) {
            switchToButtons();
            if (lotteries.isEmpty()) {
                showMessage("Selecione os sorteios!");
                return;
            }
            if (betType.Rules.Amounts == 3) {
                switchToButtons();
                if (tvValue1.getText().equals("0,00") && tvValue2.getText().equals("0,00")
                        && tvValue3.getText().equals("0,00")) {
                    showMessage("Digite o valor");
                    phase = 2;
                    return;
                }
            }
            if (betType.Rules.Amounts == 2) {
                switchToButtons();
                if (tvValue3.getText().equals("0,00") && tvValue2.getText().equals("0,00")) {
                    showMessage("Digite o valor");
                    phase = 2;
                    return;
                }
            }
            showMessage("Confirme novamente para finalizar");
        }
    }

    /**
     * Lets the host's back key undo the step into amounts for a new entry; a false return leaves
     * the back press to the host.
     */
    public boolean onBackPressed() {
        if (phase == 2 && !editing) {
            setPhase(1);
            return true;
        }
        return false;
    }

    public void setListener(FragmentBetInput.FragmentGameInputInterface listener) {
        this.listener = listener;
    }

    /**
     * Lets the user change raffles after a draw conflict. Cancelling clears every raffle on the
     * current betslip.
     */
    private void showRafflesDialog() {
        RafflesDialog4 rd = RafflesDialog4.newInstance();
        rd.setListener(new RafflesDialog4.Raffles4DialogInterface() {
            @Override
            public void onOk(RafflesDialog4 dialog, ArrayList<RaffleInfo> rafflesInfo) {
                dialog.dismiss();
            }

            @Override
            public void onCancel(RafflesDialog4 dialog) {
                Betslip.getCurrent().clearRaffles();
                dialog.dismiss();
            }
        });
        rd.show(getActivity().getSupportFragmentManager(), "fragment_raffles");
        rd.setShowTotal(false);
    }

    /**
     * Editing is switched on only for a part with Prizes. Without a view the part is only stored,
     * and onCreateView calls this again. With a view it loads draws, guesses and split and resumes
     * at the first amount.
     */
    public void setTpiToEdit(TicketPartInfo edit) {
        editing = false;
        this.currentTpi = edit;
        if (edit == null || edit.Prizes == null) return;
        editing = true;
        if (mView == null) return;
        lotteries = currentTpi.Prizes;
        // Skips the copy when groups already is the part's list, since clearing it first would
        // empty both.
        if (groups != currentTpi.Bets) {
            groups.clear();
            groups.addAll(currentTpi.Bets);
        }
        printGroups();
        rbAll.setChecked(!currentTpi.IsPerBet);
        rbEach.setChecked(currentTpi.IsPerBet);
        setPhase(2);
    }
}
