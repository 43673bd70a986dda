/*
 * Shows a bottom navigation bar whose items each swap a different winners fragment into the child
 * container. onCreateView hides every item whose game flag in Globals.userInfo.Region is false.
 * onResume then selects the first available item, which fires onNavigationItemSelected and through
 * it openFragment. The back listener is stored by setListener and called from btBackClick.
 */
package com.lanvitix.jb_clube;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lanvitix.jb_clube.classes.MyFragment;

public class FragmentWinnersAll extends MyFragment implements BottomNavigationView.OnNavigationItemSelectedListener {

    private BottomNavigationView navigationView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mView is kept by MyFragment, so inflation happens only on the first call, but the
        // listener and item visibility are reapplied on every call.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_winners_all, container, false);
        }

        navigationView = mView.findViewById(R.id.bottomNav);
        navigationView.setOnNavigationItemSelectedListener(this);

        Menu menu = navigationView.getMenu();
        // Item visibility follows the region flags; a hidden item cannot be tapped, so only
        // available games can be opened from the bar.
        menu.findItem(R.id.nav_seninha).setVisible(Globals.userInfo.Region.SeninhaAvailable);
        menu.findItem(R.id.nav_quininha).setVisible(Globals.userInfo.Region.QuininhaAvailable);
        menu.findItem(R.id.nav_jb).setVisible(Globals.userInfo.Region.JBAvailable);
        menu.findItem(R.id.nav_lotinho).setVisible(Globals.userInfo.Region.LotinhaAvailable);
        menu.findItem(R.id.nav_keno20).setVisible(Globals.userInfo.Region.Keno20Available);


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

    @Override
    public void onResume() {
        super.onResume();
        // Priority is JB, then Seninha, Quininha, Lotinha and Keno20. setSelectedItemId acts like
        // a tap, so the first available game opens on every resume. With no flag set, nothing is
        // selected and no child is opened.
        if(Globals.userInfo.Region.JBAvailable) {
            navigationView.setSelectedItemId(R.id.nav_jb);
        } else if(Globals.userInfo.Region.SeninhaAvailable) {
            navigationView.setSelectedItemId(R.id.nav_seninha);
        } else if(Globals.userInfo.Region.QuininhaAvailable) {
            navigationView.setSelectedItemId(R.id.nav_quininha);
        } else if(Globals.userInfo.Region.LotinhaAvailable) {
            navigationView.setSelectedItemId(R.id.nav_lotinho);
        } else if(Globals.userInfo.Region.Keno20Available) {
            navigationView.setSelectedItemId(R.id.nav_keno20);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.nav_jb) {
            openFragment(new FragmentWinnersJB());
        } else if (id == R.id.nav_quininha) {
           openFragment(new FragmentWinnersQuina());
        } else if (id == R.id.nav_seninha) {
            openFragment(new FragmentWinnersSena());
        } else if (id == R.id.nav_lotinho) {
            openFragment(new FragmentWinnersLotinho());
        } else if (id == R.id.nav_keno20) {
            openFragment(new FragmentWinnersKeno20());
        }
        // Returning true marks the tapped item as selected; an unmatched id opens nothing but is
        // still selected.
        return true;
    }

    private void openFragment(MyFragment fragment) {

        // The child fragment manager ties the game fragment to this fragment's lifecycle. replace
        // drops the previous child in R.id.container, and each selection creates a new instance.
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }
}
