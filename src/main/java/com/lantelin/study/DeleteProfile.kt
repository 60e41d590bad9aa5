/*
 * Removes a profile by handing its id unchanged to the store's deleteProfile.
 */
package com.lantelin.study

import com.lantelin.study.data.StudyStore

suspend fun StudyStore.removeProfile(id: String) {
    deleteProfile(id)
}
