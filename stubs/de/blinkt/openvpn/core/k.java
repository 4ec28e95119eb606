// Stand-in for the OpenVPN engine's profile store (the engine is a device and is not rebuilt).
package de.blinkt.openvpn.core;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import vpn.profile.VpnProfile;

public class k {
    private static k instance;
    static VpnProfile connectedProfile;
    private final Map<String, VpnProfile> profiles = new HashMap<>();

    public static synchronized k f(Context context) {
        if (instance == null) instance = new k();
        return instance;
    }

    public void a(VpnProfile profile) {
        profiles.put(profile.name, profile);
    }

    /** Marks the connected profile as disconnected. */
    public static void k(Context context) {
        connectedProfile = null;
    }
}
