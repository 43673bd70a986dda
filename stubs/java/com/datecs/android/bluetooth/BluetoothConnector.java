// Stand-in for the Datecs Bluetooth helper (com.datecs.android.bluetooth.BluetoothConnector),
// written from the calls in DPP250 and PagSeguro: an RFCOMM serial-port link to a MAC address.
package com.datecs.android.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BluetoothConnector {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private final BluetoothAdapter adapter;
    private BluetoothSocket socket;

    private BluetoothConnector(BluetoothAdapter adapter) {
        this.adapter = adapter;
    }

    /** Null when the device has no Bluetooth. */
    public static BluetoothConnector getConnector(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null ? null : new BluetoothConnector(adapter);
    }

    public void connect(String address) throws IOException {
        try {
            adapter.cancelDiscovery();
            socket = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
        } catch (IllegalArgumentException | SecurityException e) {
            throw new IOException(e);
        }
    }

    public InputStream getInputStream() throws IOException {
        if (socket == null)
            throw new IOException("Not connected");
        return socket.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        if (socket == null)
            throw new IOException("Not connected");
        return socket.getOutputStream();
    }

    public void close() throws IOException {
        BluetoothSocket s = socket;
        socket = null;
        if (s != null)
            s.close();
    }
}
