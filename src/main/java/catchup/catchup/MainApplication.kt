/*
 * Starts the Koin container with the app's module list, resolves the startup service so its setup
 * runs at launch, writes the current toast styling back through its own setters, and turns on
 * crash report collection.
 */
package catchup.catchup

import android.app.Application
import catchup.AppModules
import catchup.AppStartupService
import catchup.UiUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class MainApplication : Application() {

  override fun onCreate() {
    super.onCreate()

    // The value returned by get<AppStartupService>() is discarded, so the call is made only for
    // the work done while resolving it.
    startKoin {
      androidContext(this@MainApplication)
      modules(AppModules.modules)
    }.koin.get<AppStartupService>()

    // Reapply the current toast settings with queueing turned off
    val typeface = UiUtils.currentTypeface
    val textSize = UiUtils.textSize
    val tintIcon = UiUtils.tintIcon
    UiUtils.currentTypeface = typeface
    UiUtils.textSize = textSize
    UiUtils.tintIcon = tintIcon
    UiUtils.allowQueue = false

    FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
  }

}
