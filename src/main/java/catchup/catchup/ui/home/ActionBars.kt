package catchup.catchup.ui.home

import androidx.appcompat.app.ActionBar

/** The home screen is the top of the app: its bar shows no up button. */
internal fun ActionBar.configureDisplay() = setDisplayHomeAsUpEnabled(false)
