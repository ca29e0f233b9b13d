package android.support.v7;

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
        this.a = (Class<? super T>) hc.e(this.b);
        // The hash is computed once. b is final, so the cached value cannot go stale.
        this.c = this.b.hashCode();
    }

    hz(Type type) {
        this.b = hc.d(hb.a(type));
        this.a = (Class<? super T>) hc.e(this.b);
        this.c = this.b.hashCode();
    }

    static Type a(Class<?> subclass) {
        Type superclass = subclass.getGenericSuperclass();
        if (!(superclass instanceof Class)) {
            return hc.d(((ParameterizedType) superclass).getActualTypeArguments()[0]);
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
        return (o instanceof hz) && hc.a(this.b, ((hz) o).b);
    }

    @Override
    public final String toString() {
        return hc.f(this.b);
    }

    public static hz<?> a(Type type) {
        return new hz(type);
    }

    public static <T> hz<T> b(Class<T> type) {
        return new hz(type);
    }
}
