// Stands in for SupportSQLiteOpenHelper.
package catchup;

import android.content.Context;

public interface kx1 {
  jx1 getWritableDatabase();

  void close();

  /** Configuration. */
  final class b {
    public final Context context;
    public final String name;
    public final Callback callback;

    public b(Context context, String name, Callback callback, boolean useNoBackupDirectory) {
      this.context = context;
      this.name = name;
      this.callback = callback;
    }
  }

  interface Factory {
    kx1 a(b config);
  }

  abstract class Callback {
    public final int version;

    protected Callback(int version) {
      this.version = version;
    }

    public abstract void onCreate(jx1 db);

    public abstract void onOpen(jx1 db);
  }
}
