/*
 * Reads JSON into typed objects with one shared ObjectMapper. The mapper ignores unknown
 * properties and binds fields of any visibility, so getter-only classes such as the data-grade VOs
 * fill without setters. Malformed JSON surfaces as an IOException.
 */
package kd.hr.hbp.common.util;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * JSON工具：未知字段忽略
 */
public class HRJSONUtils {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);

    public static <T> T cast(String json, Class<T> type) throws IOException {
        return MAPPER.readValue(json, type);
    }
}
