/*
 * Looks up an album by id and passes it to Controller.addAlbum with the queue and clear flags.
 */
package uk.co.ixrerix.tilda

import uk.co.ixrerix.tilda.model.Album

internal class AddAlbumAction(private val albumId: Int, private val queue: Boolean, private val clear: Boolean) :
    () -> Unit? {

    override fun invoke(): Unit? {
        // An unknown id returns null, and Controller is not called.
        val album = Album.findById(albumId) ?: return null
        Controller.addAlbum(album, queue, clear)
        return Unit
    }
}
