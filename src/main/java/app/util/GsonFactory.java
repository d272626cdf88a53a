/*
 * Builds a new Gson on every call; its naming policy turns the field authorizationToken into the
 * JSON member AuthorizationToken, both when writing and when reading.
 */
package app.util;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The API names its JSON members in upper camel case ("ResponseState", "Result"), while the model
 * fields are lower camel case.
 */
public class GsonFactory
{
    public static Gson createGson()
    {
        return new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                .create();
    }
}
