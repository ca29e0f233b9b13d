package android.support.v7;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class hz<T> {
    final int c;
    final Class<? super T> a;
    final Type b;

    /**
     * For anonymous subclasses such as new hz<List<String>>() {}, the type argument is read from
     * the generic superclass.
     */
    protected hz() {
        this.b = a(getClass());
        this.a = (Class<? super T>) $Gson$Types.getRawType(this.b);
        // The hash is computed once. b is final, so the cached value cannot go stale.
        this.c = this.b.hashCode();
    }

    hz(Type type) {
        this.b = $Gson$Types.canonicalize($Gson$Preconditions.checkNotNull(type));
        this.a = (Class<? super T>) $Gson$Types.getRawType(this.b);
        this.c = this.b.hashCode();
    }

    static Type a(Class<?> subclass) {
        Type superclass = subclass.getGenericSuperclass();
        if (!(superclass instanceof Class)) {
            return $Gson$Types.canonicalize(((ParameterizedType) superclass).getActualTypeArguments()[0]);
        }
        // Reached when the subclass extends raw hz with no type argument.
        throw new RuntimeException("Missing type parameter.");
    }

    public final Class<? super T> a() {
        return this.a;
    }

    public final Type b() {
        return this.b;
    }

    @Override
    public final int hashCode() {
        return this.c;
    }

    @Override
    public final boolean equals(Object o) {
        return (o instanceof hz) && $Gson$Types.equals(this.b, ((hz) o).b);
    }

    @Override
    public final String toString() {
        return $Gson$Types.typeToString(this.b);
    }

    public static hz<?> a(Type type) {
        return new hz(type);
    }

    public static <T> hz<T> b(Class<T> type) {
        return new hz(type);
    }
}
