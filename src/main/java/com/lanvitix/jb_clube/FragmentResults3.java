/*
 * The spinner lists, in a fixed order, only the games whose flag is set in the user's region.
 * Picking one replaces the child fragment in R.id.container with that game's results fragment.
 * Choices are matched by their displayed string against the same string resources used to fill the
 * list. Globals.userInfo.Region must be loaded before the view is created.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Results screen: the spinner form of FragmentResults2 (as FragmentWinnersAll2 is of
 * FragmentWinnersAll). Shows the results fragment of the game picked among those the user's
 * region offers.
 */
public class FragmentResults3 extends MyFragment {

    private Spinner sp;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            // This layout provides both the spTypes spinner and the R.id.container that
            // openFragment fills.
            mView = inflater.inflate(R.layout.fragment_winners_all2, container, false);
        }

        sp = mView.findViewById(R.id.spTypes);
        // The listener is attached before the adapter, so the spinner's first selection after the
        // adapter is set also opens a fragment. That means the first game in the list shows
        // without a tap.
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Object value = sp.getSelectedItem();

                // Each string resource maps to the FragmentResults of its own game package; the JB
                // one is this package's class, the others are fully qualified because they share
                // the name. A value that matches none opens nothing.
                if (Objects.equals(value, getString(R.string.jb)))
                    openFragment(new FragmentResults());
                else if (Objects.equals(value, getString(R.string.seninha)))
                    openFragment(new com.lanvitix.seninha.FragmentResults());
                else if (Objects.equals(value, getString(R.string.quininha)))
                    openFragment(new com.lanvitix.quininha.FragmentResults());
                else if (Objects.equals(value, getString(R.string.lotinha)))
                    openFragment(new com.lanvitix.lotinha.FragmentResults());
                else if (Objects.equals(value, getString(R.string.keno20)))
                    openFragment(new com.lanvitix.keno20.FragmentResults());
                else if (Objects.equals(value, getString(R.string.quinabr)))
                    openFragment(new com.lanvitix.quinabr.FragmentResults());
                else if (Objects.equals(value, getString(R.string.futebolfacil)))
                    openFragment(new com.lanvitix.ff.FragmentResults());
                else if (Objects.equals(value, getString(R.string.rifa)))
                    openFragment(new com.lanvitix.rifa.FragmentResults());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // If the region offers no game, the spinner is empty and no results fragment is ever
        // opened.
        List<String> types = new ArrayList<>();
        // Reads the region flags directly, so Region must not be null here.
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
        if (Globals.userInfo.Region.RifaAvailable)
            types.add(getString(R.string.rifa));

        sp.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, types));

        return mView;
    }

    private void openFragment(MyFragment f) {
        // Uses the child fragment manager, so the results live inside this fragment and go away
        // with it.
        FragmentTransaction fr = getChildFragmentManager().beginTransaction();
        // replace keeps only one game's results in the container at a time.
        fr.replace(R.id.container, f);
        fr.commit();
    }
}
