package uk.co.ixrerix.tilda

import io.ktor.application.ApplicationCall
import io.ktor.http.Parameters
import io.ktor.request.receive
import io.ktor.util.pipeline.PipelineContext

/**
 * Adds a Song to a playlist.
 *
 * The song is added to either the queue, or the current playlist, depending on
 * whether the post parameter "play" is defined, or not.
 * The clear parameter is ignored.
 */
internal class AddSongHandler : suspend (PipelineContext<Unit, ApplicationCall>, Unit) -> Unit {

    override suspend fun invoke(pipeline: PipelineContext<Unit, ApplicationCall>, it: Unit) {
        val parameters = pipeline.context.receive<Parameters>()
        // As with albums, only the presence of "play" counts, so "play=" also targets the current
        // playlist.
        val queue = parameters["play"] == null
        val viewType = pipeline.context.viewType(parameters)
        // A missing or non-integer songId returns here, with nothing added and no OK response.
        val songId = pipeline.context.requiredIntParameter("songId", parameters) ?: return

        catchingTransaction(AddSongAction(songId, queue))

        pipeline.context.respondOk(viewType)
    }
}
