/*
 * Wraps a BaseEvent as a FrameEntry and stamps it with wall-clock and elapsed-realtime times when
 * it is constructed. New events start enabled. toJson returns an empty string when serialization
 * throws JSONException.
 */
package app.analytics;

import android.os.SystemClock;

import org.json.JSONException;

public abstract class EventBase implements FrameEntry {

    public BaseEvent data;
    public long createdAt;
    /**
     * elapsedRealtime is monotonic and keeps counting in deep sleep, so unlike createdAt it does
     * not move when the wall clock is changed.
     */
    public long elapsedStart; // elapsed time

    public boolean enabled;

    public EventBase(BaseEvent data) {
        this.createdAt = System.currentTimeMillis();
        this.elapsedStart = SystemClock.elapsedRealtime();

        this.data = data;
        this.enabled = true;
    }

    @Override
    public final String toJson() {
        try {
            return data.toJsonObject().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public final BaseEvent getData() {
        return data;
    }

    @Override
    public final byte getFlags() {
        // The high bit is always set and the low bit marks a disabled event, so enabled gives 0x80
        // (-128 as a signed byte) and disabled gives 0x81.
        byte flags = (byte) 0;
        flags |= 0x80;
        flags |= !enabled ? 1 : 0;
        return flags;
    }

    @Override
    public final long getTimestamp() {
        return createdAt;
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    @Override
    public final long getElapsedTime() {
        return elapsedStart;
    }
}
