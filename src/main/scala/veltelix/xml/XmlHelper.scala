/*
 * Holds lazily built Scala XML namespace bindings for the XML Schema and schema-instance
 * namespaces, each with TopScope as its parent scope.
 */
package veltelix.xml

import scala.xml.TopScope

object XmlHelper {
	lazy val XSD_NS_PREFIX = "xsd"
	lazy val XSI_NS_PREFIX = "xsi"

	lazy val XSD_NS_BINDING = new scala.xml.NamespaceBinding(XSD_NS_PREFIX, "http://www.w3.org/2001/XMLSchema", TopScope)
	lazy val XSI_NS_BINDING = new scala.xml.NamespaceBinding(XSI_NS_PREFIX, "http://www.w3.org/2001/XMLSchema-instance", TopScope)
}
