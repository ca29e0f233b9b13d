package android.support.v7;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.bind.ReflectiveTypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * Reads always go through the delegate. Writes may switch to the adapter for the value's runtime
 * class.
 */
final class hx<T> extends TypeAdapter<T> {
    private final Gson gson;
    private final TypeAdapter<T> delegate;
    private final Type declaredType;

    hx(Gson gsonVar, TypeAdapter<T> delegate, Type declaredType) {
        this.gson = gsonVar;
        this.delegate = delegate;
        this.declaredType = declaredType;
    }

    @Override
    public T read(JsonReader in) throws IOException {
        return this.delegate.read(in);
    }

    @Override
    public void write(JsonWriter out, T value) throws IOException {
        TypeAdapter<T> chosen = this.delegate;
        Type runtimeType = runtimeType(this.declaredType, value);
        // An identity check is enough here, because runtimeType returns the same declaredType
        // object when it does not substitute.
        if (runtimeType != this.declaredType) {

            TypeAdapter runtimeTypeAdapter = this.gson.getAdapter(TypeToken.get(runtimeType));
            // A runtime adapter of type ReflectiveTypeAdapterFactory.Adapter gives way to a delegate
            // that is not one.
            if (runtimeTypeAdapter instanceof ReflectiveTypeAdapterFactory.Adapter && !(this.delegate instanceof ReflectiveTypeAdapterFactory.Adapter)) {
                runtimeTypeAdapter = this.delegate;
            }

            chosen = runtimeTypeAdapter;
        }
        chosen.write(out, (T) value);
    }

    // Uses the value's own class when the declared type is Object, a type variable or a plain class.
    private Type runtimeType(Type type, Object value) {
        return value != null && (type == Object.class || type instanceof TypeVariable || type instanceof Class)
                ? value.getClass() : type;
    }
}
