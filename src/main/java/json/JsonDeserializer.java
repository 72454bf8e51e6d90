package json;

import com.google.gson.JsonDeserializationContext;

import java.lang.reflect.Type;

/**
 * Converts a {@link JsonElement} into an object of type T.
 *
 * @param <T> the type of the object that will be constructed from the JsonElement
 */
public interface JsonDeserializer<T> {
  /**
   * Deserializes Json into an object of type T
   *
   * @param json The Json data being deserialized
   * @param typeOfT The type of the Object to deserialize to
   * @return a deserialized object of Type T from Json
   */
  public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context);
}
