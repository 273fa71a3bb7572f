/*
 * Turns XML text into an XmlBeans object tree.
 */
package org.pelvizo.research.grants.sys.xml

import org.apache.xmlbeans.XmlObject

interface XmlBeansService {
    fun parse(xml: String): XmlObject
}
