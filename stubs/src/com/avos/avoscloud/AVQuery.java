/*
 * Stand-in for the LeanCloud SDK (com.avos.avoscloud): a query on one table of the table server
 * (see TableServer). Conditions are ANDed; or() combines queries so that any one of theirs matches.
 * The server refuses a missing table, a limit over 1000, a bad regex and unknown regex options.
 */
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Matches, sorts and pages rows inside the JVM, reading the rows that TableServer gives for the
 * class name, whereas the LeanCloud SDK's AVQuery sends each query over the network to LeanCloud's
 * servers. find reads the local table on the calling thread and blocks until it is done.
 * findInBackground runs find on TableServer's worker and passes the objects or the error to the
 * callback through TableServer.onMainThread.
 */
public class AVQuery<T extends AVObject> {
    private static final int DEFAULT_LIMIT = 100;
    private static final int MAX_LIMIT = 1000;

    private interface Condition {
        boolean matches(Map<String, Object> row);
    }

    private final String className;
    private final List<Condition> conditions = new ArrayList<Condition>();
    private List<AVQuery<T>> orQueries;
    private String orderKey;
    private boolean descending;
    private int skip;
    private int limit = DEFAULT_LIMIT;
    private AVException refusal;

    public AVQuery(String className) {
        this.className = className;
    }

    public static <T extends AVObject> AVQuery<T> or(List<AVQuery<T>> queries) {
        AVQuery<T> query = new AVQuery<T>(queries.get(0).className);
        query.orQueries = new ArrayList<AVQuery<T>>(queries);
        return query;
    }

    public AVQuery<T> whereEqualTo(final String key, final Object value) {
        conditions.add(new Condition() {
            @Override
            public boolean matches(Map<String, Object> row) {
                return same(row.get(key), value);
            }
        });
        return this;
    }

    public AVQuery<T> whereContainedIn(final String key, final Collection<?> values) {
        conditions.add(new Condition() {
            @Override
            public boolean matches(Map<String, Object> row) {
                for (Object value : values) {
                    if (same(row.get(key), value)) {
                        return true;
                    }
                }
                return false;
            }
        });
        return this;
    }

    public AVQuery<T> whereGreaterThan(final String key, final Object value) {
        conditions.add(new Condition() {
            @Override
            public boolean matches(Map<String, Object> row) {
                Object field = row.get(key);
                return field != null && compare(field, value) > 0;
            }
        });
        return this;
    }

    /**
     * modifiers as the server takes them: any of "imsx".
     */
    public AVQuery<T> whereMatches(final String key, String regex, String modifiers) {
        int flags = 0;
        for (char c : modifiers.toCharArray()) {
            switch (c) {
                case 'i':
                    flags |= Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
                    break;
                case 'm':
                    flags |= Pattern.MULTILINE;
                    break;
                case 's':
                    flags |= Pattern.DOTALL;
                    break;
                case 'x':
                    flags |= Pattern.COMMENTS;
                    break;
                default:
                    refusal = new AVException(AVException.INVALID_REGEX, "invalid regex option: " + c);
                    return this;
            }
        }
        try {
            final Pattern pattern = Pattern.compile(regex, flags);
            conditions.add(new Condition() {
                @Override
                public boolean matches(Map<String, Object> row) {
                    Object field = row.get(key);
                    return field instanceof String && pattern.matcher((String) field).find();
                }
            });
        } catch (PatternSyntaxException e) {
            refusal = new AVException(AVException.INVALID_REGEX, "invalid regex: " + regex);
        }
        return this;
    }

    public AVQuery<T> orderByAscending(String key) {
        orderKey = key;
        descending = false;
        return this;
    }

    public AVQuery<T> orderByDescending(String key) {
        orderKey = key;
        descending = true;
        return this;
    }

    public AVQuery<T> setSkip(int skip) {
        this.skip = skip;
        return this;
    }

    public AVQuery<T> setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    private boolean matches(Map<String, Object> row) {
        for (Condition condition : conditions) {
            if (!condition.matches(row)) {
                return false;
            }
        }
        if (orQueries == null) {
            return true;
        }
        for (AVQuery<T> query : orQueries) {
            if (query.matches(row)) {
                return true;
            }
        }
        return false;
    }

    private AVException refusal() {
        if (refusal != null) {
            return refusal;
        }
        if (orQueries != null) {
            for (AVQuery<T> query : orQueries) {
                AVException subRefusal = query.refusal();
                if (subRefusal != null) {
                    return subRefusal;
                }
            }
        }
        if (limit > MAX_LIMIT || limit < 0 || skip < 0) {
            return new AVException(AVException.INVALID_QUERY, "invalid skip or limit");
        }
        return null;
    }

    /**
     * Blocks while the table is read; returns a new, mutable list.
     */
    @SuppressWarnings("unchecked")
    public List<T> find() throws AVException {
        AVException error = refusal();
        if (error != null) {
            throw error;
        }
        List<Map<String, Object>> matched = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : TableServer.rows(className)) {
            if (matches(row)) {
                matched.add(row);
            }
        }
        if (orderKey != null) {
            final String key = orderKey;
            Comparator<Map<String, Object>> order = new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> a, Map<String, Object> b) {
                    return AVQuery.compare(a.get(key), b.get(key));
                }
            };
            matched.sort(descending ? order.reversed() : order);
        }
        List<T> result = new ArrayList<T>();
        for (int i = skip; i < matched.size() && result.size() < limit; i++) {
            result.add((T) new AVObject(className, new LinkedHashMap<String, Object>(matched.get(i))));
        }
        return result;
    }

    public void findInBackground(final FindCallback<T> callback) {
        TableServer.WORKER.execute(new Runnable() {
            @Override
            public void run() {
                List<T> objects = null;
                AVException error = null;
                try {
                    objects = find();
                } catch (AVException e) {
                    error = e;
                }
                final List<T> result = objects;
                final AVException resultError = error;
                TableServer.onMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.done(result, resultError);
                    }
                });
            }
        });
    }

    private static boolean same(Object field, Object value) {
        if (field instanceof Number && value instanceof Number) {
            return ((Number) field).doubleValue() == ((Number) value).doubleValue();
        }
        return field != null && field.equals(value);
    }

    /**
     * Missing values sort first; numbers by value, anything else by its text.
     */
    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return a.toString().compareTo(b.toString());
    }
}
