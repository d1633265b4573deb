/*
 * Maps albums, each with an artist reference and a name of up to 200 characters, to an Exposed
 * entity.
 */
package uk.co.ixrerix.tilda.model

import org.jetbrains.exposed.dao.*
import org.jetbrains.exposed.dao.id.*
import org.jetbrains.exposed.sql.transactions.transaction

object Albums : IntIdTable() {
    val artist = reference("artist", Artists)
    val name = varchar("name", 200)
}

class Album(id: EntityID<Int>) : IntEntity(id) {
    companion object : IntEntityClass<Album>(Albums)

    var artist by Artist referencedOn Albums.artist
    var name by Albums.name
    /**
     * Fetched in its own transaction on first access, then cached.
     */
    val lazyArtist by lazy { transaction { artist } }
}
