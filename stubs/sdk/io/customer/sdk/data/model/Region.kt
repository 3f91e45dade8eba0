// Part of the Customer.io stand-in (see io.customer.sdk.CustomerIO).
package io.customer.sdk.data.model

enum class Region { US, EU }
