/*
 * A backup's creation time plus record counts; profiles default to one.
 */
package com.lantelin.study.data

data class BackupPreview(val createdAt:Long,val sessions:Int,val attempts:Int,val favorites:Int,val learningExercises:Int,val interviews:Int=0,val checklistItems:Int=0,val profiles:Int=1)
