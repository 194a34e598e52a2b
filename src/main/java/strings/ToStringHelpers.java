package strings;

import prefs.ValueHolder;

public final class ToStringHelpers {
    /** Starts a "ClassName{values}" description of object; callers chain ValueNodes at its tail. */
    public static ValueHolder of(Object object) {
        // getSimpleName drops the package: a.b.Foo prints as "Foo{...}".
        return new ValueHolder(object.getClass().getSimpleName());
    }
}
