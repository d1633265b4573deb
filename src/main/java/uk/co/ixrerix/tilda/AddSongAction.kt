/*
 * Looks up a song by id and returns the Entry from Controller.addSong, or null when no song has
 * that id.
 */
package uk.co.ixrerix.tilda

import uk.co.ixrerix.tilda.model.Entry
import uk.co.ixrerix.tilda.model.Song

internal class AddSongAction (private val songId: Int, private val queue: Boolean) : () -> Entry? {

    override fun invoke(): Entry? {
        val song = Song.findById(songId) ?: return null
        return Controller.addSong(song, queue)
    }
}
