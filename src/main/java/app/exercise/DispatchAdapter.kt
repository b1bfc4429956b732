package app.exercise

import android.app.Activity
import android.graphics.Canvas
import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import app.account.RegisterTask
import app.callback.TaskCallback
import app.db.CompletionFlag
import app.graphics.InsetValues
import app.insets.InsetsHolder
import app.insets.InsetsItem
import app.ipc.ResultCallback
import app.permission.PermissionRequester
import app.touch.TouchEvent
import app.touch.TouchListener
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomsheet.BottomSheetDragHandleView
import com.google.android.material.button.MaterialButton
import com.google.android.material.canvas.CanvasCompat
import com.google.android.material.carousel.MaskableFrameLayout
import com.google.android.material.navigation.NavigationView
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy
import com.google.firebase.crashlytics.internal.CrashlyticsRemoteConfigListener
import com.google.firebase.crashlytics.internal.RemoteConfigDeferredProxy
import com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator
import com.google.firebase.crashlytics.internal.common.Utils
import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorker
import com.google.firebase.database.android.AndroidAppCheckTokenProvider
import com.google.firebase.database.android.AndroidAuthTokenProvider
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider
import okhttp3.EventListener
import okhttp3.internal.connection.RealCall
import java.util.concurrent.CountDownLatch

/**
 * One adapter stands in for many single-method callbacks. Where a method branches, kind picks the
 * branch and the type target is cast to. A target that does not match its kind throws
 * ClassCastException. Methods without a branch ignore kind.
 */
class DispatchAdapter(val target: Any, val kind: Int) : TabLayoutMediator.TabConfigurationStrategy, EventListener.Factory, SynchronizationGuard.CriticalSection<Any?>, TouchListener, MaterialShapeDrawable.OnCornerSizeChangeListener, CanvasCompat.CanvasOperation, Deferred.DeferredHandler<Any>, Continuation<Any?, Any?>, TaskCallback, OnApplyWindowInsetsListener, OnCompleteListener<Any?>, OnSuccessListener<Any?> {
    override fun a(call: RealCall): EventListener {
        return target as EventListener
    }
    override fun apply() {
        // Kind 18 finishes the activity. Every other kind asks for microphone permission with
        // request code 1.
        when (kind) {
            18 -> (target as RegisterTask).activity.finish()
            else -> PermissionRequester.requestPermissions(
    target as Activity,
    arrayOf(android.Manifest.permission.RECORD_AUDIO),
    1
  )
        }
    }
    override fun execute(): Any? {
        // Kinds 1, 2 and 3 are handled by name. Any other kind runs the work initializer.
        return when (kind) {
            1 -> (target as EventStore).cleanUp()
            2 -> (target as ClientHealthMetricsStore).loadClientMetrics()
            3 -> Uploader.c(target as Uploader)
            else -> WorkInitializer.a(target as WorkInitializer)
        }
    }
    override fun handle(provider: Provider<Any>) {
        // Kinds 9, 10 and 15 are handled by name. Any other kind goes to the auth token provider.
        when (kind) {
            9 -> CrashlyticsNativeComponentDeferredProxy.b(target as CrashlyticsNativeComponentDeferredProxy, provider)
            10 -> RemoteConfigDeferredProxy.a(target as CrashlyticsRemoteConfigListener, provider)
            15 -> AndroidAppCheckTokenProvider.b(target as AndroidAppCheckTokenProvider, provider)
            else -> AndroidAuthTokenProvider.d(target as AndroidAuthTokenProvider, provider)
        }
    }
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val holder = target as InsetsHolder
        val items = holder.items
        val impl = insets.a
        val newInsets = InsetValues.combine(impl.h(519), impl.h(64))
        val newStableInsets = InsetValues.combine(impl.i(519), impl.i(64))
        // The holder and items are updated only when regular or stable insets changed, so repeated
        // identical dispatches do no work.
        if (!newInsets.equals(holder.insets) || !newStableInsets.equals(holder.stableInsets)) {
            // The holder is updated before the items, so the next comparison uses the new values.
            holder.insets = newInsets
            holder.stableInsets = newStableInsets
            for (i in items.size - 1 downTo 0) {
                val item = items[i] as InsetsItem
                item.insets = newInsets
                item.stableInsets = newStableInsets
                item.applyInsets()
            }
        }
        // The same insets are returned, so they are not consumed here.
        return insets
    }
    /**
     * This runs on any completion, including failure or cancellation, not only on success.
     */
    override fun onComplete(task: Task<Any?>) { (target as CompletionFlag).completed = true }
    /**
     * position must be less than groupTitles.size. The fragment sets the page count to that size.
     */
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        val fragment = target as ExerciseGroupTabsFragment
        // Tab title is a string resource id
        tab.setText(fragment.groupTitles[position])
    }
    override fun onCornerSizeChange(cornerSize: Float) {
        MaterialButton.f(target as MaterialButton, cornerSize)
    }
    override fun onSuccess(o: Any?) { (target as ResultCallback).invoke(o) }
    override fun perform(view: View, event: TouchEvent): Boolean { return BottomSheetDragHandleView.c(target as BottomSheetDragHandleView, view) }
    override fun run(canvas: Canvas) {
        // Kind 7 draws the maskable layout. Any other kind draws the navigation view.
        when (kind) {
            7 -> MaskableFrameLayout.b(target as MaskableFrameLayout, canvas)
            else -> NavigationView.a(target as NavigationView, canvas)
        }
    }
    override fun then(task: Task<Any?>): Any? {
        // Kinds 11, 12 and 13 are handled by name. Any other kind goes to the success
        // continuation.
        return when (kind) {
            11 -> SessionReportingCoordinator.b(target as SessionReportingCoordinator, task)
            12 -> Utils.a(target as CountDownLatch, task)
            13 -> CrashlyticsWorker.d(target as java.lang.Runnable, task)
            else -> CrashlyticsWorker.e(target as SuccessContinuation, task)
        }
    }
}
