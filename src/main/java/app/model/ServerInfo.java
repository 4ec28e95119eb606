package app.model;

/**
 * Plain mutable holder for one server entry. Every field keeps its Java default (null, 0 or false)
 * until its setter runs. setPriority accepts any int.
 */
public class ServerInfo {

    public String getName() {
        return name;
    }

    private String name,country;

    public String getDisplayName() {
        return displayName;
    }

    private String displayName;

    public long getId() {
        return id;
    }

    private long id;

    public String getHostName() {
        return hostName;
    }

    private String hostName;

    public int getPriority() {
        return priority;
    }

    private int priority;

    public boolean isPremium() {
        return premium;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    private boolean premium;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
