package kr.co.callalin.npaccount.billing;

import java.util.Map;

/** A product to buy and the payloads its stamp carries. */
public class NXPPaymentInfo {
    /**
     * Nothing here fills the maps; any of them can be null.
     */
    public String productId;
    public Map<String, Object> gameMeta;
    public Map<String, Object> servicePayload;
    public Map<String, Object> stampPayload;
}
