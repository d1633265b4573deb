/*
 * Maps playlists, each with a name, current, permanent and loop flags and a position, to an
 * Exposed entity.
 */
package uk.co.ixrerix.tilda.model

import org.jetbrains.exposed.dao.*
import org.jetbrains.exposed.dao.id.*
import org.jetbrains.exposed.sql.transactions.transaction

object Playlists : IntIdTable() {
    val name = varchar("name", 200)
    val current = bool("current")
    val permanent = bool("permanent")
    val loop = bool("loop")
    val position = integer("position")
}

class Playlist(id: EntityID<Int>) : IntEntity(id) {
    companion object : IntEntityClass<Playlist>(Playlists)

    var name by Playlists.name
    var current by Playlists.current
    var permanent by Playlists.permanent
    var loop by Playlists.loop
    var position by Playlists.position
    /**
     * Queried anew on each read and sorted by orderNumber in memory.
     */
    val entries get() = Entry.find { Entries.playlist eq id }.sortedBy { it.orderNumber }
    /**
     * Read once in its own transaction and then kept, unlike entries.
     */
    val lazyEntries by lazy { transaction { entries } }
}
