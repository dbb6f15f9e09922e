package it.taldalor.models.timone;

/**
 * Envelope of the timone call: {"timone": {...}}.
 */
public class TimoneResponse {

    private Timone timone;

    public Timone getTimone() {
        return timone;
    }
}
