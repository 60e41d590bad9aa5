/*
 * Contract that tells callers whether ads are enabled.
 */
package com.lantelin.study.core

interface MonetizationProvider {
    val adsEnabled: Boolean
}
