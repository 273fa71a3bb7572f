/*
 * Authenticates requests by resolving the token to a user via AuthRestClient and holding that user
 * in MutableAuthService only while the rest of the chain runs.
 */
package org.pelvizo.research.grants.sys.authintegration.internal.filter

import jakarta.servlet.FilterChain
import jakarta.servlet.http.HttpServletRequest
import jakarta.servlet.http.HttpServletResponse
import org.pelvizo.research.grants.sys.authintegration.AuthRestClient
import org.pelvizo.research.grants.sys.authintegration.internal.service.MutableAuthService
import org.springframework.http.HttpHeaders
import org.springframework.web.filter.OncePerRequestFilter

/**
 * Excluded paths pass; any other request needs a bearer token (Authorization header, else the
 * authToken cookie) that the auth service knows, else it is answered 401.
 */
class AuthFilter(
    private val excludedUrls: Set<String>,
    private val authRestClient: AuthRestClient,
    private val authService: MutableAuthService
) : OncePerRequestFilter() {

    /**
     * Matching is exact on requestURI, which includes the context path but not the query string.
     */
    override fun shouldNotFilter(request: HttpServletRequest): Boolean = request.requestURI in excludedUrls

    override fun doFilterInternal(request: HttpServletRequest, response: HttpServletResponse, filterChain: FilterChain) {
        // A header without the Bearer prefix is used whole, and a present header wins even when
        // the cookie also exists.
        val token = request.getHeader(HttpHeaders.AUTHORIZATION)?.removePrefix("Bearer ")
            ?: request.cookies?.firstOrNull { it.name == "authToken" }?.value
        val user = token?.let { authRestClient.getCurrentUser(it) }
        if (user == null) {
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED)
            return
        }
        authService.setCurrentUser(user)
        try {
            filterChain.doFilter(request, response)
        } finally {
            // Clearing in finally keeps the user from leaking into the next request served on the
            // same pooled thread.
            authService.setCurrentUser(null)
        }
    }
}
