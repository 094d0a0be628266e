// Stand-in for a minified App Check token: a is the token, b when it was received and c how long it lasts, in ms.
package d7;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public final class b_2 {
    public final String a;
    public final long b;
    public final long c;

    public b_2(String a, long b, long c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    /** A raw token whose lifetime is not known, received now. */
    public static b_2 b(String token) {
        return new b_2(token, System.currentTimeMillis(), 0L);
    }

    /** The token from its stored JSON, or null when the JSON can't be read. */
    public static b_2 c(String json) {
        try {
            JSONObject object = new JSONObject(json);
            return new b_2(object.getString("token"), object.getLong("receivedAt"), object.getLong("expiresIn"));
        } catch (JSONException e) {
            Log.e("d7.b", "Could not deserialize token: " + e.getMessage());
            return null;
        }
    }
}
