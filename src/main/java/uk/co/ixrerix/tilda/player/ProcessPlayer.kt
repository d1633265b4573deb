/*
 * Plays each file in its own external process, where a zero exit status counts as a clean finish.
 * Pause and resume send STOP and CONT through the kill command, and halt destroys the process
 * forcibly.
 */
package uk.co.ixrerix.tilda.player

import java.io.File
import uk.co.ixrerix.tilda.Tilda

abstract class ProcessPlayer : AbstractPlayer<Process>() {

    abstract fun processBuilder(file: File): ProcessBuilder

    open fun nonZeroExitStatus(exitStatus: Int) {
        Tilda.logger.warning("Player exited with status $exitStatus")
    }

    override fun open(file: File): Process = processBuilder(file).start()

    override fun await(handle: Process): Boolean {
        val status = handle.waitFor()
        // Reported only for the current handle, and only when no stop is under way.
        if (status != 0 && handle === this.handle && playerState != PlayerState.STOPPING) nonZeroExitStatus(status)
        return status == 0
    }

    override fun halt(handle: Process) {
        handle.destroyForcibly()
    }

    override fun pause(handle: Process) = kill(handle, "STOP")

    override fun unPause(handle: Process) = kill(handle, "CONT")

    private fun kill(handle: Process, signal: String) {
        ProcessBuilder("kill", "-$signal", "${handle.pid()}").start().waitFor()
    }
}
