/*
 * Stand-in for the platform's QFilter: terms "field = ?" or "field in (?)" joined by "and", each
 * question mark taking one parameter (a collection for "in"). Values compare as text.
 */
package kd.bos.orm.query;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Parses expressions of only "field = ?" or "field in (?)" terms joined by "and", throwing on
 * anything else, unlike the platform's QFilter, which also takes other operators and "or". test
 * then checks a row by comparing values as text.
 */
public class QFilter {

    private static final Pattern TERM = Pattern.compile("\\s*([\\w.]+)\\s*(=|in)\\s*\\(?\\s*\\?\\s*\\)?\\s*", Pattern.CASE_INSENSITIVE);

    private final String[] fields;
    private final boolean[] in;
    private final Object[] params;

    private QFilter(String[] fields, boolean[] in, Object[] params) {
        this.fields = fields;
        this.in = in;
        this.params = params;
    }

    public static QFilter of(String expression, Object... params) {
        String[] terms = expression.split("(?i)\\s+and\\s+");
        if (terms.length != params.length) {
            throw new IllegalArgumentException("filter " + expression + " takes " + terms.length + " parameters");
        }
        String[] fields = new String[terms.length];
        boolean[] in = new boolean[terms.length];
        for (int i = 0; i < terms.length; i++) {
            Matcher matcher = TERM.matcher(terms[i]);
            if (!matcher.matches()) {
                throw new IllegalArgumentException("unsupported filter term: " + terms[i]);
            }
            fields[i] = matcher.group(1);
            in[i] = "in".equalsIgnoreCase(matcher.group(2));
        }
        return new QFilter(fields, in, params);
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public boolean test(DynamicObject row) {
        for (int i = 0; i < fields.length; i++) {
            String value = row.getString(fields[i]);
            Collection<?> allowed = in[i] ? (Collection<?>) params[i] : Collections.singleton(params[i]);
            if (allowed.stream().noneMatch(p -> Objects.equals(value, p == null ? null : String.valueOf(p)))) {
                return false;
            }
        }
        return true;
    }
}
