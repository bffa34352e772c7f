package catchup.catchup.ui.common

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import catchup.LifecycleCallbacks
import androidx.viewbinding.ViewBinding
import kotlin.reflect.KProperty

/** A property delegate for a fragment that can be bound to view(s). */
class FragmentViewBindingDelegate<T : ViewBinding>(
    val fragment: Fragment,
    val viewBinder: (View) -> T
) {
  /**
   * These hooks follow the fragment's lifecycle, not the view's, so one observer spans every view
   * the fragment creates and is removed only when the fragment is destroyed.
   */
  init {
    fragment.lifecycle.addObserver(object : LifecycleCallbacks {
      override fun onCreate(owner: LifecycleOwner) {
        fragment.viewLifecycleOwnerLiveData.observeForever(viewLifecycleOwnerLiveDataObserver)
      }

      override fun onDestroy(owner: LifecycleOwner) {
        fragment.viewLifecycleOwnerLiveData.removeObserver(viewLifecycleOwnerLiveDataObserver)
      }

      override fun onStart() = Unit

      override fun onResume() = Unit

      override fun onPause() = Unit

      override fun onStop() = Unit

      // This runs for each new view lifecycle owner and attaches a fresh destroy hook to that
      // view's lifecycle; the null that follows a destroyed view is passed over.
      private val viewLifecycleOwnerLiveDataObserver = Observer<LifecycleOwner?> {
        val viewLifecycle = it?.lifecycle ?: return@Observer
        // The view can be destroyed while the fragment lives on, so the binding
        // is cleared every time the view lifecycle ends.
        viewLifecycle.addObserver(object : LifecycleCallbacks {
          override fun onCreate(owner: LifecycleOwner) = Unit

          override fun onStart() = Unit

          override fun onResume() = Unit

          override fun onPause() = Unit

          override fun onStop() = Unit

          override fun onDestroy(owner: LifecycleOwner) {
            binding = null
          }
        })
      }
    })
  }

  var binding: T? = null

  operator fun getValue(thisRef: Fragment, property: KProperty<*>): T {
    // The cached binding is returned while the current view lives; otherwise one is built from
    // requireView and cached.
    val binding = binding
    if (binding != null) return binding

    val viewLifecycleOwner = fragment.viewLifecycleOwner

    val lifecycle = viewLifecycleOwner.lifecycle
    // Only DESTROYED ranks below INITIALIZED, so this throws only after the view lifecycle has
    // ended.
    if (!lifecycle.currentState.isAtLeast(Lifecycle.State.INITIALIZED)) {
      throw IllegalStateException("Should not attempt to get bindings when Fragment views are destroyed.")
    }

    return viewBinder(thisRef.requireView()).also { this.binding = it }
  }
}
