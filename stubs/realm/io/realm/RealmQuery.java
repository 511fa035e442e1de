// Stand-in for Realm's io.realm.RealmQuery (stubs/realm): in-process object store, see README.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.regex.Pattern;

/**
 * Conditions are ANDed within a group; or() starts a new group, and a row matches when any
 * non-empty group matches; an or() with no condition after it throws at findAll, as Realm does.
 * Results are the stored rows.
 */
public class RealmQuery<E extends RealmObject> {
    private final Class<E> clazz;
    private final List<List<Predicate<Object>>> groups = new ArrayList<>();
    private Comparator<Object> order;

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
        groups.add(new ArrayList<>());
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, v -> Objects.equals(v, value));
    }

    /** Numbers compare by value, so a Long matches an Integer or long field too. */
    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return add(fieldName, v -> v == null ? value == null
                : value != null && ((Number) v).longValue() == value);
    }

    /** '*' matches any run of characters, '?' one character; the whole value must match. */
    public RealmQuery<E> like(String fieldName, String value, Case casing) {
        StringBuilder regex = new StringBuilder();
        for (char c : value.toCharArray()) {
            regex.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
        }
        int flags = Pattern.DOTALL | (casing == Case.INSENSITIVE ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0);
        Pattern pattern = Pattern.compile(regex.toString(), flags);
        return add(fieldName, v -> v != null && pattern.matcher(v.toString()).matches());
    }

    public RealmQuery<E> or() {
        if (!groups.get(groups.size() - 1).isEmpty()) {
            groups.add(new ArrayList<>());
        }
        return this;
    }

    /** Nulls come first in ascending order. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        Field field = Realm.field(clazz, fieldName);
        Comparator<Object> c = Comparator.comparing(o -> (Comparable) Realm.get(field, o),
                Comparator.nullsFirst(Comparator.naturalOrder()));
        order = sortOrder == Sort.DESCENDING ? c.reversed() : c;
        return this;
    }

    public E findFirst() {
        RealmResults<E> all = findAll();
        return all.isEmpty() ? null : all.get(0);
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        if (groups.size() > 1 && groups.get(groups.size() - 1).isEmpty()) {
            throw new UnsupportedOperationException("Missing right-hand side of OR");
        }
        RealmResults<E> results = new RealmResults<>();
        synchronized (Realm.STORE) {
            for (RealmObject row : Realm.table(clazz).values()) {
                if (matches(row)) {
                    results.add((E) row);
                }
            }
        }
        if (order != null) {
            results.sort(order);
        }
        return results;
    }

    public long count() {
        return findAll().size();
    }

    private boolean matches(Object row) {
        for (List<Predicate<Object>> group : groups) {
            if (!group.isEmpty() && group.stream().allMatch(p -> p.test(row))) {
                return true;
            }
        }
        return groups.size() == 1 && groups.get(0).isEmpty();
    }

    /** Checks the field name now, as Realm does, and adds a test on the field's value. */
    private RealmQuery<E> add(String fieldName, Predicate<Object> test) {
        Field field = Realm.field(clazz, fieldName);
        groups.get(groups.size() - 1).add(row -> test.test(Realm.get(field, row)));
        return this;
    }
}
