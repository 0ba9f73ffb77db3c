/*
 * Builds a new effect on every call, so each caller gets its own VibrationEffect; callers check
 * the SDK level first.
 */
package app.util;

import android.os.VibrationEffect;

// Motif de vibration partagé (alerte nouvelle commande cuisine), API 26 et plus.
public final class VibrationPatterns {

    // pause, vibration, pause, vibration (ms): 900 ms de vibration au total, sans répétition
    public static VibrationEffect pattern() {
        return VibrationEffect.createWaveform(new long[]{0, 400, 150, 500}, -1);
    }
}
