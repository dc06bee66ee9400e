package com.ellavia.datamodel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A health centre as the centre services return it: the whole reply of ConsultaInformacionCentro
 * or one entry of "Centros" from ConsultaNumeroUrgencias.
 */
public class MedicalCenter {

    private String mName;
    private String mAddress;
    private String mTown;
    private String mProvince;
    private String mPhoneNumber;
    private String mEmergencyNumber;

    /**
     * Returns null when "Cod_Centro", "nombre", "direccion" or "localidad" is missing. The
     * province and both phone numbers are optional and default to "".
     */
    public static MedicalCenter medicalCenterFromJsonObject(JSONObject json) {
        MedicalCenter center = new MedicalCenter();
        try {
            json.getString("Cod_Centro");
            center.mName = json.getString("nombre");
            center.mAddress = json.getString("direccion");
            center.mTown = json.getString("localidad");
            center.mProvince = json.optString("provincia");
            center.mPhoneNumber = json.optString("telefono");
            center.mEmergencyNumber = json.optString("telefono_urgencias");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return center;
    }

    public String getName() {
        return mName;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getTown() {
        return mTown;
    }

    /** Address, town and province, for a map search. */
    public String getFullAddress() {
        return mProvince.length() > 0 ? mAddress + ", " + mTown + ", " + mProvince : mAddress + ", " + mTown;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public String getEmergencyNumber() {
        return mEmergencyNumber;
    }
}
