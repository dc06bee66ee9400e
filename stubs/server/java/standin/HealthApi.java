/*
 * Stand-in for the health service's web API (the "EllaViaMovil.svc" service, the reasons service
 * "WSCitaMotivosConsulta", the alerts service "WSAlertas...", the patient-token service and the self-booking
 * ticket service), which cannot be had here. It holds the service's state in memory, built from seed.json
 * (patients, centres with their professionals and free slots made relative to today, reasons, booked
 * appointments, administrative tasks, specialist visits, visits with an attendance note, alerts, apps, organ
 * and blood donors) and computes every reply from that state and the request. reset() goes back to the seed.
 *
 * Routes are matched by their distinctive path segment wherever it sits in the path (the app keeps the
 * service's paths and points every host at this machine). Query parameter names are matched ignoring case.
 *
 * | method | path segment                               | parameters                                       | reply                                                                 |
 * |--------|--------------------------------------------|--------------------------------------------------|-----------------------------------------------------------------------|
 * | GET    | IdentificacionPaciente                     | Cod_Comunidad + one per identification field     | Resultado/Mensaje, Pacientes (patients matching every field given)    |
 * | GET    | ConsultaCamposIdentificacionPaciente       | Cod_Comunidad                                    | Resultado, Campos [Id_campo, Nombre_campo, Tipo_campo]                |
 * | GET    | ObtenerCodigoBarras                        | cipa                                             | BarCode: the patient's card code                                      |
 * | GET    | obtenerToken                               | header cipa (optional)                           | text: a new patient token                                             |
 * | GET    | ticket                                     | headers cipa, illnessCode (optional)             | text: a new self-booking ticket                                       |
 * | GET    | ConsultaCitasPendientes                    | CIP, CIAS, Cod_Categoria, Fecha (filters if set) | Resultado, Citas: the patient's booked appointments from now on       |
 * | GET    | ConsultaInformacionCentro                  | Cod_Centro                                       | Resultado and the centre's fields at top level                        |
 * | GET    | ConsultaNumeroUrgencias                    | Nombre_Centro                                    | Resultado, Centros whose name holds the text ("111": none)            |
 * | GET    | ConsultaProfesionales                      | CIP, Cod_Centro                                  | Resultado, Profesionales of the centre (else of the patient's centre) |
 * | GET    | GetMotivosCita/{category}/{activity}       | path                                             | Resultado, Motivos ("111": none for that pair)                        |
 * | GET    | ConsultaPrimeraCitaDisponible              | CIP, CIAS, Cod_Categoria, Fecha_Hora, Actividad  | first free slot at or after the time, now held: Cita ("7": none free) |
 * | GET    | CreaCita                                   | CIP, Cod_Cita, Observaciones, Actividad          | Resultado: the held (or free) slot is booked for the patient          |
 * | GET    | LiberaCita                                 | CIP, Cod_Cita                                    | Resultado: the patient's held or booked slot is free again            |
 * | POST   | InsertarTarea                              | JSON Cipa, CodigoCentroSalud, CodigoMotivo, ...  | Result/Message: the task is stored ("24": same one pending)           |
 * | GET    | ConsultaTareasPendientes                   | cipa                                             | Result, CitasAdministrativas: the patient's stored tasks              |
 * | GET    | ConsultasPendientesEspecializada           | cipa                                             | Result, CitasEspecializada from today on                              |
 * | GET    | ObtenerJustificanteMedico                  | cipa                                             | Result, DomumentsList: a PDF note (Base64) per past visit, newest 1st |
 * | GET    | GetMensajes                                | tipoMensaje                                      | Resultado, Avisos of that type                                        |
 * | GET    | GetCitasAlarma                             |                                                  | Resultado, Avisos of type ALARMA                                      |
 * | any    | ConsultaApps                               |                                                  | Result, Apps with their active flag                                   |
 * | GET    | ConsultarDona                              | cipa                                             | Resultado, Donante: card image (donor) or the information page        |
 * | GET    | ConsultarDonaSangre                        | cipa                                             | Resultado, Donante: card, eligibility dates from the history          |
 *
 * An unknown patient, centre, professional or slot answers code "17" with a message.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public final class HealthApi {

    private static final DateTimeFormatter SLOT_TIME = DateTimeFormatter.ofPattern("yyyyMMdd-HHmm");
    private static final DateTimeFormatter CODE_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmm");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter DAY_TIME = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
    private static final DateTimeFormatter ALERT_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    /** A professional of a centre with the slots of the schedule. */
    private static final class Professional {
        final JsonObject json;
        final JsonObject centre;
        final TreeMap<LocalDateTime, Slot> slots = new TreeMap<>();

        Professional(JsonObject json, JsonObject centre) {
            this.json = json;
            this.centre = centre;
        }
    }

    /** One slot of a professional's schedule: free, held for a patient (offered) or booked by a patient. */
    private static final class Slot {
        final String code;
        final Professional professional;
        final LocalDateTime time;
        String heldBy;
        String bookedBy;
        String appointmentType = "DEMANDA";
        String activity = "";
        String observations = "";

        Slot(Professional professional, LocalDateTime time) {
            this.professional = professional;
            this.time = time;
            this.code = professional.json.get("CIAS").getAsString() + "-" + CODE_TIME.format(time);
        }

        boolean isFree() {
            return heldBy == null && bookedBy == null;
        }
    }

    private final StandInServer server;
    private JsonObject seed;
    private final List<JsonObject> patients = new ArrayList<>();
    private final Map<String, JsonObject> centres = new LinkedHashMap<>();
    private final Map<String, Professional> professionals = new LinkedHashMap<>();
    private final Map<String, Slot> slots = new LinkedHashMap<>();
    private final List<JsonObject> tasks = new ArrayList<>();
    /** Issued patient tokens and tickets: token -> the patient's CIPA ("" when the request named none). */
    private final Map<String, String> tokens = new LinkedHashMap<>();

    HealthApi(StandInServer server) {
        this.server = server;
        server.route(null, "*IdentificacionPaciente", this::identifyPatient);
        server.route(null, "*ConsultaCamposIdentificacionPaciente", this::identificationFields);
        server.route(null, "*ObtenerCodigoBarras", this::barcode);
        server.route(null, "*obtenerToken", this::patientToken);
        server.route(null, "*ticket", this::ticket);
        server.route(null, "*ConsultaCitasPendientes", this::pendingAppointments);
        server.route(null, "*ConsultaInformacionCentro", this::centreInfo);
        server.route(null, "*ConsultaNumeroUrgencias", this::searchCentres);
        server.route(null, "*ConsultaProfesionales", this::professionals);
        server.route(null, "*GetMotivosCita", this::reasons);
        server.route(null, "*ConsultaPrimeraCitaDisponible", this::firstFreeSlot);
        server.route(null, "*CreaCita", this::book);
        server.route(null, "*LiberaCita", this::release);
        server.route(null, "*InsertarTarea", this::insertTask);
        server.route(null, "*ConsultaTareasPendientes", this::pendingTasks);
        server.route(null, "*ConsultasPendientesEspecializada", this::specialistVisits);
        server.route(null, "*ObtenerJustificanteMedico", this::attendanceNote);
        server.route(null, "*GetMensajes", this::messages);
        server.route(null, "*GetCitasAlarma", this::alarmMessages);
        server.route(null, "*ConsultaApps", this::apps);
        server.route(null, "*ConsultarDona", this::organDonor);
        server.route(null, "*ConsultarDonaSangre", this::bloodDonor);
        reset();
    }

    /** Back to the seed: patients, centres, schedules relative to today, booked appointments and tasks. */
    void reset() {
        seed = StandInServer.seed();
        patients.clear();
        centres.clear();
        professionals.clear();
        slots.clear();
        tasks.clear();
        tokens.clear();
        for (JsonElement p : seed.getAsJsonArray("patients")) {
            patients.add(p.getAsJsonObject());
        }
        LocalDate today = LocalDate.now();
        for (JsonElement c : seed.getAsJsonArray("centres")) {
            JsonObject centre = c.getAsJsonObject();
            centres.put(centre.get("Cod_Centro").getAsString(), centre);
            for (JsonElement e : centre.getAsJsonArray("professionals")) {
                Professional professional = new Professional(e.getAsJsonObject(), centre);
                professionals.put(professional.json.get("CIAS").getAsString(), professional);
                JsonObject schedule = professional.json.getAsJsonObject("schedule");
                for (int d = schedule.get("fromDay").getAsInt(); d <= schedule.get("toDay").getAsInt(); d++) {
                    LocalDate day = today.plusDays(d);
                    if (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY) {
                        continue;
                    }
                    for (JsonElement t : schedule.getAsJsonArray("times")) {
                        addSlot(professional, day.atTime(LocalTime.parse(t.getAsString())));
                    }
                }
            }
        }
        for (JsonElement e : seed.getAsJsonArray("appointments")) {
            JsonObject a = e.getAsJsonObject();
            Professional professional = professionals.get(a.get("CIAS").getAsString());
            LocalDate day = today.plusDays(a.get("daysAhead").getAsInt());
            while (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY) {
                day = day.plusDays(1);
            }
            LocalDateTime time = day.atTime(LocalTime.parse(a.get("time").getAsString()));
            Slot slot = professional.slots.containsKey(time) ? professional.slots.get(time) : addSlot(professional, time);
            slot.bookedBy = a.get("CIPA").getAsString();
            slot.appointmentType = a.get("TipoCita").getAsString();
            slot.activity = a.get("Actividad").getAsString();
        }
        for (JsonElement e : seed.getAsJsonArray("tasks")) {
            tasks.add(e.getAsJsonObject().deepCopy());
        }
    }

    private Slot addSlot(Professional professional, LocalDateTime time) {
        Slot slot = new Slot(professional, time);
        professional.slots.put(time, slot);
        slots.put(slot.code, slot);
        return slot;
    }

    // ---- state as tests may read it ----

    /** The seed record of the patient with this CIPA, CIP or old CIP, or null. */
    public JsonObject patient(String id) {
        synchronized (server) {
            return findPatient(id);
        }
    }

    /** Codes of the slots booked by the patient (any id), in time order. */
    public List<String> bookedAppointments(String patientId) {
        synchronized (server) {
            return slotCodes(patientId, true);
        }
    }

    /** Codes of the slots offered to and held for the patient (any id), in time order. */
    public List<String> heldSlots(String patientId) {
        synchronized (server) {
            return slotCodes(patientId, false);
        }
    }

    /** The tasks stored for the patient (any id), as stored. */
    public List<JsonObject> tasks(String patientId) {
        synchronized (server) {
            JsonObject patient = findPatient(patientId);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject task : tasks) {
                if (patient != null && cipa(patient).equals(task.get("CIPA").getAsString())) {
                    list.add(task.deepCopy());
                }
            }
            return list;
        }
    }

    /** The patient (CIPA) a token or ticket was issued for, "" for one issued with no patient, null if unknown. */
    public String tokenOwner(String token) {
        synchronized (server) {
            return tokens.get(token);
        }
    }

    private List<String> slotCodes(String patientId, boolean booked) {
        JsonObject patient = findPatient(patientId);
        List<Slot> list = new ArrayList<>();
        for (Slot slot : slots.values()) {
            if (patient != null && cipa(patient).equals(booked ? slot.bookedBy : slot.heldBy)) {
                list.add(slot);
            }
        }
        list.sort((a, b) -> a.time.compareTo(b.time));
        List<String> codes = new ArrayList<>();
        for (Slot slot : list) {
            codes.add(slot.code);
        }
        return codes;
    }

    // ---- patients ----

    private StandInServer.Reply identifyPatient(StandInServer.Request request) {
        int given = 0;
        List<JsonObject> found = new ArrayList<>(patients);
        for (Map.Entry<String, String> param : request.query.entrySet()) {
            String key = patientKey(param.getKey());
            String value = param.getValue().trim();
            if (key == null || value.isEmpty()) {
                continue;
            }
            given++;
            found.removeIf(p -> !sameValue(key, p.get(key).getAsString(), value));
        }
        if (given == 0) {
            return result("Resultado", "17", "Mensaje", "Indique los datos de identificación del paciente");
        }
        if (found.isEmpty()) {
            return result("Resultado", "111", "Mensaje", "No se ha encontrado ningún paciente con los datos indicados");
        }
        JsonObject reply = ok("Resultado", "Mensaje");
        JsonArray list = new JsonArray();
        for (JsonObject p : found) {
            list.add(p.deepCopy());
        }
        reply.add("Pacientes", list);
        return StandInServer.Reply.json(reply);
    }

    private StandInServer.Reply identificationFields(StandInServer.Request request) {
        JsonObject reply = ok("Resultado", "Mensaje");
        reply.add("Campos", seed.getAsJsonArray("identificationFields").deepCopy());
        return StandInServer.Reply.json(reply);
    }

    private StandInServer.Reply barcode(StandInServer.Request request) {
        JsonObject patient = findPatient(param(request, "cipa"));
        if (patient == null) {
            return unknownPatient("Resultado", "Mensaje");
        }
        JsonObject reply = ok("Resultado", "Mensaje");
        reply.addProperty("BarCode", "CIPA:" + cipa(patient) + ";SNS:" + patient.get("CodSNS").getAsString()
                + ";FN:" + patient.get("FechaNacimiento").getAsString());
        return StandInServer.Reply.json(reply);
    }

    private StandInServer.Reply patientToken(StandInServer.Request request) {
        return issueToken(request, "PT-");
    }

    private StandInServer.Reply ticket(StandInServer.Request request) {
        String illness = request.header("illnessCode");
        return issueToken(request, "TK-" + (illness == null || illness.isEmpty() ? "" : illness + "-"));
    }

    /** A new token for the patient the "cipa" header names; one with no patient when the header is absent. */
    private StandInServer.Reply issueToken(StandInServer.Request request, String prefix) {
        String id = request.header("cipa");
        String owner = "";
        if (id != null && !id.isEmpty()) {
            JsonObject patient = findPatient(id);
            if (patient == null) {
                return StandInServer.Reply.status(403, "paciente desconocido");
            }
            owner = cipa(patient);
        }
        String token = prefix + UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, owner);
        return new StandInServer.Reply(200, "text/plain; charset=utf-8", token);
    }

    // ---- centres and professionals ----

    private StandInServer.Reply centreInfo(StandInServer.Request request) {
        JsonObject centre = centres.get(param(request, "Cod_Centro"));
        if (centre == null) {
            return result("Resultado", "17", "Mensaje", "Centro no encontrado");
        }
        JsonObject reply = centreJson(centre);
        reply.addProperty("Resultado", "0");
        reply.addProperty("Mensaje", "");
        return StandInServer.Reply.json(reply);
    }

    private StandInServer.Reply searchCentres(StandInServer.Request request) {
        String name = plain(param(request, "Nombre_Centro"));
        JsonArray list = new JsonArray();
        for (JsonObject centre : centres.values()) {
            if (plain(centre.get("nombre").getAsString()).contains(name)) {
                list.add(centreJson(centre));
            }
        }
        if (list.size() == 0) {
            return result("Resultado", "111", "Mensaje", "No se han encontrado centros con ese nombre");
        }
        JsonObject reply = ok("Resultado", "Mensaje");
        reply.add("Centros", list);
        return StandInServer.Reply.json(reply);
    }

    private static JsonObject centreJson(JsonObject centre) {
        JsonObject json = new JsonObject();
        for (String key : new String[] {"Cod_Centro", "nombre", "gerencia", "direccion", "localidad", "provincia", "telefono", "telefono_urgencias"}) {
            json.add(key, centre.get(key));
        }
        return json;
    }

    private StandInServer.Reply professionals(StandInServer.Request request) {
        JsonObject patient = findPatient(param(request, "CIP"));
        if (patient == null) {
            return unknownPatient("Resultado", "Mensaje");
        }
        JsonObject centre = centres.get(param(request, "Cod_Centro"));
        if (centre == null) {
            centre = centres.get(patient.get("CodigoCentro").getAsString());
        }
        if (centre == null) {
            return result("Resultado", "17", "Mensaje", "Centro no encontrado");
        }
        JsonArray list = new JsonArray();
        for (Professional professional : professionals.values()) {
            if (professional.centre == centre) {
                list.add(professionalJson(professional));
            }
        }
        JsonObject reply = ok("Resultado", "Mensaje");
        reply.add("Profesionales", list);
        return StandInServer.Reply.json(reply);
    }

    private static JsonObject professionalJson(Professional professional) {
        JsonObject json = new JsonObject();
        for (String key : new String[] {"Nombre", "Apellido1", "Apellido2", "CIAS", "Categoria", "Cod_Categoria", "TipoActividad"}) {
            json.add(key, professional.json.get(key).deepCopy());
        }
        return json;
    }

    private StandInServer.Reply reasons(StandInServer.Request request) {
        String[] segments = request.path.split("/");
        String category = "";
        String activity = "";
        for (int i = 0; i < segments.length; i++) {
            if (segments[i].equals("GetMotivosCita")) {
                category = i + 1 < segments.length ? segments[i + 1] : "";
                activity = i + 2 < segments.length ? segments[i + 2] : "";
            }
        }
        JsonObject all = seed.getAsJsonObject("reasons");
        String key = category + "/" + activity;
        if (!all.has(key)) {
            return result("Resultado", "111", "Mensaje", "No hay motivos de consulta para " + key);
        }
        JsonObject reply = ok("Resultado", "Mensaje");
        reply.add("Motivos", all.getAsJsonArray(key).deepCopy());
        return StandInServer.Reply.json(reply);
    }

    // ---- appointments ----

    private StandInServer.Reply pendingAppointments(StandInServer.Request request) {
        JsonObject patient = findPatient(param(request, "CIP"));
        if (patient == null) {
            return unknownPatient("Resultado", "Mensaje");
        }
        String cias = param(request, "CIAS");
        String category = param(request, "Cod_Categoria");
        String day = param(request, "Fecha");
        LocalDateTime now = LocalDateTime.now();
        List<Slot> list = new ArrayList<>();
        for (Slot slot : slots.values()) {
            if (cipa(patient).equals(slot.bookedBy) && !slot.time.isBefore(now)
                    && (cias.isEmpty() || cias.equals(slot.professional.json.get("CIAS").getAsString()))
                    && (category.isEmpty() || category.equals(slot.professional.json.get("Cod_Categoria").getAsString()))
                    && (day.isEmpty() || SLOT_TIME.format(slot.time).startsWith(day))) {
                list.add(slot);
            }
        }
        list.sort((a, b) -> a.time.compareTo(b.time));
        JsonArray citas = new JsonArray();
        for (Slot slot : list) {
            citas.add(appointmentJson(slot));
        }
        JsonObject reply = ok("Resultado", "Mensaje");
        reply.add("Citas", citas);
        return StandInServer.Reply.json(reply);
    }

    /** Offers the professional's first free slot at or after the asked time (and not before now), and holds it. */
    private StandInServer.Reply firstFreeSlot(StandInServer.Request request) {
        JsonObject patient = findPatient(param(request, "CIP"));
        if (patient == null) {
            return unknownPatient("Resultado", "Mensaje");
        }
        Professional professional = professionals.get(param(request, "CIAS"));
        if (professional == null) {
            return result("Resultado", "17", "Mensaje", "Profesional no encontrado");
        }
        LocalDateTime from = LocalDateTime.now();
        String asked = param(request, "Fecha_Hora");
        if (!asked.isEmpty()) {
            LocalDateTime time;
            try {
                time = LocalDateTime.parse(asked, SLOT_TIME);
            } catch (DateTimeParseException e) {
                return result("Resultado", "17", "Mensaje", "Fecha no válida: " + asked);
            }
            if (time.isAfter(from)) {
                from = time;
            }
        }
        for (Slot slot : professional.slots.tailMap(from, true).values()) {
            if (slot.isFree()) {
                slot.heldBy = cipa(patient);
                slot.appointmentType = "DEMANDA";
                slot.activity = param(request, "Actividad");
                slot.observations = param(request, "Observaciones");
                JsonObject reply = ok("Resultado", "Mensaje");
                reply.add("Cita", appointmentJson(slot));
                return StandInServer.Reply.json(reply);
            }
        }
        return result("Resultado", "7", "Mensaje", "No hay citas libres con este profesional a partir de la fecha indicada."
                + " Puede solicitar cita a través del área administrativa.");
    }

    /** Books the slot for the patient: one held for this patient or still free. */
    private StandInServer.Reply book(StandInServer.Request request) {
        JsonObject patient = findPatient(param(request, "CIP"));
        if (patient == null) {
            return unknownPatient("Resultado", "Mensaje");
        }
        Slot slot = slots.get(param(request, "Cod_Cita"));
        if (slot == null) {
            return result("Resultado", "17", "Mensaje", "La cita no existe");
        }
        if (slot.bookedBy != null || (slot.heldBy != null && !slot.heldBy.equals(cipa(patient)))) {
            return result("Resultado", "17", "Mensaje", "La cita ya no está disponible");
        }
        slot.heldBy = null;
        slot.bookedBy = cipa(patient);
        slot.appointmentType = "DEMANDA";
        slot.activity = param(request, "Actividad");
        slot.observations = param(request, "Observaciones");
        return StandInServer.Reply.json(ok("Resultado", "Mensaje"));
    }

    /** Frees a slot held for or booked by the patient. */
    private StandInServer.Reply release(StandInServer.Request request) {
        JsonObject patient = findPatient(param(request, "CIP"));
        if (patient == null) {
            return unknownPatient("Resultado", "Mensaje");
        }
        Slot slot = slots.get(param(request, "Cod_Cita"));
        if (slot == null || !(cipa(patient).equals(slot.heldBy) || cipa(patient).equals(slot.bookedBy))) {
            return result("Resultado", "17", "Mensaje", "La cita no existe o no es del paciente");
        }
        slot.heldBy = null;
        slot.bookedBy = null;
        slot.appointmentType = "DEMANDA";
        slot.activity = "";
        slot.observations = "";
        return StandInServer.Reply.json(ok("Resultado", "Mensaje"));
    }

    private static JsonObject appointmentJson(Slot slot) {
        JsonObject json = new JsonObject();
        json.addProperty("Cod_Cita", slot.code);
        json.addProperty("TipoCita", slot.appointmentType);
        json.addProperty("Ubicacion", slot.professional.centre.get("nombre").getAsString());
        json.addProperty("Cod_Ubicacion", slot.professional.centre.get("Cod_Centro").getAsString());
        json.addProperty("Sala", slot.professional.json.get("Sala").getAsString());
        json.addProperty("LugarCita", "CNP".equalsIgnoreCase(slot.activity) ? "CONSULTA NO PRESENCIAL" : "CONSULTA PRESENCIAL");
        json.addProperty("Fecha_Hora", SLOT_TIME.format(slot.time));
        json.add("Profesional", professionalJson(slot.professional));
        return json;
    }

    // ---- administrative tasks and other appointments ----

    private StandInServer.Reply insertTask(StandInServer.Request request) {
        JsonObject body = request.body.trim().isEmpty() ? null : request.json();
        if (body == null || !body.has("Cipa") || !body.has("CodigoMotivo")) {
            return result("Result", "99", "Message", "La solicitud no contiene los datos del paciente y el motivo");
        }
        JsonObject patient = findPatient(body.get("Cipa").getAsString());
        if (patient == null) {
            return unknownPatient("Result", "Message");
        }
        String phone = body.has("Telefono") ? body.get("Telefono").getAsString().trim() : "";
        if (phone.isEmpty()) {
            return result("Result", "99", "Message", "Indique un teléfono de contacto");
        }
        String motive = body.get("CodigoMotivo").getAsString();
        String text = body.has("TextoMotivo") ? body.get("TextoMotivo").getAsString() : "";
        for (JsonObject task : tasks) {
            if (task.get("CIPA").getAsString().equals(cipa(patient)) && task.get("CodigoMotivo").getAsString().equals(motive)
                    && task.get("TextoMotivo").getAsString().equals(text)) {
                return result("Result", "24", "Message", "Ya consta una solicitud pendiente con el mismo motivo");
            }
        }
        JsonObject task = new JsonObject();
        task.addProperty("CIPA", cipa(patient));
        task.addProperty("CodigoCentroSalud", body.has("CodigoCentroSalud") ? body.get("CodigoCentroSalud").getAsInt()
                : Integer.parseInt(patient.get("CodigoCentro").getAsString()));
        task.addProperty("CodigoMotivo", motive);
        task.addProperty("TextoMotivo", text);
        task.addProperty("Telefono", phone);
        for (String key : new String[] {"CodComunidad", "CodigoSolicitante", "TextoSolicitante"}) {
            if (body.has(key)) {
                task.add(key, body.get(key));
            }
        }
        tasks.add(task);
        return StandInServer.Reply.json(ok("Result", "Message"));
    }

    private StandInServer.Reply pendingTasks(StandInServer.Request request) {
        JsonObject patient = findPatient(param(request, "cipa"));
        if (patient == null) {
            return unknownPatient("Result", "Message");
        }
        JsonArray list = new JsonArray();
        for (JsonObject task : tasks) {
            if (task.get("CIPA").getAsString().equals(cipa(patient))) {
                JsonObject centre = centres.get(task.get("CodigoCentroSalud").getAsString());
                JsonObject item = new JsonObject();
                item.add("Apellido1", patient.get("Apellido1"));
                item.add("Apellido2", patient.get("Apellido2"));
                item.add("Nombre", patient.get("Nombre"));
                item.addProperty("CentroSalud", centre != null ? centre.get("nombre").getAsString() : task.get("CodigoCentroSalud").getAsString());
                item.add("MotivoConsulta", task.get("TextoMotivo"));
                item.add("Telefono", task.get("Telefono"));
                list.add(item);
            }
        }
        JsonObject reply = ok("Result", "Message");
        reply.add("CitasAdministrativas", list);
        return StandInServer.Reply.json(reply);
    }

    private StandInServer.Reply specialistVisits(StandInServer.Request request) {
        JsonObject patient = findPatient(param(request, "cipa"));
        if (patient == null) {
            return unknownPatient("Result", "Message");
        }
        LocalDate today = LocalDate.now();
        JsonArray list = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("specialistVisits")) {
            JsonObject visit = e.getAsJsonObject();
            LocalDateTime time = seedDay(visit, today).atTime(LocalTime.parse(visit.get("time").getAsString()));
            if (visit.get("CIPA").getAsString().equals(cipa(patient)) && !time.toLocalDate().isBefore(today)) {
                JsonObject item = new JsonObject();
                item.add("Centro", visit.get("Centro"));
                item.addProperty("Fecha", DAY_TIME.format(time));
                item.add("Servicio", visit.get("Servicio"));
                list.add(item);
            }
        }
        JsonObject reply = ok("Result", "Message");
        reply.add("CitasEspecializada", list);
        return StandInServer.Reply.json(reply);
    }

    /** One PDF note per past visit of the patient, the newest first, each naming the patient, centre and professional. */
    private StandInServer.Reply attendanceNote(StandInServer.Request request) {
        JsonObject patient = findPatient(param(request, "cipa"));
        if (patient == null) {
            return unknownPatient("Result", "Message");
        }
        LocalDate today = LocalDate.now();
        List<JsonObject> visits = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("attendance")) {
            if (e.getAsJsonObject().get("CIPA").getAsString().equals(cipa(patient))) {
                visits.add(e.getAsJsonObject());
            }
        }
        if (visits.isEmpty()) {
            return result("Result", "1", "Message", "No consta ninguna visita de la que obtener justificante");
        }
        visits.sort((a, b) -> Integer.compare(a.get("daysAgo").getAsInt(), b.get("daysAgo").getAsInt()));
        JsonArray documents = new JsonArray();
        for (JsonObject visit : visits) {
            Professional professional = professionals.get(visit.get("CIAS").getAsString());
            LocalDateTime time = seedDay(visit, today).atTime(LocalTime.parse(visit.get("time").getAsString()));
            byte[] pdf = pdf("JUSTIFICANTE DE ASISTENCIA",
                    professional.centre.get("nombre").getAsString(),
                    "",
                    "Se hace constar que " + patient.get("Nombre").getAsString() + " " + patient.get("Apellido1").getAsString()
                            + " " + patient.get("Apellido2").getAsString() + " (CIPA " + cipa(patient) + ")",
                    "ha acudido a la consulta de " + professional.json.get("Categoria").getAsString().toLowerCase(Locale.ROOT)
                            + " de " + professional.json.get("Nombre").getAsString() + " " + professional.json.get("Apellido1").getAsString(),
                    "el día " + DAY.format(time) + " a las " + time.toLocalTime() + ".");
            JsonObject document = new JsonObject();
            document.addProperty("Document", Base64.getEncoder().encodeToString(pdf));
            document.addProperty("TypeDocument", "PDF");
            documents.add(document);
        }
        JsonObject reply = ok("Result", "Message");
        reply.add("DomumentsList", documents);
        return StandInServer.Reply.json(reply);
    }

    /** A one-page PDF with the lines in Helvetica. */
    static byte[] pdf(String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 16 TL 60 780 Td");
        for (String line : lines) {
            text.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*");
        }
        text.append(" ET");
        byte[] content = text.toString().getBytes(StandardCharsets.ISO_8859_1);
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
            "<< /Length " + content.length + " >>\nstream\n" + new String(content, StandardCharsets.ISO_8859_1) + "\nendstream",
        };
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = out.length();
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            out.append(String.format("%010d 00000 n \n", offset));
        }
        out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---- alerts and apps ----

    private StandInServer.Reply messages(StandInServer.Request request) {
        return alerts(param(request, "tipoMensaje"));
    }

    private StandInServer.Reply alarmMessages(StandInServer.Request request) {
        return alerts("ALARMA");
    }

    private StandInServer.Reply alerts(String type) {
        JsonObject all = seed.getAsJsonObject("alerts");
        JsonArray list = new JsonArray();
        if (all.has(type)) {
            for (JsonElement e : all.getAsJsonArray(type)) {
                JsonObject alert = e.getAsJsonObject();
                JsonObject item = new JsonObject();
                item.add("ID_MENSAJE", alert.get("ID_MENSAJE"));
                item.addProperty("F_FECHA", ALERT_TIME.format(LocalDate.now().minusDays(alert.get("daysAgo").getAsInt()).atTime(9, 0)));
                item.add("A_TEXTO", alert.get("A_TEXTO"));
                list.add(item);
            }
        }
        JsonObject reply = ok("Resultado", "Mensaje");
        reply.add("Avisos", list);
        return StandInServer.Reply.json(reply);
    }

    private StandInServer.Reply apps(StandInServer.Request request) {
        JsonObject reply = ok("Result", "Message");
        reply.add("Apps", seed.getAsJsonArray("apps").deepCopy());
        return StandInServer.Reply.json(reply);
    }

    // ---- donation ----

    private StandInServer.Reply organDonor(StandInServer.Request request) {
        JsonObject patient = findPatient(param(request, "cipa"));
        if (patient == null) {
            return unknownPatient("Resultado", "Mensaje");
        }
        JsonObject donor = new JsonObject();
        if (seedRecord("organDonors", patient) != null) {
            donor.addProperty("esDonante", "S");
            donor.add("result", seed.get("donorCardImage"));
        } else {
            donor.addProperty("esDonante", "N");
            donor.add("result", seed.get("organDonorInfoPage"));
        }
        JsonObject reply = ok("Resultado", "Mensaje");
        reply.add("Donante", donor);
        return StandInServer.Reply.json(reply);
    }

    /** The donor's card, last donation and, per kind, the day it may be given again: last donation + the kind's interval. */
    private StandInServer.Reply bloodDonor(StandInServer.Request request) {
        JsonObject patient = findPatient(param(request, "cipa"));
        if (patient == null) {
            return unknownPatient("Resultado", "Mensaje");
        }
        JsonObject record = seedRecord("bloodDonors", patient);
        JsonObject donor = new JsonObject();
        if (record == null) {
            donor.addProperty("esDonante", "N");
        } else {
            LocalDate today = LocalDate.now();
            LocalDate last = null;
            JsonArray history = new JsonArray();
            for (JsonElement e : record.getAsJsonArray("history")) {
                LocalDate day = today.minusDays(e.getAsJsonObject().get("daysAgo").getAsInt());
                last = last == null || day.isAfter(last) ? day : last;
                JsonObject item = new JsonObject();
                item.addProperty("FECHA_DONACION", DAY.format(day));
                item.add("TIPO_DONACION", e.getAsJsonObject().get("TIPO_DONACION"));
                history.add(item);
            }
            LocalDate base = last != null ? last : today;
            JsonObject days = seed.getAsJsonObject("bloodIntervalDays");
            JsonObject result = new JsonObject();
            result.add("tarjetaDonante", seed.get("donorCardImage"));
            result.add("Apto", record.get("Apto"));
            result.addProperty("FechaUltDonacion", last != null ? DAY.format(last) : "");
            result.addProperty("FechaAptoSangre", DAY.format(base.plusDays(days.get("sangre").getAsInt())));
            result.addProperty("FechaAptoPlasma", DAY.format(base.plusDays(days.get("plasma").getAsInt())));
            result.addProperty("FechaAptoPlaquetas", DAY.format(base.plusDays(days.get("plaquetas").getAsInt())));
            result.add("HistoricoDonacion", history);
            donor.addProperty("esDonante", "S");
            donor.add("result", result);
        }
        JsonObject reply = ok("Resultado", "Mensaje");
        reply.add("Donante", donor);
        return StandInServer.Reply.json(reply);
    }

    // ---- helpers ----

    private JsonObject seedRecord(String list, JsonObject patient) {
        for (JsonElement e : seed.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("CIPA").getAsString().equals(cipa(patient))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static LocalDate seedDay(JsonObject item, LocalDate today) {
        return item.has("daysAgo") ? today.minusDays(item.get("daysAgo").getAsInt()) : today.plusDays(item.get("daysAhead").getAsInt());
    }

    /** The patient whose CIPA, CIP or old CIP is the id (ignoring case and blanks), or null. */
    private JsonObject findPatient(String id) {
        if (id == null || id.trim().isEmpty()) {
            return null;
        }
        for (JsonObject p : patients) {
            for (String key : new String[] {"CIPA", "CIP", "AntiguoCIP"}) {
                if (p.get(key).getAsString().equalsIgnoreCase(id.trim())) {
                    return p;
                }
            }
        }
        return null;
    }

    private static String cipa(JsonObject patient) {
        return patient.get("CIPA").getAsString();
    }

    /** The patient record's key a parameter names (ignoring case), or null for a parameter that is no patient field. */
    private String patientKey(String name) {
        for (String key : patients.get(0).keySet()) {
            if (key.equalsIgnoreCase(name)) {
                return key;
            }
        }
        return null;
    }

    /** Values compare ignoring case and blanks; a birth date may come as yyyyMMdd, dd/MM/yyyy, dd-MM-yyyy or ddMMyyyy. */
    private static boolean sameValue(String key, String stored, String given) {
        if (key.equals("FechaNacimiento")) {
            return stored.equals(birthDate(given));
        }
        return stored.replace(" ", "").equalsIgnoreCase(given.replace(" ", ""));
    }

    private static String birthDate(String given) {
        String[] parts = given.split("[/\\-.]");
        if (parts.length == 3 && parts[0].length() == 4) {
            return parts[0] + (parts[1].length() == 1 ? "0" : "") + parts[1] + (parts[2].length() == 1 ? "0" : "") + parts[2];
        }
        if (parts.length == 3) {
            return parts[2] + (parts[1].length() == 1 ? "0" : "") + parts[1] + (parts[0].length() == 1 ? "0" : "") + parts[0];
        }
        String digits = given.replaceAll("\\D", "");
        if (digits.length() == 8) {
            int month = Integer.parseInt(digits.substring(4, 6));
            int day = Integer.parseInt(digits.substring(6, 8));
            boolean yearFirst = (digits.startsWith("19") || digits.startsWith("20")) && month >= 1 && month <= 12 && day >= 1 && day <= 31;
            return yearFirst ? digits : digits.substring(4) + digits.substring(2, 4) + digits.substring(0, 2);
        }
        return digits;
    }

    /** The query parameter of that name (ignoring case), "" when absent. */
    private static String param(StandInServer.Request request, String name) {
        for (Map.Entry<String, String> e : request.query.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name)) {
                return e.getValue().trim();
            }
        }
        return "";
    }

    /** Upper case without accents, for name searches. */
    private static String plain(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toUpperCase(Locale.ROOT).trim();
    }

    private static JsonObject ok(String codeKey, String messageKey) {
        JsonObject json = new JsonObject();
        json.addProperty(codeKey, "0");
        json.addProperty(messageKey, "");
        return json;
    }

    private static StandInServer.Reply result(String codeKey, String code, String messageKey, String message) {
        JsonObject json = new JsonObject();
        json.addProperty(codeKey, code);
        json.addProperty(messageKey, message);
        return StandInServer.Reply.json(json);
    }

    private static StandInServer.Reply unknownPatient(String codeKey, String messageKey) {
        return result(codeKey, "17", messageKey, "Paciente no encontrado");
    }
}

