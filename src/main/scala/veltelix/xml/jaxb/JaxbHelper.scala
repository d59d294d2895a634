/*
 * Converts JAXB-annotated objects to XML strings or bytes, and parses XML bytes or strings back
 * into objects. Overloads that take a class list, or only an object, build a new JAXBContext
 * through getMarshaller or getUnmarshaller. They then hand off to the overload that takes a ready
 * Marshaller or Unmarshaller. Overloads without a charset use the library default, and those
 * without a format flag request formatted output.
 */
package veltelix.xml.jaxb

import java.io._
import java.nio.charset.Charset
import javax.xml.bind.{JAXBContext, Marshaller, Unmarshaller}
import javax.xml.parsers.SAXParserFactory
import javax.xml.transform.sax.SAXSource

import org.xml.sax.InputSource

import veltelix.CloseableOps
import veltelix.io.UnicodeReader

class JaxbHelper protected () {

  /**
   * JAXBContext.newInstance reads this JVM-wide property, so it must be set before the first
   * getMarshaller or getUnmarshaller call to have any effect.
   */
  def initMOXy(): Unit = {
    // 使用 MOXy 作为 JAXB 实现
    System.setProperty(JAXBContext.JAXB_CONTEXT_FACTORY, "org.eclipse.persistence.jaxb.JAXBContextFactory")
  }

  // Marshaller / Unmarshaller have relative no overhead at initialization. 只对 XmlSchema 等进行初始化
  // Each instance of JAXB context can hold the data for potentially different JAXB annotated class
  // Note, when creating JAXB context you have to supply all the classes which you will be using when processing XML with this JAXB context
  def getMarshaller[A](classes: Seq[Class[_]], formattedOutput: Boolean, charset: Charset): Marshaller = {
    // A new context is built on every call, so callers converting many objects can build one
    // marshaller and reuse it. The classes list decides which annotated types this context knows
    // about.
    val jaxbContext = JAXBContext.newInstance(classes: _*)
    val marshaller = jaxbContext.createMarshaller()
    marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, java.lang.Boolean.valueOf(formattedOutput))
    // This sets the encoding named in the XML declaration, and the to* methods encode with the
    // same charset, so the declaration matches the bytes.
    marshaller.setProperty(Marshaller.JAXB_ENCODING, charset.name())
    marshaller
  }

  def getUnmarshaller[A](classes: Seq[Class[_]]): Unmarshaller = {
    val jaxbContext = JAXBContext.newInstance(classes: _*)
    jaxbContext.createUnmarshaller()
  }

  // marshaller 默认行为是格式化输出(pretty printing)
  def toXmlString[A](marshaller: Marshaller, obj: A, charset: Charset): String = {
    new ByteArrayOutputStream().using { out =>
      new OutputStreamWriter(out, charset).using { w =>
        marshaller.marshal(obj, w)
        // The buffered bytes are decoded with the same charset the writer encoded with. The string
        // is taken inside both using blocks and returned through them.
        out.toString(charset.name())
      }
    }
  }

  def toXmlString[A](marshaller: Marshaller, obj: A): String = {
    toXmlString[A](marshaller, obj, charset = veltelix.util.Defaults.DEFAULT_CHARSET)
  }

  def toXmlString[A](obj: A, classes: Seq[Class[_]], formattedOutput: Boolean, charset: Charset): String = {
    val marshaller = getMarshaller(classes, formattedOutput, charset)
    toXmlString(marshaller, obj, charset)
  }

  def toXmlString[A](obj: A, classes: Seq[Class[_]], formattedOutput: Boolean): String = {
    toXmlString(obj, classes, formattedOutput, charset = veltelix.util.Defaults.DEFAULT_CHARSET)
  }

  def toXmlString[A](obj: A, classes: Seq[Class[_]]): String = {
    toXmlString(obj, classes, formattedOutput = true)
  }

  def toXmlString[A](obj: A, formattedOutput: Boolean, charset: Charset): String = {
    // Only the runtime class of obj forms the context, so a subclass instance binds as that
    // subclass. A null obj throws NullPointerException here.
    toXmlString(obj, Seq(obj.getClass), formattedOutput, charset)
  }

  def toXmlString[A](obj: A, formattedOutput: Boolean): String = {
    toXmlString(obj, formattedOutput, charset = veltelix.util.Defaults.DEFAULT_CHARSET)
  }

  def toXmlString[A](obj: A): String = {
    toXmlString[A](obj, formattedOutput = true)
  }

  def toByteArray[A](marshaller: Marshaller, obj: A, charset: Charset): Array[Byte] = {
    new ByteArrayOutputStream().using { out =>
      new OutputStreamWriter(out, charset).using { w =>
        marshaller.marshal(obj, w)
        out.toByteArray
      }
    }
  }

  def toByteArray[A](marshaller: Marshaller, obj: A): Array[Byte] = {
    toByteArray(marshaller, obj, charset = veltelix.util.Defaults.DEFAULT_CHARSET)
  }

  def toByteArray[A](obj: A, classes: Seq[Class[_]], formattedOutput: Boolean, charset: Charset): Array[Byte] = {
    val marshaller = getMarshaller(classes, formattedOutput, charset)
    toByteArray(marshaller, obj, charset)
  }

  def toByteArray[A](obj: A, classes: Seq[Class[_]], formattedOutput: Boolean): Array[Byte] = {
    toByteArray(obj, classes, formattedOutput, charset = veltelix.util.Defaults.DEFAULT_CHARSET)
  }

  def toByteArray[A](obj: A, classes: Seq[Class[_]]): Array[Byte] = {
    toByteArray(obj, classes, formattedOutput = true)
  }

  def toByteArray[A](obj: A, formattedOutput: Boolean, charset: Charset): Array[Byte] = {
    val marshaller = getMarshaller(Seq(obj.getClass), formattedOutput, charset)
    toByteArray(marshaller, obj, charset)
  }

  def toByteArray[A](obj: A, formattedOutput: Boolean): Array[Byte] = {
    toByteArray(obj, formattedOutput, charset = veltelix.util.Defaults.DEFAULT_CHARSET)
  }

  def toByteArray[A](obj: A): Array[Byte] = {
    toByteArray(obj, formattedOutput = true)
  }

  // unmarshaller 反解出的必须是[A]类型
  def fromByteArray[A](unmarshaller: Unmarshaller, data: Array[Byte], charset: Charset): A = {
    // The bytes are decoded to characters through UnicodeReader with the given charset, and the
    // SAX reader parses those characters.
    new UnicodeReader(new ByteArrayInputStream(data), charset).using { in =>
      // 禁止解析外部实体
      val parserFactory = SAXParserFactory.newInstance()
      // Namespace awareness lets JAXB match elements against the namespaces declared in the class
      // annotations.
      parserFactory.setNamespaceAware(true)
      // These three features stop the parser from resolving external general or parameter entities
      // and from loading an external DTD. A parser that does not recognise a feature makes
      // setFeature throw before parsing starts.
      parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false)
      parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
      parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
      val source = new SAXSource(parserFactory.newSAXParser().getXMLReader, new InputSource(in))
      // The cast is unchecked because A is erased, so a result of another type fails with
      // ClassCastException only where the caller uses it as A.
      unmarshaller.unmarshal(source).asInstanceOf[A]
    }
  }

  def fromByteArray[A](unmarshaller: Unmarshaller, data: Array[Byte]): A = {
    fromByteArray[A](unmarshaller, data, charset = veltelix.util.Defaults.DEFAULT_CHARSET)
  }

  def fromByteArray[A](data: Array[Byte], classes: Seq[Class[_]], charset: Charset): A = {
    val unmarshaller = getUnmarshaller(classes)
    fromByteArray[A](unmarshaller, data, charset)
  }

  def fromByteArray[A](data: Array[Byte], classes: Seq[Class[_]]): A = {
    fromByteArray(data, classes, charset = veltelix.util.Defaults.DEFAULT_CHARSET)
  }

  def fromString[A](unmarshaller: Unmarshaller, data: String, charset: Charset): A = {
    // The string is encoded and then decoded with the same charset, so characters the charset
    // cannot encode are replaced by getBytes before parsing.
    fromByteArray(unmarshaller, data.getBytes(charset), charset)
  }

  def fromString[A](unmarshaller: Unmarshaller, data: String): A = {
    fromString(unmarshaller, data, charset = veltelix.util.Defaults.DEFAULT_CHARSET)
  }

  def fromString[A](data: String, classes: Seq[Class[_]], charset: Charset): A = {
    val unmarshaller = getUnmarshaller(classes)
    fromString[A](unmarshaller, data, charset)
  }

  def fromString[A](data: String, classes: Seq[Class[_]]): A = {
    fromString(data, classes, charset = veltelix.util.Defaults.DEFAULT_CHARSET)
  }

}

/**
 * The constructor is protected, so callers use this shared instance or a subclass.
 */
object JaxbHelper extends JaxbHelper
