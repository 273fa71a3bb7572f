/*
 * Declares the form search client type, adding nothing to ExternalServiceClient.
 */
package org.pelvizo.research.grants.ggintegration

import org.pelvizo.research.grants.sys.service.ExternalServiceClient

interface FormSearchRestClient : ExternalServiceClient
