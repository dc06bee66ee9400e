/*
 * Keeps one shared manager that drives device registration, user registration, token retrieval and
 * push-based OTP approval against a remote server. Persistent state lives in SecureStorage under
 * keys such as auro_device_is_registered, auro_user_<USER> and auro_token_<USER>_..., and
 * screen-level state lives in a Bundle. Each public request checks connectivity, builds a request
 * body and stores an ApiCall. The call's callback reports to the newest fragment listener that
 * fits, or else the newest activity listener. Background steps (device verification, device
 * update, service loading, OTP confirmation) are broadcasts caught by the receiver that init
 * registers, each run on a new thread. init must run first, and each onCreate/onResume must be
 * balanced by onPause.
 */
package es.fenmerio.mobile.sdk.auro;

import bits.BitUtils;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.elmelia.AuthCallback;
import app.elmelia.PollTransactionCallback;
import app.elmelia.StoredOtpSender;
import app.elmelia.TokenCheckCallback;
import app.elmelia.task.CheckUserStatusTask;
import app.elmelia.task.ConfirmOtpValidateTask;
import app.elmelia.task.ConfirmUserTask;
import app.elmelia.task.CreateAuthValidateTask;
import app.elmelia.task.CreateCheckValidateTask;
import app.elmelia.task.CreateDeviceTask;
import app.elmelia.task.CreatePoolTransactionValidateTask;
import app.elmelia.task.CreateTriggerChallengeTask;
import app.elmelia.task.CreateUserTask;
import app.elmelia.task.CreateVerifyDeviceTask;
import app.elmelia.task.DeleteUserTask;
import app.elmelia.task.GetClientServicesTask;
import app.elmelia.task.GetFormUserTask;
import app.elmelia.task.UpdateDeviceTask;
import app.elmelia.task.UpdateVerifyDeviceTask;
import app.network.GsonHolder;
import app.network.ProgressDialogHelper;
import auro.AuroChallengeCallback;
import body.ChallengeBody;
import body.ConfirmUserBody;
import body.DeviceBody;
import body.FieldsBody;
import body.OtpBody;
import body.TokenBody;
import body.UserBody;
import body.VerifyDeviceBody;
import code.CodeView;
import com.auth0.android.jwt.JWT;
import com.google.gson.reflect.TypeToken;
import config.AuroConfig;
import dialog.EnterCodeDialog;
import dialog.ShowCodeDialog;
import es.fenmerio.mobile.sdk.auro.model.Challenge;
import es.fenmerio.mobile.sdk.auro.model.Device;
import es.fenmerio.mobile.sdk.auro.model.Field;
import es.fenmerio.mobile.sdk.auro.model.Otp;
import es.fenmerio.mobile.sdk.auro.model.Service;
import es.fenmerio.mobile.sdk.auro.model.Token;
import es.fenmerio.mobile.sdk.auro.model.User;
import exception.AuroException;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedDeque;

import net.ApiCall;
import base.ApiTask;

import request.AuthValidateRequest;
import request.CreateUserRequest;
import request.DeleteUserRequest;
import request.DeviceRequest;
import request.FormRequest;
import request.TransactionRequest;
import request.TriggerChallengeRequest;
import request.UserUpdateRequest;
import request.VerifyDeviceRequest;

import response.ChallengeResponse;

import result.ChallengeResult;
import result.ClientServicesResult;
import result.CreateUserResult;
import result.DeviceResult;
import result.TaskResult;
import result.UserFormResult;
import result.UserUpdateResult;
import result.ValidationResult;

import storage.SecureStorage;

import totp.TotpCode;
import totp.TotpGenerator;

import util.UrlBuilder;


/**
 * Clase principal para el SDK de AURO.
 * <p>
 * La clase implementa el patrón singleton.
 */
public final class AuroManager {

    /**
     * Action label passed to onResponseError and to warning logs when checkUserStatus gets a
     * non-200 response or a transport error.
     */
    public static final String ACTION_CHECK_USER_STATUS = "check_user_status";
    /**
     * Constante que contiene la acción de registrar dispositivo.
     */
    public static final String ACTION_REGISTER_DEVICE = "register_device";
    /**
     * Action label reported when loadFormUser fails, either with the server's code and message or
     * with null code and message on a transport error.
     */
    public static final String ACTION_LOAD_FORM_USER = "load_form_user";
    /**
     * Constante que contiene la acción de confirmar el registro de usuario.
     */
    public static final String ACTION_REGISTER_USER_CONFIRM = "register_user_confirm";
    /**
     * Constante que contiene la acción de solicitar el registro de usuario.
     */
    public static final String ACTION_REGISTER_USER_REQUEST = "register_user_request";
    /**
     * Constante que contiene la acción de desregistrar usuario.
     */
    public static final String ACTION_UNREGISTER_USER = "unregister_user";
    /**
     * Action labels for the two-factor flow steps. The OTP and poll-transaction labels appear in
     * warnings from the VALIDATE_OTP handler and from PollTransactionThread when the server
     * answers with anything other than 200.
     */
    public static final String ACTION_FLOW_2FA_VALIDATE_AUTH = "flow_2fa_validate_auth";
    public static final String ACTION_FLOW_2FA_VALIDATE_CHECK = "flow_2fa_validate_check";
    public static final String ACTION_FLOW_2FA_VALIDATE_OTP = "flow_2fa_validate_otp";
    public static final String ACTION_FLOW_2FA_VALIDATE_TRIGGER_CHALLENGE = "flow_2fa_validate_trigger_challenge";
    public static final String ACTION_FLOW_2FA_VALIDATE_TRIGGER_POLL_TRANSACTION = "flow_2fa_validate_poll_transaction";
    /**
     * Label used in the warning logged by the GET_SERVICES broadcast handler when the service list
     * cannot be fetched.
     */
    public static final String ACTION_LOAD_SERVICES = "load_services";
    /**
     * Also compared, ignoring case, with the auro_type field of a remote message, so
     * processRemoteMessage sends the VERIFY_DEVICE broadcast instead of building a notification.
     */
    public static final String ACTION_VERIFY_DEVICE = "verify_device";
    /**
     * Label logged when the CREATE_VERIFY_DEVICE broadcast handler receives an unsuccessful
     * response.
     */
    public static final String ACTION_CREATE_VERIFY_DEVICE = "create_verify_device";
    /**
     * Constante que contiene la acción de no hay conexión de red.
     */
    public static final String ACTION_NO_NETWORK_CONNECTION = "no_network_connection";

    /**
     * Key read from the parameters map by registerDevice and updateDevice. If the key is absent,
     * the push token is null, and registerDevice then does not count the token as changed.
     */
    public static final String PARAMETER_PUSH_TOKEN = "push_token";

    /**
     * Constante que contiene el código de respuesta de servicios 200.
     */
    public static final String RESPONSE_CODE_200 = "200";
    /**
     * Constante que contiene el código de respuesta de servicios 400.
     */
    public static final String RESPONSE_CODE_400 = "400";
    /**
     * Constante que contiene el código de respuesta de servicios 401.
     */
    public static final String RESPONSE_CODE_401 = "401";
    /**
     * Constante que contiene el código de respuesta de servicios 403.
     */
    public static final String RESPONSE_CODE_403 = "403";
    /**
     * 404 counts as success only in unregisterUser, alongside 200. A user the server no longer
     * knows still has their local record and tokens removed.
     */
    public static final String RESPONSE_CODE_404 = "404";
    /**
     * Response code constant that callers can compare against the code passed to onResponseError.
     */
    public static final String RESPONSE_CODE_500 = "500";

    /**
     * Constante que contiene el alcance de servicios web.
     */
    public static final String SERVICE_SCOPE_WEB = "web";
    /**
     * Constante que contiene el alcance de servicios api.
     */
    public static final String SERVICE_SCOPE_API = "api";
    /**
     * Constante que contiene el alcance de servicios login.
     */
    public static final String SERVICE_SCOPE_LOGIN = "login";
    /**
     * Constante que contiene el alcance de servicios registro_usuario.
     */
    public static final String SERVICE_SCOPE_REGISTER_USER = "registro_usuario";
    /**
     * Constante que contiene el alcance de servicios registro_dispositivo.
     */
    public static final String SERVICE_SCOPE_REGISTER_DEVICE = "registro_dispositivo";

    /**
     * Constante que contiene el tipo de configuración de servicios 'huella dactilar'.
     */
    public static final String SERVICE_SETTING_FINGERPRINT = "FINGERPRINT";
    /**
     * Constante que contiene el tipo de configuración de servicios 'desbloqueo dispositivo'.
     */
    public static final String SERVICE_SETTING_UNLOCK = "UNLOCK";

    /**
     * Token type that getToken callers pass. It becomes the last segment of the stored token key,
     * for example auro_token_ANA_s1_web_jwt_bearer, and is set on the Token sent for validation.
     */
    public static final String TOKEN_TYPE_JWT_BEARER = "jwt_bearer";

    /**
     * Constante que contiene el tipo de notificación de AURO de OTP por correo electrónico.
     */
    public static final String SYSTEM_NOTIFICATION_CHANNEL_EMAIL_OTP = "email_otp";
    /**
     * Constante que contiene el tipo de notificación de AURO de OTP por SMS.
     */
    public static final String SYSTEM_NOTIFICATION_CHANNEL_SMS_OTP = "sms_otp";
    /**
     * Constante que contiene el tipo de notificación de AURO de datos por notificación.
     */
    public static final String SYSTEM_NOTIFICATION_CHANNEL_PUSH_DATA = "push_data";
    /**
     * Constante que contiene el tipo de notificación de AURO de OTP por notificación.
     */
    public static final String SYSTEM_NOTIFICATION_CHANNEL_PUSH_OTP = "push_otp";
    /**
     * Constante que contiene el tipo de notificación de AURO de OTP con datos por notificación.
     */
    public static final String SYSTEM_NOTIFICATION_CHANNEL_PUSH_OTP_DATA = "push_otp_data";
    /**
     * Constante que contiene el tipo de notificación de AURO no disponible.
     */
    public static final String SYSTEM_NOTIFICATION_CHANNEL_NOT_AVAILABLE = "no_disponible";


    /**
     * Constante de timeout de conexión al servidor.
     */
    public static final String CONFIG_CONNECT_TIMEOUT = "connect_timeout";
    /**
     * Constante de timeout de socket de conexión al servidor.
     */
    public static final String CONFIG_SOCKET_TIMEOUT = "socket_timeout";
    /**
     * Constante de número de intentos de conexión al servidor.
     */
    public static final String CONFIG_HTTP_REQUEST_RETRIES = "http_request_retries";

    /**
     * Versión del SDK de AURO.
     */
    public static final String SDK_VERSION = "2";

    /**
     * Application context set by init. It is null until then, so every method that sends
     * broadcasts, reads resources or checks connectivity depends on init having run.
     */
    public Context context;
    /**
     * Configuration read from the config.json asset in init. init then adds URL scheme, host and
     * port, plus any optional timeout and retry overrides.
     */
    public AuroConfig config;

    /**
     * Bundle that survives pause and resume. clearListener writes which threads were alive, and
     * addListener reads those flags back with otp_uri, service_uuid, scope, transaction and
     * username to restart them. Every onCreate call clears it.
     */
    public final Bundle instanceState = new Bundle();
    /**
     * Listener stacks: the last element is the current target. Create and resume push with addLast
     * (resume skips a duplicate of the last element), and pause pops with removeLast. Every notify
     * method looks at the fragment stack before the activity stack.
     */
    public final ConcurrentLinkedDeque<OnResponseListener> activityListeners = new ConcurrentLinkedDeque<>();
    public final ConcurrentLinkedDeque<OnResponseListener> fragmentListeners = new ConcurrentLinkedDeque<>();

    /**
     * Code dialogs. authorize replaces showCodeFragment and its accept callback clears it.
     * PollTransactionThread dismisses enterCodeFragment on the main thread once a transaction is
     * settled.
     */
    public EnterCodeDialog enterCodeFragment;
    public ShowCodeDialog showCodeFragment;

    /**
     * Handler on the main looper. Worker threads use it to post dialog updates and transaction
     * completion, because fragments must be touched on the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * At most one countdown thread of each kind is referenced. The start methods stop and replace
     * the previous one, and clearListener stops both.
     */
    public OtpCountdownThread enterCodeThread;
    public OtpCountdownThread showCodeThread;
    /**
     * Transaction polling thread, replaced by startPollTransaction and stopped by clearListener.
     * addListener restarts it if instanceState marks it alive.
     */
    public PollTransactionThread pollTransactionThread;

    /**
     * Each request method stores its ApiCall here, overwriting any earlier one. clearListener can
     * then cancel every call and set the field to null when the screen pauses.
     */
    public ApiCall<DeviceRequest, DeviceResult, Object> registerDeviceCall;
    public ApiCall<FormRequest, UserFormResult, Object> loadFormUserCall;
    public ApiCall<CreateUserRequest, CreateUserResult, Object> requestRegisterUserCall;
    public ApiCall<UserUpdateRequest, UserUpdateResult, Object> confirmRegisterUserCall;
    public ApiCall<DeleteUserRequest, TaskResult, Object> unregisterUserCall;
    public ApiCall<CreateUserRequest, TaskResult, Object> checkUserStatusCall;
    public ApiCall<TriggerChallengeRequest, ChallengeResult, Object> challengeCall;
    public ApiCall<AuthValidateRequest, ValidationResult, Object> tokenCall;
    public ApiCall<TransactionRequest, TaskResult, Object> verifyOtpCall;
    public ApiCall<TransactionRequest, ValidationResult, Object> validateOtpCall;
    public ApiCall<TransactionRequest, ChallengeResult, Object> transactionStatusCall;

    /**
     * Interfaz con el método del listener que retorna los errores de las peticiones.
     */
    public interface OnResponseListener {
        /**
         * Método llamado cuando entre el cliente y el servidor se produce la recepción de un error.
         *
         * @param action Acción de la respuesta.
         * @param code Código de respuesta.
         * @param message Mensaje de respuesta.
         */
        void onResponseError(@Nullable String action, @Nullable String code, @Nullable String message);
    }

    /**
     * Interfaz con los método del listener que retorna el resultado de la petición del método registerDevice.
     */
    public interface OnRegisterDeviceListener extends OnResponseListener {
        /**
         * Método llamado cuando la petición realizada por el cliente al servidor se ha completado correctamente.
         */
        void onRegisterDeviceSuccess();
    }

    /**
     * Interfaz con los método del listener que retorna el resultado de la petición del método loadFormUser.
     */
    public interface OnLoadFormUserListener extends OnResponseListener {
        /**
         * Método llamado cuando la petición realizada por el cliente al servidor se ha completado correctamente.
         *
         * @param fields Campos del formulario.
         */
        void onLoadFormUserSuccess(@NonNull List<Field> fields);
    }

    /**
     * Interfaz con los métodos del listener que retorna el resultado de las peticiones de registro de usuario.
     */
    public interface OnRegisterUserListener extends OnResponseListener {
        /**
         * Método llamado cuando la petición de solicitud de OTP realizada por el cliente al servidor se ha completado correctamente.
         *
         * @param username Identificador de usuario.
         */
        void onRequestRegisterUserSuccess(@NonNull String username);

        /**
         * Método llamado cuando la petición de confirmación de OTP realizada por el cliente al servidor se ha completado correctamente.
         *
         * @param fields Campos del formulario.
         * @param username Identificador de usuario.
         */
        void onConfirmRegisterUserSuccess(@NonNull List<Field> fields, @NonNull String username);
    }

    /**
     * Interfaz con el método del listener que retorna el resultado de la petición del método unregisterUser.
     */
    public interface OnUnregisterUserListener extends OnResponseListener {
        /**
         * Método llamado cuando la petición realizada por el cliente al servidor se ha completado correctamente.
         *
         * @param username Identificador de usuario.
         */
        void onUnregisterUserSuccess(@NonNull String username);
    }

    /**
     * Interfaz con el método del listener que retorna el resultado de la petición del método checkUserStatus.
     */
    public interface OnCheckUserStatusListener extends OnResponseListener {
        /**
         * Método llamado cuando la petición realizada por el cliente al servidor se ha completado correctamente.
         *
         * @param call Código de llamada a la petición.
         * @param message Mensaje de respuesta desde el servidor.
         * @param username Identificador de usuario.
         * @param cancel Indicador de sí se ha cancelado el flujo de registro.
         */
        void onCheckUserStatusSuccess(int call, @Nullable String message, @NonNull String username, boolean cancel);
    }

    /**
     * Interfaz con el método del listener que retorna el resultado de la petición del método getToken.
     */
    public interface OnGetTokenListener extends OnResponseListener {
        /**
         * Método llamado cuando la petición realizada por el cliente al servidor se ha completado correctamente.
         *
         * @param approved Indicador de sí se ha aprobado la transacción.
         * @param token Token para el servicio solicitado.
         * @param serviceUUID Identificador del servicio.
         * @param scope Tipo de servicio.
         * @param type Tipo de token: jwt_bearer.
         * @param username Identificador de usuario.
         */
        void onGetTokenSuccess(boolean approved, @Nullable String token, @NonNull String serviceUUID, @NonNull String scope, @Nullable String type, @NonNull String username);
    }

    /**
     * Holder class for lazy creation. The JVM initializes INSTANCE once, the first time
     * getInstance touches this class, so every caller gets the same object.
     */
    public static final class InstanceHolder {
        public static final AuroManager INSTANCE = new AuroManager();
    }

    /**
     * Obtiene sí el dispositivo ya se ha registrado.
     *
     * @return Sí el dispositivo ya se ha registrado.
     */
    public boolean isDeviceRegistered() {
        // Written true only by registerDeviceRequest after a 200 response. registerDevice and
        // updateDevice branch on it.
        return SecureStorage.Holder.INSTANCE.getBoolean("auro_device_is_registered");
    }

    /**
     * Obtiene sí el dispositivo ya se ha verificado.
     *
     * @return Sí el dispositivo ya se ha verificado.
     */
    public boolean isDeviceVerified() {
        // Written true only by the VERIFY_DEVICE broadcast handler after the server confirms the
        // OTP with a 200.
        return SecureStorage.Holder.INSTANCE.getBoolean("auro_device_is_verified");
    }

    /**
     * Obtiene sí la notificación recibida es de AURO, según el campo auro_version de sus datos.
     *
     * @param extras Datos de la notificación recibida.
     * @return Sí la notificación recibida es de AURO.
     */
    public boolean isRemoteMessage(@Nullable Map<String, String> extras) {
        // Same test that processRemoteMessage applies inline: a null map, an empty map, a missing
        // auro_version key or an empty auro_version value each give false.
        if (BitUtils.debug) {
            Log.d("AuroManager", "data: " + extras);
        }
        return extras != null && !extras.isEmpty() && extras.containsKey("auro_version") && !UrlBuilder.isEmpty(extras.get("auro_version"));
    }

    /**
     * Obtiene los servicios para el usuario.
     *
     * @return Servicios para el usuario.
     */
    @NonNull
    public List<Service> getServices() {
        // Starts with an empty list, so callers get a non-null list when nothing is stored or when
        // reading or parsing throws. The stored JSON is written by the GET_SERVICES broadcast
        // handler.
        List<Service> services = new ArrayList<>(0);
        try {
            String json = SecureStorage.Holder.INSTANCE.getString("auro_services");
            if (BitUtils.debug) {
                Log.d("AuroManager", "services: " + json);
            }
            if (!UrlBuilder.isEmpty(json)) {
                // TypeToken.getParameterized builds the List<Service> type at run time, so Gson
                // creates Service elements rather than generic maps.
                services = GsonHolder.getGson().fromJson(json, TypeToken.getParameterized(List.class, Service.class).getType());
            }
        } catch (Exception e) {
            Log.e("AuroManager", e.getMessage(), e);
        }
        if (BitUtils.debug) {
            Log.d("AuroManager", "services: " + services);
        }
        return services;
    }

    /**
     * Obtiene el servicio para el usuario.
     *
     * @param serviceUuid Identificador del servicio.
     * @return Servicio para el usuario.
     */
    @Nullable
    public Service getService(@NonNull String serviceUuid) {
        if (BitUtils.debug) {
            Log.d("AuroManager", "service uuid: " + serviceUuid);
        }
        Service current = null;
        // Linear search over a freshly parsed list, comparing UUIDs without regard to case. The
        // first match wins, and null is returned when none match. Each call reads and parses
        // storage again.
        for (Service service : getServices()) {
            if (service.getServiceUUID().equalsIgnoreCase(serviceUuid)) {
                current = service;
                break;
            }
        }
        if (BitUtils.debug) {
            Log.d("AuroManager", "service: " + current);
        }
        return current;
    }

    /**
     * Obtiene el contexto del cliente utilizado por la app.
     *
     * @return Contexto del cliente utilizado por la app.
     */
    @NonNull
    public Context getContext() {
        return this.context;
    }

    /**
     * Inicializa los recursos necesarios para el funcionamiento del SDK de AURO.
     * <p>
     * Este método es equivalente al método init(Context context, String baseUrl, String clientUuid, boolean debug) pero incorpora un parámetro adicional
     * con parámetros de configuración que sobreescriben a los del fichero de configuración.
     * <p>
     * Si no deseamos sobreescribir parámetros se debe especificar <i>null</i> en el parámetro de configuración o podemos utilizar el
     * método {@link #init(Context, String, String, boolean)}.
     *
     * @param context Contexto utilizado por la actividad.
     * @param baseUrl URL base del servidor de registro.
     * @param clientUuid Identificador del cliente de AURO.
     * @param config Parámetros de configuración de la aplicación.
     * @param debug Indicador de sí el SDK de AURO está en modo depuración.
     * @see #init(Context, String, String, boolean)
     */
    public void init(@NonNull Context context, @NonNull String baseUrl, @NonNull String clientUuid, @Nullable Map<String, Object> config, boolean debug) {
        // The global debug flag is set before anything else, so the logging inside init already
        // follows the new value.
        BitUtils.debug = debug;
        Log.i("AuroManager", String.format("debug: %1$s", debug));
        if (BitUtils.debug) {
            Log.d("AuroManager", "base url: " + baseUrl);
            Log.d("AuroManager", "client uuid: " + clientUuid);
        }
        // Argument checks come before any state is changed. A failure throws IllegalStateException
        // and leaves context and config untouched.
        if (context == null || UrlBuilder.isEmpty(baseUrl)) {
            throw new IllegalStateException("context or base url are null");
        }
        if (UrlBuilder.isEmpty(clientUuid)) {
            throw new IllegalStateException("context or client are null");
        }
        // Only the application context is kept, so the shared manager never holds a reference to
        // the caller's activity.
        this.context = context.getApplicationContext();
        InputStream is = null;
        try {
            is = this.context.getAssets().open("config.json");
            // The asset stream is loaded into a fresh AuroConfig. In debug mode load() is also
            // called and the environment value is logged.
            this.config = new AuroConfig();
            this.config.load(is);
            if (BitUtils.debug) {
                this.config.load();
                Log.d("AuroManager", "environment: " + (String) this.config.values.get("environment"));
            }
        } catch (Exception e) {
            Log.e("AuroManager", e.getMessage(), e);
            // The cause is wrapped in AuroException and thrown through rethrow, so a checked
            // exception can leave init without a throws clause. URL parsing and receiver
            // registration are then skipped.
            throw rethrow(new AuroException(e));
        } finally {
            // The finally block closes the asset stream on success and on failure.
            UrlBuilder.closeQuietly(is);
        }
        try {
            URL url = new URL(baseUrl);
            String scheme = url.getProtocol();
            String hostname = url.getHost();
            int port = url.getPort();
            if (BitUtils.debug) {
                Log.d("AuroManager", "protocol: " + scheme);
                Log.d("AuroManager", "host: " + hostname);
                Log.d("AuroManager", "port: " + port);
            }
            // getInstance().config is the shared instance's config, which is this.config whenever
            // init is called on getInstance(). load() is called before each put.
            AuroConfig schemeConfig = getInstance().config;
            schemeConfig.load();
            schemeConfig.values.put("url_api_scheme", scheme);
            AuroConfig hostnameConfig = getInstance().config;
            hostnameConfig.load();
            hostnameConfig.values.put("url_api_hostname", hostname);
            AuroConfig portConfig = getInstance().config;
            if (port == -1) {
                portConfig.load();
                portConfig.values.put("url_api_port", null);
            } else {
                String portValue = Integer.toString(port);
                portConfig.load();
                portConfig.values.put("url_api_port", portValue);
            }
            // Optional overrides are copied only when their key is present. Each value is cast to
            // Integer, so any other type throws ClassCastException, which the catch below rethrows
            // as IllegalStateException.
            if (config != null && !config.isEmpty()) {
                if (config.containsKey(CONFIG_CONNECT_TIMEOUT)) {
                    AuroConfig timeoutConfig = getInstance().config;
                    Integer timeout = (Integer) config.get(CONFIG_CONNECT_TIMEOUT);
                    timeoutConfig.load();
                    timeoutConfig.values.put(CONFIG_CONNECT_TIMEOUT, timeout);
                }
                if (config.containsKey(CONFIG_SOCKET_TIMEOUT)) {
                    AuroConfig timeoutConfig = getInstance().config;
                    Integer timeout = (Integer) config.get(CONFIG_SOCKET_TIMEOUT);
                    timeoutConfig.load();
                    timeoutConfig.values.put(CONFIG_SOCKET_TIMEOUT, timeout);
                }
                if (config.containsKey(CONFIG_HTTP_REQUEST_RETRIES)) {
                    AuroConfig retriesConfig = getInstance().config;
                    Integer retries = (Integer) config.get(CONFIG_HTTP_REQUEST_RETRIES);
                    retriesConfig.load();
                    retriesConfig.values.put(CONFIG_HTTP_REQUEST_RETRIES, retries);
                }
            }
        } catch (Exception e) {
            Log.e("AuroManager", e.getMessage(), e);
            throw new IllegalStateException(e);
        }
        // The client UUID is stored trimmed, for example " c1 " is stored as "c1". An empty value
        // was already rejected above.
        SecureStorage.Holder.INSTANCE.putString("auro_client_uuid", clientUuid == null || clientUuid.trim().length() == 0 ? null : clientUuid.trim());
        // One receiver handles the five internal actions that this class broadcasts: verification
        // creation, verification, device update, service loading and OTP validation.
        IntentFilter filter = new IntentFilter();
        filter.addAction("es.fenmerio.mobile.sdk.auro.intent.action.CREATE_VERIFY_DEVICE");
        filter.addAction("es.fenmerio.mobile.sdk.auro.intent.action.VERIFY_DEVICE");
        filter.addAction("es.fenmerio.mobile.sdk.auro.intent.action.UPDATE_DEVICE");
        filter.addAction("es.fenmerio.mobile.sdk.auro.intent.action.GET_SERVICES");
        filter.addAction("es.fenmerio.mobile.sdk.auro.intent.action.VALIDATE_OTP");
        // From Android 13 the receiver is registered with RECEIVER_NOT_EXPORTED, which keeps other
        // apps from reaching it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.context.registerReceiver(this.receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Sin RECEIVER_NOT_EXPORTED, solo los emisores con el permiso de firma de la aplicación llegan al receptor.
            this.context.registerReceiver(this.receiver, filter, this.context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    /**
     * Inicializa los recursos necesarios para el funcionamiento del SDK de AURO.
     * <p>
     * Este método es equivalente al método init(Context context, String baseUrl, String clientUuid, Map<String, Object> config, boolean debug) sin
     * parámetros de configuración adicionales.
     *
     * @param context Contexto utilizado por la actividad.
     * @param baseUrl URL base del servidor de registro.
     * @param clientUuid Identificador del cliente AURO.
     * @param debug Indicador de sí el SDK de AURO está en modo depuración.
     * @see #init(Context, String, String, Map, boolean)
     */
    public void init(@NonNull Context context, @NonNull String baseUrl, @NonNull String clientUuid, boolean debug) {
        // Delegates with a null override map, so only the config.json values plus the URL parts
        // apply.
        init(context, baseUrl, clientUuid, null, debug);
    }

    /**
     * Obtiene la instancia única del SDK de AURO.
     *
     * @return Instancia única del SDK de AURO.
     */
    @NonNull
    public static AuroManager getInstance() {
        // Every instance method that callers use is reached through this shared object.
        return InstanceHolder.INSTANCE;
    }

    /**
     * Registra el listener de una actividad y limpia el estado guardado.
     *
     * @param listener Listener de comunicación entre el SDK y la actividad.
     */
    public void onCreateActivity(@NonNull OnResponseListener listener) {
        // instanceState is cleared first, so threads recorded by an earlier screen are not
        // restarted for this one. The listener is then pushed, and the matching onResumeActivity
        // does not push it a second time.
        if (BitUtils.debug) {
            Log.v("AuroManager", "on create activity");
            Log.d("AuroManager", "listener: " + listener);
        }
        this.instanceState.clear();
        this.activityListeners.addLast(listener);
    }

    /**
     * Registra el listener de un fragmento y limpia el estado guardado.
     *
     * @param listener Listener de comunicación entre el SDK y el fragmento.
     */
    public void onCreateViewFragment(@NonNull OnResponseListener listener) {
        // Same as onCreateActivity but for the fragment stack, which notify methods consult first.
        if (BitUtils.debug) {
            Log.v("AuroManager", "on create view fragment");
            Log.d("AuroManager", "listener: " + listener);
        }
        this.instanceState.clear();
        this.fragmentListeners.addLast(listener);
    }

    /**
     * Método para el onResume de la actividad registrada con {@link #onCreateActivity(OnResponseListener)}.
     *
     * @param listener Listener de comunicación entre el SDK y la actividad.
     */
    public void onResumeActivity(@NonNull OnResponseListener listener) {
        if (BitUtils.debug) {
            Log.v("AuroManager", "on resume activity");
            Log.d("AuroManager", "listener: " + listener);
        }
        // Besides pushing the listener when it is not already last, addListener restarts the
        // countdown and polling threads that were alive at the last pause.
        addListener(true, listener);
    }

    /**
     * Método para el onResume del fragmento registrado con {@link #onCreateViewFragment(OnResponseListener)}.
     *
     * @param listener Listener de comunicación entre el SDK y el fragmento.
     */
    public void onResumeFragment(@NonNull OnResponseListener listener) {
        if (BitUtils.debug) {
            Log.v("AuroManager", "on resume fragment");
            Log.d("AuroManager", "listener: " + listener);
        }
        addListener(false, listener);
    }

    /**
     * Método para el onPause de la actividad registrada con {@link #onCreateActivity(OnResponseListener)}.
     */
    public void onPauseActivity() {
        if (BitUtils.debug) {
            Log.v("AuroManager", "on pause activity");
        }
        // Pops the top activity listener and cancels all calls and threads. It must follow a
        // create or resume of the same kind.
        clearListener(true);
    }

    /**
     * Método para el onPause del fragmento registrado con {@link #onCreateViewFragment(OnResponseListener)}.
     */
    public void onPauseFragment() {
        if (BitUtils.debug) {
            Log.v("AuroManager", "on pause fragment");
        }
        // Pops the top fragment listener and cancels all calls and threads, as for activities.
        clearListener(false);
    }

    /**
     * Muestra como notificación un mensaje remoto de AURO.
     *
     * @param data Datos del mensaje remoto.
     * @param channelId Identificador del canal de notificación.
     * @param colorAccent Recurso de color de la notificación.
     * @param icon Recurso de icono de la notificación.
     */
    public void processRemoteMessage(Map<String, String> data, String channelId, int colorAccent, int icon) {
        if (BitUtils.debug) {
            Log.d("AuroManager", "data: " + data);
            Log.d("AuroManager", "channel id: " + channelId);
            Log.d("AuroManager", "color accent: " + colorAccent);
            Log.d("AuroManager", "notification icon: " + icon);
        }
        // Messages without a non-empty auro_version are ignored without any log beyond debug
        // output.
        if (data != null && !data.isEmpty() && data.containsKey("auro_version") && !UrlBuilder.isEmpty(data.get("auro_version"))) {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this.context);
            // auro_hidden decides whether visible notifications are built. A Boolean value is used
            // as is. A String is lowercased and trimmed, and only "s", "si", "true" or "1" count
            // as true, so " TRUE " is hidden and "no" is not. A missing value means not hidden.
            Object hiddenValue = data.get("auro_hidden");
            boolean hidden;
            if (hiddenValue != null) {
                if (Boolean.class.isAssignableFrom(hiddenValue.getClass())) {
                    hidden = (Boolean) hiddenValue;
                } else if (String.class.isAssignableFrom(hiddenValue.getClass())) {
                    String text = ((String) hiddenValue).toLowerCase(Locale.ROOT).trim();
                    if ("s".equals(text) || "si".equals(text) || "true".equals(text) || "1".equals(text)) {
                        hidden = true;
                    } else {
                        hidden = false;
                    }
                } else {
                    hidden = false;
                }
            } else {
                hidden = false;
            }
            // The verify_device type is checked before the hidden flag, so the VERIFY_DEVICE
            // broadcast with the OTP server code and transaction is sent even for hidden messages.
            if (ACTION_VERIFY_DEVICE.equalsIgnoreCase(data.get("auro_type"))) {
                Intent intent = new Intent("es.fenmerio.mobile.sdk.auro.intent.action.VERIFY_DEVICE");
                intent.putExtra("es.fenmerio.mobile.sdk.auro.intent.extra.OTP_SERVER", data.get("auro_otp_server"));
                intent.putExtra("es.fenmerio.mobile.sdk.auro.intent.extra.OTP_TRANSACTION", data.get("auro_otp_transaction"));
                this.context.sendBroadcast(intent);
            } else if (!hidden) {
                // Plain "push" messages produce a notification only for auro_version "1". Other
                // versions are dropped.
                if ("push".equalsIgnoreCase(data.get("auro_type"))) {
                    if ("1".equalsIgnoreCase(data.get("auro_version"))) {
                        String title = data.get("auro_title");
                        String body = data.get("auro_body");
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, channelId);
                        builder.setSmallIcon(icon);
                        builder.setColor(this.context.getResources().getColor(colorAccent));
                        builder.setContentTitle(title);
                        builder.setContentText(body);
                        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                        style.bigText(body);
                        builder.setStyle(style);
                        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                        builder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
                        builder.setAutoCancel(true);
                        // A fixed notification ID, so a newer plain push replaces one that is
                        // still shown.
                        notificationManager.notify(100001, builder.build());
                    }
                } else if ("push_otp".equalsIgnoreCase(data.get("auro_type"))
                        && "1".equalsIgnoreCase(data.get("auro_version"))) {
                    try {
                        if (isUserRegistered(data.get("auro_otp_username"))) {
                            // This text is built only to be written to the debug log.
                            String message = "auro_version=" + data.get("auro_version") + "\nauro_hidden="
                                    + data.get("auro_hidden") + "\nauro_type=" + data.get("auro_type")
                                    + "\nauro_timestamp=" + data.get("auro_timestamp") + "\nauro_otp_server="
                                    + data.get("auro_otp_server") + "\nauro_otp_transaction="
                                    + data.get("auro_otp_transaction") + "\nauro_otp_username="
                                    + data.get("auro_otp_username") + "\nauro_signature_algorithm="
                                    + data.get("auro_signature_algorithm");
                            if (BitUtils.debug) {
                                Log.d("AuroManager", "message: " + message);
                            }
                            if (BitUtils.debug) {
                                Log.d("AuroManager", "verify signature: true");
                            }
                            String title = data.get("auro_title");
                            String body = data.get("auro_body");
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, channelId);
                            builder.setSmallIcon(icon);
                            builder.setColor(this.context.getResources().getColor(colorAccent));
                            builder.setContentTitle(title);
                            builder.setContentText(body);
                            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                            style.bigText(body);
                            builder.setStyle(style);
                            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                            builder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
                            builder.setAutoCancel(true);
                            // Aprobar y Denegar envían VALIDATE_OTP con los datos de la transacción.
                            Intent approveIntent = new Intent("es.fenmerio.mobile.sdk.auro.intent.action.VALIDATE_OTP");
                            approveIntent.setPackage(this.context.getPackageName());
                            approveIntent.putExtra("es.fenmerio.mobile.sdk.auro.intent.extra.OTP_SERVER", data.get("auro_otp_server"));
                            approveIntent.putExtra("es.fenmerio.mobile.sdk.auro.intent.extra.OTP_TRANSACTION", data.get("auro_otp_transaction"));
                            approveIntent.putExtra("es.fenmerio.mobile.sdk.auro.intent.extra.OTP_USERNAME", data.get("auro_otp_username"));
                            // The deny intent is copied before OTP_APPROVE is added, so the two
                            // intents differ only in that extra. Request codes 1 and 2 keep the
                            // two PendingIntents apart. FLAG_UPDATE_CURRENT puts the newest
                            // transaction's extras into any existing one.
                            Intent denyIntent = new Intent(approveIntent);
                            approveIntent.putExtra("es.fenmerio.mobile.sdk.auro.intent.extra.OTP_APPROVE", true);
                            denyIntent.putExtra("es.fenmerio.mobile.sdk.auro.intent.extra.OTP_APPROVE", false);
                            int flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
                            builder.addAction(0, this.context.getString(R.string.auro_button_approve), PendingIntent.getBroadcast(this.context, 1, approveIntent, flags));
                            builder.addAction(0, this.context.getString(R.string.auro_button_deny), PendingIntent.getBroadcast(this.context, 2, denyIntent, flags));
                            // Notification 100003 is the one the VALIDATE_OTP handler cancels when
                            // either button is tapped.
                            notificationManager.notify(100003, builder.build());
                            // Con el diálogo de código abierto para ese usuario, la solicitud se consulta y se lista en él.
                            if (this.showCodeFragment != null && this.showCodeFragment.callback.username.trim().equalsIgnoreCase(data.get("auro_otp_username").trim())) {
                                Otp otp = new Otp();
                                otp.setTransaction(data.get("auro_otp_transaction"));
                                TransactionRequest transactionRequest = new TransactionRequest();
                                transactionRequest.body = new OtpBody(otp);
                                // The poll call is stored in transactionStatusCall, so
                                // clearListener cancels it if the screen pauses.
                                this.transactionStatusCall = new ApiCall<>(new CreatePoolTransactionValidateTask(), transactionRequest, new PollTransactionCallback(this));
                            }
                        } else {
                            Log.w("AuroManager", "user " + data.get("auro_otp_username") + " is not registered");
                        }
                    } catch (Exception e) {
                        // Any failure while building the OTP notification is only logged. The
                        // caller gets no error.
                        Log.e("AuroManager", e.getMessage(), e);
                    }
                }
            }
        }
    }

    /**
     * Método que se encarga de registrar el dispositivo para realizar las operaciones con el servidor.
     * <p>
     * Los parámetros posibles son:
     * <ol>
     * <li>PARAMETER_PUSH_TOKEN: token push del dispositivo.</li>
     * </ol>
     *
     * @param parameters Parámetros adicionales necesarios para realizar el registro.
     */
    public void registerDevice(@NonNull Map<String, String> parameters) {
        if (BitUtils.debug) {
            Log.d("AuroManager", "parameters: " + parameters);
        }
        try {
            // A missing push token is null, which the comparison below treats as "no new token".
            String token = parameters.get(PARAMETER_PUSH_TOKEN);
            if (isDeviceRegistered()) {
                SecureStorage storage = SecureStorage.Holder.INSTANCE;
                String value = storage.getString("auro_push_token");
                String version = storage.getString("auro_sdk_version");
                // An update is needed when an earlier update is still pending, when a token
                // arrives where none was stored, when the token changed, or when the stored SDK
                // version differs. For example, stored "abc" and incoming "xyz" trigger it, but
                // incoming null does not.
                if (storage.getBoolean("auro_update_device") || ((value == null && token != null) || (value != null && token != null && !value.equals(token))) || !SDK_VERSION.equals(version)) {
                    updateDevice(parameters);
                }
                // Already registered: services are refreshed and verification is requested if
                // still missing. Success is reported at once, without waiting for those background
                // broadcasts.
                Intent getServicesIntent = new Intent("es.fenmerio.mobile.sdk.auro.intent.action.GET_SERVICES");
                this.context.sendBroadcast(getServicesIntent);
                if (!isDeviceVerified()) {
                    Intent intent = new Intent("es.fenmerio.mobile.sdk.auro.intent.action.CREATE_VERIFY_DEVICE");
                    this.context.sendBroadcast(intent);
                }
                notifyRegisterDeviceSuccess();
            } else {
                // Not registered yet: the server call decides success, and it may report a
                // no-network error instead.
                registerDeviceRequest(token);
            }
        } catch (Exception e) {
            // Any exception is reported as a register-device error with the localized message and
            // a null code.
            Log.e("AuroManager", e.getMessage(), e);
            Log.w("AuroManager", String.format("action: %1$s, code: %2$s, message: %3$s", ACTION_REGISTER_DEVICE, null, this.context.getString(R.string.auro_message_error_register_device)));
            notifyResponseError(ACTION_REGISTER_DEVICE, null, this.context.getString(R.string.auro_message_error_register_device));
        }
    }

    /**
     * Método que se encarga de mostrar el diálogo de código OTP para el usuario.
     *
     * @param username Identificador de usuario.
     */
    public void authorize(@NonNull String username) {
        if (BitUtils.debug) {
            Log.d("AuroManager", "username: " + username);
        }
        // Without an active connection nothing is shown and the listener gets the no-network
        // action with null code and message.
        if (!isNetworkAvailable()) {
            notifyResponseError(ACTION_NO_NETWORK_CONNECTION, null, null);
            return;
        }
        if (BitUtils.debug) {
            Log.d("AuroManager", "username: " + username);
        }
        // The per-user record key is the trimmed, upper-cased username, so " ana " reads
        // auro_user_ANA. confirmRegisterUser writes it as a JSON map, and only its otp_uri entry
        // makes a local code available.
        String value = SecureStorage.Holder.INSTANCE.getString(String.format("auro_user_%1$s", username.trim().toUpperCase(Locale.ROOT)));
        boolean available = false;
        String uri = null;
        if (!UrlBuilder.isEmpty(value)) {
            Map<String, String> user = GsonHolder.getGson().fromJson(value, TypeToken.getParameterized(Map.class, String.class, String.class).getType());
            if (user != null) {
                if (user.containsKey("otp_uri")) {
                    uri = user.get("otp_uri");
                    available = true;
                }
            }
        }
        if (BitUtils.debug) {
            Log.d("AuroManager", "uri: " + (uri == null ? null : "***"));
        }
        // An open code dialog is dismissed and replaced, so only one is tracked at a time.
        if (this.showCodeFragment != null) {
            this.showCodeFragment.dismiss();
            this.showCodeFragment = null;
        }
        // The dialog gets the close callback plus a StoredOtpSender built from this manager and
        // the username.
        ShowCodeDialog dialog = new ShowCodeDialog((code, approve) -> {
            // Aceptar cierra el diálogo: se para la cuenta atrás del código y se olvida el diálogo.
            if (this.showCodeThread != null) {
                this.showCodeThread.stopped = true;
                this.showCodeThread.interrupt();
                this.showCodeThread = null;
            }
            this.showCodeFragment = null;
        }, new StoredOtpSender(this, username));
        Bundle bundle = new Bundle();
        // code_on_screen tells the dialog whether a locally generated code will be shown.
        bundle.putBoolean("code_on_screen", available);
        dialog.setArguments(bundle);
        this.showCodeFragment = dialog;
        this.showCodeFragment.setCancelable(false);
        // Muestra el diálogo con la etiqueta show_code_dialog_fragment.
        FragmentManager fragmentManager = getFragmentManager();
        this.showCodeFragment.show(fragmentManager, "show_code_dialog_fragment");
        // otp_uri is kept in instanceState so addListener can restart the countdown after a pause,
        // then the countdown thread starts feeding codes to the dialog.
        if (available) {
            this.instanceState.putString("otp_uri", uri);
            startShowCodeThread(uri);
        }
    }

    /**
     * Método que se encarga de solicitar un token de autentificación para acceder al servicio.
     * <p>
     * El tipo es {@link #TOKEN_TYPE_JWT_BEARER}.
     *
     * @param serviceUuid Identificador de servicio.
     * @param scope Tipo de servicio.
     * @param type Tipo de token: {@link #TOKEN_TYPE_JWT_BEARER}.
     * @param codeOnScreen Indicador de sí tiene el OTP disponible la aplicación.
     * @param username Identificador de usuario.
     */
    public void getToken(@NonNull String serviceUuid, @NonNull String scope, @NonNull String type, boolean codeOnScreen, @NonNull String username) {
        if (BitUtils.debug) {
            Log.d("AuroManager", "service uuid: " + serviceUuid);
            Log.d("AuroManager", "scope: " + scope);
            Log.d("AuroManager", "type: " + type);
            Log.d("AuroManager", "code on screen: " + codeOnScreen);
            Log.d("AuroManager", "username: " + username);
        }
        // The connectivity check comes before the cache lookup, so an offline caller gets the
        // no-network error even when a valid token is stored.
        if (!isNetworkAvailable()) {
            notifyResponseError(ACTION_NO_NETWORK_CONNECTION, null, null);
            return;
        }
        // Builds the cache key from the upper-cased user plus service, scope and type. For example
        // " ana ", "s1", "web", "jwt_bearer" gives auro_token_ANA_s1_web_jwt_bearer.
        String key = String.format("auro_token_%1$s_%2$s_%3$s_%4$s", username.trim().toUpperCase(Locale.ROOT), serviceUuid, scope, type);
        SecureStorage storage = SecureStorage.Holder.INSTANCE;
        String token = storage.getString(key);
        if (BitUtils.debug) {
            Log.d("AuroManager", "key: " + key);
            Log.d("AuroManager", "token: " + (token == null ? null : "***"));
        }
        // A stored, unexpired token goes straight to notifyGetToken with approved true and makes
        // no server call.
        if (isTokenExpired(token)) {
            if (BitUtils.debug) {
                Log.d("AuroManager", "username: " + username);
            }
            token = null;
            // Fallback: every key with the user's prefix is scanned, and the first unexpired token
            // for any service, scope or type is taken. The trailing underscore keeps
            // auro_token_ANAB_ keys out of ANA's scan.
            Map<String, ?> all = storage.getAll();
            for (String k : all.keySet()) {
                if (k.startsWith("auro_token_" + username.trim().toUpperCase(Locale.ROOT) + "_")) {
                    String t = SecureStorage.Holder.INSTANCE.getString(k);
                    if (!isTokenExpired(t)) {
                        token = t;
                        break;
                    }
                }
            }
            if (BitUtils.debug) {
                Log.d("AuroManager", "token: " + (token == null ? null : "***"));
            }
            // With no usable token a challenge starts. Otherwise the borrowed token is sent to the
            // server for validation for this service and scope, and AuthCallback receives the
            // request context.
            if (UrlBuilder.isEmpty(token)) {
                requestChallenge(serviceUuid, scope, username, codeOnScreen);
            } else {
                if (BitUtils.debug) {
                    Log.d("AuroManager", "token: ***");
                    Log.d("AuroManager", "service uuid: " + serviceUuid);
                    Log.d("AuroManager", "scope: " + scope);
                    Log.d("AuroManager", "type: " + type);
                    Log.d("AuroManager", "code on screen: " + codeOnScreen);
                    Log.d("AuroManager", "username: " + username);
                }
                ProgressDialogHelper.showProgress(currentContext());
                Token t = new Token();
                t.setType(type);
                t.setToken(token);
                t.setServiceUUID(serviceUuid);
                t.setScope(scope);
                AuthValidateRequest retroRequest = new AuthValidateRequest();
                retroRequest.body = new TokenBody(t);
                CreateAuthValidateTask retroTask = new CreateAuthValidateTask();
                tokenCall = new ApiCall<>(retroTask, retroRequest, new AuthCallback(AuroManager.this, username, serviceUuid, scope, codeOnScreen));
            }
        } else {
            notifyGetToken(true, token, serviceUuid, scope, type, username);
        }
    }

    /**
     * Método que se encarga de registrar un usuario en el servidor.
     *
     * @param fields Campos del formulario.
     */
    public void requestRegisterUser(@NonNull List<Field> fields) {
        if (BitUtils.debug) {
            Log.d("AuroManager", "fields: " + fields);
        }
        if (!isNetworkAvailable()) {
            notifyResponseError(ACTION_NO_NETWORK_CONNECTION, null, null);
            return;
        }
        ProgressDialogHelper.showProgress(currentContext());
        CreateUserRequest retroRequest = new CreateUserRequest();
        retroRequest.body = new FieldsBody(fields);
        CreateUserTask retroTask = new CreateUserTask();
        requestRegisterUserCall = new ApiCall<>(retroTask, retroRequest, new ApiTask.Callback() {

            @Override
            public void onSuccess(Object o) {
                CreateUserResult result = (CreateUserResult) o;
                ProgressDialogHelper.dismissProgress();
                // Both the transport flag and code "200" are required. A server answer with any
                // other code goes to onResponseError with that code and message.
                if (result.success && RESPONSE_CODE_200.equals(result.response.getCode())) {
                    User user = result.response.getUser();
                    // The username from the response is trimmed and upper-cased before it is
                    // reported, matching the form used in storage keys.
                    notifyRequestRegisterUserSuccess(user.getUsername().trim().toUpperCase(Locale.ROOT));
                } else {
                    Log.w("AuroManager", String.format("action: %1$s, code: %2$s, message: %3$s", ACTION_REGISTER_USER_REQUEST, result.response.getCode(), result.response.getMessage()));
                    notifyResponseError(ACTION_REGISTER_USER_REQUEST, result.response.getCode(), result.response.getMessage());
                }
            }

            @Override
            public void onError(Throwable throwable) {
                ProgressDialogHelper.dismissProgress();
                Log.e("AuroManager", throwable.getMessage(), throwable);
                Log.w("AuroManager", String.format("action: %1$s, code: %2$s, message: %3$s", ACTION_REGISTER_USER_REQUEST, null, throwable.getMessage()));
                // Transport failures reach the listener with null code and message. The
                // throwable's message is only logged.
                notifyResponseError(ACTION_REGISTER_USER_REQUEST, null, null);
            }
        });
    }

    /**
     * Método que se encarga de confirmar el registro de un usuario en el servidor.
     *
     * @param fields Campos del formulario.
     * @param username Identificador de usuario.
     * @param code Código enviado a través del servidor.
     */
    public void confirmRegisterUser(@NonNull List<Field> fields, @NonNull String username, @NonNull String code) {
        if (BitUtils.debug) {
            Log.d("AuroManager", "fields: " + fields);
            Log.d("AuroManager", "username: " + username);
            Log.d("AuroManager", "code: " + (code == null ? null : "***"));
        }
        if (!isNetworkAvailable()) {
            notifyResponseError(ACTION_NO_NETWORK_CONNECTION, null, null);
            return;
        }
        ProgressDialogHelper.showProgress(currentContext());
        Otp o = new Otp();
        // The one code the user entered is sent as both the server and the client OTP.
        o.setServer(code);
        o.setClient(code);
        User u = new User();
        u.setUsername(username.trim().toUpperCase(Locale.ROOT));
        UserUpdateRequest retroRequest = new UserUpdateRequest();
        retroRequest.body = new ConfirmUserBody(fields, o, u);
        ConfirmUserTask retroTask = new ConfirmUserTask();
        confirmRegisterUserCall = new ApiCall<>(retroTask, retroRequest, new ApiTask.Callback() {

            @Override
            public void onSuccess(Object object) {
                UserUpdateResult result = (UserUpdateResult) object;
                ProgressDialogHelper.dismissProgress();
                if (result.success && RESPONSE_CODE_200.equals(result.response.getCode())) {
                    List<Field> f = result.response.getFields();
                    Otp otp = result.response.getOtp();
                    User user = result.response.getUser();
                    // On success the returned otp_uri is saved as a JSON map under
                    // auro_user_<USER>, replacing any earlier record. isUserRegistered, authorize
                    // and the VALIDATE_OTP handler all read this record.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("otp_uri", otp.getUri());
                    String json = GsonHolder.getGson().toJson(map);
                    SecureStorage.Holder.INSTANCE.putString(String.format("auro_user_%1$s", user.getUsername().trim().toUpperCase(Locale.ROOT)), json);
                    notifyConfirmRegisterUserSuccess(f, user.getUsername().trim().toUpperCase(Locale.ROOT));
                } else {
                    Log.w("AuroManager", String.format("action: %1$s, code: %2$s, message: %3$s", ACTION_REGISTER_USER_CONFIRM, result.response.getCode(), result.response.getMessage()));
                    notifyResponseError(ACTION_REGISTER_USER_CONFIRM, result.response.getCode(), result.response.getMessage());
                }
            }

            @Override
            public void onError(Throwable throwable) {
                ProgressDialogHelper.dismissProgress();
                Log.e("AuroManager", throwable.getMessage(), throwable);
                Log.w("AuroManager", String.format("action: %1$s, code: %2$s, message: %3$s", ACTION_REGISTER_USER_CONFIRM, null, throwable.getMessage()));
                notifyResponseError(ACTION_REGISTER_USER_CONFIRM, null, null);
            }
        });
    }

    /**
     * Método que se encarga de desregistrar un usuario del servidor.
     *
     * @param username Identificador de usuario.
     * @param onlyThisDevice Indicador de sí desregistrar al usuario solo para el dispositivo con la aplicación o para todos.
     */
    public void unregisterUser(@NonNull String username, boolean onlyThisDevice) {
        if (BitUtils.debug) {
            Log.d("AuroManager", "username: " + username);
            Log.d("AuroManager", "only this device: " + onlyThisDevice);
        }
        if (!isNetworkAvailable()) {
            notifyResponseError(ACTION_NO_NETWORK_CONNECTION, null, null);
            return;
        }
        ProgressDialogHelper.showProgress(currentContext());
        User u = new User();
        u.setUsername(username.trim().toUpperCase(Locale.ROOT));
        DeleteUserRequest retroRequest = new DeleteUserRequest();
        retroRequest.body = new UserBody(u);
        // onlyThisDevice travels on the request itself rather than in the JSON body.
        retroRequest.onlyThisDevice = onlyThisDevice;
        DeleteUserTask retroTask = new DeleteUserTask();
        unregisterUserCall = new ApiCall<>(retroTask, retroRequest, new ApiTask.Callback() {

            @Override
            public void onSuccess(Object o) {
                TaskResult result = (TaskResult) o;
                ProgressDialogHelper.dismissProgress();
                // 404 is treated like 200, so a user the server no longer has is still cleaned up
                // locally.
                if (result.success && (RESPONSE_CODE_200.equals(result.response.getCode()) || RESPONSE_CODE_404.equals(result.response.getCode()))) {
                    // Removes the user's record and every cached token with prefix
                    // auro_token_<USER>_, editing the preferences directly with apply, which
                    // writes in the background.
                    Map<String, ?> all = SecureStorage.Holder.INSTANCE.getAll();
                    for (String k : all.keySet()) {
                        if (k.equals(String.format("auro_user_%1$s", username.trim().toUpperCase(Locale.ROOT))) || k.startsWith("auro_token_" + username.trim().toUpperCase(Locale.ROOT) + "_")) {
                            SecureStorage storage = SecureStorage.Holder.INSTANCE;
                            storage.ensureInitialized();
                            if (BitUtils.debug) {
                                Log.d("PreferenceManager", "remove, key: " + k);
                            }
                            SharedPreferences.Editor editor = storage.preferences.edit();
                            editor.remove(k);
                            editor.apply();
                        }
                    }
                    notifyUnregisterUserSuccess(username.trim().toUpperCase(Locale.ROOT));
                } else {
                    Log.w("AuroManager", String.format("action: %1$s, code: %2$s, message: %3$s", ACTION_UNREGISTER_USER, result.response.getCode(), result.response.getMessage()));
                    notifyResponseError(ACTION_UNREGISTER_USER, result.response.getCode(), result.response.getMessage());
                }
            }

            @Override
            public void onError(Throwable throwable) {
                ProgressDialogHelper.dismissProgress();
                Log.e("AuroManager", throwable.getMessage(), throwable);
                Log.w("AuroManager", String.format("action: %1$s, code: %2$s, message: %3$s", ACTION_UNREGISTER_USER, null, throwable.getMessage()));
                notifyResponseError(ACTION_UNREGISTER_USER, null, null);
            }
        });
    }

    /**
     * Método que se encarga de obtener el formulario del servidor.
     */
    public void loadFormUser() {
        if (!isNetworkAvailable()) {
            notifyResponseError(ACTION_NO_NETWORK_CONNECTION, null, null);
            return;
        }
        ProgressDialogHelper.showProgress(currentContext());
        GetFormUserTask retroTask = new GetFormUserTask();
        FormRequest retroRequest = new FormRequest();
        loadFormUserCall = new ApiCall<>(retroTask, retroRequest, new ApiTask.Callback() {

            @Override
            public void onSuccess(Object o) {
                UserFormResult result = (UserFormResult) o;
                ProgressDialogHelper.dismissProgress();
                // Only the field list of a 200 response is passed on. Any other code is reported
                // with the server's code and message.
                if (result.success && RESPONSE_CODE_200.equals(result.response.getCode())) {
                    List<Field> fields = result.response.getFields();
                    notifyLoadFormUserSuccess(fields);
                } else {
                    Log.w("AuroManager", String.format("action: %1$s, code: %2$s, message: %3$s", ACTION_LOAD_FORM_USER, result.response.getCode(), result.response.getMessage()));
                    notifyResponseError(ACTION_LOAD_FORM_USER, result.response.getCode(), result.response.getMessage());
                }
            }

            @Override
            public void onError(Throwable throwable) {
                ProgressDialogHelper.dismissProgress();
                Log.e("AuroManager", throwable.getMessage(), throwable);
                Log.w("AuroManager", String.format("action: %1$s, code: %2$s, message: %3$s", ACTION_LOAD_FORM_USER, null, throwable.getMessage()));
                notifyResponseError(ACTION_LOAD_FORM_USER, null, null);
            }
        });
    }

    /**
     * Método que se encarga de comprobar si el usuario ya se ha registrado en el dispositivo.
     *
     * @param username Identificador de usuario.
     * @return Indicador de sí el usuario ya se ha registrado en el dispositivo.
     */
    public boolean isUserRegistered(@NonNull String username) {
        if (BitUtils.debug) {
            Log.d("AuroManager", "username: " + username);
        }
        // The key is built the same way as in every other method (trimmed, upper-cased), so " ana
        // " and "ANA" are the same user. Any non-empty stored value counts as registered.
        String value = SecureStorage.Holder.INSTANCE.getString(String.format("auro_user_%1$s", username.trim().toUpperCase(Locale.ROOT)));
        if (BitUtils.debug) {
            Log.d("AuroManager", "user: " + (value == null ? null : "***"));
        }
        return !UrlBuilder.isEmpty(value);
    }

    /**
     * Método que se encarga de comprobar el estado de registro del usuario en el servidor.
     * <p>
     * Si encuentra una incidencia con el registro, lo indica con el parámetro cancel de
     * {@link OnCheckUserStatusListener#onCheckUserStatusSuccess(int, String, String, boolean)}.
     *
     * @param call Código de llamada a la petición.
     * @param fields Campos del formulario.
     * @param username Identificador de usuario.
     */
    public void checkUserStatus(int call, List<Field> fields, @NonNull String username) {
        if (BitUtils.debug) {
            Log.d("AuroManager", "call: " + call);
            Log.d("AuroManager", "fields: " + fields);
            Log.d("AuroManager", "username: " + username);
        }
        if (!isNetworkAvailable()) {
            notifyResponseError(ACTION_NO_NETWORK_CONNECTION, null, null);
            return;
        }
        ProgressDialogHelper.showProgress(currentContext());
        // Local registration is read before the request, so the callback compares the server's
        // answer with the device state at call time.
        boolean isRegistered = isUserRegistered(username);
        CreateUserRequest retroRequest = new CreateUserRequest();
        retroRequest.body = new FieldsBody(fields);
        CheckUserStatusTask retroTask = new CheckUserStatusTask();
        checkUserStatusCall = new ApiCall<>(retroTask, retroRequest, new ApiTask.Callback() {

            @Override
            public void onSuccess(Object o) {
                TaskResult result = (TaskResult) o;
                ProgressDialogHelper.dismissProgress();
                if (result.success && RESPONSE_CODE_200.equals(result.response.getCode())) {
                    // Locally registered: server registered with a different phone gives cancel
                    // true and hasDifferentPhoneMsg. Registered with the same phone gives cancel
                    // false and no message. Not registered on the server gives cancel true and
                    // isRegisteredMsg. Not locally registered: cancel is false in both branches,
                    // with hasPhoneMsg only when hasPhone is not true.
                    if (isRegistered) {
                        if (result.response.getData().containsKey("isRegistered") && result.response.getData().get("isRegistered") != null && (Boolean) result.response.getData().get("isRegistered")) {
                            if (result.response.getData().containsKey("hasDifferentPhone") && result.response.getData().get("hasDifferentPhone") != null && (Boolean) result.response.getData().get("hasDifferentPhone")) {
                                notifyCheckUserStatusSuccess(AuroManager.this, call, (String) result.response.getData().get("hasDifferentPhoneMsg"), username, true);
                            } else {
                                notifyCheckUserStatusSuccess(AuroManager.this, call, null, username, false);
                            }
                        } else {
                            notifyCheckUserStatusSuccess(AuroManager.this, call, (String) result.response.getData().get("isRegisteredMsg"), username, true);
                        }
                    } else {
                        if (result.response.getData().containsKey("hasPhone") && result.response.getData().get("hasPhone") != null && (Boolean) result.response.getData().get("hasPhone")) {
                            notifyCheckUserStatusSuccess(AuroManager.this, call, null, username, false);
                        } else {
                            notifyCheckUserStatusSuccess(AuroManager.this, call, (String) result.response.getData().get("hasPhoneMsg"), username, false);
                        }
                    }
                } else {
                    Log.w("AuroManager", String.format("action: %1$s, code: %2$s, message: %3$s", ACTION_CHECK_USER_STATUS, result.response.getCode(), result.response.getMessage()));
                    notifyResponseError(ACTION_CHECK_USER_STATUS, result.response.getCode(), result.response.getMessage());
                }
            }

            @Override
            public void onError(Throwable throwable) {
                ProgressDialogHelper.dismissProgress();
                Log.e("AuroManager", throwable.getMessage(), throwable);
                Log.w("AuroManager", String.format("action: %1$s, code: %2$s, message: %3$s", ACTION_CHECK_USER_STATUS, null, throwable.getMessage()));
                notifyResponseError(ACTION_CHECK_USER_STATUS, null, null);
            }
        });
    }

    /**
     * Actualiza el token push del dispositivo registrado y solicita la actualización en el servidor.
     *
     * @param parameters Parámetros con el token push.
     */
    public void updateDevice(@NonNull Map<String, String> parameters) {
        if (BitUtils.debug) {
            Log.d("AuroManager", "parameters: " + parameters);
        }
        try {
            // Nothing happens for an unregistered device. The token and a pending flag are stored
            // before broadcasting, so a failed UPDATE_DEVICE call leaves the flag set and the next
            // registerDevice retries.
            if (isDeviceRegistered()) {
                String token = parameters.get(PARAMETER_PUSH_TOKEN);
                SecureStorage storage = SecureStorage.Holder.INSTANCE;
                storage.putString("auro_push_token", token);
                storage.putBoolean("auro_update_device", true);
                Intent intent = new Intent("es.fenmerio.mobile.sdk.auro.intent.action.UPDATE_DEVICE");
                this.context.sendBroadcast(intent);
            }
        } catch (Exception e) {
            Log.e("AuroManager", e.getMessage(), e);
        }
    }

    public final void addListener(boolean activity, @NonNull OnResponseListener listener) {
        if (BitUtils.debug) {
            Log.d("AuroManager", "is activity: " + activity);
            Log.d("AuroManager", "listener: " + listener);
        }
        // A listener is pushed only when it differs from the current top. onCreateActivity(A) then
        // onResumeActivity(A) leaves [A], and each onPause pops back to the previous state.
        if (activity) {
            OnResponseListener l = this.activityListeners.peekLast();
            if (l == null || !l.equals(listener)) {
                this.activityListeners.addLast(listener);
            }
        } else {
            OnResponseListener l = this.fragmentListeners.peekLast();
            if (l == null || !l.equals(listener)) {
                this.fragmentListeners.addLast(listener);
            }
        }
        if (BitUtils.debug) {
            Log.d("AuroManager", "instance state: " + this.instanceState.keySet());
        }
        // Threads that clearListener recorded as alive are restarted from the values saved in
        // instanceState. The enter-code and show-code threads both read the same otp_uri.
        boolean enterCodeDialog = this.instanceState.getBoolean("enter_code_dialog_thread_alive", false);
        if (enterCodeDialog) {
            startEnterCodeThread(this.instanceState.getString("otp_uri"));
        }
        boolean showCodeDialog = this.instanceState.getBoolean("show_code_dialog_thread_alive", false);
        if (showCodeDialog) {
            startShowCodeThread(this.instanceState.getString("otp_uri"));
        }
        boolean pollTransaction = this.instanceState.getBoolean("poll_transaction_thread_alive", false);
        if (pollTransaction) {
            startPollTransaction(this.instanceState.getString("service_uuid"), this.instanceState.getString("scope"), this.instanceState.getString("transaction"), this.instanceState.getString("username"));
        }
    }

    public final void clearListener(boolean activity) {
        if (BitUtils.debug) {
            Log.d("AuroManager", "is activity: " + activity);
        }
        if (activity) {
            // removeLast on an empty ConcurrentLinkedDeque throws NoSuchElementException, so each
            // pause must follow a create or resume of the same kind.
            this.activityListeners.removeLast();
        } else {
            this.fragmentListeners.removeLast();
        }
        // Liveness is recorded before the threads are stopped and their fields set to null below.
        // In the other order every flag would read false and nothing would restart on resume.
        boolean running = this.enterCodeThread != null && this.enterCodeThread.isAlive();
        if (running) {
            this.instanceState.putBoolean("enter_code_dialog_thread_alive", true);
        } else {
            this.instanceState.putBoolean("enter_code_dialog_thread_alive", false);
        }
        running = this.showCodeThread != null && this.showCodeThread.isAlive();
        if (running) {
            this.instanceState.putBoolean("show_code_dialog_thread_alive", true);
        } else {
            this.instanceState.putBoolean("show_code_dialog_thread_alive", false);
        }
        running = this.pollTransactionThread != null && this.pollTransactionThread.isAlive();
        if (running) {
            this.instanceState.putBoolean("poll_transaction_thread_alive", true);
        } else {
            this.instanceState.putBoolean("poll_transaction_thread_alive", false);
        }
        // Every pending request is cancelled and its field set to null, so a paused screen is not
        // left with calls in flight.
        if (this.registerDeviceCall != null) {
            this.registerDeviceCall.cancel();
            this.registerDeviceCall = null;
        }
        if (this.loadFormUserCall != null) {
            this.loadFormUserCall.cancel();
            this.loadFormUserCall = null;
        }
        if (this.requestRegisterUserCall != null) {
            this.requestRegisterUserCall.cancel();
            this.requestRegisterUserCall = null;
        }
        if (this.confirmRegisterUserCall != null) {
            this.confirmRegisterUserCall.cancel();
            this.confirmRegisterUserCall = null;
        }
        if (this.unregisterUserCall != null) {
            this.unregisterUserCall.cancel();
            this.unregisterUserCall = null;
        }
        if (this.checkUserStatusCall != null) {
            this.checkUserStatusCall.cancel();
            this.checkUserStatusCall = null;
        }
        if (this.challengeCall != null) {
            this.challengeCall.cancel();
            this.challengeCall = null;
        }
        if (this.tokenCall != null) {
            this.tokenCall.cancel();
            this.tokenCall = null;
        }
        if (this.verifyOtpCall != null) {
            this.verifyOtpCall.cancel();
            this.verifyOtpCall = null;
        }
        if (this.validateOtpCall != null) {
            this.validateOtpCall.cancel();
            this.validateOtpCall = null;
        }
        if (this.transactionStatusCall != null) {
            this.transactionStatusCall.cancel();
            this.transactionStatusCall = null;
        }
        // Countdown threads are stopped with their flag plus an interrupt. The interrupt cuts the
        // one-second sleep short and the flag ends the loop. Polling is stopped the same way with
        // finished.
        stopEnterCodeThread();
        if (this.showCodeThread != null) {
            this.showCodeThread.stopped = true;
            this.showCodeThread.interrupt();
            this.showCodeThread = null;
        }
        if (this.pollTransactionThread != null) {
            this.pollTransactionThread.finished = true;
            this.pollTransactionThread.interrupt();
            this.pollTransactionThread = null;
        }
        if (BitUtils.debug) {
            Log.d("AuroManager", "instance state: " + this.instanceState.keySet());
        }
    }

    @NonNull
    public final Context currentContext() {
        // Prefers the newest fragment listener's activity, then the newest activity listener.
        // Fragment.getActivity can be null for a detached fragment. Otherwise it falls back to the
        // application context with an error log.
        OnResponseListener listenerToFragment = this.fragmentListeners.peekLast();
        OnResponseListener listenerToActivity = this.activityListeners.peekLast();
        if (listenerToFragment instanceof Fragment) {
            return ((Fragment) listenerToFragment).getActivity();
        }
        if (listenerToActivity instanceof AppCompatActivity) {
            return (AppCompatActivity) listenerToActivity;
        }
        Log.e("AuroManager", "context from window is null");
        return this.context;
    }

    @Nullable
    public final FragmentManager getFragmentManager() {
        // Returns null, with an error log, when neither top listener is a Fragment or an
        // AppCompatActivity.
        FragmentManager manager = null;
        OnResponseListener listenerToFragment = this.fragmentListeners.peekLast();
        OnResponseListener listenerToActivity = this.activityListeners.peekLast();
        if (listenerToFragment instanceof Fragment) {
            manager = ((Fragment) listenerToFragment).getParentFragmentManager();
        } else if (listenerToActivity instanceof AppCompatActivity) {
            manager = ((AppCompatActivity) listenerToActivity).getSupportFragmentManager();
        } else {
            Log.e("AuroManager", "fragment manager is null");
        }
        return manager;
    }

    public final boolean isNetworkAvailable() {
        // True only when an active network exists and reports itself connected.
        ConnectivityManager connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Comprueba el token guardado.
     *
     * @param token Token JWT.
     * @return true si el token está vacío o la comprobación del JWT lo indica.
     */
    public static boolean isTokenExpired(String token) {
        if (BitUtils.debug) {
            Log.d("AuroManager", "token: " + (token == null ? null : "***"));
        }
        // Starts as true, so a null, empty or unparsable token counts as expired. isExpired(0)
        // allows no leeway, so a token whose exp has just passed is expired.
        boolean result = true;
        if (!UrlBuilder.isEmpty(token)) {
            try {
                result = new JWT(token).isExpired(0);
            } catch (Exception e) {
                Log.w("AuroManager", e.getMessage(), e);
            }
        }
        return result;
    }

    public final void notifyRegisterDeviceSuccess() {
        OnResponseListener listenerToFragment = this.fragmentListeners.peekLast();
        OnResponseListener listenerToActivity = this.activityListeners.peekLast();
        // A fragment listener is used only if it implements the interface. Otherwise the activity
        // listener is tried, and if neither fits only an error is logged.
        if (listenerToFragment instanceof OnRegisterDeviceListener) {
            ((OnRegisterDeviceListener) listenerToFragment).onRegisterDeviceSuccess();
        } else if (listenerToActivity instanceof OnRegisterDeviceListener) {
            ((OnRegisterDeviceListener) listenerToActivity).onRegisterDeviceSuccess();
        } else {
            Log.e("AuroManager", "listener OnRegisterDeviceListener.onRegisterDeviceSuccess is not defined");
        }
    }

    private void notifyLoadFormUserSuccess(@NonNull List<Field> fields) {
        if (BitUtils.debug) {
            Log.d("AuroManager", "fields: " + fields);
        }
        // Same fragment-then-activity choice for the form result. The fields are logged when
        // nobody can receive them.
        OnResponseListener listenerToFragment = this.fragmentListeners.peekLast();
        OnResponseListener listenerToActivity = this.activityListeners.peekLast();
        if (listenerToFragment instanceof OnLoadFormUserListener) {
            ((OnLoadFormUserListener) listenerToFragment).onLoadFormUserSuccess(fields);
        } else if (listenerToActivity instanceof OnLoadFormUserListener) {
            ((OnLoadFormUserListener) listenerToActivity).onLoadFormUserSuccess(fields);
        } else {
            Log.e("AuroManager", "listener OnLoadFormUserListener.onLoadFormUserSuccess is not defined");
            Log.e("AuroManager", String.format("fields: %1$s", fields));
        }
    }

    private void notifyRequestRegisterUserSuccess(@NonNull String username) {
        if (BitUtils.debug) {
            Log.d("AuroManager", "username: " + username);
        }
        // Reports the normalized username after the registration request so the caller can go on
        // to confirmRegisterUser.
        OnResponseListener listenerToFragment = this.fragmentListeners.peekLast();
        OnResponseListener listenerToActivity = this.activityListeners.peekLast();
        if (listenerToFragment instanceof OnRegisterUserListener) {
            ((OnRegisterUserListener) listenerToFragment).onRequestRegisterUserSuccess(username);
        } else if (listenerToActivity instanceof OnRegisterUserListener) {
            ((OnRegisterUserListener) listenerToActivity).onRequestRegisterUserSuccess(username);
        } else {
            Log.e("AuroManager", "listener OnRegisterUserListener.onRequestRegisterUserSuccess is not defined");
            Log.e("AuroManager", String.format("username: %1$s", username));
        }
    }

    private void notifyConfirmRegisterUserSuccess(@NonNull List<Field> fields, @NonNull String username) {
        if (BitUtils.debug) {
            Log.d("AuroManager", "fields: " + fields);
            Log.d("AuroManager", "username: " + username);
        }
        // Reports the returned fields and normalized username after the OTP record has already
        // been stored.
        OnResponseListener listenerToFragment = this.fragmentListeners.peekLast();
        OnResponseListener listenerToActivity = this.activityListeners.peekLast();
        if (listenerToFragment instanceof OnRegisterUserListener) {
            ((OnRegisterUserListener) listenerToFragment).onConfirmRegisterUserSuccess(fields, username);
        } else if (listenerToActivity instanceof OnRegisterUserListener) {
            ((OnRegisterUserListener) listenerToActivity).onConfirmRegisterUserSuccess(fields, username);
        } else {
            Log.e("AuroManager", "listener OnRegisterUserListener.onConfirmRegisterUserSuccess is not defined");
            Log.e("AuroManager", String.format("fields: %1$s, username: %2$s", fields, username));
        }
    }

    private void notifyUnregisterUserSuccess(@NonNull String username) {
        if (BitUtils.debug) {
            Log.d("AuroManager", "username: " + username);
        }
        // Called after local records and tokens are removed, so the listener sees the user as no
        // longer registered.
        OnResponseListener listenerToFragment = this.fragmentListeners.peekLast();
        OnResponseListener listenerToActivity = this.activityListeners.peekLast();
        if (listenerToFragment instanceof OnUnregisterUserListener) {
            ((OnUnregisterUserListener) listenerToFragment).onUnregisterUserSuccess(username);
        } else if (listenerToActivity instanceof OnUnregisterUserListener) {
            ((OnUnregisterUserListener) listenerToActivity).onUnregisterUserSuccess(username);
        } else {
            Log.e("AuroManager", "listener OnUnregisterUserListener.onUnregisterUserSuccess is not defined");
            Log.e("AuroManager", String.format("username: %1$s", username));
        }
    }

    public static void notifyCheckUserStatusSuccess(AuroManager manager, int call, @Nullable String message, @NonNull String username, boolean cancel) {
        if (BitUtils.debug) {
            Log.d("AuroManager", "call: " + call);
            Log.d("AuroManager", "message: " + message);
            Log.d("AuroManager", "username: " + username);
            Log.d("AuroManager", "cancel: " + cancel);
        }
        // Static variant that takes the manager as an argument. It chooses a listener the same way
        // as the other notify methods.
        OnResponseListener listenerToFragment = manager.fragmentListeners.peekLast();
        OnResponseListener listenerToActivity = manager.activityListeners.peekLast();
        if (listenerToFragment instanceof OnCheckUserStatusListener) {
            ((OnCheckUserStatusListener) listenerToFragment).onCheckUserStatusSuccess(call, message, username, cancel);
        } else if (listenerToActivity instanceof OnCheckUserStatusListener) {
            ((OnCheckUserStatusListener) listenerToActivity).onCheckUserStatusSuccess(call, message, username, cancel);
        } else {
            Log.e("AuroManager", "listener OnCheckUserStatusListener.onCheckUserStatusSuccess is not defined");
            Log.e("AuroManager", String.format("call: %1$s, message: %2$s, username: %3$s, cancel: %4$s", call, message, username, cancel));
        }
    }

    public static void completeTransaction(AuroManager manager, String serviceUuid, String scope, String transaction, String username, boolean showDenied) {
        if (BitUtils.debug) {
            Log.d("AuroManager", "service uuid: " + serviceUuid);
            Log.d("AuroManager", "scope: " + scope);
            Log.d("AuroManager", "show denied: " + showDenied);
            Log.d("AuroManager", "transaction: " + transaction);
            Log.d("AuroManager", "username: " + username);
        }
        // For an approval, the server is asked to check the transaction and TokenCheckCallback
        // handles the answer. For a denial, the listener gets approved false with null token and
        // type, and no request is made.
        if (!showDenied) {
            ProgressDialogHelper.showProgress(manager.currentContext());
            Otp otp = new Otp();
            otp.setTransaction(transaction);
            TransactionRequest retroRequest = new TransactionRequest();
            retroRequest.body = new OtpBody(otp);
            CreateCheckValidateTask retroTask = new CreateCheckValidateTask();
            manager.validateOtpCall = new ApiCall<>(retroTask, retroRequest, new TokenCheckCallback(manager, username, serviceUuid, scope));
        } else {
            manager.notifyGetToken(false, null, serviceUuid, scope, null, username);
        }
    }

    public final void notifyGetToken(boolean approved, @Nullable String token, @NonNull String serviceUuid, @NonNull String scope, String type, @NonNull String username) {
        if (BitUtils.debug) {
            Log.d("AuroManager", "approved: " + approved);
            Log.d("AuroManager", "token: " + (token == null ? null : "***"));
            Log.d("AuroManager", "service uuid: " + serviceUuid);
            Log.d("AuroManager", "scope: " + scope);
            Log.d("AuroManager", "type: " + type);
            Log.d("AuroManager", "username: " + username);
        }
        OnResponseListener listenerToFragment = this.fragmentListeners.peekLast();
        OnResponseListener listenerToActivity = this.activityListeners.peekLast();
        // Fragment first, then activity. With neither able to receive the result, it is logged
        // with the token masked and dropped.
        OnGetTokenListener listener;
        if (listenerToFragment instanceof OnGetTokenListener) {
            listener = (OnGetTokenListener) listenerToFragment;
        } else if (listenerToActivity instanceof OnGetTokenListener) {
            listener = (OnGetTokenListener) listenerToActivity;
        } else {
            Log.e("AuroManager", "listener OnGetTokenListener.onGetTokenSuccess is not defined");
            Log.e("AuroManager", String.format("approved: %1$s, token: %2$s, service uuid: %3$s, scope: %4$s, type: %5$s, username: %6$s", approved, token == null ? null : "***", serviceUuid, scope, type, username));
            return;
        }
        listener.onGetTokenSuccess(approved, token, serviceUuid, scope, type, username);
    }

    public final void notifyResponseError(@Nullable String action, @Nullable String code, @Nullable String message) {
        if (BitUtils.debug) {
            Log.d("AuroManager", "action: " + action);
            Log.d("AuroManager", "code: " + code);
            Log.d("AuroManager", "message: " + message);
        }
        OnResponseListener listenerToFragment = this.fragmentListeners.peekLast();
        OnResponseListener listenerToActivity = this.activityListeners.peekLast();
        // Unlike the success notifiers, any non-null listener receives errors, because every
        // listener type extends OnResponseListener.
        if (listenerToFragment != null) {
            listenerToFragment.onResponseError(action, code, message);
        } else if (listenerToActivity != null) {
            listenerToActivity.onResponseError(action, code, message);
        } else {
            Log.e("AuroManager", "listener OnResponseListener.onResponseError is not defined");
            Log.e("AuroManager", String.format("action: %1$s, code: %2$s, message: %3$s", action, code, message));
        }
    }

    public final void registerDeviceRequest(String pushToken) {
        if (BitUtils.debug) {
            Log.d("AuroManager", "push token: " + pushToken);
        }
        // No progress dialog is shown for device registration, unlike the user requests.
        if (!isNetworkAvailable()) {
            notifyResponseError(ACTION_NO_NETWORK_CONNECTION, null, null);
            return;
        }
        Device d = new Device();
        d.setPushToken(pushToken);
        d.setApiVersion(SDK_VERSION);
        DeviceRequest retroRequest = new DeviceRequest();
        retroRequest.body = new DeviceBody(d);
        CreateDeviceTask retroTask = new CreateDeviceTask();
        registerDeviceCall = new ApiCall<>(retroTask, retroRequest, new ApiTask.Callback() {

            @Override
            public void onSuccess(Object o) {
                DeviceResult result = (DeviceResult) o;
                // On a 200 response the token, SDK version, device UUID and API public key are
                // stored, and the registered flag is set before the listener is told, so
                // isDeviceRegistered is already true inside the callback.
                if (result.success && RESPONSE_CODE_200.equals(result.response.getCode())) {
                    SecureStorage storage = SecureStorage.Holder.INSTANCE;
                    storage.putString("auro_push_token", pushToken);
                    storage.putString("auro_sdk_version", SDK_VERSION);
                    storage.putString("auro_device_uuid", result.response.getDevice().getDeviceUUID());
                    storage.putString("auro_api_public_key", result.response.getDevice().getApiPublicKey());
                    storage.putBoolean("auro_device_is_registered", true);
                    // A fresh registration always asks the server to start device verification.
                    // The follow-up VERIFY_DEVICE broadcast comes from processRemoteMessage when a
                    // verify_device message arrives.
                    Intent intent = new Intent("es.fenmerio.mobile.sdk.auro.intent.action.CREATE_VERIFY_DEVICE");
                    AuroManager.this.context.sendBroadcast(intent);
                    notifyRegisterDeviceSuccess();
                } else {
                    Log.w("AuroManager", String.format("action: %1$s, code: %2$s, message: %3$s", ACTION_REGISTER_DEVICE, result.response.getCode(), result.response.getMessage()));
                    notifyResponseError(ACTION_REGISTER_DEVICE, result.response.getCode(), result.response.getMessage());
                }
            }

            @Override
            public void onError(Throwable throwable) {
                Log.e("AuroManager", throwable.getMessage(), throwable);
                Log.w("AuroManager", String.format("action: %1$s, code: %2$s, message: %3$s", ACTION_REGISTER_DEVICE, null, AuroManager.this.context.getString(R.string.auro_message_error_register_device)));
                notifyResponseError(ACTION_REGISTER_DEVICE, null, AuroManager.this.context.getString(R.string.auro_message_error_register_device));
            }
        });
    }

    /**
     * Runs on the main thread. Each recognized action builds a worker thread because the task
     * calls below block. Unknown actions return before any thread starts.
     */
    public final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            Thread thread;
            if ("es.fenmerio.mobile.sdk.auro.intent.action.CREATE_VERIFY_DEVICE".equalsIgnoreCase(intent.getAction())) {
                thread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Sends an empty body. An unsuccessful answer is only logged, and
                            // isDeviceVerified stays false until a VERIFY_DEVICE broadcast
                            // succeeds.
                            VerifyDeviceRequest request = new VerifyDeviceRequest();
                            request.body = new VerifyDeviceBody(new HashMap<>(0));
                            CreateVerifyDeviceTask task = new CreateVerifyDeviceTask();
                            TaskResult r = task.execute(request);
                            if (!r.success || !RESPONSE_CODE_200.equals(r.response.getCode())) {
                                Log.w("AuroManager", String.format("action: %1$s, code: %2$s, message: %3$s", ACTION_CREATE_VERIFY_DEVICE, r.response.getCode(), r.response.getMessage()));
                            }
                        } catch (Exception e) {
                            Log.e("AuroManager", e.getMessage(), e);
                        }
                    }
                });
            } else if ("es.fenmerio.mobile.sdk.auro.intent.action.VERIFY_DEVICE".equalsIgnoreCase(intent.getAction())) {
                // The extras are read on the main thread into final locals that the worker
                // runnable captures.
                final String otpServer = intent.getStringExtra("es.fenmerio.mobile.sdk.auro.intent.extra.OTP_SERVER");
                final String otpTransaction = intent.getStringExtra("es.fenmerio.mobile.sdk.auro.intent.extra.OTP_TRANSACTION");
                if (BitUtils.debug) {
                    Log.d("AuroManager", "otp server: " + (otpServer == null ? null : "***"));
                    Log.d("AuroManager", "otp transaction: " + otpTransaction);
                }
                thread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            Otp otp = new Otp();
                            // The server code from the message is echoed as the client code. A 200
                            // answer marks the device verified and triggers a service refresh.
                            otp.setServer(otpServer);
                            otp.setClient(otpServer);
                            otp.setTransaction(otpTransaction);
                            TransactionRequest retroRequest = new TransactionRequest();
                            retroRequest.body = new OtpBody(otp);
                            UpdateVerifyDeviceTask retroTask = new UpdateVerifyDeviceTask();
                            TaskResult r = retroTask.execute(retroRequest);
                            if (r.success && RESPONSE_CODE_200.equals(r.response.getCode())) {
                                SecureStorage.Holder.INSTANCE.putBoolean("auro_device_is_verified", true);
                                Intent getServicesIntent = new Intent("es.fenmerio.mobile.sdk.auro.intent.action.GET_SERVICES");
                                AuroManager.this.context.sendBroadcast(getServicesIntent);
                            } else {
                                Log.w("AuroManager", String.format("action: %1$s, code: %2$s, message: %3$s", ACTION_REGISTER_DEVICE, r.response.getCode(), r.response.getMessage()));
                            }
                        } catch (Exception e) {
                            Log.e("AuroManager", e.getMessage(), e);
                        }
                    }
                });
            } else if ("es.fenmerio.mobile.sdk.auro.intent.action.UPDATE_DEVICE".equalsIgnoreCase(intent.getAction())) {
                thread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            SecureStorage storage = SecureStorage.Holder.INSTANCE;
                            // Reads the token that updateDevice stored just before broadcasting.
                            String token = storage.getString("auro_push_token");
                            Device d = new Device();
                            d.setPushToken(token);
                            d.setApiVersion(SDK_VERSION);
                            DeviceRequest retroRequest = new DeviceRequest();
                            retroRequest.body = new DeviceBody(d);
                            UpdateDeviceTask retroTask = new UpdateDeviceTask();
                            DeviceResult r = retroTask.updateDevice(retroRequest);
                            // On a 200 answer the pending-update flag is cleared and the version
                            // and API key are refreshed. Otherwise the flag stays set for the next
                            // registerDevice.
                            if (r.success && RESPONSE_CODE_200.equals(r.response.getCode())) {
                                storage.putString("auro_sdk_version", SDK_VERSION);
                                storage.putString("auro_api_public_key", r.response.getDevice().getApiPublicKey());
                                storage.putBoolean("auro_update_device", false);
                            } else {
                                Log.w("AuroManager", String.format("action: %1$s, code: %2$s, message: %3$s", ACTION_REGISTER_DEVICE, r.response.getCode(), r.response.getMessage()));
                            }
                        } catch (Exception e) {
                            Log.e("AuroManager", e.getMessage(), e);
                        }
                    }
                });
            } else if ("es.fenmerio.mobile.sdk.auro.intent.action.GET_SERVICES".equalsIgnoreCase(intent.getAction())) {
                thread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            GetClientServicesTask retroTask = new GetClientServicesTask();
                            ClientServicesResult r = retroTask.getClientServices();
                            if (r.success && RESPONSE_CODE_200.equals(r.response.getCode())) {
                                // Service JSON is stored as returned. getServices and getService
                                // parse it on every call.
                                SecureStorage.Holder.INSTANCE.putString("auro_services", GsonHolder.getGson().toJson(r.response.getServices()));
                            } else {
                                Log.w("AuroManager", String.format("action: %1$s, code: %2$s, message: %3$s", ACTION_LOAD_SERVICES, r.response.getCode(), r.response.getMessage()));
                            }
                        } catch (Exception e) {
                            Log.e("AuroManager", e.getMessage(), e);
                        }
                    }
                });
            } else if ("es.fenmerio.mobile.sdk.auro.intent.action.VALIDATE_OTP".equalsIgnoreCase(intent.getAction())) {
                NotificationManagerCompat manager = NotificationManagerCompat.from(AuroManager.this.context);
                // The OTP notification is cancelled first, so tapping either Approve or Deny
                // removes it.
                manager.cancel(100003);
                final String otpServer = intent.getStringExtra("es.fenmerio.mobile.sdk.auro.intent.extra.OTP_SERVER");
                // OTP_CLIENT and OTP_ORIGIN are read here but, in this handler, only logged.
                final String otpClient = intent.getStringExtra("es.fenmerio.mobile.sdk.auro.intent.extra.OTP_CLIENT");
                final String otpOrigin = intent.getStringExtra("es.fenmerio.mobile.sdk.auro.intent.extra.OTP_ORIGIN");
                final String otpTransaction = intent.getStringExtra("es.fenmerio.mobile.sdk.auro.intent.extra.OTP_TRANSACTION");
                final String otpUsername = intent.getStringExtra("es.fenmerio.mobile.sdk.auro.intent.extra.OTP_USERNAME");
                final boolean otpApprove = intent.getBooleanExtra("es.fenmerio.mobile.sdk.auro.intent.extra.OTP_APPROVE", false);
                if (BitUtils.debug) {
                    Log.d("AuroManager", "otp server: " + (otpServer == null ? null : "***"));
                    Log.d("AuroManager", "otp client: " + (otpClient == null ? null : "***"));
                    Log.d("AuroManager", "otp origin: " + otpOrigin);
                    Log.d("AuroManager", "otp transaction: " + otpTransaction);
                    Log.d("AuroManager", "otp username: " + otpUsername);
                    Log.d("AuroManager", "otp approve: " + otpApprove);
                }
                thread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            Otp otp = new Otp();
                            otp.setServer(otpServer);
                            otp.setTransaction(otpTransaction);
                            // Approval is sent as a pair of string flags: approve gives approved
                            // "true" and denied "false", and deny gives the opposite.
                            if (otpApprove) {
                                otp.setApproved("true");
                                otp.setDenied("false");
                            } else {
                                otp.setApproved("false");
                                otp.setDenied("true");
                            }
                            // A null username throws on trim. The catch below logs it and nothing
                            // is sent.
                            String value = SecureStorage.Holder.INSTANCE.getString(String.format("auro_user_%1$s", otpUsername.trim().toUpperCase(Locale.ROOT)));
                            if (BitUtils.debug) {
                                Log.d("AuroManager", "user: " + (value == null ? null : "***"));
                            }
                            // The client code defaults to the server's code. When the user has a
                            // stored otp_uri, it is replaced by a TOTP code generated from that
                            // URI at the current time.
                            String code = otpServer;
                            if (!UrlBuilder.isEmpty(value)) {
                                Map<String, String> user = GsonHolder.getGson().fromJson(value, TypeToken.getParameterized(Map.class, String.class, String.class).getType());
                                if (user != null && user.containsKey("otp_uri")) {
                                    String uri = user.get("otp_uri");
                                    code = new TotpGenerator(Uri.parse(uri)).generate().getCode();
                                    if (BitUtils.debug) {
                                        Log.d("AuroManager", "otp client: " + (code == null ? null : "***"));
                                    }
                                }
                            }
                            otp.setClient(code);
                            TransactionRequest retroRequest = new TransactionRequest();
                            retroRequest.body = new OtpBody(otp);
                            ConfirmOtpValidateTask retroTask = new ConfirmOtpValidateTask();
                            TaskResult r = retroTask.execute(retroRequest);
                            // A failed confirmation is only logged. The notification is already
                            // gone and nothing reaches a listener.
                            if (!r.success || !RESPONSE_CODE_200.equals(r.response.getCode())) {
                                Log.w("AuroManager", String.format("action: %1$s, code: %2$s, message: %3$s", ACTION_FLOW_2FA_VALIDATE_OTP, r.response.getCode(), r.response.getMessage()));
                            }
                        } catch (Exception e) {
                            Log.e("AuroManager", e.getMessage(), e);
                        }
                    }
                });
            } else {
                return;
            }
            // Each recognized broadcast starts its own thread, and nothing limits how many run at
            // once.
            thread.start();
        }
    };

    public final void requestChallenge(@NonNull String serviceUuid, @NonNull String scope, @NonNull String username, boolean codeOnScreen) {
        if (BitUtils.debug) {
            Log.d("AuroManager", "service uuid: " + serviceUuid);
            Log.d("AuroManager", "scope: " + scope);
            Log.d("AuroManager", "code on screen: " + codeOnScreen);
            Log.d("AuroManager", "username: " + username);
        }
        // The challenge carries the upper-cased username. The callback receives the caller's
        // username and codeOnScreen for the next step, and the call is stored so a pause cancels
        // it.
        ProgressDialogHelper.showProgress(currentContext());
        Challenge challenge = new Challenge();
        challenge.setUsername(username.trim().toUpperCase(Locale.ROOT));
        challenge.setServiceUUID(serviceUuid);
        challenge.setScope(scope);
        TriggerChallengeRequest retroRequest = new TriggerChallengeRequest();
        retroRequest.body = new ChallengeBody(challenge);
        CreateTriggerChallengeTask retroTask = new CreateTriggerChallengeTask();
        challengeCall = new ApiCall<>(retroTask, retroRequest, new AuroChallengeCallback(AuroManager.this, serviceUuid, scope, username, codeOnScreen));
    }

    public final void startEnterCodeThread(@Nullable String uri) {
        if (BitUtils.debug) {
            Log.d("AuroManager", "uri: " + (uri == null ? null : "***"));
        }
        // The previous thread is stopped first. The dialog is captured when the thread is created,
        // so a later change to enterCodeFragment does not redirect this thread.
        stopEnterCodeThread();
        this.enterCodeThread = new OtpCountdownThread(uri, this.enterCodeFragment);
        this.enterCodeThread.start();
    }

    public final void startShowCodeThread(@Nullable String uri) {
        if (BitUtils.debug) {
            Log.d("AuroManager", "uri: " + (uri == null ? null : "***"));
        }
        // Same replace-then-start pattern for the show-code dialog, with the stop steps inlined.
        if (this.showCodeThread != null) {
            this.showCodeThread.stopped = true;
            this.showCodeThread.interrupt();
            this.showCodeThread = null;
        }
        this.showCodeThread = new OtpCountdownThread(uri, this.showCodeFragment);
        this.showCodeThread.start();
    }

    public final void startPollTransaction(String serviceUuid, String scope, String transaction, String username) {
        if (BitUtils.debug) {
            Log.d("AuroManager", "service uuid: " + serviceUuid);
            Log.d("AuroManager", "scope: " + scope);
            Log.d("AuroManager", "transaction: " + transaction);
            Log.d("AuroManager", "username: " + username);
        }
        // An old poller is marked finished and interrupted before the new one starts, so only the
        // newest transaction is polled.
        if (this.pollTransactionThread != null) {
            this.pollTransactionThread.finished = true;
            this.pollTransactionThread.interrupt();
            this.pollTransactionThread = null;
        }
        this.pollTransactionThread = new PollTransactionThread(serviceUuid, scope, transaction, username);
        this.pollTransactionThread.start();
    }

    public final void stopEnterCodeThread() {
        // The field is set to null after signalling, so repeated calls do nothing and a later
        // start creates a new thread.
        if (this.enterCodeThread != null) {
            this.enterCodeThread.stopped = true;
            this.enterCodeThread.interrupt();
            this.enterCodeThread = null;
        }
    }

    // Lanza la excepción sin necesidad de declararla.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to the type parameter is erased, so the original Throwable is thrown
        // unchanged. Java infers T as RuntimeException at the call site, and the return type lets
        // callers write throw rethrow(...).
        throw (T) thrown;
    }

    /**
     * Worker that, once per second, posts the current TOTP code and seconds left to a CodeView
     * dialog until stopped is set.
     */
    public final class OtpCountdownThread extends Thread {

        public final String uri;
        public final CodeView dialog;

        /**
         * Written by the main thread through the stop methods and read by the loop, hence
         * volatile.
         */
        public volatile boolean stopped;

        public OtpCountdownThread(@Nullable String uri, CodeView dialog) {
            super();
            this.uri = uri;
            this.dialog = dialog;
        }

        @Override
        public void run() {
            if (BitUtils.debug) {
                Log.d("AuroManager", "uri: " + (this.uri == null ? null : "***"));
                Log.d("AuroManager", "dialog: " + this.dialog);
            }
            try {
                // Any failure building the generator or codes, such as an unparsable uri, ends the
                // thread after the error is logged.
                TotpGenerator generator = new TotpGenerator(Uri.parse(this.uri));
                int timeout = generator.period;
                if (BitUtils.debug) {
                    Log.d("AuroManager", "otp period: " + timeout);
                }
                TotpCode otpCode = generator.generate();
                while (!this.stopped) {
                    // A code is regenerated only when the current one has none.
                    if (otpCode.getCode() == null) {
                        otpCode = generator.generate();
                    }
                    final String code = otpCode.getCode();
                    final long countdownMillis = System.currentTimeMillis();
                    // countdown is the remaining share of the current window in thousandths. For a
                    // 30000 ms window with 12000 ms elapsed: (30000 - 12000) * 1000 / 30000 = 600.
                    // With period 30, count = 600 * 30 / 1000 + 1 = 19. With no window found,
                    // count is 1.
                    TotpCode current = otpCode.at(countdownMillis);
                    int countdown;
                    if (current == null) {
                        countdown = 0;
                    } else {
                        long length = current.end - current.start;
                        countdown = (int) ((length - (countdownMillis - current.start)) * 1000L / length);
                    }
                    final int count = countdown * timeout / 1000 + 1;
                    // Totals are computed only for the debug log, and the code itself is masked
                    // there.
                    if (BitUtils.debug) {
                        long totalMillis = System.currentTimeMillis();
                        TotpCode next = otpCode.next;
                        long totalEnd = (next == null ? otpCode : next.last()).end;
                        long totalLength = totalEnd - otpCode.start;
                        int totalProgress = (int) ((totalLength - (totalMillis - otpCode.start)) * 1000L / totalLength);
                        long currentMillis = System.currentTimeMillis();
                        TotpCode currentCode = otpCode.at(currentMillis);
                        int currentProgress;
                        if (currentCode == null) {
                            currentProgress = 0;
                        } else {
                            long currentLength = currentCode.end - currentCode.start;
                            currentProgress = (int) ((currentLength - (currentMillis - currentCode.start)) * 1000L / currentLength);
                        }
                        Log.d("AuroManager", String.format("otp code: %1$s, total progress: %2$s, current progress: %3$s, countdown: %4$s", "***", totalProgress, currentProgress, count));
                    }
                    // Dialog updates run on the main thread and only while the dialog is showing.
                    // The cast means every CodeView passed in must be a DialogFragment.
                    mainHandler.post(() -> {
                        if (this.dialog != null && ((DialogFragment) this.dialog).getDialog() != null && ((DialogFragment) this.dialog).getDialog().isShowing()) {
                            this.dialog.setCodes(code, Integer.toString(count));
                        }
                    });
                    try {
                        // One-second tick. An interrupt is swallowed here, so the stopped flag is
                        // what ends the loop.
                        Thread.sleep(1000L);
                    } catch (Exception e) {
                        if (BitUtils.debug) {
                            Log.d("AuroManager", e.getMessage(), e);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("AuroManager", e.getMessage(), e);
            }
        }
    }

    /**
     * Worker that asks the server every three seconds for a transaction's state until it is
     * settled or stopped. It then completes the token flow on the main thread.
     */
    public final class PollTransactionThread extends Thread {

        public final String serviceUuid;
        public final String scope;
        public final String transaction;
        public final String username;

        /**
         * Set by the stop paths and by the loop itself once the transaction reaches a final state.
         */
        public volatile boolean finished;

        public PollTransactionThread(String serviceUuid, String scope, String transaction, String username) {
            super();
            this.serviceUuid = serviceUuid;
            this.scope = scope;
            this.transaction = transaction;
            this.username = username;
        }

        @Override
        public void run() {
            if (BitUtils.debug) {
                Log.d("AuroManager", "service uuid: " + this.serviceUuid);
                Log.d("AuroManager", "scope: " + this.scope);
                Log.d("AuroManager", "transaction: " + this.transaction);
                Log.d("AuroManager", "username: " + this.username);
            }
            while (!this.finished) {
                try {
                    Otp o = new Otp();
                    o.setTransaction(this.transaction);
                    TransactionRequest retroRequest = new TransactionRequest();
                    retroRequest.body = new OtpBody(o);
                    CreatePoolTransactionValidateTask pollTask = new CreatePoolTransactionValidateTask();
                    // Blocking request on this worker thread. Failures and non-200 answers are
                    // logged and polling continues.
                    ChallengeResult cr = pollTask.execute(retroRequest);
                    if (cr.success && RESPONSE_CODE_200.equals(cr.response.getCode())) {
                        List<Otp> otps = new ArrayList<>(0);
                        ChallengeResponse response = cr.response;
                        // The response holds at most one Otp, which is wrapped in a list for the
                        // matching loop.
                        if (response != null && response.getData() != null) {
                            otps.add(cr.response.getData());
                        }
                        for (Otp otp : otps) {
                            if (this.transaction.equalsIgnoreCase(otp.getTransaction())) {
                                if (BitUtils.debug) {
                                    Log.d("AuroManager", "transaction: " + otp.getTransaction() + ", status: " + o.getStatus());
                                }
                                // Status "true" means the transaction is settled. Approved, not
                                // denied and unused goes on to a server check. Denied reports
                                // approval false. In every case finished is set and polling ends.
                                if ("true".equalsIgnoreCase(otp.getStatus())) {
                                    if ("true".equalsIgnoreCase(otp.getApproved()) && "false".equalsIgnoreCase(otp.getDenied()) && "false".equalsIgnoreCase(otp.getUsed())) {
                                        if (BitUtils.debug) {
                                            Log.d("AuroManager", "otp approved and not used, thread stopped: " + this.finished);
                                        }
                                        // finished is checked again because a pause may have set
                                        // it while the request was in flight. A paused screen then
                                        // gets no dialog dismissal or token result.
                                        if (!this.finished) {
                                            stopEnterCodeThread();
                                            // Dismissal and completion are posted to the main
                                            // thread, which is where enterCodeFragment and the
                                            // listeners are used.
                                            mainHandler.post(() -> {
                                                if (enterCodeFragment != null) {
                                                    enterCodeFragment.dismiss();
                                                    enterCodeFragment = null;
                                                }
                                                completeTransaction(AuroManager.this, this.serviceUuid, this.scope, this.transaction, this.username, false);
                                            });
                                        }
                                    } else if ("false".equalsIgnoreCase(otp.getApproved()) && "true".equalsIgnoreCase(otp.getDenied())) {
                                        if (BitUtils.debug) {
                                            Log.d("AuroManager", "otp denied, thread stopped: " + this.finished);
                                        }
                                        if (!this.finished) {
                                            stopEnterCodeThread();
                                            mainHandler.post(() -> {
                                                if (enterCodeFragment != null) {
                                                    enterCodeFragment.dismiss();
                                                    enterCodeFragment = null;
                                                }
                                                completeTransaction(AuroManager.this, this.serviceUuid, this.scope, this.transaction, this.username, true);
                                            });
                                        }
                                    }
                                    this.finished = true;
                                    break;
                                }
                            }
                        }
                    } else {
                        // A non-200 answer is only logged, and the loop polls again after the
                        // pause.
                        Log.w("AuroManager", String.format("action: %1$s, code: %2$s, message: %3$s", ACTION_FLOW_2FA_VALIDATE_TRIGGER_POLL_TRANSACTION, cr.response.getCode(), cr.response.getMessage()));
                    }
                } catch (Exception e) {
                    Log.e("AuroManager", e.getMessage(), e);
                }
                try {
                    // Three-second interval. An interrupt from a stop cuts the sleep short, and
                    // the loop condition then sees finished.
                    Thread.sleep(3000L);
                } catch (Exception e) {
                    if (BitUtils.debug) {
                        Log.d("AuroManager", e.getMessage(), e);
                    }
                }
            }
        }
    }

}
