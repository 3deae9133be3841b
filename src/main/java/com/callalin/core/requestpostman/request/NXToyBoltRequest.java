/*
 * Builds requests for the main API. The constructor picks a base URL from the configured server
 * environment. setMessageBody encrypts the JSON-serialized body with encryptType, and
 * setRequestHeader assembles identity and device headers from a session and the common
 * preferences. Both types default to NONE, so callers must set encryptType before building the
 * body and headers for encryption to take effect. Both methods hand their output to the
 * NXToyRequest parent, and the header map is built fresh on each call.
 */
package com.callalin.core.requestpostman.request;

import com.callalin.core.log.NXLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyServerURL;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXByteUtil;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXJsonUtil;

import java.util.HashMap;
import java.util.Map;

public class NXToyBoltRequest extends NXToyRequest {

    public static final String           DEVELOPMENT_URL_WITHOUT_PATH               = "https://mt-api.sdk.example";
    public static final String           STAGE_URL_WITHOUT_PATH                     = "https://alpha-m-api.sdk.example";
    public static final String           LIVE_URL_WITHOUT_PATH                      = "https://m-api.sdk.example";
    /**
     * Unlike the other base URLs this one is not final, so it can be repointed at run time; it
     * starts out equal to the stage URL.
     */
    public static String                 LOCAL_URL_WITHOUT_PATH                     = STAGE_URL_WITHOUT_PATH;

    private static final String          NPPARAMS_HEADER_FIELD_NAME                 = "npparams";
    private static final String          NPSN_HEADER_FIELD_NAME                     = "npsn";
    private static final String          NPTOKEN_HEADER_FIELD_NAME                  = "npToken";

    private static final String          SERVICE_ID_HEADER_FIELD_NAME               = "svcID";
    private static final String          APP_VERSION_CODE_HEADER_FIELD_NAME         = "appVersionNumber";
    private static final String          APP_ID_HEADER_FIELD_NAME                   = "appId";
    private static final String          ACCEPT_LANGUAGE_HEADER_FIELD_NAME          = "acceptLanguage";
    private static final String          ACCEPT_COUNTRY_HEADER_FIELD_NAME           = "acceptCountry";
    private static final String          OS_TYPE_HEADER_FIELD_NAME                  = "os";
    private static final String          SDK_VERSION_HEADER_FIELD_NAME              = "sdkVer";
    private static final String          UUID_HEADER_FIELD_NAME                     = "uuid";
    private static final String          UUID2_HEADER_FIELD_NAME                    = "uuid2";
    private static final String          CHARSET_HEADER_FIELD_NAME                  = "charset";
    private static final String          GAID_HEADER_FIELD_NAME                     = "gaid";

    private static final String          CHARSET_HEADER_FIELD_VALUE                 = "utf-8";
    private static final String          GAID_ENCODING_KEY                          = "GAID_HMAC_KEY_PLACEHOLDER";

    /**
     * Applied both to the body in setMessageBody and to the npparams header in setRequestHeader.
     */
    protected NXToyCryptoType              encryptType;

    /**
     * Key for body encryption only; any value below 1, including the default 0, makes
     * setMessageBody use the session npsn instead.
     */
    protected long            cryptoKey;

    /**
     * Stored and returned through getDecryptType; no decryption happens in this class.
     */
    protected NXToyCryptoType              decryptType;

    public NXToyBoltRequest() {
        // Each of the four environments maps to exactly one base URL, which the parent later
        // combines with a path.
        switch (NXToyServerURL.getServerEnvironments()) {
            case Live:
                super.setHttpURLWithoutPath(LIVE_URL_WITHOUT_PATH);
                break;
            case Stage:
                super.setHttpURLWithoutPath(STAGE_URL_WITHOUT_PATH);
                break;
            case Development:
                super.setHttpURLWithoutPath(DEVELOPMENT_URL_WITHOUT_PATH);
                break;
            case Local:
                super.setHttpURLWithoutPath(LOCAL_URL_WITHOUT_PATH);
                break;
        }

        // With these defaults, bodies and npparams pass through encrypt with type NONE until a
        // setter changes them.
        encryptType = NXToyCryptoType.NONE;
        decryptType = NXToyCryptoType.NONE;
    }

    /**
     * Json body data encryption
     * @param bodyArguments request parameter
     */
    protected void setMessageBody(final Map<String, Object> bodyArguments) {
        long key = cryptoKey;

        // Fall back to the session npsn when no crypto key was set
        if (cryptoKey < 1) {
            key = NXToySessionManager.getInstance().getSession().getNpsn();
        }

        NXCrypto cryptoUtil = new NXCrypto();

        // The map becomes a JSON string, then bytes, then is encrypted with encryptType and the
        // chosen key; for example, a cryptoKey of 0 with a session npsn of 12345 encrypts with
        // 12345.
        byte[] messageBody = cryptoUtil.encrypt(NXJsonUtil.toJsonString(bodyArguments).getBytes(), encryptType, key);

        super.setMessageBody(messageBody);
    }

    public NXToyCryptoType getDecryptType() {
        return this.decryptType;
    }

    public void setEncryptType(NXToyCryptoType encryptType) {
        this.encryptType = encryptType;
    }

    public void setDecryptType(NXToyCryptoType decryptType) {
        this.decryptType = decryptType;
    }

    /**
     * A null session means the session manager's current one is used; the npsn goes out as a plain
     * header while the same npsn also keys the npparams encryption.
     */
    public void setRequestHeader(NXToySession requestSession) {
        NXToySession session = requestSession;

        if(requestSession == null) {
            session = NXToySessionManager.getInstance().getSession();
        }

        Map<String, String> headers = new HashMap<>();
        NXToyCommonPreferenceController commonPreferenceInstance = NXToyCommonPreferenceController.getInstance();

        headers.put(NPSN_HEADER_FIELD_NAME, Long.toString(session.getNpsn()));
        HashMap<String, Object> npparams = new HashMap<>();
        npparams.put(SDK_VERSION_HEADER_FIELD_NAME, "1.4.2");
        npparams.put(OS_TYPE_HEADER_FIELD_NAME, commonPreferenceInstance.getOs());
        // The service ID always comes from the manager's current session, even when a different
        // session is passed in.
        npparams.put(SERVICE_ID_HEADER_FIELD_NAME, NXToySessionManager.getInstance().getSession().getServiceId());
        npparams.put(NPTOKEN_HEADER_FIELD_NAME, session.getNptoken());
        npparams.put(APP_VERSION_CODE_HEADER_FIELD_NAME, commonPreferenceInstance.getAppVersionCode());
        npparams.put(APP_ID_HEADER_FIELD_NAME, commonPreferenceInstance.getAppId());

        String npparamsJsonString = NXJsonUtil.toJsonString(npparams);

        try {
            NXCrypto cryptUtil = new NXCrypto();
            // Encrypted with encryptType, keyed by the session npsn rather than cryptoKey, and
            // sent as a hex string; if this throws, the npparams header is left out and the
            // remaining headers are still set.
            byte[] encryptedNpparams = cryptUtil.encrypt(npparamsJsonString.getBytes(), encryptType, session.getNpsn());
            headers.put(NPPARAMS_HEADER_FIELD_NAME, NXByteUtil.bytesToHexString(encryptedNpparams));

        } catch (Exception e) {
            NXLog.error("Catch exception. message is " + e.getMessage());
            e.printStackTrace();
        }

        headers.put(ACCEPT_LANGUAGE_HEADER_FIELD_NAME, commonPreferenceInstance.getLocale());
        headers.put(ACCEPT_COUNTRY_HEADER_FIELD_NAME, commonPreferenceInstance.getCountry());
        headers.put(UUID_HEADER_FIELD_NAME, commonPreferenceInstance.getUUID());
        headers.put(UUID2_HEADER_FIELD_NAME, commonPreferenceInstance.getUUID2());
        headers.put(CHARSET_HEADER_FIELD_NAME, CHARSET_HEADER_FIELD_VALUE);

        String gaid = commonPreferenceInstance.getAdvertisingId();

        // An empty advertising ID is sent as is; a non-empty one is replaced by its HMAC-SHA256
        // hex digest.
        if (!gaid.isEmpty()) {

            try {
                gaid = NXCrypto.encodeHmacSha256ToHexString(GAID_ENCODING_KEY, gaid);
            } catch (Exception e) {
                NXLog.error("Catch exception. message is " + e.getMessage());
                e.printStackTrace();
            }
        }

        headers.put(GAID_HEADER_FIELD_NAME, gaid);

        // Only the header names are logged, not their values.
        NXLog.debug("Set message header : \n" + headers.keySet());

        super.putMessageHeader(headers);
    }

    /**
     * Convenience overload that builds the headers from the session manager's current session.
     */
    protected void setRequestHeader() {
        setRequestHeader(null);
    }

    public long getCryptoKey() {
        return cryptoKey;
    }

    public void setCryptoKey(long cryptoKey) {
        this.cryptoKey = cryptoKey;
    }

}
