/*
 * Parses text with XmlBeans' untyped factory; malformed XML throws XmlException.
 */
package org.pelvizo.research.grants.sys.xml.internal.service

import org.apache.xmlbeans.XmlObject
import org.pelvizo.research.grants.sys.xml.XmlBeansService

class XmlBeansServiceImpl : XmlBeansService {
    override fun parse(xml: String): XmlObject = XmlObject.Factory.parse(xml)
}
