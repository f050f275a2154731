package b4;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.k_2;
import com.fasterxml.jackson.databind.ObjectMapper;

/** Stand-in: the app's shrunk name for Jackson's ObjectMapper; extends the real mapper. */
public class t_2 extends ObjectMapper {
    /** writeValueAsString */
    public String F(final Object value) throws k_2 {
        try {
            return writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new k_2(e);
        }
    }

    /** readValue */
    public <T> T z(final String content, final Class<T> type) throws k_2 {
        try {
            return readValue(content, type);
        } catch (JsonProcessingException e) {
            throw new k_2(e);
        }
    }
}
