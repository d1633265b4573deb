package uk.co.ixrerix.tilda

fun humanTime(seconds: Int): String {
    val minutes = seconds / 60
    val secs = seconds - minutes * 60
    return "%d:%02d".format(minutes, secs)
}
