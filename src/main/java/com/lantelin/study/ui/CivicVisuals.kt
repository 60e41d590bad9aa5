/*
 * Provides stateless Compose pieces for a study home screen: a tinted icon tile, a three-band
 * color stripe, a hero banner with one action button, a practice progress summary and a footer
 * with two link actions. Callers pass in the text, counts and click lambdas, and each piece takes
 * its colors and type styles from MaterialTheme. StudyHero reads its available width and the font
 * scale and then picks a side-by-side layout or a stacked one. Both layouts reuse the same header,
 * illustration and button-content lambdas, so they show identical content. HomeProgress turns its
 * counts into a clamped fraction and recomputes it only when those counts change.
 */
package com.lantelin.study.ui

import androidx.annotation.DrawableRes
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lantelin.study.R

/**
 * The accent flag wins over the icon check, so accent=true with ic_conversation still gets
 * tertiaryContainer/tertiary. Without accent, only ic_conversation uses the secondary pair and
 * every other drawable uses the primary pair.
 */
@Composable
fun CivicIcon(@DrawableRes icon: Int, modifier: Modifier = Modifier, accent: Boolean = false) {
    val scheme = MaterialTheme.colorScheme
    val bg = if (accent) scheme.tertiaryContainer else when (icon) {
        R.drawable.ic_conversation -> scheme.secondaryContainer
        else -> scheme.primaryContainer
    }
    val fg = if (accent) scheme.tertiary else when (icon) {
        R.drawable.ic_conversation -> scheme.onSecondaryContainer
        else -> scheme.primary
    }
    // The 40dp tile around a 23dp glyph leaves 8.5dp on each side, and the caller's modifier is
    // applied before the fixed size.
    Box(
        modifier
            .size(40.dp)
            .background(bg, RoundedCornerShape(13.dp)),
        contentAlignment = Alignment.Center,
    ) {
        // A null content description makes the glyph decorative, so any accessible label has to
        // come from the caller's surrounding content.
        Icon(painterResource(icon), null, Modifier.size(23.dp), tint = fg)
    }
}

/**
 * The height is fixed at 3dp and the width comes from the caller's modifier. The weights add up to
 * 1, so on a 300dp width the bands measure 168dp, 66dp and 66dp.
 */
@Composable
fun CivicStripe(modifier: Modifier = Modifier) {
    // The clip sits on the Row before the children draw, so the rounded corners cut the colored
    // boxes at both ends.
    Row(modifier.height(3.dp).clip(RoundedCornerShape(3.dp))) {
        Box(Modifier.weight(0.56f).fillMaxHeight().background(civicBlue))
        Box(Modifier.weight(0.22f).fillMaxHeight().background(Color.White))
        Box(Modifier.weight(0.22f).fillMaxHeight().background(civicRed))
    }
}

/**
 * When enabled is false, the button uses the disabled colors below and ignores taps, but the
 * banner layout stays the same.
 */
@Composable
fun StudyHero(
    badge: String,
    title: String,
    description: String,
    actionText: String,
    enabled: Boolean = true,
    onAction: () -> Unit,
) {
    val typography = MaterialTheme.typography
    val fontScale = LocalDensity.current.fontScale
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(24.dp),
        color = navy,
        contentColor = Color.White,
        shadowElevation = 2.dp,
        border = BorderStroke(1.dp, Color(0xFF38598C)),
    ) {
        BoxWithConstraints(
            Modifier.background(
                Brush.linearGradient(listOf(Color(0xFF102D56), Color(0xFF194894)))
            )
        ) {
            // The wide layout needs both conditions. For example, 600dp at font scale 1.3 falls
            // back to the stacked layout.
            val wide = maxWidth >= 520.dp && fontScale <= 1.2f
            // Because && binds tighter than ||, the dome shows at (≥316dp and scale ≤1.15) or
            // (≥480dp and scale ≤1.6). So 400dp at 1.3 hides it and 500dp at 1.3 shows it. Only
            // the stacked branch reads this flag, since the wide branch always draws the dome.
            val showDome = maxWidth >= 316.dp && fontScale <= 1.15f || maxWidth >= 480.dp && fontScale <= 1.6f
            // Wide already implies at least 520dp, so it is checked first. A 400dp stacked banner
            // gets 110dp and a 340dp one gets 86dp.
            val domeSize = when { wide -> 156.dp; maxWidth >= 376.dp -> 110.dp; else -> 86.dp }
            // Both branches call this same header, so the badge, title and description cannot
            // drift apart between layouts.
            val header: @Composable () -> Unit = {
                Column(verticalArrangement = Arrangement.spacedBy(5.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(7.dp)) {
                        Icon(
                            painterResource(R.drawable.ic_civic_star),
                            null,
                            Modifier.size(15.dp),
                            tint = Color(0xFFFFBDC6),
                        )
                        Text(
                            badge,
                            color = Color(0xFFE1EBFF),
                            style = typography.labelMedium.copy(fontWeight = FontWeight.SemiBold),
                        )
                    }
                    // The heading semantics let screen-reader users jump to the banner title. The
                    // larger headline style is used only in the wide layout.
                    Text(
                        title,
                        color = Color.White,
                        style = if (wide) typography.headlineLarge else typography.headlineSmall,
                        modifier = Modifier.semantics { heading() },
                    )
                    Text(description, color = Color(0xFFE1EBFF), style = typography.bodyMedium)
                }
            }
            val dome: @Composable () -> Unit = {
                Image(
                    painterResource(R.drawable.illustration_civic_dome),
                    null,
                    Modifier.size(domeSize),
                )
            }
            // The pale blue disabled container keeps the navy label readable while the button
            // cannot be tapped.
            val buttonColors = ButtonDefaults.buttonColors(
                containerColor = Color.White,
                contentColor = navy,
                disabledContainerColor = Color(0xFFB8C8E1),
                disabledContentColor = navy,
            )
            // weight(1f, false) lets a long label shrink and wrap instead of pushing the arrow
            // out. The text is not forced to fill the row, so a short label stays centered next to
            // the arrow.
            val buttonContent: @Composable RowScope.() -> Unit = {
                Text(
                    actionText,
                    Modifier.weight(1f, false),
                    textAlign = TextAlign.Center,
                    style = typography.labelLarge,
                )
                Spacer(Modifier.width(10.dp))
                Icon(painterResource(R.drawable.ic_arrow_right), null, Modifier.size(19.dp))
            }
            // In the wide layout, the 230dp minimum stops the button from collapsing to its label
            // width. In the stacked layout, it spans the full padded width.
            val buttonModifier = if (wide) Modifier.widthIn(min = 230.dp) else Modifier.fillMaxWidth()
            if (wide) {
                Row(
                    Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 18.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    // The dome has a fixed size, so this weighted column takes whatever width
                    // remains after the dome and the 16dp gap.
                    Column(
                        Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(16.dp),
                    ) {
                        header()
                        Button(
                            onClick = onAction,
                            enabled = enabled,
                            modifier = buttonModifier.heightIn(min = 52.dp),
                            shape = RoundedCornerShape(15.dp),
                            colors = buttonColors,
                            elevation = ButtonDefaults.buttonElevation(1.dp, pressedElevation = 0.dp),
                            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 13.dp),
                            content = buttonContent,
                        )
                    }
                    dome()
                }
            } else {
                Column(
                    Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                ) {
                    Row(
                        Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // The weighted box gives the header the width that remains beside the
                        // dome, so the title wraps rather than overlapping the image.
                        Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                            header()
                        }
                        if (showDome) dome()
                    }
                    Button(
                        onClick = onAction,
                        enabled = enabled,
                        modifier = buttonModifier.heightIn(min = 52.dp),
                        shape = RoundedCornerShape(15.dp),
                        colors = buttonColors,
                        elevation = ButtonDefaults.buttonElevation(1.dp, pressedElevation = 0.dp),
                        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 13.dp),
                        content = buttonContent,
                    )
                }
            }
        }
    }
}

/**
 * Independent is displayed as given and is not checked against practiced or total.
 */
@Composable
fun HomeProgress(lang: String, practiced: Int, total: Int, independent: Int) {
    val scheme = MaterialTheme.colorScheme
    val typography = MaterialTheme.typography
    // A total of 0 returns 0 instead of dividing, and coerceIn caps practiced above total at a
    // full bar. For example, 45 of 100 gives 0.45 and 120 of 100 gives 1.
    val progress = remember(practiced, total) {
        if (total == 0) 0f else (practiced.toFloat() / total.toFloat()).coerceIn(0f, 1f)
    }
    // mergeDescendants makes accessibility services read the label, the count, the bar and the
    // optional line as one node.
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 2.dp)
            .semantics(mergeDescendants = true) {},
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(
            Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                tr(lang, "Cívica practicada", "Civics practiced"),
                Modifier.weight(1f),
                style = typography.titleMedium,
            )
            Text(tr(lang, "$practiced de $total", "$practiced of $total"), color = scheme.primary, style = typography.labelLarge)
        }
        // With a zero gap size and an empty stop indicator, the bar draws as one continuous track
        // with no end marker.
        LinearProgressIndicator(
            progress = { progress },
            modifier = Modifier.fillMaxWidth().height(7.dp),
            trackColor = scheme.primaryContainer,
            gapSize = 0.dp,
            drawStopIndicator = {},
        )
        // The independent-success line appears only after at least one question is practiced, so a
        // fresh user sees just the label and the bar.
        if (practiced > 0) {
            Text(
                tr(
                    lang,
                    "Con algún acierto sin ayuda · $independent",
                    "Correct without help at least once · $independent",
                ),
                color = scheme.onSurfaceVariant,
                style = typography.bodyMedium.copy(fontSize = 15.sp, lineHeight = 21.sp),
            )
        }
    }
}

/**
 * The footer has two separate actions: the whole news card calls news, and the credit button below
 * it calls website.
 */
@Composable
fun RedCubanaFooter(lang: String, news: () -> Unit, website: () -> Unit) {
    val scheme = MaterialTheme.colorScheme
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Passing onClick makes the entire bordered Surface the tap target, not only the text.
        Surface(
            onClick = news,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            color = scheme.surface,
            border = BorderStroke(1.dp, scheme.outlineVariant),
        ) {
            Row(
                Modifier
                    .padding(horizontal = 15.dp, vertical = 13.dp)
                    .heightIn(min = 28.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Icon(painterResource(R.drawable.ic_news), null, Modifier.size(23.dp), tint = scheme.tertiary)
                Text(tr(lang, "Últimas noticias", "Latest news"), Modifier.weight(1f), style = MaterialTheme.typography.labelLarge)
                Icon(painterResource(R.drawable.ic_arrow_right), null, Modifier.size(18.dp), tint = scheme.onSurfaceVariant)
            }
        }
        // The 48dp minimum height keeps the credit link large enough to tap even though its text
        // is small.
        TextButton(
            onClick = website,
            modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
            colors = ButtonDefaults.textButtonColors(contentColor = scheme.onSurfaceVariant),
        ) {
            // As in the hero button, the non-filling weight lets the credit text wrap while the
            // external-site icon stays beside it.
            Text(
                tr(lang, "Creada por StudyMaker.example", "Created by StudyMaker.example"),
                Modifier.weight(1f, false),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.labelMedium.copy(fontSize = 14.sp, lineHeight = 20.sp),
            )
            Spacer(Modifier.width(6.dp))
            Icon(painterResource(R.drawable.ic_external_site), null, Modifier.size(16.dp))
        }
    }
}
