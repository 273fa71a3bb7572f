/*
 * Fetches a WSDL as text by a GET on the URI with ?wsdl appended; the !! throws on a null body.
 */
package org.pelvizo.research.grants.ggintegration.internal.wsdl

import org.springframework.web.client.RestTemplate

class ApplicationWebServicesWsdlFetcher(
    private val restTemplate: RestTemplate
) {
    fun fetch(uri: String): String = restTemplate.getForObject("$uri?wsdl", String::class.java)!!
}
