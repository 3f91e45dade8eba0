// Part of the Customer.io stand-in (see io.customer.sdk.CustomerIO).
package io.customer.messagingpush

import io.customer.sdk.CustomerIOModule

class ModuleMessagingPushFCM : CustomerIOModule
