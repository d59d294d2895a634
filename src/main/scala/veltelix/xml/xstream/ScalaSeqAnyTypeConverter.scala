package veltelix.xml.xstream

import com.thoughtworks.xstream.converters.MarshallingContext
import com.thoughtworks.xstream.io.ExtendedHierarchicalStreamWriterHelper
import com.thoughtworks.xstream.io.HierarchicalStreamWriter
import com.thoughtworks.xstream.mapper.Mapper
import veltelix.xml.XmlHelper

//----------------------------------------------------------------------------------------------------------------------
// ScalaSeqAnyTypeConverter
//----------------------------------------------------------------------------------------------------------------------
class ScalaSeqAnyTypeConverter(mapper : Mapper) extends ScalaSeqConverter(mapper)
{
   /** Writes each non-null item as an anyType node whose xsi:type names the ACTUAL type of the item
       being serialised. 
   */
   override def writeItem(item: Any, context: MarshallingContext, writer: HierarchicalStreamWriter) =
   {
      if (item == null)
         super.writeItem(item, context, writer)
      else
      {
         // The mapper's serialized name, which honours aliases, goes into xsi:type.
         val attrValue = mapper.serializedClass(item.getClass)
         // Every item gets this same element name, so its type is carried only by xsi:type.
         val name = "anyType"
         
         // start a node associated with the type of the item
         ExtendedHierarchicalStreamWriterHelper.startNode(writer, name, item.getClass)
      
         // add xsi:type information
         import XmlHelper._
         // Namespaces are declared on each item node, and all attributes must be written before
         // convertAnother adds content.
         writer.addAttribute("xmlns:" + XSI_NS_BINDING.prefix, XSI_NS_BINDING.uri)
         writer.addAttribute("xmlns:" + XSD_NS_BINDING.prefix, XSD_NS_BINDING.uri)
         writer.addAttribute(XSI_NS_BINDING.prefix + ":type", XSD_NS_BINDING.prefix + ":" + attrValue)
         
         // marshall item itself
         context.convertAnother(item)
         
         // end the node
         writer.endNode
      }
   }
}
