/*
 * Checks ScalaBigDecimalConverter and RemoveClassAttrVisitor with Simple XML's Persister. The
 * registry binds the converter to Scala BigDecimal, and the visitor strategy wraps the registry
 * strategy so that class attributes are dropped on write.
 */
package veltelix.xml.simpleframework

import java.io.StringWriter

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.simpleframework.xml.{Element, Root}
import org.simpleframework.xml.convert.{Registry, RegistryStrategy}
import org.simpleframework.xml.core.Persister
import org.simpleframework.xml.strategy.VisitorStrategy

@Root(name = "price")
class Price {
  @Element var amount: BigDecimal = _
  /**
   * Typed AnyRef, so the runtime class would be recorded; the expected output shows no class
   * attribute.
   */
  @Element(required = false) var label: AnyRef = _
}

class SimpleFrameworkTest {

  private val persister = {
    val registry = new Registry
    registry.bind(classOf[BigDecimal], new ScalaBigDecimalConverter)
    new Persister(new VisitorStrategy(new RemoveClassAttrVisitor, new RegistryStrategy(registry)))
  }

  @Test def writesWithoutClassAttributeAndReadsDecimal(): Unit = {
    val price = new Price
    price.amount = BigDecimal("1.50")
    price.label = "a"
    val out = new StringWriter
    persister.write(price, out)
    assertEquals("<price>\n   <amount>1.50</amount>\n   <label>a</label>\n</price>", out.toString)
    assertEquals(BigDecimal("1.50"), persister.read(classOf[Price], "<price><amount>1.50</amount></price>").amount)
    // Text that is not a number must surface as NumberFormatException.
    assertThrows(classOf[NumberFormatException], () => persister.read(classOf[Price], "<price><amount>x</amount></price>"))
  }
}
