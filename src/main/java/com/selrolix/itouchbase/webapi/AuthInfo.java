/*
 * Bundles device, application and organization details with a language code and a salted SHA-256
 * hash of those details, as a serializable object. The constructor assigns every field, picks the
 * language from the default Locale, and then calls computeHash. computeHash concatenates the
 * fields and the salt and stores the lowercase hex digest in hashSha256. The hash is fixed at
 * construction, so later writes to the public fields do not update it.
 */
package com.selrolix.itouchbase.webapi;

import com.selrolix.common.libs.Validate;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class AuthInfo implements  Serializable{

    public String deviceId;
    public String deviceClientId;
    public String deviceModel;
    public String deviceOS;
    public String deviceLatitude;
    public String deviceLongitude;
    public String devicePosAccurancy;
    public String devicePosTimeUTC;
    public String applicationName;
    public String applicationVersion;

    public Long organizationOId;
    public String organizationCode;
    public LanguageCodes languageCode;

    public String hashSha256;
    /**
     * Used as the salt whenever the constructor receives a null securitySalt.
     */
    public static final String SELROLIX_DEVICE_ACTIVATION_SECURITY_SALT = "YOUR_DEVICE_ACTIVATION_SECURITY_SALT";


    public enum LanguageCodes{
        enUS(0),
        itIT(1);

        private final int value;
        LanguageCodes(int value){
            this.value=value;
        }

        public int getValue(){
            return value;
        }
    }

    public AuthInfo(Long organizationOId, String organizationCode,String deviceId,String deviceClientId, String deviceModel, String deviceOS, String deviceLatitude, String deviceLongitude, String devicePosAccurancy, String devicePosTimeUTC, String applicationName, String applicationVersion, String securitySalt)
    {
        this.deviceId= deviceId;
        this.deviceClientId=deviceClientId;
        this.deviceModel=deviceModel;
        this.deviceOS=deviceOS;
        this.deviceLatitude=deviceLatitude;
        this.deviceLongitude=deviceLongitude;
        this.devicePosAccurancy=devicePosAccurancy;
        this.devicePosTimeUTC=devicePosTimeUTC;
        this.applicationName=applicationName;
        this.applicationVersion=applicationVersion;

        // A null organization id is stored as -1, so computeHash appends "-1" rather than nothing.
        this.organizationOId = organizationOId==null? -1L : organizationOId;
        this.organizationCode=organizationCode;
        securitySalt = securitySalt==null ? SELROLIX_DEVICE_ACTIVATION_SECURITY_SALT : securitySalt;

        // Only "it" and "en" are matched; any other language, such as "de", keeps the itIT
        // default.
        String languageLang = Locale.getDefault().getLanguage();
        this.languageCode = LanguageCodes.itIT;
        if (languageLang.equals("it"))
            this.languageCode = LanguageCodes.itIT;
        if (languageLang.equals("en"))
            this.languageCode = LanguageCodes.enUS;
        // Must stay last, because computeHash reads the fields assigned above.
        computeHash(securitySalt);

    }


    /**
     * Joins the fields with no separator, with each null written as an empty string and the salt
     * last. The organization id and code are added only when deviceId is non-null. Changing the
     * order or the null handling changes every hash.
     */
    private void computeHash(String securitySalt) {
        StringBuffer hashInput = new StringBuffer();
        hashInput.append(this.deviceId==null?"":this.deviceId);

        if(this.deviceId!=null) {
            hashInput.append(this.organizationOId==null?"":this.organizationOId);
            hashInput.append(this.organizationCode==null?"":this.organizationCode);
        }
        hashInput.append(this.deviceClientId==null?"":this.deviceClientId)
                .append(this.deviceModel==null?"":this.deviceModel)
                .append(this.deviceOS==null?"":this.deviceOS)
                .append(this.deviceLatitude==null?"":this.deviceLatitude)
                .append(this.deviceLongitude==null?"":this.deviceLongitude)
                .append(this.devicePosAccurancy==null?"":this.devicePosAccurancy)
                .append(this.devicePosTimeUTC==null?"":this.devicePosTimeUTC)
                .append(this.applicationName==null?"":this.applicationName)
                .append(this.applicationVersion==null?"":this.applicationVersion)
                .append(securitySalt);

        try {
            hashSha256 = computeSHAHash256(hashInput.toString());
        } catch (Exception e) {
            // Any failure stores an empty string, so hashSha256 is never null after construction.
            hashSha256 = "";
        }
    }


    /**
     * Hex-encodes the SHA-256 digest of the input's UTF-8 bytes: the 32 digest bytes become 64
     * lowercase hex characters.
     */
    private static String computeSHAHash256(String password)
            throws NoSuchAlgorithmException, UnsupportedEncodingException {
        Validate.notNull(password);
        MessageDigest mdSha256 = MessageDigest.getInstance("SHA-256");
        mdSha256.reset();
        byte[] data = mdSha256.digest(password.getBytes("UTF-8"));
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            String hex = Integer.toHexString(0xFF & (data[i]));
            // Adding 256 forces three hex digits, so substring(1) yields a zero-padded pair.
            // Example: byte 0x0A gives "a", then 10+256=266, which is "10a", then "0a".
            int hexInt = Integer.parseInt(hex, 16) + 256;
            String hexStr = Integer.toString(hexInt, 16).substring(1);
            hexString.append(hexStr);
        }
        return hexString.toString();
    }

}
