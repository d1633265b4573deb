package uk.co.ixrerix.tilda

import io.ktor.application.ApplicationCall
import io.ktor.http.Parameters
import io.ktor.request.receive
import io.ktor.util.pipeline.PipelineContext

/**
 * Adds an Album to a playlist.
 *
 * The album is added to either the queue, or the current playlist, depending on
 * whether the post parameter "play" is defined, or not.
 * Whether the post parameter "clear" is defined is passed on as the clear flag.
 */
internal class AddAlbumHandler : suspend (PipelineContext<Unit, ApplicationCall>, Unit) -> Unit {

    override suspend fun invoke(pipeline: PipelineContext<Unit, ApplicationCall>, it: Unit) {
        val parameters = pipeline.context.receive<Parameters>()
        val viewType = pipeline.context.viewType(parameters)
        // Only presence matters: any "play" value, even an empty one, adds to the current playlist
        // instead of the queue.
        val queue = parameters["play"] == null
        val clear = parameters["clear"] != null
        // A missing or non-integer albumId ends the handler here, before any transaction or OK
        // response.
        val albumId = pipeline.context.requiredIntParameter("albumId", parameters) ?: return
        catchingTransaction(AddAlbumAction(albumId, queue, clear))

        pipeline.context.respondOk(viewType)
    }
}
