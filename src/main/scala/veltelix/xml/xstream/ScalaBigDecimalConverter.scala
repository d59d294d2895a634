/*
 * Converts Scala BigDecimal values to their decimal string and back. marshal and unmarshal go
 * through toString and fromString, so element values and single-value uses share one text form.
 */
package veltelix.xml.xstream

import com.thoughtworks.xstream.converters.Converter
import com.thoughtworks.xstream.converters.MarshallingContext
import com.thoughtworks.xstream.converters.SingleValueConverter
import com.thoughtworks.xstream.converters.UnmarshallingContext
import com.thoughtworks.xstream.io.HierarchicalStreamReader
import com.thoughtworks.xstream.io.HierarchicalStreamWriter

//----------------------------------------------------------------------------------------------------------------------
// ScalaBigDecimalConverter
//----------------------------------------------------------------------------------------------------------------------
class ScalaBigDecimalConverter extends Converter with SingleValueConverter 
{
  /**
   * BigDecimal here is scala.BigDecimal, since java.math is not imported, so java.math.BigDecimal
   * fields are not matched.
   */
  def canConvert(clazz: Class[_]) = classOf[BigDecimal].isAssignableFrom(clazz)

  def marshal(source: Any, writer: HierarchicalStreamWriter, context: MarshallingContext) = writer.setValue(toString(source))

  def unmarshal(reader: HierarchicalStreamReader, context: UnmarshallingContext): Object = fromString(reader.getValue)

  def toString(obj: Any): String = obj.asInstanceOf[BigDecimal].toString

  /**
   * The scale is kept, so "1.50" reads back and writes again as "1.50"; empty or non-numeric text
   * makes BigDecimal(str) throw NumberFormatException.
   */
  def fromString(str: String): Object = BigDecimal(str)
}
