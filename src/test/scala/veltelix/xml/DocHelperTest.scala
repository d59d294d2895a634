/*
 * Checks DocHelper's parsing from strings, bytes and files, its handling of byte order marks and
 * external entities, and its writing back to strings, bytes and files. Each test builds small XML
 * inline and compares text content, names or serialized output. Temporary files are created and
 * deleted inside the test.
 */
package veltelix.xml

import java.io.File
import java.nio.charset.StandardCharsets.{ISO_8859_1, UTF_16LE, UTF_8}
import java.nio.file.Files

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class DocHelperTest {

  @Test def parsesFromStringBytesAndFile(): Unit = {
    assertEquals("café", DocHelper.fromString("<r>café</r>").getDocumentElement.getTextContent)
    // In ISO-8859-1 'é' is a single byte, so reading it back as 'é' shows that the given charset
    // is applied.
    assertEquals("café", DocHelper.fromBytes("<r>café</r>".getBytes(ISO_8859_1), ISO_8859_1).getDocumentElement.getTextContent)
    val file = File.createTempFile("doc", ".xml")
    Files.write(file.toPath, "<r xmlns='urn:x'><a/></r>".getBytes(UTF_8))
    val root = DocHelper.fromFile(file.getPath).getDocumentElement
    // Expects a namespace-aware parse, where the default xmlns sets both the local name and the
    // namespace URI.
    assertEquals(("r", "urn:x"), (root.getLocalName, root.getNamespaceURI))
    file.delete()
  }

  @Test def byteOrderMarkIsSkippedAndNamesTheCharset(): Unit = {
    val utf8 = Array(0xEF, 0xBB, 0xBF).map(_.toByte) ++ "<r>é</r>".getBytes(UTF_8)
    assertEquals("é", DocHelper.fromBytes(utf8).getDocumentElement.getTextContent)
    val utf16 = Array(0xFF, 0xFE).map(_.toByte) ++ "<r>é</r>".getBytes(UTF_16LE)
    // The UTF-16LE mark must win over the ISO_8859_1 argument; decoding these bytes as Latin-1
    // would not give this text.
    assertEquals("é", DocHelper.fromBytes(utf16, ISO_8859_1).getDocumentElement.getTextContent)
  }

  @Test def externalEntityIsNotRead(): Unit = {
    val secret = File.createTempFile("secret", ".txt")
    Files.write(secret.toPath, "SECRET".getBytes(UTF_8))
    val xml = s"<!DOCTYPE r [<!ENTITY e SYSTEM '${secret.toURI}'>]><r>&e;</r>"
    // The text of the entity's file must not reach the element's content, whether the entity is
    // dropped or left empty.
    assertFalse(DocHelper.fromString(xml).getDocumentElement.getTextContent.contains("SECRET"))
    secret.delete()
  }

  @Test def writesStringBytesAndFile(): Unit = {
    val doc = DocHelper.fromString("<r><a>é</a></r>")
    val pretty = DocHelper.toString(doc)
    // Default output carries a declaration naming UTF-8 and is indented, which the line break
    // shows.
    assertTrue(pretty.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\""))
    assertTrue(pretty.contains("\n"))
    assertEquals("<r><a>é</a></r>", DocHelper.toString(doc, indent = false, omitXmlDec = true))
    val latin = DocHelper.toBytes(doc, encoding = "ISO-8859-1", omitXmlDec = true)
    assertEquals("<r><a>é</a></r>", new String(latin, ISO_8859_1))
    // toFile returns the file it wrote, which is read back to check the non-ASCII text.
    val file = DocHelper.toFile(doc, File.createTempFile("out", ".xml").getPath, indent = false)
    assertEquals("é", DocHelper.fromFile(file.getPath).getElementsByTagName("a").item(0).getTextContent)
    file.delete()
  }
}
