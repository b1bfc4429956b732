package app.lifecycle

import androidx.compose.runtime.e_2
import androidx.lifecycle.v_2
import androidx.lifecycle.y0_2
import app.base.SkipMarker
import app.composition.DefaultValueLocal

// Uses the platform's composition local when its getter exists and is not marked, else a local of our own
val LocalLifecycleOwnerCompose = try {
	val clazz = v_2::class.java.classLoader!!.loadClass("androidx.compose.ui.platform.AndroidCompositionLocals_androidKt")
	val method = clazz.getMethod("getLocalLifecycleOwner")
	val isSkipped = method.annotations.any { it is SkipMarker }
	// A marked getter or a result that is not an e_2 gives null, so our own local is used.
	if (isSkipped) null else method.invoke(null) as? e_2
} catch (t: Throwable) {
	null
} ?: DefaultValueLocal(y0_2(10))
