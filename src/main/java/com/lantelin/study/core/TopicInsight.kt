/*
 * Per-topic counts of questions in each study state. Only pending is derived: with total 20 and
 * practiced 12, pending is 8, even if all 20 were viewed.
 */
package com.lantelin.study.core

/**
 * All counts refer to the same topicId and are computed by the caller; the class only stores them
 * and subtracts.
 */
data class TopicInsight(
    val topicId: String,
    val total: Int,
    /** Vista en cualquier modo */
    val viewed: Int,
    /** Respondida honestamente al menos una vez */
    val practiced: Int,
    /** Su ÚLTIMO intento honesto fue independiente */
    val independentLastAttempt: Int,
    /** Consolidada */
    val consolidated: Int,
    /** Con una repetición que toca hoy */
    val review: Int,
    /** Con un fallo aún no verificado */
    val verification: Int,
    ) {

    /** Pendiente: ninguna respuesta honesta registrada. No implica que no haya visto. */
    val pending: Int get() = total - practiced
}
