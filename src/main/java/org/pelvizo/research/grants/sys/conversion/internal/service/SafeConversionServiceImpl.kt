/*
 * Wraps a Spring ConversionService so that any ConversionException, including a failed converter
 * or no converter found, yields null instead of propagating; other exception types still
 * propagate.
 */
package org.pelvizo.research.grants.sys.conversion.internal.service

import org.pelvizo.research.grants.sys.conversion.SafeConversionService
import org.springframework.core.convert.ConversionException
import org.springframework.core.convert.ConversionService

class SafeConversionServiceImpl(
    private val conversionService: ConversionService
) : SafeConversionService {
    override fun <T> convert(source: Any?, targetType: Class<T>): T? = try {
        conversionService.convert(source, targetType)
    } catch (e: ConversionException) {
        null
    }
}
