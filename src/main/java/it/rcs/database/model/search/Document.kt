/*
 * Holds one search result as Moshi reads it from JSON, with each property bound by its @Json
 * annotation to the source key, including keys such as THUMBNAILS-min that are not valid Kotlin
 * names.
 */
package it.rcs.database.model.search

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi generates the adapter for this class. Every JSON property is nullable and defaults to
 * null, so a missing key leaves null rather than failing. Most values arrive as lists, even single
 * ones like GUID. The transient type is kept out of JSON and stays 0 after parsing unless code
 * sets it.
 */
@JsonClass(generateAdapter = true)
data class Document (
    @Json(name = "THUMBNAILS")
    var tHUMBNAILS : String? = null,
    @Json(name = "ENC_PATH")
    var eNCPATH : List<String>? = null,
    @Json(name = "SUPPLEMENTO")
    var sUPPLEMENTO : List<String>? = null,
    @Json(name = "AUTHOR")
    var aUTHOR : List<String>? = null,
    @Json(name = "GUID")
    var gUID : List<String>? = null,
    @Json(name = "PDF")
    var pDF : String? = null,
    @Json(name = "THUMBNAILS-min")
    var tHUMBNAILSMin: String? = null,
    @Json(name = "PAGE")
    var pAGE : List<String>? = null,
    @Json(name = "THUMBNAILS-big")
    var tHUMBNAILSBig : String? = null,
    @Json(name = "AUTOTITLE_B")
    var aUTOTITLEB : List<String>? = null,
    @Json(name = "THUMBNAILS-med")
    var tHUMBNAILSMed : String? = null,
    @Json(name = "HEADING_B")
    var hEADINGB : List<String>? = null,
    @Json(name = "SORTKEY_N")
    var sORTKEYN : List<Long>? = null,
    @Json(name = "TESTATA")
    var tESTATA : List<String>? = null,
    @Json(name = "docid")
    var docid : String? = null,
    @Json(name = "SUMMARY_B")
    var sUMMARYB : List<String>? = null,
    @Json(name = "LINK")
    var lINK : List<String>? = null,
    @Json(name = "TITLE_B")
    var tITLEB : List<String>? = null,
    @Json(name = "PUBLICDATE_N")
    var pUBLICDATEN : List<Long>? = null,
    @Json(name = "EDITION")
    var eDITION : List<String>? = null,
    @Transient
    var type : Int = 0
)
