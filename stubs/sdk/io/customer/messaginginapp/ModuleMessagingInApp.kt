// Part of the Customer.io stand-in (see io.customer.sdk.CustomerIO).
package io.customer.messaginginapp

import io.customer.sdk.CustomerIOModule

class ModuleMessagingInApp : CustomerIOModule
