// Stand-in for the Customer.io SDK, which no registry here serves: it keeps what the app hands it,
// so the app's calls run and can be checked.
package io.customer.sdk

import android.app.Application
import io.customer.sdk.data.model.Region

interface CustomerIOModule

class CustomerIO private constructor(
    val siteId: String,
    val apiKey: String,
    val region: Region,
    val modules: List<CustomerIOModule>
) {
    var identifier: String? = null
        private set

    fun identify(identifier: String) {
        this.identifier = identifier
    }

    class Builder(
        private val siteId: String,
        private val apiKey: String,
        private val region: Region,
        private val appContext: Application
    ) {
        private val modules = mutableListOf<CustomerIOModule>()

        /**
         * Both flags are ignored here, whereas the Customer.io SDK turns on automatic screen-view
         * and device-attribute tracking with them.
         */
        fun autoTrackScreenViews(enabled: Boolean) = this

        fun autoTrackDeviceAttributes(enabled: Boolean) = this

        fun addCustomerIOModule(module: CustomerIOModule) = apply { modules += module }

        fun build() = CustomerIO(siteId, apiKey, region, modules).also { instance = it }
    }

    companion object {
        private var instance: CustomerIO? = null

        @JvmStatic
        fun instance() = checkNotNull(instance) { "CustomerIO.Builder.build() was not called" }
    }
}
