/*
 * Fixes UTF-8 as the shared charset, with its name as the encoding.
 */
package veltelix.util

import java.nio.charset.{Charset, StandardCharsets}

object Defaults {
  val DEFAULT_CHARSET: Charset = StandardCharsets.UTF_8
  val DEFAULT_ENCODING: String = DEFAULT_CHARSET.name()
}
