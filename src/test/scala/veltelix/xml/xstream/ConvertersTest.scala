/*
 * Round-trips a Paint through an XStream carrying the enum, Joda DateTime, Scala BigDecimal and
 * Scala Seq converters. stream builds it with a chosen enum converter, and roundTrip writes bytes
 * and reads them back, returning the UTF-8 text and the object.
 */
package veltelix.xml.xstream

import com.thoughtworks.xstream.XStream
import com.thoughtworks.xstream.converters.Converter
import org.joda.time.{DateTime, DateTimeZone}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

/**
 * Only ids 1 and 2 are declared; any other id is created on demand.
 */
object Color extends veltelix.util.Enum {
  val Red = Value(1, "Red")
  val Green = Value(2, "Green")
}

class Paint(val color: Color.Value, val at: DateTime, val price: BigDecimal, val items: Seq[Any])

class ConvertersTest {

  private val paint = new Paint(Color.Green, new DateTime(2024, 1, 2, 3, 4, 5, 6, DateTimeZone.forOffsetHours(2)), BigDecimal("1.50"), Vector("a", 1))

  private def stream(enumConverter: Converter) = {
    val xs = XStreamHelper.getOutputXStream()
    xs.alias("paint", classOf[Paint])
    // Paint is allowed explicitly so that reading it back passes XStream's type permissions.
    xs.allowTypes(Array[Class[_]](classOf[Paint]))
    xs.registerConverter(enumConverter)
    xs.registerConverter(new JodaDateTimeConverter: Converter)
    xs.registerConverter(new ScalaBigDecimalConverter: Converter)
    xs.registerConverter(new ScalaSeqConverter(xs.getMapper))
    xs
  }

  private def roundTrip(xs: XStream) = {
    val xml = XStreamHelper.toByteArray(xs, paint)
    (new String(xml, "UTF-8"), XStreamHelper.fromByteArray[Paint](xs, xml))
  }

  @Test def enumValuesByIdAndByName(): Unit = {
    val (byId, back) = roundTrip(stream(new EnumValueIdConverter(Color)))
    assertTrue(byId.contains("<color>2</color>"))
    assertSame(Color.Green, back.color)
    // Id 7 has no declared value, so fromString creates one, and getOrCreate then returns that
    // same instance.
    val created = new EnumValueIdConverter(Color).fromString("7")
    assertEquals(7, created.asInstanceOf[Color.Value].id)
    assertSame(created, Color.getOrCreate(7))
    val (byName, again) = roundTrip(stream(new EnumValueNameConverter(Color)))
    assertTrue(byName.contains("<color>Green</color>"))
    assertSame(Color.Green, again.color)
    // Name lookup creates nothing: an unknown name throws.
    assertThrows(classOf[NoSuchElementException], () => new EnumValueNameConverter(Color).fromString("Blue"))
  }

  @Test def jodaDateTimeKeepsOffsetAndDecimalKeepsScale(): Unit = {
    val (xml, back) = roundTrip(stream(new EnumValueIdConverter(Color)))
    // The +02:00 offset is written and kept, so the DateTime read back equals the original, zone
    // included.
    assertTrue(xml.contains("<at>2024-01-02T03:04:05.006+02:00</at>") && xml.contains("<price>1.50</price>"))
    assertEquals(paint.at, back.at)
    assertEquals(2, back.price.scale)
    assertThrows(classOf[NumberFormatException], () => new ScalaBigDecimalConverter().fromString("1,5"))
  }

  @Test def seqsReadBackAsListOrWriteAnyType(): Unit = {
    val (_, back) = roundTrip(stream(new EnumValueIdConverter(Color)))
    // A Vector is written but read back as a List holding its mixed string and int elements.
    assertEquals(List("a", 1), back.items)
    assertTrue(back.items.isInstanceOf[List[_]])
    val xs = stream(new EnumValueIdConverter(Color))
    // Registered after ScalaSeqConverter, so XStream tries it first; it writes each element as
    // anyType with an xsi:type.
    xs.registerConverter(new ScalaSeqAnyTypeConverter(xs.getMapper))
    val xml = XStreamHelper.toXmlString(xs, paint)
    assertTrue(xml.contains("<anyType xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xsi:type=\"xsd:int\">1</anyType>"))
    assertTrue(xml.contains("xsi:type=\"xsd:string\">a</anyType>"))
  }
}
