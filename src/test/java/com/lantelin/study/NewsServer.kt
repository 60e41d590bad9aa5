/*
 * Runs the stub news server as a child process for UI tests and stops it again by its process id.
 */
package com.lantelin.study

import java.io.File

/** Starts stubs/news-server (HTTPS on port 443 for redcubana.com) and stops it by its own id. */
class NewsServer private constructor(private val pid: Long) {
    fun stop() {
        // ProcessHandle.of is empty for a process that has already exited, so stop then does
        // nothing; otherwise it waits for the exit before returning.
        ProcessHandle.of(pid).ifPresent { it.destroy(); it.onExit().get() }
    }

    companion object {
        private val dir = File("target/news-server")

        fun start(): NewsServer {
            // Deleting the pid file first keeps an id left by an earlier run from being read as
            // this one's.
            val pidFile = File(dir, "pid").apply { delete() }
            ProcessBuilder("python3", "stubs/news-server/server.py", dir.path)
                .redirectOutput(File("target/news-server.log")).redirectErrorStream(true).start()
            // Polls every 100 ms, up to 150 times (about 15 seconds), until the pid file holds
            // text, then parses it as the server's id.
            repeat(150) { if (pidFile.length() > 0) return NewsServer(pidFile.readText().trim().toLong()); Thread.sleep(100) }
            error("news server did not start; see target/news-server.log")
        }
    }
}
