/*
 * Implements OpportunitySearchRestClient purely by inheritance, handing the service URI and the
 * RestClient builder to AbstractExternalServiceRestClient; it declares no members of its own.
 */
package org.pelvizo.research.grants.ggintegration.internal.client

import org.pelvizo.research.grants.ggintegration.OpportunitySearchRestClient
import org.pelvizo.research.grants.sys.service.AbstractExternalServiceRestClient
import org.springframework.web.client.RestClient

class OpportunitySearchRestClientImpl(
    uri: String,
    restClientBuilder: RestClient.Builder
) : AbstractExternalServiceRestClient(uri, restClientBuilder), OpportunitySearchRestClient
