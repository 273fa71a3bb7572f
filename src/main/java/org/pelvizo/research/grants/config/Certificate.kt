package org.pelvizo.research.grants.config

/**
 * A JKS keystore (base64 in JSON) and its password.
 */
class Certificate(
    val certificate: ByteArray,
    val password: String
)
