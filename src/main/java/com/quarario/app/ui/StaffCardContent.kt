/*
 * Body of a staff attendance card: one padded, full-width row holding an avatar, a column of
 * identity and time text, and a pill-shaped badge. The name, photo and username feed the avatar
 * and the identity line, while the optional attendance record supplies only the time line. No
 * state is held here; every value comes from the constructor.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.quarario.app.R
import com.quarario.app.data.TeacherAttendanceRecord

import kotlin.jvm.internal.Lambda

/**
 * record may be null; the card still renders and shows a dash instead of a time.
 */
internal class StaffCardContent(
    private val displayName: String,
    private val photo: String,
    private val username: String,
    private val record: TeacherAttendanceRecord?
) : Lambda<Unit>(3), Function3<ColumnScope, Composer, Int, Unit> {
    override fun invoke(
        `$this$Card`: ColumnScope,
        composer: Composer,
        `$changed`: Int
    ) {
        // Returns early through skipToGroupEnd when the composer may skip, leaving the previously
        // composed row in place.
        if (((`$changed` and 0x51) == 16) && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // traceEventStart here is paired with traceEventEnd after the row, and both run only while
        // a trace is active.
        if (isTraceInProgress()) {
            traceEventStart(
                -1340185243,
                `$changed`,
                -1,
                "com.quarario.app.ui.StaffScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (StaffAttendanceScreen.kt:1756)"
            )
        }
        // The text column takes weight 1, so it fills the width left between the 36 dp avatar and
        // the badge. The time line falls back to a dash when the record, its timestamp or the
        // formatted label is missing or blank: a null record gives an empty string through
        // orEmpty, which ifBlank turns into "-". The badge content is a shared lambda that takes
        // no per-card data, identical for every card.
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 10.dp, vertical = 8.dp),
            content = {
                UserAvatarBadge(displayName, photo, size = 36.dp)
                Column(
                    modifier = Modifier.weight(1.0f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                    content = {
                        Text(
                            text = stringResource(
                                R.string.staff_user_identity,
                                displayName,
                                username
                            ),
                            style = MaterialTheme.typography.bodySmall,
                            color = Color(0xFF134E4A),
                            fontWeight = FontWeight.SemiBold
                        )
                        val text = record?.timestamp?.toDateTimeLabel().orEmpty().ifBlank { "-" }
                        Text(
                            text = text,
                            style = MaterialTheme.typography.labelSmall,
                            color = Color(0xFF115E59)
                        )
                    }
                )
                Surface(
                    shape = RoundedCornerShape(999.dp),
                    color = Color(0xFF99F6E4),
                    content = `ComposableSingletons$StaffAttendanceScreenKt`.`lambda-44`
                )
            }
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
