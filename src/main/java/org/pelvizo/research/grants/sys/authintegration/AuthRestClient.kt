package org.pelvizo.research.grants.sys.authintegration

import org.pelvizo.research.grants.sys.service.ExternalServiceClient

interface AuthRestClient : ExternalServiceClient {
    /**
     * The user the auth service knows for this bearer token, or null when it knows none.
     */
    fun getCurrentUser(token: String): Map<String, Any?>?
}
