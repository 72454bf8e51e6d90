/*
 * Wraps a single token string, with equality, hash code and toString all based only on that token.
 */
package app.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import common.EqualityUtils;

/**
 * Value holder for a token string.
 */
public class PushToken {

    public String token;

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PushToken)) {
            return false;
        }
        PushToken other = (PushToken) obj;
        String str = this.token;
        String str2 = other.token;
        // Two holders are equal when their tokens compare equal through EqualityUtils; an object
        // of any other type is never equal.
        return EqualityUtils.equal(str, str2);
    }

    @Override
    public String toString() {
        List<String> list = new ArrayList<>();
        String token = this.token;
        // String.valueOf turns a null token into "null", so toString does not fail; a token "abc"
        // gives "PushToken{token=abc}".
        String value = String.valueOf(token);
        int length = value.length();
        // The capacity is exact: 5 for "token", 1 for "=", plus the length of the value.
        list.add(new StringBuilder(5 + 1 + length).append("token").append("=").append(value).toString());
        StringBuilder builder = new StringBuilder(100);
        // Uses the runtime class's simple name, so a subclass prints its own name.
        builder.append(getClass().getSimpleName());
        builder.append('{');
        int size = list.size();
        for (int i = 0; i < size; i++) {
            builder.append(list.get(i));
            if (i < size - 1) {
                builder.append(", ");
            }
        }
        return builder.append('}').toString();
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{this.token});
    }

    public PushToken(String token) {
        this.token = token;
    }
}
