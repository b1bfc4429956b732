/*
 * Pairs an OnBackPressedCallback with an optional lifecycle owner and gives the pair value
 * equality, so two infos are equal when both parts are equal and they hash the same.
 */
package cydeno

import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.LifecycleOwner

public class OnBackPressedCallbackInfo(public val callback: OnBackPressedCallback, public val owner: LifecycleOwner?) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The safe cast returns false for null and for other types.
        val otherInfo = other as? OnBackPressedCallbackInfo ?: return false
        if (callback != otherInfo.callback) return false
        if (owner != otherInfo.owner) return false
        return true
    }

    override fun hashCode(): Int {
        var result = callback.hashCode()
        // A null owner adds 0, so two infos whose owners are both null hash alike, which matches
        // equals.
        result = 31 * result + (owner?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "OnBackPressedCallbackInfo(callback=${callback}, owner=${owner})"
    }
}
