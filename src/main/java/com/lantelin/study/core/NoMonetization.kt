/*
 * Implementation whose adsEnabled is always false.
 */
package com.lantelin.study.core

object NoMonetization : MonetizationProvider {
    override val adsEnabled: Boolean = false
}
