package veltelix.xml.jaxb

import javax.xml.bind.annotation.{XmlAccessType, XmlAccessorType}
import javax.xml.bind.annotation.adapters.XmlAdapter

import scala.collection.JavaConverters._

/**
 * Scala 生成辅助Adapter类，用于包装Scala Seq[_]类型
 *
 * NOTE: JAXB 目前不支持泛型类的接口、接口里的抽象类型反解(由于运行时类型擦除)；
 *       因此只能在所有能看到的用到 Seq，即使用时注解出所有的 XmlAdapter 子类
 *
 *       JavaListContainer 类型用于所有子类的统一处理
 * @tparam T Seq Elem 的接口，而非原始实现类
 * @tparam JListContainer JavaList 的容器类，用来处理类型
 */

abstract class AbstractSeqAdapter[T, JListContainer <: JavaListContainer[T]]
  extends XmlAdapter[JListContainer, Seq[T]] {

  // null 时生成空列表，防止 marshal null 出错
  override def marshal(v: scala.Seq[T]): JListContainer = if (v == null) create(new java.util.ArrayList[T]) else create(v.asJava)

  /**
   * The list from elem is handed back as a Scala Seq, so a marshal then unmarshal round trip keeps
   * element order.
   */
  override def unmarshal(v: JListContainer): scala.Seq[T] = v.elem.asScala

  /**
   * Each subclass supplies a concrete, non-generic container so JAXB can find the element type by
   * reflection.
   */
  def create(l: java.util.List[T]): JListContainer
}

// 注意：一定要是 class, 否则不能实例化。（trait 只能Mixin）
// 此外 List 可能为null，这会导致jaxb marshal 失败。
@XmlAccessorType(XmlAccessType.FIELD)
class JavaList[T](items: java.util.List[T]) extends JavaListContainer[T] {
  val elem: java.util.List[T] = items
  /**
   * JAXB needs this no-arg constructor to instantiate the class; elem stays null until JAXB fills
   * the field.
   */
  def this() = this(null) // JavaBean Like
}

// SeqAdapter 具体类名，使JAXB 可以通过反射找到
// NOTE: 需要使用 JavaList[T] 方式，否则使用Seq[T]的话JAXB会用默认方式解析 Seq[T]
class SeqAdapter[T] extends AbstractSeqAdapter[T, JavaList[T]] {
  def create(l: java.util.List[T]) = new JavaList[T](l)
}

class MySeqAdapter[T] extends XmlAdapter[java.util.List[T], Seq[T]]{
  /**
   * Unlike AbstractSeqAdapter, this has no null guard: a null Seq throws NullPointerException at
   * v.toList.
   */
  override def marshal(v: Seq[T]): java.util.List[T] = v.toList.asJava
  override def unmarshal(v: java.util.List[T]): Seq[T] = v.asScala
}
/**
 * Adapters read and write the list only through elem.
 */
trait JavaListContainer[T] {
  def elem: java.util.List[T]
}
