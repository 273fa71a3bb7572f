/*
 * Reuses AbstractSubmissionWsdlFetcher unchanged for the image service; fetching, logging and the
 * ?wsdl suffix are all inherited.
 */
package org.pelvizo.research.grants.nihintegration.internal.wsdl

import org.pelvizo.research.grants.sys.tenancy.TenancyService
import org.springframework.web.client.RestTemplate

class SubmissionImageServiceWsdlFetcher(
    restTemplate: RestTemplate,
    tenancyService: TenancyService
) : AbstractSubmissionWsdlFetcher(restTemplate, tenancyService)
