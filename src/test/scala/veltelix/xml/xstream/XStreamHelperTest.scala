/*
 * Checks XStreamHelper's writers in default, compact, pretty, any-driver and chosen-charset forms,
 * and its readers with a given stream or for a class. Note carries the alias annotation and an
 * untyped tags field, and Other is a class the readers must reject.
 */
package veltelix.xml.xstream

import java.nio.charset.StandardCharsets.ISO_8859_1

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.io.json.JsonHierarchicalStreamDriver
import com.thoughtworks.xstream.security.ForbiddenClassException
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

@XStreamAlias("note")
class Note(val title: String, val tags: AnyRef)

class Other

class XStreamHelperTest {

  private val note = new Note("é", new java.util.ArrayList[String])

  @Test def writesDefaultCompactPrettyAnyDriverAndCharset(): Unit = {
    assertEquals("<note>\n  <title>é</title>\n  <tags/>\n</note>", XStreamHelper.toXmlString(note))
    // Passing false keeps the class attribute on the untyped list, which the default form drops.
    assertTrue(XStreamHelper.toXmlString(note, false).contains("<tags class=\"list\"/>"))
    assertEquals("<note><title>é</title><tags/></note>", new String(XStreamHelper.toByteArrayCompact(note), "UTF-8"))
    assertEquals("<note>\n  <title>é</title>\n  <tags/>\n</note>", new String(XStreamHelper.toByteArrayPretty(note), "UTF-8"))
    assertTrue(XStreamHelper.toXmlString(note, new JsonHierarchicalStreamDriver).startsWith("{\"note\""))
    assertEquals("<note>\n  <title>é</title>\n  <tags/>\n</note>", new String(XStreamHelper.toByteArray(note, true, true, ISO_8859_1), ISO_8859_1))
  }

  @Test def readsWithAStreamOrForAClass(): Unit = {
    val stream = XStreamHelper.getOutputXStream()
    stream.allowTypes(Array[Class[_]](classOf[Note]))
    stream.processAnnotations(classOf[Note])
    assertEquals("é", XStreamHelper.fromByteArray[Note](stream, "<note><title>é</title></note>".getBytes(ISO_8859_1), ISO_8859_1).title)
    // Reading for a class skips the unknown junk element instead of failing.
    assertEquals("é", XStreamHelper.fromString("<note><junk/><title>é</title></note>", classOf[Note]).title)
    val forbidden = "<note><tags class='veltelix.xml.xstream.Other'/></note>"
    // Naming Other in a class attribute must fail, since that type is not allowed to be read.
    assertThrows(classOf[ForbiddenClassException], () => XStreamHelper.fromString(forbidden, classOf[Note]))
  }
}
