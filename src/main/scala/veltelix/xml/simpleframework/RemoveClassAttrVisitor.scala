/*
 * Leaves reading unchanged and, on each write, removes the "class" attribute from the output node
 * being written.
 */
package veltelix.xml.simpleframework

import org.simpleframework.xml.strategy.{Type, Visitor}
import org.simpleframework.xml.stream.{InputNode, OutputNode, NodeMap}

class RemoveClassAttrVisitor() extends Visitor {

  override def read(`type`: Type, node: NodeMap[InputNode]) {
    // nothing to do
  }

  override def write(typ: Type, node: NodeMap[OutputNode]) {
    val outNode = node.getNode
    outNode.getAttributes.remove("class")
  }
}
