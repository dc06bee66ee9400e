package request;

import body.FieldsBody;

/** Petición con los campos del formulario (registro de usuario, estado de usuario). */
public final class CreateUserRequest {
    public FieldsBody body;
}
