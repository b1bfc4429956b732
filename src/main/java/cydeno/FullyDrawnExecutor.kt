/*
 * Executor that defers work until the next draw of the window's decor view. execute stores the
 * runnable and asks for a redraw, or posts a DispatchRunnable on the next animation frame if no
 * draw listener is attached yet. onDraw runs the stored runnable once. After the fully-drawn
 * report, or after a ten-second deadline with nothing pending, it posts itself so that run removes
 * the listener.
 */
package cydeno

import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewTreeObserver
import java.util.concurrent.Executor

import androidx.activity.ComponentActivity

import app.exercise.DispatchRunnable

class FullyDrawnExecutor(val activity: ComponentActivity) : Executor, ViewTreeObserver.OnDrawListener, Runnable {

    /**
     * The deadline is fixed at construction, so creation at uptime 5000 ms gives 15000 ms.
     */
    val deadlineMillis: Long = SystemClock.uptimeMillis() + 10000

    /**
     * Stops registerOnDrawListener from adding the same listener twice.
     */
    var listenerAttached: Boolean = false

    /**
     * Only one runnable is held, so a second execute before a draw replaces the first.
     */
    var pendingRunnable: Runnable? = null

    fun registerOnDrawListener(view: View) {
        if (listenerAttached) return

        listenerAttached = true
        view.getViewTreeObserver().addOnDrawListener(/*viewTreeObserverOnDrawListener=*/this)
    }

    override fun execute(runnable: Runnable) {
        pendingRunnable = runnable
        val decorView: View = activity.getWindow().getDecorView()
        if (listenerAttached) {
            // invalidate is called on the main thread and postInvalidate from any other thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                decorView.invalidate()
            } else {
                decorView.postInvalidate()
            }
        } else {
            decorView.postOnAnimation(DispatchRunnable(this, 10))
        }
    }

    override fun onDraw() {
        if (pendingRunnable != null) {
            pendingRunnable!!.run()
            // Clearing it stops later draws from running the same runnable again.
            pendingRunnable = null
            if (activity.fullyDrawnReporter.isFullyDrawnReported) {
                listenerAttached = false
                // The listener is removed through a post, because ViewTreeObserver throws
                // IllegalStateException if an OnDrawListener is removed while onDraw is running.
                activity.getWindow().getDecorView().post(this)
            }
        } else if (SystemClock.uptimeMillis() > deadlineMillis) {
            listenerAttached = false
            activity.getWindow().getDecorView().post(this)
        }
    }

    /**
     * listenerAttached is already false here, so registerOnDrawListener can attach the listener
     * again later.
     */
    override fun run() {
        val decorView: View = activity.getWindow().getDecorView()
        decorView.getViewTreeObserver().removeOnDrawListener(this)
    }
}
