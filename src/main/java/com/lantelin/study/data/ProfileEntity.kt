/*
 * Profile record whose id and alias default unless given; createdAt is required.
 */
package com.lantelin.study.data

data class ProfileEntity(
  val id: String = "default",
  val alias: String = "",
  val createdAt: Long,
)
