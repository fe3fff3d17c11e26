/*
 * Subclass of Gson's TypeToken that captures the full generic type ResponseData<? extends String>
 * for deserialization.
 */
package app.base;

import com.google.gson.reflect.TypeToken;
import com.tormevia.nmg.model.ResponseData;

public final class ResponseDataType extends TypeToken<ResponseData<? extends String>> {}
