package veltelix.xml.xstream

import com.thoughtworks.xstream.converters.{SingleValueConverter, UnmarshallingContext, MarshallingContext, Converter}
import com.thoughtworks.xstream.io.{HierarchicalStreamWriter, HierarchicalStreamReader}
import veltelix.util.Enum

/**
 * This <code>Converter</code> is capable of marshalling Scala Enumeration values based on their id field.
 * Example usage:
 * <pre>
 *   object MyEnum extends veltelix.util.Enum {
 *     type MyEnum = Value
 *     val One = Value(1, "One")
 *     val Two = Value(2, "Two")
 *   }
 *
 *   val xs = new XStream()
 *   xs.alias("myEnum", MyEnum.MyEnum.getClass)
 *   xs.registerConverter(new EnumValueIdConverter(MyEnum))
 * </pre>
 * This <code>EnumValueIdConverter</code> class depends on <code>veltelix.util.Enum</code> which adds the functionality
 * that a normal <code>Enumeration</code> is missing, namely creation of a <code>Value</code> based on the incoming
 * <code>id</code>.
 *
 * @param enum The enumeration that will be used to <em>create</em> new <code>Value</code>s for incoming <code>id</code>s
 *
 */
class EnumValueIdConverter(enum: Enum) extends Converter with SingleValueConverter {

  @Override
  def canConvert(clazz: Class[_]): Boolean = {
    // Claims every Enumeration#Value, even values of another enumeration, but incoming ids are
    // always resolved against the enum given here.
    classOf[Enumeration#Value].isAssignableFrom(clazz)
  }

  @Override
  def marshal(source: scala.Any, writer: HierarchicalStreamWriter, context: MarshallingContext) {
    // The value is written as its id text, e.g. Two becomes "2".
    writer.setValue(toString(source))
  }

  @Override
  def unmarshal(reader: HierarchicalStreamReader, context: UnmarshallingContext): Object = {
    fromString(reader.getValue)
  }

  @Override
  def toString(obj: scala.Any): String = obj.asInstanceOf[Enumeration#Value].id.toString

  @Override
  def fromString(str: String): Object = {
    // Non-numeric text, surrounding whitespace or a number beyond Int range throws
    // NumberFormatException.
    enum.getOrCreate(str.toInt)
  }

}
