/*
 * Selects a profile by handing its id unchanged to the store's switchProfile.
 */
package com.lantelin.study

import com.lantelin.study.data.StudyStore

suspend fun StudyStore.selectProfile(id: String) {
    switchProfile(id)
}
