// STAND-IN: Robolectric ships no native PDF backend, so android.graphics.pdf.PdfDocument cannot
// make a document here (its native handle stays 0). This shadow replaces only the native half:
// each page keeps the text its canvas drew (Robolectric's legacy canvas records it) and writeTo
// emits a plain PDF 1.4 file with that text at the same places, in Helvetica. Shapes and images
// are not written. Tests that export a PDF name it in @Config(shadows = [ShadowPdfDocument::class]).
package com.quarario.stub

import android.graphics.Canvas
import android.graphics.pdf.PdfDocument
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLegacyCanvas
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

@Implements(PdfDocument::class)
class ShadowPdfDocument {
    @RealObject
    private lateinit var realDocument: PdfDocument

    /** One finished page: its size and the text lines drawn on it (x, y from the top, size, text). */
    private class PageText(val width: Int, val height: Int, val lines: List<Triple<Pair<Float, Float>, Float, String>>)

    private val pages = mutableListOf<PageText>()

    @Implementation
    protected fun nativeCreateDocument(): Long = 1L

    @Implementation
    protected fun finishPage(page: PdfDocument.Page) {
        val canvas = Shadow.extract<ShadowLegacyCanvas>(page.canvas)
        val lines = (0 until canvas.textHistoryCount).map { index ->
            val event = canvas.getDrawnTextEvent(index)
            Triple(event.x to event.y, event.paint.textSize, event.text)
        }
        pages += PageText(page.info.pageWidth, page.info.pageHeight, lines)
        reflector(PdfDocumentReflector::class.java, realDocument).finishPage(page)
    }

    @Implementation
    protected fun nativeFinishPage(document: Long) = Unit

    @Implementation
    protected fun nativeClose(document: Long) = Unit

    @Implementation
    protected fun nativeWriteTo(document: Long, out: OutputStream, chunk: ByteArray) {
        // Objects: 1 catalog, 2 page tree, 3 font, then a page and its content stream per page.
        val objects = mutableListOf("<< /Type /Catalog /Pages 2 0 R >>", "", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>")
        val kids = pages.map { page ->
            val content = page.lines.joinToString("\n") { (at, size, text) ->
                val escaped = text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
                "BT /F1 $size Tf ${at.first} ${page.height - at.second} Td ($escaped) Tj ET"
            }
            objects += "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 ${page.width} ${page.height}] " +
                "/Resources << /Font << /F1 3 0 R >> >> /Contents ${objects.size + 2} 0 R >>"
            objects += "<< /Length ${content.toByteArray(Charsets.ISO_8859_1).size} >>\nstream\n$content\nendstream"
            "${objects.size - 1} 0 R"
        }
        objects[1] = "<< /Type /Pages /Kids [${kids.joinToString(" ")}] /Count ${pages.size} >>"
        val bytes = ByteArrayOutputStream()
        fun write(text: String) = bytes.write(text.toByteArray(Charsets.ISO_8859_1))
        write("%PDF-1.4\n")
        val offsets = objects.mapIndexed { index, body -> bytes.size().also { write("${index + 1} 0 obj\n$body\nendobj\n") } }
        val xref = bytes.size()
        write("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { write("%010d 00000 n \n".format(it)) }
        write("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        out.write(bytes.toByteArray())
    }

    companion object {
        @JvmStatic
        @Implementation
        protected fun nativeStartPage(document: Long, width: Int, height: Int, left: Int, top: Int, right: Int, bottom: Int): Long =
            // A raster canvas handle as Canvas() makes one, so the page canvas records and releases like any other.
            ReflectionHelpers.callStaticMethod(Canvas::class.java, "nInitRaster", ClassParameter.from(Long::class.javaPrimitiveType, 0L))
    }

    @ForType(PdfDocument::class)
    private interface PdfDocumentReflector {
        @Direct
        fun finishPage(page: PdfDocument.Page)
    }
}
