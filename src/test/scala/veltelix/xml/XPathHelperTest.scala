/*
 * Checks that selectSingleNode matches element names in any case, returns the first match in
 * document order, and yields null when none matches.
 */
package veltelix.xml

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.w3c.dom.Element

class XPathHelperTest {

  @Test def findsFirstElementInAnyCaseOrNull(): Unit = {
    val doc = DocHelper.fromString("<shop><Item id='1'/><box><ITEM id='2'/></box></shop>")
    assertEquals("1", XPathHelper.selectSingleNode[Element](doc, "iTeM").getAttribute("id"))
    assertNull(XPathHelper.selectSingleNode[Element](doc, "price"))
  }
}
