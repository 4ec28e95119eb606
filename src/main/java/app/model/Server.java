package app.model;

/**
 * Plain holder for one row of the VPN server list. The constructor fills every field; only the
 * priority can change afterwards (ServersActivity re-ranks the free list).
 */
public class Server {

    public Server(String hostName, String ipAddress, String displayName, String country, String configData, int priority) {
        this.hostName = hostName;
        this.ipAddress = ipAddress;
        this.displayName = displayName;
        this.country = country;
        this.configData = configData;
        this.priority = priority;
    }

    /** The two-letter country code (the list's CountryShort). */
    public String getCountry() {
        return country;
    }

    private String country;

    public String getHostName() {
        return hostName;
    }

    private String hostName;

    /** The country's long name (the list's CountryLong). */
    public String getDisplayName() {
        return displayName;
    }

    private String displayName;

    public String getIpAddress() {
        return ipAddress;
    }

    private String ipAddress;

    /** The OpenVPN client config, base64 encoded. */
    public String getConfigData() {
        return configData;
    }

    private String configData;

    /** The name the VPN profile gets: country code, a dash, then the host name. */
    public String getProfileName() {
        return country + "-" + hostName;
    }

    /** 0 to 3, 3 the best; an index into Utils.getConnectionIconName. */
    public int getPriority() {
        return priority;
    }

    private int priority;

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
