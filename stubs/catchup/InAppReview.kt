// Stand-in for Play's in-app review library: there is no Play Store here, so no store connection
// exists and every review request fails with ReviewUnavailableException.
package catchup

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.util.concurrent.Executor

class InAppReviewService(context: Context) {
    val packageName: String = context.packageName
    val connection: ReviewConnection? = null

    companion object {
        @JvmField
        val LOGGER = ReviewLogger("ReviewService")
    }
}

class ReviewLogger(private val tag: String) {
    fun info(format: String, vararg args: Any?) = Log.i(tag, format.format(*args))

    fun error(message: String) = Log.e(tag, message)
}

/** The store connection; never made here. */
class ReviewConnection {
    fun run(request: ReviewRequest, completion: TaskCompletion) = request.run()
}

class ReviewRequest(service: InAppReviewService, private val completion: TaskCompletion, listener: TaskCompletion) : Runnable {
    override fun run() = completion.task.setException(ReviewUnavailableException())
}

class InAppReviewManager(val service: InAppReviewService) {
    /**
     * In this stub it ignores both arguments and returns nothing, whereas Play's
     * ReviewManager.launchReviewFlow returns a Task that completes when the review flow ends.
     */
    fun launchReviewFlow(activity: Activity, reviewInfo: Any?) = Unit
}

class ReviewUnavailableException : Exception("Play Store app is either not installed or not the official version")

fun interface ReviewCompleteListener {
    fun onComplete(task: ReviewTask<*>)
}

class CompletionListenerEntry(val executor: Executor, val listener: ReviewCompleteListener)

class ReviewTask<T> {
    val listeners = mutableListOf<CompletionListenerEntry>()
    var result: T? = null
    var exception: Exception? = null
        private set
    val isSuccessful
        get() = exception == null

    fun setException(e: Exception) {
        exception = e
    }

    fun notifyListeners() = listeners.forEach { entry -> entry.executor.execute { entry.listener.onComplete(this) } }
}

class TaskCompletion {
    val task = ReviewTask<Any?>()
}

object TaskExecutors {
    @JvmField
    val MAIN = Executor { Handler(Looper.getMainLooper()).post(it) }
}
