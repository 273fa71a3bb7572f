package org.pelvizo.research.grants.sys.conversion

interface SafeConversionService {
    /**
     * The source converted to the target type, or null where the conversion fails.
     */
    fun <T> convert(source: Any?, targetType: Class<T>): T?
}
