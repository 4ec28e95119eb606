/*
 * Keeps a log of server connections in an SQLite table named history and maps rows to and from
 * ServerInfo. The helper creates the table on first open. On a schema version change it drops and
 * recreates the table, so all stored rows are lost. Each method opens the writable database
 * itself, so calls need no set order.
 */
package app.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.model.ServerInfo;

import java.util.ArrayList;
import java.util.List;

public class HistoryDatabase extends SQLiteOpenHelper {
	public HistoryDatabase(Context context) {
		// Uses the database file historytable at schema version 1; raising this number triggers
		// onUpgrade.
		super(context, "historytable", null, 1);
	}

	/**
	 * Returns the row id from insert, which is -1 on failure. The entry's own id is not written,
	 * so the table assigns one.
	 */
	public long addEntry(ServerInfo entry) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("country_code", entry.getCountryCode());
		values.put("ip_address", entry.getIpAddress());
		values.put("connection_time", entry.getConnectionTime());
		values.put("disconnection_time", entry.getDisconnectionTime());
		values.put("is_connected", entry.getConnectionState());

		return db.insert("history", null, values);
	}

	public void deleteEntry(long id) {
		SQLiteDatabase db = this.getWritableDatabase();

		// Deleting an id that has no row changes nothing.
		db.delete("history", "_id = ?", new String[] { String.valueOf(id) });
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT stops ids of deleted rows from being reused. Connection times are stored
		// as TEXT.
		db.execSQL("CREATE TABLE history(_id INTEGER PRIMARY KEY AUTOINCREMENT,country_code TEXT,ip_address TEXT,connection_time TEXT,disconnection_time TEXT,is_connected INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + "history");
		// Create tables again
		onCreate(db);
	}

	public List<ServerInfo> getAllEntries() {
		List<ServerInfo> entries = new ArrayList<>();

		SQLiteDatabase db = this.getWritableDatabase();

		// Ids only grow under AUTOINCREMENT, so descending id order lists the newest entries
		// first.
		Cursor c = db.rawQuery("SELECT  * FROM " + "history" + " ORDER BY _id DESC", null);

		if (c != null && c.moveToFirst()) {
			do {
				ServerInfo entry = new ServerInfo();
				entry.setId(c.getInt(c.getColumnIndex("_id")));
				entry.setCountryCode(c.getString(c.getColumnIndex("country_code")));
				entry.setIpAddress(c.getString(c.getColumnIndex("ip_address")));
				entry.setConnectionTime(c.getString(c.getColumnIndex("connection_time")));
				entry.setDisconnectionTime(c.getString(c.getColumnIndex("disconnection_time")));
				entry.setConnectionState(c.getInt(c.getColumnIndex("is_connected")));
				// The selected flag is never stored, so every loaded entry reads as false.
				entry.setSelected(false);
				entries.add(entry);
			} while (c.moveToNext());
		}
		if (c != null) {
			c.close();
		}
		return entries;
	}

	/**
	 * Matches the row by entry.getId(). If no row has that id, nothing changes and no error is
	 * raised.
	 */
	public void updateEntry(ServerInfo entry) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("country_code", entry.getCountryCode());
		values.put("ip_address", entry.getIpAddress());
		values.put("connection_time", entry.getConnectionTime());
		values.put("disconnection_time", entry.getDisconnectionTime());
		values.put("is_connected", entry.getConnectionState());

		// updating row
		db.update(
				"history",
				values,
				"_id = ?",
				new String[] { String.valueOf(entry.getId()) });

	}

	public void resetConnectedState() {
		SQLiteDatabase db = this.getWritableDatabase();

		// Sets the disconnected value from AppConstants on every row, whatever its previous state.
		db.execSQL("UPDATE history SET is_connected=" + com.rennenor.vpnturbo.utility.AppConstants.disconnectedState);

	}


}
