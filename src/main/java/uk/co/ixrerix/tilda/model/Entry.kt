/*
 * Maps playlist entries, each linking a playlist to a song at an order number, to an Exposed
 * entity.
 */
package uk.co.ixrerix.tilda.model

import org.jetbrains.exposed.dao.*
import org.jetbrains.exposed.dao.id.*
import org.jetbrains.exposed.sql.transactions.transaction

object Entries : IntIdTable() {
    val playlist = reference("playlist", Playlists)
    val song = reference("song", Songs)
    val orderNumber = integer("orderNumber")
}

class Entry(id: EntityID<Int>) : IntEntity(id) {
    companion object : IntEntityClass<Entry>(Entries)

    var playlist by Playlist referencedOn Entries.playlist
    var song by Song referencedOn Entries.song
    var orderNumber by Entries.orderNumber
    /**
     * Fetched in its own transaction on first access, then kept for the life of this Entry object.
     */
    val lazySong by lazy { transaction { song } }
}
