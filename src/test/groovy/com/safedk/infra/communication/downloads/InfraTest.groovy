/*
 * Tests the network layer against a local HttpServer whose response status and body each test sets
 * beforehand, while every request's path, headers and raw body are recorded in order. It covers
 * Connection uploads with and without gzip and a token, the exchange of an api key for an sdk key,
 * DownloadManager's choice of when to fetch the list and how it reports a failure, and the three
 * outcomes of DownloadFileRunnable: store, delete, or fail.
 */
package com.safedk.infra.communication.downloads

import com.safedk.infra.BaseWrapperProperties
import com.safedk.infra.communication.Connection
import com.safedk.infra.communication.SdkKeyRetrieveRunnable
import com.sun.net.httpserver.HttpServer
import java.util.zip.GZIPInputStream
import org.junit.After
import org.junit.Before
import org.junit.Test

import static org.junit.Assert.*

class InfraTest {
    HttpServer server
    List<Map> requests = []
    // status and answer are read when a request arrives, so a test changes them before the call it
    // affects.
    int status = 200
    String answer = ''

    @Before
    void startServer() {
        server = HttpServer.create(new InetSocketAddress('127.0.0.1', 0), 0)
        server.createContext('/') { exchange ->
            byte[] body = exchange.requestBody.bytes
            requests << [path: exchange.requestURI.path, headers: exchange.requestHeaders, body: body]
            byte[] out = answer.getBytes('UTF-8')
            // An empty answer sends -1, meaning no body; 0 would mean a chunked body.
            exchange.sendResponseHeaders(status, out.length ?: -1)
            if (out) { exchange.responseBody.write(out) }
            exchange.close()
        }
        server.start()
    }

    @After
    void stopServer() {
        server.stop(0)
    }

    String getUrl() {
        "http://127.0.0.1:${server.address.port}"
    }

    @Test
    void uploadSendsGzippedBodyWithAuthAndReturnsStatus() {
        Connection connection = Connection.getConnection("$url/api/v1/plugin/crash")
        connection.setGzip()
        connection.setAuthToken('key-1')
        assertEquals(200, connection.upload('{"a":"é"}', 'report'))
        Map request = requests[0]
        assertEquals('/api/v1/plugin/crash', request.path)
        assertEquals('Token token=key-1', request.headers.getFirst('Authorization'))
        assertEquals('gzip', request.headers.getFirst('Content-Encoding'))
        // Content-Length counts the compressed bytes actually sent.
        assertEquals(request.body.length, request.headers.getFirst('Content-Length') as int)
        // The non-ASCII character checks that the text is encoded as UTF-8 before compression.
        assertEquals('{"a":"é"}', new GZIPInputStream(new ByteArrayInputStream(request.body)).getText('UTF-8'))

        status = 500
        answer = 'broken'
        Connection plain = Connection.getConnection(url)
        assertEquals(500, plain.upload('x', 'report'))
        // Without setAuthToken no Authorization header is sent, and without setGzip the body goes
        // raw.
        assertNull(requests[1].headers.getFirst('Authorization'))
        assertEquals('x', new String(requests[1].body, 'UTF-8'))
        // A malformed URL yields null instead of an exception.
        assertNull(Connection.getConnection('not a url'))
    }

    String sdkKey() {
        SdkKeyRetrieveRunnable runnable = new SdkKeyRetrieveRunnable(url, 'api-1', 2000)
        // Run on the test thread, so the result is ready when run returns.
        runnable.run()
        runnable.sdkKey
    }

    @Test
    void sdkKeyIsExchangedForTheApiKey() {
        answer = '{"sdk_key": "sdk-9"}'
        assertEquals('sdk-9', sdkKey())
        assertEquals('/v1/build/sdk_key', requests[0].path)
        assertEquals('{"api_key": "api-1"}', new String(requests[0].body))
    }

    @Test
    void sdkKeyStaysNullOnErrorOrWithoutKey() {
        status = 403
        answer = '{"sdk_key": "sdk-9"}'
        // A non-200 status gives null even when the body carries a key.
        assertNull(sdkKey())
        status = 200
        answer = '{"other": 1}'
        assertNull(sdkKey())
    }

    DownloadManager initManager(File directory) {
        // The trailing '/' matches how the plugin passes the directory.
        DownloadManager manager = new DownloadManager(directory.path + '/', 500, 500, new BaseWrapperProperties(), false)
        manager.init(false)
        manager
    }

    @Test
    void listIsDownloadedWhenMissingOrOutdatedOnly() {
        File directory = File.createTempDir()
        File list = new File(directory, 'list.enc')
        list.text = 'old'
        assertFalse(initManager(directory).shouldDownload())
        // Backdated by 25 hours.
        list.lastModified = System.currentTimeMillis() - 25 * 3600 * 1000
        assertTrue(initManager(directory).shouldDownload())
        list.delete()
        DownloadManager missing = initManager(directory)
        assertTrue(missing.shouldDownload())
        // With no list at all, mustBlock is set as well.
        assertTrue(missing.mustBlock)
        // A directory that does not exist also counts as a missing list.
        assertTrue(initManager(new File(directory, 'absent')).shouldDownload())
    }

    @Test
    void failedDownloadReachesTheHandler() {
        // download.sdkvendor.example is mapped to this machine, where nothing listens on 443
        DownloadManager manager = initManager(File.createTempDir())
        List<Throwable> failures = []
        manager.download({ thread, error -> failures << error } as Thread.UncaughtExceptionHandler)
        // The failure arrives before download returns, since it is checked straight after the
        // call.
        assertEquals(1, failures.size())
        assertTrue(failures[0].message.startsWith('Failed to download file'))
    }

    void fetch(File file) {
        new DownloadFileRunnable(url, '/list.enc', 'tok', 2000, 2000, file.path, true).run()
    }

    @Test
    void downloadAnswersStoreDeleteOrFail() {
        File file = File.createTempFile('list', '.enc')
        answer = 'a\nb\n'
        fetch(file)
        // Lines are rewritten with the platform's line separator, and the final newline is
        // dropped.
        assertEquals("a${System.lineSeparator()}b".toString(), file.text)
        assertEquals('Token token=tok', requests[0].headers.getFirst('Authorization'))

        status = 204
        answer = ''
        fetch(file)
        // A 204 answer deletes the existing file.
        assertFalse(file.exists())

        status = 401
        try {
            fetch(file)
            fail()
        } catch (RuntimeException e) {
            // A 401 throws, with the file path and the reason in the message.
            assertEquals("Failed to download file ${file.path}, Reason: Authentication failed".toString(), e.message)
        }
    }
}
