package org.pelvizo.research.grants.sys.conversion.internal.converter

import org.springframework.core.convert.converter.Converter

/**
 * 0 is false, any other number true.
 */
class IntToBooleanConverter : Converter<Int, Boolean> {
    override fun convert(source: Int): Boolean = source != 0
}
