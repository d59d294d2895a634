package veltelix.util

/**
 * An Enumeration whose values can also be found by name, or by an id that creates the value when
 * none is declared with it.
 */
abstract class Enum extends Enumeration {

  /**
   * The value with this id; where there is none, a new value with it, which later calls return too.
   */
  def getOrCreate(id: Int): Value = synchronized {
    values.find(_.id == id).getOrElse(Value(id))
  }

  /**
   * Throws NoSuchElementException for a name no value has.
   */
  def getByName(name: String): Value = withName(name)
}

object Enum {
  /**
   * In Enum#Value's implicit scope, so callers need only import Enum.
   */
  implicit class ValueName(val value: Enum#Value) extends AnyVal {
    // The name given at declaration, else the field's name.
    def name: String = value.toString
  }
}
