package uk.co.ixrerix.tilda.player

import java.io.File
import javax.sound.sampled.*

private typealias Playing = Pair<AudioInputStream, SourceDataLine>

/** Plays through Java Sound, decoding each file to 16 bit PCM. */
class DefaultPlayer : AbstractPlayer<Playing>() {

    override fun open(file: File): Playing {
        val source = AudioSystem.getAudioInputStream(file)
        val format = source.format.run { AudioFormat(sampleRate, 16, channels, true, false) }
        val line = AudioSystem.getSourceDataLine(format)
        line.open(format)
        line.start()
        return AudioSystem.getAudioInputStream(format, source) to line
    }

    override fun await(handle: Playing): Boolean {
        val (input, line) = handle
        val buffer = ByteArray(line.bufferSize)
        input.use {
            while (line.isOpen) {
                val count = input.read(buffer)
                if (count < 0) break
                line.write(buffer, 0, count)
            }
        }
        if (line.isOpen) line.drain()
        return line.isOpen.also { line.close() }
    }

    override fun halt(handle: Playing) = handle.second.run { stop(); flush(); close() }

    override fun pause(handle: Playing) = handle.second.stop()

    override fun unPause(handle: Playing) = handle.second.start()
}
