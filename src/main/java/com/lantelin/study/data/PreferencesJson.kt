/*
 * Converts study preferences to and from JSON, running the same validation on both sides so
 * out-of-range values are neither written nor accepted.
 */
package com.lantelin.study.data

import com.lantelin.study.core.StudyPreferences
import org.json.JSONObject

object PreferencesJson{
 fun validate(p:StudyPreferences){
  require(p.language in listOf("es","en"))
  require(p.practiceLanguage in listOf("es","en"))
  require(p.bank in listOf("2008","2025"))
  require(p.theme in listOf("light","dark"))
  require(p.activeProfileId.matches(Regex("[A-Za-z0-9:._-]{1,128}")))
  // dailyGoal must lie in 1..50, so 0 or 51 throws; speechRate must be finite and within 0.5..1.5.
  require(p.dailyGoal in 1..50&&p.speechRate.isFinite()&&p.speechRate in 0.5f..1.5f)}
 /**
  * Validation runs before any put, so invalid preferences throw instead of producing partial JSON.
  */
 fun encode(p:StudyPreferences)=JSONObject().apply{
  validate(p)
  put("language",p.language)
  put("bank",p.bank)
  put("special6520",p.special6520)
  put("simpleMode",p.simpleMode)
  put("theme",p.theme)
  put("speechRate",p.speechRate)
  put("dailyGoal",p.dailyGoal)
  put("onboardingComplete",p.onboardingComplete)
  put("practiceLanguage",p.practiceLanguage)
  put("showSpanish",p.showSpanish)
  put("bankConfirmed",p.bankConfirmed)
  put("activeProfileId",p.activeProfileId)}
 fun decode(p:JSONObject):StudyPreferences{
  // Every key except activeProfileId is required, since each get call throws when its key is
  // missing. A missing profile id becomes "default", and a stored "system" theme becomes "light"
  // so it passes validation.
  val item=StudyPreferences(
   language=p.getString("language"),
   bank=p.getString("bank"),
   special6520=p.getBoolean("special6520"),
   simpleMode=p.getBoolean("simpleMode"),
   theme=p.getString("theme").let{if(it=="system")"light" else it},
   speechRate=p.getDouble("speechRate").toFloat(),
   dailyGoal=p.getInt("dailyGoal"),
   onboardingComplete=p.getBoolean("onboardingComplete"),
   practiceLanguage=p.getString("practiceLanguage"),
   showSpanish=p.getBoolean("showSpanish"),
   bankConfirmed=p.getBoolean("bankConfirmed"),
   activeProfileId=p.optString("activeProfileId","default"))
  validate(item)
  return item}
}
