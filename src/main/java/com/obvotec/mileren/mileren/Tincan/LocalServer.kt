/*
 * Runs an embedded NanoHTTPD server that serves files from two local directories and takes TinCan
 * statement and state requests into caches held by the application. serve passes each request's
 * headers, session and URI to handleRoute, which strips the query string and dispatches on the
 * path prefix. /content/ and /bridge/ paths are checked with isInsideDir and then answered by
 * serveRangedFile, which computes an ETag and handles byte ranges and conditional requests.
 * /tincan/ paths go to handleTinCanRequest, and CORS headers are added to whatever it returns. The
 * two directories and both cache services are fixed at construction and shared by every request.
 */
package com.obvotec.mileren.mileren.Tincan

import android.util.Log
import fi.iki.elonen.NanoHTTPD
import com.obvotec.mileren.mileren.BaseActivity
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.util.Collections
import java.util.HashMap

class LocalServer : NanoHTTPD {


    /**
     * Root for /content/ paths; when null, isInsideDir returns false, so every /content/ request
     * gets a 404.
     */
    private val mContentDir: File?
    private val mBridgeDir: File?
    private val mStatementStore: StatementCacheService
    /**
     * Backs activities/state PUT, POST and GET; mStatementStore receives the bodies of statements
     * POST and PUT.
     */
    private val mStateStore: StateCacheService

    constructor(activity: BaseActivity, host:String, port:Int, contentdir: File?, bridgedir: File?): super(port)
    {

        mContentDir = contentdir
        mBridgeDir = bridgedir

        // Both cache services are fetched once from the activity's application, so every request
        // handled by this server writes to the same instances.
        mStatementStore = activity.milerenApplication.getStatementCacheService()
        mStateStore = activity.milerenApplication.getStateCacheService()
    }

    companion object {
        private val TAG = "AppWebServer"
        /**
         * Builds a fixed-length text response that advertises byte ranges; serveRangedFile uses it
         * for its 304 and 416 answers.
         */
        fun createResponse(status: NanoHTTPD.Response.IStatus, mimeType: String, message: String): NanoHTTPD.Response {
            val resp = NanoHTTPD.newFixedLengthResponse(status, mimeType, message)
            resp.addHeader("Accept-Ranges", "bytes")
            return resp
        }
    }

    @Throws(FileNotFoundException::class)
    private fun newFileResponse(f: File, mimeType: String): NanoHTTPD.Response {
        // Streams the whole file, using the file size as the fixed content length; opening the
        // stream throws FileNotFoundException if the file cannot be opened, and serveRangedFile
        // turns that into a 403.
        val resp = NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, mimeType, FileInputStream(f), f.length().toInt().toLong())
        resp.addHeader("Accept-Ranges", "bytes")
        return resp

    }

    /**
     * Reads the file at the given path as UTF-8 and rejoins its lines with the platform separator,
     * so the final newline is dropped; for example, "a\nb\n" becomes "a" and "b" joined by one
     * separator.
     */
    private fun readFileText(filename: String?): String {
        val NL = System.getProperty("line.separator")!!
        val lines = File(filename).readLines(Charsets.UTF_8)
        return lines.joinToString(NL)
    }

    private fun handleRoute(headers: Map<String, String>, session: NanoHTTPD.IHTTPSession, uri: String): NanoHTTPD.Response {

        // Remove URL arguments
        var uri = uri

        // Whitespace and control characters are trimmed before the query is cut off; for example,
        // " /content/a.html?x=1 " becomes "/content/a.html".
        uri = uri.trim { it <= ' ' }.replace(File.separatorChar, '/')
        if (uri.indexOf('?') >= 0) {
            uri = uri.substring(0, uri.indexOf('?'))
        }
        Log.i(TAG, "respond: Handling " + session.method + " URI: " + uri)

        if (uri.startsWith("/content/")) {

            // "/content/" is 9 characters, so "/content/img/a.png" gives "img/a.png", resolved
            // under mContentDir.
            val fname = uri.substring(9)
            val file = File(mContentDir, fname)

            // The containment check runs before the existence check, so a name containing ".."
            // that resolves outside the content root gets the same 404 as a missing file.
            if (!isInsideDir(mContentDir, file) || !file.exists()) {
                Log.i(TAG, "respond: 404 - " + fname + " not found")
                return plainTextResponse(NanoHTTPD.Response.Status.NOT_FOUND, "File not found")
            } else {
                // The MIME type is guessed from the extension in the URI, not from the file
                // contents.
                val res = serveRangedFile(headers, file, NanoHTTPD.getMimeTypeForFile(uri))
                // Gzip and chunked transfer are turned off so the bytes sent match the raw file
                // offsets and lengths given in Content-Length and Content-Range.
                res.setGzipEncoding(false)
                res.setChunkedTransfer(false)

                Log.i(TAG, "respond: " + res.status)
                return res
            }
        } else if (uri.startsWith("/bridge/")) {

            // "/bridge/" is 8 characters, and the same containment and existence rules apply,
            // using mBridgeDir.
            val fname = uri.substring(8)
            val file = File(mBridgeDir, fname)

            if (!isInsideDir(mBridgeDir, file) || !file.exists()) {
                Log.i(TAG, "respond: 404 - " + fname + " not found")
                return plainTextResponse(NanoHTTPD.Response.Status.NOT_FOUND, "File not found")
            } else {
                val res = serveRangedFile(headers, file, NanoHTTPD.getMimeTypeForFile(uri))
                res.setGzipEncoding(false)
                res.setChunkedTransfer(false)
                Log.i(TAG, "respond: " + res.status)
                return res
            }
        } else if (uri.startsWith("/tincan/")) {
            // "/tincan/" is 8 characters, so "/tincan/activities/state" passes "activities/state"
            // as the API name.
            val fname = uri.substring(8)
            val response = handleTinCanRequest(headers, session, fname)

            // CORS headers go on every TinCan response, including 404s and the empty OPTIONS
            // reply.
            addCorsHeaders(response)
            return response
        }

        Log.i(TAG, "respond: 404 - route not handled")
        return plainTextResponse(NanoHTTPD.Response.Status.NOT_FOUND, "Route not found")
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links before comparing. Appending the
     * separator stops a sibling such as "/data/content2/x" from matching the base "/data/content".
     * A null base or a failure to resolve either path counts as outside.
     */
    private fun isInsideDir(base: File?, file: File): Boolean {
        return try {
            val basePath = (base ?: return false).canonicalPath
            val filePath = file.canonicalPath
            filePath == basePath || filePath.startsWith(basePath + File.separator)
        } catch (e: IOException) {
            false
        }
    }

    private fun addAcceptRangesHeader(resp: NanoHTTPD.Response) {
        resp.addHeader("Accept-Ranges", "bytes")
    }

    /**
     * Allows any origin to call the TinCan routes with PUT, POST or GET and to send the listed
     * request headers.
     */
    private fun addCorsHeaders(resp: NanoHTTPD.Response) {

        resp.addHeader("Access-Control-Allow-Origin", "*")
        resp.addHeader("Access-Control-Allow-Methods", "PUT,POST,GET")
        resp.addHeader(
            "Access-Control-Allow-Headers",
            "X-Experience-API-Version, Authorization, origin, content-type, etag"
        )
    }

    private fun plainTextResponse(status: NanoHTTPD.Response.IStatus, msg: String): NanoHTTPD.Response {

        val resp = NanoHTTPD.newFixedLengthResponse(status, "text/plain", msg)
        addAcceptRangesHeader(resp)
        return resp
    }

    private fun handleTinCanRequest(
        headers: Map<String, String>,
        session: NanoHTTPD.IHTTPSession,
        api: String
    ): NanoHTTPD.Response {

        // headers includes content-type and content-length etc but not the TinCan specific inputs
        // parse them from the URL
        val params = session.parms


        // The POST body is delivered
        // either as POST data with content-type = application/x-www-form-urlencoded, or
        // POST body content file, with content-type = multipart/form-data
        val body = HashMap<String, String>()
        // A preflight OPTIONS request gets an empty 204 before any body parsing; handleRoute then
        // adds the CORS headers.
        if(session.method == NanoHTTPD.Method.OPTIONS)
        {
            val resp = NanoHTTPD.newFixedLengthResponse("")
            resp.setStatus(NanoHTTPD.Response.Status.NO_CONTENT)

            return resp
        }
        try {
            // Parse failures are only printed, and handling continues with whatever body entries
            // and params were filled in.
            session.parseBody(body)
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: NanoHTTPD.ResponseException) {
            e.printStackTrace()
        }

        var method = session.method
        var content: String? = null

        // A "content" entry is treated as the path of a file and read as text, while a "postData"
        // entry is used as the body text itself; when both are present, "content" wins.
        if(body.containsKey("content"))
        {
            try {
                content = readFileText(body.get("content"))
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        else if(body.containsKey("postData"))
        {
            content = body.get("postData")
        }

        // A POST that carries a "method" parameter is handled as the method it names. For example,
        // POST statements?method=PUT&content=X acts as a PUT with body X. Values other than GET,
        // PUT or POST leave the method as POST.
        if (method == NanoHTTPD.Method.POST && params.containsKey("method")) {
            if (params.containsKey("content")) {
                content = params["content"]
            }

            if (params["method"].equals("GET")) {
                method = NanoHTTPD.Method.GET
            } else if (params["method"].equals("PUT")) {
                method = NanoHTTPD.Method.PUT
            } else if (params["method"].equals("POST")) {
                method = NanoHTTPD.Method.POST
            }
        }

        // For statements, POST and PUT both hand the raw body text to the statement cache and
        // reply 204; any other method falls through to the final 404.
        if (api.equals("statements", ignoreCase = true)) {
            if (method === NanoHTTPD.Method.POST) {

                if(content == null)
                    Log.w(TAG, "handleTinCanRequest: statements API with null statement?")

                Log.d("AWS", "Received POST statement: " + content!!)

                this.mStatementStore.cacheStatements(content!!)
                return plainTextResponse(NanoHTTPD.Response.Status.NO_CONTENT, "")
            } else if (method === NanoHTTPD.Method.PUT) {

                if(content == null)
                    Log.w(TAG, "handleTinCanRequest: statements API with null statement?")


                this.mStatementStore.cacheStatements(content!!)
                return plainTextResponse(NanoHTTPD.Response.Status.NO_CONTENT, "")
            }
        } else if (api.equals("activities/state", ignoreCase = true)) {

            // A missing registration is passed as an empty string, so state saved and fetched
            // without one uses the same key.
            val activityId = params["activityId"]
            val stateId = params["stateId"]
            val registration = params["registration"] ?: ""

            // Without a stateId, every state request falls through to the final 404.
            if (stateId != null) {
                if (method === NanoHTTPD.Method.PUT || method === NanoHTTPD.Method.POST) {


                    // The request's content type is stored with the state; on GET, state.result is
                    // passed back as the response MIME type.
                    val contentType = checkNotNull(headers["content-type"]) { "" }
                    mStateStore.setCachedState(activityId!!, stateId, registration, contentType, content!!)

                    return plainTextResponse(NanoHTTPD.Response.Status.NO_CONTENT, "State saved")
                } else if (method === NanoHTTPD.Method.GET) {

                    val state = mStateStore.getCachedState(activityId!!, stateId, registration)
                    return if (state == null) {
                        plainTextResponse(NanoHTTPD.Response.Status.NOT_FOUND, "State not found")
                    } else {

                        NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, state.result, state.stateBody)
                    }
                }
            }
        }

        // Fallback for any other API name or method combination.
        return plainTextResponse(NanoHTTPD.Response.Status.NOT_FOUND, "TinCan not implemented yet")
    }



    fun serveRangedFile(header: Map<String, String>, file: File, mime: String): NanoHTTPD.Response {

        var res: NanoHTTPD.Response


        // The ETag is the hex hash of the absolute path, modification time and length, so it
        // changes when the file is rewritten or resized.
        try {
            // Calculate etag
            val etag =
                Integer.toHexString((file.absolutePath + file.lastModified() + "a" + file.length()).hashCode())




            var startFrom: Long = 0
            var endAt: Long = -1

            // Only "bytes=start-end" is parsed. "bytes=100-199" gives 100 and 199. For
            // "bytes=100-", startFrom is set before the empty end throws, leaving endAt at -1. For
            // "bytes=-500" the dash is at index 0, so the range is treated as starting at 0.
            val range = header["range"]
            if (range != null) {
                if (range.startsWith("bytes=")) {
                    val rng = range.substring("bytes=".length)
                    val minus = rng.indexOf('-')

                    try {
                        if (minus > 0) {
                            startFrom = rng.substring(0, minus).toLong()
                            endAt = rng.substring(minus + 1).toLong()
                        }
                    } catch (nfe: NumberFormatException) {
                    }

                }
            }


            // Change return code and add Content-Range header when skipping is requested
            val ifRange = header["if-range"]
            // A missing If-Range, or one equal to the current ETag, means the range is honoured; a
            // different value means the whole file is due.
            val headerIfRangeMissingOrMatching = ifRange == null || etag == ifRange
            val ifNoneMatch = header["if-none-match"]
            val headerIfNoneMatchPresentAndMatching =
                ifNoneMatch != null && ("*" == ifNoneMatch || ifNoneMatch == etag)

            val fileLen = file.length()

            // This is a satisfiable range request; If-None-Match matching the ETag still turns it
            // into a 304 below.
            if (headerIfRangeMissingOrMatching && range != null && startFrom >= 0 && startFrom < fileLen) {
                // range request that matches current etag
                // and the startFrom of the range is satisfiable
                if (headerIfNoneMatchPresentAndMatching) {
                    // range request that matches current etag
                    // and the startFrom of the range is satisfiable
                    // would return range from file
                    // respond with not-modified
                    res = createResponse(NanoHTTPD.Response.Status.NOT_MODIFIED, mime, "")
                    res.addHeader("ETag", etag)
                } else {
                    // An open end means the last byte. For example, a 1000-byte file asked for
                    // "bytes=100-" gets endAt 999, length 900 and "bytes 100-999/1000".
                    if (endAt < 0) {
                        endAt = fileLen - 1
                    }
                    var newLen = endAt - startFrom + 1
                    // An end before the start would give a negative length, so it is clamped to
                    // zero.
                    if (newLen < 0) {
                        newLen = 0
                    }

                    // The stream is advanced to the range start, and the fixed length newLen
                    // limits how many bytes are sent from there.
                    val fis = FileInputStream(file)
                    fis.skip(startFrom)

                    res = NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.PARTIAL_CONTENT, mime, fis, newLen)
                    res.addHeader("Accept-Ranges", "bytes")
                    res.addHeader("Content-Length", "" + newLen)
                    res.addHeader(
                        "Content-Range",
                        "bytes " + startFrom + "-" + endAt + "/" + fileLen
                    )
                    res.addHeader("ETag", etag)
                }
            } else {

                if (headerIfRangeMissingOrMatching && range != null && startFrom >= fileLen) {
                    // return the size of the file
                    // 4xx responses are not trumped by if-none-match
                    res = createResponse(
                        NanoHTTPD.Response.Status.RANGE_NOT_SATISFIABLE,
                        "text/plain",
                        ""
                    )
                    res.addHeader("Content-Range", "bytes */" + fileLen)
                    res.addHeader("ETag", etag)
                } else if (range == null && headerIfNoneMatchPresentAndMatching) {
                    // full-file-fetch request
                    // would return entire file
                    // respond with not-modified
                    res = createResponse(NanoHTTPD.Response.Status.NOT_MODIFIED, mime, "")
                    res.addHeader("ETag", etag)
                } else if (!headerIfRangeMissingOrMatching && headerIfNoneMatchPresentAndMatching) {
                    // range request that doesn't match current etag
                    // would return entire (different) file
                    // respond with not-modified

                    res = createResponse(NanoHTTPD.Response.Status.NOT_MODIFIED, mime, "")
                    res.addHeader("ETag", etag)
                } else {
                    // supply the file
                    res = newFileResponse(file, mime)

                    res.addHeader("Content-Length", "" + fileLen)
                    res.addHeader("ETag", etag)

                }
            }
        } catch (ioe: IOException)
        {
            // Any I/O failure while opening or skipping through the file is answered with 403
            // rather than 500.
            res = forbiddenResponse("Reading file failed.")
        }

        return res
    }

    protected fun forbiddenResponse(s: String): NanoHTTPD.Response {
        return NanoHTTPD.newFixedLengthResponse(
            NanoHTTPD.Response.Status.FORBIDDEN, "text/plain",
            "FORBIDDEN: $s"
        )
    }

    /**
     * NanoHTTPD calls this once per request. The headers are wrapped read-only before routing, and
     * the lower-case lookups such as "range" and "content-type" match NanoHTTPD's lower-cased
     * header keys.
     */
    override fun serve(session: NanoHTTPD.IHTTPSession): NanoHTTPD.Response {
        val header = session.headers
        val uri = session.uri

        val unmodifiableMap = Collections.unmodifiableMap(header)

        return handleRoute(unmodifiableMap,session, uri)
    }
}
