// Stands in for Room's DatabaseConfiguration.
package catchup;

import android.content.Context;
import java.util.List;

public final class xs {
  public final kx1.Factory a = n90.Helper::new;
  public final Context b;
  public final String c;
  public final List<gl1.b> callbacks;

  public xs(Context context, String name) {
    this(context, name, null);
  }

  public xs(Context context, String name, List<gl1.b> callbacks) {
    b = context;
    c = name;
    this.callbacks = callbacks;
  }
}
