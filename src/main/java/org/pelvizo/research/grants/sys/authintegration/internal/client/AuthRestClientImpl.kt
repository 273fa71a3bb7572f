/*
 * Looks up the current user by calling GET /api/v1/users/current through the inherited restClient,
 * with the token as bearer auth, and reads the JSON body as a map.
 */
package org.pelvizo.research.grants.sys.authintegration.internal.client

import org.pelvizo.research.grants.sys.authintegration.AuthRestClient
import org.pelvizo.research.grants.sys.service.AbstractExternalServiceRestClient
import org.springframework.core.ParameterizedTypeReference
import org.springframework.web.client.HttpClientErrorException
import org.springframework.web.client.RestClient

class AuthRestClientImpl(
    uri: String,
    restClientBuilder: RestClient.Builder
) : AbstractExternalServiceRestClient(uri, restClientBuilder), AuthRestClient {
    override fun getCurrentUser(token: String): Map<String, Any?>? = try {
        restClient.get()
            .uri("/api/v1/users/current")
            .headers { it.setBearerAuth(token) }
            .retrieve()
            .body(object : ParameterizedTypeReference<Map<String, Any?>>() {})
    } catch (e: HttpClientErrorException.Unauthorized) {
        // Only a 401 is taken to mean an unknown token and yields null; any other client or server
        // error propagates to the caller.
        null
    }
}
