/*
 * Shows the raffle screen for the game chosen in a bottom navigation bar, reusing the winners
 * layout. onCreateView inflates once, keeps the view in mView and hides the tabs for games the
 * region does not offer. onResume selects the first offered tab. That selection runs through
 * onNavigationItemSelected, which creates that game's FragmentRaffles and puts it in the child
 * container with openFragment.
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

public class FragmentRaffles2 extends MyFragment
        implements BottomNavigationView.OnNavigationItemSelectedListener {
    /**
     * Host callback set through setListener. It may be null, so it is checked before use.
     */
    private FragmentWinnersInterface listener;
    private BottomNavigationView navigationView;

    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflated only once. The menu visibility is still reapplied from the current region flags
        // on every call.
        if (mView == null)
            mView = inflater.inflate(R.layout.fragment_winners_all, container, false);
        navigationView = mView.findViewById(R.id.bottomNav);
        navigationView.setOnNavigationItemSelectedListener(this);
        Menu menu = navigationView.getMenu();
        // Needs Globals.userInfo.Region to be loaded before this view is created.
        menu.findItem(R.id.nav_seninha).setVisible(Globals.userInfo.Region.SeninhaAvailable);
        menu.findItem(R.id.nav_quininha).setVisible(Globals.userInfo.Region.QuininhaAvailable);
        menu.findItem(R.id.nav_jb).setVisible(Globals.userInfo.Region.JBAvailable);
        menu.findItem(R.id.nav_lotinho).setVisible(Globals.userInfo.Region.LotinhaAvailable);
        menu.findItem(R.id.nav_keno20).setVisible(Globals.userInfo.Region.Keno20Available);

        return mView;
    }

    private void btBackClick() {
        if (listener != null)
            listener.onBackPressed();
    }

    public void setListener(FragmentWinnersInterface listener) {
        this.listener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The priority is JB, Seninha, Quininha, Lotinha, Keno20. For a region with only Lotinha
        // and Keno20, Lotinha is shown. Because this runs on each resume, returning here resets
        // the tab. With no game offered, the container stays empty.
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
        // Every selection creates a new raffles fragment with no listener, replacing the previous
        // one. Ids that match no branch open nothing, but true is still returned.
        int id = item.getItemId();
        if (id == R.id.nav_jb) {
            FragmentRaffles fragmentLocalRaffles = new FragmentRaffles();
            this.openFragment(fragmentLocalRaffles); }
        else if (id == R.id.nav_seninha) {
            com.lanvitix.seninha.FragmentRaffles fragment = new com.lanvitix.seninha.FragmentRaffles();
            this.openFragment(fragment);
        }
        else if (id == R.id.nav_quininha) {
            com.lanvitix.quininha.FragmentRaffles fragment = new com.lanvitix.quininha.FragmentRaffles();
            this.openFragment(fragment);
        }
        else if (id == R.id.nav_lotinho) {
            com.lanvitix.lotinha.FragmentRaffles fragment = new com.lanvitix.lotinha.FragmentRaffles();
            this.openFragment(fragment);
        }
        else if (id == R.id.nav_keno20) {
            com.lanvitix.keno20.FragmentRaffles ft = new com.lanvitix.keno20.FragmentRaffles();
            this.openFragment(ft);
        }

        return true;
    }

    /**
     * Uses the child fragment manager so the raffles fragment is shown inside this fragment's own
     * container.
     */
    private void openFragment(MyFragment fragment) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }

    /**
     * Lets the host handle a back request.
     */
    public interface FragmentWinnersInterface {
        void onBackPressed();
    }
}
