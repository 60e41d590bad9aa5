/*
 * Adds a profile by handing the alias unchanged to the store's createProfile.
 */
package com.lantelin.study

import com.lantelin.study.data.StudyStore

suspend fun StudyStore.addProfile(alias: String) {
    createProfile(alias)
}
