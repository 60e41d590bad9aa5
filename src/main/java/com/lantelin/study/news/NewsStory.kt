package com.lantelin.study.news

import java.time.LocalDate

/** Una noticia para pintar en el lector. */
data class NewsStory(
  val title: String,
  val link: String,
  val date: LocalDate,
  /** Foto de la noticia, o null si no tiene. */
  val photo: String?,
)
