package it.taldalor.utils

import android.content.Context
import net.lingala.zip4j.ZipFile
import java.io.File

/**
 * The reader's files: issues live under filesDir/issues/<newspaper>/<edition>/<issue>/, with the
 * issue's timone.json beside one folder per version.
 */
object FileUtility {

    /** Deletes a file, or a folder with all it holds; true when nothing is left. */
    fun deleteFileOrFolder(file: File): Boolean = file.deleteRecursively()

    /** "a.zip" gives "a"; a name without a dot is returned as it is. */
    fun getFileNameWithoutExtension(fileName: String): String {
        val dot = fileName.lastIndexOf('.')
        return if (dot > 0) fileName.substring(0, dot) else fileName
    }

    /** Extracts folder/zipName into folder + outFolderName with the zip's password. */
    fun unZipWithPwd(zipName: String, folder: String, outFolderName: String, password: String): Boolean {
        return try {
            ZipFile(File(folder, zipName), password.toCharArray()).extractAll(File(folder, outFolderName).absolutePath)
            true
        } catch (e: Exception) {
            false
        }
    }

    fun readFromFile(file: File): String = file.readText(Charsets.UTF_8)

    /** An issue is saved when its timone.json and the version folder it names are on the device. */
    fun issueIsSaved(context: Context, newspaper: String, edition: String, issue: String): Boolean {
        val folder = File(context.filesDir, "issues/$newspaper/$edition/$issue")
        val timoneFile = File(folder, "timone.json")
        if (!timoneFile.exists()) return false
        return try {
            val timone = com.google.gson.Gson().fromJson(readFromFile(timoneFile), it.taldalor.models.timone.Timone::class.java)
            timone?.version != null && File(folder, timone.version).isDirectory
        } catch (e: Exception) {
            false
        }
    }

    fun deleteAllIssues(context: Context) {
        deleteFileOrFolder(File(context.filesDir, "issues"))
    }
}
