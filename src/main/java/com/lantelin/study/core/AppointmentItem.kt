/*
 * Holds one appointment entry with Spanish and English text and a source link.
 */
package com.lantelin.study.core

data class AppointmentItem(
    val id: String,
    val titleEs: String,
    val titleEn: String,
    val detailEs: String,
    val detailEn: String,
    val sourceUrl: String
)
