/*
 * Signals a failed backup; the reason's name becomes the message.
 */
package com.lantelin.study.data

class BackupException(
    val reason: Reason,
    cause: Throwable? = null,
) : Exception(reason.name, cause) {
    enum class Reason { TOO_LARGE, INVALID, UNSUPPORTED, EMPTY, IO }
}
