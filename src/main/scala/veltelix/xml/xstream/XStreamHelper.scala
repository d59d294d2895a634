/*
 * Serializes objects to XML strings or bytes with XStream and reads them back, through chains of
 * overloads that each fill in one default and delegate to a fuller form. Writing builds a
 * configured XStream in getOutputXStream, then encodes into an in-memory buffer with the chosen
 * charset, using toXML through the stream's driver, a CompactWriter or a PrettyPrintWriter.
 * Reading builds a fresh XStream per call that only permits the given class hierarchy plus
 * XStream's default types. No state is kept between calls.
 */
package veltelix.xml.xstream

import java.io.{ByteArrayInputStream, OutputStreamWriter, ByteArrayOutputStream}
import com.thoughtworks.xstream.io.xml.{PrettyPrintWriter, CompactWriter}
import java.nio.charset.Charset
import com.thoughtworks.xstream.XStream
import com.thoughtworks.xstream.io.HierarchicalStreamDriver
import veltelix.io.UnicodeReader
import veltelix._
import veltelix.util.Defaults

/**
 * The constructor is protected, so outside code reaches the helper through the companion object or
 * a subclass.
 */
class XStreamHelper protected () {
  /**
   * A null driver selects XStream's no-argument constructor and its default driver. Both flags
   * default to true, here and in every object-taking overload that omits them.
   */
  def getOutputXStream(driver: HierarchicalStreamDriver = null, clearClassAttr: Boolean = true, detectAnnotations: Boolean = true): XStream = {
    val stream = if(driver == null) new XStream() else new XStream(driver)
    stream.autodetectAnnotations(detectAnnotations)
    if(clearClassAttr) {
      // Aliasing the class system attribute to null makes XStream leave it out, so objects whose
      // runtime type differs from the declared field type are written without a type hint.
      stream.aliasSystemAttribute(null, "class")
    }
    stream
  }

  /**
   * Encodes with charset and decodes the buffer with the same charset. No explicit flush is
   * needed, unlike the compact and pretty variants: toXML flushes its writer before returning,
   * which pushes the text through w into out.
   */
  def toXmlString[A](stream: XStream, obj: A, charset: Charset): String = {
    new ByteArrayOutputStream() using { out =>
      new OutputStreamWriter(out, charset) using { w =>
        stream.toXML(obj, w)
        out.toString(charset.name())
      }
    }
  }

  def toXmlString[A](stream: XStream, obj: A): String = {
    toXmlString(stream, obj, Defaults.DEFAULT_CHARSET)
  }

  /**
   * The shorter toXmlString forms below each add one default: charset Defaults.DEFAULT_CHARSET,
   * detectAnnotations true, clearClassAttr true, and the forms without a driver pass null.
   */
  def toXmlString[A](obj: A, driver: HierarchicalStreamDriver, clearClassAttr: Boolean, detectAnnotations: Boolean, charset: Charset): String = {
    val stream = getOutputXStream(driver, clearClassAttr, detectAnnotations)
    toXmlString(stream, obj, charset)
  }

  def toXmlString[A](obj: A, driver: HierarchicalStreamDriver, clearClassAttr: Boolean, detectAnnotations: Boolean): String = {
    toXmlString(obj, driver, clearClassAttr, detectAnnotations, Defaults.DEFAULT_CHARSET)
  }

  def toXmlString[A](obj: A, driver: HierarchicalStreamDriver, clearClassAttr: Boolean): String = {
    toXmlString(obj, driver, clearClassAttr, true)
  }

  def toXmlString[A](obj: A, driver: HierarchicalStreamDriver): String = {
    toXmlString(obj, driver, true)
  }

  def toXmlString[A](obj: A, clearClassAttr: Boolean, detectAnnotations: Boolean, charset: Charset): String = {
    toXmlString(obj, null, clearClassAttr, detectAnnotations, charset)
  }

  def toXmlString[A](obj: A, clearClassAttr: Boolean, detectAnnotations: Boolean): String = {
    toXmlString(obj, clearClassAttr, detectAnnotations, Defaults.DEFAULT_CHARSET)
  }

  def toXmlString[A](obj: A, clearClassAttr: Boolean): String = {
    toXmlString(obj, clearClassAttr, true)
  }

  def toXmlString[A](obj: A): String = {
    toXmlString(obj, true)
  }

  /**
   * Writes through the stream's own driver, so a non-XML driver yields that driver's format in the
   * returned bytes.
   */
  def toByteArray[A](stream: XStream, obj: A, charset: Charset): Array[Byte] = {
    new ByteArrayOutputStream() using { out =>
      new OutputStreamWriter(out, charset) using { w =>
        stream.toXML(obj, w)
        out.toByteArray
      }
    }
  }

  def toByteArray[A](stream: XStream, obj: A): Array[Byte] = {
    toByteArray(stream, obj, Defaults.DEFAULT_CHARSET)
  }

  /**
   * Bypasses the stream's driver: marshal writes straight into a CompactWriter, which emits XML
   * without indentation or line breaks.
   */
  def toByteArrayCompact[A](stream: XStream, obj: A, charset: Charset): Array[Byte] = {
    new ByteArrayOutputStream() using { out =>
      new OutputStreamWriter(out, charset) using { w =>
        val writer = new CompactWriter(w)
        stream.marshal(obj, writer)
        // marshal does not flush, the buffered output has to reach out first
        writer.flush()
        out.toByteArray
      }
    }
  }

  def toByteArrayCompact[A](stream: XStream, obj: A): Array[Byte] = {
    toByteArrayCompact(stream, obj, Defaults.DEFAULT_CHARSET)
  }

  /**
   * Same as toByteArrayCompact but with a PrettyPrintWriter, which indents nested elements; the
   * flush is needed for the same reason.
   */
  def toByteArrayPretty[A](stream: XStream, obj: A, charset: Charset): Array[Byte] = {
    new ByteArrayOutputStream() using { out =>
      new OutputStreamWriter(out, charset) using { w =>
        val writer = new PrettyPrintWriter(w)
        stream.marshal(obj, writer)
        // marshal does not flush, the buffered output has to reach out first
        writer.flush()
        out.toByteArray
      }
    }
  }

  def toByteArrayPretty[A](stream: XStream, obj: A): Array[Byte] = {
    toByteArrayPretty(stream, obj, Defaults.DEFAULT_CHARSET)
  }

  /**
   * Builds a configured XStream and encodes with its driver; the shorter forms down to
   * toByteArray(obj) fill in defaults as the toXmlString chain does.
   */
  def toByteArray[A](obj: A, driver: HierarchicalStreamDriver, clearClassAttr: Boolean, detectAnnotations: Boolean, charset: Charset): Array[Byte] = {
    val stream = getOutputXStream(driver, clearClassAttr, detectAnnotations)
    toByteArray(stream, obj, charset)
  }

  def toByteArray[A](obj: A, driver: HierarchicalStreamDriver, clearClassAttr: Boolean, detectAnnotations: Boolean): Array[Byte] = {
    toByteArray(obj, driver, clearClassAttr, detectAnnotations, Defaults.DEFAULT_CHARSET)
  }

  def toByteArray[A](obj: A, driver: HierarchicalStreamDriver, clearClassAttr: Boolean): Array[Byte] = {
    toByteArray(obj, driver, clearClassAttr, true)
  }

  def toByteArray[A](obj: A, driver: HierarchicalStreamDriver): Array[Byte] = {
    toByteArray(obj, driver, true)
  }

  def toByteArray[A](obj: A, clearClassAttr: Boolean, detectAnnotations: Boolean, charset: Charset): Array[Byte] = {
    toByteArray(obj, null, clearClassAttr, detectAnnotations, charset)
  }

  def toByteArray[A](obj: A, clearClassAttr: Boolean, detectAnnotations: Boolean): Array[Byte] = {
    toByteArray(obj, clearClassAttr, detectAnnotations, Defaults.DEFAULT_CHARSET)
  }

  def toByteArray[A](obj: A, clearClassAttr: Boolean): Array[Byte] = {
    toByteArray(obj, clearClassAttr, true)
  }

  def toByteArray[A](obj: A): Array[Byte] = {
    toByteArray(obj, true)
  }

  /**
   * Compact counterpart of the configured toByteArray; its shorter forms follow the same default
   * chain.
   */
  def toByteArrayCompact[A](obj: A, driver: HierarchicalStreamDriver, clearClassAttr: Boolean, detectAnnotations: Boolean, charset: Charset): Array[Byte] = {
    val stream = getOutputXStream(driver, clearClassAttr, detectAnnotations)
    toByteArrayCompact(stream, obj, charset)
  }

  def toByteArrayCompact[A](obj: A, driver: HierarchicalStreamDriver, clearClassAttr: Boolean, detectAnnotations: Boolean): Array[Byte] = {
    toByteArrayCompact(obj, driver, clearClassAttr, detectAnnotations, Defaults.DEFAULT_CHARSET)
  }

  def toByteArrayCompact[A](obj: A, driver: HierarchicalStreamDriver, clearClassAttr: Boolean): Array[Byte] = {
    toByteArrayCompact(obj, driver, clearClassAttr, true)
  }

  def toByteArrayCompact[A](obj: A, driver: HierarchicalStreamDriver): Array[Byte] = {
    toByteArrayCompact(obj, driver, true)
  }

  def toByteArrayCompact[A](obj: A, clearClassAttr: Boolean, detectAnnotations: Boolean, charset: Charset): Array[Byte] = {
    toByteArrayCompact(obj, null, clearClassAttr, detectAnnotations, charset)
  }

  def toByteArrayCompact[A](obj: A, clearClassAttr: Boolean, detectAnnotations: Boolean): Array[Byte] = {
    toByteArrayCompact(obj, clearClassAttr, detectAnnotations, Defaults.DEFAULT_CHARSET)
  }

  def toByteArrayCompact[A](obj: A, clearClassAttr: Boolean): Array[Byte] = {
    toByteArrayCompact(obj, clearClassAttr, true)
  }

  def toByteArrayCompact[A](obj: A): Array[Byte] = {
    toByteArrayCompact(obj, true)
  }

  /**
   * Pretty-printed counterpart; its shorter forms follow the same default chain.
   */
  def toByteArrayPretty[A](obj: A, driver: HierarchicalStreamDriver, clearClassAttr: Boolean, detectAnnotations: Boolean, charset: Charset): Array[Byte] = {
    val stream = getOutputXStream(driver, clearClassAttr, detectAnnotations)
    toByteArrayPretty(stream, obj, charset)
  }

  def toByteArrayPretty[A](obj: A, driver: HierarchicalStreamDriver, clearClassAttr: Boolean, detectAnnotations: Boolean): Array[Byte] = {
    toByteArrayPretty(obj, driver, clearClassAttr, detectAnnotations, Defaults.DEFAULT_CHARSET)
  }

  def toByteArrayPretty[A](obj: A, driver: HierarchicalStreamDriver, clearClassAttr: Boolean): Array[Byte] = {
    toByteArrayPretty(obj, driver, clearClassAttr, true)
  }

  def toByteArrayPretty[A](obj: A, driver: HierarchicalStreamDriver): Array[Byte] = {
    toByteArrayPretty(obj, driver, true)
  }

  def toByteArrayPretty[A](obj: A, clearClassAttr: Boolean, detectAnnotations: Boolean, charset: Charset): Array[Byte] = {
    toByteArrayPretty(obj, null, clearClassAttr, detectAnnotations, charset)
  }

  def toByteArrayPretty[A](obj: A, clearClassAttr: Boolean, detectAnnotations: Boolean): Array[Byte] = {
    toByteArrayPretty(obj, clearClassAttr, detectAnnotations, Defaults.DEFAULT_CHARSET)
  }

  def toByteArrayPretty[A](obj: A, clearClassAttr: Boolean): Array[Byte] = {
    toByteArrayPretty(obj, clearClassAttr, true)
  }

  def toByteArrayPretty[A](obj: A): Array[Byte] = {
    toByteArrayPretty(obj, true)
  }

  /**
   * Parses with whatever configuration the caller gave stream. The cast to A is unchecked because
   * A is erased, so a wrong type only fails with a ClassCastException where the result is used as
   * A.
   */
  def fromByteArray[A](stream: XStream, data: Array[Byte], charset: Charset): A = {
    new UnicodeReader(new ByteArrayInputStream(data), charset) using { in =>
      stream.fromXML(in).asInstanceOf[A]
    }
  }

  def fromByteArray[A](stream: XStream, data: Array[Byte]): A = {
    fromByteArray(stream, data, Defaults.DEFAULT_CHARSET)
  }

  def fromByteArray[A](data: Array[Byte], driver: HierarchicalStreamDriver, clazz: Class[A], charset: Charset): A = {
    val stream = if(driver == null) new XStream() else new XStream(driver)
    // setupDefaultSecurity installs XStream's default permissions and clears any added earlier, so
    // it has to run before allowTypeHierarchy or clazz would not be permitted.
    XStream.setupDefaultSecurity(stream)
    // Permits clazz and all its subtypes; any other type in the document must be covered by the
    // default permissions or the read fails with a ForbiddenClassException.
    stream.allowTypeHierarchy(clazz)
    // Reads the XStream annotations on clazz so element names written under annotation detection
    // map back to its fields.
    stream.processAnnotations(clazz)
    // Elements with no matching field are skipped instead of failing the read.
    stream.ignoreUnknownElements()
    fromByteArray(stream, data, charset)
  }

  def fromByteArray[A](data: Array[Byte], driver: HierarchicalStreamDriver, clazz: Class[A]): A = {
    fromByteArray(data, driver, clazz, Defaults.DEFAULT_CHARSET)
  }

  def fromByteArray[A](data: Array[Byte], clazz: Class[A], charset: Charset): A = {
    fromByteArray(data, null, clazz, charset)
  }

  def fromByteArray[A](data: Array[Byte], clazz: Class[A]): A = {
    fromByteArray(data, clazz, Defaults.DEFAULT_CHARSET)
  }

  /**
   * The string is encoded and then decoded with the same charset, so charset only shapes the
   * intermediate bytes; getBytes replaces characters it cannot represent, and they arrive altered.
   */
  def fromString[A](data: String, driver: HierarchicalStreamDriver, clazz: Class[A], charset: Charset): A = {
    fromByteArray(data.getBytes(charset), driver, clazz, charset)
  }

  def fromString[A](data: String, driver: HierarchicalStreamDriver, clazz: Class[A]): A = {
    fromString(data, driver, clazz, Defaults.DEFAULT_CHARSET)
  }

  def fromString[A](data: String, clazz: Class[A], charset: Charset): A = {
    fromString(data, null, clazz, charset)
  }

  /**
   * The clazz argument both fixes A and sets the permitted type hierarchy; the driver is XStream's
   * default.
   */
  def fromString[A](data: String, clazz: Class[A]): A = {
    fromString(data, clazz, Defaults.DEFAULT_CHARSET)
  }
}

/**
 * The companion extends the class, so every overload can be called as XStreamHelper.method(...)
 * without creating an instance.
 */
object XStreamHelper extends XStreamHelper
