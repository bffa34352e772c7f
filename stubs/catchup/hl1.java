// Stands in for Room's RoomOpenHelper: creates the tables on first open, validates the schema on open.
package catchup;

public final class hl1 extends kx1.Callback {
  private final a delegate;

  public hl1(xs config, a delegate, String identityHash, String legacyHash) {
    super(delegate.version);
    this.delegate = delegate;
  }

  @Override public void onCreate(jx1 db) {
    delegate.a(db);
    delegate.c();
  }

  @Override public void onOpen(jx1 db) {
    b result = delegate.g(db);
    if (!result.isValid) throw new IllegalStateException("Database has an invalid schema: " + result.message);
    delegate.d(db);
  }

  /** Delegate: the generated schema code. */
  public abstract static class a {
    public final int version;

    public a(int version) {
      this.version = version;
    }

    public abstract void a(jx1 db); // create all tables

    public abstract void b(jx1 db); // drop all tables

    public abstract void c(); // on create

    public abstract void d(jx1 db); // on open

    public abstract void e(); // before migrations

    public abstract void f(jx1 db); // after migrations

    public abstract b g(jx1 db); // validate the schema
  }

  /** ValidationResult. */
  public static final class b {
    public final boolean isValid;
    public final String message;

    public b(boolean isValid, String message) {
      this.isValid = isValid;
      this.message = message;
    }
  }
}
