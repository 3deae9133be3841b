package kr.co.callalin.npaccount.push;

import android.os.Parcel;
import android.os.Parcelable;

public class NXPPushMenuOption implements Parcelable {

    /**
     * Used by Android to rebuild the option when it is unparceled; the raw Creator type must still
     * produce NXPPushMenuOption for the receiving side.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public NXPPushMenuOption createFromParcel(Parcel source) {
            return new NXPPushMenuOption(source);
        }

        @Override
        public NXPPushMenuOption[] newArray(int size) {
            return new NXPPushMenuOption[size];
        }
    };

    /**
     * 설정 Dialog 의 제목
     */
    private String title;

    /**
     * 광고성 정보 푸시 수신 설정 / 메일 알림 / 정보 메세지 수신 설정 등 설정 제목
     */
    private String pushLabelName;

    /**
     * 광고성 정보 SMS 수신 설정 / 광고성 이메일 수신 설정 등 설정 제목
     */
    private String smsLabelName;

    /**
     * 야간우선 푸시 수신 설정 등 설정 제목
     */
    private String nightPushName;

    private String emailName;


    public NXPPushMenuOption() {
        title = "";
        pushLabelName = "";
        smsLabelName = "";
        nightPushName = "";
        emailName = "";
    }

    /**
     * @param title         설정 Dialog 의 제목
     * @param pushLabelName 광고성 정보 푸시 수신 설정 / 메일 알림 / 정보 메세지 수신 설정 등 설정 제목
     * @param smsLabelName  광고성 정보 SMS 수신 설정 / 광고성 이메일 수신 설정 등 설정 제목
     */
    public NXPPushMenuOption(String title, String pushLabelName, String smsLabelName) {
        // The night push and email names are passed as null and end up as empty strings.
        this(title, pushLabelName, smsLabelName, null, null);
    }

    /**
     * @param title         설정 Dialog 의 제목
     * @param pushLabelName 광고성 정보 푸시 수신 설정 / 메일 알림 / 정보 메세지 수신 설정 등 설정 제목
     * @param smsLabelName  광고성 정보 SMS 수신 설정 / 광고성 이메일 수신 설정 등 설정 제목
     * @param nightPushName 야간우선 푸시 수신 설정 등 설정 제목
     */
    public NXPPushMenuOption(String title, String pushLabelName, String smsLabelName, String nightPushName) {
        this(title, pushLabelName, smsLabelName, nightPushName, null);
    }

    /**
     * @param title         설정 Dialog 의 제목
     * @param pushLabelName 광고성 정보 푸시 수신 설정 / 메일 알림 / 정보 메세지 수신 설정 등 설정 제목
     * @param smsLabelName  광고성 정보 SMS 수신 설정 / 광고성 이메일 수신 설정 등 설정 제목
     * @param nightPushName 야간우선 푸시 수신 설정 등 설정 제목
     * @param emailName     이메일 설정 명
     */
    public NXPPushMenuOption(String title, String pushLabelName, String smsLabelName, String nightPushName,
                             String emailName) {
        // Each null argument is stored as an empty string, so getters return non-null values for
        // objects built through the public constructors.
        this.title = (title == null ? "" : title);
        this.pushLabelName = (pushLabelName == null ? "" : pushLabelName);
        this.smsLabelName = (smsLabelName == null ? "" : smsLabelName);
        this.nightPushName = (nightPushName == null ? "" : nightPushName);
        this.emailName = (emailName == null ? "" : emailName);
    }

    /**
     * Fields are filled only by readFromParcel, so an instance restored from a Parcel may hold
     * null wherever the sender's field was null, unlike the public constructors.
     */
    private NXPPushMenuOption(Parcel parcel) {
        readFromParcel(parcel);
    }

    public String getTitle() {
        return title;
    }

    public String getPushLabelName() {
        return pushLabelName;
    }

    public String getSmsLabelName() {
        return smsLabelName;
    }


    public String getNightPushName() {
        return nightPushName;
    }

    public String getEmailName() {
        return emailName;
    }

    /**
     * Setters store the value as given, including null, unlike the constructors which replace null
     * with an empty string.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setPushLabelName(String pushLabelName) {
        this.pushLabelName = pushLabelName;
    }

    public void setSmsLabelName(String smsLabelName) {
        this.smsLabelName = smsLabelName;
    }

    public void setNightPushName(String nightPushName) {
        this.nightPushName = nightPushName;
    }

    public void setEmailName(String emailName) {
        this.emailName = emailName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Five strings are written in a fixed order that readFromParcel mirrors; a null field is
     * written as a null string and comes back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(pushLabelName);
        dest.writeString(smsLabelName);
        dest.writeString(nightPushName);
        dest.writeString(emailName);
    }

    /**
     * Reads must follow exactly the order of writeToParcel (title, push, sms, nightPush, email);
     * adding or reordering a field on one side without the other shifts every later value.
     */
    private void readFromParcel(Parcel parcel) {
        title = parcel.readString();
        pushLabelName = parcel.readString();
        smsLabelName = parcel.readString();
        nightPushName = parcel.readString();
        emailName = parcel.readString();
    }
}
