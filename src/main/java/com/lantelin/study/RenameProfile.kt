/*
 * Renames a profile by handing id and alias unchanged to renameProfile.
 */
package com.lantelin.study

import com.lantelin.study.data.StudyStore

suspend fun StudyStore.changeProfileAlias(id: String, alias: String) {
    renameProfile(id, alias)
}
