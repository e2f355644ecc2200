/*
 * Reads and writes the category and package tables of the database file at path_root_database,
 * opening a fresh connection for each call and closing it before returning.
 */
package com.dravotro.teenmail.deco;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.dravotro.teenmail.R;

import java.util.ArrayList;

public class DecoDataBase {

	/**
	 * Works as an upsert keyed on id: the insert fails with SQLiteConstraintException when the id
	 * already exists, and the row is then updated instead.
	 */
	public static void insertCategory(Context context, int id, String title, String shop_thumb, String thumb,
			String selected_thumb, int type_save) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getString(R.string.path_root_database), null,
				SQLiteDatabase.OPEN_READWRITE);
		String sql = "insert into category(id,title,shop_thumb,thumb,selected_thumb, type_save) values(?,?,?,?,?,?);";
		try {
			db.execSQL(sql, new Object[] { id, title, shop_thumb, thumb, selected_thumb, type_save });
		} catch (SQLiteConstraintException e) {
			sql = "update category set title=?,shop_thumb=?,thumb=?,selected_thumb=?,type_save=? where id=?";
			db.execSQL(sql, new Object[] { title, shop_thumb, thumb, selected_thumb, type_save, id });
		}
		db.close();
	}

	public static void insertPackage(Context context, int id, double price, String title, String shop_thumb, String thumb,
			String selected_thumb, int category_id, String downloadKey, int typeSave) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getString(R.string.path_root_database), null,
				SQLiteDatabase.OPEN_READWRITE);
		String sql;
		Object[] args;
		// Looks up an existing row by download_key, escaped because getColumnFromDataBase pastes
		// the clause into the SQL; a match is updated, including its id, so download_key rather
		// than id decides which row a package owns.
		String[] existingIds = getColumnFromDataBase(context, "package", "id",
				"download_key=" + DatabaseUtils.sqlEscapeString(String.valueOf(downloadKey)));
		if (existingIds.length > 0) {
			sql = "update package set id=?, price=?,title=?,shop_thumb=?,thumb=?,selected_thumb=?,category_id=?,type_save=? where download_key=?";
			args = new Object[] { id, price, title, shop_thumb, thumb, selected_thumb, category_id, typeSave, String.valueOf(downloadKey) };
		} else {
			sql = "insert into package(id,price,title,shop_thumb,thumb,selected_thumb,category_id,download_key, type_save) values(?,?,?,?,?,?,?,?,?);";
			args = new Object[] { id, price, title, shop_thumb, thumb, selected_thumb, String.valueOf(category_id),
					String.valueOf(downloadKey), String.valueOf(typeSave) };
		}
		try {
			db.execSQL(sql, args);
		} finally {
			db.close();
		}
	}

	/***
	 * Returns the values of one column, newest id first.
	 * 
	 * @param where
	 *            : where clause, or null for all rows
	 */
	public static String[] getColumnFromDataBase(Context context, String tableName, String columnName, String where) {
		ArrayList<String> arlItems = new ArrayList<String>();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getString(R.string.path_root_database), null,
				SQLiteDatabase.OPEN_READWRITE);
		String sql;
		if (where == null) {
			sql = "select " + columnName + " from " + tableName + " order by id desc";
		} else {
			sql = "select " + columnName + " from " + tableName + " where " + where + " order by id desc";
		}

		Cursor c = db.rawQuery(sql, null);
		if (c.getCount() > 0) {
			while (c.moveToNext()) {
				arlItems.add(c.getString(0));
			}
		}
		c.close();
		int n = arlItems.size();

		String[] items = new String[n];
		for (int i = 0; i < n; i++)
			items[i] = arlItems.get(i);
		db.close();
		return items;
	}
}
