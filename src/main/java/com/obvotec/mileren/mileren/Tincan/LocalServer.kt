package com.obvotec.mileren.mileren.Tincan

import android.util.Log
import com.obvotec.mileren.mileren.BaseActivity
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.util.Collections
import java.util.HashMap

class LocalServer : h.c.a.a.d_2 {


    private val mContentDir: File
    private val mBridgeDir: File
    private val mStatementStore: StatementStore
    private val mStateStore: StateStore

    constructor(activity: BaseActivity, host:String, port:Int, contentdir: File, bridgedir: File): super(port)
    {

        mContentDir = contentdir
        mBridgeDir = bridgedir

        mStatementStore = activity.getMilerenApplication().getStatementCache()
        mStateStore = activity.getMilerenApplication().getStateCache()
    }

    companion object {
        private val TAG = "AppWebServer"

        fun createResponse(status: h.c.a.a.h.b_2, mimeType: String, message: String): h.c.a.a.h.c_2 {
            val resp = h.c.a.a.h.c_2.q(status, mimeType, message)
            resp.h("Accept-Ranges", "bytes")
            return resp
        }
    }

    @Throws(FileNotFoundException::class)
    private fun newFileResponse(f: File, mimeType: String): h.c.a.a.h.c_2 {
        val resp = h.c.a.a.h.c_2.o(h.c.a.a.h.d_2.OK, mimeType, FileInputStream(f), f.length().toInt().toLong())
        resp.h("Accept-Ranges", "bytes")
        return resp

    }

    private fun readFileText(filename: String?): String {
        val NL = System.getProperty("line.separator")!!
        val lines = File(filename).readLines(Charsets.UTF_8)
        return lines.joinToString(NL)
    }

    private fun handleRoute(headers: Map<String, String>, session: h.c.a.a.c_2, uri: String): h.c.a.a.h.c_2 {

        // Remove URL arguments
        var uri = uri

        uri = uri.trim { it <= ' ' }.replace(File.separatorChar, '/')
        if (uri.indexOf('?') >= 0) {
            uri = uri.substring(0, uri.indexOf('?'))
        }
        Log.i(TAG, "respond: Handling " + session.e() + " URI: " + uri)

        if (uri.startsWith("/content/")) {

            val fname = uri.substring(9)
            val file = File(mContentDir, fname)

            if (!isInsideDir(mContentDir, file) || !file.exists()) {
                Log.i(TAG, "respond: 404 - " + fname + " not found")
                return plainTextResponse(h.c.a.a.h.d_2.NOT_FOUND, "File not found")
            } else {
                val res = serveRangedFile(headers, file, h.c.a.a.d_2.e(uri))
                res.T(false)
                res.L(false)

                Log.i(TAG, "respond: " + res.k())
                return res
            }
        } else if (uri.startsWith("/bridge/")) {

            val fname = uri.substring(8)
            val file = File(mBridgeDir, fname)

            if (!isInsideDir(mBridgeDir, file) || !file.exists()) {
                Log.i(TAG, "respond: 404 - " + fname + " not found")
                return plainTextResponse(h.c.a.a.h.d_2.NOT_FOUND, "File not found")
            } else {
                val res = serveRangedFile(headers, file, h.c.a.a.d_2.e(uri))
                res.T(false)
                res.L(false)
                Log.i(TAG, "respond: " + res.k())
                return res
            }
        } else if (uri.startsWith("/tincan/")) {
            val fname = uri.substring(8)
            val response = handleTinCanRequest(headers, session, fname)

            addCorsHeaders(response)
            return response
        }

        Log.i(TAG, "respond: 404 - route not handled")
        return plainTextResponse(h.c.a.a.h.d_2.NOT_FOUND, "Route not found")
    }

    private fun isInsideDir(base: File, file: File): Boolean {
        return try {
            val basePath = base.canonicalPath
            val filePath = file.canonicalPath
            filePath == basePath || filePath.startsWith(basePath + File.separator)
        } catch (e: IOException) {
            false
        }
    }

    private fun addAcceptRangesHeader(resp: h.c.a.a.h.c_2) {
        resp.h("Accept-Ranges", "bytes")
    }

    private fun addCorsHeaders(resp: h.c.a.a.h.c_2) {

        resp.h("Access-Control-Allow-Origin", "*")
        resp.h("Access-Control-Allow-Methods", "PUT,POST,GET")
        resp.h(
            "Access-Control-Allow-Headers",
            "X-Experience-API-Version, Authorization, origin, content-type, etag"
        )
    }

    private fun plainTextResponse(status: h.c.a.a.h.b_2, msg: String): h.c.a.a.h.c_2 {

        val resp = h.c.a.a.h.c_2.q(status, "text/plain", msg)
        addAcceptRangesHeader(resp)
        return resp
    }

    private fun handleTinCanRequest(
        headers: Map<String, String>,
        session: h.c.a.a.c_2,
        api: String
    ): h.c.a.a.h.c_2 {

        // headers includes content-type and content-length etc but not the TinCan specific inputs
        // parse them from the URL
        val params = session.c()


        // The POST body is delivered
        // either as POST data with content-type = application/x-www-form-urlencoded, or
        // POST body content file, with content-type = multipart/form-data
        val body = HashMap<String, String>()
        if(session.e() == h.c.a.a.g.a.OPTIONS)
        {
            val resp = h.c.a.a.h.c_2.n("")
            resp.S(h.c.a.a.h.d_2.NO_CONTENT)

            return resp
        }
        try {
            session.d(body)
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: h.c.a.a.d_2.b_2) {
            e.printStackTrace()
        }

        var m = session.e()
        var content: String? = null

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

        if (m == h.c.a.a.g.a.POST && params.containsKey("method")) {
            if (params.containsKey("content")) {
                content = params["content"]
            }

            if (params["method"].equals("GET")) {
                m = h.c.a.a.g.a.GET
            } else if (params["method"].equals("PUT")) {
                m = h.c.a.a.g.a.PUT
            } else if (params["method"].equals("POST")) {
                m = h.c.a.a.g.a.POST
            }
        }

        if (api.equals("statements", ignoreCase = true)) {
            if (m === h.c.a.a.g.a.POST) {

                if(content == null)
                    Log.w(TAG, "handleTinCanRequest: statements API with null statement?")

                Log.d("AWS", "Received POST statement: " + content!!)

                this.mStatementStore.cacheStatements(content!!)
                return plainTextResponse(h.c.a.a.h.d_2.NO_CONTENT, "")
            } else if (m === h.c.a.a.g.a.PUT) {

                if(content == null)
                    Log.w(TAG, "handleTinCanRequest: statements API with null statement?")


                this.mStatementStore.cacheStatements(content!!)
                return plainTextResponse(h.c.a.a.h.d_2.NO_CONTENT, "")
            }
        } else if (api.equals("activities/state", ignoreCase = true)) {

            val activityId = params["activityId"]
            val stateId = params["stateId"]
            val agentId = params["registration"] ?: ""

            if (stateId != null) {
                if (m === h.c.a.a.g.a.PUT || m === h.c.a.a.g.a.POST) {


                    val contentType = checkNotNull(headers["content-type"]) { "" }
                    mStateStore.setCachedState(activityId!!, stateId, agentId, contentType, content!!)

                    return plainTextResponse(h.c.a.a.h.d_2.NO_CONTENT, "State saved")
                } else if (m === h.c.a.a.g.a.GET) {

                    val state = mStateStore.getCachedState(activityId!!, stateId, agentId)
                    return if (state == null) {
                        plainTextResponse(h.c.a.a.h.d_2.NOT_FOUND, "State not found")
                    } else {

                        h.c.a.a.h.c_2.q(h.c.a.a.h.d_2.OK, state.result, state.stateBody)
                    }
                }
            }
        }

        return plainTextResponse(h.c.a.a.h.d_2.NOT_FOUND, "TinCan not implemented yet")
    }



    fun serveRangedFile(header: Map<String, String>, file: File, mime: String): h.c.a.a.h.c_2 {

        var res: h.c.a.a.h.c_2


        try {
            // Calculate etag
            val etag =
                Integer.toHexString((file.absolutePath + file.lastModified() + "a" + file.length()).hashCode())




            var startFrom: Long = 0
            var endAt: Long = -1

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
            val headerIfRangeMissingOrMatching = ifRange == null || etag == ifRange
            val ifNoneMatch = header["if-none-match"]
            val headerIfNoneMatchPresentAndMatching =
                ifNoneMatch != null && ("*" == ifNoneMatch || ifNoneMatch == etag)

            val fileLen = file.length()

            if (headerIfRangeMissingOrMatching && range != null && startFrom >= 0 && startFrom < fileLen) {
                // range request that matches current etag
                // and the startFrom of the range is satisfiable
                if (headerIfNoneMatchPresentAndMatching) {
                    // range request that matches current etag
                    // and the startFrom of the range is satisfiable
                    // would return range from file
                    // respond with not-modified
                    res = createResponse(h.c.a.a.h.d_2.NOT_MODIFIED, mime, "")
                    res.h("ETag", etag)
                } else {
                    if (endAt < 0) {
                        endAt = fileLen - 1
                    }
                    var newLen = endAt - startFrom + 1
                    if (newLen < 0) {
                        newLen = 0
                    }

                    val fis = FileInputStream(file)
                    fis.skip(startFrom)

                    res = h.c.a.a.h.c_2.o(h.c.a.a.h.d_2.PARTIAL_CONTENT, mime, fis, newLen)
                    res!!.h("Accept-Ranges", "bytes")
                    res!!.h("Content-Length", "" + newLen)
                    res!!.h(
                        "Content-Range",
                        "bytes " + startFrom + "-" + endAt + "/" + fileLen
                    )
                    res!!.h("ETag", etag)
                }
            } else {

                if (headerIfRangeMissingOrMatching && range != null && startFrom >= fileLen) {
                    // return the size of the file
                    // 4xx responses are not trumped by if-none-match
                    res = createResponse(
                        h.c.a.a.h.d_2.RANGE_NOT_SATISFIABLE,
                        "text/plain",
                        ""
                    )
                    res!!.h("Content-Range", "bytes */" + fileLen)
                    res!!.h("ETag", etag)
                } else if (range == null && headerIfNoneMatchPresentAndMatching) {
                    // full-file-fetch request
                    // would return entire file
                    // respond with not-modified
                    res = createResponse(h.c.a.a.h.d_2.NOT_MODIFIED, mime, "")
                    res!!.h("ETag", etag)
                } else if (!headerIfRangeMissingOrMatching && headerIfNoneMatchPresentAndMatching) {
                    // range request that doesn't match current etag
                    // would return entire (different) file
                    // respond with not-modified

                    res = createResponse(h.c.a.a.h.d_2.NOT_MODIFIED, mime, "")
                    res!!.h("ETag", etag)
                } else {
                    // supply the file
                    res = newFileResponse(file, mime)

                    res!!.h("Content-Length", "" + fileLen)
                    res!!.h("ETag", etag)

                }
            }
        } catch (ioe: IOException)
        {
            res = forbiddenResponse("Reading file failed.")
        }

        return res
    }

    protected fun forbiddenResponse(s: String): h.c.a.a.h.c_2 {
        return h.c.a.a.h.c_2.q(
            h.c.a.a.h.d_2.FORBIDDEN, "text/plain",
            "FORBIDDEN: $s"
        )
    }

    override fun n(session: h.c.a.a.c_2): h.c.a.a.h.c_2 {
        var response: h.c.a.a.h.c_2? = null
        val header = session.b()
        val uri = session.a()

        val unmodifiableMap = Collections.unmodifiableMap(header)

        response =  handleRoute(unmodifiableMap,session, uri)


        return response
    }
}
