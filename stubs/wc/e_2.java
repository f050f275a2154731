package wc;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import xc.c_2;

/** Stand-in: the app's shrunk name for Gson; holds a real Gson that names fields by {@link c_2}. */
public final class e_2 {
    private final Gson gson = new GsonBuilder()
            .setFieldNamingStrategy(field -> {
                final c_2 name = field.getAnnotation(c_2.class);
                return name != null ? name.value() : field.getName();
            })
            .create();

    /** toJson */
    public String t(final Object value) {
        return gson.toJson(value);
    }

    /** fromJson */
    public <T> T j(final String json, final Class<T> type) {
        return gson.fromJson(json, type);
    }
}
