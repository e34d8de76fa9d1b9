/*
 * Builds Retrofit response converters that read each body into a string and parse it with Gson
 * into the requested type. If that parse fails, the same text is parsed again as a ResultBean, and
 * the converter throws a MyParseException that carries the bean and the first error.
 */
package retrofit2.converter.gson;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/** Gson response converter: a body that does not fit its model becomes a MyParseException with the envelope's code and msg. */
public final class MyGsonConverterFactory extends Converter.Factory {
    /**
     * One default Gson instance is shared by every converter this factory returns. Gson instances
     * are thread-safe.
     */
    private final Gson gson = new Gson();

    public static MyGsonConverterFactory create() {
        return new MyGsonConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The body is read to a string once because the text may be parsed twice.
        return body -> {
            String text = body.string();
            try {
                return gson.fromJson(text, type);
            } catch (JsonSyntaxException | IllegalStateException e) {
                // This stays null when the text is not a readable envelope either, so
                // getResultBean() can return null.
                ResultBean resultBean = null;
                try {
                    // A failure here is swallowed so that the exception thrown keeps the first
                    // parse error as its cause.
                    resultBean = gson.fromJson(text, ResultBean.class);
                } catch (RuntimeException ignored) {
                }
                throw new MyParseException(resultBean, e);
            }
        };
    }
}
