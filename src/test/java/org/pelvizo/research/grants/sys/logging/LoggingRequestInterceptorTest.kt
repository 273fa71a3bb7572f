/*
 * Drives the interceptor with mock requests and a mock execution, then checks the captured
 * standard output.
 */
package org.pelvizo.research.grants.sys.logging

import java.net.URI
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.extension.ExtendWith
import org.springframework.boot.test.system.CapturedOutput
import org.springframework.boot.test.system.OutputCaptureExtension
import org.springframework.http.HttpMethod
import org.springframework.http.HttpStatus
import org.springframework.http.MediaType
import org.springframework.mock.http.client.MockClientHttpRequest
import org.springframework.mock.http.client.MockClientHttpResponse

@ExtendWith(OutputCaptureExtension::class)
class LoggingRequestInterceptorTest {

    @Test
    fun `logs requests and statuses, but not the bodies of ignored content types`(output: CapturedOutput) {
        // Bodies of application/octet-stream requests are not logged.
        val interceptor = LoggingRequestInterceptor(setOf(MediaType.APPLICATION_OCTET_STREAM))
        fun send(contentType: MediaType, body: String) {
            val request = MockClientHttpRequest(HttpMethod.POST, URI("http://localhost/upload"))
            request.headers.contentType = contentType
            // Each execution answers 201 with an empty body, without any network call.
            interceptor.intercept(request, body.toByteArray()) { _, _ -> MockClientHttpResponse(ByteArray(0), HttpStatus.CREATED) }
        }
        send(MediaType.APPLICATION_JSON, """{"title": "shown"}""")
        send(MediaType.APPLICATION_OCTET_STREAM, "hidden-bytes")

        // A JSON body is logged after the method and URI.
        assertTrue(output.out.contains("""POST http://localhost/upload {"title": "shown"}"""))
        // The response status is logged as its code and reason.
        assertTrue(output.out.contains("201 CREATED"))
        // An ignored body is summarised by its size and type: hidden-bytes is 12 bytes, so the log
        // shows [12 bytes of application/octet-stream].
        assertTrue(output.out.contains("POST http://localhost/upload [12 bytes of application/octet-stream]"))
        assertFalse(output.out.contains("hidden-bytes"))
    }
}
