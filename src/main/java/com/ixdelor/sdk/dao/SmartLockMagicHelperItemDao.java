/*
 * Reads rows of the smartLockMagicHelperConfig table into SmartLockMagicHelperItem objects, each
 * tying a lock scene id and a number to a parent record through smartLockMagicHelperId; initData
 * seeds nothing.
 */
package com.ixdelor.sdk.dao;

import android.content.Context;
import android.database.Cursor;

import com.ixdelor.ismartandroid2.model.SmartLockMagicHelperItem;

public class SmartLockMagicHelperItemDao extends AbstractDao<SmartLockMagicHelperItem> {

	public SmartLockMagicHelperItemDao(Context context) {
		super(context);
		// The table read here is smartLockMagicHelperConfig, not a table named after the item
		// class.
		tableName = "smartLockMagicHelperConfig";
	}

	@Override
	public SmartLockMagicHelperItem parseItem(Cursor cursor) {
		SmartLockMagicHelperItem item = new SmartLockMagicHelperItem();
		item.setLockScenceId(cursor.getInt(cursor.getColumnIndex("lockScenceId")));
		item.setId(cursor.getInt(cursor.getColumnIndex("id")));
		item.setNumber(cursor.getInt(cursor.getColumnIndex("number")));
		item.setSmartLockMagicHelperId(cursor.getInt(cursor.getColumnIndex("smartLockMagicHelperId")));
		return item;
	}


	@Override
	public void initData() {

	}

}
