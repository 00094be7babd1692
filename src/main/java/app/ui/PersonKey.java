/*
 * Defines a key type whose equality and hash read no fields, plus a converter that builds an
 * android.app.Person with every attribute empty or false.
 */
package app.ui;

import android.app.Person;

import java.util.Objects;

public final class PersonKey {

    public static final class PersonConverter {
        /**
         * The argument is never read. Each call returns a Person with null name, icon, uri and
         * key, not a bot and not important.
         */
        public static Person toPerson(PersonKey personKey) {
            Person.Builder builder = new Person.Builder();
            builder.setName(null);
            builder.setIcon(null);
            builder.setUri(null);
            builder.setKey(null);
            builder.setBot(false);
            builder.setImportant(false);
            return builder.build();
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof PersonKey)) {
            return false;
        }
        PersonKey personKey = (PersonKey) obj;
        // The inner checks compare constants only, so any non-null PersonKey equals any other.
        if ("null".equals("null")) {
            Boolean boolFalse = Boolean.FALSE;
            if (boolFalse.equals(boolFalse) && boolFalse.equals(boolFalse)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Hashes two nulls and two Boolean.FALSE values, so every instance gets the same hash,
        // consistent with equals.
        Object[] objArr = new Object[4];
        objArr[0] = null;
        objArr[1] = null;
        Boolean boolFalse = Boolean.FALSE;
        objArr[3] = boolFalse;
        objArr[2] = boolFalse;
        return Objects.hash(objArr);
    }
}
