// Library-internal code that was merged into DispatchRunnable.kt. It left that file so that the file compiles, and it
// stays out of the build (build-excludes.txt). The parts stand here as they were, one after another.
import android.animation.ValueAnimator
import android.app.Activity
import android.os.Build
import android.os.SystemClock
import android.os.Trace
import android.view.Choreographer
import android.view.MotionEvent
import android.view.ViewGroup

import androidx.dynamicanimation.animation.b_2
import androidx.dynamicanimation.animation.c_2
import androidx.dynamicanimation.animation.d_2
import androidx.dynamicanimation.animation.h_2
import androidx.dynamicanimation.animation.k
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import bindings.NoteRangeBinding
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.material.button.MaterialButton
import com.google.android.material.carousel.CarouselLayoutManager

import com.calrilia.allevik.settings.subscreens.SettingsNoteRangeActivity
import compat.AndroidFullyDrawnExecutor
import compat.PendingAction
import contentcapture.ContentCaptureEvent
import contentcapture.ContentCaptureEventType
import contentcapture.ContentCaptureHolder
import daily.ExerciseOfTheDayFragment
import dialogs.DialogUtils
import drawing.ViewRefresher
import emoji.RequestUserDataTask
import emojidata.EmojiMetadata
import fileio.BufferLoader
import fonts.TypefaceHelper
import frame.OutOfFrameTask
import login.LoginCallback
import platform.AndroidOwnerHolder
import platform.MeasureHolder
import prefs.NotePreferences
import recreate.ActivityRecreateHelper
import recreate.RecreateStepRunnable
import recreate.RecreationCallbacks

        val adapter = fragment.pagerAdapter
        // The view pager observer is notified while holding the adapter lock. Other observers are
        // notified outside the lock, and refresh(false) comes last.
        synchronized(adapter) {
            val observer = adapter.viewPagerObserver
            observer?.onChanged()
        }
        adapter.observable.notifyChanged()
        fragment.refresh(false)

            1 -> {
                // Runs one animation frame for every registered callback
                val handler = (target as d_2).c.b as d_2
                // frameTime is written to each stepped entry; currentTime is only compared against
                // delayed start times below.
                val frameTime = SystemClock.uptimeMillis()
                val callbacks = handler.b
                val currentTime = SystemClock.uptimeMillis()
                var index = 0
                // The loop reads size on every pass, and null entries are skipped rather than
                // removed here. Compaction happens only after the loop, when handler.f is set.
                while (index < callbacks.size) {
                    val call = callbacks[index] as h_2?
                    index++
                    if (call == null) {
                        continue
                    }
                    val delayedStartTimes = handler.a
                    // An entry whose start time has not yet passed is skipped for this frame. Once
                    // it has passed, the entry is removed from the map so it is not checked again.
                    val startTime = delayedStartTimes.get(call) as Long?
                    if (startTime != null) {
                        if (startTime >= currentTime) {
                            continue
                        }
                        delayedStartTimes.remove(call)
                    }
                    val lastFrameTime = call.h
                    // When call.h is 0, the entry only records the frame time and calls e with its
                    // current b. No step is computed until the next frame.
                    if (lastFrameTime == 0L) {
                        call.h = frameTime
                        call.e(call.b)
                    } else {
                        call.h = frameTime
                        val durationScale = h_2.c().g
                        // A zero duration scale would make the division below meaningless, so the
                        // step uses Int.MAX_VALUE instead. With a nonzero scale, frames 16 ms
                        // apart at scale 2.0 give a delta of 8.
                        val deltaTime = if (durationScale == 0f) {
                            Int.MAX_VALUE.toLong()
                        } else {
                            ((frameTime - lastFrameTime) / durationScale).toLong()
                        }
                        val spring = call as k
                        val finish: Boolean
                        // When spring.v is set, no step is taken. Any pending spring.u is copied
                        // into t.i, b takes that value, a becomes 0, and the run ends this frame.
                        if (spring.v) {
                            val pendingPosition = spring.u
                            // Float.MAX_VALUE marks "no pending value" for spring.u and is written
                            // back once the value is consumed.
                            if (pendingPosition != Float.MAX_VALUE) {
                                spring.t.i = pendingPosition.toDouble()
                                spring.u = Float.MAX_VALUE
                            }
                            spring.b = spring.t.i.toFloat()
                            spring.a = 0f
                            spring.v = false
                            finish = true
                        } else {
                            if (spring.u != Float.MAX_VALUE) {
                                // A pending spring.u splits the step in two. The first half uses
                                // the current t.i, then u is stored into t.i, and the second half
                                // continues from the first half's result. A delta of 16 gives two
                                // steps of 8.
                                val halfDelta = deltaTime / 2L
                                val springForceA = spring.t.c(
                                    spring.b.toDouble(),
                                    spring.a,
                                    halfDelta
                                )
                                val innerSpring = spring.t
                                innerSpring.i = spring.u.toDouble()
                                spring.u = Float.MAX_VALUE
                                val springForceB = innerSpring.c(
                                    springForceA.a.toDouble(),
                                    springForceA.b,
                                    halfDelta
                                )
                                spring.b = springForceB.a
                                spring.a = springForceB.b
                            } else {
                                val springForceUpdate = spring.t.c(
                                    spring.b.toDouble(),
                                    spring.a,
                                    deltaTime
                                )
                                spring.b = springForceUpdate.a
                                spring.a = springForceUpdate.b
                            }
                            // b is kept no lower than spring.g and no higher than Float.MAX_VALUE
                            // before the end test.
                            spring.b = Math.max(spring.b, spring.g)
                            spring.b = Math.min(spring.b, Float.MAX_VALUE)
                            val value = spring.b
                            val deltaValue = spring.a
                            val innerSpring = spring.t
                            // The run ends only when both |a| is below t.e and |b - t.i| is below
                            // t.d. b is then set exactly to t.i and a to 0.
                            finish = Math.abs(deltaValue) < innerSpring.e && Math.abs(value - innerSpring.i.toFloat()) < innerSpring.d
                            if (finish) {
                                spring.b = spring.t.i.toFloat()
                                spring.a = 0f
                            }
                        }
                        // The same clamp is applied to call.b before it is passed to e, including
                        // after the spring.v path.
                        call.b = Math.min(call.b, Float.MAX_VALUE)
                        call.b = Math.max(call.b, call.g)
                        call.e(call.b)
                        if (finish) {
                            // b(false) is called only on the frame where the run ends.
                            call.b(false)
                        }
                    }
                }
                if (handler.f) {
                    // Nulls are removed from the back so removeAt does not shift entries that are
                    // still to be visited.
                    for (i1 in callbacks.size - 1 downTo 0) {
                        if (callbacks[i1] == null) {
                            callbacks.removeAt(i1)
                        }
                    }
                    // On API 33 and above, the duration scale listener is unregistered and cleared
                    // once no entries remain.
                    if (callbacks.size == 0 && Build.VERSION.SDK_INT >= 33) {
                        val listenerHolder = handler.h
                        ValueAnimator.unregisterDurationScaleChangeListener(listenerHolder.listener as b_2)
                        listenerHolder.listener = null
                    }
                    handler.f = false
                }
                // The next frame is posted only while entries remain, so an empty list stops the
                // frame loop.
                if (callbacks.size > 0) {
                    val scheduler = handler.e
                    val frameRunnable = handler.d
                    (scheduler.choreographer as Choreographer).postFrameCallback(c_2(frameRunnable))
                }
            }

            2 -> {
                val lifecycleOwner = target as ProcessLifecycleOwner
                val registry = lifecycleOwner.registry
                // ON_PAUSE is sent only when no activity is resumed. ON_STOP additionally requires
                // that pause was already sent, which keeps the two events in order.
                if (lifecycleOwner.resumedCounter == 0) {
                    lifecycleOwner.pauseSent = true
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                }
                if (lifecycleOwner.startedCounter == 0 && lifecycleOwner.pauseSent) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                    lifecycleOwner.stopSent = true
                }
            }

            3 -> {
                val manager = target as ContentCaptureHolder
                val enabled = manager.isEnabled()
                val composeView = manager.view
                if (enabled) {
                    Trace.beginSection("ContentCapture:changeChecker")
                    try {
                        composeView.measureAndLayout(true)
                        // Report nodes that were present before but are gone now
                        val previousIds = manager.previousNodeIds
                        val elements = previousIds.elements
                        val metadata = previousIds.metadata
                        // The last long of metadata is excluded from the scan.
                        val lastIndex = metadata.size - 2
                        if (lastIndex >= 0) {
                            var group = 0
                            while (true) {
                                var slot = metadata[group]
                                // Each long packs eight one-byte slot states. This mask test skips
                                // groups where every slot is empty or deleted.
                                if (((slot.inv() shl 7) and slot and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                                    // This evaluates to 8 for every group before lastIndex and to
                                    // 7 for the group at lastIndex. The check below then ends the
                                    // scan after that group.
                                    val slotCount = 8 - ((group - lastIndex).inv() ushr 31)
                                    for (j in 0 until slotCount) {
                                        // A low byte under 128 marks a filled slot. Its element
                                        // sits at index group * 8 + j.
                                        if ((slot and 0xffL) < 128L) {
                                            val id = elements[(group shl 3) + j]
                                            if (!manager.currentNodes().contains(id)) {
                                                manager.bufferedEvents.add(
                                                    ContentCaptureEvent(
                                                        id,
                                                        manager.snapshotTimestamp,
                                                        ContentCaptureEventType.VIEW_DISAPPEAR,
                                                        null
                                                    )
                                                )
                                                // trySend does not suspend. The signal only asks for
                                                // a bounds update and does not carry the event
                                                // itself.
                                                manager.boundsUpdateChannel.trySend(Unit)
                                            }
                                        }
                                        slot = slot shr 8
                                    }
                                    if (slotCount != 8) {
                                        break
                                    }
                                }
                                if (group == lastIndex) {
                                    break
                                }
                                group++
                            }
                        }
                        // Appear events are sent only after all disappear events have been
                        // buffered. Property checks and the semantics copy follow, in that order.
                        Trace.beginSection("ContentCapture:sendAppearEvents")
                        try {
                            manager.sendAppearEvents(composeView.semanticsOwner.unmergedRootNode(), manager.previousRoot)
                        } finally {
                            Trace.endSection()
                        }
                        manager.checkPropertyChanges(manager.currentNodes())
                        manager.updateSemanticsCopy()
                        // The flag is cleared only when the whole check completes. An exception
                        // leaves it set, although the trace section is still closed.
                        manager.checkingForChanges = false
                    } finally {
                        Trace.endSection()
                    }
                }
            }

            4 -> {
                val activity = target as Activity
                if (!activity.isFinishing) {
                    val mainHandler = ActivityRecreateHelper.mainHandler
                    val relaunchMethod = ActivityRecreateHelper.requestRelaunchActivityMethod
                    val sdkInt = Build.VERSION.SDK_INT
                    // From API 28 the plain recreate is used and the reflective path is never
                    // tried.
                    if (sdkInt >= 28) {
                        activity.recreate()
                    } else {
                        // Falls back to a plain recreate when the reflective relaunch is unavailable or fails
                        var recreated = false
                        // On API 26 and 27 the reflective path needs relaunchMethod. On every API
                        // below 28 it also needs one of the performStop methods.
                        if ((sdkInt != 26 && sdkInt != 27 || relaunchMethod != null) &&
                            (ActivityRecreateHelper.performStop2ParamsMethod != null || ActivityRecreateHelper.performStop3ParamsMethod != null)
                        ) {
                            try {
                                val token = ActivityRecreateHelper.tokenField.get(activity)
                                if (token != null) {
                                    val activityThread = ActivityRecreateHelper.mainThreadField.get(activity)
                                    if (activityThread != null) {
                                        val application = activity.application
                                        val callbacks = RecreationCallbacks(activity)
                                        application.registerActivityLifecycleCallbacks(callbacks)
                                        // Step 0 is posted before the relaunch or recreate. Step 1
                                        // is posted in finally, so it is queued even if the call
                                        // throws.
                                        mainHandler.post(RecreateStepRunnable(0, callbacks, token))
                                        val needsRelaunch = sdkInt == 26 || sdkInt == 27
                                        try {
                                            if (needsRelaunch) {
                                                relaunchMethod.invoke(
                                                    activityThread, token, null, null, 0, false, null, null, false, false
                                                )
                                            } else {
                                                activity.recreate()
                                            }
                                        } finally {
                                            mainHandler.post(RecreateStepRunnable(application, 1, callbacks, false))
                                        }
                                        recreated = true
                                    }
                                }
                            } catch (e: Throwable) {
                            }
                        }
                        // Any missing field value or thrown error leaves recreated false and falls
                        // back to a plain recreate.
                        if (!recreated) {
                            activity.recreate()
                        }
                    }
                }
            }

            5 -> {
                WorkInitializer.b(target as WorkInitializer)
            }

            6 -> {
                MaterialButton.b(target as MaterialButton)
            }

            7 -> {
                CarouselLayoutManager.d(target as CarouselLayoutManager)
            }


            9 -> {
                FirebaseInstallations.d(target as FirebaseInstallations)
            }

            10 -> {
                val executor = target as AndroidFullyDrawnExecutor
                val pending = executor.pendingRunnable
                if (pending != null) {
                    pending.run()
                    // pendingRunnable is cleared only after run returns. If run throws, it stays
                    // set.
                    executor.pendingRunnable = null
                }
            }

            11 -> {
                PendingAction.execute(target as PendingAction)
            }

            12 -> {
                val loader = target as RequestUserDataTask
                synchronized(loader.lock) {
                    // With no callback registered, the font fetch is skipped entirely.
                    if (loader.callback == null) {
                        return
                    }
                }

                try {
                    val fontInfo = loader.retrieveFontInfo()
                    val resultCode = fontInfo.resultCode
                    if (resultCode == 2) {
                        synchronized(loader.lock) {}
                    }
                    // Any result code other than 0 is turned into an exception and reported
                    // through onFailed.
                    if (resultCode != 0) {
                        throw RuntimeException("fetchFonts result is not OK. ($resultCode)")
                    }

                    val emojiMetadata = try {
                        // Each trace section is closed in finally, so begin and end calls stay
                        // paired when a step throws.
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                        val context = loader.context
                        TraceUtils.beginSection("TypefaceCompat.createFromFontInfo")
                        val typeface = try {
                            TypefaceHelper.impl.createFromFontInfo(context, arrayOf(fontInfo), 0)
                        } finally {
                            Trace.endSection()
                        }
                        val buffer = BufferLoader.mapFile(loader.context, fontInfo.uri)
                        if (buffer == null || typeface == null) {
                            throw RuntimeException("Unable to open file.")
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create")
                            EmojiMetadata(typeface, CommonUtils.readMetadata(buffer))
                        } finally {
                            Trace.endSection()
                        }
                    } finally {
                        Trace.endSection()
                    }

                    synchronized(loader.lock) {
                        // The callback is read under the lock. A callback cleared in the meantime
                        // gets no result.
                        loader.callback?.onLoaded(emojiMetadata)
                    }
                    // cleanUp runs after both success and failure.
                    loader.cleanUp()
                } catch (e: Throwable) {
                    synchronized(loader.lock) {
                        loader.callback?.onFailed(e)
                    }
                    loader.cleanUp()
                }
            }

            13 -> {
                WorkItem.process(target as WorkItem)
            }


                val loginActivity = (target as LoginCallback).activity
                loginActivity.passwordInput.setError("Username or password incorrect")
                loginActivity.passwordInput.requestFocus()
            }

            15 -> {
                val view = (target as DetachableView).view
                val parent = view.parent
                if (parent is ViewGroup) {
                    parent.removeView(view)
                }
            }

            16 -> {
                val fragment = target as ExerciseOfTheDayFragment
                val activity = fragment.activity
                val title = fragment.activity!!.resources.getString(R.string.exercise_of_the_day_title)
                val message = fragment.activity!!.resources.getString(R.string.server_connection_error)
                DialogUtils.showMessage(
                    activity,
                    title,
                    message,
                    fragment.activity!!.resources.getString(R.string.general_ok),
                    null
                )
            }

            17 -> {
                val activity = target as SettingsNoteRangeActivity
                val rangeView = NoteRangeBinding.from(activity).rangeView
                // The listener flag is off while setRange runs with the stored preference values
                // and is turned back on afterwards.
                rangeView.listenerEnabled = false
                val context = rangeView.appContext
                rangeView.setRange(NotePreferences.getRangeStart(context, null), NotePreferences.getRangeEnd(context, null))
                rangeView.listenerEnabled = true


            21 -> {
                val composeView = target as AndroidOwnerHolder
                composeView.hoverExitReceived = false
                // The stored event must be a hover exit. Any other action means it was replaced
                // before this ran, and that state is rejected with an exception.
                val motionEvent = composeView.previousMotionEvent!!
                if (motionEvent.actionMasked != MotionEvent.ACTION_HOVER_EXIT) {
                    throw IllegalStateException("The ACTION_HOVER_EXIT event was not cleared.")
                }
                composeView.sendMotionEvent(motionEvent)
            }

            22 -> {
                val task = target as OutOfFrameTask
                Trace.beginSection("AndroidOwner:outOfFrameExecutor")
                try {
                    task.invoke()
                } finally {
                    Trace.endSection()
                }
            }

            else -> {
                // Any kind not listed above, including negative values, lands here.
                val delegate = target as MeasureHolder
                Trace.beginSection("measureAndLayout")
                try {
                    delegate.view.measureAndLayout(true)
                } finally {
                    Trace.endSection()
                }
                Trace.beginSection("checkForSemanticsChanges")
                try {
                    delegate.checkForSemanticsChanges()
                } finally {
                    Trace.endSection()
                }
                // The flag is cleared only after both steps return. An exception leaves it set.
                delegate.checkingForSemanticsChanges = false
            }
