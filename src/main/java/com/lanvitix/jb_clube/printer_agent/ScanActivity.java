/*
 * Reads the saved printer choice into a type spinner and lists Bluetooth devices to pick from. The
 * list starts with the paired devices added by scan, and the broadcast receiver appends devices as
 * discovery finds them. The save button handles the terminal and "external" types. A Bluetooth
 * type is saved only by tapping a device. Both paths end in done, which recomputes
 * PrinterAgent.PrinterAvailable and closes the screen.
 */
package com.lanvitix.jb_clube.printer_agent;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.lanvitix.bingo.ReceiverRegistrationHelper;
import com.lanvitix.jb_clube.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Printer setup (options menu "printer_type"): the printer type, and for the Bluetooth printers
 * the device, picked from the paired ones and those found by a scan. The choice is saved with
 * PrinterAgent.installPrinter, where PrinterAgent.getDriver reads it.
 */
public class ScanActivity extends AppCompatActivity {

    /**
     * Types PrinterAgent.createDriver knows; "" is the terminal's own printer, found by probing,
     * and "external" the 80 mm printer set up in BluetoothDeviceListDialog.
     */
    static final String[] TYPES = {"", "external", "generic", "dpp250", "gpos700", "mh20935", "mht5800", "th03085", "pagseguro"};
    /**
     * Labels shown in the spinner, in the same order as TYPES: selectedType uses the spinner
     * position as an index into TYPES, so both arrays must keep the same length and order.
     */
    private static final String[] TYPE_NAMES = {"Impressora do terminal (POS)", "Externa 80mm",
            "Genérica ESC/POS (Bluetooth)", "Datecs DPP-250", "GPOS700", "MH20935", "MHT5800", "TH03085", "PagSeguro"};

    /**
     * Shared by scan, the receiver and DeviceAdapter; the receiver's contains check keeps a device
     * that is both paired and discovered from appearing twice.
     */
    private final ArrayList<BluetoothDevice> devices = new ArrayList<>();
    private DeviceAdapter deviceAdapter;
    private Spinner spType;
    private TextView tvEmpty;
    private BluetoothAdapter bluetooth;
    /**
     * Set only after the receiver is registered, so onDestroy does not unregister a receiver that
     * onCreate skipped when Bluetooth is missing.
     */
    private boolean receiverRegistered = false;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null && !devices.contains(device)) {
                    devices.add(device);
                    deviceAdapter.notifyDataSetChanged();
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction()) && devices.isEmpty()) {
                tvEmpty.setText(R.string.nenhuma_impressora_encontrada_toque_nesta_mensagem_para_procurar_novamente);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.devices);
        setTitle(R.string.printer_type);

        spType = findViewById(R.id.printer_type);
        ArrayAdapter<String> types = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, TYPE_NAMES);
        types.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spType.setAdapter(types);
        // If no type is saved, a "selected_printer" value of "external" in the "printer_pref"
        // preferences selects the external type. An unknown saved value gives indexOf -1, which
        // Math.max turns into position 0, the terminal printer.
        String saved = getSharedPreferences("printer", MODE_PRIVATE).getString("type", "");
        if (saved.isEmpty() && "external".equals(getSharedPreferences("printer_pref", MODE_PRIVATE).getString("selected_printer", "")))
            saved = "external";
        spType.setSelection(Math.max(0, Arrays.asList(TYPES).indexOf(saved)));

        // The terminal type is saved at once. The external type first clears the saved type and
        // address, then finishes only when the device dialog reports a chosen address. Any other
        // type just shows a hint, because those types are saved from the device list.
        findViewById(R.id.btn_save_printer).setOnClickListener(v -> {
            if (selectedType().isEmpty()) {
                PrinterAgent.installPrinter(this, "", "");
                done(R.string.impressora_salva_pos);
            } else if (selectedType().equals("external")) {
                PrinterAgent.installPrinter(this, "", "");
                BluetoothDeviceListDialog.show(this, address -> done(R.string.impressora_salva_externa));
            } else {
                Toast.makeText(this, R.string.dispositivos_pareados, Toast.LENGTH_SHORT).show();
            }
        });

        ListView list = findViewById(R.id.devices);
        tvEmpty = findViewById(R.id.tvNoItems);
        tvEmpty.setOnClickListener(v -> scan());
        list.setEmptyView(tvEmpty);
        deviceAdapter = new DeviceAdapter();
        list.setAdapter(deviceAdapter);
        list.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            if (selectedType().isEmpty() || selectedType().equals("external")) {
                Toast.makeText(this, R.string.printer_type, Toast.LENGTH_SHORT).show();
                return;
            }
            PrinterAgent.installPrinter(this, selectedType(), "bth://" + devices.get(position).getAddress());
            done(R.string.impressora_instalada);
        });

        bluetooth = BluetoothAdapter.getDefaultAdapter();
        // Without an adapter the method returns before the receiver is registered and before any
        // scan, leaving the message as the list's empty view.
        if (bluetooth == null) {
            tvEmpty.setText(R.string.bluetooth_n_o_dispon_vel_neste_aparelho_);
            return;
        }
        // On Android 12 and later, scan and connect are runtime permissions. scan runs straight
        // after the request, and if they are not yet granted, scan catches the SecurityException
        // and shows the permission message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT}, 1);

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        ReceiverRegistrationHelper.registerReceiver(this, receiver, filter, Context.RECEIVER_EXPORTED);
        receiverRegistered = true;
        scan();
    }

    private String selectedType() {
        return TYPES[spType.getSelectedItemPosition()];
    }

    /** Lists the paired devices and starts a search for others. */
    private void scan() {
        if (bluetooth == null)
            return;
        // Clearing first makes a rescan start from the current paired devices; discovery results
        // then arrive through the receiver.
        devices.clear();
        try {
            if (bluetooth.getBondedDevices() != null)
                devices.addAll(bluetooth.getBondedDevices());
            tvEmpty.setText(R.string.scan_menu);
            // Discovery is started only if one is not already running, so repeated taps on the
            // empty view do not restart it.
            if (!bluetooth.isDiscovering())
                bluetooth.startDiscovery();
        } catch (SecurityException e) {
            tvEmpty.setText(R.string.n_o_poss_vel_usar_a_impressora_sem_essa_permiss_o);
        }
        deviceAdapter.notifyDataSetChanged();
    }

    private void done(int message) {
        // getDriver now reads the settings just saved, so availability reflects the new choice.
        PrinterAgent.PrinterAvailable = PrinterAgent.getDriver(this) != null;
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    protected void onDestroy() {
        if (receiverRegistered) {
            unregisterReceiver(receiver);
            // Stops a discovery still running after the screen closes; a SecurityException when
            // the permission is missing is ignored so the activity can still be destroyed.
            try {
                bluetooth.cancelDiscovery();
            } catch (SecurityException ignored) {
            }
        }
        super.onDestroy();
    }

    private class DeviceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled row view is reused; a new one is inflated only when none is passed in.
            if (view == null)
                view = LayoutInflater.from(ScanActivity.this).inflate(R.layout.device, parent, false);
            BluetoothDevice device = devices.get(position);
            String name = null;
            // getName can throw SecurityException without the connect permission; the name then
            // stays null and the unknown-device label is shown.
            try {
                name = device.getName();
            } catch (SecurityException ignored) {
            }
            ((TextView) view.findViewById(R.id.name)).setText(name != null ? name : getString(R.string.scan_unknown_device));
            ((TextView) view.findViewById(R.id.address)).setText(device.getAddress().toUpperCase(Locale.US));
            return view;
        }
    }
}
