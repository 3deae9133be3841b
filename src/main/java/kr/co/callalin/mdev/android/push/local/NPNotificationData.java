package kr.co.callalin.mdev.android.push.local;

/** A local push: the fields of a push bundle. */
public class NPNotificationData {
    /**
     * NPAccount.dispatchLocalPush copies each field into the push bundle under a key of the same
     * name.
     */
    public String meta;
    public String msgType;
    public String senderNPSN;
    public String message;
    public int notificationID;
    public boolean repeat;
}
