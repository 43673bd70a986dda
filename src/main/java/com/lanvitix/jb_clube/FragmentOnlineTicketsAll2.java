/*
 * Shows one game's online-ticket list, chosen from a spinner, in the child container. onCreateView
 * first installs the selection handler. It then fills the spinner with a placeholder plus one
 * label for each game the region offers, in a fixed order. The handler matches the selected
 * label's text against the same string resources to decide which list fragment to create and swap
 * in through openFragment. The view is inflated once and kept in mView.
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanvitix.jb_clube.classes.MyFragment;

import java.util.ArrayList;

public class FragmentOnlineTicketsAll2 extends MyFragment {
    private FragmentOnlineTicketsInterface listener;
    private Spinner sp;

    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        if (mView == null)
            mView = inflater.inflate(R.layout.fragment_winners_all2, container, false);
        // The handler is attached before the adapter. Any selection the spinner reports for its
        // starting item therefore reaches it, but that item is the placeholder.
        sp = mView.findViewById(R.id.spTypes);
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, final int position, long l) {
                // Matches on label text rather than position, because positions shift with the
                // region. For example, with only Seninha and Rifa offered the list is [selecione,
                // seninha, rifa], so position 2 is Rifa. The placeholder matches no branch, so
                // nothing opens until a real game is picked. If two labels had identical text, the
                // first branch would win.
                if (sp.getSelectedItem().equals(getString(R.string.jb))) {
                    FragmentOnlineTickets ft = new FragmentOnlineTickets();
                    openFragment(ft);
                }
                else if (sp.getSelectedItem().equals(getString(R.string.seninha))) {
                    com.lanvitix.seninha.FragmentOnlineTickets ft = new com.lanvitix.seninha.FragmentOnlineTickets();
                    openFragment(ft);
                }
                else if (sp.getSelectedItem().equals(getString(R.string.quininha))) {
                    com.lanvitix.quininha.FragmentOnlineTickets ft = new com.lanvitix.quininha.FragmentOnlineTickets();
                    openFragment(ft);
                }
                else if (sp.getSelectedItem().equals(getString(R.string.lotinha))) {
                    com.lanvitix.lotinha.FragmentOnlineTickets ft = new com.lanvitix.lotinha.FragmentOnlineTickets();
                    openFragment(ft);
                }
                else if (sp.getSelectedItem().equals(getString(R.string.keno20))) {
                    com.lanvitix.keno20.FragmentOnlineTickets ft = new com.lanvitix.keno20.FragmentOnlineTickets();
                    openFragment(ft);
                }
                else if (sp.getSelectedItem().equals(getString(R.string.quinabr))) {
                    com.lanvitix.quinabr.FragmentOnlineTickets ft = new com.lanvitix.quinabr.FragmentOnlineTickets();
                    openFragment(ft);
                }
                else if (sp.getSelectedItem().equals(getString(R.string.futebolfacil))) {
                    com.lanvitix.ff.FragmentOnlineTickets ft = new com.lanvitix.ff.FragmentOnlineTickets();
                    openFragment(ft);
                }
                else if (sp.getSelectedItem().equals(getString(R.string.rifa))) {
                    com.lanvitix.rifa.FragmentOnlineTickets ft = new com.lanvitix.rifa.FragmentOnlineTickets();
                    openFragment(ft);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        // The placeholder is always at index 0, so the spinner starts on it instead of on a game.
        ArrayList<String> items = new ArrayList<>();
        items.add(this.getString(R.string.selecione));

        // The order of these checks sets the order of the spinner entries. A game whose flag is
        // false gets no entry and so cannot reach its branch in the handler.
        if (Globals.userInfo.Region.JBAvailable)
            items.add(this.getString(R.string.jb));
        if (Globals.userInfo.Region.SeninhaAvailable)
            items.add(this.getString(R.string.seninha));
        if (Globals.userInfo.Region.QuininhaAvailable)
            items.add(this.getString(R.string.quininha));
        if (Globals.userInfo.Region.LotinhaAvailable)
            items.add(this.getString(R.string.lotinha));
        if (Globals.userInfo.Region.Keno20Available)
            items.add(this.getString(R.string.keno20));
        if (Globals.userInfo.Region.QuinaBrAvailable)
            items.add(this.getString(R.string.quinabr));
        if (Globals.userInfo.Region.FutebolFacilAvailable)
            items.add(this.getString(R.string.futebolfacil));
        if (Globals.userInfo.Region.RifaAvailable)
            items.add(this.getString(R.string.rifa));


        //spinner adapter
        ArrayAdapter<String> adapter  = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items);
        // simple_list_item_1 is used for the closed spinner and for its dropdown rows.
        // getContext() needs the fragment to be attached here.
        sp.setAdapter(adapter);

        return mView;
    }

    private void btBackClick() {
        if (listener != null)
            listener.onBackPressed();
    }

    public void setListener(FragmentOnlineTicketsInterface listener) {
        this.listener = listener;
    }

    /**
     * Replaces the current content of the child container, so only one game's list is shown at a
     * time.
     */
    private void openFragment(MyFragment fragment) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }

    /**
     * Contract for the host: back presses and ticket repeat requests.
     */
    public interface FragmentOnlineTicketsInterface {
        void onBackPressed();
        void onRepeatTicket(Object ticket);
    }
}
