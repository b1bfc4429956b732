// Library-internal code that was merged into UserSession.kt. It left that file so that the file compiles, and it
// stays out of the build (build-excludes.txt). The parts stand here as they were, one after another.
import androidx.appcompat.view.menu.d0_2
import androidx.appcompat.view.menu.v_2
import androidx.appcompat.widget.b0_2
import androidx.core.view.r0_2
import androidx.lifecycle.b1_2
import androidx.lifecycle.d1
import androidx.lifecycle.e1_2
import androidx.lifecycle.q0_2
import androidx.lifecycle.u0_2
import androidx.lifecycle.x0_2
import androidx.viewpager2.widget.ViewPager2

    /**
     * The fourth slot is the lock that m synchronizes on.
     */
    constructor(store: e1_2, factory: b1_2, defaultExtras: p4.b_2) {
        first = store
        second = factory
        third = defaultExtras
        fourth = i5.b_2(12)
    }

    /**
     * Two chars are reserved per entry, so Character.toChars at index * 2 always has room for a
     * surrogate pair. For example, 3 entries give 6 chars and entry 1 writes at 2..3.
     */
    constructor(typeface: Typeface, metadataList: h4.b_2) {
        fourth = typeface
        first = metadataList
        third = t_2(1024)
        // Field 6 of the metadata list is the vector of emoji entries.
        val listOffset: Int = metadataList.a(6)
        val listSize: Int = if (listOffset != 0) {
            // The int at position is a relative offset to the vector, and the vector starts with
            // its element count. A missing field offset (0) means an empty list.
            val position = listOffset + metadataList.a
            val vector = (metadataList.d as ByteBuffer).getInt(position) + position
            (metadataList.d as ByteBuffer).getInt(vector)
        } else {
            0
        }
        second = CharArray(listSize * 2)
        // This is read the same way as listSize, so the loop never writes past the char array.
        val entriesOffset: Int = metadataList.a(6)
        val entryCount: Int = if (entriesOffset != 0) {
            val position = entriesOffset + metadataList.a
            val vector = (metadataList.d as ByteBuffer).getInt(position) + position
            (metadataList.d as ByteBuffer).getInt(vector)
        } else {
            0
        }
        for (index in 0 until entryCount) {
            val metadata = w_2(this, index)
            val item: r0_2 = metadata.b()
            val idOffset: Int = item.a(4)
            Character.toChars(
                if (idOffset != 0) (item.d as ByteBuffer).getInt(idOffset + item.a) else 0,
                second as CharArray,
                index * 2
            )
            val codepoints: r0_2 = metadata.b()
            val codepointsOffset: Int = codepoints.a(16)
            val codepointCount: Int = if (codepointsOffset != 0) {
                val position = codepointsOffset + codepoints.a
                val vector = (codepoints.d as ByteBuffer).getInt(position) + position
                (codepoints.d as ByteBuffer).getInt(vector)
            } else {
                0
            }
            // A sequence needs at least one codepoint, because the call below passes count - 1 as
            // the last index and 0 would give -1.
            m3.f_2.b(codepointCount > 0, "invalid metadata codepoint length")
            val root = third as t_2
            val codepoints2: r0_2 = metadata.b()
            val codepointsOffset2: Int = codepoints2.a(16)
            val codepointCount2: Int = if (codepointsOffset2 != 0) {
                val position = codepointsOffset2 + codepoints2.a
                val vector = (codepoints2.d as ByteBuffer).getInt(position) + position
                (codepoints2.d as ByteBuffer).getInt(vector)
            } else {
                0
            }
            root.a(metadata, 0, codepointCount2 - 1)
        }
    }

    constructor(animations: x.w_2) : this(a1_2(animations, 1))


    companion object {
        @JvmField
        var instance: UserSession? = null

        // Synchronized so that two threads cannot each build a singleton. Only the application
        // context is kept, never the caller's context.
        @JvmStatic
        @Synchronized
        fun i(context: Context, taskExecutor: g6.a_2): UserSession {
            if (instance == null) {
                val session = UserSession()
                val applicationContext = context.applicationContext
                session.first = b6.a_2(applicationContext, taskExecutor)
                session.second = b6.b_2(applicationContext, taskExecutor)
                session.third = b6.g_2(applicationContext, taskExecutor)
                session.fourth = b6.h_2(applicationContext, taskExecutor)
                instance = session
            }
            return instance!!
        }
    }


    override fun c(time: Long, start: x.o_2, end: x.o_2, startVelocity: x.o_2): x.o_2 {
        // The result vector is created once and overwritten on every call. Callers that keep a
        // returned vector must copy it.
        if ((third as x.o_2?) == null) {
            third = startVelocity.c()
        }
        val velocityVector = third as x.o_2
        val size = velocityVector.b()
        for (index in 0 until size) {
            (third as x.o_2).e(
                (first as p_2).get(index).b(time, start.a(index), end.a(index), startVelocity.a(index)),
                index
            )
        }
        return third as x.o_2
    }

    suspend fun d(consumed: Long, available: Long): q2.p_2 {
        val node = first as o1.e_2?
        val parent = if (node != null && node.I) v1.f_2.i(node) as o1.e_2? else null
        var velocity = 0L
        // The second slot is used only when no parent node is found. Velocity is 0 when neither is
        // available.
        if (parent == null) {
            val fallback = second as o1.e_2?
            if (fallback != null) {
                velocity = fallback.n0(consumed, available).a
            }
        } else {
            val current = first as o1.e_2?
            val target = if (current != null && current.I) v1.f_2.i(current) as o1.e_2? else null
            if (target != null) {
                velocity = target.n0(consumed, available).a
            }
        }
        return q2.p_2(velocity)
    }

    suspend fun e(available: Long): q2.p_2 {
        val node = first as o1.e_2?
        val parent = if (node != null && node.I) v1.f_2.i(node) as o1.e_2? else null
        // With no parent node, nothing is consumed and 0 is returned.
        if (parent == null) {
            return q2.p_2(0L)
        }
        return q2.p_2(parent.p0(available).a)
    }

    suspend fun f() {
        val store = fourth as g0_2
        val initializers = third as List<*>?
        val data: a4.c_2
        // With a non-empty list the data is built through store.g()'s e. Otherwise g0_2.f is
        // called directly.
        if (initializers != null && !initializers.isEmpty()) {
            val lock: s0_2 = store.g()
            data = lock.e(a4.l_2(store, this, null)) as a4.c_2
        } else {
            data = g0_2.f(store, false) as a4.c_2
        }
        (fourth as g0_2).h.n(data)
    }

    override fun g(start: x.o_2, end: x.o_2, startVelocity: x.o_2): Long {
        val size = start.b()
        var duration = 0L
        // The overall duration is the longest per-dimension duration. For example, 300 and 500
        // give 500, and a zero-size vector gives 0.
        for (index in 0 until size) {
            duration = Math.max(
                duration,
                (first as p_2).get(index).c(start.a(index), end.a(index), startVelocity.a(index))
            )
        }
        return duration
    }

    fun h(actionMode: n.b_2): n.f_2 {
        val wrappers = third as ArrayList<Any?>
        val size = wrappers.size
        for (index in 0 until size) {
            // Wrappers are matched by identity, so each action mode gets exactly one wrapper.
            // Entries are only ever added.
            val wrapper = wrappers[index] as n.f_2?
            if (wrapper != null && wrapper.b === actionMode) {
                return wrapper
            }
        }
        val wrapper = n.f_2(second as Context, actionMode)
        wrappers.add(wrapper)
        return wrapper
    }


    override fun k(start: x.o_2, end: x.o_2, startVelocity: x.o_2): x.o_2 {
        // Reused across calls in the same way as the vector in c.
        if ((fourth as x.o_2?) == null) {
            fourth = startVelocity.c()
        }
        val endVelocityVector = fourth as x.o_2
        val size = endVelocityVector.b()
        for (index in 0 until size) {
            (fourth as x.o_2).e(
                (first as p_2).get(index).d(start.a(index), end.a(index), startVelocity.a(index)),
                index
            )
        }
        return fourth as x.o_2
    }

    fun l(time: Long, start: x.o_2, startVelocity: x.o_2): x.o_2 {
        if ((third as x.o_2?) == null) {
            third = start.c()
        }
        val velocityVector = third as x.o_2
        val size = velocityVector.b()
        for (index in 0 until size) {
            val holder = first as AdHolder
            val velocity = startVelocity.a(index)
            // Nanoseconds to milliseconds, for example 16_000_000 becomes 16.
            val millis = time / 1000000L
            val info: w.g_2 = (holder.decay as androidx.dynamicanimation.animation.f_2).a(velocity)
            val duration = info.c
            // A zero duration counts as finished (fraction 1.0). For example, 16 ms of a 300 ms
            // decay gives about 0.053.
            val progress = w.b_2.a(if (duration > 0L) millis.toFloat() / duration else 1.0F).b
            (third as x.o_2).e(Math.signum(info.a) * progress * info.b / duration * 1000.0F, index)
        }
        return third as x.o_2
    }

    fun m(modelClass: kotlin.jvm.internal.e_2, key: String): x0_2 {
        // Lookup and creation run under one lock, so concurrent callers with the same key cannot
        // both create a model.
        synchronized(fourth as i5.b_2) {
            val store = first as e1_2
            val viewModel = store.a.get(key) as x0_2?
            val jClass = modelClass.a
            // Classes found in this arity map are matched with a0_2.d instead of isInstance. A
            // null stored value never matches, so a model is created.
            val arity = (kotlin.jvm.internal.e_2.b as Map<*, *>).get(jClass) as Int?
            val matches = if (arity != null) {
                a0_2.d(arity, viewModel)
            } else {
                (if (jClass.isPrimitive) m9.b_2.o(y_2.a(jClass)) else jClass).isInstance(viewModel)
            }
            if (matches) {
                val factory = second as b1_2
                if (factory is u0_2) {
                    val lifecycle = factory.d
                    if (lifecycle != null) {
                        // An existing model is reattached through q0_2.a only when the factory is
                        // a u0_2 with a non-null lifecycle.
                        q0_2.a(viewModel as x0_2, factory.e!!, lifecycle)
                    }
                }
                return viewModel as x0_2
            }
            val extras = p4.c_2(third as p4.b_2)
            // The key is passed to the factory in the extras under d1.b.
            extras.a.put(d1.b, key)
            val factory = second as b1_2
            val created: x0_2 = try {
                factory.c(modelClass, extras)
            } catch (e1: AbstractMethodError) {
                try {
                    factory.b(m9.b_2.n(modelClass), extras)
                } catch (e2: AbstractMethodError) {
                    factory.a(m9.b_2.n(modelClass))
                }
            }
            val previous = (first as e1_2).a.put(key, created) as x0_2?
            previous?.b()
            return created
        }
    }

    fun n(actionMode: n.b_2, item: MenuItem): Boolean {
        return (first as ActionMode.Callback).onActionItemClicked(
            h(actionMode),
            v_2(second as Context, item as h3.a_2)
        )
    }

    override fun o(time: Long, start: x.o_2, end: x.o_2, startVelocity: x.o_2): x.o_2 {
        if ((second as x.o_2?) == null) {
            second = start.c()
        }
        val valueVector = second as x.o_2
        val size = valueVector.b()
        for (index in 0 until size) {
            (second as x.o_2).e(
                (first as p_2).get(index).e(time, start.a(index), end.a(index), startVelocity.a(index)),
                index
            )
        }
        return second as x.o_2
    }


        (second as CompletionFlag).done = true
    }

    fun p(actionMode: n.b_2, menu: Menu): Boolean {
        val callback = first as ActionMode.Callback
        val wrapper = h(actionMode)
        val menus = fourth as u.r0_2<Menu, Menu>
        // Each platform menu is wrapped once and the wrapper is cached in the fourth slot.
        var wrappedMenu = menus.get(menu) as Menu?
        if (wrappedMenu == null) {
            wrappedMenu = d0_2(second as Context, menu as androidx.appcompat.view.menu.o_2)
            menus.put(menu, wrappedMenu)
        }
        return callback.onCreateActionMode(wrapper, wrappedMenu)
    }

    suspend fun q() {
        // The check is repeated after taking the mutex, so f runs at most once even when several
        // callers arrive together.
        if ((second as u_2).F()) {
            return
        }
        val mutex = first as l9.c_2
        mutex.d()
        try {
            if (!(second as u_2).F()) {
                f()
                (second as u_2).H(Unit)
            }
        } finally {
            // Unlocked in finally, so a failure in f releases the mutex and a later call runs f
            // again.
            mutex.f(null)
        }
    }

    fun r() {
        val previousCommand = second as UserStore
        val nextCommand = first as AdHolder
        val pager = fourth as ViewPager2
        var previousAction = android.R.id.accessibilityActionPageLeft
        // The same pair of calls runs for all four page actions before the branches below add
        // actions by orientation and position.
        androidx.core.view.d1.l(android.R.id.accessibilityActionPageLeft, pager)
        androidx.core.view.d1.i(0, pager)
        androidx.core.view.d1.l(android.R.id.accessibilityActionPageRight, pager)
        androidx.core.view.d1.i(0, pager)
        androidx.core.view.d1.l(android.R.id.accessibilityActionPageUp, pager)
        androidx.core.view.d1.i(0, pager)
        androidx.core.view.d1.l(android.R.id.accessibilityActionPageDown, pager)
        androidx.core.view.d1.i(0, pager)
        if (pager.adapter != null) {
            val itemCount = pager.adapter!!.itemCount
            if (itemCount != 0 && pager.M) {
                if (pager.orientation == 0) {
                    // In right-to-left layout the left and right actions swap, so "next" becomes
                    // page left.
                    val isRtl = pager.g.layoutDirection == 1
                    val nextAction = if (isRtl) android.R.id.accessibilityActionPageLeft
                            else android.R.id.accessibilityActionPageRight
                    if (isRtl) {
                        previousAction = android.R.id.accessibilityActionPageRight
                    }
                    // The next action is offered only when pager.d is below the last index. For
                    // example, with 3 items and pager.d at 0, only next is offered.
                    if (pager.d < itemCount - 1) {
                        androidx.core.view.d1.m(pager, n3.b_2(nextAction, null), null, nextCommand)
                    }
                    if (pager.d > 0) {
                        androidx.core.view.d1.m(pager, n3.b_2(previousAction, null), null, previousCommand)
                        return
                    }
                } else {
                    if (pager.d < itemCount - 1) {
                        androidx.core.view.d1.m(
                            pager, n3.b_2(android.R.id.accessibilityActionPageDown, null), null, nextCommand
                        )
                    }
                    if (pager.d > 0) {
                        androidx.core.view.d1.m(
                            pager, n3.b_2(android.R.id.accessibilityActionPageUp, null), null, previousCommand
                        )
                    }
                }
            }
        }
