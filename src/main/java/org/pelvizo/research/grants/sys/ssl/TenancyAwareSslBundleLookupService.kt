/*
 * Finds an SSL bundle by name for whichever tenant is current.
 */
package org.pelvizo.research.grants.sys.ssl

import org.springframework.boot.ssl.SslBundle

interface TenancyAwareSslBundleLookupService {
    fun getBundle(name: String): SslBundle
}
