/*
 * Maps songs, one per file path, with album, name, track number, length in seconds and an
 * available flag, to an Exposed entity.
 */
package uk.co.ixrerix.tilda.model

import org.jetbrains.exposed.dao.*
import org.jetbrains.exposed.dao.id.*
import org.jetbrains.exposed.sql.transactions.transaction

object Songs : IntIdTable() {
    val album = reference("album", Albums)
    val name = varchar("name", 200)
    val trackNumber = integer("trackNumber")
    val seconds = integer("seconds")
    /**
     * Unique index, so no two rows share a path.
     */
    val path = varchar("path", 1000).uniqueIndex()
    val available = bool("available")
}

class Song(id: EntityID<Int>) : IntEntity(id) {
    companion object : IntEntityClass<Song>(Songs)

    var album by Album referencedOn Songs.album
    var name by Songs.name
    var trackNumber by Songs.trackNumber
    var seconds by Songs.seconds
    var path by Songs.path
    var available by Songs.available
    /**
     * Fetched in its own transaction on first access, then cached.
     */
    val lazyAlbum by lazy { transaction { album } }
}
