/*
 * Picks how a response is rendered: an HTML page, a pretty HTML page, or JSON.
 */
package uk.co.ixrerix.tilda

enum class ViewType {
    NORMAL,
    PRETTY,
    JSON;

    companion object {
        /**
         * Maps a flag to one of the two HTML kinds and never returns JSON.
         */
        fun fm(pretty: Boolean): ViewType {
            return if (pretty) {
                PRETTY
            } else {
                NORMAL
            }
        }
    }

}
