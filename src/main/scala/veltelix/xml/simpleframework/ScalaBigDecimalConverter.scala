/*
 * Converts Scala BigDecimal values to and from Simple XML node text, reading via BigDecimal's
 * string constructor and writing toString.
 */
package veltelix.xml.simpleframework

import org.simpleframework.xml.convert.Converter
import org.simpleframework.xml.stream.{InputNode, OutputNode}

class ScalaBigDecimalConverter() extends Converter[BigDecimal] {

  override def read(node: InputNode): BigDecimal = BigDecimal(node.getValue)

  override def write(node: OutputNode, value: BigDecimal) {
    node.setValue(value.toString())
  }
}
