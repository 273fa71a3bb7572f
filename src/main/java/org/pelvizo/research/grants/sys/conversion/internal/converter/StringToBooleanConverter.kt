/*
 * Parses boolean text for Spring conversion and rejects anything outside the accepted words with
 * IllegalArgumentException.
 */
package org.pelvizo.research.grants.sys.conversion.internal.converter

import org.springframework.core.convert.converter.Converter

/**
 * true/false, yes/no, y/n, on/off and 1/0, in any case.
 */
class StringToBooleanConverter : Converter<String, Boolean> {
    /**
     * Trimming first lets " Yes " become true; an empty or blank string throws.
     */
    override fun convert(source: String): Boolean = when (source.trim().lowercase()) {
        "true", "yes", "y", "on", "1" -> true
        "false", "no", "n", "off", "0" -> false
        else -> throw IllegalArgumentException("Invalid boolean value '$source'")
    }
}
