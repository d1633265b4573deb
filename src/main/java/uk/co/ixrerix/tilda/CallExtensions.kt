/*
 * Ktor ApplicationCall helpers that choose a response format from query parameters, read required
 * parameters, and send JSON, FreeMarker, redirect or error responses. The parameter readers and
 * findOrError send the failure response themselves and then return null, so a caller that gets
 * null must stop and not respond again. Error pages for non-JSON views render the error template
 * with the player and Controller.search.
 */
package uk.co.ixrerix.tilda

import io.ktor.application.ApplicationCall
import io.ktor.freemarker.FreeMarkerContent
import io.ktor.http.HttpStatusCode
import io.ktor.http.Parameters
import io.ktor.response.respond
import io.ktor.response.respondRedirect
import org.jetbrains.exposed.sql.transactions.transaction
import uk.co.ixrerix.tilda.player.player

suspend fun ApplicationCall.viewType(parameters: Parameters = this.parameters): ViewType {
    // Only the key's presence matters, and "json" is checked first, so a request carrying both
    // keys gets JSON.
    if (parameters.get("json") != null) return ViewType.JSON
    if (parameters.get("pretty") != null) return ViewType.PRETTY
    return ViewType.NORMAL
}

suspend fun ApplicationCall.requiredIntParameter(
    parameterName: String,
    parameters: Parameters = this.parameters
): Int? {
    // A value that fails toInt, such as "abc" or a number beyond Int range, is treated the same as
    // a missing parameter.
    val result = try {
        parameters.get(parameterName)?.toInt()
    } catch (e: Exception) {
        null
    }
    // The 400 response is sent here, and null is still returned so the caller can bail out.
    if (result == null) {
        respond(HttpStatusCode.BadRequest, "Invalid/missing integer parameter $parameterName")
    }
    return result
}

suspend fun ApplicationCall.requiredStringParameter(
    parameterName: String,
    parameters: Parameters = this.parameters
): String? {
    val result = try {
        parameters.get(parameterName)
    } catch (e: Exception) {
        null
    }
    if (result == null) {
        respond(HttpStatusCode.BadRequest, "Invalid/missing integer parameter $parameterName")
    }
    return result
}

suspend fun ApplicationCall.respondJson(result: Any?) {
    // A null result becomes a 404 rather than a serialised null body.
    if (result == null) {
        respond(HttpStatusCode.NotFound, "Not found")
    } else {
        respond(result)
    }
}

suspend fun ApplicationCall.respondError(viewType: ViewType, message: String, statusCode: HttpStatusCode) {
    if (viewType == ViewType.JSON) {
        respond(HttpStatusCode.BadRequest, message)
    } else {
        val fm = FreeMarkerContent(
            "error.ftlh", mapOf(
                "message" to message,
                "player" to player,
                "search" to Controller.search
            )
        )
        respond(statusCode, fm)
    }
}


suspend fun ApplicationCall.respondFreemarker(result: FreeMarkerContent?) {
    if (result == null) {
        respond(HttpStatusCode.NotFound, "Not found")
    } else {
        respond(result)
    }
}

suspend fun ApplicationCall.respondOk(viewType: ViewType) {
    if (viewType == ViewType.JSON) {
        respondJson(mapOf("ok" to "ok"))
    } else {
        // Non-JSON callers are sent back to the page they came from, or to the root when there is
        // no Referer header.
        val ref = request.headers.get("Referer")
        respondRedirect(ref ?: "/")
    }
}

/**
 * Runs [action] in a transaction; responds with an error (and returns null) when nothing is found
 * or the action throws.
 */
suspend fun <T> ApplicationCall.findOrError(viewType: ViewType, name: String, action: () -> T?): T? {
    return try {
        // The action runs inside a database transaction so entity lookups work, and its result is
        // returned after the transaction ends.
        val result = transaction { action() }
        if (result == null) {
            respondError(viewType, "$name not found", HttpStatusCode.NotFound)
        }
        result
    } catch (e: Exception) {
        respondError(viewType, "Error", HttpStatusCode.BadRequest)
        return null
    }
}

/**
 * Unlike findOrError, this sends no response; it prints the stack trace and returns null, so a
 * failure looks the same as an action that returned null.
 */
fun <T> catchingTransaction(action: () -> T): T? {
    return try {
        transaction { action() }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}
