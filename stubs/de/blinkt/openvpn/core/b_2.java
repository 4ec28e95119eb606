// Stand-in for the OpenVPN engine's config parser (the engine is a device and is not rebuilt).
// Reads the directives the stand-in tunnel needs; a text with no "remote" line is not a config.
package de.blinkt.openvpn.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

import vpn.profile.VpnProfile;

public class b_2 {
    private final VpnProfile profile = new VpnProfile();

    public void k(Reader reader) throws IOException {
        BufferedReader lines = new BufferedReader(reader);
        String line;
        String inlineTag = null;
        while ((line = lines.readLine()) != null) {
            line = line.trim();
            if (inlineTag != null) {
                // Skips inline blocks such as <ca>...</ca>
                if (line.equals("</" + inlineTag + ">")) inlineTag = null;
                continue;
            }
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) continue;
            if (line.startsWith("<") && line.endsWith(">")) {
                inlineTag = line.substring(1, line.length() - 1);
                continue;
            }
            String[] args = line.split("\\s+");
            if (args[0].equals("remote") && args.length > 1) {
                profile.remoteHost = args[1];
                if (args.length > 2) profile.remotePort = args[2];
            } else if (args[0].equals("proto") && args.length > 1) {
                profile.useUdp = !args[1].startsWith("tcp");
            }
        }
        if (profile.remoteHost == null) {
            throw new IOException("Not an OpenVPN config: no remote");
        }
    }

    public VpnProfile d() {
        return profile;
    }
}
