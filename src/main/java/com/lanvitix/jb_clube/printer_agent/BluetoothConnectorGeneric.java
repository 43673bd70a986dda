/*
 * Opens an RFCOMM socket to one Bluetooth device, keeps its output stream and writes raw bytes to
 * it. Call connect first, then sendData any number of times, then disconnect; sendData before
 * connect or after disconnect throws "Not connected". A failed connect closes the half-open socket
 * before rethrowing, so connect can be retried on the same object.
 */
package com.lanvitix.jb_clube.printer_agent;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/** An RFCOMM (serial port profile) link to a Bluetooth printer. */
public class BluetoothConnectorGeneric {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothDevice device;
    private final boolean secure;
    private final BluetoothAdapter adapter;
    private BluetoothSocket socket;
    private OutputStream outputStream;

    /** uuidCandidates: the service UUIDs to try; null or empty means the serial port profile. */
    public BluetoothConnectorGeneric(BluetoothDevice device, boolean secure, BluetoothAdapter adapter, java.util.List<UUID> uuidCandidates) {
        this.device = device;
        this.secure = secure;
        this.adapter = adapter;
        if (uuidCandidates != null && !uuidCandidates.isEmpty())
            this.uuid = uuidCandidates.get(0);
    }

    /**
     * Field initializers run before the constructor body wherever they appear, so a candidate UUID
     * set in the constructor replaces this default. Only the first candidate is used.
     */
    private UUID uuid = SPP_UUID;

    public void connect() throws IOException {
        // Discovery is cancelled first because a running scan slows or disturbs a new connection.
        if (adapter != null)
            adapter.cancelDiscovery();
        socket = secure ? device.createRfcommSocketToServiceRecord(uuid)
                : device.createInsecureRfcommSocketToServiceRecord(uuid);
        try {
            socket.connect();
            outputStream = socket.getOutputStream();
        } catch (IOException e) {
            disconnect();
            throw e;
        }
    }

    public void disconnect() throws IOException {
        // The fields are cleared before close, so a close that throws still leaves the object
        // disconnected.
        BluetoothSocket s = socket;
        socket = null;
        outputStream = null;
        if (s != null)
            s.close();
    }

    public void sendData(byte[] data) throws IOException {
        if (outputStream == null)
            throw new IOException("Not connected");
        outputStream.write(data);
        outputStream.flush();
    }
}
