/*
 * Scanner sets SCANNING while a scan runs, and IDLE otherwise.
 */
package uk.co.ixrerix.tilda

enum class ScannerState {
    IDLE,
    SCANNING
}
