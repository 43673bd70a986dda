/*
 * Shows the server's client list in a ListView and narrows it as the user types in a search box.
 * onViewCreated calls selectAuth, which hides the new-client button and calls updateAuth.
 * updateAuth cancels any pending fetch, shows a progress dialog that cannot be cancelled, and
 * stores the parsed result in clientList. Each text change rebuilds toShow from clientList and
 * gives it to a new ClientsAdapter. Row clicks and the new-client button are wired only when
 * GroupId is 2; they open FragmentClient, and onBackPressed lets that child screen handle Back
 * first.
 */
package com.lanvitix.jb_clube;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.lanvitix.jb_clube.classes.ClientInfo;
import com.lanvitix.jb_clube.classes.MyFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class FragmentClients extends MyFragment {

    private Button btNewClient;
    private ListView lvList;
    private EditText etSearch;

    /**
     * Holds the full list from the last fetch. It is null until a fetch succeeds, and a
     * JSONException leaves the previous value in place.
     */
    private ArrayList<ClientInfo> clientList;

    /**
     * Renders one client_info row per client from a list that the caller passes in. The adapter
     * keeps that list reference; it does not copy it.
     */
    static class ClientsAdapter extends BaseAdapter {

        private final List<ClientInfo> items;
        private final Context context;

        public ClientsAdapter(Context context, List<ClientInfo> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public ClientInfo getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Uses the client's Id as the row id, so a client keeps the same id whether it appears
            // in the full list or in a filtered one.
            return items.get(i).Id;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {

            View rowView = convertView;
            // Reuses the recycled row when the ListView supplies one and inflates a new row only
            // when it does not.
            if (rowView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                rowView = inflater.inflate(R.layout.client_info, null);
            }
            TextView tvName = rowView.findViewById(R.id.textView53);
            TextView tvCredits = rowView.findViewById(R.id.textView54);
            TextView tvPhone = rowView.findViewById(R.id.textView55);
            TextView tvId = rowView.findViewById(R.id.textView56);
            TextView tvSince = rowView.findViewById(R.id.textView57);
            TextView tvStatus = rowView.findViewById(R.id.textView58);

            ClientInfo item = items.get(i);

            tvName.setText(item.Name);
            // Credits are shown only for GroupId 2. The else branch clears the text because a
            // recycled row may still show a previous client's credits.
            if (Globals.userInfo.GroupId == 2) {
                tvCredits.setText(Globals.floatToCurrencyString(item.getCredits(), true));
            } else {
                tvCredits.setText("");
            }
            tvPhone.setText(Globals.hidePhone(item.Phone));
            tvId.setText("ID: " + item.Id);
            tvSince.setText(Globals.dateToString(item.Since, "dd/MM/yyyy"));
            tvStatus.setText(item.getStatusString());

            // Colours rows by position: even rows white, odd rows grey, so positions 0 and 2 are
            // white and 1 and 3 are grey. The colour is set on every call because recycled rows
            // keep their old colour.
            if (i % 2 == 0) {
                rowView.setBackgroundColor(Color.parseColor("#FFFFFF"));
            } else
                rowView.setBackgroundColor(Color.parseColor("#dbdbdb"));

            return rowView;
        }

   }

    /**
     * Holds the in-flight fetch so that a new updateAuth can cancel it. The callback clears it.
     */
    private Request request;

    /**
     * Holds the client screen opened by switchToClient; onBackPressed checks whether it is
     * visible.
     */
    private FragmentClient fragmentClient;

    private ProgressDialog progressDialog;
    /**
     * Filter result; the same list is cleared and refilled on each search.
     */
    private ArrayList<ClientInfo> toShow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflates only on the first call; later calls reuse the stored view.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_clients, container,
                    false);
        }

        btNewClient = mView.findViewById(R.id.button36);
        lvList = mView.findViewById(R.id.lvClients);

        // Leaves the list empty until the fetch finishes.
        lvList.setAdapter(null);
        if (Globals.userInfo.GroupId == 2) {
            // Reads the item from the current adapter, so after filtering the position refers to
            // the filtered list.
            lvList.setOnItemClickListener((adapterView, view, i, l) -> switchToClient((ClientInfo) lvList.getAdapter().getItem(i)));
            btNewClient.setOnClickListener(view -> switchToNewClient());
        }

        etSearch = mView.findViewById(R.id.editTextTextPersonName9);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                applySearchFilter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return mView;
    }

    /**
     * Matching is case-sensitive on Username. Prefix matches come first, then other substring
     * matches, and clients already added are skipped. For example, usernames ana, mariana and
     * anabel with search "ana" give ana, anabel, mariana. An empty search matches every client in
     * the original order.
     */
    private void applySearchFilter(String s) {
        if (toShow == null) {
            toShow = new ArrayList<>();
        }
        toShow.clear();
        // nothing to filter while the client list has not been loaded
        if (clientList == null) {
            return;
        }
        for (ClientInfo c : clientList) {
            if (c.Username.startsWith(s)) {
                toShow.add(c);
            }
        }
        for (ClientInfo c : clientList) {
            if (c.Username.contains(s) && !toShow.contains(c)) {
                toShow.add(c);
            }
        }
        // Builds a new adapter on each call instead of notifying the old one.
        lvList.setAdapter(new ClientsAdapter(getActivity(), toShow));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the first load here because selectAuth uses btNewClient and lvList, which
        // onCreateView assigns.
        selectAuth();
    }

    private void switchToNewClient() {
        switchToClient(null);
    }

    /**
     * A null info opens the client screen for a new client, which is how switchToNewClient uses
     * it.
     */
    private void switchToClient(ClientInfo info) {
        fragmentClient = new FragmentClient();
        // Back presses inside the child screen are routed to this fragment's onBackPressed.
        fragmentClient.setListener(this::onBackPressed);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // The "client" back-stack entry is what popBackStack in onBackPressed removes to return to
        // the list.
        transaction.replace(R.id.content_container, fragmentClient).addToBackStack("client");
        transaction.commit();
        fragmentClient.setClient(info);
    }

    private void selectAuth() {
        // Hides the button for every user, including GroupId 2 users whose click listener
        // onCreateView has already set.
        btNewClient.setVisibility(View.GONE);
        updateAuth();
    }

    private void updateAuth() {

        // Cancelling the Volley request stops its response from being delivered, so an older fetch
        // cannot overwrite a newer one.
        if (request != null) {
            request.cancel();
        }
        lvList.setAdapter(null);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.aguarde_));
        progressDialog.show();
        progressDialog.setCancelable(false);

        request = Globals.netServices.get("service/service_jb_beta3.php?f=getClients", null, result -> {
            // Clears the field first so the next updateAuth does not try to cancel a request that
            // has already finished.
            request = null;
            // Stops if the fragment is no longer attached, before any views or string resources
            // are used.
            if (getContext() == null) {
                return;
            }
            progressDialog.dismiss();
            if (!result.Success || result.ResponseData == null) {
                Toast.makeText(getActivity(),
                        getString(R.string.houve_um_erro),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            String s = (String) result.ResponseData;

            try {
                clientList = ClientInfo.arrayFromJson(s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A null list from the parser shows the error toast. If an earlier load succeeded and
            // this parse threw, the old list is shown again.
            if (clientList == null) {
                Toast.makeText(getActivity(),
                        getString(R.string.houve_um_erro),
                        Toast.LENGTH_SHORT).show();
            } else {

                lvList.setAdapter(new ClientsAdapter(getActivity(), clientList));
                // Clears the search box after a fresh load.
                etSearch.setText("");
            }
        });
    }

    /**
     * Returns true only when the client screen is visible and its own onBackPressed returns false;
     * in that case this pops the client entry. Otherwise it returns false so the caller handles
     * Back.
     */
    public boolean onBackPressed() {
        if (fragmentClient != null && fragmentClient.isVisible()) {
            if (!fragmentClient.onBackPressed()) {
                getFragmentManager().popBackStack();
                return true;
            }
        }
        return false;
    }

}
