package uk.co.ixrerix.tilda

import uk.co.ixrerix.tilda.model.Entry

internal class RoutePlaylistRoutePlaylistClosure11x1x1(private val entryId: Int) : () -> Unit? {

    override fun invoke(): Unit? {
        val entry = Entry.findById(entryId) ?: return null
        Controller.removeEntryAndContinue(entry)
        return Unit
    }
}
