/*
 * Carries the country code, connect and disconnect times, id, IP address, connection state and a
 * selection flag for one history entry, with a getter and a setter for every field.
 */
package app.model;

/**
 * Plain mutable holder for one connection history entry. Every field keeps its Java default
 * (null, 0 or false) until its setter runs. setConnectionState accepts any int.
 */
public class ServerInfo {

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Both times are kept as plain strings, and no format is checked or parsed here.
     */
    private String countryCode,connectionTime;

    public String getDisconnectionTime() {
        return disconnectionTime;
    }

    private String disconnectionTime;

    public long getId() {
        return id;
    }

    private long id;

    public String getIpAddress() {
        return ipAddress;
    }

    private String ipAddress;

    public int getConnectionState() {
        return connectionState;
    }

    private int connectionState;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The selection flag is independent of connectionState, and setting one never changes the
     * other.
     */
    private boolean selected;

    public String getConnectionTime() {
        return connectionTime;
    }

    public void setConnectionTime(String connectionTime) {
        this.connectionTime = connectionTime;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setDisconnectionTime(String disconnectionTime) {
        this.disconnectionTime = disconnectionTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setConnectionState(int connectionState) {
        this.connectionState = connectionState;
    }
}
