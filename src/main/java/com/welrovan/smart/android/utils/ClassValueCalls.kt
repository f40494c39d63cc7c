package com.welrovan.smart.android.utils

import kotlin.reflect.jvm.internal.`ClassValueCache$initClassValue$1`

/** Static helper that reads a class value from the reflection cache. */
object ClassValueCalls {
    @JvmStatic
    fun get(
        classValue: `ClassValueCache$initClassValue$1`,
        cls: Class<*>?
    ): Any? {
        // The first lookup for a class computes and caches its value, and later lookups return
        // that same cached value.
        return classValue.get(cls)
    }
}
