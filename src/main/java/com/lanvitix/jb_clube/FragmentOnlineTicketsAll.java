/*
 * Shows one online-ticket list per game inside a bottom navigation bar, and puts the chosen game's
 * list into the child container. onCreateView inflates the layout once and keeps it in mView, then
 * hides the tabs for games the user's region does not offer. onResume selects the first offered
 * tab, and that selection goes through onNavigationItemSelected and openFragment to load the list.
 * Each list that is created gets the shared ticketListener, which passes repeat requests on to the
 * host set through setListener.
 */
package com.lanvitix.jb_clube;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lanvitix.jb_clube.classes.MyFragment;

public class FragmentOnlineTicketsAll extends MyFragment
        implements BottomNavigationView.OnNavigationItemSelectedListener {
    /**
     * Host callback. It stays null until setListener is called, so every use checks it first.
     */
    private FragmentOnlineTicketsInterface listener;
    private BottomNavigationView navigationView;

    /**
     * One relay object shared by all child lists. A repeat request made before the host has called
     * setListener is dropped without any notice.
     */
    private final FragmentOnlineTickets.FragmentOnlineInterface ticketListener = new FragmentOnlineTickets.FragmentOnlineInterface() {
        @Override
        public void onTicketRepeat(Object ticket) {
            if (listener != null)
                listener.onRepeatTicket(ticket);
        }
    };

    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // The view is inflated only on the first call and reused after that. The lookup and
        // visibility steps below still run each time, so the current region flags are applied
        // again.
        if (mView == null)
            mView = inflater.inflate(R.layout.fragment_winners_all, container, false);
        navigationView = mView.findViewById(R.id.bottomNav);
        navigationView.setOnNavigationItemSelectedListener(this);
        Menu menu = navigationView.getMenu();
        // Reads the flags from Globals.userInfo.Region, so both must already be loaded before this
        // view is created.
        menu.findItem(R.id.nav_seninha).setVisible(Globals.userInfo.Region.SeninhaAvailable);
        menu.findItem(R.id.nav_quininha).setVisible(Globals.userInfo.Region.QuininhaAvailable);
        menu.findItem(R.id.nav_jb).setVisible(Globals.userInfo.Region.JBAvailable);
        menu.findItem(R.id.nav_keno20).setVisible(Globals.userInfo.Region.Keno20Available);
        menu.findItem(R.id.nav_lotinho).setVisible(Globals.userInfo.Region.LotinhaAvailable);

        return mView;
    }

    private void btBackClick() {
        if (listener != null)
            listener.onBackPressed();
    }

    public void setListener(FragmentOnlineTicketsInterface listener) {
        this.listener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Picks the tab by a fixed priority: JB, Seninha, Quininha, Lotinha, Keno20. For a region
        // offering only Quininha and Keno20, Quininha is selected. This runs on every resume, so
        // coming back resets the tab. If no game is offered, nothing is selected and the container
        // stays empty.
        if (Globals.userInfo.Region.JBAvailable)
            navigationView.setSelectedItemId(R.id.nav_jb);
        else if (Globals.userInfo.Region.SeninhaAvailable)
            navigationView.setSelectedItemId(R.id.nav_seninha);
        else if (Globals.userInfo.Region.QuininhaAvailable)
            navigationView.setSelectedItemId(R.id.nav_quininha);
        else if (Globals.userInfo.Region.LotinhaAvailable)
            navigationView.setSelectedItemId(R.id.nav_lotinho);
        else if (Globals.userInfo.Region.Keno20Available)
            navigationView.setSelectedItemId(R.id.nav_keno20);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Each selection builds a new list fragment, so the previous list's state is lost. An id
        // with no matching branch opens nothing, yet the method still returns true.
        int id = item.getItemId();
        if (id == R.id.nav_jb) {
            FragmentOnlineTickets ft = new FragmentOnlineTickets();
            ft.setListener(ticketListener);
            this.openFragment(ft);
        }
        else if (id == R.id.nav_seninha) {
            com.lanvitix.seninha.FragmentOnlineTickets ft = new com.lanvitix.seninha.FragmentOnlineTickets();
            ft.setListener(ticketListener);
            this.openFragment(ft);
        }
        else if (id == R.id.nav_quininha) {
            com.lanvitix.quininha.FragmentOnlineTickets ft = new com.lanvitix.quininha.FragmentOnlineTickets();
            ft.setListener(ticketListener);
            this.openFragment(ft);
        }
        else if (id == R.id.nav_lotinho) {
            com.lanvitix.lotinha.FragmentOnlineTickets ft = new com.lanvitix.lotinha.FragmentOnlineTickets();
            ft.setListener(ticketListener);
            this.openFragment(ft);
        }
        else if (id == R.id.nav_keno20) {
            com.lanvitix.keno20.FragmentOnlineTickets ft = new com.lanvitix.keno20.FragmentOnlineTickets();
            ft.setListener(ticketListener);
            this.openFragment(ft);
        }

        return true;
    }

    /**
     * Uses the child fragment manager so the list lives inside this fragment's container. replace
     * removes whichever game's list was shown before.
     */
    private void openFragment(MyFragment fragment) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }

    /**
     * Contract for the host. It is notified of back presses and of tickets the user asks to
     * repeat.
     */
    public interface FragmentOnlineTicketsInterface {
        void onBackPressed();
        void onRepeatTicket(Object ticket);
    }
}
