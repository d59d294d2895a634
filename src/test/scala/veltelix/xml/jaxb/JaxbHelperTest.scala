/*
 * Exercises JaxbHelper's marshalling and unmarshalling through strings and byte arrays, its
 * charset handling, its refusal to read external entities and its switch to MOXy. Item is the
 * fixture: a root element bound by field, whose Joda DateTime, Scala BigDecimal, Option and Seq
 * fields each pass through an adapter.
 */
package veltelix.xml.jaxb

import java.io.File
import java.nio.charset.StandardCharsets.{ISO_8859_1, UTF_8}
import java.nio.file.Files
import javax.xml.bind.JAXBContext
import javax.xml.bind.annotation.{XmlAccessType, XmlAccessorType, XmlRootElement}
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter

import org.joda.time.{DateTime, DateTimeZone, LocalDate}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

/**
 * Field access makes JAXB bind the vars directly, so each adapter annotation applies to its own
 * field.
 */
@XmlRootElement(name = "item")
@XmlAccessorType(XmlAccessType.FIELD)
class Item {
  var name: String = _
  @XmlJavaTypeAdapter(classOf[ISODateTimeAdapter]) var at: DateTime = _
  @XmlJavaTypeAdapter(classOf[ScalaBigDecimalAdapter]) var price: BigDecimal = _
  /**
   * Starts as None, so a fresh item is written as <note>none</note> and reads back as
   * Some("none").
   */
  @XmlJavaTypeAdapter(classOf[NoteAdapter]) var note: Option[String] = None
  @XmlJavaTypeAdapter(classOf[SeqAdapter[_]]) var tags: Seq[String] = _
}

class NoteAdapter extends OptionAdapter[String]("none")

class JaxbHelperTest {

  private def item(name: String) = { val i = new Item; i.name = name; i }

  @Test def marshalsToStringAndBytes(): Unit = {
    val pretty = JaxbHelper.toXmlString(item("é"))
    assertTrue(pretty.contains("encoding=\"UTF-8\"") && pretty.contains("\n    <name>é</name>"))
    val marshaller = JaxbHelper.getMarshaller(Seq(classOf[Item]), false, ISO_8859_1)
    val bytes = JaxbHelper.toByteArray(marshaller, item("é"), ISO_8859_1)
    // With formatting off the output has no line breaks, and the null tags field still appears as
    // an empty element.
    assertTrue(new String(bytes, ISO_8859_1).endsWith("?><item><name>é</name><note>none</note><tags/></item>"))
    // A marshaller built beforehand must give the same text as the overload that builds one from
    // the flag and charset.
    assertEquals(JaxbHelper.toXmlString(marshaller, item("b"), ISO_8859_1), JaxbHelper.toXmlString(item("b"), false, ISO_8859_1))
  }

  @Test def unmarshalsFromStringAndBytes(): Unit = {
    val xml = "<item><name>é</name></item>"
    assertEquals("é", JaxbHelper.fromString[Item](xml, Seq(classOf[Item])).name)
    val unmarshaller = JaxbHelper.getUnmarshaller(Seq(classOf[Item]))
    assertEquals("é", JaxbHelper.fromByteArray[Item](unmarshaller, xml.getBytes(ISO_8859_1), ISO_8859_1).name)
  }

  @Test def externalEntityIsNotRead(): Unit = {
    val secret = File.createTempFile("secret", ".txt")
    Files.write(secret.toPath, "SECRET".getBytes(UTF_8))
    val xml = s"<!DOCTYPE item [<!ENTITY e SYSTEM '${secret.toURI}'>]><item><name>&e;</name></item>"
    val name = JaxbHelper.fromString[Item](xml, Seq(classOf[Item])).name
    assertTrue(name == null || !name.contains("SECRET"))
    secret.delete()
  }

  @Test def initMOXySwitchesLaterContexts(): Unit = {
    try {
      JaxbHelper.initMOXy()
      assertTrue(JaxbHelper.getMarshaller(Seq(classOf[Item]), true, UTF_8).getClass.getName.startsWith("org.eclipse.persistence"))
    } finally System.clearProperty(JAXBContext.JAXB_CONTEXT_FACTORY)
    assertFalse(JaxbHelper.getMarshaller(Seq(classOf[Item]), true, UTF_8).getClass.getName.startsWith("org.eclipse.persistence"))
  }

  @Test def adaptersRoundTripScalaAndJodaFields(): Unit = {
    val in = item("a")
    in.at = new DateTime(2024, 1, 2, 3, 4, 5, 6, DateTimeZone.UTC)
    in.price = BigDecimal("1.50")
    in.tags = Seq("x", "y")
    val xml = JaxbHelper.toXmlString(in)
    // Expects the instant printed in UTC with milliseconds, and the decimal with its scale kept as
    // 1.50.
    assertTrue(xml.contains("<at>2024-01-02T03:04:05.006Z</at>") && xml.contains("<price>1.50</price>"))
    val out = JaxbHelper.fromString[Item](xml, Seq(classOf[Item]))
    assertEquals(in.at.getMillis, out.at.getMillis)
    assertEquals((BigDecimal("1.50"), Some("none"), Seq("x", "y")), (out.price, out.note, out.tags))
    // A bare date with no time is accepted and keeps its calendar day.
    assertEquals(new LocalDate(2024, 1, 2), new ISODateTimeAdapter().unmarshal("2024-01-02").toLocalDate)
    // MySeqAdapter must round-trip a Seq through marshal and then unmarshal.
    val mine = new MySeqAdapter[String]
    assertEquals(Seq("x", "y"), mine.unmarshal(mine.marshal(Seq("x", "y"))))
  }
}
