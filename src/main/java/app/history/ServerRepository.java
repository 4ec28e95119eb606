package app.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.model.Server;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the downloaded VPN server list in one "servers" table inside the "servertable" database
 * file, at schema version 1. Each IP address is stored once: loading the list again replaces rows.
 */
public class ServerRepository extends SQLiteOpenHelper {

    // Field positions in a list line, in the order of the list's header:
    // #HostName,IP,Score,Ping,Speed,CountryLong,CountryShort,NumVpnSessions,Uptime,TotalUsers,
    // TotalTraffic,LogType,Operator,Message,OpenVPN_ConfigData_Base64
    private static final int HOST_NAME = 0, IP = 1, SCORE = 2, PING = 3, SPEED = 4,
            COUNTRY_LONG = 5, COUNTRY_SHORT = 6, CONFIG_DATA = 14, FIELD_COUNT = 15;

    public ServerRepository(Context context) {
        // Raising this version runs onUpgrade, which discards every stored row.
        super(context, "servertable", null, 1);
    }

    /**
     * Stores one line of the server list. A line that is not a server (too few fields, no IP, or
     * figures that are not numbers, such as the header or the closing "*") is skipped.
     */
    public void insertServer(String line) {
        if (line == null) {
            return;
        }
        String[] fields = line.split(",", -1);
        if (fields.length < FIELD_COUNT || fields[IP].trim().equals("")) {
            return;
        }
        long ping, speed;
        try {
            Long.parseLong(fields[SCORE].trim());
            ping = Long.parseLong(fields[PING].trim());
            speed = Long.parseLong(fields[SPEED].trim());
        } catch (NumberFormatException e) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("host_name", fields[HOST_NAME].trim());
        values.put("ip_address", fields[IP].trim());
        values.put("country_long", fields[COUNTRY_LONG].trim());
        values.put("country_short", fields[COUNTRY_SHORT].trim());
        values.put("config_data", fields[CONFIG_DATA].trim());
        values.put("priority", priorityOf(speed, ping));

        SQLiteDatabase db = this.getWritableDatabase();
        // ip_address is UNIQUE, so a server already stored is replaced, not duplicated.
        db.insertWithOnConflict("servers", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** 3 for fast and near, 2 for fair, 1 for any measured speed, else 0. */
    private int priorityOf(long speed, long ping) {
        if (speed >= 50000000L && ping <= 50) {
            return 3;
        }
        if (speed >= 10000000L && ping <= 150) {
            return 2;
        }
        if (speed > 0) {
            return 1;
        }
        return 0;
    }

    /** Every stored server, best priority first, then in the order they were stored. */
    public List<Server> getAllServers() {
        return query(null);
    }

    /** The best-priority server, or null when none is stored. The context is not used. */
    public Server getDefaultServer(Context context) {
        List<Server> servers = query("1");
        return servers.isEmpty() ? null : servers.get(0);
    }

    public int countByIp(String ip) {
        SQLiteDatabase db = this.getReadableDatabase();
        return (int) DatabaseUtils.queryNumEntries(db, "servers", "ip_address = ?", new String[] { ip });
    }

    private List<Server> query(String limit) {
        List<Server> servers = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query("servers", null, null, null, null, null, "priority DESC, _id ASC", limit);
        if (c != null && c.moveToFirst()) {
            do {
                servers.add(new Server(
                        c.getString(c.getColumnIndex("host_name")),
                        c.getString(c.getColumnIndex("ip_address")),
                        c.getString(c.getColumnIndex("country_long")),
                        c.getString(c.getColumnIndex("country_short")),
                        c.getString(c.getColumnIndex("config_data")),
                        c.getInt(c.getColumnIndex("priority"))));
            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }
        return servers;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE servers(_id INTEGER PRIMARY KEY AUTOINCREMENT,host_name TEXT,ip_address TEXT UNIQUE,country_long TEXT,country_short TEXT,config_data TEXT,priority INTEGER)");
    }

    /**
     * Ignores both version numbers: any upgrade drops the table and recreates it empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS servers");
        onCreate(db);
    }
}
