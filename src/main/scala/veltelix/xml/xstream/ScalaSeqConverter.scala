package veltelix.xml.xstream

import com.thoughtworks.xstream.converters.collections.AbstractCollectionConverter
import com.thoughtworks.xstream.mapper.Mapper
import com.thoughtworks.xstream.converters.{UnmarshallingContext, MarshallingContext}
import com.thoughtworks.xstream.io.{HierarchicalStreamReader, HierarchicalStreamWriter}
import collection.mutable.ListBuffer

/**
 * A XStream converter for scala.Seq and all subclasses (e.g. immutable and mutable Seqs). The
 * implementation is based on xstream's own collection converters.
 * This implementation has some limitations: all Traversables that are converted to XML and back
 * are always turned into a Seq (i.e. a List). This depends on the implementation of unmarshal. The
 * canConvert method defines which type of objects are converted.
 *
 * @param mapper Xstream mapper
 */
class ScalaSeqConverter(mapper: Mapper) extends AbstractCollectionConverter(mapper) {

  @Override
  def canConvert(clazz: Class[_]): Boolean = {
    // Only Seq types are claimed; Sets and Maps go to other converters even though marshal would
    // accept any Iterable.
    classOf[Seq[_]].isAssignableFrom(clazz)
  }

  @Override
  def marshal(source: scala.Any, writer: HierarchicalStreamWriter, context: MarshallingContext) = {
    val items = source.asInstanceOf[Iterable[_]]
    // Elements are written in iteration order, each as its own child element.
    for(item <- items) {
      writeItem(item, context, writer)
    }
  }

  @Override
  def unmarshal(reader: HierarchicalStreamReader, context: UnmarshallingContext): Object = {
    // Whatever Seq type was written, the result is an immutable List, e.g. a Vector field comes
    // back as a List. No children gives an empty List.
    val list = ListBuffer[Any]()
    while(reader.hasMoreChildren) {
      // Every moveDown must be matched by moveUp, or the next sibling is read from the wrong
      // level.
      reader.moveDown()
      // The buffer is passed as parent so references inside items can resolve.
      val item = readItem(reader, context, list)
      list += item
      reader.moveUp()
    }
    list.toList
  }
}
