package org.pelvizo.research.grants.sys.logging

import org.apache.logging.log4j.kotlin.Logging
import org.springframework.http.HttpRequest
import org.springframework.http.MediaType
import org.springframework.http.client.ClientHttpRequestExecution
import org.springframework.http.client.ClientHttpRequestInterceptor
import org.springframework.http.client.ClientHttpResponse

/**
 * Logs each outgoing request (method, URI and body, unless its content type is one of the ignored
 * ones) and the status of its response.
 */
class LoggingRequestInterceptor(
    private val ignoredContentTypes: Set<MediaType>
) : ClientHttpRequestInterceptor, Logging {
    override fun intercept(request: HttpRequest, body: ByteArray, execution: ClientHttpRequestExecution): ClientHttpResponse {
        val contentType = request.headers.contentType
        val logged = if (contentType != null && ignoredContentTypes.any { it.includes(contentType) }) {
            "[${body.size} bytes of $contentType]"
        } else {
            body.decodeToString()
        }
        logger.info { "Request ${request.method} ${request.uri} $logged" }
        val response = execution.execute(request, body)
        logger.info { "Response ${response.statusCode} to ${request.method} ${request.uri}" }
        return response
    }
}
