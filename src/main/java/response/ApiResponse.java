/*
 * Gson fills code and message from the reply. code is text, so a status such as 200 must be
 * compared as the string "200".
 */
package response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** Sobre común de las respuestas del servidor: {"code": "200", "message": "..."}. */
public abstract class ApiResponse {
    @Expose
    @SerializedName("code")
    private String code;
    @Expose
    @SerializedName("message")
    private String message;

    public String getCode() {
        return this.code;
    }

    public String getMessage() {
        return this.message;
    }
}
