/*
 * Checks how PatientData and DonationStatus turn JSON replies into model objects.
 * PatientData.fromJson is tried on a reply with no CIP key, on one with missing keys and the
 * literal text "null", and on its own toJsonString output. toFieldList is checked for the ids it
 * passes to the SDK's Field type. DonationStatus.parse is checked for a donor and a non-donor
 * reply, and its history rows are read through a static field rather than from the returned
 * object.
 */
package app.health.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import es.fenmerio.mobile.sdk.auro.model.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelParsingTest {

    @Test
    public void patientNeedsCipAndFillsTheRestFromItOrWithEmptyText() throws Exception {
        // Without a CIP key the parse gives null, even though CIPA and a name are present.
        assertNull(PatientData.fromJson(new JSONObject("{\"CIPA\":\"AB1\",\"Nombre\":\"Ana\"}")));

        PatientData p = PatientData.fromJson(new JSONObject(
                "{\"CIP\":\"C1\",\"Apellido1\":\"null\",\"Apellido2\":\"Gil\",\"Nombre\":\"Ana\",\"Telefono\":\"600\"}"));
        // AntiguoCIP and CIPA are absent, so both take the CIP value. The literal text "null" in
        // Apellido1 becomes empty text, and the missing snsCode is also empty text.
        assertEquals("C1", p.antiguoCip);
        assertEquals("C1", p.cipa);
        assertEquals("", p.lastName1);
        assertEquals("", p.snsCode);
        // The full name puts the second surname first and leaves out the empty first surname
        // ("Gil, Ana"). The display name puts the given name first.
        assertEquals("Gil, Ana", p.getFullName());
        assertEquals("Ana Gil", p.getDisplayName());
    }

    @Test
    public void storedPatientReadsBackUnderTheSameFieldIds() throws Exception {
        PatientData p = PatientData.fromJson(new JSONObject(
                "{\"CIP\":\"C1\",\"AntiguoCIP\":\"OLD\",\"CIPA\":\"AB1\",\"FechaNacimiento\":\"19800102\",\"TipoPaciente\":\"DTC\"}"));
        // Round trip: the toJsonString output must parse again with every field under its original
        // JSON key.
        PatientData back = PatientData.fromJson(new JSONObject(p.toJsonString()));
        assertEquals("OLD", back.getFieldValue("AntiguoCIP"));
        assertEquals("AB1", back.getFieldValue("CIPA"));
        assertEquals("19800102", back.getFieldValue("FechaNacimiento"));
        assertEquals("DTC", back.getFieldValue("TipoPaciente"));
        // A key that is not a field id reads back as empty text, not null.
        assertEquals("", back.getFieldValue("Fecha de nacimiento"));
        // the SDK gets the same ids, with blank values left out
        StringBuilder ids = new StringBuilder();
        // toFieldList skips blank values and uses the model's own order: CIPA comes before
        // AntiguoCIP, unlike in the input JSON.
        for (Object f : PatientData.toFieldList(p)) {
            ids.append(((Field) f).getId()).append(' ');
        }
        assertEquals("CIP CIPA AntiguoCIP FechaNacimiento TipoPaciente ", ids.toString());
    }

    @Test
    public void bloodDonorHistoryBecomesDateAndTypeRows() throws Exception {
        DonationStatus status = DonationStatus.parse(new JSONObject("{\"esDonante\":\"S\",\"result\":{"
                + "\"tarjetaDonante\":\"aGk=\",\"Apto\":\"S\",\"FechaUltDonacion\":\"01/01/2024\","
                + "\"FechaAptoSangre\":\"01/03/2024\",\"FechaAptoPlasma\":\"15/01/2024\",\"FechaAptoPlaquetas\":\"\","
                + "\"HistoricoDonacion\":[{\"FECHA_DONACION\":\"01/01/2024\",\"TIPO_DONACION\":\"Sangre\"},"
                + "{\"FECHA_DONACION\":\"02/06/2023\",\"TIPO_DONACION\":\"Plasma\"}]}}"));
        assertEquals("S", status.donorFlag);
        assertEquals("01/03/2024", status.bloodEligibleDate);
        // donationHistory is static and is read right after this parse. The second row keeps the
        // order of the HistoricoDonacion array.
        assertEquals(2, DonationStatus.donationHistory.size());
        DonationRecord second = (DonationRecord) DonationStatus.donationHistory.get(1);
        assertEquals("02/06/2023", second.date);
        assertEquals("Plasma", second.type);

        // A flag of "N" with a null result still gives an object, but with no donor card.
        DonationStatus notDonor = DonationStatus.parse(new JSONObject("{\"esDonante\":\"N\",\"result\":null}"));
        assertEquals("N", notDonor.donorFlag);
        assertNull(notDonor.donorCard);
        // Without esDonante the whole parse gives null, even when a result with a card is present.
        assertNull(DonationStatus.parse(new JSONObject("{\"result\":{\"tarjetaDonante\":\"x\"}}")));
    }
}
