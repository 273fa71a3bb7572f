// Stand-in: the JAXB ObjectFactory that is generated from the agency's WSDL, which cannot be had
// here. It registers no types; it only gives the marshaller's JAXB context its package.
package gov.nih.era.sads.types

import jakarta.xml.bind.annotation.XmlRegistry

@XmlRegistry
class ObjectFactory
