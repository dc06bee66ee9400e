package request;

import body.OtpBody;

/** Petición sobre una transacción OTP. */
public final class TransactionRequest {
    public OtpBody body;
}
