/*
 * Runs the submission image service client's probe on each health call: UP if it returns, DOWN on
 * any exception, tenant host added.
 */
package org.pelvizo.research.grants.nihintegration.internal.health

import org.pelvizo.research.grants.nihintegration.SubmissionImageServiceClient
import org.pelvizo.research.grants.sys.service.AbstractExternalServiceHealthCheck
import org.pelvizo.research.grants.sys.tenancy.TenancyService

class SubmissionImageServiceHealthCheck(
        client: SubmissionImageServiceClient,
        tenancyService: TenancyService
) : AbstractExternalServiceHealthCheck(client, tenancyService)
