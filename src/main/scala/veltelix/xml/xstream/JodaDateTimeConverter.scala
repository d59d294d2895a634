/*
 * Converts Joda DateTime values to and from a single text value, written in ISO date-time format
 * and read back with parseISOOptionalTime. marshal and unmarshal hand off to toString and
 * fromString, so the full Converter path and the SingleValueConverter path use the same text.
 */
package veltelix.xml.xstream

import com.thoughtworks.xstream.converters.Converter
import com.thoughtworks.xstream.converters.MarshallingContext
import com.thoughtworks.xstream.converters.SingleValueConverter
import com.thoughtworks.xstream.converters.UnmarshallingContext
import com.thoughtworks.xstream.io.HierarchicalStreamReader
import com.thoughtworks.xstream.io.HierarchicalStreamWriter
import org.joda.time.format.ISODateTimeFormat
import veltelix.joda.DateTimeHelper._
import org.joda.time.DateTime

//----------------------------------------------------------------------------------------------------------------------
// JodaDateTimeConverter
//----------------------------------------------------------------------------------------------------------------------
class JodaDateTimeConverter extends Converter with SingleValueConverter {

  /**
   * isAssignableFrom means subclasses of DateTime are also claimed by this converter.
   */
  def canConvert(clazz: Class[_]) = classOf[DateTime].isAssignableFrom(clazz)

  def marshal(source: Any, writer: HierarchicalStreamWriter, context: MarshallingContext) = writer.setValue(toString(source))

  def unmarshal(reader: HierarchicalStreamReader, context: UnmarshallingContext): Object = fromString(reader.getValue)

  /**
   * The ISO dateTime formatter writes the full date, the time with milliseconds and the zone
   * offset; an object that is not a DateTime fails the cast with ClassCastException.
   */
  def toString(obj: Any): String = obj.asInstanceOf[DateTime].toString(ISODateTimeFormat.dateTime)

  /**
   * Parsing is left to parseISOOptionalTime from DateTimeHelper, so what happens on malformed text
   * depends on that helper.
   */
  def fromString(str: String): Object = parseISOOptionalTime(str)
}
