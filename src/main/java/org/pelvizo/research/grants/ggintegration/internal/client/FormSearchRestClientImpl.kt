package org.pelvizo.research.grants.ggintegration.internal.client

import org.pelvizo.research.grants.ggintegration.FormSearchRestClient
import org.pelvizo.research.grants.sys.service.AbstractExternalServiceRestClient
import org.springframework.web.client.RestClient

/**
 * [formsUriBase] is the base of the URIs of the forms that a search finds.
 */
class FormSearchRestClientImpl(
    formsSearchUri: String,
    private val formsUriBase: String,
    restClientBuilder: RestClient.Builder
) : AbstractExternalServiceRestClient(formsSearchUri, restClientBuilder), FormSearchRestClient
