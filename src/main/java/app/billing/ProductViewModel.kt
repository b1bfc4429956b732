package app.billing

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.store.Product
import com.calrilia.allevik.AlleVikApplication

class ProductViewModel(application: Application) : AndroidViewModel(application) {
    val products: MutableLiveData<Map<String, Product>>?

    init {
        SingleLiveEvent<Any>()
        val app = application as AlleVikApplication
        val events = app.getInstance().events
        // Shares the application-wide products holder, so every ProductViewModel sees the same
        // map.
        products = app.getInstance().products
    }

    fun getPro(): Product? {
        // Null when the holder, its value or the "pro" entry is missing.
        return products?.value?.get("pro")
    }
}
