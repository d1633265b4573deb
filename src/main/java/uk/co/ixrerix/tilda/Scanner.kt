package uk.co.ixrerix.tilda

private fun <T> defaultWithFallback(function: () -> T, value: () -> T): T {
    return try {
        value()
    } catch (e: Exception) {
        function()
    }
}

private fun <T> defaultValue(fallback: T, value: () -> T): T {
    return try {
        value()
    } catch (e: Exception) {
        fallback
    }
}


private fun String.maxLength(l: Int, suffix: String = "…") =
        if (length > l) substring(0, l - suffix.length) + suffix else this
