/*
 * Lets the user pick a game from a spinner and shows the matching winners fragment in the child
 * container. onCreateView fills the spinner with the display names of the games enabled in
 * Globals.userInfo.Region. The selection listener maps the chosen name back to a fragment through
 * openFragment. Entries are matched by their localized string, so the list contents and the
 * comparisons must use the same string resources.
 */
package com.lanvitix.jb_clube;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanvitix.jb_clube.classes.MyFragment;

import java.util.Objects;

import java.util.ArrayList;

public class FragmentWinnersAll2 extends MyFragment {

    private Spinner sp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_winners_all2, container, false);
        }

        sp = mView.findViewById(R.id.spTypes);
        // When the adapter is set, the spinner selects position 0 and calls this listener on
        // layout, so the first available game opens without a tap.
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected item is the display string itself. Objects.equals also copes with a
                // null selection, which matches no branch and opens nothing.
                Object object = sp.getSelectedItem();

                if(Objects.equals(object, getString(R.string.jb))) {
                    openFragment(new FragmentWinnersJB());
                } else if(Objects.equals(object, getString(R.string.seninha))) {
                    openFragment(new FragmentWinnersSena());
                } else if(Objects.equals(object, getString(R.string.quininha))) {
                    openFragment(new FragmentWinnersQuina());
                } else if(Objects.equals(object, getString(R.string.lotinha))) {
                    openFragment(new FragmentWinnersLotinho());
                } else if(Objects.equals(object, getString(R.string.keno20))) {
                    openFragment(new FragmentWinnersKeno20());
                } else if(Objects.equals(object, getString(R.string.quinabr))) {
                    openFragment(new FragmentWinnersQuinaBr());
                } else if(Objects.equals(object, getString(R.string.futebolfacil))) {
                    openFragment(new FragmentWinnersFutebolFacil());
                } else if(Objects.equals(object, getString(R.string.rifa))) {
                    openFragment(new FragmentWinnersRifa());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The order here decides the default game. For example, with only Seninha and Rifa enabled
        // the list is [seninha, rifa], and Seninha opens first. An empty list leaves the spinner
        // and the container blank.
        ArrayList<String> spDataList = new ArrayList<>();

        if(Globals.userInfo.Region.JBAvailable) {
            spDataList.add(getString(R.string.jb));
        }
        if(Globals.userInfo.Region.SeninhaAvailable) {
            spDataList.add(getString(R.string.seninha));
        }
        if(Globals.userInfo.Region.QuininhaAvailable) {
            spDataList.add(getString(R.string.quininha));
        }
        if(Globals.userInfo.Region.LotinhaAvailable) {
            spDataList.add(getString(R.string.lotinha));
        }
        if(Globals.userInfo.Region.Keno20Available) {
            spDataList.add(getString(R.string.keno20));
        }
        if(Globals.userInfo.Region.QuinaBrAvailable) {
            spDataList.add(getString(R.string.quinabr));
        }
        if(Globals.userInfo.Region.FutebolFacilAvailable) {
            spDataList.add(getString(R.string.futebolfacil));
        }
        if(Globals.userInfo.Region.RifaAvailable) {
            spDataList.add(getString(R.string.rifa));
        }

        // simple_list_item_1 renders each string as one text row in the spinner.
        ArrayAdapter aa = new ArrayAdapter(getContext(), android.R.layout.simple_list_item_1,spDataList);
        sp.setAdapter(aa);

        return mView;
    }

    private void btBackClick() {
        if (listener != null) {
            listener.onBackPressed();
        }

    }

    private FragmentWinnersInterface listener;
    public void setListener(FragmentWinnersInterface listener) {
        this.listener = listener;
    }


    //public interface for whom will use the fragment be able to communicate what interests us
    public interface FragmentWinnersInterface {
        void onBackPressed(); //btBackClick fired
    }

    /**
     * Uses the child fragment manager, so each game fragment lives inside this one. replace
     * discards the previous child, and every selection builds a new instance.
     */
    private void openFragment(MyFragment fragment) {

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }
}
