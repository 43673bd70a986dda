/*
 * Shows a spinner of the raffle game types enabled for the user's region and, whenever a type is
 * picked, replaces whatever sits in this fragment's own R.id.container slot with that game's
 * raffles fragment. The spinner list is built from the Globals.userInfo.Region flags after the
 * selection listener is attached, and the listener maps each display string back to a fragment
 * class. Hosts may register a FragmentWinnersInterface to receive back requests.
 */
package com.lanvitix.jb_clube;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;

import com.lanvitix.jb_clube.classes.MyFragment;

import java.util.Objects;

import java.util.ArrayList;
import java.util.List;

public class FragmentRafflesAll extends MyFragment {

    private FragmentWinnersInterface listener;
    private Spinner sp;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view kept in mView is reused across view recreations, so only the first call
        // inflates, while the spinner listener and adapter are set again on every call.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_winners_all2, container, false);
        }

        // Get Spinner
        sp = mView.findViewById(R.id.spTypes);

        // Set Spinner Listener
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Get Selection
                Object value = sp.getSelectedItem();

                // Open the raffles fragment of the selected type
                if (Objects.equals(value, getString(R.string.jb)))
                    openFragment(new FragmentRaffles());
                else if (Objects.equals(value, getString(R.string.seninha)))
                    openFragment(new com.lanvitix.seninha.FragmentRaffles());
                else if (Objects.equals(value, getString(R.string.quininha)))
                    openFragment(new com.lanvitix.quininha.FragmentRaffles());
                else if (Objects.equals(value, getString(R.string.lotinha)))
                    openFragment(new com.lanvitix.lotinha.FragmentRaffles());
                else if (Objects.equals(value, getString(R.string.keno20)))
                    openFragment(new com.lanvitix.keno20.FragmentRaffles());
                else if (Objects.equals(value, getString(R.string.quinabr)))
                    openFragment(new com.lanvitix.quinabr.FragmentRaffles());
                else if (Objects.equals(value, getString(R.string.futebolfacil)))
                    openFragment(new com.lanvitix.ff.FragmentRaffles());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Fill raffle types
        List<String> types = new ArrayList<>();
        // Each enabled region flag adds one entry in a fixed order; with no flags set the list is
        // empty, so nothing can be selected and no raffles fragment is ever opened.
        if (Globals.userInfo.Region.JBAvailable)
            types.add(getString(R.string.jb));

        if (Globals.userInfo.Region.SeninhaAvailable)
            types.add(getString(R.string.seninha));

        if (Globals.userInfo.Region.QuininhaAvailable)
            types.add(getString(R.string.quininha));

        if (Globals.userInfo.Region.LotinhaAvailable)
            types.add(getString(R.string.lotinha));

        if (Globals.userInfo.Region.Keno20Available)
            types.add(getString(R.string.keno20));

        if (Globals.userInfo.Region.QuinaBrAvailable)
            types.add(getString(R.string.quinabr));

        if (Globals.userInfo.Region.FutebolFacilAvailable)
            types.add(getString(R.string.futebolfacil));

        // Set Spinner Adapter
        ArrayAdapter<String> adp = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, types);
        sp.setAdapter(adp);

        return mView;
    }

    /**
     * Forwards a back request to the host; with no listener set the call does nothing.
     */
    private void btBackClick() {
        if (listener != null)
            listener.onBackPressed();
    }

    public void setListener(FragmentWinnersInterface listener) {
        this.listener = listener;
    }

    /**
     * Open another fragment
     *
     * @param f Fragment
     */
    private void openFragment(MyFragment f) {
        // Using the child fragment manager keeps the raffles fragment nested inside this fragment,
        // and replace drops the previously shown game's fragment from the container.
        FragmentTransaction fr = getChildFragmentManager().beginTransaction();
        fr.replace(R.id.container, f);
        fr.commit();
    }

    /**
     * Callback implemented by the host to learn that the user asked to go back.
     */
    public interface FragmentWinnersInterface {
        public void onBackPressed();
    }

}
