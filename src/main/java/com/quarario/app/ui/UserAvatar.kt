/*
 * Draws a circular avatar that shows a stored profile photo or, failing that, up to two initials,
 * and turns a picked image URI into a Base64 string kept under a character budget. On the encode
 * path, the URI is decoded with BitmapFactory using power-of-two subsampling, or with ImageDecoder
 * on API 28+ if that returns null, and the result is scaled so its longer edge fits maxEdgePx.
 * encodeBitmapToBase64WithBudget then compresses as PNG or down a JPEG quality ladder, shrinking
 * the bitmap between passes until the text fits. On the display path, data-URL prefixes,
 * whitespace, the URL-safe alphabet and missing padding are normalized before decoding. Each
 * function recycles only the intermediate bitmaps it created, never the one it was handed.
 */
package com.quarario.app.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.os.Build
import android.util.Base64
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.quarario.app.R
import com.quarario.app.ui.theme.CybertrenTheme
import java.io.ByteArrayOutputStream
import java.util.Locale
import kotlin.math.max

@Composable
internal fun UserAvatarBadge(
    displayName: String,
    photoBase64: String?,
    modifier: Modifier = Modifier,
    size: Dp = 40.dp
) {
    // Keyed remembers rerun the Base64 decode and the initials split only when their inputs
    // change, not on every recomposition; an absent or undecodable photo yields null here.
    val avatarBitmap = remember(photoBase64) { decodeProfilePhotoBitmap(photoBase64) }
    val initials = remember(displayName) { buildAvatarInitials(displayName) }

    Box(
        modifier = modifier
            .size(size)
            .clip(CircleShape)
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .border(
                1.dp,
                MaterialTheme.colorScheme.outline.copy(alpha = 0.2f),
                CircleShape
            ),
        contentAlignment = Alignment.Center
    ) {
        // A null bitmap from a blank or corrupt photo string falls back to the initials text.
        if (avatarBitmap != null) {
            Image(
                bitmap = avatarBitmap,
                contentDescription = stringResource(
                    R.string.avatar_photo_content_description,
                    displayName.trim()
                ),
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        } else {
            Text(
                text = initials,
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * Returns null when neither decoder can read the URI or the budget can't be met. The finally block
 * recycles the decoded bitmap once encoding is done; the returned string holds no reference to it.
 */
internal fun encodeProfilePhotoToBase64(
    context: android.content.Context,
    uri: android.net.Uri,
    maxEdgePx: Int = 192,
    maxEncodedChars: Int = 200_000,
    preserveTransparency: Boolean = false
): String? {
    val decodedBitmap = decodeProfileBitmapFromUri(context, uri, maxEdgePx) ?: return null
    return try {
        encodeBitmapToBase64WithBudget(
            sourceBitmap = decodedBitmap,
            maxEncodedChars = maxEncodedChars,
            preserveTransparency = preserveTransparency
        )
    } finally {
        decodedBitmap.recycle()
    }
}

private fun decodeProfileBitmapFromUri(
    context: android.content.Context,
    uri: android.net.Uri,
    maxEdgePx: Int
): Bitmap? {
    // ImageDecoder is consulted only when the BitmapFactory path returns null.
    val fromBitmapFactory = decodeBitmapWithBitmapFactory(context, uri, maxEdgePx)
    if (fromBitmapFactory != null) return fromBitmapFactory
    return decodeBitmapWithImageDecoder(context, uri, maxEdgePx)
}

private fun decodeBitmapWithBitmapFactory(
    context: android.content.Context,
    uri: android.net.Uri,
    maxEdgePx: Int
): Bitmap? {
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    // A bounds-only decode always yields null; only the filled-in dimensions matter.
    val boundsReadOk = runCatching {
        context.contentResolver.openInputStream(uri)?.use { input ->
            BitmapFactory.decodeStream(input, null, bounds)
        }
    }.isSuccess
    if (!boundsReadOk) return null
    if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null

    val sampleSize = calculateInSampleSize(bounds.outWidth, bounds.outHeight, maxEdgePx)
    val decodeOptions = BitmapFactory.Options().apply {
        inSampleSize = sampleSize
        inPreferredConfig = Bitmap.Config.ARGB_8888
    }
    // A second stream is opened because the bounds pass consumed the first.
    val sampledBitmap = runCatching {
        context.contentResolver.openInputStream(uri)?.use { input ->
            BitmapFactory.decodeStream(input, null, decodeOptions)
        }
    }.getOrNull() ?: return null
    val resizedBitmap = resizeBitmap(sampledBitmap, maxEdgePx)
    // resizeBitmap returns the same instance when no scaling was needed, so only a distinct
    // intermediate is recycled.
    if (resizedBitmap != sampledBitmap) {
        sampledBitmap.recycle()
    }
    return resizedBitmap
}

@Suppress("DEPRECATION")
private fun decodeBitmapWithImageDecoder(
    context: android.content.Context,
    uri: android.net.Uri,
    maxEdgePx: Int
): Bitmap? {
    // ImageDecoder exists only from API 28, so older devices get null here.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return null
    val source = runCatching {
        ImageDecoder.createSource(context.contentResolver, uri)
    }.getOrNull() ?: return null

    val decodedBitmap = runCatching {
        ImageDecoder.decodeBitmap(source) { decoder, info, _ ->
            val width = info.size.width
            val height = info.size.height
            if (width > 0 && height > 0) {
                // Integer division gives a rough sample, e.g. 1000 / 192 = 5; images smaller than
                // maxEdgePx give 0, which is raised to 1.
                val suggestedSampleSize = max(width, height) / maxEdgePx
                decoder.setTargetSampleSize(suggestedSampleSize.coerceAtLeast(1))
            }
            // The software allocator yields an ordinary pixel-backed bitmap rather than a hardware
            // one.
            decoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
            decoder.isMutableRequired = false
        }
    }.getOrNull() ?: return null
    val resizedBitmap = resizeBitmap(decodedBitmap, maxEdgePx)
    if (resizedBitmap != decodedBitmap) {
        decodedBitmap.recycle()
    }
    return resizedBitmap
}

/**
 * Returns the first encoding whose length is within maxEncodedChars. With the defaults, a
 * 192-pixel edge is tried, then 149, 116, 90 and 70, each about 0.78 of the last.
 * ownsWorkingBitmap marks whether workingBitmap was created here, so sourceBitmap itself is never
 * recycled.
 */
internal fun encodeBitmapToBase64WithBudget(
    sourceBitmap: Bitmap,
    maxEncodedChars: Int,
    preserveTransparency: Boolean,
    minimumEdgePx: Int = 56,
    maxResizePasses: Int = 5
): String? {
    var workingBitmap = sourceBitmap
    var ownsWorkingBitmap = false

    return try {
        ByteArrayOutputStream().use { output ->
            repeat(maxResizePasses) {
                if (preserveTransparency) {
                    // Without the reset, each attempt's bytes would be appended to the previous
                    // attempt's output.
                    output.reset()
                    val compressedPng = workingBitmap.compress(
                        Bitmap.CompressFormat.PNG,
                        100,
                        output
                    )
                    // A failed PNG compress aborts the whole encode, while a failed JPEG compress
                    // below only ends that quality ladder.
                    if (!compressedPng) return null
                    val encodedPng = Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP).trim()
                    if (encodedPng.length <= maxEncodedChars) return encodedPng
                } else {
                    // Each size gets up to eight JPEG attempts, from highest to lowest quality,
                    // before the bitmap is shrunk.
                    val jpegQualities = listOf(86, 78, 70, 62, 54, 46, 38, 30)
                    for (quality in jpegQualities) {
                        output.reset()
                        val compressedJpeg = workingBitmap.compress(
                            Bitmap.CompressFormat.JPEG,
                            quality,
                            output
                        )
                        if (!compressedJpeg) break
                        val encodedJpeg = Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP).trim()
                        if (encodedJpeg.length <= maxEncodedChars) return encodedJpeg
                    }
                }

                val currentMaxEdge = max(workingBitmap.width, workingBitmap.height)
                // Stops once the edge is already at the floor, or when shrinking would not make it
                // smaller.
                if (currentMaxEdge <= minimumEdgePx) return null
                val nextMaxEdge = (currentMaxEdge * 0.78f).toInt().coerceAtLeast(minimumEdgePx)
                if (nextMaxEdge >= currentMaxEdge) return null
                val resizedBitmap = resizeBitmap(workingBitmap, nextMaxEdge)
                if (resizedBitmap == workingBitmap) return null

                if (ownsWorkingBitmap) {
                    workingBitmap.recycle()
                }
                // An instance returned by resizeBitmap differs from sourceBitmap after any real
                // resize, so it is owned and must be recycled later.
                ownsWorkingBitmap = resizedBitmap != sourceBitmap
                workingBitmap = resizedBitmap
            }
            // All passes were used without fitting the budget.
            null
        }
    } finally {
        // The returns inside the inlined repeat and use blocks still pass through this finally, so
        // the last owned bitmap is recycled on every exit.
        if (ownsWorkingBitmap) {
            workingBitmap.recycle()
        }
    }
}

internal fun decodeProfilePhotoBitmap(photoBase64: String?): ImageBitmap? {
    val normalizedBase64 = normalizePhotoBase64(photoBase64)
    if (normalizedBase64.isBlank()) return null

    val bytes = decodePhotoBase64Bytes(normalizedBase64) ?: return null
    // BitmapFactory returns null for bytes that are not a decodable image, giving no avatar
    // bitmap.
    return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()
}

private fun normalizePhotoBase64(rawValue: String?): String {
    val value = rawValue?.trim().orEmpty()
    if (value.isBlank()) return ""

    // Drops a data-URL header up to "base64,"; without that marker, the whole value is kept.
    val withoutDataUrlPrefix = value.substringAfter("base64,", value)
    val withoutWhitespace = withoutDataUrlPrefix.replace(Regex("\\s+"), "")
    // Maps the URL-safe alphabet onto the standard one so the padded Base64.DEFAULT decode can
    // read it.
    return withoutWhitespace
        .replace('-', '+')
        .replace('_', '/')
}

private fun decodePhotoBase64Bytes(rawBase64: String): ByteArray? {
    val paddedBase64 = normalizeBase64Padding(rawBase64)
    // The padded standard decode is tried first, then a URL-safe decode of the unpadded input if
    // it throws.
    return runCatching {
        Base64.decode(paddedBase64, Base64.DEFAULT)
    }.getOrElse {
        runCatching {
            Base64.decode(rawBase64, Base64.URL_SAFE or Base64.NO_WRAP)
        }.getOrNull()
    }
}

private fun normalizeBase64Padding(rawBase64: String): String {
    // For example, a 10-character input has remainder 2 and gets "==" appended.
    val modulo = rawBase64.length % 4
    if (modulo == 0) return rawBase64
    return rawBase64 + "=".repeat(4 - modulo)
}

/**
 * Halves until both edges are at most twice maxEdge, leaving the final resize to finish the job.
 * For example, 4000×3000 with maxEdge 192 passes through sizes 2, 4 and 8 and stops at 16, giving
 * about 250×187.
 */
private fun calculateInSampleSize(width: Int, height: Int, maxEdge: Int): Int {
    if (width <= maxEdge && height <= maxEdge) return 1
    var sampleSize = 1
    var currentWidth = width
    var currentHeight = height

    while (currentWidth > maxEdge * 2 || currentHeight > maxEdge * 2) {
        sampleSize *= 2
        currentWidth = width / sampleSize
        currentHeight = height / sampleSize
    }

    return max(1, sampleSize)
}

/**
 * Returns the same instance when it already fits, which callers detect by reference. For example,
 * 300×200 with maxEdge 192 scales by 0.64 to 192×128.
 */
private fun resizeBitmap(source: Bitmap, maxEdge: Int): Bitmap {
    val currentMax = max(source.width, source.height)
    if (currentMax <= maxEdge) return source

    val scale = maxEdge.toFloat() / currentMax.toFloat()
    val targetWidth = (source.width * scale).toInt().coerceAtLeast(1)
    val targetHeight = (source.height * scale).toInt().coerceAtLeast(1)
    return Bitmap.createScaledBitmap(source, targetWidth, targetHeight, true)
}

/**
 * "alex example smith" gives "AE", "alex" gives "A", and a blank name gives "U". Locale.ROOT keeps
 * uppercasing independent of the device locale.
 */
private fun buildAvatarInitials(displayNameRaw: String): String {
    val displayName = displayNameRaw.trim()
    if (displayName.isBlank()) return "U"

    val parts = displayName.split(Regex("\\s+"))
        .filter { it.isNotBlank() }
        .take(2)
    if (parts.isEmpty()) return "U"

    return parts.joinToString(separator = "") { token ->
        token.first().uppercase(Locale.ROOT)
    }
}

@Preview(showBackground = true)
@Composable
private fun UserAvatarBadgePreview() {
    CybertrenTheme {
        // With no photo, the preview shows the initials "AE".
        UserAvatarBadge(displayName = "Alex Example", photoBase64 = null)
    }
}
