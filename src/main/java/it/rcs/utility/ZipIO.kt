/*
 * Pairs a ZipEntry with an output File as one immutable value.
 */
package it.rcs.utility

import java.io.File
import java.util.zip.ZipEntry

data class ZipIO(
    val entry: ZipEntry,
    val output: File
)
