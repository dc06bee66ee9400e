/* Stand-in for the SDK's authentication server: the routes StandInServer serves for AuroManager's calls. */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SDK's server, in memory. Devices register with the client's uuid (X_AURO_CLIENT_UUID) and are
 * then known by their device uuid (X_AURO_DEVICE_UUID). Users register by card id (CIP or CIPA) and
 * birth date against the seed patients in two steps: the request "sends" a code (printed on the
 * console, readable through {@link #registrationCode}), the confirmation with that code gives the
 * device a TOTP secret. A challenge opens a transaction that a typed TOTP code or an approve/deny
 * answers; the check step then issues a JWT with exp, which validate_auth exchanges while it is valid.
 * Paths are those of the app's assets/config.json.
 */
public final class AuroApi {

    public static final String BASE = "/auro/api/v2";
    /** Seconds a token issued by the check or auth step stays valid. */
    public static final long TOKEN_SECONDS = 600;
    public static final int TOTP_PERIOD = 30;

    private static final char[] BASE32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".toCharArray();

    private final StandInServer server;
    private final SecureRandom random = new SecureRandom();
    private final byte[] signingKey = new byte[32];

    /** A registered device. */
    static final class Device {
        final String uuid;
        final String client;
        final String publicKey;
        String pushToken;
        String apiVersion;
        boolean verified;
        String verifyTransaction;
        String verifyCode;

        Device(String uuid, String client, String publicKey) {
            this.uuid = uuid;
            this.client = client;
            this.publicKey = publicKey;
        }
    }

    /** A user's registration on one device: the TOTP secret and the phone the code went to. */
    static final class Registration {
        final String secret;
        final String phone;

        Registration(String secret, String phone) {
            this.secret = secret;
            this.phone = phone;
        }
    }

    /** A 2FA transaction opened by a challenge. */
    static final class Transaction {
        final String id;
        final String username;
        final String serviceUuid;
        final String scope;
        boolean answered;
        boolean approved;
        boolean denied;
        boolean used;

        Transaction(String id, String username, String serviceUuid, String scope) {
            this.id = id;
            this.username = username;
            this.serviceUuid = serviceUuid;
            this.scope = scope;
        }
    }

    private final Map<String, Device> devices = new LinkedHashMap<>();
    /** username -> device uuid -> registration. */
    private final Map<String, Map<String, Registration>> users = new LinkedHashMap<>();
    /** username -> pending registration code (and the device that asked). */
    private final Map<String, String[]> pending = new LinkedHashMap<>();
    private final Map<String, Transaction> transactions = new LinkedHashMap<>();
    private final List<JsonObject> services = new ArrayList<>();
    private boolean outage;

    AuroApi(StandInServer server) {
        this.server = server;
        random.nextBytes(signingKey);
        server.route("POST", BASE + "/device", this::createDevice);
        server.route("PUT", BASE + "/device", this::updateDevice);
        server.route("POST", BASE + "/device/verify", this::createVerification);
        server.route("PUT", BASE + "/device/verify", this::verifyDevice);
        server.route("GET", BASE + "/client/services", this::services);
        server.route("GET", BASE + "/user/form", this::userForm);
        server.route("POST", BASE + "/user", this::requestUser);
        server.route("PUT", BASE + "/user", this::confirmUser);
        server.route("DELETE", BASE + "/user/", this::deleteUser);
        server.route("POST", BASE + "/user/userinfo", this::userInfo);
        server.route("POST", BASE + "/validate/triggerchallenge", this::triggerChallenge);
        server.route("POST", BASE + "/validate/polltransaction", this::pollTransaction);
        server.route("POST", BASE + "/validate/otp", this::validateOtp);
        server.route("POST", BASE + "/validate/check", this::validateCheck);
        server.route("POST", BASE + "/validate/auth", this::validateAuth);
        reset();
    }

    void reset() {
        devices.clear();
        users.clear();
        pending.clear();
        transactions.clear();
        services.clear();
        outage = false;
        services.add(service("8a4b1c2d-0000-4000-8000-000000000001", "web", "FINGERPRINT", "false"));
        services.add(service("8a4b1c2d-0000-4000-8000-000000000002", "api", "UNLOCK", "true"));
    }

    // ---- calls a test (or the console) makes on the stand-in itself ----

    /** The registration code last sent to a user (what the SMS would carry), or null. */
    public String registrationCode(String username) {
        synchronized (server) {
            String[] p = pending.get(username.trim().toUpperCase());
            return p == null ? null : p[0];
        }
    }

    /** The transaction and code of a device's pending verification (what the push would carry). */
    public String[] deviceVerification(String deviceUuid) {
        synchronized (server) {
            Device d = devices.get(deviceUuid);
            return d == null || d.verifyTransaction == null ? null : new String[]{d.verifyTransaction, d.verifyCode};
        }
    }

    public boolean isDeviceVerified(String deviceUuid) {
        synchronized (server) {
            Device d = devices.get(deviceUuid);
            return d != null && d.verified;
        }
    }

    public boolean isRegistered(String username, String deviceUuid) {
        synchronized (server) {
            Map<String, Registration> r = users.get(username.trim().toUpperCase());
            return r != null && r.containsKey(deviceUuid);
        }
    }

    /** Registers a user on another device of the same client, as that device's two steps would; returns its uuid. */
    public String registerElsewhere(String username, String clientUuid) {
        synchronized (server) {
            Device d = new Device(UUID.randomUUID().toString(), clientUuid, newPublicKey());
            devices.put(d.uuid, d);
            String user = username.trim().toUpperCase();
            users.computeIfAbsent(user, k -> new LinkedHashMap<>()).put(d.uuid, new Registration(newSecret(), string(patient(Map.of("CIPA", user)), "Telefono")));
            return d.uuid;
        }
    }

    /** Opens a transaction for a registered user, as another device's challenge would. */
    public String triggerChallenge(String username, String serviceUuid, String scope) {
        synchronized (server) {
            Transaction t = new Transaction(UUID.randomUUID().toString(), username.trim().toUpperCase(), serviceUuid, scope);
            transactions.put(t.id, t);
            return t.id;
        }
    }

    /** "true"/"false" of a transaction's answer: {answered, approved, denied, used}. */
    public boolean[] transactionState(String id) {
        synchronized (server) {
            Transaction t = transactions.get(id);
            return t == null ? null : new boolean[]{t.answered, t.approved, t.denied, t.used};
        }
    }

    /** The TOTP code now valid for a user's registration on a device. */
    public String currentCode(String username, String deviceUuid) {
        synchronized (server) {
            Registration r = users.get(username.trim().toUpperCase()).get(deviceUuid);
            return totp(r.secret, System.currentTimeMillis() / 1000 / TOTP_PERIOD);
        }
    }

    /** A signed token for a user, service and scope that expires after the given seconds. */
    public String issueToken(String username, String serviceUuid, String scope, long seconds) {
        synchronized (server) {
            return jwt(username, serviceUuid, scope, seconds);
        }
    }

    /** While set, every SDK route answers HTTP 500 with code "500". */
    public void setOutage(boolean outage) {
        synchronized (server) {
            this.outage = outage;
        }
    }

    // ---- routes ----

    private StandInServer.Reply createDevice(StandInServer.Request r) {
        String client = r.header("X_AURO_CLIENT_UUID");
        if (outage || client == null || client.isEmpty()) {
            return failure(r);
        }
        JsonObject device = body(r, "device");
        Device d = new Device(UUID.randomUUID().toString(), client, newPublicKey());
        d.pushToken = string(device, "push_token");
        d.apiVersion = string(device, "api_version");
        devices.put(d.uuid, d);
        return ok("device", deviceJson(d));
    }

    private StandInServer.Reply updateDevice(StandInServer.Request r) {
        Device d = device(r);
        if (d == null) {
            return failure(r);
        }
        JsonObject device = body(r, "device");
        d.pushToken = string(device, "push_token");
        d.apiVersion = string(device, "api_version");
        return ok("device", deviceJson(d));
    }

    private StandInServer.Reply createVerification(StandInServer.Request r) {
        Device d = device(r);
        if (d == null) {
            return failure(r);
        }
        d.verifyTransaction = UUID.randomUUID().toString();
        d.verifyCode = digits(6);
        System.out.println("[stand-in auro] verificación del dispositivo " + d.uuid + ": transacción " + d.verifyTransaction + ", código " + d.verifyCode);
        return ok(null, null);
    }

    private StandInServer.Reply verifyDevice(StandInServer.Request r) {
        Device d = device(r);
        if (d == null) {
            return failure(r);
        }
        JsonObject otp = body(r, "otp");
        if (d.verifyTransaction == null || !d.verifyTransaction.equals(string(otp, "transaction")) || !d.verifyCode.equals(string(otp, "server"))) {
            return code("401", "El código de verificación no es correcto.");
        }
        d.verified = true;
        d.verifyTransaction = null;
        d.verifyCode = null;
        return ok(null, null);
    }

    private StandInServer.Reply services(StandInServer.Request r) {
        if (device(r) == null) {
            return failure(r);
        }
        JsonArray list = new JsonArray();
        services.forEach(list::add);
        return ok("services", list);
    }

    private StandInServer.Reply userForm(StandInServer.Request r) {
        if (device(r) == null) {
            return failure(r);
        }
        JsonArray fields = new JsonArray();
        fields.add(field("CIP", "Código de la tarjeta sanitaria (CIP)", "Texto", null));
        fields.add(field("FechaNacimiento", "Fecha de nacimiento (AAAAMMDD)", "Fecha", null));
        return ok("fields", fields);
    }

    private StandInServer.Reply requestUser(StandInServer.Request r) {
        Device d = device(r);
        if (d == null) {
            return failure(r);
        }
        Map<String, String> fields = fields(r.json().getAsJsonArray("fields"));
        JsonObject patient = patient(fields);
        if (patient == null) {
            return code("404", "No se ha encontrado ningún paciente con esos datos.");
        }
        String phone = string(patient, "Telefono");
        if (phone == null || phone.isEmpty()) {
            return code("400", "El paciente no tiene un teléfono móvil registrado.");
        }
        String username = string(patient, "CIPA").toUpperCase();
        String code = digits(6);
        pending.put(username, new String[]{code, d.uuid});
        System.out.println("[stand-in auro] código de registro para " + username + " (teléfono " + phone + "): " + code);
        JsonObject user = new JsonObject();
        user.addProperty("username", username);
        return ok("user", user);
    }

    private StandInServer.Reply confirmUser(StandInServer.Request r) {
        Device d = device(r);
        if (d == null) {
            return failure(r);
        }
        JsonObject json = r.json();
        String username = string(json.getAsJsonObject("user"), "username");
        String typed = string(json.getAsJsonObject("otp"), "server");
        String[] p = username == null ? null : pending.get(username.trim().toUpperCase());
        if (p == null || !p[1].equals(d.uuid) || !p[0].equals(typed)) {
            return code("401", "El código introducido no es correcto.");
        }
        username = username.trim().toUpperCase();
        JsonObject patient = patient(Map.of("CIPA", username));
        pending.remove(username);
        String secret = newSecret();
        users.computeIfAbsent(username, k -> new LinkedHashMap<>()).put(d.uuid, new Registration(secret, string(patient, "Telefono")));
        JsonObject reply = new JsonObject();
        reply.addProperty("code", "200");
        reply.addProperty("message", "OK");
        JsonArray fields = new JsonArray();
        for (Map.Entry<String, JsonElement> e : patient.entrySet()) {
            fields.add(field(e.getKey(), null, null, e.getValue().getAsString()));
        }
        reply.add("fields", fields);
        JsonObject otp = new JsonObject();
        otp.addProperty("uri", "otpauth://totp/AURO:" + username + "?secret=" + secret + "&issuer=AURO&digits=6&period=" + TOTP_PERIOD);
        reply.add("otp", otp);
        JsonObject user = new JsonObject();
        user.addProperty("username", username);
        reply.add("user", user);
        return StandInServer.Reply.json(reply);
    }

    private StandInServer.Reply deleteUser(StandInServer.Request r) {
        Device d = device(r);
        if (d == null) {
            return failure(r);
        }
        String username = r.path.substring((BASE + "/user/").length()).trim().toUpperCase();
        Map<String, Registration> regs = users.get(username);
        boolean all = "true".equals(r.query.get("all"));
        if (regs == null || (!all && !regs.containsKey(d.uuid))) {
            return code("404", "El usuario no está registrado.");
        }
        if (all) {
            users.remove(username);
        } else {
            regs.remove(d.uuid);
            if (regs.isEmpty()) {
                users.remove(username);
            }
        }
        return ok(null, null);
    }

    private StandInServer.Reply userInfo(StandInServer.Request r) {
        Device d = device(r);
        if (d == null) {
            return failure(r);
        }
        Map<String, String> fields = fields(r.json().getAsJsonArray("fields"));
        JsonObject patient = patient(fields);
        if (patient == null) {
            return code("404", "No se ha encontrado ningún paciente con esos datos.");
        }
        String username = string(patient, "CIPA").toUpperCase();
        Registration reg = users.getOrDefault(username, Map.of()).get(d.uuid);
        String phone = string(patient, "Telefono");
        String appPhone = fields.get("Telefono");
        JsonObject data = new JsonObject();
        data.addProperty("isRegistered", reg != null);
        data.addProperty("isRegisteredMsg", "El usuario ya no está registrado en este dispositivo. Vuelva a darlo de alta.");
        data.addProperty("hasDifferentPhone", reg != null && appPhone != null && !appPhone.equals(reg.phone));
        data.addProperty("hasDifferentPhoneMsg", "El teléfono del paciente ha cambiado desde el registro. Vuelva a darlo de alta.");
        data.addProperty("hasPhone", phone != null && !phone.isEmpty());
        data.addProperty("hasPhoneMsg", "El paciente no tiene un teléfono móvil registrado; acuda a su centro de salud.");
        return ok("data", data);
    }

    private StandInServer.Reply triggerChallenge(StandInServer.Request r) {
        if (device(r) == null) {
            return failure(r);
        }
        JsonObject challenge = body(r, "challenge");
        String username = string(challenge, "username");
        if (username == null || !users.containsKey(username.trim().toUpperCase())) {
            return code("404", "El usuario no está registrado.");
        }
        String id = triggerChallenge(username, string(challenge, "service_uuid"), string(challenge, "scope"));
        JsonObject data = new JsonObject();
        data.addProperty("channel", "push_otp");
        data.addProperty("transaction", id);
        return ok("data", data);
    }

    private StandInServer.Reply pollTransaction(StandInServer.Request r) {
        if (device(r) == null) {
            return failure(r);
        }
        Transaction t = transactions.get(string(body(r, "otp"), "transaction"));
        if (t == null) {
            return code("404", "La transacción no existe.");
        }
        JsonObject data = new JsonObject();
        data.addProperty("transaction", t.id);
        data.addProperty("status", String.valueOf(t.answered));
        data.addProperty("approved", String.valueOf(t.approved));
        data.addProperty("denied", String.valueOf(t.denied));
        data.addProperty("used", String.valueOf(t.used));
        return ok("data", data);
    }

    private StandInServer.Reply validateOtp(StandInServer.Request r) {
        if (device(r) == null) {
            return failure(r);
        }
        JsonObject otp = body(r, "otp");
        Transaction t = transactions.get(string(otp, "transaction"));
        if (t == null || t.answered) {
            return code("404", "La transacción no existe o ya tiene respuesta.");
        }
        if ("true".equals(string(otp, "denied"))) {
            t.answered = true;
            t.denied = true;
            return ok(null, null);
        }
        if (!"true".equals(string(otp, "approved")) || !codeMatches(t.username, string(otp, "client"))) {
            return code("401", "El código no es correcto.");
        }
        t.answered = true;
        t.approved = true;
        return ok(null, null);
    }

    private StandInServer.Reply validateCheck(StandInServer.Request r) {
        if (device(r) == null) {
            return failure(r);
        }
        Transaction t = transactions.get(string(body(r, "otp"), "transaction"));
        if (t == null || !t.approved || t.used) {
            return code("403", "La transacción no está aprobada.");
        }
        t.used = true;
        return ok("data", token(jwt(t.username, t.serviceUuid, t.scope, TOKEN_SECONDS)));
    }

    private StandInServer.Reply validateAuth(StandInServer.Request r) {
        if (device(r) == null) {
            return failure(r);
        }
        JsonObject token = body(r, "token");
        JsonObject claims = verify(string(token, "token"));
        if (claims == null) {
            return code("401", "El token no es válido o ha caducado.");
        }
        String username = claims.get("sub").getAsString();
        if (!users.containsKey(username)) {
            return code("401", "El usuario no está registrado.");
        }
        return ok("data", token(jwt(username, string(token, "service_uuid"), string(token, "scope"), TOKEN_SECONDS)));
    }

    // ---- helpers ----

    private Device device(StandInServer.Request r) {
        if (outage) {
            return null;
        }
        Device d = devices.get(r.header("X_AURO_DEVICE_UUID"));
        return d != null && d.client.equals(r.header("X_AURO_CLIENT_UUID")) ? d : null;
    }

    private StandInServer.Reply failure(StandInServer.Request r) {
        if (outage) {
            JsonObject reply = new JsonObject();
            reply.addProperty("code", "500");
            reply.addProperty("message", "Servicio no disponible.");
            return new StandInServer.Reply(500, "application/json; charset=utf-8", reply.toString());
        }
        return code("403", "Cliente o dispositivo desconocido.");
    }

    private static StandInServer.Reply ok(String key, JsonElement payload) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", "200");
        reply.addProperty("message", "OK");
        if (key != null) {
            reply.add(key, payload);
        }
        return StandInServer.Reply.json(reply);
    }

    private static StandInServer.Reply code(String code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        return StandInServer.Reply.json(reply);
    }

    private static JsonObject body(StandInServer.Request r, String key) {
        JsonObject json = r.json();
        return json == null || !json.has(key) || !json.get(key).isJsonObject() ? new JsonObject() : json.getAsJsonObject(key);
    }

    private static String string(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
    }

    private static JsonObject service(String uuid, String scope, String setting, String value) {
        JsonObject s = new JsonObject();
        s.addProperty("service_uuid", uuid);
        s.addProperty("scope", scope);
        JsonObject settings = new JsonObject();
        settings.addProperty(setting, value);
        s.add("settings", settings);
        return s;
    }

    private static JsonObject deviceJson(Device d) {
        JsonObject o = new JsonObject();
        o.addProperty("device_uuid", d.uuid);
        o.addProperty("api_public_key", d.publicKey);
        return o;
    }

    private static JsonObject field(String id, String name, String type, String value) {
        JsonObject f = new JsonObject();
        f.addProperty("Id_campo", id);
        if (name != null) {
            f.addProperty("Nombre_campo", name);
            f.addProperty("Tipo_campo", type);
        }
        if (value != null) {
            f.addProperty("Valor_campo", value);
        }
        return f;
    }

    private static Map<String, String> fields(JsonArray array) {
        Map<String, String> map = new LinkedHashMap<>();
        if (array != null) {
            for (JsonElement e : array) {
                JsonObject f = e.getAsJsonObject();
                String id = string(f, "Id_campo");
                if (id != null) {
                    map.put(id, string(f, "Valor_campo"));
                }
            }
        }
        return map;
    }

    /** The seed patient whose CIPA or CIP is among the fields (and whose birth date matches, when given). */
    private static JsonObject patient(Map<String, String> fields) {
        for (JsonElement e : StandInServer.seed().getAsJsonArray("patients")) {
            JsonObject p = e.getAsJsonObject();
            boolean id = matches(fields.get("CIPA"), string(p, "CIPA")) || matches(fields.get("CIP"), string(p, "CIP"))
                    || matches(fields.get("CIP"), string(p, "CIPA"));
            String birth = fields.get("FechaNacimiento");
            if (id && (birth == null || birth.trim().equals(string(p, "FechaNacimiento")))) {
                return p;
            }
        }
        return null;
    }

    private static boolean matches(String given, String known) {
        return given != null && known != null && !known.isEmpty() && given.trim().equalsIgnoreCase(known);
    }

    private boolean codeMatches(String username, String code) {
        Map<String, Registration> regs = users.get(username);
        if (regs == null || code == null) {
            return false;
        }
        long counter = System.currentTimeMillis() / 1000 / TOTP_PERIOD;
        for (Registration reg : regs.values()) {
            for (long c = counter - 1; c <= counter + 1; c++) {
                if (totp(reg.secret, c).equals(code.trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static JsonObject token(String jwt) {
        JsonObject data = new JsonObject();
        data.addProperty("token", jwt);
        data.addProperty("type", "jwt_bearer");
        return data;
    }

    private String jwt(String username, String serviceUuid, String scope, long seconds) {
        long now = System.currentTimeMillis() / 1000;
        JsonObject claims = new JsonObject();
        claims.addProperty("iss", "stand-in-auro");
        claims.addProperty("sub", username);
        claims.addProperty("service_uuid", serviceUuid);
        claims.addProperty("scope", scope);
        claims.addProperty("iat", now);
        claims.addProperty("exp", now + seconds);
        String head = b64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String body = b64(claims.toString().getBytes(StandardCharsets.UTF_8));
        return head + "." + body + "." + b64(hmac("HmacSHA256", signingKey, (head + "." + body).getBytes(StandardCharsets.UTF_8)));
    }

    /** The claims of a token this server signed and that has not expired, or null. */
    private JsonObject verify(String token) {
        if (token == null) {
            return null;
        }
        String[] parts = token.split("\\.");
        if (parts.length != 3) {
            return null;
        }
        String sig = b64(hmac("HmacSHA256", signingKey, (parts[0] + "." + parts[1]).getBytes(StandardCharsets.UTF_8)));
        if (!sig.equals(parts[2])) {
            return null;
        }
        JsonObject claims = StandInServer.GSON.fromJson(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8), JsonObject.class);
        return claims.get("exp").getAsLong() > System.currentTimeMillis() / 1000 ? claims : null;
    }

    private static String b64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static byte[] hmac(String algorithm, byte[] key, byte[] data) {
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(key, algorithm));
            return mac.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** RFC 6238 code (SHA1, 6 digits) of a base32 secret for a time counter. */
    static String totp(String base32Secret, long counter) {
        byte[] hash = hmac("HmacSHA1", base32Decode(base32Secret), ByteBuffer.allocate(8).putLong(counter).array());
        int offset = hash[hash.length - 1] & 0x0f;
        int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16) | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
        return String.format("%06d", binary % 1_000_000);
    }

    private static byte[] base32Decode(String s) {
        ByteBuffer out = ByteBuffer.allocate(s.length() * 5 / 8);
        int buffer = 0;
        int bits = 0;
        for (char c : s.toCharArray()) {
            buffer = (buffer << 5) | new String(BASE32).indexOf(c);
            bits += 5;
            if (bits >= 8) {
                out.put((byte) (buffer >> (bits - 8)));
                bits -= 8;
            }
        }
        return out.array();
    }

    private String newSecret() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            sb.append(BASE32[random.nextInt(32)]);
        }
        return sb.toString();
    }

    private String newPublicKey() {
        byte[] key = new byte[32];
        random.nextBytes(key);
        return Base64.getEncoder().encodeToString(key);
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }
}
