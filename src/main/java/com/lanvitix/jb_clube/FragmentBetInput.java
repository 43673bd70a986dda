/*
 * Drives a numeric keypad screen that builds one ticket part in phases. Phase 1 collects bet
 * strings digit by digit, or at random, into groups. Phases 4, 3 and 2 collect up to three amounts
 * typed as cents. Phase 5 needs the all/each choice, and phase 6 checks draws and amounts before a
 * second confirm hands the part to the listener. The digit, confirm, clear, back and random
 * handlers all branch on one phase field, and setPhase both switches it and repaints the focused
 * amount. When a parent part is set, its bets are cloned and only amounts are typed.
 */
package com.lanvitix.jb_clube;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvitix.jb_clube.classes.BetInfo;
import com.lanvitix.jb_clube.classes.BetString;
import com.lanvitix.jb_clube.classes.Betslip;
import com.lanvitix.jb_clube.classes.DataSource;
import com.lanvitix.jb_clube.classes.MathHelper;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.jb_clube.classes.QuotedHunch;
import com.lanvitix.jb_clube.classes.RaffleInfo;
import com.lanvitix.jb_clube.classes.TicketPartInfo;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class FragmentBetInput extends MyFragment {

    /**
     * tvValue3, tvValue2 and tvValue1 show the amounts typed in phases 2, 3 and 4. Confirm parses
     * them into Value, Value2 and Value3 of currentTpi, with "12,34" becoming 12.34 once the comma
     * is swapped for a dot.
     */
    private TextView tvValue1;
    private TextView tvValue2;
    private TextView tvValue3;
    /**
     * A checked rbEach means the amount applies per bet (IsPerBet), and rbAll is its opposite;
     * phase 5 needs one of them unless the prefix is MB.
     */
    private RadioButton rbAll;
    private RadioButton rbEach;
    private LinearLayout llValueInput1;
    private TextView tvValueMessage3;
    private TextView tvValueMessage2;
    private TextView tvValueMessage1;
    /**
     * Shown only for prefixes TFF, DFF and LGP, which use extra amount fields.
     */
    private LinearLayout llExtraValues;

    private BetInfo betType;
    private TextView tvTitle, tvMessage, tvSorts, tvQtty, tvGroups;
    private FrameLayout groupsBg;
    private FragmentGameInputInterface listener;
    private BetString curBetString;
    /**
     * Current step: 1 is the bet digits, 2, 3 and 4 are the amounts in tvValue3, tvValue2 and
     * tvValue1, 5 is the all/each check and 6 is the final confirm. It stays 0 until setBetType
     * runs with a view.
     */
    private int phase = 0;
    /**
     * Draw numbers joined by "e", such as "1e2e5", or the string SortsDialog2 returns; empty means
     * none are picked, which blocks phases 5 and 6.
     */
    private String lotteries = "";
    /**
     * Digits typed for the amount in focus, read as cents by showValueString and cleared whenever
     * an amount phase starts.
     */
    private String curString = "";
    /**
     * Finished bet strings; while parentTpi is set, printGroups replaces this list with clones of
     * the parent's bets on every call.
     */
    private ArrayList<BetString> groups = new ArrayList<>();
    /**
     * When non-null, the part reuses the parent's bets, starts at phase 2 and the random button
     * does nothing.
     */
    private TicketPartInfo parentTpi;
    /**
     * Part being built: each amount is written as it is confirmed, while bets, type, per-bet flag
     * and draws are written only on the final phase 6 confirm.
     */
    private TicketPartInfo currentTpi;
    /**
     * True only after setTpiToEdit received a part with non-null Prizes; it changes what back does
     * and how the radios default.
     */
    private boolean editing = false;
    private ScrollView scrollView;

    /**
     * Keeps at most one radio button checked by unchecking the other one on each click.
     */
    private final View.OnClickListener rbClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == rbAll) {
                rbEach.setChecked(false);
            } else {
                rbAll.setChecked(false);
            }
        }
    };

    /**
     * The random bet button works only in phase 1 of a part without a parent, and for MB only
     * while no bet exists; the size it picks goes to genRandom as n.
     */
    private final View.OnClickListener surpClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (betType.Prefix.equals("MB") && !groups.isEmpty()) {
                return; // Modalidades de um unico grupo
            }

            if (parentTpi != null) {
                return;
            }
            if (phase != 1) {
                return;
            }

            // A variable group size asks the user for the size first. A fixed size with a variable
            // group count asks for the count instead. With both fixed, the group count is used for
            // multi-group bets and GroupSize otherwise.
            if (!betType.Rules.MinGroupSize.equals(betType.Rules.MaxGroupSize)) {
                new QttyDialog(getContext(), betType.Rules.MinGroupSize,
                        betType.Rules.MaxGroupSize, new QttyDialog.QttyDialogInterface() {
                    @Override
                    public void onOk(QttyDialog dialog, int size) {
                        dialog.dismiss();
                        genRandom(size);
                    }

                    @Override
                    public void onCancel(QttyDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
            } else if (!betType.Rules.MinGroups.equals(betType.Rules.MaxGroups)) {
                new QttyDialog(getContext(), betType.Rules.MinGroups,
                        betType.Rules.MaxGroups, new QttyDialog.QttyDialogInterface() {
                    @Override
                    public void onOk(QttyDialog dialog, int size) {
                        dialog.dismiss();
                        genRandom(size);
                    }

                    @Override
                    public void onCancel(QttyDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
            } else {
                genRandom(betType.Rules.MaxGroups > 1 && !"MCC".equals(betType.Prefix)
                        ? betType.Rules.MaxGroups : betType.Rules.GroupSize);
            }
        }
    };

    /**
     * Confirm advances one step at a time: phase 1 closes a pending string or moves to the first
     * amount, the amount phases store values, and phase 6 commits the part.
     */
    private final View.OnClickListener confClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (phase == 1) {
                // Nothing finished and nothing pending means there is nothing to confirm.
                if (groups.isEmpty() && !curBetString.hasData()) {
                    showMessage("Digite o jogo!");
                    return;
                }

                // A pending string with fewer than MinGroups groups can't be closed yet.
                if (curBetString.hasData() &&
                        curBetString.getGroupCount() < betType.Rules.MinGroups) {
                    showMessage("Digite o jogo!");
                    return;
                }

                // MinBetStrings counts the string still being typed, when it holds data, so the
                // finished list may hold one fewer.
                if (groups.size() < betType.Rules.MinBetStrings - (curBetString.hasData() ? 1 : 0)) {
                    showMessage("Digite o jogo!");
                    return;
                }

                // Valida o grupo final
                if (curBetString.isLastGroupComplete()) {

                    // Counts only finished strings, so the pending one does not count toward the
                    // minimum of three.
                    if (("TDZCZ".equals(betType.Prefix) ||
                            "TGZCZ".equals(betType.Prefix)) &&
                            groups.size() < 3) {
                        showMessage("Mínimo de 3 grupos!");
                        return;
                    }

                    // Takes the highest of the per-digit counts of the pending raw text, so a
                    // digit appearing five times fails this cap of four.
                    if (("MM".equals(betType.Prefix) ||
                            "MC".equals(betType.Prefix)) &&
                            MathHelper.getHigherCount(
                                    MathHelper.countGroups(curBetString.getRaw())) > 4) {
                        showMessage("Máximo de 4 repetições!");
                        return;
                    }

                    if (("CC".equals(betType.Prefix)) &&
                            MathHelper.getHigherCount(
                                    MathHelper.countGroups(curBetString.getRaw())) > 3) {
                        showMessage("Máximo de 3 repetições!");
                        return;
                    }

                    // With pending data, confirm closes that string and stays in phase 1, so a
                    // second confirm is needed to leave. With nothing pending, free bets go to 6,
                    // three amounts start at 4 (FRENTE), two amounts at 3 and one at 2.
                    if (curBetString.hasData()) {
                        // Fecha o último grupo
                        curBetString.close();
                        tvMessage.setText("");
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
                } else {
                    showMessage("Digite o jogo!");
                }
            } else if (phase == 2) {
                if (!betType.Rules.IsFree) {
                    // Parsing relies on the field holding text such as "0,00", which setBetType
                    // and showValueString write.
                    float value = Float.parseFloat(tvValue3.getText().toString()
                            .replace(',', '.'));

                    // A zero amount is refused only when it is the single amount; for two or three
                    // amounts the other fields may carry the value, and setPhase(6) checks those.
                    if (betType.Rules.Amounts == 1 && value == 0) {
                        showMessage("Digite o valor");
                        return;
                    }

                    value = Float.parseFloat(tvValue3.getText().toString()
                            .replace(',', '.'));

                    // The value is stored before the limit check, and a value over the region's
                    // MaxBet keeps the phase at 2 so the amount can be retyped.
                    currentTpi.Value = value;

                    curString = "";
                    printGroups();

                    if (value > Globals.userInfo.Region.MaxBet) {
                        Globals.showMessage(getActivity(), "Aposta máxima " +
                                Globals.floatToCurrencyString(Globals.userInfo.Region.MaxBet));
                        return;
                    }
                }

                // setPhase(5) moves straight on to 6 when the prefix is MB or a radio button is
                // already checked.
                setPhase(5);
            } else if (phase == 3) {
                // Phase 3 fills Value2 and leads to phase 2, and phase 4 below fills Value3 and
                // leads to phase 3, so three amounts are typed FRENTE, then MEIO, then FUNDO.
                float value = Float.parseFloat(tvValue2.getText().toString()
                        .replace(',', '.'));

                currentTpi.Value2 = value;

                curString = "";
                printGroups();

                curString = "";
                if (value > Globals.userInfo.Region.MaxBet) {
                    Globals.showMessage(getActivity(), "Aposta máxima " +
                            Globals.floatToCurrencyString(Globals.userInfo.Region.MaxBet));
                    return;
                }

                setPhase(2);
                showValueString();
            } else if (phase == 4) {
                float value = Float.parseFloat(tvValue1.getText().toString()
                        .replace(',', '.'));

                currentTpi.Value3 = value;

                curString = "";
                printGroups();

                curString = "";
                if (value > Globals.userInfo.Region.MaxBet) {
                    Globals.showMessage(getActivity(), "Aposta máxima " +
                            Globals.floatToCurrencyString(Globals.userInfo.Region.MaxBet));
                    return;
                }

                setPhase(3);
                showValueString();
            } else if (phase == 5) {
                // Reached only when setPhase(5) found no radio checked; confirming again needs
                // draws and a choice.
                if (lotteries.isEmpty()) {
                    showMessage("Selecione os sorteios!");
                    return;
                }

                if (!betType.Prefix.equals("MB")) {
                    if (!rbAll.isChecked() && !rbEach.isChecked()) {
                        showMessage("Todos ou cada?");
                        return;
                    } else {
                        setPhase(6);
                    }
                }
            } else if (phase == 6) {
                if (lotteries.isEmpty()) {
                    showMessage("Selecione os sorteios!");
                    return;
                }

                // This is the second confirm after setPhase(6) passed its checks, so the finished
                // state is copied into currentTpi and the rules of the chosen type are applied to
                // each bet before the listener gets it.
                currentTpi.Bets = groups;
                currentTpi.BetType = betType;
                currentTpi.IsPerBet = rbEach.isChecked();
                currentTpi.Prizes = lotteries;

                for (BetString bs : currentTpi.Bets) {
                    bs.setRules(currentTpi.BetType.Rules);
                }

                if (listener != null) {
                    listener.onPartPlaced(parentTpi, currentTpi);
                }
            }
        }
    };

    /**
     * Clear empties the pending bet string in phase 1, or the typed amount in phase 2 only; in
     * phases 3 and 4 the typed digits stay.
     */
    private final View.OnClickListener clearClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (phase == 1) {
                curBetString.setString("");
                tvMessage.setText(curString);
            } else if (phase == 2 && !curString.isEmpty()) {
                curString = "";
                showValueString();
            }
        }
    };

    private final View.OnClickListener backClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Back from phase 6 or 5 goes to the last amount entered (2), or to the digits of a free
            // bet, which has no amount. Only phases 6, 5 and 4 have fixed targets.
            if (phase == 6 || phase == 5) {
                setPhase(betType.Rules.IsFree ? 1 : 2);
                return;
            }

            // From the FRENTE amount, back returns to phase 1, whose setPhase discards any pending
            // digits.
            if (phase == 4) {
                setPhase(1);
                return;
            }


            // From phase 3, three-amount bets return to FRENTE (4) and all others to phase 1.
            if (phase == 3) {
                if (betType.Rules.Amounts == 3) {
                    setPhase(4);
                } else if (betType.Rules.Amounts == 2) {
                    setPhase(1);
                } else {
                    setPhase(1);
                }
            } else if (phase == 2) {
                // From phase 2, multi-amount bets go to phase 3. A single amount leaves the screen
                // when editing, goes to phase 1 for a standalone part and does nothing for a part
                // with a parent.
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
                // In phase 1, back removes the last finished string and leaves through the
                // listener once none remain.
                if (!groups.isEmpty()) {
                    groups.remove(groups.size() - 1);
                    printGroups();
                } else if (listener != null) {
                    listener.onBackPressed();
                }
            }
        }
    };

    /**
     * Digit keys add to the pending bet string in phase 1 or to the amount buffer in phases 2 to
     * 4.
     */
    private final View.OnClickListener digitClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String digit = ((Button) view).getText().toString();

            if (phase == 1 && betType.Prefix.equals("MB") && !groups.isEmpty()) {
                return; // Modalidades de um unico grupo
            }

            if (phase == 1) {
                // MaxBetStrings caps the finished strings; the pending one is not counted.
                if (groups.size() >= betType.Rules.MaxBetStrings) {
                    showMessage(String.format(Locale.US, "Máximo de %d palpites",
                            betType.Rules.MaxBetStrings));
                    return;
                }

                if ("MM".equals(betType.Prefix) ||
                        "MC".equals(betType.Prefix)) {
                    // countGroups returns an array indexed by the digit's value, so a digit
                    // already present 4 times in the pending string is refused (3 times for MCC
                    // and CC).
                    if (MathHelper.countGroups(curBetString.getRaw())
                            [Integer.parseInt(digit)] >= 4) {
                        showMessage("Máximo de 4 repetições!");
                        return;
                    }
                } else if ("MCC".equals(betType.Prefix) ||
                        "CC".equals(betType.Prefix)) {
                    if (MathHelper.countGroups(curBetString.getRaw())
                            [Integer.parseInt(digit)] >= 3) {
                        showMessage("Máximo de 3 repetições!");
                        return;
                    }
                }

                try {
                    // addDigit returns false once the digit completes the string, and the string
                    // is then refused if a finished one has the same formatted text.
                    if (!curBetString.addDigit(digit)) {
                        // Grupo completou
                        for (BetString bs : groups) {
                            if (bs.getFormatted().equals(curBetString.getFormatted())) {
                                showMessage("Jogo já existe!");
                                resetBetString();
                                return;
                            }
                        }

                        // Checagem do valor cotado
                        QuotedHunch qh = DataSource.getQuotedHunch(curBetString.getRaw(),
                                betType.Prefix);
                        // No match (null) means no restriction. A positive Value is allowed with a
                        // warning of Prize * Value / 100, so 4000 * 50 / 100 shows 2000, while a
                        // zero or negative Value rejects the string.
                        if (qh != null) {
                            if (qh.Value > 0) {
                                Globals.showMessage(getActivity(), "ATENÇÃO!!!\nMilhar cotada " +
                                        Globals.floatToCurrencyString(betType.Prize *
                                                (qh.Value / 100f)));
                            } else {
                                resetBetString();
                                curString = "";
                                tvMessage.setText("");
                                printGroups();
                                Globals.showMessage(getActivity(),
                                        "ATENÇÃO!!!\nMilhar não permitida");
                                return;
                            }
                        }

                        // Grupo valido e completo
                        groups.add(curBetString);

                        printGroups();
                        resetBetString();
                    }
                } catch (BetString.BetStringException bse) {
                    bse.printStackTrace();
                    showMessage(bse.getMessage());
                }

                // After a completed string was added and reset, this shows the new empty string.
                tvMessage.setText(curBetString.getFormatted());
            } else if (phase == 2) {
                // A leading zero is ignored, so curString never starts with 0.
                if (curString.isEmpty() && digit.equals("0")) {
                    return;
                }

                curString += digit;

                showValueString();
            } else if (phase == 3) {
                if (curString.isEmpty() && digit.equals("0")) {
                    return;
                }

                curString += digit;

                showValueString();
            } else if (phase == 4) {
                if (curString.isEmpty() && digit.equals("0")) {
                    return;
                }

                curString += digit;

                showValueString();
            }
        }
    };

    /**
     * Opens the draw picker; the chosen string replaces lotteries unless it conflicts with raffles
     * already on the betslip.
     */
    private final View.OnClickListener sortClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Informe a loteria/sorteio
            new SortsDialog2(getActivity(), betType, new SortsDialog2.SortsDialogInterface() {
                @Override
                public void onOk(SortsDialog2 dialog, String lotteriesStr) {
                    dialog.dismiss();
                    if (!Betslip.getCurrent().Raffles.isEmpty()) {
                        // Escolheu loterias antes

                        if (!"SECO".equals(lotteriesStr)) {
                            // The last number of the "e"-joined list is taken as the highest draw.
                            // With "1e5e7" and a first raffle whose MaxPrize is 5, 7 > 5 asks to
                            // change the raffle and lotteries is left unchanged; "SECO" skips the
                            // check.
                            String[] draws = lotteriesStr.split("e");
                            int maxDraw = Integer.parseInt(draws[draws.length - 1]);
                            int maxPrize = Betslip.getCurrent().Raffles.get(0).MaxPrize;
                            if (maxDraw > maxPrize) {
                                // Voltar para loterias e selecionar outra loteria
                                String message = "A loteria selecionada não permite sorteio maior " +
                                        "que " + maxPrize + ". Deseja trocar a loteria?";

                                // Yes opens the raffle picker and no does nothing.
                                Globals.showDialog(FragmentBetInput.this.getContext(),
                                        message, () -> showRafflesDialog(), () -> {
                                        });
                                return;
                            }
                        }
                    }

                    lotteries = lotteriesStr;

                    setLotteries();
                }

                @Override
                public void onCancel(SortsDialog2 dialog) {
                    dialog.dismiss();
                }
            }).show();
        }
    };

    /**
     * Inflates and wires the layout once, caching it in mView, then reapplies the bet type on
     * every call; betType must already be set, since setBetType reads its fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_game_input, container, false);
            scrollView = mView.findViewById(R.id.scrollView1);
            tvTitle = mView.findViewById(R.id.textView6);
            tvValueMessage3 = mView.findViewById(R.id.textView9);
            tvValueMessage2 = mView.findViewById(R.id.tvValueMessage2);
            tvValueMessage1 = mView.findViewById(R.id.tvValueMessage1);
            tvValue3 = mView.findViewById(R.id.textView10);
            tvValue2 = mView.findViewById(R.id.tvValue2);
            tvValue1 = mView.findViewById(R.id.tvValue1);
            tvGroups = mView.findViewById(R.id.textView12);
            tvQtty = mView.findViewById(R.id.textView7);
            tvMessage = mView.findViewById(R.id.textView11);
            groupsBg = mView.findViewById(R.id.frameLayout1);
            rbAll = mView.findViewById(R.id.radioButton1);
            rbEach = mView.findViewById(R.id.radioButton2);
            tvSorts = mView.findViewById(R.id.textView18);
            llExtraValues = mView.findViewById(R.id.llExtraValues);
            llValueInput1 = mView.findViewById(R.id.llValueInput1);

            rbAll.setOnClickListener(rbClick);
            rbEach.setOnClickListener(rbClick);

            // All ten digit buttons share digitClick, which reads the digit from the button's
            // text.
            Button[] buttons = new Button[10];
            buttons[0] = mView.findViewById(R.id.button0);
            buttons[1] = mView.findViewById(R.id.button1);
            buttons[2] = mView.findViewById(R.id.button2);
            buttons[3] = mView.findViewById(R.id.button3);
            buttons[4] = mView.findViewById(R.id.button4);
            buttons[5] = mView.findViewById(R.id.button5);
            buttons[6] = mView.findViewById(R.id.button6);
            buttons[7] = mView.findViewById(R.id.button7);
            buttons[8] = mView.findViewById(R.id.button8);
            buttons[9] = mView.findViewById(R.id.button9);
            tvMessage.setText("");

            for (int i = 0; i < 10; i++) {
                buttons[i].setOnClickListener(digitClick);
            }

            mView.findViewById(R.id.imageView2).setOnClickListener(backClick);
            mView.findViewById(R.id.imageView3).setOnClickListener(clearClick);
            mView.findViewById(R.id.imageView).setOnClickListener(confClick);
            mView.findViewById(R.id.buttonSurp).setOnClickListener(surpClick);
        }

        // Resets phase, labels and fields for the current type each time the view is shown.
        setBetType(betType);

        // A new part starts empty with both radios cleared, and the delayed post from setBetType
        // then checks rbAll, making All the default. An edited part is restored instead.
        if (!editing) {
            resetBetString();
            curString = "";
            // With a parent, printGroups rebuilds groups from the parent, so the list is not
            // replaced here.
            if (parentTpi == null) {
                groups = new ArrayList<>();
            }
            rbAll.setChecked(false);
            rbEach.setChecked(false);
        } else {
            setTpiToEdit(currentTpi);
        }

        setLotteries();
        printGroups();
        showValueString();

        return mView;
    }

    /**
     * Starts a fresh pending string carrying the current type's rules; it runs after every
     * finished or rejected string.
     */
    private void resetBetString() {
        curBetString = new BetString();
        curBetString.setRules(betType.Rules);
    }

    /**
     * Shows a toast and puts the upper-cased text in the message line, and does nothing once the
     * fragment has no context.
     */
    private void showMessage(String message) {
        if (getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            tvMessage.setText(message.toUpperCase());
        }
    }

    /**
     * Generates random bets of size n: n groups per string for multi-group types, n digits for
     * single-string types, or one unused group number for G.
     */
    private void genRandom(int n) {
        if (betType.Prefix.equals("MB") && !groups.isEmpty()) {
            return; // Modalidades de um unico grupo
        }

        // These prefixes replace all existing bets with a new random set.
        if ("TDZCZ".equals(betType.Prefix) || "TGZCZ".equals(betType.Prefix)) {
            resetBetString();
            groups.clear();
            printGroups();
        }

        // Checked once before generating, so the multi-group loop below adds MinBetStrings strings
        // without checking again.
        if (groups.size() == betType.Rules.MaxBetStrings) {
            showMessage(String.format(Locale.US, "Máximo de %d palpites",
                    betType.Rules.MaxBetStrings));
            return;
        }

        StringBuilder newBet;
        String d;
        Random rand = new Random();
        // The multi-group branch builds MinBetStrings strings of n hyphen-terminated groups each.
        // Repeated or over-limit values retry through k--.
        if (betType.Rules.MaxGroups > 1 && !"MCC".equals(betType.Prefix)) {
            for (int i = 0; i < betType.Rules.MinBetStrings; i++) {
                newBet = new StringBuilder();
                for (int k = 0; k < n; k++) {
                    int min, max;
                    // Group bets draw nextInt(25) + 1, so 1 to 25. Otherwise, for GroupSize 2, max
                    // is 100 and min is 9, so values run from 9 to 99 and print as "09" to "99";
                    // prefix U prints without padding.
                    if (betType.Rules.IsGroupBet) {
                        max = 26;
                        min = 1;
                    } else {
                        max = (int)Math.pow(10, betType.Rules.GroupSize - 1) * 10;
                        min = (int)Math.pow(10, betType.Rules.GroupSize - 1) - 1;
                    }
                    int dInt = rand.nextInt(max - min) + min;
                    String format = "U".equals(betType.Prefix) ? "%d" : "%02d";
                    d = String.format(Locale.US, format, dInt);
                    // A value equal to the whole raw text of a finished string is retried by
                    // decrementing k.
                    for (BetString bs : groups) {
                        if (bs.getRaw().equals(d)) {
                            d = "";
                            k--;
                            break;
                        }
                    }

                    if (d.isEmpty()) {
                        // repeated value: already retried above
                    } else if ("MM".equals(betType.Prefix)) {
                        // MM limits any digit to 4 repeats across the string built so far.
                        if (MathHelper.getHigherCount(MathHelper.countGroups(newBet + d)) > 4) {
                            d = "";
                            k--;
                        }
                    } else if ("MCC".equals(betType.Prefix) ||
                            "CC".equals(betType.Prefix)) {
                        if (MathHelper.getHigherCount(MathHelper.countGroups(newBet + d)) > 3) {
                            d = "";
                            k--;
                        }
                    }

                    if (!d.isEmpty()) {
                        // A group already in this string is retried, so each string holds n
                        // distinct groups.
                        String dWithHyphen = d + "-";
                        if (newBet.toString().contains(dWithHyphen)) {
                            k--;
                        } else {
                            newBet.append(dWithHyphen);
                        }
                    }

                    // Pauses 10 ms per attempt on the calling thread, so n groups cost at least n
                    // * 10 ms, plus any retries.
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Built text such as "09-45-" becomes one closed string.
                curBetString.setString(newBet.toString());
                curBetString.close();
                tvMessage.setText("");
                groups.add(curBetString);
                printGroups();
                resetBetString();
            }
        } else {
            // G retries picks from 01 to 25 until none of the finished strings' raw text equals
            // the pick; the loop only starts with fewer than 25 strings.
            if ("G".equals(betType.Prefix)) {
                if (groups.size() < 25) {
                    while (true) {
                        String sg = String.valueOf(rand.nextInt(25) + 1);
                        sg = Globals.leftPadding(sg, "0", 2);
                        boolean valid = true;
                        for (BetString bs : groups) {
                            if (bs.getRaw().equals(sg)) {
                                valid = false;
                                break;
                            }
                        }

                        if (valid) {
                            curBetString.setString(sg);
                            curBetString.close();
                            tvMessage.setText("");
                            groups.add(curBetString);
                            printGroups();
                            resetBetString();
                            break;
                        }
                    }
                }
            } else {
                // Keeps the last n characters of a random long's decimal text, so
                // -4821937750012345678 with n = 4 gives "5678".
                long dLong = rand.nextLong();
                String ds = String.valueOf(dLong);
                ds = ds.substring(ds.length() - n);

                curBetString.setString(ds);
                curBetString.close();
                // The same duplicate and quoted-hunch rules as typed entry apply.
                for (BetString bs : groups) {
                    if (bs.getFormatted().equals(curBetString.getFormatted())) {
                        showMessage("Jogo já existe!");
                        resetBetString();
                        return;
                    }
                }
                QuotedHunch qh = DataSource.getQuotedHunch(curBetString.getRaw(), betType.Prefix);
                if (qh != null && qh.Value <= 0) {
                    resetBetString();
                    Globals.showMessage(getActivity(), "ATENÇÃO!!!\nMilhar não permitida");
                    return;
                }
                if (qh != null)
                    Globals.showMessage(getActivity(), "ATENÇÃO!!!\nMilhar cotada " +
                            Globals.floatToCurrencyString(betType.Prize * (qh.Value / 100f)));
                tvMessage.setText("");
                groups.add(curBetString);
                printGroups();
                resetBetString();
                return;
            }
        }
    }

    /**
     * Formats curString as cents into the field of the current phase, so typed digits 1, 2, 3, 4
     * show as "12,34"; phases 1, 5 and 6 change no field.
     */
    private void showValueString() {
        String valueStr = Globals.leftPadding(curString, "0", 3);
        valueStr = valueStr.substring(0, valueStr.length() - 2) + "," +
                valueStr.substring(valueStr.length() - 2);

        if (phase == 2) {
            tvValue3.setText(valueStr);
        } else if (phase == 3) {
            tvValue2.setText(valueStr);
        } else if (phase == 4) {
            tvValue1.setText(valueStr);
        }
    }

    /**
     * Copies a parent bet under this type's rules and keeps only the last max(1, MaxGroups) *
     * GroupSize characters of its raw text, so with MaxGroups 1 and GroupSize 3, "1234" becomes
     * "234".
     */
    private BetString cloneBetForVale(BetString bs) {
        BetString newBs = bs.clone();
        newBs.setRules(betType.Rules);

        // Adaptar grupos que eram para uma modalidade diferente
        int groupsLength = Math.max(1, betType.Rules.MaxGroups);
        groupsLength *= betType.Rules.GroupSize;

        String gs = newBs.getRaw();
        if (groupsLength > 0 && gs.length() > groupsLength) {
            newBs.setString(gs.substring(gs.length() - groupsLength));
        }

        newBs.close();

        return newBs;
    }

    /**
     * Lists the finished strings one per line and, for three-amount types, the positive amounts in
     * FRENTE, MEIO, FUNDO order; it returns early without an attached activity.
     */
    private void printGroups() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (parentTpi != null) {
            groups = new ArrayList<>();
            for (BetString bs : parentTpi.Bets) {
                groups.add(cloneBetForVale(bs));
            }
        }

        String g = "";
        for (BetString bs : groups) {
            g += bs.getFormatted() + "\n";
        }


        if (betType.Rules.Amounts == 3) {
            if (currentTpi.Value3 > 0) {
                g += Globals.floatToCurrencyString(currentTpi.Value3);
            }

            if (currentTpi.Value2 > 0) {
                g += "  " + Globals.floatToCurrencyString(currentTpi.Value2);
            }

            if (currentTpi.Value > 0) {
                g += "  " + Globals.floatToCurrencyString(currentTpi.Value);
            }
        }

        tvGroups.setText(g);

        // Scrolls to the end so the newest string is visible.
        activity.runOnUiThread(() -> scrollView.fullScroll(View.FOCUS_DOWN));

        tvQtty.setText("Qtde.: " + groups.size());
    }

    /**
     * Must be set before setBetType to take effect there, since setBetType reads it to clone bets
     * and jump to phase 2.
     */
    public void setParentTpi(TicketPartInfo parentTpi) {
        this.parentTpi = parentTpi;
    }

    /**
     * Stores the type and, once a view exists, rebuilds phase, title, fields and draws for it;
     * without a view only the type is kept, and onCreateView calls this again.
     */
    public void setBetType(BetInfo betType) {
        this.betType = betType;
        if (currentTpi == null) {
            currentTpi = new TicketPartInfo();
        }

        if (mView == null) {
            return;
        }

        // Phase 1 resets the pending string first, and a part with a parent then moves straight to
        // phase 2.
        setPhase(1);

        if (parentTpi == null) {
            tvTitle.setText(this.betType.Name);
        } else {
            setPhase(2);
            tvTitle.setText(this.betType.Name);

            // Na mudança de modalidade sendo modalidades fixas, seguir até permitir apostar
            // clone bet list

            currentTpi.Bets = new ArrayList<>();
            for (BetString bs : parentTpi.Bets) {
                currentTpi.Bets.add(cloneBetForVale(bs));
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

        // Posted to the current thread's looper with a 1 ms delay, so it runs after onCreateView
        // has cleared both radios; All is checked unless an edited part is per bet.
        new Handler().postDelayed(() -> {
            rbAll.setChecked(!editing || !currentTpi.IsPerBet);
            rbEach.setChecked(editing && currentTpi.IsPerBet);
        }, 1);

        lotteries = "";
        // Fixed draws are joined with "e", so [1, 2, 5] gives "1e2e5", and the draw picker is
        // turned off; otherwise lotteries starts empty and tapping tvSorts opens the picker.
        if (betType.Rules.FixedPrizes != null && !betType.Rules.FixedPrizes.isEmpty()) {
            for (Integer fprize : betType.Rules.FixedPrizes) {
                lotteries += fprize.toString() + "e";
            }
            lotteries = lotteries.substring(0, lotteries.length() - 1);
            tvSorts.setOnClickListener(null);
        } else {
            tvSorts.setOnClickListener(sortClick);
        }

        setLotteries();

        llValueInput1.setVisibility(View.VISIBLE);

        // TFF and DFF use three labelled amounts and LGP uses two with the FRENTE field hidden;
        // all three hide tvSorts, so the draw picker can't be opened from it.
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

        // Fields start at 0,00, which setPhase(6) compares against to spot missing amounts.
        tvValue1.setText("0,00");
        tvValue2.setText("0,00");
        tvValue3.setText("0,00");
    }

    private void setLotteries() {
        if (lotteries.isEmpty()) {
            tvSorts.setText("SELECIONE\nOS SORTEIOS");
        } else {
            tvSorts.setText(lotteries);
        }
    }

    /**
     * Phase 1 shows the bets and resets the pending string, phases 2 to 4 focus one amount field
     * and clear the buffer, and phases 5 and 6 validate and may move on.
     */
    private void setPhase(int phase) {
        this.phase = phase;
        if (phase == 1) {
            groupsBg.setVisibility(View.VISIBLE);
            tvValue3.setBackgroundColor(Color.BLACK);
            tvValue2.setBackgroundColor(Color.BLACK);
            tvValue1.setBackgroundColor(Color.BLACK);
            resetBetString();
        } else if (phase == 2) {
            groupsBg.setVisibility(View.INVISIBLE);
            tvValue3.setBackgroundColor(0x202020);
            tvValue2.setBackgroundColor(Color.BLACK);
            tvValue1.setBackgroundColor(Color.BLACK);
            if (betType.Rules.Amounts == 3) {
                showMessage("Digite o valor FUNDO");
            } else if (betType.Rules.Amounts == 2) {
                showMessage("Digite o valor GANHA");
            } else {
                showMessage("Digite o valor");
            }
            curString = "";
            showValueString();
        } else if (phase == 3) {
            groupsBg.setVisibility(View.INVISIBLE);
            tvValue2.setBackgroundColor(0x202020);
            tvValue3.setBackgroundColor(Color.BLACK);
            tvValue1.setBackgroundColor(Color.BLACK);
            if ("LGP".equals(betType.Prefix)) {
                showMessage("Digite o valor PERDE");
            } else {
                showMessage("Digite o valor MEIO");
            }
            curString = "";
            showValueString();
        } else if (phase == 4) {
            groupsBg.setVisibility(View.INVISIBLE);
            tvValue1.setBackgroundColor(0x202020);
            tvValue2.setBackgroundColor(Color.BLACK);
            tvValue3.setBackgroundColor(Color.BLACK);
            showMessage("Digite o valor FRENTE");
            curString = "";
            showValueString();
        } else if (phase == 5) {
            // Phase 5 goes straight to 6 for MB or when a radio is checked, and otherwise stays at
            // 5 waiting for a choice.
            if (betType.Prefix.equals("MB")) {
                setPhase(6);
            } else if (rbAll.isChecked() || rbEach.isChecked()) {
                setPhase(6);
            } else {
                showMessage("Todos ou cada?");
            }
        } else if (phase == 6) {
            // The phase field is already 6 here, so missing draws leave it at 6 and the next
            // confirm repeats this check.
            if (lotteries.isEmpty()) {
                showMessage("Selecione os sorteios!");
                return;
            }

            // With every amount still at 0,00, the phase is set back to 2 without repainting, so
            // the next confirm goes through phase 2 again.
            if (betType.Rules.Amounts == 3 && tvValue1.getText().equals("0,00") &&
                    tvValue2.getText().equals("0,00") && tvValue3.getText().equals("0,00")) {
                showMessage("Digite o valor");
                this.phase = 2;
                return;
            }

            if (betType.Rules.Amounts == 2 && tvValue3.getText().equals("0,00")
                    && tvValue2.getText().equals("0,00")) {
                showMessage("Digite o valor");
                this.phase = 2;
                return;
            }

            showMessage("Confirme novamente para finalizar");
        }
    }

    /**
     * Returns true when it handled back itself, which happens only in phase 2 of a part not being
     * edited (it goes to phase 1); otherwise the caller handles it.
     */
    public boolean onBackPressed() {
        if (phase == 2 && !editing) {
            setPhase(1);
            return true;
        } else {
            return false;
        }
    }

    public void setListener(FragmentGameInputInterface listener) {
        this.listener = listener;
    }

    /**
     * Lets the user pick raffles again: cancel clears the betslip's raffles, and neither button
     * changes lotteries, which keeps its previous value.
     */
    private void showRafflesDialog() {
        RafflesDialog4 rafflesDialog = RafflesDialog4.newInstance();
        rafflesDialog.setListener(new RafflesDialog4.Raffles4DialogInterface() {
            @Override
            public void onOk(RafflesDialog4 dialog, ArrayList<RaffleInfo> selected) {
                dialog.dismiss();
            }

            @Override
            public void onCancel(RafflesDialog4 dialog) {
                Betslip.getCurrent().clearRaffles();
                dialog.dismiss();
            }
        });
        rafflesDialog.show(getActivity().getSupportFragmentManager(), "fragment_raffles");
        rafflesDialog.setShowTotal(false);
    }

    /**
     * Loads a placed part for editing; a null part or one without Prizes is treated as new, and
     * without a view only currentTpi is stored until onCreateView calls this again.
     */
    public void setTpiToEdit(TicketPartInfo tpi) {
        editing = false;
        currentTpi = tpi;
        if (currentTpi != null) {
            if (currentTpi.Prizes == null) {
                return;
            }

            editing = true;

            if (mView != null) {
                lotteries = currentTpi.Prizes;

                if (groups != currentTpi.Bets) {
                    // Evita limpar a própria lista ao editar a mesma aposta
                    groups.clear();
                    groups.addAll(currentTpi.Bets);
                }

                printGroups();

                rbAll.setChecked(!currentTpi.IsPerBet);
                rbEach.setChecked(currentTpi.IsPerBet);

                // Editing resumes at phase 2 whatever the amount count.
                setPhase(2);
            }
        }
    }

    /**
     * onPartPlaced receives the parent (null for a standalone part) and the filled part, and
     * onBackPressed is called when back leaves the screen.
     */
    public interface FragmentGameInputInterface {
        void onPartPlaced(TicketPartInfo parentTpi, TicketPartInfo currentTpi);

        void onBackPressed();
    }
}
