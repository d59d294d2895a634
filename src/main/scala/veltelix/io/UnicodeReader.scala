package veltelix.io

import java.io.{InputStream, InputStreamReader, PushbackInputStream, Reader}
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets.{UTF_16BE, UTF_16LE, UTF_8}

/**
 * A byte order mark at the start of in (UTF-8, UTF-16 BE or LE) is skipped and names the charset
 * that decodes the rest; with no mark, charset decodes.
 */
class UnicodeReader(in: InputStream, charset: Charset) extends Reader {

  private val reader = {
    val stream = new PushbackInputStream(in, 3)
    val head = new Array[Byte](3)
    val n = stream.readNBytes(head, 0, 3)
    def starts(bytes: Int*) = n >= bytes.length && bytes.indices.forall(i => head(i) == bytes(i).toByte)
    val (cs, bom) =
      if (starts(0xEF, 0xBB, 0xBF)) (UTF_8, 3)
      else if (starts(0xFE, 0xFF)) (UTF_16BE, 2)
      else if (starts(0xFF, 0xFE)) (UTF_16LE, 2)
      else (charset, 0)
    // Bytes read past the mark go back, so the decoder sees them.
    stream.unread(head, bom, n - bom)
    new InputStreamReader(stream, cs)
  }

  override def read(cbuf: Array[Char], off: Int, len: Int): Int = reader.read(cbuf, off, len)

  override def close(): Unit = reader.close()
}
