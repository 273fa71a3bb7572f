/*
 * Declares the submission image client type, adding nothing to ExternalServiceClient.
 */
package org.pelvizo.research.grants.nihintegration

import org.pelvizo.research.grants.sys.service.ExternalServiceClient

interface SubmissionImageServiceClient : ExternalServiceClient
