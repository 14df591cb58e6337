// Stand-in for the maker's native security module: the cert value is the hex SHA-256 of the file
// index that ran and the game token.
package nmss.app;

import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class NmssSa {
    private static final NmssSa instance = new NmssSa();
    private String fileIndex = "";

    public static NmssSa getInstObj() {
        return instance;
    }

    public void run(String fileIndex) {
        Log.i("NmssSa", "run " + fileIndex);
        this.fileIndex = fileIndex;
    }

    public String getCertValue(String gameToken) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((fileIndex + gameToken).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
