/*
 * Declares a single level, SEVERE, and no others.
 */
package org.pelvizo.research.grants.sys.util

enum class Level {
    SEVERE
}
