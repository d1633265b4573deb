/*
 * Plays files through Java Sound, converting each to 16-bit signed little-endian PCM at its own
 * rate and channels; closing, stopping and starting the line halt, pause and resume it.
 */
package uk.co.ixrerix.tilda.player

import java.io.File
import javax.sound.sampled.*

private typealias Playing = Pair<AudioInputStream, SourceDataLine>

class DefaultPlayer : AbstractPlayer<Playing>() {

    override fun open(file: File): Playing {
        val source = AudioSystem.getAudioInputStream(file)
        val format = source.format.run { AudioFormat(sampleRate, 16, channels, true, false) }
        return AudioSystem.getAudioInputStream(format, source) to AudioSystem.getSourceDataLine(format).apply { open(format); start() }
    }

    override fun await(handle: Playing): Boolean {
        val (input, line) = handle
        val buffer = ByteArray(line.bufferSize)
        var written = 0L
        input.use {
            while (line.isOpen) {
                val count = input.read(buffer)
                if (count < 0) break
                written += line.write(buffer, 0, count)
            }
        }
        // Waits for the line to play every written byte; with 2-byte frames, 32000 bytes end at
        // frame 16000. Returns true only if nothing closed the line meanwhile.
        while (line.isOpen && line.longFramePosition * line.format.frameSize < written) Thread.sleep(50)
        return line.isOpen.also { line.close() }
    }

    override fun halt(handle: Playing) = handle.second.close()

    override fun pause(handle: Playing) = handle.second.stop()

    override fun unPause(handle: Playing) = handle.second.start()
}
