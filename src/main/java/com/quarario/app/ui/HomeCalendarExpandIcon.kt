/*
 * Builds the row content for the calendar expand button: an arrow icon, a 4 dp gap and a text
 * label, with the icon and label both chosen from one shared expanded flag.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ExpandLess
import androidx.compose.material.icons.rounded.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.quarario.app.R

/**
 * The flag is read inside the returned lambda, so the icon and label recompose when it changes.
 * True shows the collapse arrow and text, and false shows the expand ones. The icon has no content
 * description because the text beside it names the action.
 */
internal fun HomeCalendarExpandIcon(isExpanded: MutableState<Boolean>): @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = if (isExpanded.value) Icons.Rounded.ExpandLess else Icons.Rounded.ExpandMore,
        contentDescription = null
    )
    Spacer(modifier = Modifier.width(4.dp))
    Text(text = stringResource(if (isExpanded.value) R.string.home_calendar_collapse else R.string.home_calendar_expand))
}
