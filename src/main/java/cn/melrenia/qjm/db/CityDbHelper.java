/*
 * Opens the app's private city database and fills its city_bus table from the raw city resource
 * whenever it finds the table empty. The load runs in one transaction, so a read failure leaves no
 * half-filled table committed. Lines that do not split into exactly two comma-separated fields are
 * skipped.
 */
package cn.melrenia.qjm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.melrenia.qjm.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The city database. It is built on first use from the cities the app ships (res/raw/city,
 * "name,pinyin" a line) into the table city_bus (cityname, py).
 */
public class CityDbHelper {

    public SQLiteDatabase openDatabase(Context context) {
        SQLiteDatabase db = context.openOrCreateDatabase("city.db", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS city_bus (cityname TEXT, py TEXT)");
        // Emptiness alone decides the load, so the table is filled once and kept on later opens.
        if (android.database.DatabaseUtils.queryNumEntries(db, "city_bus") == 0) {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    context.getResources().openRawResource(R.raw.city), StandardCharsets.UTF_8))) {
                db.beginTransaction();
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    String[] fields = line.split(",");
                    // A name that contains a comma splits into more than two fields, so its line
                    // is skipped.
                    if (fields.length == 2) {
                        ContentValues row = new ContentValues();
                        row.put("cityname", fields[0].trim());
                        row.put("py", fields[1].trim());
                        db.insert("city_bus", null, row);
                    }
                }
                db.setTransactionSuccessful();
            } catch (IOException e) {
                // A read failure ends the transaction without success, so the inserts roll back
                // and the next open tries the load again.
                throw new IllegalStateException(e);
            } finally {
                // This check runs the finally block safely when opening the resource throws before
                // beginTransaction.
                if (db.inTransaction()) {
                    db.endTransaction();
                }
            }
        }
        // The caller gets the open database and is in charge of closing it.
        return db;
    }
}
