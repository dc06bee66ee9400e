package app.analytics;

/**
 * Wraps an ErrorCountReport as an event whose type is NUM_ERRORS.
 */
public final class ErrorReportEvent extends EventBase {
    public ErrorReportEvent(ErrorCountReport errorCountReport) {
        super(errorCountReport);
    }

    @Override
    public final EventType getType() {
        return EventType.NUM_ERRORS;
    }
}
