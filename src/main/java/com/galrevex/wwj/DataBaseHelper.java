package com.galrevex.wwj;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

/**
 * Holds the forecast cities in the table CSZLL: city and state, Zip (unique), latitude,
 * longitude and the Position the city list shows it at, in that column order.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "cities.db";
	private static final String SCHEMA = "CREATE TABLE IF NOT EXISTS 'CSZLL' (CityState TEXT, Zip TEXT UNIQUE, Latitude TEXT, Longitude TEXT, Position INTEGER);";

	private SQLiteDatabase myDataBase;

	public DataBaseHelper(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SCHEMA);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// Creates the database and its table when they do not exist yet
	public void createDataBase() throws IOException {
		try {
			getWritableDatabase();
		}
		catch (SQLException e) {
			throw new IOException(e);
		}
	}

	public void openDataBase() throws SQLException {
		myDataBase = getWritableDatabase();
	}

	public SQLiteDatabase getDB() {
		return myDataBase;
	}
}
