/*
 * Static bilingual content for interview rehearsal and appointment preparation, built once when
 * the object is first accessed. It holds eighteen practice prompts, tagged by group in contiguous
 * runs, and a ten-item checklist where each item points to a source link. Id sets are derived from
 * both lists. select returns either the whole prompt list or a fixed six-prompt subset chosen by
 * position, so the order of the prompts is part of how select behaves.
 */
package com.lantelin.study.core

/** Interview practice prompts and appointment checklist. */
object PreparationCatalog {
    // Date the official sources were reviewed.
    const val reviewedAt = "2026-11-17"
    /**
     * Cited by six checklist items: notice, appointment, resident, identity, travel and route.
     * Because it is const, it is inlined at compile time, so the checklist can use it regardless
     * of declaration order.
     */
    const val appointmentSource = "https://my.uscis.gov/citizenship/what_to_expect"
    /**
     * Cited only by the checklist item about reviewing the application.
     */
    const val interviewSource = "https://www.uscis.gov/sites/default/files/document/guides/Test_Scoring_Guidelines.pdf"
    /**
     * Cited only by the item about other required documents. The study-materials and updates items
     * carry their own inline links instead of a constant.
     */
    const val formSource = "https://www.uscis.gov/n-400"

    /**
     * Each entry passes, in order: id, group tag, the English line an officer might say, its
     * Spanish translation, a model reply, then a tip in Spanish and the same tip in English.
     * Square brackets in model replies mark parts the learner supplies, such as a name or a date.
     * Ids run from int-01 to int-18 in list order, and the groups appear as contiguous runs:
     * welcome, directions, personal, application, clarify, closing. Inserting or reordering
     * entries shifts the positions that select depends on.
     */
    val prompts = listOf(
        InterviewPrompt("int-01", "welcome", "Good morning. How are you today?", "Buenos días. ¿Cómo está hoy?", "Good morning. I am [how you feel], thank you.", "Practica un saludo y una respuesta breve con tus propias palabras.", "Practice a greeting and a short reply in your own words."),
        InterviewPrompt("int-02", "welcome", "Please take a seat.", "Por favor, tome asiento.", "Thank you.", "Escucha la instrucción y representa la acción. No toda indicación necesita una respuesta larga.", "Listen to the instruction and act it out. Not every direction needs a long reply."),
        InterviewPrompt("int-03", "welcome", "May I see your identification, please?", "¿Me permite ver su identificación, por favor?", "Here it is.", "Representa el gesto sin introducir ni fotografiar documentos en la app.", "Act out the gesture without entering or photographing documents in the app."),
        InterviewPrompt("int-04", "directions", "Please stand and raise your right hand.", "Por favor, póngase de pie y levante la mano derecha.", "[Practice the action.]", "Identifica las dos acciones. Adapta la práctica a tu movilidad.", "Identify both actions. Adapt the practice to your mobility."),
        InterviewPrompt("int-05", "directions", "Do you promise to tell the truth?", "¿Promete decir la verdad?", "[Answer truthfully in your own words.]", "Practica comprender la pregunta. En la entrevista debes responder con sinceridad.", "Practice understanding the question. At the interview, answer truthfully."),
        InterviewPrompt("int-06", "personal", "What is your full name?", "¿Cuál es su nombre completo?", "My full name is [your full name].", "Practica en voz alta. La app no graba ni guarda lo que dices.", "Practice out loud. The app does not record or save what you say."),
        InterviewPrompt("int-07", "personal", "When were you born?", "¿Cuándo nació?", "I was born on [month, day, year].", "Practica decir una fecha con claridad. Puedes usar una fecha inventada para ensayar.", "Practice saying a date clearly. You can use a fictional date for rehearsal."),
        InterviewPrompt("int-08", "personal", "Where were you born?", "¿Dónde nació?", "I was born in [place].", "La palabra «where» indica que te preguntan por un lugar.", "The word “where” asks about a place."),
        InterviewPrompt("int-09", "personal", "Where do you live now?", "¿Dónde vive actualmente?", "I live at [your current address].", "Ensaya cómo decir una dirección sin escribirla aquí.", "Rehearse how to say an address without typing it here."),
        InterviewPrompt("int-10", "application", "Has your address changed since you applied?", "¿Ha cambiado su dirección desde que presentó la solicitud?", "[Answer according to your situation and explain any change.]", "No hay una respuesta personal universal. Revisa tu propia solicitud.", "There is no universal personal answer. Review your own application."),
        InterviewPrompt("int-11", "application", "What do you do for work?", "¿A qué se dedica?", "[Describe your actual work, study, retirement, or other situation.]", "Practica una descripción sencilla que corresponda a tu situación.", "Practice a simple description that matches your situation."),
        InterviewPrompt("int-12", "application", "What is your current marital status?", "¿Cuál es su estado civil actual?", "My current marital status is [your situation].", "Explica tu situación con tus propias palabras.", "Describe your situation in your own words."),
        InterviewPrompt("int-13", "application", "Have you traveled outside the United States since you applied?", "¿Ha viajado fuera de Estados Unidos desde que presentó la solicitud?", "[Answer truthfully and be ready to explain any trips.]", "Ensaya comprender la pregunta y revisar tus fechas. No adivines fechas reales.", "Rehearse understanding the question and reviewing dates. Do not guess real dates."),
        InterviewPrompt("int-14", "application", "Is there anything in your application that you need to update?", "¿Hay algo en su solicitud que necesite actualizar?", "[Explain any changes that apply to you.]", "Practica cómo explicar con tus palabras qué ha cambiado desde que presentaste tu solicitud.", "Practice explaining in your own words what has changed since you filed your application."),
        InterviewPrompt("int-15", "clarify", "Please ask me to repeat the question.", "Por favor, pídame que repita la pregunta.", "Could you repeat the question, please?", "Puedes pedir que repitan o reformulen una pregunta. Practica la frase.", "You may ask for a question to be repeated or rephrased. Practice the phrase."),
        InterviewPrompt("int-16", "clarify", "Please ask me to speak more slowly.", "Por favor, pídame que hable más despacio.", "Could you speak more slowly, please?", "Practica pedir un ritmo que te permita entender.", "Practice asking for a pace you can understand."),
        InterviewPrompt("int-17", "clarify", "Tell me that you do not understand the question.", "Dígame que no entiende la pregunta.", "I do not understand. Could you say that another way?", "Es mejor pedir aclaración que adivinar qué te preguntaron.", "Ask for clarification rather than guessing what was asked."),
        InterviewPrompt("int-18", "closing", "Do you have any questions for me?", "¿Tiene alguna pregunta para mí?", "[Ask your question, or say that you have no questions.]", "Practica cerrar la conversación de manera sencilla.", "Practice a simple closing to the conversation."),
    )

    // IDs de todas las indicaciones.
    val ids = prompts.map { it.id }.toSet()

    /**
     * Each item passes an id, a Spanish title, an English title, a Spanish detail, an English
     * detail and a source link. Unlike the numbered prompt ids, these ids are short words. All ten
     * are distinct, which keeps checklistIds at ten entries. Several details tell users not to
     * enter their own data here, in line with the prompt tips about not typing addresses or
     * documents.
     */
    val checklist = listOf(
        AppointmentItem("notice", "Leer el aviso de entrevista", "Read the interview notice", "Revisa fecha, hora, oficina e instrucciones de tu aviso.", "Check the date, time, office and instructions on your notice.", appointmentSource),
        AppointmentItem("appointment", "Preparar el aviso para llevar", "Pack the appointment notice", "Incluye tu aviso de cita entre los documentos.", "Include your interview appointment notice with your documents.", appointmentSource),
        AppointmentItem("resident", "Preparar la tarjeta de residente", "Pack your Permanent Resident Card", "Revisa la indicación sobre el Formulario I-551 en USCIS y tu aviso.", "Review the Form I-551 instruction at USCIS and on your notice.", appointmentSource),
        AppointmentItem("identity", "Preparar identificación estatal", "Pack state-issued identification", "Por ejemplo, la licencia de conducir indicada por USCIS.", "For example, a driver’s license as listed by USCIS.", appointmentSource),
        AppointmentItem("travel", "Reunir pasaportes y documentos de viaje", "Gather passports and travel documents", "Revisa los vigentes y vencidos que documentan salidas desde que eres residente permanente.", "Review valid and expired documents showing trips since becoming a permanent resident.", appointmentSource),
        AppointmentItem("extra", "Revisar otros documentos requeridos", "Review other required documents", "Consulta tu aviso y las instrucciones oficiales para tu situación. Esta lista no cubre todos los casos.", "Consult your notice and official instructions for your situation. This list does not cover every case.", formSource),
        AppointmentItem("application", "Repasar mi solicitud", "Review my application", "Repasa lo que presentaste y los cambios que necesitas explicar. No introduzcas esos datos aquí.", "Review what you submitted and changes you need to explain. Do not enter that information here.", interviewSource),
        AppointmentItem("route", "Planificar la llegada", "Plan how to arrive", "Comprueba la dirección de tu aviso y organiza transporte y tiempo de llegada según sus instrucciones.", "Check the address on your notice and plan travel and arrival according to its instructions.", appointmentSource),
        AppointmentItem("test", "Confirmar mis materiales de estudio", "Confirm my study materials", "Verifica la versión cívica aplicable y cualquier excepción o adaptación en USCIS.", "Verify the applicable civics version and any exception or accommodation with USCIS.", "https://www.uscis.gov/us-citizenship/citizenship-through-naturalization/exceptions-accommodations"),
        AppointmentItem("updates", "Revisar respuestas que cambian", "Review answers that change", "Comprueba en fuentes oficiales los cargos y las respuestas que dependen de dónde vives.", "Check officeholders and location-dependent answers in official sources.", "https://www.uscis.gov/citizenship/testupdates"),
    )

    /**
     * Kotlin runs object property initializers in textual order, so this line and ids must stay
     * below the lists they read. If moved above, they would read an uninitialized list and fail on
     * first access. A duplicate id would merge silently, leaving the set with fewer entries than
     * the list.
     */
    val checklistIds = checklist.map { it.id }.toSet()

    /**
     * Positions 0, 2, 5, 9, 14 and 17 currently yield int-01, int-03, int-06, int-10, int-15 and
     * int-18. These are a greeting, the identification request, full name, address change, asking
     * for a repeat and the closing question; the directions group is skipped. The positions are
     * hard-coded, so a list with fewer than 18 prompts throws IndexOutOfBoundsException, and
     * reordering silently changes the subset. When subset is false, the prompts list itself is
     * returned.
     */
    fun select(subset: Boolean): List<InterviewPrompt> =
        if (subset) listOf(0, 2, 5, 9, 14, 17).map { prompts[it] } else prompts
}
