/*
 * Creates and returns a new Playlist whose fields are set by NewPlaylistInit.
 */
package uk.co.ixrerix.tilda

import org.jetbrains.exposed.sql.Transaction

import uk.co.ixrerix.tilda.model.Playlist

internal object NewPlaylistAction : (Transaction) -> Playlist {
    override fun invoke(transaction: Transaction): Playlist {
        return Playlist.new(NewPlaylistInit)
    }
}
