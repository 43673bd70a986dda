/*
 * Shows one of three forms inside a single FrameLayout: a new-client form when no client is set,
 * otherwise a credit or withdraw form chosen by the withdrawing flag. setClient, onBackPressed and
 * the form buttons change client or withdrawing and then call showForm, which clears the root,
 * inflates the matching layout and wires its buttons. addClient and credit check the input, build
 * a parameter map and pass it to send. send shows a wait dialog, calls the network service and
 * reports the reply; on success, dismissing the message calls close, which hands control to the
 * listener.
 */
package com.lanvitix.jb_clube;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanvitix.jb_clube.classes.ClientInfo;
import com.lanvitix.jb_clube.classes.MyFragment;

import java.util.HashMap;

/**
 * One online client of the agent. Without a client: the new-client form (addUser). With one:
 * credit (creditUser with a positive value) and, from there, withdraw (creditUser with a negative
 * value, at most the client's credits). Done or back, the listener takes the user back.
 */
public class FragmentClient extends MyFragment {

    /**
     * Called by close when the user is done; close ignores the returned value.
     */
    public interface FragmentClientInterface {
        boolean onBackPressed();
    }

    private FragmentClientInterface listener;
    private ClientInfo client;
    private FrameLayout root;
    /**
     * True only while the withdraw form is shown; setClient, the back handling and a successful
     * send set it back to false.
     */
    private boolean withdrawing = false;

    public void setListener(FragmentClientInterface listener) {
        this.listener = listener;
    }

    /** A null client opens the new-client form. May be called before the view exists. */
    public void setClient(ClientInfo client) {
        this.client = client;
        // A newly set client always starts on the credit form, never on withdraw.
        withdrawing = false;
        if (root != null)
            showForm();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mView outlives a destroyed view, so the root built on the first call is reused and
        // showForm replaces its children.
        if (mView == null) {
            root = new FrameLayout(getContext());
            mView = root;
        }
        showForm();
        return mView;
    }

    /** Back from the withdraw form returns to the credit form (true); anything else is not handled here. */
    public boolean onBackPressed() {
        if (withdrawing) {
            withdrawing = false;
            showForm();
            return true;
        }
        return false;
    }

    private void close() {
        if (listener != null)
            listener.onBackPressed();
    }

    private void showForm() {
        // Clearing first keeps forms from piling up when the user switches between credit and
        // withdraw.
        root.removeAllViews();
        if (client == null) {
            // Inflating with attachToRoot true returns the root itself, so the lookups below
            // search the whole attached layout.
            View v = LayoutInflater.from(getContext()).inflate(R.layout.fragment_client, root, true);
            v.findViewById(R.id.button1).setOnClickListener(b -> addClient(v));
            v.findViewById(R.id.button2).setOnClickListener(b -> close());
            return;
        }
        View v = LayoutInflater.from(getContext()).inflate(
                withdrawing ? R.layout.fragment_client_withdraw : R.layout.fragment_client_credit, root, true);
        ((TextView) v.findViewById(R.id.textView1)).setText(Html.fromHtml("<b>" + client.Name + "</b><br/>"
                + client.Phone + "<br/>" + getString(R.string.saldo) + ": "
                + Globals.floatToCurrencyString(client.getCredits(), true)));
        EditText etValue = v.findViewById(R.id.editText1);
        if (withdrawing) {
            // Sign -1 turns the typed amount into a debit in credit.
            v.findViewById(R.id.button1).setOnClickListener(b -> credit(etValue, -1));
            v.findViewById(R.id.button2).setOnClickListener(b -> onBackPressed());
        } else {
            v.findViewById(R.id.button1).setOnClickListener(b -> credit(etValue, 1));
            // Withdraw opens in place of the credit form, with no new fragment; back returns
            // through onBackPressed.
            v.findViewById(R.id.button2).setOnClickListener(b -> {
                withdrawing = true;
                showForm();
            });
            v.findViewById(R.id.button3).setOnClickListener(b -> close());
        }
    }

    private void addClient(View v) {
        EditText etName = v.findViewById(R.id.etName);
        EditText etPhone = v.findViewById(R.id.etPhone);
        EditText etPass = v.findViewById(R.id.etPass);
        String name = etName.getText().toString().trim();
        // Only digits are kept: "(11) 95555-4444" becomes "11955554444" (11 digits, accepted),
        // while "1199" keeps 4 digits and is refused.
        String phone = etPhone.getText().toString().replaceAll("[^0-9]", "");
        String pass = etPass.getText().toString();
        if (name.isEmpty()) {
            etName.setError(getString(R.string.nome_invalido));
            return;
        }
        if (phone.length() < 11) {
            etPhone.setError(getString(R.string.telefone_invalido));
            return;
        }
        if (pass.isEmpty()) {
            etPass.setError(getString(R.string.digite_uma_senha));
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("phone", phone);
        // The cleaned phone number also serves as the username.
        params.put("username", phone);
        try {
            // If hashing fails, a generic error is shown and nothing is sent.
            params.put("password", Globals.getHashed(pass));
        } catch (Exception e) {
            Globals.showMessage(getContext(), getString(R.string.erro));
            return;
        }
        send(NetServices.ADD_USER, params, getString(R.string.cadastro_realizado_com_sucesso));
    }

    private void credit(EditText etValue, int sign) {
        float value = Globals.parseFloat(etValue.getText().toString());
        // Written as a negation so that NaN, for which every comparison is false, is refused along
        // with zero and negatives.
        if (!(value > 0)) {
            etValue.setError("Digite um valor válido!");
            return;
        }
        // A withdrawal may equal the client's credits but not exceed them.
        if (sign < 0 && value > client.getCredits()) {
            etValue.setError("Valor máximo de " + Globals.floatToCurrencyString(client.getCredits()));
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(client.Id));
        // The signed amount is sent: a withdrawal of 10 goes as "-10.0".
        params.put("value", String.valueOf(sign * value));
        send(NetServices.CREDIT_USER, params, sign > 0 ? "Crédito realizado" : "Saque realizado");
    }

    private void send(String statement, HashMap<String, String> params, String okMessage) {
        showWaitDialog(0L);
        Globals.netServices.get(statement, params, res -> {
            hideWaitDialog();
            // If the reply arrives after the fragment lost its context, for example after the
            // activity was rebuilt, it is dropped.
            if (getContext() == null) return;
            // A reply that is not a String counts as a failure.
            String data = res.ResponseData instanceof String ? (String) res.ResponseData : null;
            if (res.Success && data != null && !data.startsWith("NOK")) {
                // Withdrawing is reset before close so that a later showForm opens on the credit
                // form.
                withdrawing = false;
                Globals.showMessage(getContext(), okMessage, this::close);
            } else if (data != null && data.startsWith("NOK")) {
                // Shows the text after the first four characters, e.g. "NOK:Saldo" gives "Saldo";
                // a bare "NOK" gives an empty message.
                Globals.showMessage(getContext(), data.substring(Math.min(4, data.length())));
            } else {
                Globals.showMessage(getContext(), getString(R.string.houve_um_erro));
            }
        });
    }
}
