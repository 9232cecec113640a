/*
 * Opens order.db at schema version 1. On first creation it builds order_tb with an auto-increment
 * key, not-null text columns for the order fields and an integer status defaulting to 1.
 */
package com.taldaza.autocar.ui.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OrderDbHelper extends SQLiteOpenHelper {

	public OrderDbHelper(Context context) {
		super(context, "order.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table order_tb( _id integer primary key AUTOINCREMENT,order_id text not null,order_price text not null,"
				+ "order_amount text not null,order_time text not null,charge_type text not null,order_status integer default 1);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No schema change is made here, so a version bump leaves order_tb as it was created.
		System.out.println();
	}
}
