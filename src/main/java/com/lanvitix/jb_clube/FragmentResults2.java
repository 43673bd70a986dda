/*
 * Hosts the results screen of each game in a child container, switched by a bottom navigation bar.
 * Menu items are shown according to the region flags in Globals.userInfo. On each resume the first
 * available game is selected, in the order JB, Seninha, Quininha, Lotinha, Keno20. Selecting an
 * item goes through onNavigationItemSelected, which replaces the container's fragment with a new
 * instance of that game's results fragment.
 */
package com.lanvitix.jb_clube;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lanvitix.jb_clube.classes.MyFragment;

public class FragmentResults2 extends MyFragment implements BottomNavigationView.OnNavigationItemSelectedListener {
    private FragmentWinnersInterface listener;
    private BottomNavigationView navigationView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null)
            mView = inflater.inflate(R.layout.fragment_winners_all, container, false);
        navigationView = mView.findViewById(R.id.bottomNav);
        navigationView.setOnNavigationItemSelectedListener(this);
        Menu m = navigationView.getMenu();
        // Each game's menu item is visible only when the user's region allows that game.
        m.findItem(R.id.nav_seninha).setVisible(Globals.userInfo.Region.SeninhaAvailable);
        m.findItem(R.id.nav_quininha).setVisible(Globals.userInfo.Region.QuininhaAvailable);
        m.findItem(R.id.nav_jb).setVisible(Globals.userInfo.Region.JBAvailable);
        m.findItem(R.id.nav_lotinho).setVisible(Globals.userInfo.Region.LotinhaAvailable);
        m.findItem(R.id.nav_keno20).setVisible(Globals.userInfo.Region.Keno20Available);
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
    public boolean onNavigationItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.nav_jb) {
            openFragment(new FragmentResults());
        } else if (itemId == R.id.nav_seninha) {
            openFragment(new com.lanvitix.seninha.FragmentResults());
        } else if (itemId == R.id.nav_quininha) {
            openFragment(new com.lanvitix.quininha.FragmentResults());
        } else if (itemId == R.id.nav_lotinho) {
            openFragment(new com.lanvitix.lotinha.FragmentResults());
        } else if (itemId == R.id.nav_keno20) {
            openFragment(new com.lanvitix.keno20.FragmentResults());
        }
        // Returning true lets the bar show the tapped item as selected.
        return true;
    }

    private void openFragment(MyFragment f) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // replace removes the previous game's fragment from the container.
        transaction.replace(R.id.container, f);
        transaction.commit();
    }

    public void onResume() {
        super.onResume();
        // Selecting an item programmatically runs the listener, so a fresh fragment is loaded on
        // every resume. If no game is available, nothing is selected and the container stays
        // empty.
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

    public interface FragmentWinnersInterface {
        void onBackPressed();
    }
}
