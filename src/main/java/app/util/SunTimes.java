package app.util;

// Calcule les horaires de lever et coucher du soleil.
public final class SunTimes {

    public static SunTimes instance;

    public long sunrise, sunset;
    /**
     * Only the final check sets 0 when the sun is up. The polar branches set it for a whole day
     * without an event.
     */
    public int polarState;             // 0 = jour, 1 = nuit

    // calcule les horaires pour une latitude/longitude donnée
    // timeMillis: epoch en millisecondes
    public final void computeSunTimes(long timeMillis, double lat, double lon) {
        // jours écoulés depuis 2000-01-01T12:00Z
        float today = (timeMillis - 946728000000L) / 86400000f;

        // solar mean anomaly
        float M = 0.01720197f * today + 6.24006f;
        double Md = M;

        // ecliptic longitude
        double C = Math.sin(Md) * 0.03341960161924362 + Md;
        C = Math.sin(2.0f * M) * 0.00034906598739326 + C;
        double P = Math.sin(M * 3.0f) * 5.236000106378924e-06 + C + 1.796593063 + Math.PI;

        // julian date (relative to j2000) of solar noon
        double lw = -lon / 360.0;
        // Rounding picks the nearest whole solar cycle to today.
        double Js = Math.round(today - 0.0009f - lw) + 0.0009f + lw;
        Js = Math.sin(Md) * 0.0053 + Js;
        Js = Math.sin(2.0 * P) * -0.0069 + Js;

        // declination of the Sun
        double dec = Math.asin(Math.sin(0.4092797040939331) * Math.sin(P));

        double latRad = 0.01745329238474369 * lat;
        // When this ratio falls outside the range -1 to 1, acos has no result, hence the two
        // checks below.
        double cosHw = (Math.sin(-0.10471975803375244) - Math.sin(dec) * Math.sin(latRad))
                / (Math.cos(dec) * Math.cos(latRad));

        if (cosHw >= 1.0) {
            // le soleil reste sous l'horizon toute la journée
            polarState = 1;
            // The value -1 in both fields marks a day with no rise or set.
            sunrise = -1L;
            sunset = -1L;
            return;
        }
        if (cosHw <= -1.0) {
            // le soleil reste au-dessus de l'horizon toute la journée
            polarState = 0;
            sunrise = -1L;
            sunset = -1L;
            return;
        }

        // This is half the time above the horizon, as a fraction of a day. For example, an acos of
        // π/2 gives 0.25, which is six hours on each side of noon.
        double Hw = (float) (Math.acos(cosHw) / 6.283185307179586);

        // convert julian dates (relative to j2000) back to epoch millis
        sunrise = Math.round((Js - Hw) * 86400000.0) + 946728000000L;
        // sunset takes Js plus Hw, which makes it the later of the two instants.
        sunset  = Math.round((Js + Hw) * 86400000.0) + 946728000000L;

        // The state is 0 only when timeMillis lies strictly between those two instants.
        if (sunrise < timeMillis && sunset > timeMillis) {
            polarState = 0;
        } else {
            polarState = 1;
        }
    }
}
