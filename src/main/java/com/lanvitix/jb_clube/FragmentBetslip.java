/*
 * Shows the shared current betslip (Betslip.getCurrent()) as a list of parts, each followed by its
 * child Vales, and lets the user delete parts, edit them, add extras, pick new bet types and
 * submit the slip. Submitting goes through these steps: the close button checks the max bet, may
 * ask the host to add a free bet, then opens the raffles dialog, then a confirmation, and finally
 * placeBetslip posts the slip as JSON. A successful response updates the balance, shows the
 * registration dialog, caches the ticket and notifies the listener. Dismissing the registration
 * dialog clears the slip. setBetslip re-syncs the list, the total and both buttons after every
 * change.
 */
package com.lanvitix.jb_clube;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.android.volley.Request;
import com.lanvitix.jb_clube.classes.BetInfo;
import com.lanvitix.jb_clube.classes.Betslip;
import com.lanvitix.jb_clube.classes.DataSource;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.jb_clube.classes.PostTicketRegistrationDialog;
import com.lanvitix.jb_clube.classes.RaffleInfo;
import com.lanvitix.jb_clube.classes.TicketPartInfo;

import java.util.Objects;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class FragmentBetslip extends MyFragment
{
    private BetsAdapter adapter;
    /**
     * Host callbacks; may be null, so every call site checks it first.
     */
    private FragmentBetslipInterface listener;
    private Button btClose, btBack;
    private TextView tvBet;
    private Spinner spBetTypes;
    private Request request;

    public FragmentBetslip() {}

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        // mView is kept by the base fragment, so the layout is inflated only once and later calls
        // rebind the spinner, buttons and adapter to the same views.
        if( null == mView )
            mView = inflater.inflate(R.layout.fragment_jogo, container, false);

        spBetTypes = mView.findViewById(R.id.spBetTypes);
        spBetTypes.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                // Position 0 is the "Selecione..." placeholder, so resetting the spinner to 0
                // never counts as a choice.
                if(i!=0 && FragmentBetslip.this.listener!=null && view!=null) {
                    // Rows are built as "PREFIX - Name" in refreshBetTypesSpinner, so splitting on
                    // " - " yields the prefix, e.g. "AB - Something" gives "AB".
                    final String prefix = ((AppCompatTextView) view).getText().toString().split(" - ")[0];
                    // Deferring lets the current selection event finish before the reset to 0; the
                    // reset allows the same type to be picked again, since a spinner reports only
                    // changes of selection.
                    new Handler().post(() -> {
                        FragmentBetslip.this.listener.onBetTypeSelected(null, DataSource.getBetInfoByPrefix(prefix));
                        FragmentBetslip.this.spBetTypes.setSelection(0);
                    });
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });

        btClose = mView.findViewById(R.id.button10);
        btBack = mView.findViewById(R.id.button11);

        ListView listView = mView.findViewById(R.id.listView);
        tvBet = mView.findViewById(R.id.textView4);

        adapter = new BetsAdapter();

        listView.setAdapter(adapter);

        adapter.setListener(new BetsAdapterInterface()
        {
            @Override
            public void onDelete( TicketPartInfo partInfo )
            {
                // Without an attached activity no dialog can be built.
                if (getActivity()==null)
                    return;

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.setTitle("Confirmar");
                alertDialog.setMessage("Excluir aposta?");
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getString(R.string.sim), (dialog, which)-> {
                    // Removes the part from the shared slip, then setBetslip rebuilds the list,
                    // total and button states.
                    Betslip.getCurrent().removePart(partInfo);
                    setBetslip();
                });
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(R.string.n_o), (DialogInterface.OnClickListener) null);
                alertDialog.show();
            }

            @Override
            public void onEdit( TicketPartInfo partInfo ) {
                if(listener!=null)
                    listener.onEditPart(partInfo);
            }

            @Override
            public void onAddExtra(TicketPartInfo partInfo) {
                // The chosen type is reported together with this part, while the spinner and the
                // main add button report a null part for a new top-level bet.
                BetsDialog beTypesDialog = new BetsDialog(getContext(), partInfo.BetType, (dialog, betInfo)-> {
                    dialog.dismiss();
                    if(listener!=null)
                        listener.onBetTypeSelected(partInfo, betInfo);
                });

                beTypesDialog.show();
            }
        });
        return mView;
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState )
    {
        super.onViewCreated(view, savedInstanceState);

        // Filled here, once the view and the context exist.
        refreshBetTypesSpinner();

        btClose.setOnClickListener(v-> btCloseClick());
        btBack.setOnClickListener(v-> btBackClick());

        mView.findViewById(R.id.button).setOnClickListener(v-> {
            BetsDialog betTypesDialog = new BetsDialog(getActivity(), null, (dialog, betInfo)-> {
                if(listener!=null)
                    listener.onBetTypeSelected(null, betInfo);

                dialog.dismiss();
            });
            betTypesDialog.show();
        });

        // Initial sync of the list and buttons with the shared slip.
        setBetslip();
    }

    /**
     * One button does two jobs, matching the label set by setBetslip: with parts it asks to clear
     * the slip, and when empty it hands back to the host.
     */
    private void btBackClick() {
        if(!Betslip.getCurrent().Parts.isEmpty()) {

            if(getActivity()==null)
                return;

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.setTitle(getActivity().getString(R.string.confirmar));
            alertDialog.setMessage(getActivity().getString(R.string.limpar_bilhete));
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getString(R.string.sim), (dialog, which)-> clearBetSlip());
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(R.string.nao), (DialogInterface.OnClickListener) null);
            alertDialog.show();
        }
        else if(listener!=null)
            listener.onBackPressed();
    }

    private void btCloseClick() {

        // The slip's single value must not exceed the region maximum, e.g. with MaxBet 100 a
        // single value of 120 shows the message and stops.
        if(Betslip.getCurrent().getSingleValue() > Globals.userInfo.Region.MaxBet) {

            Globals.showMessage(this.getActivity(), "Aposta m\u00e1xima " + Globals.floatToCurrencyString(Globals.userInfo.Region.MaxBet) + " por bilhete.");
            return;
        }

        BetInfo freeBetType = DataSource.getBetInfoByPrefix("MB");

        // Free-bet step, only when the "MB" type exists and is active: if the total reaches the
        // threshold (e.g. threshold 50, total 60) and no MB part is present, the host is asked to
        // add the free bet instead, and the user must press close again to submit.
        if(freeBetType!=null && freeBetType.Active) {

            boolean shouldAskFreeBet = Betslip.getCurrent().getTotalValue() >= Globals.userInfo.Region.FreeBetThreshold && !Betslip.getCurrent().hasBetType("MB");
            if(shouldAskFreeBet) {
                if(listener!=null)
                    listener.onBetTypeSelected(null, BetInfo.getFreeBetInfo());
                return;
            }
        }

        // Disabled so repeated taps cannot start a second flow; raffle cancel, a successful post
        // or setBetslip (when parts remain) enable it again.
        btClose.setEnabled(false);

        // The confirmation runs only after the raffles dialog returns OK.
        showRafflesDialog(this::showPlaceBetslipConfirmation, true);
    }

    private void showRafflesDialog( Runnable onOk, boolean showTotal )
    {
        final RafflesDialog4 dialog = RafflesDialog4.newInstance();
        dialog.setListener(new RafflesDialog4.Raffles4DialogInterface()
        {
            @Override
            public void onOk( RafflesDialog4 dialog, ArrayList<RaffleInfo> raffles )
            {
                // Refreshes the slip before running onOk, so the confirmation starts from current
                // button states.
                setBetslip();
                dialog.dismiss();
                if( onOk != null )
                    onOk.run();
            }

            @Override
            public void onCancel( RafflesDialog4 dialog )
            {
                btClose.setEnabled(true);
                dialog.dismiss();
            }
        });
        dialog.show(FragmentBetslip.this.getActivity().getSupportFragmentManager(), "fragment_raffles");
        dialog.setShowTotal(showTotal);
    }

    private void showPlaceBetslipConfirmation() {

        if(getActivity()==null)
            return;

        // The raffles onOk just called setBetslip, which re-enables the button while parts exist,
        // so it is disabled again for the confirmation.
        btClose.setEnabled(false);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setTitle("Confirmar");
        alertDialog.setMessage("Confirma envio do bilhete?");
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getString(R.string.sim),
                (dialog, which)-> placeBetslip());
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(R.string.n_o),
                (dialog, which)-> setBetslip());
        // The user must answer: "No" calls setBetslip, which re-enables sending, and "Yes" posts.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    private void placeBetslip() {

        showWaitDialog(0);

        HashMap<String, String> params = new HashMap<>();
        try{
            // If serialization throws, the trace is printed and the request is still posted
            // without a "json" entry.
            params.put("json", Betslip.getCurrent().toJson());
        }
        catch(JSONException e) {
            e.printStackTrace();
        }

        request = Globals.netServices.post("service/service_jb_beta3.php?f=placeBetslip", params, (response)->{
            hideWaitDialog();
            // Runs before the branch, so on any failure the close button is enabled again whenever
            // parts remain and the slip can be resent.
            setBetslip();
            // Success here refers to the request itself; ResponseData may hold either the
            // registered slip as JSON or an error text such as "NOK,message".
            if (response.Success) {
                // Raffles are cleared as soon as the post succeeds, whether or not the reply
                // parses.
                Betslip.getCurrent().clearRaffles();
                String data = (String)response.ResponseData;
                btClose.setEnabled(true);

                Betslip betslip = null;
                try {
                    betslip = Betslip.fromJson(data);
                    // If the balance update throws after parsing, betslip stays set and the ticket
                    // is still treated as placed.
                    Globals.loginStatus.blindUpdateLayout(betslip.NewUserBalance);
                }
                catch(Exception e) {
                    e.printStackTrace();
                }

                if(betslip!=null) {
                    showRegistered(betslip);

                    try {
                        // A cache failure is only logged and does not stop the listener from being
                        // notified.
                        saveToCache(betslip.Id, data);
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }

                    if(listener!=null)
                        listener.onBetslipPlaced();
                }
                else {

                    // A reply that does not parse is shown without its "NOK," prefix, e.g.
                    // "NOK,message" becomes "message".
                    if (response.ResponseData instanceof String)
                        Globals.showMessage(getActivity(), data.replace("NOK,", ""));
                    else
                        Globals.showMessage(getActivity(), "ERRO [1]");
                }
            }
            else if (getActivity() != null)
                Globals.showMessage(getActivity(), getString(R.string.tente_novamente));
        });
    }

    /**
     * The "last_ticket" preferences hold only the latest ticket: each call overwrites data and id
     * and resets canceled to false; apply writes in the background.
     */
    private void saveToCache( final int id, final String data )
    {
        if( getActivity() == null )
            return;

        final SharedPreferences preferences = getActivity().getSharedPreferences("last_ticket", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString("data", data);
        editor.putInt("ticket_id", id);
        editor.putBoolean("canceled", false);
        editor.apply();
    }

    /**
     * Clearing the slip is tied to dismissal of this non-cancelable dialog, so the slip keeps its
     * parts while the ticket is still shown.
     */
    private void showRegistered( Betslip betslip ) {

        if(getActivity()==null)
            return;

        PostTicketRegistrationDialog printDialog = PostTicketRegistrationDialog.create();
        printDialog.setBetslip(betslip);
        printDialog.setCancelable(false);
        printDialog.show(getChildFragmentManager(), "fragment_post_registration");

        printDialog.setOnDismissListener((dialog)-> {
            clearBetSlip();
            printDialog.dismiss();
        });
    }

    private void clearBetSlip() {
        Betslip.getCurrent().clear();
        setBetslip();
    }

    /**
     * Public so the host can refresh after it changes the slip; does nothing before the view
     * exists or while detached.
     */
    public void setBetslip () {

        if(mView==null || getContext()==null)
            return;

        // The adapter's override rebuilds the flattened rows from the shared slip before
        // redrawing.
        adapter.notifyDataSetChanged();
        tvBet.setText(Globals.floatToCurrencyString(Betslip.getCurrent().getTotalValue()));
        // Sending is allowed only when PartCount is positive; the back label depends on Parts
        // instead.
        btClose.setEnabled(Betslip.getCurrent().PartCount>0);

        if(Betslip.getCurrent().Parts.isEmpty())
            btBack.setText(getString(R.string.voltar));
        else
            btBack.setText(getString(R.string.limpar));
    }

    public void refreshBetTypesSpinner()
    {
        if(getContext()==null)
            return;

        ArrayList<BetInfo> betTypes = DataSource.getActiveBetTypes();

        // With five active types including an active MB, five items are made: the placeholder plus
        // four; with MB inactive or missing and four types listed, five items are made too.
        int count = betTypes.size();

        // The "MB" entry is skipped below, so its slot holds "Selecione..." when it is listed
        final BetInfo freebetInfo = DataSource.getBetInfoByPrefix("MB");
        if( freebetInfo == null || !freebetInfo.Active )
            count++;

        // The sizing requires that an active MB is among the types returned by getActiveBetTypes,
        // because the loop skips it.
        String[] items = new String[count];
        items[0] = "Selecione...";
        int i0 = 1;

        for(int i=0; i<betTypes.size(); i++) {

            if(!Objects.equals(betTypes.get(i).Prefix, "MB")) {
                items[i0] = betTypes.get(i).Prefix + " - " + betTypes.get(i).Name;
                i0++;
            }
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, items);
        spBetTypes.setAdapter(adapter);
        ((ArrayAdapter)spBetTypes.getAdapter()).notifyDataSetChanged();
        // Starts on the placeholder, which the listener ignores.
        spBetTypes.setSelection(0);
    }

    public void setListener( FragmentBetslipInterface interfaceObj ){
        listener = interfaceObj;
    }

    /**
     * Public reset for the host; the 100 ms delay moves the reset after pending UI work, and
     * landing on the placeholder triggers no selection.
     */
    public void resetOptions() {
        new Handler().postDelayed(() -> spBetTypes.setSelection(0),100);
    }

    /**
     * For onBetTypeSelected, partInfo is null for a new top-level bet and set to the parent when
     * adding an extra.
     */
    public interface FragmentBetslipInterface
    {
        void onBetTypeSelected( TicketPartInfo partInfo, BetInfo betInfo );
        void onEditPart( TicketPartInfo partInfo );
        void onBetslipPlaced();
        void onBackPressed();
    }

    interface BetsAdapterInterface
    {
        void onDelete( TicketPartInfo partInfo );
        void onEdit( TicketPartInfo partInfo );
        void onAddExtra( TicketPartInfo partInfo );
    }

    /**
     * One list row: a top-level part has a null parent and isChild false, while a Vale keeps its
     * owning part; isChild drives row styling and the extras button.
     */
    static class PartWrapper
    {
        TicketPartInfo tpi;
        TicketPartInfo parent;
        boolean isChild;

        PartWrapper( TicketPartInfo tpi, TicketPartInfo parent, boolean isChild )
        {
            this.tpi = tpi;
            this.parent = parent;
            this.isChild = isChild;
        }
    }

    /**
     * Adapter over the shared slip, read only through flatParts, which is valid only after
     * notifyDataSetChanged has run.
     */
    class BetsAdapter extends BaseAdapter
    {
        BetsAdapterInterface listener;

        private ArrayList<PartWrapper> flatParts;

        public BetsAdapter()
        {
            super();
            flatParts = new ArrayList<>();
        }

        public void setListener( BetsAdapterInterface listener )
        {
            this.listener = listener;
        }

        /**
         * Parts A (with Vales a1, a2) and B become rows A, a1, a2, B; a null Vales list adds no
         * child rows.
         */
        private void updateFlatParts()
        {
            flatParts.clear();
            for( final TicketPartInfo part : Betslip.getCurrent().Parts )
            {
                flatParts.add(new PartWrapper(part, null, false));
                if( part.Vales != null )
                {
                    for( final TicketPartInfo child : part.Vales )
                        flatParts.add(new PartWrapper(child, part, true));
                }
            }
        }

        @Override
        public void notifyDataSetChanged() {
            updateFlatParts();
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return flatParts.size();
        }

        @Override
        public PartWrapper getItem(int i) {
            return flatParts.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Ids are plain positions and change when rows are removed.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Recycled rows are reused, so every property below is set again on each call.
            if(convertView==null)
                convertView = View.inflate(getContext(), R.layout.ticket_part, null);

            PartWrapper wrapper = (PartWrapper)getItem(position);
            TicketPartInfo tpi = wrapper.tpi;

            // Listeners read the part from the view tags rather than capturing it, so a recycled
            // row always acts on the part it shows now.
            convertView.setTag(tpi);

            final TextView textPart = convertView.findViewById(R.id.textView5);
            textPart.setText(Html.fromHtml(tpi.toString(true, wrapper.isChild, false)));

            convertView.findViewById(R.id.imageButton).setOnClickListener((v) -> {
                if(BetsAdapter.this.listener!=null)
                    BetsAdapter.this.listener.onDelete((TicketPartInfo)v.getTag());
            });
            convertView.findViewById(R.id.imageButton1).setOnClickListener((v)-> {
                if(BetsAdapter.this.listener!=null)
                    BetsAdapter.this.listener.onEdit((TicketPartInfo)v.getTag());
            });

            convertView.setOnClickListener((v)-> {
                if(BetsAdapter.this.listener!=null)
                    BetsAdapter.this.listener.onEdit((TicketPartInfo)v.getTag());
            });

            convertView.findViewById(R.id.btVale).setOnClickListener((v)-> {
                if(BetsAdapter.this.listener!=null)
                    BetsAdapter.this.listener.onAddExtra((TicketPartInfo)v.getTag());
            });

            convertView.setClickable(true);
            convertView.setFocusable(true);

            convertView.findViewById(R.id.imageButton).setTag(tpi);
            convertView.findViewById(R.id.imageButton1).setTag(tpi);
            convertView.findViewById(R.id.btVale).setTag(tpi);

            // The edit button is always hidden; editing goes through a tap on the whole row.
            convertView.findViewById(R.id.imageButton1).setVisibility(View.GONE);

            final ArrayList<BetInfo> availableBets = BetInfo.getPossibleChildren(tpi.BetType);

            // Extras are offered only on top-level, non-MB parts whose bet type has possible
            // children.
            final boolean showValeButton = !wrapper.isChild && !availableBets.isEmpty() && !Objects.equals(tpi.BetType.Prefix, "MB");
            convertView.findViewById(R.id.btVale).setVisibility(showValeButton? View.VISIBLE : View.GONE);

            // Density converts dp to pixels, e.g. at density 2 the 5 dp padding becomes 10 px and
            // the 20 dp indent 40 px.
            final float dpi = getResources().getDisplayMetrics().density;
            if( wrapper.isChild ) {
                // Child rows get a faint dark tint and a larger left indent; the else branch
                // resets both, because a recycled view may still carry child styling.
                convertView.setBackgroundColor(0x10000000);
                int pad1 = (int) (dpi * 5);
                int pad2 = (int) (dpi * 20);
                convertView.setPadding(pad2, pad1, pad1, pad1);
            }
            else {
                convertView.setBackgroundColor(0);
                int pad = (int) (dpi * 5);
                convertView.setPadding(pad, pad, pad, pad);
            }

            return convertView;
        }
    }
}
