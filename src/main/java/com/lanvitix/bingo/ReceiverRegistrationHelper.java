/*
 * Static-only helper that forwards to the activity's flags-taking registerReceiver overload and
 * returns whatever Intent that call returns.
 */
package com.lanvitix.bingo;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import com.lanvitix.jb_clube.printer_agent.ScanActivity;

public final class ReceiverRegistrationHelper {
    private ReceiverRegistrationHelper() {
    }

    public static Intent registerReceiver(ScanActivity activity, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return activity.registerReceiver(receiver, filter, flags);
    }
}
