/*
 * Stores pay-log items in the order_tb table of order.db, one row per order id. save looks the id
 * up, then updates the row when it exists or inserts a new one. Repeated saves of the same order
 * therefore keep a single row. The writable database is opened once in the constructor and held
 * for the object's life. Null text fields are written as empty strings because every text column
 * is not null.
 */
package com.taldaza.autocar.ui.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.taldaza.autocar.model.PayLogItem;

public class OrderDao {

	private Context context;

	private OrderDbHelper dbHelper;

	private SQLiteDatabase database;

	public OrderDao(Context context) {
		this.context = context;
		dbHelper = new OrderDbHelper(context);
		// If opening fails, the error is printed and database stays null; save then fails inside
		// its try and its catch swallows the exception.
		try {
			database = dbHelper.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void save(PayLogItem item) {
		// Null items and empty ids are dropped, since the id is the lookup key.
		if (item == null || TextUtils.isEmpty(item.orderId))
			return;

		String queryStr = "select * from order_tb where order_id = ?;";

		Cursor cursor = null;
		try {
			cursor = database.rawQuery(queryStr, new String[] { item.orderId });
			// Only whether a matching row exists matters; the cursor's columns are never read.
			if (cursor.moveToFirst()) { // 有历史记录
				update(item);
			} else { // 没有历史记录
				insert(item);
			}
		} catch (Exception e) {

		} finally {
			// Closed in finally, so the cursor is released even when update or insert throws.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Returns the new row id, or -1 when SQLiteDatabase.insert rejects the row.
	 */
	private synchronized long insert(PayLogItem item) {
		ContentValues values = new ContentValues();
		values.put("order_id", item.orderId == null ? "" : item.orderId);
		values.put("order_price", item.price == null ? "" : item.price);
		values.put("order_amount", item.amount == null ? ""
				: item.amount);
		values.put("order_time",
				item.time == null ? "" : item.time);
		values.put("charge_type", item.chargeType == null ? ""
				: item.chargeType);
		values.put("order_status", item.status);
		return database.insert("order_tb", null, values);
	}

	/**
	 * Rewrites every column of rows matching the id and returns how many rows changed.
	 */
	private synchronized long update(PayLogItem item) {
		String[] whereArgs = { item.orderId };
		ContentValues values = new ContentValues();
		values.put("order_id", item.orderId == null ? "" : item.orderId);
		values.put("order_price", item.price == null ? "" : item.price);
		values.put("order_amount", item.amount == null ? ""
				: item.amount);
		values.put("order_time",
				item.time == null ? "" : item.time);
		values.put("charge_type", item.chargeType == null ? ""
				: item.chargeType);
		values.put("order_status", item.status);
		return database.update("order_tb", values, "order_id =?", whereArgs);
	}
}
