/*
 * Creates a client object chosen by kind. Kinds 0 and 1 give a TopicsClient with that variant, and
 * any other kind gives a MeasurementManagerWrapper. Managers come from the constructor's context,
 * not the invoke argument.
 */
package app.topics

import android.adservices.measurement.MeasurementManager
import android.adservices.topics.TopicsManager
import android.content.Context
import app.measurement.MeasurementManagerWrapper
import function.ContextFunction

class ManagerFactory(val context: Context, val kind: Int) : ContextFunction {
    override fun invoke(it: Context): Any {
        return when (kind) {
            0 -> TopicsClient(TopicsManager.get(context), 0)
            1 -> TopicsClient(TopicsManager.get(context), 1)
            else -> MeasurementManagerWrapper(MeasurementManager.get(context))
        }
    }
}
