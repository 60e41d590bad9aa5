/*
 * Maps a question's dynamicAnswerKey to a DynamicAnswerGuide that tells learners where to confirm
 * an answer that changes over time. forQuestion is the only entry point. The four federal office
 * entries each accept two key spellings and are built by office, which puts the English title
 * inside the detail text. The senator and representative guides are fixed values from their own
 * helpers. A null or empty key gives no guide, while any key it does not recognise falls back to a
 * generic guide pointing at the USCIS updates page. requiresJurisdiction is true only for the
 * representative, senator, governor and capital guides, so callers can tell which answers depend
 * on where the learner lives.
 */
package com.lantelin.study.core

/**
 * Holds no state: each call builds its guide from literals, so there is nothing to initialise or
 * reset.
 */
object DynamicAnswerGuidance {
  /**
   * WHITE_HOUSE serves both the president and vice-president entries, SUPREME_COURT serves the
   * chief-justice and justice-count entries, and USCIS_UPDATES serves the party entry and the
   * fallback.
   */
  private const val WHITE_HOUSE = "https://www.whitehouse.gov/administration/"
  private const val HOUSE_LEADERSHIP = "https://www.house.gov/leadership"
  private const val SUPREME_COURT = "https://www.supremecourt.gov/about/biographies.aspx"
  private const val USCIS_UPDATES = "https://www.uscis.gov/citizenship/testupdates"

  /**
   * Keys match exactly and case matters, so "President" reaches the else branch. Both "president"
   * and "us_president" give equal guides. Each call builds a new instance, so compare results with
   * equals, not with identity.
   */
  fun forQuestion(question: Question): DynamicAnswerGuide? = when (question.dynamicAnswerKey) {
    // Both null and the empty key give null rather than the generic fallback. A key made only of
    // spaces is not empty, so it gets the generic guide.
    null, "" -> null
    "chief_justice", "us_chief_justice" -> office(
      nameEn = "Chief Justice of the United States",
      nameEs = "Presidente de la Corte Suprema",
      labelEn = "See current members",
      labelEs = "Ver jueces en funciones",
      url = SUPREME_COURT
    )

    "president", "us_president" -> office(
      nameEn = "President",
      nameEs = "Presidente",
      labelEn = "Visit the White House",
      labelEs = "Consultar la Casa Blanca",
      url = WHITE_HOUSE
    )

    "vice_president", "us_vice_president" -> office(
      nameEn = "Vice President",
      nameEs = "Vicepresidente",
      labelEn = "Visit the White House",
      labelEs = "Consultar la Casa Blanca",
      url = WHITE_HOUSE
    )

    "house_speaker", "us_house_speaker" -> office(
      nameEn = "Speaker of the House",
      nameEs = "Presidente de la Cámara de Representantes",
      labelEn = "See House leadership",
      labelEs = "Ver líderes de la Cámara",
      url = HOUSE_LEADERSHIP
    )

    "district_us_representative", "house_representative" -> representativeGuide()
    "state_us_senator", "state_senator" -> senatorGuide()
    "state_governor" -> DynamicAnswerGuide(
      titleEn = "Your governor",
      titleEs = "Tu gobernador",
      detailEn = "Choose your state or territory and check who is governor on your interview date. For D.C., see the note below.",
      detailEs = "Elige tu estado o territorio y confirma quién ocupa el cargo el día de tu entrevista. Si vives en D. C., lee la nota de abajo.",
      sourceLabelEn = "Look up governors",
      sourceLabelEs = "Buscar gobernadores",
      sourceUrl = "https://www.usa.gov/state-governor",
      requiresJurisdiction = true
    )

    "state_capital" -> DynamicAnswerGuide(
      titleEn = "Your state or territory",
      titleEs = "Tu estado o territorio",
      detailEn = "Select your state or territory on USAGov. Follow the link to its official website and look up its capital. For D.C., see the note below.",
      detailEs = "Elige tu estado o territorio en USAGov. Abre el enlace a su sitio oficial y busca su capital. Si vives en D. C., lee la nota de abajo.",
      sourceLabelEn = "Find my government",
      sourceLabelEs = "Buscar mi gobierno",
      sourceUrl = "https://www.usa.gov/state-governments",
      requiresJurisdiction = true
    )

    "supreme_court_justice_count" -> DynamicAnswerGuide(
      titleEn = "Current Supreme Court membership",
      titleEs = "Composición actual de la Corte Suprema",
      detailEn = "Count the justices under “Current Members,” including the Chief Justice. A vacant seat can change the count.",
      detailEs = "En «Current Members», cuenta a los jueces en funciones, incluida la persona que preside la Corte. Una vacante puede cambiar el total.",
      sourceLabelEn = "See current members",
      sourceLabelEs = "Ver jueces en funciones",
      sourceUrl = SUPREME_COURT,
      requiresJurisdiction = false
    )

    "president_party" -> DynamicAnswerGuide(
      titleEn = "President’s political party",
      titleEs = "Partido político del presidente",
      detailEn = "Check the answer to question 46 of the 2008 test in the USCIS updates for your interview date.",
      detailEs = "Busca la pregunta 46 del examen de 2008 en las actualizaciones de USCIS. Confirma el partido al que pertenece el presidente el día de tu entrevista.",
      sourceLabelEn = "Check USCIS updates",
      sourceLabelEs = "Consultar USCIS",
      sourceUrl = USCIS_UPDATES,
      requiresJurisdiction = false
    )

    else -> DynamicAnswerGuide(
      titleEn = "Check this answer",
      titleEs = "Verifica esta respuesta",
      detailEn = "Read the instructions for this question and check the latest USCIS updates before your interview.",
      detailEs = "Lee las instrucciones de la pregunta y consulta las actualizaciones de USCIS antes de tu entrevista.",
      sourceLabelEn = "Check USCIS updates",
      sourceLabelEs = "Consultar USCIS",
      sourceUrl = USCIS_UPDATES,
      requiresJurisdiction = false
    )
  }

  /**
   * Used for both "state_us_senator" and "state_senator". It needs the learner's jurisdiction, and
   * its text sends readers from D.C. and the territories to a separate note.
   */
  private fun senatorGuide() = DynamicAnswerGuide(
    titleEn = "U.S. senator for your state",
    titleEs = "Senador federal de tu estado",
    detailEn = "Select your state and name one U.S. senator serving at the time of your interview. For D.C. or a territory, see the note below.",
    detailEs = "Elige tu estado y nombra a uno de los senadores federales en funciones el día de tu entrevista. Si vives en D. C. o en un territorio, lee la nota de abajo.",
    sourceLabelEn = "Look up senators",
    sourceLabelEs = "Buscar senadores",
    sourceUrl = "https://www.senate.gov/senators/",
    requiresJurisdiction = true
  )

  /**
   * Used for both "district_us_representative" and "house_representative". The lookup goes by ZIP
   * code, and the text tells the user to search by address when a ZIP code spans several
   * districts.
   */
  private fun representativeGuide() = DynamicAnswerGuide(
    titleEn = "Your U.S. representative",
    titleEs = "Tu representante federal",
    detailEn = "Enter your ZIP code on the House website. If several districts appear, follow the address instructions there. For territories, see the note below.",
    detailEs = "Escribe tu código postal en la web de la Cámara. Si aparecen varios distritos, sigue las indicaciones para buscar por dirección. Si vives en un territorio, lee la nota de abajo.",
    sourceLabelEn = "Find my representative",
    sourceLabelEs = "Buscar mi representante",
    sourceUrl = "https://www.house.gov/representatives/find-your-representative",
    requiresJurisdiction = true
  )

  // The linked pages are in English, so both texts name the English title to look for.
  private fun office(
    nameEn: String,
    nameEs: String,
    labelEn: String,
    labelEs: String,
    url: String
  ) = DynamicAnswerGuide(
    titleEn = nameEn,
    titleEs = nameEs,
    detailEn = "Look for “$nameEn” and confirm the name of the person in office on the date of your interview.",
    detailEs = "Busca «$nameEn» y confirma el nombre de quien ocupe el cargo el día de tu entrevista.",
    sourceLabelEn = labelEn,
    sourceLabelEs = labelEs,
    sourceUrl = url,
    requiresJurisdiction = false
  )
}
