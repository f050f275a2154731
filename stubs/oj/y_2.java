package oj;

import java.io.IOException;

import okhttp3.Call;

/** Stand-in: the app's shrunk name for OkHttp's Call; hands on to the real call. */
public final class y_2 {
    private final Call call;

    y_2(final Call call) {
        this.call = call;
    }

    /** execute */
    public b0_2 b() throws IOException {
        return new b0_2(call.execute());
    }
}
