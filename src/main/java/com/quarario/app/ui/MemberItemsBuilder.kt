/*
 * Renders the halaqoh member list as lazy list items: one full-width outlined button per member,
 * tinted when its studentId equals the selected setoran student id. As a LazyListScope -> Unit
 * function object it can serve as lazy list content, and it reads both states each time it runs.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.quarario.app.data.HalaqohMemberUi

private class MemberItemsBuilder(
    private val selectedHalaqohMembers: State<List<HalaqohMemberUi>>,
    private val selectedSetoranStudentId: MutableState<String?>
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // The list is read once, so the count, key and item lambdas all index the same snapshot.
        val members = selectedHalaqohMembers.value
        // Keys come from memberKey, and Compose requires them to be unique within the list.
        scope.items(
            count = members.size,
            key = { index -> memberKey(members[index]) },
            contentType = { null }
        ) { index ->
            val member = members[index]
            val selected = member.studentId == selectedSetoranStudentId.value
            OutlinedButton(
                onClick = memberSelector(member, selectedSetoranStudentId),
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.outlinedButtonColors(
                    containerColor = if (selected) {
                        // A 10% alpha primary tint marks the selected member, while other buttons
                        // stay transparent.
                        MaterialTheme.colorScheme.primary.copy(alpha = 0.10f)
                    } else {
                        Color.Transparent
                    }
                )
            ) {
                memberLabel(selected, member)
            }
        }
    }
}
