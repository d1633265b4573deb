/*
 * Maps settings, string values of up to 2000 characters keyed by a string id of up to 50, to an
 * Exposed entity.
 */
package uk.co.ixrerix.tilda.model

import org.jetbrains.exposed.dao.*
import org.jetbrains.exposed.dao.id.*

object Settings : IdTable<String>() {
    override val id = varchar("id", 50).entityId()
    val value = varchar("value", 2000)
    override val primaryKey = PrimaryKey(id)
}

class Setting(id: EntityID<String>) : Entity<String>(id) {
    companion object : EntityClass<String, Setting>(Settings)

    var value by Settings.value
    /**
     * Only the exact text "true" reads as true.
     */
    var booleanValue: Boolean
        get() = value == "true"
        set(v) { value = v.toString() }
}
