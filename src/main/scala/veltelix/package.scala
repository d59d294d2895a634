/**
 * `import veltelix.CloseableOps` brings `using` onto any Closeable.
 */
package object veltelix {

  implicit class CloseableOps[R <: java.io.Closeable](val resource: R) extends AnyVal {
    /**
     * Runs f on the resource and returns its result; the resource is closed afterwards, also when
     * f throws.
     */
    def using[B](f: R => B): B = try f(resource) finally resource.close()
  }
}
