/*
 * Lists the speech states that LocalAudio publishes through its status flow.
 */
package com.lantelin.study.audio

enum class AudioStatus { STARTING, READY, SPEAKING, MISSING_VOICE, ERROR }
