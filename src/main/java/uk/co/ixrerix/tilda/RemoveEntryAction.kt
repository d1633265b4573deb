/*
 * Looks up an entry by id and hands it to Controller.removeEntryAndContinue; an unknown id returns
 * null.
 */
package uk.co.ixrerix.tilda

import uk.co.ixrerix.tilda.model.Entry

internal class RemoveEntryAction(private val entryId: Int) : () -> Unit? {

    override fun invoke(): Unit? {
        val entry = Entry.findById(entryId) ?: return null
        Controller.removeEntryAndContinue(entry)
        return Unit
    }
}
