/*
 * Finds the first element, in document order, whose local name matches a given name regardless of
 * case, using one lazily created DOM XPath factory.
 */
package veltelix.xml

import javax.xml.xpath.XPathConstants
import javax.xml.xpath.XPathFactory

import org.w3c.dom.Document
import org.w3c.dom.Element

abstract class XPathHelper protected () {
	
	protected lazy val domXPathFactory = XPathFactory.newInstance(XPathConstants.DOM_OBJECT_MODEL)
	
	def selectSingleNode[T](doc: Document, elmName: String, nsPrefix: String = null, nsContext: Element = null) = {
		val xpath = domXPathFactory.newXPath()
		
		// Only A-Z are folded on the document side, and the prefix is ignored, so "Item" matches
		// <ns:ITEM>.
		xpath.evaluate(s"//*[translate(local-name(),'ABCDEFGHIJKLMNOPQRSTUVWXYZ','abcdefghijklmnopqrstuvwxyz')='${elmName.toLowerCase()}']", doc, XPathConstants.NODE).asInstanceOf[T]
	}
}

object XPathHelper extends XPathHelper
