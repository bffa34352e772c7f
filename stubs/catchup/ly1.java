// Stands in for Room's TableInfo: a table's columns, as expected or as read from the database.
package catchup;

import android.database.Cursor;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

public final class ly1 {
  public final String name;
  public final Map<String, a> columns;

  // Foreign keys and indices are neither read nor compared.
  public ly1(String name, Map<String, a> columns, Set<b> foreignKeys, Set<d> indices) {
    this.name = name;
    this.columns = columns;
  }

  /** Reads the table's columns; a missing table has none. */
  public static ly1 a(jx1 db, String table) {
    Map<String, a> columns = new HashMap<>();
    try (Cursor c = db.query("PRAGMA table_info(`" + table + "`)", null)) {
      while (c.moveToNext()) {
        String name = c.getString(c.getColumnIndexOrThrow("name"));
        columns.put(name, new a(name, c.getString(c.getColumnIndexOrThrow("type")),
            c.getInt(c.getColumnIndexOrThrow("notnull")) != 0, c.getInt(c.getColumnIndexOrThrow("pk")),
            c.getString(c.getColumnIndexOrThrow("dflt_value")), 2));
      }
    }
    return new ly1(table, columns, Collections.emptySet(), Collections.emptySet());
  }

  @Override public boolean equals(Object o) {
    return o instanceof ly1 && name.equals(((ly1) o).name) && columns.equals(((ly1) o).columns);
  }

  @Override public int hashCode() {
    return Objects.hash(name, columns);
  }

  @Override public String toString() {
    return "TableInfo{name='" + name + "', columns=" + new TreeMap<>(columns).values() + "}";
  }

  /** Column. */
  public static final class a {
    public final String name;
    public final String type;
    public final boolean notNull;
    public final int primaryKeyPosition;
    public final String defaultValue;

    public a(String name, String type, boolean notNull, int primaryKeyPosition, String defaultValue, int createdFrom) {
      this.name = name;
      this.type = type.toUpperCase(java.util.Locale.US);
      this.notNull = notNull;
      this.primaryKeyPosition = primaryKeyPosition;
      this.defaultValue = defaultValue;
    }

    @Override public boolean equals(Object o) {
      if (!(o instanceof a)) return false;
      a c = (a) o;
      return name.equals(c.name) && type.equals(c.type) && notNull == c.notNull
          && primaryKeyPosition == c.primaryKeyPosition && Objects.equals(defaultValue, c.defaultValue);
    }

    @Override public int hashCode() {
      return Objects.hash(name, type, notNull, primaryKeyPosition, defaultValue);
    }

    @Override public String toString() {
      return "Column{name='" + name + "', type='" + type + "', notNull=" + notNull
          + ", primaryKeyPosition=" + primaryKeyPosition + ", defaultValue='" + defaultValue + "'}";
    }
  }

  /** ForeignKey. */
  public static final class b {}

  /** Index. */
  public static final class d {}
}
