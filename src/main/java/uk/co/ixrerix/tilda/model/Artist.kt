/*
 * Maps artists, each just a name of up to 200 characters, to an Exposed entity.
 */
package uk.co.ixrerix.tilda.model

import org.jetbrains.exposed.dao.*
import org.jetbrains.exposed.dao.id.*

object Artists : IntIdTable() {
    val name = varchar("name", 200)
}

class Artist(id: EntityID<Int>) : IntEntity(id) {
    companion object : IntEntityClass<Artist>(Artists)

    var name by Artists.name
}
