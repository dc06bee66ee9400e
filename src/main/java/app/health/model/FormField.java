package app.health.model;

/**
 * One field of the patient form as the SDK describes it: its id (the key the service and
 * PatientData.getFieldValue use), its label and its type.
 */
public class FormField {
    public String name;
    public String type;
    public String id;

    public FormField() {
    }

    public FormField(String name, String type, String id) {
        this.name = name;
        this.type = type;
        this.id = id;
    }
}
