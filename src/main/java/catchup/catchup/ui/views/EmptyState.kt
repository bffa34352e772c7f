package catchup.catchup.ui.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/** The home screen's message shown while there are no stations to list. */
class EmptyState(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs)
