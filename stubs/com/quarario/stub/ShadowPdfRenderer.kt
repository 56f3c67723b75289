// STAND-IN: Robolectric ships no PDF renderer (android.graphics.pdf.PdfRenderer needs PDFium from
// the device), so it cannot open a document here. This shadow stands in for opening only: it reads
// the page count from the file's page tree (`/Type /Pages … /Count n`, as ShadowPdfDocument writes
// it) and renders nothing. Tests that export a PDF the app validates name it in
// @Config(shadows = [ShadowPdfRenderer::class]).
package com.quarario.stub

import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.io.FileInputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(PdfRenderer::class)
class ShadowPdfRenderer {
    private var pageCount = 0

    @Implementation
    protected fun __constructor__(input: ParcelFileDescriptor) {
        // The stream is left open: the descriptor belongs to the caller, who closes it.
        val text = FileInputStream(input.fileDescriptor).readBytes().toString(Charsets.ISO_8859_1)
        pageCount = Regex("""/Type /Pages .*?/Count (\d+)""").find(text)?.groupValues?.get(1)?.toInt() ?: 0
    }

    @Implementation
    protected fun getPageCount(): Int = pageCount

    @Implementation
    protected fun close() = Unit
}
