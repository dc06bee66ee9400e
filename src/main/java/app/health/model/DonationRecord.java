package app.health.model;

/**
 * One blood donation of the donor's history: its date and its type, as the service gives them.
 */
public class DonationRecord {
    public String date;
    public String type;
}
