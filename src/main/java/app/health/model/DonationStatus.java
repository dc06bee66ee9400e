/*
 * Reads a donor-status JSON reply: the optional esDonante flag at top level and, when a non-null
 * result object is present, the card, the eligibility, the per-type eligible dates and the
 * donation history. A missing key inside result, or a history entry that is not an object, makes
 * parse return null. The history goes into the static donationHistory list, which all instances
 * share, and only a parse that finds a result replaces it.
 */
package app.health.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DonationStatus {
    /**
     * Raw list of DonationRecord; it keeps the list from an earlier parse when a later reply has
     * no result.
     */
    public static ArrayList donationHistory;
    public String eligibility;
    public String plasmaEligibleDate;
    public String plateletsEligibleDate;
    public JSONObject result;
    public String bloodEligibleDate;
    public String donorCard;
    public String donorFlag;

    public static DonationStatus parse(JSONObject json) {
        DonationStatus donationStatus = new DonationStatus();
        try {
            donationStatus.donorFlag = json.has("esDonante") ? json.getString("esDonante") : "";
            JSONObject resultObject = null;
            if (json.has("result") & !json.isNull("result")) {
                resultObject = json.getJSONObject("result");
            }
            donationStatus.result = resultObject;
            // Without result, the returned object carries only donorFlag; every other instance
            // field stays null.
            if (resultObject != null) {
                donationStatus.donorCard = resultObject.getString("tarjetaDonante");
                donationStatus.eligibility = donationStatus.result.getString("Apto");
                donationStatus.result.getString("FechaUltDonacion");
                donationStatus.bloodEligibleDate = donationStatus.result.getString("FechaAptoSangre");
                donationStatus.plasmaEligibleDate = donationStatus.result.getString("FechaAptoPlasma");
                donationStatus.plateletsEligibleDate = donationStatus.result.getString("FechaAptoPlaquetas");
                JSONArray history = donationStatus.result.getJSONArray("HistoricoDonacion");
                int length = history.length();
                ArrayList records = new ArrayList();
                for (int i = 0; i < length; i++) {
                    JSONObject entry = history.getJSONObject(i);
                    DonationRecord record = new DonationRecord();
                    record.date = entry.getString("FECHA_DONACION");
                    record.type = entry.getString("TIPO_DONACION");
                    records.add(record);
                }
                donationHistory = records;
            }
            return donationStatus;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
