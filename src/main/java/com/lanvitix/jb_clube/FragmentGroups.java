/*
 * rows() derives each group's four tens from its number, and the list is built once when the view
 * is first made.
 */
package com.lanvitix.jb_clube;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanvitix.jb_clube.classes.MyFragment;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Table of the 25 JB groups (Tabela de grupos): each animal with its four tens; group n holds
 * the tens 4n-3 to 4n, with 00 standing for 100 in group 25.
 */
public class FragmentGroups extends MyFragment {

    /**
     * Order matters: index g-1 is group g, so this array must keep 25 entries in group order.
     */
    static final String[] ANIMALS = {"Avestruz", "Águia", "Burro", "Borboleta", "Cachorro",
            "Cabra", "Carneiro", "Camelo", "Cobra", "Coelho", "Cavalo", "Elefante", "Galo", "Gato",
            "Jacaré", "Leão", "Macaco", "Porco", "Pavão", "Peru", "Touro", "Tigre", "Urso",
            "Veado", "Vaca"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            ListView lv = new ListView(getContext());
            // Rows are built only with the first view, since mView is reused.
            lv.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows()));
            mView = lv;
        }
        return mView;
    }

    static ArrayList<String> rows() {
        ArrayList<String> rows = new ArrayList<>();
        for (int g = 1; g <= ANIMALS.length; g++) {
            // Locale.US keeps the digits ASCII whatever the device locale.
            StringBuilder sb = new StringBuilder(String.format(Locale.US, "%02d - %s:", g, ANIMALS[g - 1]));
            // For example, g = 1 gives 01 02 03 04, and g = 25 gives 97 98 99 and 100 % 100 = 0,
            // printed "00". The row reads "01 - Avestruz: 01 02 03 04".
            for (int d = 4 * g - 3; d <= 4 * g; d++)
                sb.append(String.format(Locale.US, " %02d", d % 100));
            rows.add(sb.toString());
        }
        return rows;
    }
}
