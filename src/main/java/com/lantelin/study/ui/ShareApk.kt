/*
 * Opens a share chooser for the installer with a title picked by lang, shows a long toast if that
 * fails, and resets the caller's preparing flag on every exit.
 */
package com.lantelin.study.ui

import android.content.Context
import android.widget.Toast
import com.lantelin.study.share.InstallerShare
import java.util.concurrent.CancellationException

internal suspend fun shareApk(
    context: Context,
    lang: String,
    preparing: (Boolean) -> Unit,
) {
    try {
        context.startActivity(InstallerShare.chooser(context, tr(lang, "Compartir Ciudadanía Fácil", "Share Ciudadanía Fácil")))
    } catch (cancelled: CancellationException) {
        throw cancelled
    } catch (_: Exception) {
        Toast.makeText(
            context,
            tr(
                lang,
                "No se pudo compartir el instalador. Comprueba el espacio disponible y vuelve a intentarlo.",
                "Could not share the installer. Check available storage and try again.",
            ),
            Toast.LENGTH_LONG,
        ).show()
    } finally {
        // Runs on success, failure and cancellation, so the caller's preparing state never stays
        // stuck at true.
        preparing(false)
    }
}
