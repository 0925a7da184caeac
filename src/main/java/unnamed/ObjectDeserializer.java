package unnamed;

/**
 * fastjson's deserializer with the token it matches fast (the 1.2 form of the interface; the
 * 1.1.72.android jar lacks getFastMatchToken).
 */
public interface ObjectDeserializer extends com.alibaba.fastjson.parser.deserializer.ObjectDeserializer {

    int getFastMatchToken();
}
