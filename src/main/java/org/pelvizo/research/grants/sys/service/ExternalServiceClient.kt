package org.pelvizo.research.grants.sys.service

/**
 * A client of an outside service. [probe] throws when the service does not answer.
 */
interface ExternalServiceClient {
    fun probe()
}
