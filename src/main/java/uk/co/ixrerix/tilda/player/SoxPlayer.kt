/*
 * Plays a file by running SoX's play command through ProcessPlayer, and logs an extra install hint
 * when that command exits with status 2.
 */
package uk.co.ixrerix.tilda.player

import java.io.File
import java.util.logging.Level
import uk.co.ixrerix.tilda.Tilda

class SoxPlayer : ProcessPlayer() {

    override fun processBuilder(file: File): ProcessBuilder {
        Tilda.logger.log(Level.INFO, "Playing using sox : " + file.absolutePath)

        // -q suppresses play's progress output, and the absolute path does not depend on the
        // working directory.
        return ProcessBuilder("play", "-q", file.absolutePath)
    }

    override fun nonZeroExitStatus(exitStatus: Int) {
        super.nonZeroExitStatus(exitStatus)
        if (exitStatus == 2) {
            Tilda.logger.log(Level.WARNING, "Ensure that you have installed libsox-fmt-all")
        }
    }
}
