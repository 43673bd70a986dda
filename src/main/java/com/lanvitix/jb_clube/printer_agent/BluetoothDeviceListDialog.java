/*
 * Shows a dialog for turning the external printer on or off and choosing one of the bonded
 * Bluetooth devices. Choices are kept in the "printer_pref" SharedPreferences. Two parallel lists
 * share indexes: deviceNames holds the rows shown in the ListView, and deviceAddresses holds the
 * matching addresses. Saving writes the enabled flag and the selected_printer mode, "external" or
 * "pos". When a row is checked, saving also stores that row's address and passes it to the
 * listener.
 */
package com.lanvitix.jb_clube.printer_agent;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import com.lanvitix.jb_clube.R;

import java.util.ArrayList;
import java.util.Set;

public class BluetoothDeviceListDialog {
    public interface OnDeviceSelectedListener {
        void onDeviceSelected(String address);
    }

    public static void show(Context context, OnDeviceSelectedListener listener) {
        SharedPreferences prefs = context.getSharedPreferences("printer_pref", Context.MODE_PRIVATE);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_external_printer_config, null);
        CheckBox cbEnable = dialogView.findViewById(R.id.cb_enable_external);
        ListView lvDevices = dialogView.findViewById(R.id.lv_bluetooth_devices);

        cbEnable.setChecked(prefs.getBoolean("external_printer_enabled", false));

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ArrayList<String> deviceNames = new ArrayList<>();
        ArrayList<String> deviceAddresses = new ArrayList<>();

        // With no Bluetooth adapter, the list stays empty but the dialog still opens, so the
        // enable flag can be saved.
        if (adapter != null) {
            // Enabling is only requested; the bonded set is read at once, so it may come back
            // empty until Bluetooth is on.
            if (!adapter.isEnabled()) {
                adapter.enable();
                Toast.makeText(context, context.getString(R.string.ativando_bluetooth), Toast.LENGTH_SHORT).show();
            }
            Set<BluetoothDevice> bonded = adapter.getBondedDevices();
            if (bonded != null && !bonded.isEmpty()) {
                for (BluetoothDevice d : bonded) {
                    // Devices without a name get a placeholder label; the address is appended so
                    // identical names stay distinguishable.
                    String name = d.getName() != null ? d.getName() : context.getString(R.string.scan_unknown_device);
                    deviceNames.add(name + " (" + d.getAddress() + ")");
                    deviceAddresses.add(d.getAddress());
                }
            } else {
                Log.w("BTDialog", context.getString(R.string.nenhum_dispositivo_pareado));
            }
        }
        String[] devices = deviceNames.toArray(new String[0]);
        ArrayAdapter<String> adapterList = new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, devices);
        lvDevices.setAdapter(adapterList);
        lvDevices.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        String savedAddress = prefs.getString("external_printer_address", "");
        // Pre-checks the row of the saved address; if that device is no longer bonded, no row is
        // checked.
        if (!savedAddress.isEmpty()) {
            for (int i = 0; i < deviceAddresses.size(); i++) {
                if (deviceAddresses.get(i).equals(savedAddress)) {
                    lvDevices.setItemChecked(i, true);
                    break;
                }
            }
        }

        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.configurar_impressora_80mm))
                .setView(dialogView)
                .setPositiveButton(context.getString(R.string.salvar), (dialog, which) -> {
                    // The enabled flag and printer mode are saved even when no device is selected.
                    boolean enabled = cbEnable.isChecked();
                    prefs.edit()
                            .putBoolean("external_printer_enabled", enabled)
                            .putString("selected_printer", enabled ? "external" : "pos")
                            .apply();
                    int selectedPos = lvDevices.getCheckedItemPosition();
                    // With no checked row, the stored address is left unchanged and the listener
                    // is not called.
                    if (selectedPos != ListView.INVALID_POSITION) {
                        // Same index as the list row, because both lists were filled together in
                        // the same order.
                        String newAddress = deviceAddresses.get(selectedPos);
                        prefs.edit().putString("external_printer_address", newAddress).apply();
                        if(listener != null)
                            listener.onDeviceSelected(newAddress);
                    }
                    Toast.makeText(context, context.getString(R.string.configuracao_salva), Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton(context.getString(R.string.cancelar), null)
                .create()
                .show();
    }
}
