package veltelix.xml.xstream

import com.thoughtworks.xstream.converters.{MarshallingContext, Converter, UnmarshallingContext}
import com.thoughtworks.xstream.converters.SingleValueConverter
import com.thoughtworks.xstream.io.{HierarchicalStreamWriter, HierarchicalStreamReader}
import veltelix.util.Enum
//----------------------------------------------------------------------------------------------------------------------
// EnumValueNameConverter
//----------------------------------------------------------------------------------------------------------------------
/** Marshalls an enum value as its name and unmarshalls it by looking the name up with Enum.getByName,
 *  so that Scala enums implemented using the veltelix.util.Enum approach can be handled.
*/
class EnumValueNameConverter(enum : Enum) extends Converter with SingleValueConverter
{
   /**
    * Accepts every Enumeration value class, but names are only looked up in the enum given to the
    * constructor.
    */
   def canConvert(clazz: Class[_]) = classOf[Enumeration#Value].isAssignableFrom(clazz)
   
   def marshal(source: Any, writer: HierarchicalStreamWriter, context: MarshallingContext) = 
   {
      writer.setValue(toString(source))
   }
   
   def unmarshal(reader: HierarchicalStreamReader, context: UnmarshallingContext) =
   {
      fromString(reader.getValue)
   }
   
   def toString(obj: Any) = 
   {
      obj.asInstanceOf[Enum#Value].name
   }
   
   def fromString(str: String): AnyRef =
   {
      // Expects the exact text that toString writes, so a value's name is all that links the XML
      // back to it.
      enum.getByName(str)
   }
}
