/*
 * Lets the user pick Keno numbers on an 80-button grid, set a stake and hand the selection to a
 * listener as a TicketPart. Every toggle rebuilds currentHunch, a string of two-digit numbers each
 * followed by " - ". printChoices then redraws the chosen numbers, their count and a prize table
 * taken from DataSource.Prizes and multiplied by the stake. The surprise path draws random
 * distinct numbers through PrizeSelectDialog, and setBet copies the stake into
 * Betslip.getCurrent(). onCreateView must run before onViewCreated, because it builds the button
 * array and sets currentHunch to the empty string that setCurrentHunch later splits.
 */
package com.lanvitix.keno20;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.keno20.classes.Betslip;
import com.lanvitix.keno20.classes.DataSource;
import com.lanvitix.keno20.classes.MyNumberToggleButton;
import com.lanvitix.keno20.classes.PrizeInfo;
import com.lanvitix.keno20.classes.TicketPart;
import com.lanvitix.keno20.classes.ValueInput;
import com.lanvitix.keno20.classes.ValueInputDialog;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class FragmentGameInputDialog extends DialogFragment
{
    /**
     * Upper limit handed to ValueInputDialog; the lower limit comes from Globals.userInfo.minBet.
     */
    private final float maxBet = 10000;

    private View mView;
    private TextView tvNumbers;
    private TextView tvPrizes1;
    private TextView tvPrizes2;
    private TextView tvInfo;
    private Button btFinish;
    private Button ibSurprise;
    private Button btClear;
    private Button btBet;
    private MyNumberToggleButton[] bts;
    /**
     * Chosen numbers such as "03 - 17 - ". Empty means nothing is chosen: the surprise button is
     * enabled only then, and clearBet closes the dialog instead of asking.
     */
    private String currentHunch;
    /**
     * Stake per ticket; every prize shown in the table is multiplied by it.
     */
    private float amount = 1;
    private ProgressDialog progressDialog;

    private FragmentGameInputDialogInterface listener;
    /**
     * Receives the finished selection together with this fragment.
     */
    public interface FragmentGameInputDialogInterface
    {
        void onHunch(FragmentGameInputDialog frag, TicketPart part);
    }
    public void setListener(FragmentGameInputDialogInterface listener)
    {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
    {
        mView = inflater.inflate(R.layout.keno20_fragment_game_input, container, false);

        tvNumbers = mView.findViewById(R.id.textView);
        tvPrizes1 = mView.findViewById(R.id.textView28);
        tvPrizes2 = mView.findViewById(R.id.textView29);
        tvInfo = mView.findViewById(R.id.textView3);
        ibSurprise = mView.findViewById(R.id.imageButton);
        btFinish = mView.findViewById(R.id.button5);
        btClear = mView.findViewById(R.id.button6);

        Context context = getContext();

        LinearLayout ltBts = mView.findViewById(R.id.bts_root);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Ten buttons of weight 10 share each row evenly.
        linearLayout.setWeightSum(100);
        // A single LayoutParams object is shared by all 80 buttons.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 10;
        params.topMargin = params.rightMargin = params.bottomMargin = params.leftMargin = 1;
        bts = new MyNumberToggleButton[80];
        for (int kn = 1; kn <= 80; kn++)
        {
            MyNumberToggleButton bt = new MyNumberToggleButton(context, String.valueOf(kn));
            // The tag holds the number as an Integer. clickListener formats it, and surprise
            // compares it against a list of Integers.
            bt.setTag(kn);
            bt.setLayoutParams(params);

            bts[kn - 1] = bt;

            bt.setOnClickListener(clickListener);
            linearLayout.addView(bt);
            // After every tenth button the row is attached and a fresh one is started, giving
            // eight rows of ten.
            if (kn % 10 == 0)
            {
                ltBts.addView(linearLayout);
                linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            }
        }

        btBet = mView.findViewById(R.id.button);
        btBet.setOnClickListener(v ->
        {
            // The dialog opens with the current stake, and the choice is limited to
            // minBet..maxBet; onOk stores the new stake and redraws the prizes through setBet.
            new ValueInputDialog(getActivity(), "", Globals.floatToCurrencyString(amount, false), Globals.userInfo.minBet, maxBet, new ValueInput.ValueInputInterface()
            {
                @Override
                public void onOk(float amount)
                {
                    FragmentGameInputDialog.this.amount = amount;
                    setBet(amount);
                }

                @Override
                public void onCancel() { }
            }).show();
        });

        // Tapping the number text behaves like the clear button.
        tvNumbers.setOnClickListener(v -> clearBet());
        btClear.setOnClickListener(v -> clearBet());
        ibSurprise.setOnClickListener(v -> surprise());

        btFinish.setOnClickListener(view ->
        {
            // Nothing is sent while no number is chosen.
            if (currentHunch.isEmpty()) return;
            // Drops the last two characters, so "05 - 12 - " becomes "05 - 12 ".
            String hunch = currentHunch.substring(0, currentHunch.length() - 2);
            TicketPart part = new TicketPart(hunch, 0, amount);
            if (listener != null)
            {
                listener.onHunch(FragmentGameInputDialog.this, part);
            }
        });

        // Without loaded prizes the root view is disabled; printChoices also stops before the
        // prize table in that case.
        if (DataSource.Prizes == null) mView.setEnabled(false);

        //region Set current hunch
        currentHunch = "";
        //endregion

        return mView;
    }

    /**
     * Asks before wiping the selection; with nothing selected it closes the dialog instead.
     */
    private void clearBet()
    {
        if (getActivity() == null) return;
        if (currentHunch.isEmpty())
        {
            dismiss();
            return;
        }

        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setTitle("Confirmar");
        dialog.setMessage("Limpar dezenas?");
        // Confirming empties currentHunch, unticks all 80 buttons and redraws the display.
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.sim), (dialogInterface, i) ->
        {
            currentHunch = "";
            for (MyNumberToggleButton button : bts)
            {
                button.setChecked(false);
            }
            printChoices();
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.n_o), (DialogInterface.OnClickListener) null);
        dialog.show();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        if (DataSource.Prizes == null) mView.setEnabled(false);

        // Reapplies currentHunch to the buttons; this needs the array and string prepared in
        // onCreateView.
        setCurrentHunch();

        //region Set current bet
        setBet(1);
        //endregion

        printChoices();

        tvInfo.setText("...");
    }

    /**
     * Rebuilds currentHunch from scratch in ascending order, so ticking 17 and then 3 gives "03 -
     * 17 - ".
     */
    private final View.OnClickListener clickListener = view ->
    {
        currentHunch = "";
        for (int i = 0; i < 80; i++)
        {
            if (bts[i].isChecked())
            {
                currentHunch += String.format(Locale.US, "%02d - ", bts[i].getTag());
            }
        }
        printChoices();
    };

    /**
     * Unticks every button, then ticks those listed in currentHunch. An empty string splits into a
     * single "", which fails to parse and is skipped, so nothing gets ticked.
     */
    private void setCurrentHunch()
    {
        //region Set current hunch
        for (MyNumberToggleButton bt : bts)
        {
            bt.setChecked(false);
        }
        for (String num : currentHunch.split(" - "))
        {
            int i;
            try
            {
                i = Integer.parseInt(num);
            }
            catch (Exception ignored)
            {
                continue;
            }
            // Parsed numbers index the array directly, so they must lie in 1..80.
            bts[i - 1].setChecked(true);
        }
        //endregion
    }

    /**
     * Does nothing until prizes are loaded; otherwise it lets PrizeSelectDialog choose the count
     * and stake, then fills the grid at random.
     */
    private void surprise()
    {
        if (DataSource.Prizes == null || DataSource.Prizes.isEmpty()) return;

        PrizeSelectDialog.PrizeSelectDialogInterface listener = new PrizeSelectDialog.PrizeSelectDialogInterface()
        {
            @Override
            public void onCancel(PrizeSelectDialog dialog)
            {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(PrizeSelectDialog dialog, int quantity, int prizeIndex, float bet)
            {
                dialog.dismiss();
                Random rand = new Random();
                ArrayList<Integer> list = new ArrayList<>();
                for (int i = 0; i < quantity; i++)
                {
                    int kn = 0;
                    // kn starts at 0, so at least one draw happens. Draws that repeat an earlier
                    // number are retried, which keeps all picks distinct within 1..80.
                    while (kn == 0 || list.contains(kn))
                    {
                        kn = rand.nextInt(80) + 1;
                    }
                    // Appends in draw order, so currentHunch here is unsorted, while tvNumbers
                    // lists the numbers in ascending order.
                    currentHunch += String.format(Locale.US, "%02d - ", kn);
                    list.add(kn);
                }

                setBet(bet);

                for (MyNumberToggleButton button : bts)
                {
                    // Ticks exactly the drawn numbers; the Integer tag matches the Integer entries
                    // through equals.
                    button.setChecked(list.contains(button.getTag()));
                }
                printChoices();
            }
        };
        PrizeSelectDialog dialog = new PrizeSelectDialog(getActivity(), listener, true);
        dialog.show();
    }

    /**
     * Keeps the fragment's stake and the current Betslip in step, then refreshes the button label
     * and the prize table.
     */
    private void setBet(float value)
    {
        amount = value;
        Betslip.getCurrent().Amount = amount;

        btBet.setText(Globals.floatToCurrencyString(value));
        printChoices();
    }

    /**
     * The hit labels 0..10 are written first, so the table headings show even when prizes are
     * missing and the method returns early.
     */
    private void printChoices()
    {
        String page1 = "";
        for (int i = 0; i <= 5; i++)
        {
            page1 += "<b>&nbsp;" + i + " :</b><br/>";
        }
        tvPrizes1.setText(Html.fromHtml(page1));

        String page2 = "";
        for (int i = 6; i <= 9; i++)
        {
            page2 += "<b>&nbsp;" + i + " :</b><br/>";
        }
        page2 += "<b>10:</b><br/>";
        tvPrizes2.setText(Html.fromHtml(page2));

        if (DataSource.Prizes == null || DataSource.Prizes.isEmpty()) return;

        String numeros = "";
        int marcados = 0;
        for (int i = 0; i < 80; i++)
        {
            if (bts[i].isChecked())
            {
                numeros += String.format(Locale.US, "%02d - ", i + 1);
                marcados++;
            }
        }

        // The trailing " - " is trimmed only when exactly ten numbers are marked.
        if (marcados == 10) numeros = numeros.substring(0, numeros.length() - 3);

        tvNumbers.setText(numeros);

        ibSurprise.setEnabled(currentHunch.isEmpty());

        String info = String.format(Locale.US, "<b>Dezenas:</b> %d", marcados);
        tvInfo.setText(Html.fromHtml(info));

        // One entry per hit count for this many marked numbers, indexed by hits.
        ArrayList<PrizeInfo> prizesByQuantity = DataSource.getPrizesByQuantity(marcados);

        String prizeString1 = "";
        for (int i = 0; i <= 5; i++)
        {
            float prize = 0;
            // A list too short for an index throws, leaving prize at 0, so that row shows an empty
            // value.
            try
            {
                prize = prizesByQuantity.get(i).Prize;
            }
            catch (Exception ignored) { }
            // A row shows prize times stake, so a prize of 5 with a stake of 2 shows as 10 in
            // currency.
            prizeString1 += "<b>&nbsp;" + i + " :</b>&nbsp;" + ((prize > 0) ? Globals.floatToCurrencyString(prize * amount) : "") + "<br/>";
        }
        tvPrizes1.setText(Html.fromHtml(prizeString1));

        String prizeString2 = "";
        for (int i = 6; i <= 9; i++)
        {
            float prize = 0;
            try
            {
                prize = prizesByQuantity.get(i).Prize;
            }
            catch (Exception ignored) { }
            prizeString2 += "<b>&nbsp;" + i + " :</b>&nbsp;" + ((prize > 0) ? Globals.floatToCurrencyString(prize * amount) : "") + "<br/>";
        }
        float prize = 0;
        try
        {
            prize = prizesByQuantity.get(10).Prize;
        }
        catch (Exception ignored) { }
        prizeString2 += "<b>10:</b>&nbsp;" + ((prize > 0) ? Globals.floatToCurrencyString(prize * amount) : "") + "<br/>";
        tvPrizes2.setText(Html.fromHtml(prizeString2));

        // With nothing marked, the clear button reads as close, matching clearBet's dismiss path.
        btClear.setText(getString((marcados == 0) ? R.string.fechar : R.string.limpar));
        btBet.setTextColor(Color.BLACK);
        // Finishing is possible only when the marked count has a prize list.
        btFinish.setEnabled(!prizesByQuantity.isEmpty());
    }

    /**
     * Reuses a single ProgressDialog. A positive dismissTime hides it after that many
     * milliseconds; zero or less leaves it up until hideWaitDialog is called.
     */
    protected void showWaitDialog(long dismissTime)
    {
        if (progressDialog == null)
        {
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.setMessage(getString(R.string.aguarde_));
        progressDialog.setCancelable(false);
        progressDialog.show();

        if (dismissTime > 0)
        {
            // The Handler is bound to the calling thread's Looper, so the delayed hide runs on
            // that thread.
            new Handler().postDelayed(this::hideWaitDialog, dismissTime);
        }
    }

    protected void hideWaitDialog()
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }
    }

    public static FragmentGameInputDialog newInstance()
    {
        return new FragmentGameInputDialog();
    }

    @Override
    public void show(FragmentManager manager, String tag)
    {
        try
        {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        }
        catch (IllegalStateException e)
        {
            Log.d("FragmentGameInputDialog", "Exception", e);
        }
    }
}
