package android.support.v7;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * Reads always go through the delegate. Writes may switch to the adapter for the value's runtime
 * class.
 */
final class hx<T> extends gu<T> {
    private final gh gson;
    private final gu<T> delegate;
    private final Type declaredType;

    hx(gh gsonVar, gu<T> delegate, Type declaredType) {
        this.gson = gsonVar;
        this.delegate = delegate;
        this.declaredType = declaredType;
    }

    @Override
    public T b(ia in) throws IOException {
        return this.delegate.b(in);
    }

    @Override
    public void a(ic out, T value) throws IOException {
        gu<T> chosen = this.delegate;
        Type runtimeType = runtimeType(this.declaredType, value);
        // An identity check is enough here, because runtimeType returns the same declaredType
        // object when it does not substitute.
        if (runtimeType != this.declaredType) {

            gu runtimeTypeAdapter = this.gson.a(hz.a(runtimeType));
            // A runtime adapter of type hu.a gives way to a delegate that is not one.
            if (runtimeTypeAdapter instanceof hu.a && !(this.delegate instanceof hu.a)) {
                runtimeTypeAdapter = this.delegate;
            }

            chosen = runtimeTypeAdapter;
        }
        chosen.a(out, (T) value);
    }

    // Uses the value's own class when the declared type is Object, a type variable or a plain class.
    private Type runtimeType(Type type, Object value) {
        return value != null && (type == Object.class || type instanceof TypeVariable || type instanceof Class)
                ? value.getClass() : type;
    }
}
