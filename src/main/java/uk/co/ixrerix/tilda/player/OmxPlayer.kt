/*
 * Plays each file with the omxplayer command and controls it by writing keys to its standard
 * input: q halts it, and p both pauses and resumes.
 */
package uk.co.ixrerix.tilda.player

import java.io.File

class OmxPlayer : ProcessPlayer() {

    override fun processBuilder(file: File) = ProcessBuilder("omxplayer", file.absolutePath)

    override fun halt(handle: Process) = send(handle, "q")

    override fun pause(handle: Process) = send(handle, "p")

    override fun unPause(handle: Process) = send(handle, "p")

    private fun send(handle: Process, key: String) {
        handle.outputStream.run { write(key.toByteArray()); flush() }
    }
}
