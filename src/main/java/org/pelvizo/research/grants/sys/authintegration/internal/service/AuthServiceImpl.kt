/*
 * Keeps the current user per thread in a ThreadLocal; setting null removes the entry rather than
 * storing null.
 */
package org.pelvizo.research.grants.sys.authintegration.internal.service

class AuthServiceImpl : MutableAuthService {
    private val currentUser = ThreadLocal<Map<String, Any?>>()

    override fun getCurrentUser(): Map<String, Any?>? = currentUser.get()

    override fun setCurrentUser(user: Map<String, Any?>?) {
        if (user == null) currentUser.remove() else currentUser.set(user)
    }
}
