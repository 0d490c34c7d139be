package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One service account/profile ("CG" or an IM account such as "MSN"), kept in RMS "USER_PROFILE".
 * Some names do not match their role: nickname holds the password, timezone the display name,
 * language the IM status, avatar a pending new password, status the derived login token.
 */
public final class AccountData {
    public String name, code = "000000", email, nickname, status, phone, address, note, ownerId,
            timezone, country, region, zip, city, filter, language, avatar;
    /** verified is the live login state and is not persisted. */
    public boolean verified, visible, enabled;

    /**
     * Layout: the 17 strings in declaration order as UTF ("^~" for null), then visible and
     * enabled. deserialize reads the same order.
     */
    public final byte[] serialize() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(baos);
        String[] s = strings();
        for (int i = 0; i < s.length; i++) d.writeUTF(s[i] == null ? "^~" : s[i]);
        d.writeBoolean(visible);
        d.writeBoolean(enabled);
        d.flush();
        return baos.toByteArray();
    }

    public static AccountData deserialize(byte[] data) throws IOException {
        DataInputStream d = new DataInputStream(new ByteArrayInputStream(data));
        String[] s = new String[17];
        for (int i = 0; i < s.length; i++) {
            s[i] = d.readUTF();
            if (s[i].equals("^~")) s[i] = null;
        }
        AccountData a = new AccountData();
        a.setStrings(s);
        a.visible = d.readBoolean();
        a.enabled = d.readBoolean();
        return a;
    }

    public final AccountData copy() {
        AccountData a = new AccountData();
        a.setStrings(strings());
        a.verified = verified;
        a.visible = visible;
        a.enabled = enabled;
        return a;
    }

    private String[] strings() {
        return new String[] { name, code, email, nickname, status, phone, address, note, ownerId,
                timezone, country, region, zip, city, filter, language, avatar };
    }

    private void setStrings(String[] s) {
        name = s[0]; code = s[1]; email = s[2]; nickname = s[3]; status = s[4]; phone = s[5];
        address = s[6]; note = s[7]; ownerId = s[8]; timezone = s[9]; country = s[10];
        region = s[11]; zip = s[12]; city = s[13]; filter = s[14]; language = s[15]; avatar = s[16];
    }
}
