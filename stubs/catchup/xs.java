// Stands in for Room's DatabaseConfiguration.
package catchup;

import android.content.Context;

public final class xs {
  public final kx1.Factory a = n90.Helper::new;
  public final Context b;
  public final String c;

  public xs(Context context, String name) {
    b = context;
    c = name;
  }
}
