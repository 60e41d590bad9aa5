/*
 * Converts a PreparationState to and from a revision-1 JSON object, checking it against the
 * catalog and fixed size limits in both directions. encode runs validate before writing anything.
 * decode reads the checked ids, the current interview and the history, with each run read through
 * toRun. It applies cheap length checks early, then builds the state and passes it through
 * validate. A failed rule throws IllegalArgumentException, while a missing or mistyped key makes
 * org.json throw JSONException. Runs are written by the private encode extension and read back by
 * toRun, which use the same keys.
 */
package com.lantelin.study.data

import com.lantelin.study.core.InterviewPrompt
import com.lantelin.study.core.InterviewRating
import com.lantelin.study.core.InterviewRun
import com.lantelin.study.core.PreparationCatalog
import com.lantelin.study.core.PreparationState
import org.json.JSONArray
import org.json.JSONObject

/**
 * Cap on history entries, enforced in validate and again in decode before any history entry is
 * parsed.
 */
private const val MAX_INTERVIEW_RUNS = 20
// 3000-01-01T00:00:00Z in epoch milliseconds.
private const val MAX_TIMESTAMP = 32_503_680_000_000L
/**
 * Every prompt text field must be 1 to 2000 characters long.
 */
private const val MAX_TEXT = 2000
private const val MAX_PROMPTS = 18

object PreparationJson {
  fun validate(state: PreparationState) {
    require(state.checked.all(PreparationCatalog.checklistIds::contains))
    // Run ids must be unique within history: two runs with id "a" give a distinct count of 1
    // against a size of 2, so this fails.
    require(state.history.size <= MAX_INTERVIEW_RUNS && state.history.map(InterviewRun::id).distinct().size == state.history.size)
    require(state.history.all(InterviewRun::completed))
    require(state.interview?.completed != true)
    // The in-progress interview may not reuse an id already in history.
    require(state.interview == null || state.history.none { it.id == state.interview!!.id })
    // The per-run rules below apply to every history run and also to the current interview, if
    // there is one.
    for (run in state.history + listOfNotNull(state.interview)) {
      require(Regex("[A-Za-z0-9:._-]{1,128}").matches(run.id))
      require(run.startedAt in 0..MAX_TIMESTAMP)
      require(run.prompts.size in 1..MAX_PROMPTS && run.prompts.distinctBy(InterviewPrompt::id).size == run.prompts.size)
      run.prompts.forEach { p ->
        require(p.id in PreparationCatalog.ids && p.section in setOf("welcome","directions","personal","application","clarify","closing"))
        listOf(p.english,p.spanish,p.example,p.tipEs,p.tipEn).forEach {
          require(it.length in 1..MAX_TEXT)
        }
      }
      require(run.ratings.size <= run.prompts.size)
      // A completed run needs one rating per prompt, both flags false, and completedAt no earlier
      // than startedAt; an unfinished run must leave at least one prompt unrated.
      if(run.completed){require(run.ratings.size==run.prompts.size && !run.helped && !run.comparing && run.completedAt!! in run.startedAt..MAX_TIMESTAMP)}else require(run.ratings.size<run.prompts.size)
    }
  }

  fun encode(state: PreparationState): JSONObject {
    validate(state)
    // Sorting the checked ids keeps the output order stable whatever the set's iteration order.
    return JSONObject().put("revision",1).put("checked",JSONArray(state.checked.sorted()))
      .put("interview", state.interview?.encode() ?: JSONObject.NULL)
      .put("history",JSONArray().apply { state.history.forEach { put(it.encode()) } })
  }
  fun decode(root: JSONObject): PreparationState {
    require(root.getInt("revision") == 1)
    val checkedJ = root.getJSONArray("checked")
    // Rejects an oversized array before reading any of its strings.
    require(checkedJ.length() <= PreparationCatalog.checklist.size)
    val checked = (0 until checkedJ.length()).map(checkedJ::getString)
    require(checked.distinct().size == checked.size)
    val histJ = root.getJSONArray("history")
    require(histJ.length() <= MAX_INTERVIEW_RUNS)
    // An explicit JSON null means no current interview, matching what encode writes.
    val current = if(root.isNull("interview")) null else root.getJSONObject("interview").toRun()
    val history = (0 until histJ.length()).map { histJ.getJSONObject(it).toRun() }
    // This final validate catches what decode does not check itself, such as unknown prompt ids or
    // a completion state that contradicts the ratings.
    return PreparationState(current,history,checked.toSet())
      .also(::validate)
  }
}

private fun InterviewRun.encode() = JSONObject()
  .put("id",id).put("startedAt",startedAt).put("helped",helped)
  .put("comparing",comparing)
  .put("completedAt",completedAt ?: JSONObject.NULL)
  .put("ratings",JSONArray(ratings.map(InterviewRating::name)))
  .put("prompts",JSONArray().apply { prompts.forEach {
    put(JSONObject().put("id",it.id).put("section",it.section)
      .put("english",it.english).put("spanish",it.spanish)
      .put("example",it.example).put("tipEs",it.tipEs).put("tipEn",it.tipEn))
  } })
private fun JSONObject.toRun(): InterviewRun {
  val p=getJSONArray("prompts"); val r=getJSONArray("ratings")
  // Bounds are checked before mapping so oversized arrays are never parsed; validate checks them
  // again later.
  require(p.length() in 1..MAX_PROMPTS && r.length()<=p.length())
  // Ratings are read by enum name, and valueOf throws on an unknown name; the arguments follow the
  // constructor order id, prompts, startedAt, ratings, helped, comparing, completedAt.
  return InterviewRun(
    getString("id"),
    (0 until p.length()).map{p.getJSONObject(it).let { o->InterviewPrompt(o.getString("id"),o.getString("section"),o.getString("english"),o.getString("spanish"),o.getString("example"),o.getString("tipEs"),o.getString("tipEn"))}},
    getLong("startedAt"),
    (0 until r.length()).map { InterviewRating.valueOf(r.getString(it)) },
    getBoolean("helped"),
    getBoolean("comparing"),
    if(isNull("completedAt")) null else getLong("completedAt")
  )
}
