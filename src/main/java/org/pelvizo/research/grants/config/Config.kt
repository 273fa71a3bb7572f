/*
 * Holds the two optional keystore certificates; either of them may be null.
 */
package org.pelvizo.research.grants.config

data class Config(
    val ggCertificate: Certificate?,
    val nihCertificate: Certificate?
)
