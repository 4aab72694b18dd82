// Stand-in for LitePal 1.x's storage layer: one SQLite table per model class, columns from its simple fields.
package org.litepal.crud;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;

import org.litepal.LitePalApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The database is opened on LitePalApplication.getContext(), named by assets/litepal.xml
 * (&lt;dbname value="..."/&gt;, ".db" added when missing) or "litepal.db". A table is made (or
 * given its missing columns) the first time a class is used. Column "id" is the row id; a model
 * field named id or _id of type int/long mirrors it. Conditions are {sql with ?, arg, arg...};
 * the args are bound as SQL parameters (a null arg binds NULL).
 */
final class Store {
    static final String ID = "id";
    static final String DEFAULT_DB = "litepal.db";

    private static volatile Context context;
    private static volatile SQLiteOpenHelper helper;
    private static final Map<Class<?>, Table> tables = new ConcurrentHashMap<Class<?>, Table>();

    private Store() {
    }

    static final class Table {
        final String name;
        Field idField;
        final List<Field> fields = new ArrayList<Field>();
        final List<String> columns = new ArrayList<String>();
        final Map<String, Field> byColumn = new HashMap<String, Field>();

        Table(Class<?> cls) {
            name = cls.getSimpleName();
            for (Class<?> k = cls; k != null && k != DataSupport.class && k != Object.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    int m = f.getModifiers();
                    // Fields of other types, such as associated models or collections of them, are
                    // skipped in this stub, so no association or foreign-key column is ever made
                    // or saved, unlike LitePal, which maps these associations.
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || sqlType(f.getType()) == null) {
                        continue;
                    }
                    String col = f.getName();
                    String key = col.toLowerCase(Locale.ROOT);
                    if (key.equals(ID) || key.equals("_id")) {
                        Class<?> t = f.getType();
                        if (t == long.class || t == Long.class || t == int.class || t == Integer.class) {
                            if (idField == null) {
                                f.setAccessible(true);
                                idField = f;
                            }
                            continue;
                        }
                        col = col + "_"; // a non-numeric id field cannot share the row id column
                        key = key + "_";
                    }
                    if (byColumn.containsKey(key)) {
                        continue; // shadowed by a subclass field of the same name
                    }
                    f.setAccessible(true);
                    fields.add(f);
                    columns.add(col);
                    byColumn.put(key, f);
                }
            }
        }
    }

    static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == byte.class || t == Byte.class || t == boolean.class
                || t == Boolean.class || t == Date.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        if (t == String.class || t == char.class || t == Character.class) {
            return "TEXT";
        }
        return null;
    }

    static String q(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    /**
     * The database on the current application context. The fast paths take no lock, so a thread
     * inside a transaction never waits for a lock held by a thread that waits for the connection.
     */
    static SQLiteDatabase db() {
        Context c = LitePalApplication.getContext();
        SQLiteOpenHelper h = helper;
        if (c == null || c != context || h == null) {
            h = open(c);
        }
        return h.getWritableDatabase();
    }

    private static synchronized SQLiteOpenHelper open(Context c) {
        if (c == null) {
            throw new IllegalStateException("LitePal: no context; the Application must extend LitePalApplication");
        }
        if (c != context || helper == null) {
            if (helper != null) {
                try {
                    helper.close();
                } catch (RuntimeException ignored) {
                }
            }
            tables.clear();
            String[] cfg = readConfig(c);
            // Both callbacks are empty in this stub: tables are never made when the database is
            // created, and a version change alters nothing, unlike LitePal, which builds the
            // classes mapped in litepal.xml and upgrades their tables when the version rises.
            helper = new SQLiteOpenHelper(c, cfg[0], null, Integer.parseInt(cfg[1])) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }

                @Override
                public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
            context = c;
        }
        return helper;
    }

    /** {database name, version} from assets/litepal.xml, else the defaults. */
    static String[] readConfig(Context c) {
        // When assets/litepal.xml is missing or unreadable, this stub quietly keeps "litepal.db"
        // at version 1, unlike LitePal, which throws when it cannot find litepal.xml.
        String[] cfg = {DEFAULT_DB, "1"};
        try {
            InputStream in = c.getAssets().open("litepal.xml");
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                String xml = out.toString("UTF-8");
                Matcher m = Pattern.compile("<dbname\\s+value\\s*=\\s*[\"']([^\"']+)[\"']").matcher(xml);
                if (m.find() && m.group(1).trim().length() > 0) {
                    String name = m.group(1).trim();
                    cfg[0] = name.toLowerCase(Locale.ROOT).endsWith(".db") ? name : name + ".db";
                }
                m = Pattern.compile("<version\\s+value\\s*=\\s*[\"']\\s*(\\d+)\\s*[\"']").matcher(xml);
                if (m.find() && Integer.parseInt(m.group(1)) > 0) {
                    cfg[1] = m.group(1);
                }
            } finally {
                in.close();
            }
        } catch (Exception ignored) {
            // no litepal.xml: the defaults stand
        }
        return cfg;
    }

    /** The class's table, made (or given its missing columns) on first use. */
    static Table table(Class<?> cls) {
        SQLiteDatabase d = db();
        Table t = tables.get(cls);
        return t != null ? t : create(cls, d);
    }

    private static synchronized Table create(Class<?> cls, SQLiteDatabase d) {
        Table t = tables.get(cls);
        if (t != null) {
            return t;
        }
        // Any class gets a table here on first use, whether or not litepal.xml maps it, unlike
        // LitePal, which only creates tables for the classes in its mapping list. Columns are only
        // ever added, never dropped or retyped.
        t = new Table(cls);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(q(t.name))
                .append(" (").append(q(ID)).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (int i = 0; i < t.fields.size(); i++) {
            sql.append(", ").append(q(t.columns.get(i))).append(' ').append(sqlType(t.fields.get(i).getType()));
        }
        d.execSQL(sql.append(')').toString());
        Set<String> have = new HashSet<String>();
        Cursor c = d.rawQuery("PRAGMA table_info(" + q(t.name) + ")", null);
        try {
            while (c.moveToNext()) {
                have.add(c.getString(1).toLowerCase(Locale.ROOT));
            }
        } finally {
            c.close();
        }
        for (int i = 0; i < t.fields.size(); i++) {
            if (!have.contains(t.columns.get(i).toLowerCase(Locale.ROOT))) {
                d.execSQL("ALTER TABLE " + q(t.name) + " ADD COLUMN " + q(t.columns.get(i)) + " "
                        + sqlType(t.fields.get(i).getType()));
            }
        }
        tables.put(cls, t);
        return t;
    }

    static void bind(SQLiteProgram p, int index, Object v) {
        if (v == null) {
            p.bindNull(index);
        } else if (v instanceof Boolean) {
            p.bindLong(index, ((Boolean) v) ? 1 : 0);
        } else if (v instanceof Date) {
            p.bindLong(index, ((Date) v).getTime());
        } else if (v instanceof Float || v instanceof Double) {
            p.bindDouble(index, ((Number) v).doubleValue());
        } else if (v instanceof Number) {
            p.bindLong(index, ((Number) v).longValue());
        } else {
            p.bindString(index, v.toString());
        }
    }

    /** Appends " WHERE sql" and returns the arguments, or null when there is no condition. */
    static String[] where(StringBuilder sql, String[] conditions) {
        if (conditions == null || conditions.length == 0 || conditions[0] == null
                || conditions[0].trim().length() == 0) {
            return null;
        }
        // This stub never checks that the number of ? marks matches the arguments that follow,
        // unlike LitePal, which throws when the counts differ.
        sql.append(" WHERE ").append(conditions[0]);
        return Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    static boolean save(DataSupport o) {
        Table t = table(o.getClass());
        SQLiteDatabase d = db();
        try {
            if (o.baseObjId > 0) {
                StringBuilder sql = new StringBuilder("UPDATE ").append(q(t.name)).append(" SET ");
                if (t.fields.isEmpty()) {
                    sql.append(q(ID)).append(" = ").append(q(ID));
                }
                for (int i = 0; i < t.fields.size(); i++) {
                    sql.append(i == 0 ? "" : ", ").append(q(t.columns.get(i))).append(" = ?");
                }
                sql.append(" WHERE ").append(q(ID)).append(" = ?");
                SQLiteStatement st = d.compileStatement(sql.toString());
                try {
                    int i = 0;
                    for (; i < t.fields.size(); i++) {
                        bind(st, i + 1, t.fields.get(i).get(o));
                    }
                    st.bindLong(i + 1, o.baseObjId);
                    if (st.executeUpdateDelete() > 0) {
                        return true;
                    }
                } finally {
                    st.close();
                }
            }
            StringBuilder sql = new StringBuilder("INSERT INTO ").append(q(t.name));
            if (t.fields.isEmpty()) {
                sql.append(" DEFAULT VALUES");
            } else {
                StringBuilder marks = new StringBuilder();
                sql.append(" (");
                for (int i = 0; i < t.fields.size(); i++) {
                    sql.append(i == 0 ? "" : ", ").append(q(t.columns.get(i)));
                    marks.append(i == 0 ? "?" : ", ?");
                }
                sql.append(") VALUES (").append(marks).append(')');
            }
            SQLiteStatement st = d.compileStatement(sql.toString());
            long id;
            try {
                for (int i = 0; i < t.fields.size(); i++) {
                    bind(st, i + 1, t.fields.get(i).get(o));
                }
                id = st.executeInsert();
            } finally {
                st.close();
            }
            if (id <= 0) {
                return false;
            }
            o.baseObjId = id;
            setId(t, o, id);
            return true;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    static void setId(Table t, Object o, long id) throws IllegalAccessException {
        if (t.idField != null) {
            Class<?> type = t.idField.getType();
            // (Object): a conditional of Integer and Long would unbox both and give a Long
            t.idField.set(o, (type == int.class || type == Integer.class) ? (Object) Integer.valueOf((int) id) : Long.valueOf(id));
        }
    }

    static <T extends DataSupport> boolean saveAll(Collection<T> items) {
        if (items == null || items.isEmpty()) {
            return true;
        }
        for (DataSupport o : items) {
            if (o != null) {
                table(o.getClass()); // tables are made before the transaction takes the connection
            }
        }
        SQLiteDatabase d = db();
        boolean ok = true;
        d.beginTransaction();
        try {
            for (DataSupport o : items) {
                if (o != null) {
                    ok &= save(o);
                }
            }
            d.setTransactionSuccessful();
        } finally {
            d.endTransaction();
        }
        return ok;
    }

    static int delete(DataSupport o) {
        if (o.baseObjId <= 0) {
            return 0;
        }
        // Only the object's own row is deleted in this stub, unlike LitePal, which also deletes or
        // clears the associated rows that refer to it.
        int n = execute(table(o.getClass()), "DELETE FROM ", new String[]{q(ID) + " = " + o.baseObjId});
        o.baseObjId = 0;
        return n;
    }

    static int deleteAll(Class<?> cls, String[] conditions) {
        return execute(table(cls), "DELETE FROM ", conditions);
    }

    private static int execute(Table t, String verb, String[] conditions) {
        StringBuilder sql = new StringBuilder(verb).append(q(t.name));
        String[] args = where(sql, conditions);
        SQLiteStatement st = db().compileStatement(sql.toString());
        try {
            for (int i = 0; args != null && i < args.length; i++) {
                bind(st, i + 1, args[i]);
            }
            return st.executeUpdateDelete();
        } finally {
            st.close();
        }
    }

    /** Runs sql with the args bound as parameters (nulls as NULL). */
    static Cursor rawQuery(String sql, final String[] args) {
        SQLiteDatabase.CursorFactory factory = new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
                for (int i = 0; args != null && i < args.length; i++) {
                    bind(query, i + 1, args[i]);
                }
                return new SQLiteCursor(driver, editTable, query);
            }
        };
        return db().rawQueryWithFactory(factory, sql, null, null);
    }

    static <T> List<T> find(Class<T> cls, String[] conditions, String order, int limit, int offset) {
        Table t = table(cls);
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(q(t.name));
        String[] args = where(sql, conditions);
        if (order != null && order.trim().length() > 0) {
            sql.append(" ORDER BY ").append(order);
        }
        if (limit >= 0 || offset > 0) {
            sql.append(" LIMIT ").append(limit).append(" OFFSET ").append(Math.max(offset, 0));
        }
        List<T> out = new ArrayList<T>();
        Cursor c = rawQuery(sql.toString(), args);
        try {
            String[] names = c.getColumnNames();
            Field[] map = new Field[names.length];
            int idIndex = -1;
            for (int i = 0; i < names.length; i++) {
                String key = names[i].toLowerCase(Locale.ROOT);
                if (key.equals(ID)) {
                    idIndex = i;
                } else {
                    map[i] = t.byColumn.get(key);
                }
            }
            Constructor<T> make = cls.getDeclaredConstructor();
            make.setAccessible(true);
            while (c.moveToNext()) {
                T o = make.newInstance();
                for (int i = 0; i < names.length; i++) {
                    if (map[i] != null) {
                        read(c, i, o, map[i]);
                    }
                }
                if (idIndex >= 0) {
                    long id = c.getLong(idIndex);
                    if (o instanceof DataSupport) {
                        ((DataSupport) o).baseObjId = id;
                    }
                    setId(t, o, id);
                }
                out.add(o);
            }
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException("LitePal: " + cls.getName() + " needs a no-argument constructor", e);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            c.close();
        }
        return out;
    }

    static int count(Class<?> cls, String[] conditions) {
        StringBuilder sql = new StringBuilder("SELECT COUNT(*) FROM ").append(q(table(cls).name));
        String[] args = where(sql, conditions);
        Cursor c = rawQuery(sql.toString(), args);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    private static void read(Cursor c, int i, Object o, Field f) throws IllegalAccessException {
        Class<?> t = f.getType();
        if (c.isNull(i)) {
            if (!t.isPrimitive()) {
                f.set(o, null);
            }
            return;
        }
        if (t == int.class || t == Integer.class) {
            f.set(o, c.getInt(i));
        } else if (t == long.class || t == Long.class) {
            f.set(o, c.getLong(i));
        } else if (t == short.class || t == Short.class) {
            f.set(o, (short) c.getInt(i));
        } else if (t == byte.class || t == Byte.class) {
            f.set(o, (byte) c.getInt(i));
        } else if (t == boolean.class || t == Boolean.class) {
            f.set(o, c.getLong(i) != 0);
        } else if (t == Date.class) {
            f.set(o, new Date(c.getLong(i)));
        } else if (t == float.class || t == Float.class) {
            f.set(o, c.getFloat(i));
        } else if (t == double.class || t == Double.class) {
            f.set(o, c.getDouble(i));
        } else if (t == char.class || t == Character.class) {
            String s = c.getString(i);
            f.set(o, s.length() == 0 ? '\0' : s.charAt(0));
        } else {
            f.set(o, c.getString(i));
        }
    }
}
