package veltelix.xml

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.StringReader
import java.io.StringWriter
import java.nio.charset.Charset
import javax.xml.parsers.DocumentBuilder
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.OutputKeys
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult

import org.w3c.dom.Document
import org.w3c.dom.Node
import org.xml.sax.InputSource

import veltelix.CloseableOps
import veltelix.io.UnicodeReader
import veltelix.util.Defaults

/**
 * Subclasses may override the protected getOutputTransformer. Every method builds its own parser
 * or transformer, so an instance holds no state between calls.
 */
abstract class DocHelper protected () {

	/**
	 * Creates a new namespace-aware, non-validating DocumentBuilder
	 * that does not resolve external entities or external DTDs.
	 * @return A new DocumentBuilder instance.
	 */
	def newDocumentBuilder(): DocumentBuilder = {
		// A fresh factory and builder are made on every call, so no builder is shared between
		// callers.
		val dbf = DocumentBuilderFactory.newInstance()

		// Without namespace awareness, parsed elements report a null local name and no namespace
		// URI.
		dbf.setNamespaceAware(true)
		dbf.setValidating(false)

		// Entity references that point at external files or URLs are not fetched while parsing. If
		// the factory does not support one of these features, setFeature throws
		// ParserConfigurationException and no builder is returned.
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false)
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)

		dbf.newDocumentBuilder()
	}

	/**
	 * Creates a new empty XML document.
	 * @return A new XML document instance.
	 */
	def newDocument(): Document = newDocumentBuilder.newDocument()

	/**
	 * Parses an XML file and returns it as a DOM Document.
	 * @param fileName the path to the XML file
	 * @param charset the charset encoding of the file contents
	 * @return a DOM representation of the XML document
	 */
	def fromFile(fileName: String, charset: Charset = Defaults.DEFAULT_CHARSET): Document = {
		val builder = newDocumentBuilder

		val source = new InputSource(new UnicodeReader(new FileInputStream(fileName), charset))
		// The source carries a Reader, so the parser reads characters that are already decoded.
		// Per the SAX InputSource contract, the encoding set here is not used for decoding.
		source.setEncoding(charset.name())

		builder.parse(source)
	}

	/**
	 * Parses an array of bytes as XML and returns it as a DOM Document.
	 * @param bytes the byte array
	 * @param charset the charset encoding of the byte array
	 * @return a DOM representation of the XML document
	 */
	def fromBytes(bytes: Array[Byte], charset: Charset = Defaults.DEFAULT_CHARSET): Document = {
		val builder = newDocumentBuilder

		val source = new InputSource(new UnicodeReader(new ByteArrayInputStream(bytes), charset))
		source.setEncoding(charset.name())

		builder.parse(source)
	}

	/**
	 * Creates a new Transformer from a factory initialized with specific XSL properties.
	 * The possible values of the output properties are the following:
	 * 
	 * omit-xml-declaration: yes, no
	 * method: xml, html, text
	 * indent: yes, no
	 * encoding: UTF-8, ISO-8859-1, etc.
	 * 
	 * @param indent Whether the XML output should be formatted
	 * @param encoding the charset in which the XML document will be saved
	 * @param omitXmlDec whether the XML declaration should be omitted
	 * @return A new Transformer initialized with the XSL properties.
	 */
	protected def getOutputTransformer(indent: Boolean, encoding: String, omitXmlDec: Boolean) = {
		// newTransformer() with no stylesheet is an identity transform: the node is written out as
		// it stands.
		val t = TransformerFactory.newInstance().newTransformer()

		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, if(omitXmlDec) "yes" else "no")
		t.setOutputProperty(OutputKeys.METHOD, "xml")
		t.setOutputProperty(OutputKeys.INDENT, if(indent) "yes" else "no")
		// This name is written into the XML declaration. For byte or file output it also picks the
		// charset the text is encoded in.
		t.setOutputProperty(OutputKeys.ENCODING, encoding)

		t
	}

	/**
	 * Writes a DOM XML document to disk. 
	 * @param doc the DOM XML document to write to disk
	 * @param fileName path to the file where the XML document will be saved
	 * @param indent whether the saved XML should be formatted
	 * @param encoding the charset in which the XML document will be saved
	 * @param omitXmlDec whether or not the XML declaration will be omitted
	 * @return a File object associated with the newly-created XML document
	 */
	def toFile(doc: Node, fileName: String, indent: Boolean = true, encoding: String = Defaults.DEFAULT_ENCODING, omitXmlDec: Boolean = false) = {
		val source = new DOMSource(doc)
		val file = new File(fileName)
		// The transformer creates the file, or overwrites it if it already exists.
		val result = new StreamResult(file)

		val t = getOutputTransformer(indent, encoding, omitXmlDec)
		t.transform(source, result)

		file
	}

	/**
	 * Writes a DOM XML document to an array of bytes.
	 * @param doc the DOM XML document to write to the array
	 * @param indent whether the converted XML should be formatted
	 * @param encoding the charset in which the XML document will be converted
	 * @param omitXmlDec whether or not the XML declaration will be omitted
	 * @return a byte array representation of the XML document
	 */
	def toBytes(doc: Node, indent: Boolean = false, encoding: String = Defaults.DEFAULT_ENCODING, omitXmlDec: Boolean = false) = {
		val source = new DOMSource(doc)

		val bytes = new ByteArrayOutputStream
		val result = new StreamResult(bytes)

		val t = getOutputTransformer(indent, encoding, omitXmlDec)
		t.transform(source, result)

		bytes.toByteArray
	}

	/**
	 * Parses a string containing an XML document into a DOM Document.
	 * @param xml The string to parse as XML.
	 * @param encoding symbolic encoding name
	 * @return A DOM document representation of the XML string.
	 */
	def fromString(xml: String, encoding: String = Defaults.DEFAULT_ENCODING) = {
		val builder = newDocumentBuilder

		val source = new InputSource(new StringReader(xml))
		// The string is already characters, so neither this encoding nor one named in the XML
		// declaration changes how it is read.
		source.setEncoding(encoding)

		builder.parse(source)
	}

	/**
	 * Serializes a DOM Document into an XML string.
	 * @param doc the DOM document to save to string
	 * @param indent whether or not the XML should be indented
	 * @param encoding symbolic encoding name
	 * @param omitXmlDec whether the XML declaration should be omitted
	 * @return An XML string representation of the DOM document.
	 */
	def toString(doc: Node, indent: Boolean = true, encoding: String = Defaults.DEFAULT_ENCODING, omitXmlDec: Boolean = false) = {
		new StringWriter() using {
			sw =>
				val t = getOutputTransformer(indent, encoding, omitXmlDec)
				// The output is characters, not bytes. The declaration still names encoding, which
				// holds only if the string is later written in that charset.
				t.transform(new DOMSource(doc), new StreamResult(sw))
				sw.toString
		}
	}
}

object DocHelper extends DocHelper
