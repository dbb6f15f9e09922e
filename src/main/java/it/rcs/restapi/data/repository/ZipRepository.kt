/*
 * Downloads a zip archive from a URL, saves it under the app's files directory, unzips it and
 * deletes the archive. The download is skipped when the server's Etag matches the one already
 * saved for that file name. zipCall calls the API on the IO dispatcher, checks the Etag on Main
 * and passes the body stream to writeResponseBodyToDisk. That method returns true or false instead
 * of throwing, and zipCall reports the outcome through the optional callback.
 */
package it.rcs.restapi.data.repository

import android.app.Application
import android.webkit.URLUtil
import it.rcs.restapi.data.source.api.ApiHandler
import it.rcs.restapi.data.source.api.ApiInterfaces
import it.rcs.utility.ClickCallBackInterface
import it.rcs.utility.extensions.unzip
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import timber.log.Timber

class ZipRepository(var application: Application) {
    val webservice: ApiInterfaces = ApiHandler.getInstance(application).getApiService()

    companion object {
        @Volatile
        private var instance: ZipRepository? = null

        // Double-checked locking: the volatile read skips the lock once an instance exists, and
        // the second check stops two threads from each building one; the Application passed on
        // later calls is ignored.
        fun getInstance(application: Application) =
            instance ?: synchronized(this) {
                instance ?: ZipRepository(application).also { instance = it }
            }
    }

    /**
     * Results reach the caller only through callBackInterface, so with a null callback the
     * download still runs but nothing is reported; withPath picks the CDG folder as the unzip
     * target instead of the extension's default.
     */
    fun zipCall(
        zipUrl: String,
        withPath:Boolean = false,
        callBackInterface: ClickCallBackInterface<String, String>? = null
    ) {
        // Catches what escapes the launched coroutine, such as an exception thrown by a callback,
        // and reports a generic message.
        val exceptionHandler = CoroutineExceptionHandler { _, exception ->
            Timber.d("$exception handled!")
            callBackInterface?.onError("Si è verificato un problema, riprova più tardi.")
        }

        // Work runs on IO, and results go back through Main. The catch blocks below run on the IO
        // dispatcher and switch to Main before calling onError.
        CoroutineScope(Dispatchers.Main + exceptionHandler).launch {
            withContext(Dispatchers.IO) {
                try {
                    // Suspends until the response arrives; the body stream is consumed later
                    // inside writeResponseBodyToDisk.
                    val response = webservice.downloadFile(fileUrl = zipUrl)
                    withContext(Dispatchers.Main) {
                        if (response.isSuccessful) {
                            val etag = response.headers().get("Etag")
                            Timber.d("response Etag: " + etag)
                            val folder = application.filesDir.absolutePath + File.separator + "CDG/"
                            // The name comes from the URL, so one ending in data.zip gives
                            // data.zip; two URLs yielding the same name share one file and one
                            // saved Etag.
                            val fileName = URLUtil.guessFileName(zipUrl, null, "application/zip")
                            // Download only when no Etag is stored for this file or the server's one changed
                            if (SavedZipEtag.etag == null || SavedZipEtag.etag?.get(fileName) != etag) {
                                if (SavedZipEtag.etag != null) {
                                    Timber.d("saved Etag: " + SavedZipEtag.etag?.get(fileName))
                                }
                                val newEtag = etag!!
                                val body = response.body()?.byteStream()!!
                                val fileSize = response.body()!!.contentLength()
                                val result =
                                    writeResponseBodyToDisk(
                                        body,
                                        folder,
                                        fileSize,
                                        fileName,
                                        if(withPath) folder else null
                                    )
                                // The Etag is saved only after the write and unzip succeed, so a
                                // failed attempt downloads again on the next call.
                                if (result) {
                                    SavedZipEtag.saveEtag(fileName, newEtag)
                                    callBackInterface?.onSuccess()
                                } else {
                                    callBackInterface?.onError("download/unzip error")
                                }
                            } else {
                                // An unchanged Etag counts as success and leaves the existing
                                // unzipped files untouched.
                                Timber.d("response Etag: " + etag + " - saved: " + SavedZipEtag.etag?.get(fileName))
                                callBackInterface?.onSuccess()
                            }
                        } else {
                            val statusCode = response.code()
                            System.out.print("Error: $statusCode")
                            callBackInterface?.onError("${response.message()}")
                        }
                    }
                } catch (e: HttpException) {
                    System.out.print("Exception ${e.message}")
                    withContext(Dispatchers.Main) { callBackInterface?.onError("${e.message()}") }
                } catch (e: Throwable) {
                    // Any other throwable from the request or the steps above ends here and
                    // reports an empty message.
                    System.out.print("Ooops: Something else went wrong")
                    withContext(Dispatchers.Main) { callBackInterface?.onError("") }
                }
            }
        }
    }

    /**
     * Creates pathFolder if it is missing, and maps every Exception to false.
     */
    suspend fun writeResponseBodyToDisk(
        body: InputStream,
        pathFolder: String,
        fileSize: Long,
        guessFileName: String,
        unzipFolder: String? = null
    ): Boolean {
        return withContext(Dispatchers.IO) {
            val file = File(pathFolder, guessFileName)
            try {
                try {
                    if (!file.parentFile!!.exists())
                        file.parentFile!!.mkdirs()
                } catch (e: Exception) {
                    Timber.d("error file download")
                    return@withContext false
                }

                try {
                    // Copies in 4096-byte chunks, so a 10,000-byte body typically takes reads of
                    // 4096, 4096 and 1808 bytes before -1 ends the loop.
                    val fileReader = ByteArray(4096)

                    var fileSizeDownloaded: Long = 0

                    var fos: FileOutputStream? = null
                    try {
                        fos = FileOutputStream(file)
                        var read: Int
                        while (body.read(fileReader).also { read = it } != -1) {
                            fos.write(fileReader, 0, read)

                            fileSizeDownloaded += read.toLong()

                            Timber.d("file download: $fileSizeDownloaded of $fileSize")
                        }

                        fos.flush()

                        if(unzipFolder!= null) {
                            file.unzip(File(unzipFolder))
                        } else {
                            file.unzip()
                        }
                        // The archive is removed only after unzip returns; if unzip throws, the
                        // archive stays on disk and the result is false.
                        file.delete()

                        return@withContext true
                    } catch (e: IOException) {
                        Timber.d("error file download")
                        return@withContext false
                    } finally {
                        // Closing here covers every exit, including the early returns from the
                        // catch blocks.
                        body.close()
                        fos?.close()
                    }
                } catch (e: Exception) {
                    Timber.d("error file download")
                    return@withContext false
                }
            } catch (e: Exception) {
                Timber.d("error file download")
                return@withContext false
            }
        }
    }

}
