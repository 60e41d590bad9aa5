package com.lantelin.study.core

object LearningCatalog {
    const val revision = ""
    const val readingSource = "https://www.uscis.gov/sites/default/files/document/guides/reading_vocab.pdf"
    const val writingSource = "https://www.uscis.gov/sites/default/files/document/guides/writing_vocab.pdf"
    const val scoringSource = "https://www.uscis.gov/sites/default/files/document/guides/Test_Scoring_Guidelines.pdf"

    private val reading = sentences(LearningKind.READING, """
        001|Who was the first President?|¿Quién fue el primer presidente?
        002|Where is the White House?|¿Dónde está la Casa Blanca?
        003|What are the colors of the American flag?|¿Cuáles son los colores de la bandera estadounidense?
        004|Who is the Father of Our Country?|¿Quién es el Padre de Nuestra Patria?
        005|When is Independence Day?|¿Cuándo es el Día de la Independencia?
        006|How many Senators are in Congress?|¿Cuántos senadores hay en el Congreso?
        007|What do we pay?|¿Qué pagamos?
        008|What is one right?|¿Cuál es un derecho?
        009|Who can vote?|¿Quién puede votar?
        010|Where does Congress meet?|¿Dónde se reúne el Congreso?
        011|What is the capital of the United States?|¿Cuál es la capital de Estados Unidos?
        012|Who was Abraham Lincoln?|¿Quién fue Abraham Lincoln?
        013|What is the Bill of Rights?|¿Qué es la Carta de Derechos?
        014|When is Flag Day?|¿Cuándo es el Día de la Bandera?
        015|Who was George Washington?|¿Quién fue George Washington?
        016|What is the largest state?|¿Cuál es el estado más grande?
        017|Why do people vote?|¿Por qué vota la gente?
        018|When is Labor Day?|¿Cuándo es el Día del Trabajo?
        019|How many states are in the United States?|¿Cuántos estados hay en Estados Unidos?
        020|Who lives in the White House?|¿Quién vive en la Casa Blanca?
        021|When is Memorial Day?|¿Cuándo es el Día de los Caídos?
        022|What is on the dollar bill?|¿Qué hay en el billete de un dólar?
        023|When is Presidents’ Day?|¿Cuándo es el Día de los Presidentes?
        024|Who elects Congress?|¿Quién elige al Congreso?
    """)

    private val writing = sentences(LearningKind.WRITING, """
        001|Citizens can vote.|Los ciudadanos pueden votar.
        002|We pay taxes.|Pagamos impuestos.
        003|Washington was the first President.|Washington fue el primer presidente.
        004|The President lives in the White House.|El presidente vive en la Casa Blanca.
        005|Congress meets in Washington, D.C.|El Congreso se reúne en Washington, D. C.
        006|Alaska is the largest state.|Alaska es el estado más grande.
        007|Delaware was the first state.|Delaware fue el primer estado.
        008|California is in the United States.|California está en Estados Unidos.
        009|New York City is in the United States.|La ciudad de Nueva York está en Estados Unidos.
        010|Lincoln was President during the Civil War.|Lincoln fue presidente durante la Guerra Civil.
        011|Flag Day is in June.|El Día de la Bandera es en junio.
        012|Independence Day is in July.|El Día de la Independencia es en julio.
        013|Labor Day is in September.|El Día del Trabajo es en septiembre.
        014|Thanksgiving is in November.|El Día de Acción de Gracias es en noviembre.
        015|Presidents’ Day is in February.|El Día de los Presidentes es en febrero.
        016|Memorial Day is in May.|El Día de los Caídos es en mayo.
        017|The flag is red, white, and blue.|La bandera es roja, blanca y azul.
        018|The United States has fifty states.|Estados Unidos tiene cincuenta estados.
        019|Canada is north of the United States.|Canadá está al norte de Estados Unidos.
        020|Mexico is south of the United States.|México está al sur de Estados Unidos.
        021|We have freedom of speech.|Tenemos libertad de expresión.
        022|Washington is the Father of Our Country.|Washington es el Padre de Nuestra Patria.
        023|The people elect Congress.|El pueblo elige al Congreso.
        024|Adams was the second President.|Adams fue el segundo presidente.
    """)

    // Rows: id|English|Spanish|category|flags (R = reading list, W = writing list)
    private val vocabulary = """
001|Abraham Lincoln|Abraham Lincoln|people|R
002|George Washington|George Washington|people|R
003|Adams|Adams|people|W
004|Lincoln|Lincoln|people|W
005|Washington|Washington|people|W
006|American flag|bandera estadounidense|civics|R
007|Bill of Rights|Carta de Derechos|civics|R
008|capital|capital|civics|RW
009|citizen|ciudadano o ciudadana|civics|R
010|citizens|ciudadanos|civics|W
011|city|ciudad|civics|R
012|Congress|Congreso|civics|RW
013|country|país|civics|R
014|Father of Our Country|Padre de Nuestra Patria|civics|RW
015|government|gobierno|civics|R
016|President|presidente|civics|RW
017|right|derecho|civics|RW
018|Senators|senadores|civics|RW
019|state/states|estado / estados|civics|RW
020|White House|Casa Blanca|civics|RW
021|American Indians|indígenas americanos|civics|W
022|Civil War|Guerra Civil|civics|W
023|flag|bandera|civics|W
024|free|libre|civics|W
025|freedom of speech|libertad de expresión|civics|W
026|America|América; Estados Unidos, en este contexto|places|R
027|United States|Estados Unidos|places|RW
028|U.S.|EE. UU. (Estados Unidos)|places|R
029|Alaska|Alaska|places|W
030|California|California|places|W
031|Canada|Canadá|places|W
032|Delaware|Delaware|places|W
033|Mexico|México|places|W
034|New York City|ciudad de Nueva York|places|W
035|Washington, D.C.|Washington, D. C.|places|W
036|Presidents’ Day|Día de los Presidentes|holidays|RW
037|Memorial Day|Día de los Caídos|holidays|RW
038|Flag Day|Día de la Bandera|holidays|RW
039|Independence Day|Día de la Independencia|holidays|RW
040|Labor Day|Día del Trabajo|holidays|RW
041|Columbus Day|Día de Colón|holidays|RW
042|Thanksgiving|Día de Acción de Gracias|holidays|RW
043|February|febrero|months|W
044|May|mayo|months|W
045|June|junio|months|W
046|July|julio|months|W
047|September|septiembre|months|W
048|October|octubre|months|W
049|November|noviembre|months|W
050|How|cómo; cuántos, con «many»|questions|R
051|What|qué / cuál|questions|R
052|When|cuándo|questions|R
053|Where|dónde|questions|R
054|Who|quién|questions|R
055|Why|por qué|questions|R
056|can|poder (puede / pueden)|verbs|RW
057|come|venir|verbs|RW
058|do/does|hacer; auxiliar de preguntas|verbs|R
059|elects|elige|verbs|R
060|elect|elegir / eligen|verbs|W
061|have/has|tener (tenemos / tiene)|verbs|RW
062|is/are/was/be|ser o estar (es / son / era / ser)|verbs|R
063|is/was/be|ser o estar (es / era / ser)|verbs|W
064|lives/lived|vive / vivió|verbs|RW
065|meet|reunirse / se reúnen|verbs|R
066|meets|se reúne|verbs|W
067|name|nombrar; nombre, según el contexto|verbs|R
068|pay|pagar|verbs|RW
069|vote|votar|verbs|RW
070|want|querer|verbs|RW
071|a|un / una|function|R
072|and|y|function|W
073|during|durante|function|W
074|for|por / para|function|RW
075|here|aquí|function|RW
076|in|en / dentro de|function|RW
077|of|de|function|RW
078|on|en / sobre|function|RW
079|the|el / la / los / las|function|RW
080|to|a / para|function|RW
081|we|nosotros / nosotras|function|RW
082|colors|colores|other|R
083|dollar bill|billete de un dólar|other|RW
084|first|primero|other|RW
085|largest|el más grande|other|RW
086|many|muchos|other|R
087|most|la mayoría / la mayor cantidad|other|RW
088|north|norte|other|RW
089|one|uno|other|RW
090|people|gente / pueblo|other|RW
091|second|segundo|other|RW
092|south|sur|other|RW
093|blue|azul|other|W
094|fifty/50|cincuenta / 50|other|W
095|one hundred/100|cien / 100|other|W
096|red|rojo|other|W
097|taxes|impuestos|other|W
098|white|blanco|other|W
""".trimIndent().lines().filter(String::isNotBlank).map { line ->
        val parts = line.split('|')
        require(parts.size == 5)
        LearningExercise("english-vocabulary-${parts[0]}", LearningKind.VOCABULARY, parts[1], parts[2], parts[3], parts[4].contains('R'), parts[4].contains('W'))
    }

    val exercises: List<LearningExercise> = reading + writing + vocabulary

    val byId: Map<String, LearningExercise> = exercises.associateBy { it.id }

    val ids: Set<String> = byId.keys

    private fun sentences(kind: LearningKind, raw: String): List<LearningExercise> = raw.trimIndent().lines().filter(String::isNotBlank).map { line ->
        val parts = line.split('|')
        require(parts.size == 3)
        LearningExercise("english-${kind.key}-${parts[0]}", kind, parts[1], parts[2])
    }
}
