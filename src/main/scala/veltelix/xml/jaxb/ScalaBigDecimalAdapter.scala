/*
 * Marshal unwraps the underlying Java value, and unmarshal wraps it through Scala's implicit
 * conversion.
 */
package veltelix.xml.jaxb

import javax.xml.bind.annotation.adapters.XmlAdapter

class ScalaBigDecimalAdapter extends XmlAdapter[java.math.BigDecimal, BigDecimal]{
  def marshal(v: BigDecimal): java.math.BigDecimal = v.underlying
  def unmarshal(v: java.math.BigDecimal): BigDecimal = v
}
