package com.selrador.host;

import android.os.INetworkManagementService;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the network management service ("network_management"), which Robolectric lacks:
 * it keeps the uids on the metered-network deny list.
 */
public class NetworkManagementStandIn extends INetworkManagementService.Default {
    public final Set<Integer> meteredDenylist = new HashSet<Integer>();

    @Override
    public synchronized void setUidOnMeteredNetworkDenylist(int uid, boolean enable) {
        if (enable) {
            meteredDenylist.add(uid);
        } else {
            meteredDenylist.remove(uid);
        }
    }
}
