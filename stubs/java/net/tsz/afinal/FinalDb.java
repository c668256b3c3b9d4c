/*
 * A small replacement of the afinal library's FinalDb, written for this project: called members only.
 * It is not the library's code; it was written from how the app uses it.
 */
package net.tsz.afinal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * SQLite store of entity objects. Each entity class gets a table named after its full class name ('.' replaced
 * by '_'), created on first use, with one column per non-static, non-transient field of a simple type (String,
 * char, numbers, boolean). A field named id of type int/long is the table's INTEGER PRIMARY KEY AUTOINCREMENT;
 * save() fills it in. The where strings are SQL conditions given by the caller, used as they are (null = all
 * rows).
 */
public class FinalDb {

	private static final String TAG = "FinalDb";
	private static final Map<String, FinalDb> INSTANCES = new HashMap<String, FinalDb>();

	private final SQLiteDatabase db;
	private final Set<Class<?>> checkedTables = new HashSet<Class<?>>();
	private boolean debug;

	private FinalDb(Context context, String dbName) {
		SQLiteOpenHelper helper = new SQLiteOpenHelper(context.getApplicationContext() == null ? context
				: context.getApplicationContext(), dbName, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// tables are created per entity class on first use
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				// only version 1 exists
			}
		};
		db = helper.getWritableDatabase();
	}

	/** The store of database dbName (one per name for the process); debug logs each SQL statement. */
	public static FinalDb create(Context context, String dbName, boolean debug) {
		synchronized (INSTANCES) {
			FinalDb finalDb = INSTANCES.get(dbName);
			if (finalDb == null) {
				finalDb = new FinalDb(context, dbName);
				INSTANCES.put(dbName, finalDb);
			}
			finalDb.debug = debug;
			return finalDb;
		}
	}

	public static FinalDb create(Context context, String dbName) {
		return create(context, dbName, false);
	}

	/** Inserts entity as a new row; its id field, if any, gets the new row id. */
	public void save(Object entity) {
		Class<?> c = entity.getClass();
		String table = checkTable(c);
		ContentValues values = toValues(entity);
		log("INSERT INTO " + table + " " + values);
		long rowId = db.insertOrThrow(table, null, values);
		Field id = idField(c);
		if (id != null) {
			try {
				if (id.getType() == long.class || id.getType() == Long.class) {
					id.set(entity, Long.valueOf(rowId));
				} else {
					id.set(entity, Integer.valueOf((int) rowId));
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Writes every column but id of entity into the rows matching strWhere. */
	public void update(Object entity, String strWhere) {
		String table = checkTable(entity.getClass());
		ContentValues values = toValues(entity);
		log("UPDATE " + table + " SET " + values + " WHERE " + strWhere);
		db.update(table, values, strWhere, null);
	}

	/** All rows of clazz's table matching strWhere, as new objects of clazz (no-argument constructor). */
	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		String table = checkTable(clazz);
		log("SELECT * FROM " + table + " WHERE " + strWhere);
		List<T> list = new ArrayList<T>();
		Cursor cursor = db.query(table, null, strWhere, null, null, null, null);
		try {
			Constructor<T> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			while (cursor.moveToNext()) {
				T entity = constructor.newInstance();
				for (Field field : columns(clazz)) {
					int index = cursor.getColumnIndex(field.getName());
					if (index >= 0) {
						field.set(entity, read(cursor, index, field.getType()));
					}
				}
				list.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot build " + clazz.getName() + " from a row", e);
		} finally {
			cursor.close();
		}
		return list;
	}

	/** Deletes the rows of clazz's table matching strWhere. */
	public void deleteByWhere(Class<?> clazz, String strWhere) {
		String table = checkTable(clazz);
		log("DELETE FROM " + table + " WHERE " + strWhere);
		db.delete(table, strWhere, null);
	}

	private void log(String sql) {
		if (debug) {
			Log.d(TAG, sql);
		}
	}

	/** Creates the table of c when this store has not yet seen c; returns its name. */
	private synchronized String checkTable(Class<?> c) {
		String table = c.getName().replace('.', '_').replace('$', '_');
		if (checkedTables.contains(c)) {
			return table;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
		boolean first = true;
		Field id = idField(c);
		if (id != null) {
			sql.append(id.getName()).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
			first = false;
		}
		for (Field field : columns(c)) {
			if (field.equals(id)) {
				continue;
			}
			if (!first) {
				sql.append(", ");
			}
			sql.append(field.getName()).append(' ').append(sqlType(field.getType()));
			first = false;
		}
		sql.append(')');
		log(sql.toString());
		db.execSQL(sql.toString());
		checkedTables.add(c);
		return table;
	}

	/** The non-static, non-transient fields of simple types of c and its superclasses. */
	private static List<Field> columns(Class<?> c) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
			for (Field field : k.getDeclaredFields()) {
				int mod = field.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
						|| sqlType(field.getType()) == null) {
					continue;
				}
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	private static Field idField(Class<?> c) {
		for (Field field : columns(c)) {
			Class<?> t = field.getType();
			if ((field.getName().equals("id") || field.getName().equals("_id"))
					&& (t == int.class || t == Integer.class || t == long.class || t == Long.class)) {
				return field;
			}
		}
		return null;
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class || t == char.class || t == Character.class) {
			return "TEXT";
		}
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
				|| t == Short.class || t == byte.class || t == Byte.class || t == boolean.class
				|| t == Boolean.class) {
			return "INTEGER";
		}
		if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
			return "REAL";
		}
		return null;
	}

	private ContentValues toValues(Object entity) {
		Class<?> c = entity.getClass();
		Field id = idField(c);
		ContentValues values = new ContentValues();
		try {
			for (Field field : columns(c)) {
				if (field.equals(id)) {
					continue;
				}
				String name = field.getName();
				Object v = field.get(entity);
				if (v == null) {
					values.putNull(name);
				} else if (v instanceof String) {
					values.put(name, (String) v);
				} else if (v instanceof Character) {
					values.put(name, v.toString());
				} else if (v instanceof Boolean) {
					values.put(name, ((Boolean) v).booleanValue() ? 1 : 0);
				} else if (v instanceof Float || v instanceof Double) {
					values.put(name, Double.valueOf(((Number) v).doubleValue()));
				} else {
					values.put(name, Long.valueOf(((Number) v).longValue()));
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}

	private static Object read(Cursor cursor, int index, Class<?> t) {
		if (cursor.isNull(index)) {
			return t.isPrimitive() ? read0(t) : null;
		}
		if (t == String.class) {
			return cursor.getString(index);
		}
		if (t == char.class || t == Character.class) {
			String s = cursor.getString(index);
			return Character.valueOf(s.length() == 0 ? '\0' : s.charAt(0));
		}
		if (t == int.class || t == Integer.class) {
			return Integer.valueOf(cursor.getInt(index));
		}
		if (t == long.class || t == Long.class) {
			return Long.valueOf(cursor.getLong(index));
		}
		if (t == short.class || t == Short.class) {
			return Short.valueOf(cursor.getShort(index));
		}
		if (t == byte.class || t == Byte.class) {
			return Byte.valueOf((byte) cursor.getInt(index));
		}
		if (t == boolean.class || t == Boolean.class) {
			return Boolean.valueOf(cursor.getInt(index) != 0);
		}
		if (t == float.class || t == Float.class) {
			return Float.valueOf(cursor.getFloat(index));
		}
		return Double.valueOf(cursor.getDouble(index));
	}

	/** Value of a primitive field whose column is NULL. */
	private static Object read0(Class<?> t) {
		if (t == boolean.class) {
			return Boolean.FALSE;
		}
		if (t == char.class) {
			return Character.valueOf('\0');
		}
		if (t == long.class) {
			return Long.valueOf(0);
		}
		if (t == short.class) {
			return Short.valueOf((short) 0);
		}
		if (t == byte.class) {
			return Byte.valueOf((byte) 0);
		}
		if (t == float.class) {
			return Float.valueOf(0);
		}
		if (t == double.class) {
			return Double.valueOf(0);
		}
		return Integer.valueOf(0);
	}
}
