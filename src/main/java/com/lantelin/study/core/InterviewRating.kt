/*
 * Self-ratings for interview answers; the reducer turns INDEPENDENT into HELPED once help was
 * used.
 */
package com.lantelin.study.core

enum class InterviewRating { INDEPENDENT, HELPED, REVIEW }
