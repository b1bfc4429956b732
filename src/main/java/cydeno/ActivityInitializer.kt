/*
 * Lazy factory for a ComponentActivity, chosen by the integer type. Type 0 calls reportFullyDrawn
 * and returns Unit, and type 1 returns ComponentActivity.b(activity). Type 2 creates a
 * BackNavCallback, passes it to the navigation event dispatcher and returns it, and type 3 returns
 * a SavedStateViewModelFactory. Every other value builds a BackInvokedDispatcher and, on API 33
 * and up, does further setup with it on the main thread.
 */
package cydeno

import android.os.Build
import android.os.Handler
import android.os.Looper

import androidx.activity.ComponentActivity
import androidx.core.view.q
import androidx.lifecycle.SavedStateViewModelFactory

import backnav.BackNavCallback
import tasks.TaskRunnable

// Creates one of the activity's lazily initialized components, selected by type.
class ActivityInitializer(val activity : ComponentActivity,  val type: Int): () -> Any? {
    override fun invoke(): Any? {
        when (type) {
            0 -> {
                activity.reportFullyDrawn()
                return Unit
            }
            1 -> {
                return ComponentActivity.b(activity)
            }
            2 -> {
                val install = BackNavCallback()
                activity.navigationEventDispatcher.a(install)
                return install
            }
            3 -> {
                // The intent extras become the factory's default arguments, and a missing intent
                // or extras gives null.
                return SavedStateViewModelFactory(
                    activity.application,
                    activity,
                    activity.intent?.extras
                )
            }
            else -> {
                val backinvokeddispatcher = BackInvokedDispatcher(DispatcherSupplier(activity, 0))
                // Below API 33 the dispatcher is returned without this setup.
                if (Build.VERSION.SDK_INT >= 33) {
                    // Off the main thread the setup is posted to the main looper and runs later,
                    // so the dispatcher can be returned before it happens.
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        Handler(Looper.getMainLooper())
                            .post(TaskRunnable(7, activity, backinvokeddispatcher))
                    } else activity.lifecycle.a(q(1,  backinvokeddispatcher, activity))
                }
                return backinvokeddispatcher
            }
        }
    }
}
