/*
 * Registers two routes under the caller's route: "list" loads every setting, keyed by id, plus the
 * show-quit flag and renders them with player, scanner and search state; "update" sets one
 * setting's boolean from posted form data.
 */
package uk.co.ixrerix.tilda

import io.ktor.application.call
import io.ktor.freemarker.FreeMarkerContent
import io.ktor.http.Parameters
import io.ktor.request.receive
import io.ktor.routing.Route
import io.ktor.routing.get
import io.ktor.routing.post
import org.jetbrains.exposed.sql.transactions.transaction
import uk.co.ixrerix.tilda.model.KnownSettings
import uk.co.ixrerix.tilda.model.Setting
import uk.co.ixrerix.tilda.player.player

fun Route.routeSettings() {

    get("list") {
        // Both reads share one transaction; show-quit is false when the setting is absent or its
        // value is null.
        val (settings, showQuit) = transaction {
            val map = Setting.all().associateBy { it.id.value }
            val showQuit = KnownSettings.SHOW_QUIT.find()?.booleanValue ?: false
            map to showQuit
        }
        call.respondFreemarker(
            FreeMarkerContent(
                "settings.ftlh",
                mapOf(
                    "settings" to settings,
                    "player" to player,
                    "scanner" to Scanner,
                    "search" to Controller.search,
                    "showQuit" to showQuit
                ), "e"
            )
        )
    }

    post("update") {
        val parameters = call.receive<Parameters>()

        // A null result ends the handler before any update or response here.
        val settingId = call.requiredStringParameter("settingId", parameters) ?: return@post

        transaction {
            Setting.findById(settingId)?.let {
                // Only the presence of "set" counts: any value, even empty, gives true. An unknown
                // id changes nothing.
                it.booleanValue = parameters["set"] != null
            }
        }
        call.respondOk(ViewType.NORMAL)
    }

}
