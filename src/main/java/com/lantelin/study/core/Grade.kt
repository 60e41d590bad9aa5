/*
 * Grades an attempt can carry; only REVIEW counts as a miss in ExamRules.evaluate.
 */
package com.lantelin.study.core

enum class Grade { CORRECT, REVIEW, UNASSESSED }
