/*
 * Sets the tenant for each request from its host name and clears it when the request ends.
 */
package org.pelvizo.research.grants.sys.tenancy.internal.filter

import jakarta.servlet.FilterChain
import jakarta.servlet.http.HttpServletRequest
import jakarta.servlet.http.HttpServletResponse
import org.pelvizo.research.grants.sys.tenancy.internal.service.MutableTenancyService
import org.springframework.web.filter.OncePerRequestFilter

/**
 * The first label of the request's host name (dev.localhost -> dev) is the tenant for the request.
 */
class TenancyAwareWebFilter(
    private val tenancyService: MutableTenancyService
) : OncePerRequestFilter() {
    override fun doFilterInternal(request: HttpServletRequest, response: HttpServletResponse, filterChain: FilterChain) {
        // A host without a dot is taken whole, so localhost yields localhost.
        tenancyService.setTenantHost(request.serverName.substringBefore('.'))
        try {
            filterChain.doFilter(request, response)
        } finally {
            // Clearing in finally keeps a pooled thread from carrying this tenant into a later
            // request, even after an exception.
            tenancyService.setTenantHost(null)
        }
    }
}
