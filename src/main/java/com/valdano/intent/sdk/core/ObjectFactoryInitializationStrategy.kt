/*
 * Lets an object initialize itself from an optional ObjectFactory bundle and report whether it may
 * be cached.
 */
package com.valdano.intent.sdk.core

import upi.intent.ObjectFactory

interface ObjectFactoryInitializationStrategy {
    fun init(objectFactory: ObjectFactory, initializationBundle: ObjectFactory.InitializationBundle?)

    fun isCachingAllowed(): Boolean

}
