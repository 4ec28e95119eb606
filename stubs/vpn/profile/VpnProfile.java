// Stand-in for the OpenVPN engine's profile class (the engine is a device and is not rebuilt):
// only what the app sets and what the stand-in config parser fills.
package vpn.profile;

public class VpnProfile {
    public String name;
    public String remoteHost;
    public String remotePort = "1194";
    public boolean useUdp = true;
}
