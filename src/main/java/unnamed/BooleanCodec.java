/*
 * Converts Java Boolean values to and from JSON for fastjson. write emits the literal true or
 * false, or null for a null Boolean. deserialze reads the lexer's current token and takes a fast
 * path for boolean and integer tokens. Any other token goes to the parser's general parse, and the
 * result is cast to Boolean. The class keeps no state between calls.
 */
package unnamed;

import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.JSONLexer;
import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.ObjectSerializer;
import com.alibaba.fastjson.serializer.SerializeWriter;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.util.TypeUtils;

import java.io.IOException;
import java.lang.reflect.Type;

public class BooleanCodec implements ObjectSerializer, ObjectDeserializer {

    /**
     * The codec has no fields, so one shared instance serves every call.
     */
    public final static BooleanCodec instance = new BooleanCodec();

    public BooleanCodec() {

    }

    @Override
    public void write(JSONSerializer serializer, Object object, Object fieldName, Type fieldType) throws IOException {
        SerializeWriter out = serializer.getWriter();

        Boolean value = (Boolean) object;

        // A null Boolean writes false only when WriteNullBooleanAsFalse is enabled on the writer;
        // otherwise it writes JSON null.
        if (value == null) {
            if (out.isEnabled(SerializerFeature.WriteNullBooleanAsFalse)) {
                out.write("false");
            } else {
                out.writeNull();
            }
        } else {
            if (value.booleanValue()) {
                out.write("true");
            } else {
                out.write("false");
            }
        }
    }

    // Token codes: 6 = true, 7 = false, 2 = integer literal, 16 = comma
    @Override
    @SuppressWarnings("unchecked")
    public <T> T deserialze(DefaultJSONParser parser, Type clazz, Object fieldName) {
        final JSONLexer lexer = parser.lexer;
        Boolean booleanObj;
        if (lexer.token() == 6) {
            // Advancing with the comma token as the expected next token lets the lexer match the
            // usual field separator directly.
            lexer.nextToken(16);
            booleanObj = Boolean.TRUE;
        } else if (lexer.token() == 7) {
            lexer.nextToken(16);
            booleanObj = Boolean.FALSE;
        } else if (lexer.token() == 2) {
            int intValue = lexer.intValue();
            lexer.nextToken(16);
            // Only exactly 1 maps to TRUE; 0, 2 and -1 all become FALSE.
            booleanObj = intValue == 1 ? Boolean.TRUE : Boolean.FALSE;
        } else {

            // Strings, JSON null and other values come through here; a null result is returned as
            // null rather than coerced to FALSE.
            Object value = parser.parse();

            if (value == null) {
                return null;
            }

            booleanObj = TypeUtils.castToBoolean(value);
        }

        return (T) booleanObj;
    }

    @Override
    public int getFastMatchToken() {
        // token code of "true"
        return 6;
    }
}
