/*
 * None marshals as the given default, and a null value unmarshals to None.
 */
package veltelix.xml.jaxb

import javax.xml.bind.annotation.adapters.XmlAdapter

class OptionAdapter[T](default: T) extends XmlAdapter[T, Option[T]] {

  def marshal(v: Option[T]): T = v getOrElse default

  def unmarshal(v: T): Option[T] = Option(v)

}
