package org.pelvizo.research.grants.nihintegration.internal.wsdl

import org.apache.logging.log4j.kotlin.Logging
import org.pelvizo.research.grants.sys.tenancy.TenancyService
import org.springframework.web.client.RestTemplate

/**
 * Fetches the WSDL of an NIH service through the given template, which uses the current tenant's
 * "nih" SSL bundle.
 */
abstract class AbstractSubmissionWsdlFetcher(
    private val restTemplate: RestTemplate,
    private val tenancyService: TenancyService
) : Logging {
    fun fetch(uri: String): String {
        logger.info { "Fetching WSDL $uri for tenant ${tenancyService.getTenantHost()}" }
        return restTemplate.getForObject("$uri?wsdl", String::class.java)!!
    }
}
