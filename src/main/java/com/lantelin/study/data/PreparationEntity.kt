/*
 * Keeps a profile's preparation state as a raw JSON string.
 */
package com.lantelin.study.data

data class PreparationEntity(val profileId:String="default",val stateJson:String)
