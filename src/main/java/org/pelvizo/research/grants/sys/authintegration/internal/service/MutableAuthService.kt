package org.pelvizo.research.grants.sys.authintegration.internal.service

/**
 * The user of the current request, as the auth service gave it.
 */
interface MutableAuthService {
    fun getCurrentUser(): Map<String, Any?>?
    fun setCurrentUser(user: Map<String, Any?>?)
}
