/*
 * Wraps a Topics backend so Java callers get a ListenableFuture: getTopics runs fetchTopics in a
 * coroutine on the main dispatcher. create chooses a backend by extension level, checked from
 * highest to lowest, and returns null when none fits or the adservices classes cannot be loaded.
 */
package topics

import android.adservices.topics.TopicsManager
import android.content.Context
import android.os.Build
import android.util.Log
import app.topics.ManagerFactory
import app.topics.TopicsManagerBase
import app.topics.TopicsRequest
import app.topics.TopicsResult
import app.topics.TopicsClient as TopicsClientVariant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import l4.asListenable
import v4.Sdk31ExtensionVersion
import v4.Sdk33ExtensionVersion
import com.google.common.util.concurrent.ListenableFuture

class TopicsClient(val backend: TopicsManagerBase) {
    fun getTopics(request: TopicsRequest): ListenableFuture<TopicsResult> {
        // Each call creates a fresh scope tied to no lifecycle; the result reaches the caller only
        // through the converted future.
        return CoroutineScope(Dispatchers.Main).async {
            backend.fetchTopics(request)
        }.asListenable()
    }


    companion object {


        @JvmStatic
        fun create(context: Context): TopicsClient? {


            var backend: TopicsManagerBase? = null
            // Below SDK 33 the extension level counts as 0, so none of the first three branches
            // match; e.g. level 12 takes this branch and level 7 the next.
            if ((if (Build.VERSION.SDK_INT >= 33) Sdk33ExtensionVersion.version() else 0) >= 11) {
                backend =
                    TopicsClientVariant(context.getSystemService(TopicsManager::class.java), 2)
            } else if ((if (Build.VERSION.SDK_INT >= 33) Sdk33ExtensionVersion.version() else 0) >= 5) {
                backend =
                    TopicsClientVariant(context.getSystemService(TopicsManager::class.java), 4)
            } else if ((if (Build.VERSION.SDK_INT >= 33) Sdk33ExtensionVersion.version() else 0) == 4) {
                backend =
                    TopicsClientVariant(context.getSystemService(TopicsManager::class.java), 3)
            } else if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.S
                        || Build.VERSION.SDK_INT == 32) && Sdk31ExtensionVersion.version() >= 11
            ) {
                // Loading fails with NoClassDefFoundError when the adservices library is absent;
                // the error is logged with the S extension level and backend stays null.
                backend = try {
                    ManagerFactory(context, 0).invoke(context)
                } catch (ncdfe: NoClassDefFoundError) {
                    Log.d(
                        "TopicsManager",
                        "Unable to find adservices code, check manifest for uses-library tag, versionS=" + if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.S || Build.VERSION.SDK_INT == 32)) Sdk31ExtensionVersion.version() else 0
                    )
                    null
                }
            } else if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.S
                        || Build.VERSION.SDK_INT == 32) && Sdk31ExtensionVersion.version() >= 9
            ) {
                // Reached for S extension 9 or 10, because 11 and above took the branch before.
                backend = try {
                    ManagerFactory(context, 1).invoke(context)
                } catch (ncdfe: NoClassDefFoundError) {
                    Log.d(
                        "TopicsManager",
                        "Unable to find adservices code, check manifest for uses-library tag, versionS=" + if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.S || Build.VERSION.SDK_INT == 32)) Sdk31ExtensionVersion.version() else 0
                    )
                    null
                }
            }
            // Null means no supported backend, so callers must handle it.
            return backend?.let { TopicsClient(it) }
        }
    }
}
