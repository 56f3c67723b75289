// STAND-IN: the device's image decoder, for the one thing Robolectric's (legacy) BitmapFactory
// leaves out: decodeFile reads an image's size but not its type, so BitmapFactory.Options'
// outMimeType stays null. This shadow hands decodeFile to Robolectric's decoding and names the type
// from the file's signature (PNG or JPEG); the other BitmapFactory methods run unshadowed. Tests
// whose code checks the type of an image it wrote name it in
// @Config(shadows = [ShadowImageFormatBitmapFactory::class]).
package com.quarario.stub

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@Implements(BitmapFactory::class)
class ShadowImageFormatBitmapFactory {
    companion object {
        @JvmStatic
        @Implementation
        protected fun decodeFile(pathName: String?, options: BitmapFactory.Options?): Bitmap? {
            val bitmap = ReflectionHelpers.callStaticMethod<Bitmap?>(
                ShadowBitmapFactory::class.java, "decodeFile",
                ClassParameter.from(String::class.java, pathName), ClassParameter.from(BitmapFactory.Options::class.java, options)
            )
            if (options != null && options.outWidth > 0 && pathName != null) {
                val head = File(pathName).inputStream().use { it.readNBytes(4) }
                options.outMimeType = when {
                    head.size == 4 && head[1] == 'P'.code.toByte() && head[2] == 'N'.code.toByte() && head[3] == 'G'.code.toByte() -> "image/png"
                    head.size >= 2 && head[0] == 0xFF.toByte() && head[1] == 0xD8.toByte() -> "image/jpeg"
                    else -> options.outMimeType
                }
            }
            return bitmap
        }
    }
}
