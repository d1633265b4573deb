package uk.co.ixrerix.tilda.player

import java.io.File
import java.util.logging.Level
import uk.co.ixrerix.tilda.Tilda

abstract class ProcessPlayer : AbstractPlayer<Process>() {

    abstract fun processBuilder(file: File): ProcessBuilder

    open fun nonZeroExitStatus(exitStatus: Int) {
        Tilda.logger.log(Level.WARNING, "Player exited with status $exitStatus")
    }

    override fun open(file: File): Process = processBuilder(file).redirectError(ProcessBuilder.Redirect.INHERIT).start()

    override fun await(handle: Process): Boolean {
        val status = handle.waitFor()
        if (status != 0 && handle === this.handle && playerState != PlayerState.STOPPING) nonZeroExitStatus(status)
        return status == 0
    }

    override fun halt(handle: Process) {
        handle.destroyForcibly()
    }

    override fun pause(handle: Process) = signal(handle, "STOP")

    override fun unPause(handle: Process) = signal(handle, "CONT")

    private fun signal(handle: Process, name: String) {
        ProcessBuilder("kill", "-$name", handle.pid().toString()).start().waitFor()
    }
}
