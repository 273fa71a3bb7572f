package org.pelvizo.research.grants.sys.service

import org.springframework.web.client.RestClient

/**
 * A REST client of one endpoint, built from a clone of the shared builder; the probe is a HEAD
 * request to the endpoint, up on 2xx.
 */
abstract class AbstractExternalServiceRestClient(
    uri: String,
    restClientBuilder: RestClient.Builder
) : ExternalServiceClient {
    protected val restClient: RestClient = restClientBuilder.clone().baseUrl(uri).build()

    override fun probe() {
        val status = restClient.head().retrieve().toBodilessEntity().statusCode
        check(status.is2xxSuccessful) { "Probe answered $status" }
    }
}
