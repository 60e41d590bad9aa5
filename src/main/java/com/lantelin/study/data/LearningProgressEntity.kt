/*
 * Stores a learning-progress record tagged with a profile id; model() drops the id and from()
 * attaches one, defaulting to "default".
 */
package com.lantelin.study.data

import com.lantelin.study.core.LearningProgress

data class LearningProgressEntity(val exerciseId:String,val attempts:Int,val independent:Int,val assisted:Int,val lastPracticed:Long,val profileId:String="default"){
 fun model()=LearningProgress(exerciseId,attempts,independent,assisted,lastPracticed)
 companion object{fun from(p:LearningProgress,profileId:String="default")=LearningProgressEntity(p.exerciseId,p.attempts,p.independent,p.assisted,p.lastPracticed,profileId)}
}
