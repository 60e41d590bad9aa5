/*
 * Loads both question banks from bundled JSON assets, checks each bank's size, numbering and 65/20
 * subset plus every question's fields, then caches the result for filtering and lookup by id.
 * Until load() succeeds, questions() and get() see an empty list.
 */
package com.lantelin.study.data

import android.content.Context
import com.lantelin.study.core.Question
import org.json.JSONArray

class ContentRepository(private val context:Context){
 private var records:List<Question> = emptyList()
 fun load():List<Question>{
  val all=ArrayList<Question>()
  // Each bank is checked on its own. For example, bank 2025 must decode to exactly 128 questions
  // numbered 1..128 once each, with 20 flagged special6520.
  listOf("2008" to 100,"2025" to 128).forEach{(bank,count)->
   val root=JSONArray(context.assets.open("content/bank_$bank.json").bufferedReader().use{it.readText()})
   val list=(0 until root.length()).map{QuestionJson.decode(root.getJSONObject(it))}
   require(list.size==count){"Unexpected $bank question count"}
   require(list.all{it.bankVersion==bank}){"Mixed exam banks"}
   require(list.map{it.officialNumber}.sorted()==(1..count).toList()){"Missing or duplicate official numbers"}
   require(list.count{it.special6520}==20){"Invalid 65/20 subset"}
   all+=list
  }
  require(all.map{it.id}.distinct().size==all.size){"Duplicate question identities"}
  all.forEach{q->require(q.questionEn.isNotBlank()&&q.questionEs.isNotBlank()){"Empty question"}
   require(q.answersEn.isNotEmpty()&&q.answersEs.isNotEmpty()){"Empty answer"}
   require(q.requiredAnswerCount in 1..10){"Invalid answer requirement"}
   require(q.sourceUrl.startsWith("https://")){"Invalid source URL"}
   require(q.contentRevision.isNotBlank()){"Missing content revision"}}
  // The cache is replaced only after every check passes, so a failed require leaves earlier
  // records untouched.
  records=all.toList()
  return records}
 /**
  * With special=true only the bank's 65/20 questions are returned; otherwise the whole bank.
  */
 fun questions(bank:String,special:Boolean=false)=records.filter{it.bankVersion==bank&&(!special||it.special6520)}
 fun get(id:String)=records.firstOrNull{it.id==id}
}
