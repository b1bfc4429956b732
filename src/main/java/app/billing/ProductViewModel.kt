/*
 * Hands UI code the application's map of product details, keyed by product id, and picks the "pro"
 * entry out of it.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.ProductDetails
import com.calrilia.allevik.AlleVikApplication

class ProductViewModel(application: Application) : AndroidViewModel(application) {
    val products: MutableLiveData<Map<String, ProductDetails>>

    init {
        SingleLiveEvent()
        val app = application as AlleVikApplication
        val events = app.getInstance().purchases
        // products is whatever productDetails returns from the application instance, so getPro
        // reads that holder's current value.
        products = app.getInstance().productDetails
    }

    fun getPro(): ProductDetails? {
        // Null when the holder's value or the "pro" entry is missing.
        return products.value?.get("pro")
    }
}
