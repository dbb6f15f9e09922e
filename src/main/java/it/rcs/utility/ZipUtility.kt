package it.rcs.utility

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream


object ZipUtility {

    @Throws(IOException::class)
    fun unpackZipFromResponse(bodyStream: InputStream, location: String) {
        ZipInputStream(bodyStream).use { zis ->
            var ze: ZipEntry? = zis.nextEntry

            while (ze != null) {

                if (ze.isDirectory) {
                    val dir = requireInside(File(location, ""), File(location, ze.name))
                    if (!dir.exists() && !dir.isDirectory) {
                        dir.mkdirs()
                    }
                } else {
                    val file = requireInside(File(location, ""), File(location, ze.name))
                    file.parentFile?.mkdirs()
                    FileOutputStream(file).use { fout ->
                        val buffer = ByteArray(8192)
                        var len = zis.read(buffer)

                        while (len != -1) {
                            fout.write(buffer, 0, len)
                            len = zis.read(buffer)
                        }
                        zis.closeEntry()
                    }
                }
                ze = zis.nextEntry
            }
        }

    }


    /**
     * Extracts the zip file location + zipname into location, then deletes
     * the last folder that was created or used during the extraction
     * @param location  the folder to place the unzipped content
     * @param zipname zip file to be used with location
     * @return  true if the file has been unzipped, false if not
     */
    fun unpackZipWithName(location: String, zipname: String): Boolean {
        val bufferSize = 1024
        var lastDir: File? = null
        var zipStream: ZipInputStream? = null
        try {
            // The path is built by plain concatenation, so location must end with a separator.
            val fin = FileInputStream(location + zipname)
            val zin = ZipInputStream(BufferedInputStream(fin))
            zipStream = zin
            var ze: ZipEntry? = null
            val buffer = ByteArray(bufferSize)
            ze = zin.nextEntry
            while (ze != null) {
                val entryName = ze.name
                if (ze.isDirectory) {
                    // Directory management
                    val currFolder = requireInside(File(location), File("$location$entryName"))
                    lastDir = currFolder
                    currFolder.mkdirs()
                } else {
                    // create the parent folders and write the file
                    val outFile = requireInside(File(location), File(location + entryName))
                    val path = getFolderPath(entryName)
                    var x = 0
                    val updatedLocation = "$location$path"
                    val currentDir = File(updatedLocation)
                    if (!currentDir.exists()) {
                        currentDir.mkdirs()
                    }
                    lastDir = currentDir
                    FileOutputStream(outFile).use { fout ->
                    x = zin.read(buffer)
                    while (x != -1) {
                        fout.write(buffer, 0, x)
                        x = zin.read(buffer)
                    }
                    }
                    zin.closeEntry()
                }
                ze = zin.nextEntry
            }
            zin.close()
            // Only the last folder recorded is removed: the last directory entry, or the parent
            // folder of the last file.
            lastDir?.let { deleteFileOrFolder(it) }
        } catch (e: java.io.IOException) {
            e.printStackTrace()
            return false
        } finally {
            zipStream?.close()
        }

        return true
    }

    @Throws(IOException::class)
    private fun requireInside(base: File, target: File): File {
        // Canonical paths resolve "." and ".." segments and symlinks, so an entry such as "../x"
        // is compared by its real location, not its text.
        val basePath = base.canonicalPath
        val targetPath = target.canonicalPath
        // Requiring the trailing separator stops a sibling folder such as "/data/outX" from
        // matching the base "/data/out"; the base itself is still accepted.
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        if (targetPath != basePath && !targetPath.startsWith(prefix)) {
            throw IOException("Zip entry is outside of the target folder: ${target.path}")
        }
        return target
    }

    private fun getFolderPath(pathFile: String): String {
        // Example: "a/b/c.txt" gives "a/b/", and "c.txt" gives "".
        val splitParts = pathFile.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        var path = ""
        if (splitParts.size > 1) {
            for (i in 0 until splitParts.size - 1) {
                path += splitParts[i] + "/"
            }
        }
        return path
    }


    /**
     * Gets the name of a File object without its extension
     * @param fileName the name of the file to get the name without the extension
     * @return  the name of the file without the extension
     */
    private fun getFileNameWithoutExtension(fileName: String): String {
        try {
            // With no '.', lastIndexOf returns -1, substring throws, and "" is returned. Example:
            // "a.tar.gz" gives "a.tar".
            return fileName.substring(0, fileName.lastIndexOf('.'))
        } catch (e: Exception) {
            return ""
        }

    }


    /**
     * Gets the name of a file from a URL
     * @param url  the URL of the file to get the name
     * @return  the name of the file
     */
    private fun getFileNameFromUrl(url: String): String {
        try {
            // With no '/', the whole string is returned.
            return url.substring(url.lastIndexOf('/') + 1)
        } catch (e: Exception) {
            return ""
        }

    }

    fun deleteFileOrFolder(fileOrDirectory: File) {
        // Children go first because a directory can only be deleted once it is empty.
        if (fileOrDirectory.isDirectory) {
            for (child in fileOrDirectory.listFiles()!!) {
                deleteFileOrFolder(child)
            }
        }
        // Each entry is renamed to its path plus the current millis and then deleted under that
        // name. If the rename fails, delete targets a path that does not exist and the original
        // stays.
        val to = File(fileOrDirectory.absolutePath + System.currentTimeMillis())
        fileOrDirectory.renameTo(to)
        to.delete()
    }

}
