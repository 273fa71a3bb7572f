/*
 * Pairs an error message with its severity Level for service results.
 */
package org.pelvizo.research.grants.proposal.internal.util

import org.pelvizo.research.grants.sys.util.Level

data class Error(
    val message: String,
    val level: Level
)
