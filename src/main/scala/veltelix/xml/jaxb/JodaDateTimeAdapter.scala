package veltelix.xml.jaxb

import javax.xml.bind.annotation.adapters.XmlAdapter

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormatter

/**
 * 通过此 class 实现 JAXB 序列化中对 joda.time.DateTime 的转换
 */
class JodaDateTimeAdapter(formatter: DateTimeFormatter) extends XmlAdapter[String, DateTime] {

  def unmarshal(v: String): DateTime = {
    DateTime.parse(v, formatter)
  }

  def marshal(v: DateTime): String = {
    v.toString(formatter)
  }

}

/**
 * The no-argument constructor lets JAXB create this adapter from an annotation.
 */
class ISODateTimeAdapter extends JodaDateTimeAdapter(veltelix.joda.DateTimeHelper.dateOptionalTimeISOFormatter)
