// Stands in for Realm's io.realm.RealmQuery (in-memory Realm stand-in, for running under Robolectric):
// conditions on fields read by reflection; conditions joined by or() form groups, as in Realm the
// implicit "and" binds first.
package io.realm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class RealmQuery<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final Supplier<List<?>> source;
    private final List<List<Predicate<Object>>> groups = new ArrayList<>();
    private String sortField;
    private Sort sortOrder = Sort.ASCENDING;
    private long limit = -1;

    RealmQuery(Realm realm, Class<E> clazz, Supplier<List<?>> source) {
        this.realm = realm;
        this.clazz = clazz;
        this.source = source;
        groups.add(new ArrayList<>());
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return where(field, v -> same(v, value));
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return where(field, v -> same(v, value));
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        return where(field, v -> same(v, value));
    }

    public RealmQuery<E> equalTo(String field, Long value) {
        return where(field, v -> same(v, value));
    }

    public RealmQuery<E> notEqualTo(String field, String value) {
        return where(field, v -> !same(v, value));
    }

    public RealmQuery<E> greaterThan(String field, Date value) {
        return where(field, v -> v != null && ((Date) v).after(value));
    }

    public RealmQuery<E> isNotNull(String field) {
        return where(field, Objects::nonNull);
    }

    public RealmQuery<E> contains(String field, String value, Case casing) {
        if (casing == Case.INSENSITIVE) {
            String lower = value.toLowerCase(Locale.ROOT);
            return where(field, v -> v != null && v.toString().toLowerCase(Locale.ROOT).contains(lower));
        }
        return where(field, v -> v != null && v.toString().contains(value));
    }

    public RealmQuery<E> or() {
        groups.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> sort(String field) {
        return sort(field, Sort.ASCENDING);
    }

    public RealmQuery<E> sort(String field, Sort order) {
        if (clazz != null) Realm.field(clazz, field);
        sortField = field;
        sortOrder = order;
        return this;
    }

    public RealmQuery<E> limit(long limit) {
        // Any value is kept, and run() treats a negative one as no limit, unlike Realm, which
        // throws IllegalArgumentException for a limit below 1.
        this.limit = limit;
        return this;
    }

    public long count() {
        return run().size();
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(copy());
    }

    /** Runs at once; the listeners of the result are called once from the looper, as when an async query loads. */
    public RealmResults<E> findAllAsync() {
        RealmResults<E> results = findAll();
        results.loadedLater();
        return results;
    }

    public E findFirst() {
        List<E> rows = run();
        return rows.isEmpty() ? null : rows.get(0);
    }

    private RealmQuery<E> where(String field, Predicate<Object> test) {
        // A query over a RealmList has a null class, so its field names go unchecked until a row
        // is read, unlike Realm, which rejects an unknown field as soon as the condition is added.
        if (clazz != null) Realm.field(clazz, field);
        groups.get(groups.size() - 1).add(row -> test.test(Realm.read(row, field)));
        return this;
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return Objects.equals(a, b);
    }

    Realm realm() {
        return realm;
    }

    RealmQuery<E> copy() {
        RealmQuery<E> copy = new RealmQuery<>(realm, clazz, source);
        copy.groups.clear();
        for (List<Predicate<Object>> group : groups) copy.groups.add(new ArrayList<>(group));
        copy.sortField = sortField;
        copy.sortOrder = sortOrder;
        copy.limit = limit;
        return copy;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    List<E> run() {
        List<E> rows = new ArrayList<>();
        for (Object row : source.get()) {
            for (List<Predicate<Object>> group : groups) {
                if (group.stream().allMatch(p -> p.test(row))) {
                    rows.add((E) row);
                    break;
                }
            }
        }
        if (sortField != null) {
            Comparator<Object> order = Comparator.nullsFirst((a, b) -> ((Comparable) a).compareTo(b));
            Comparator<E> byField = Comparator.comparing(row -> Realm.read(row, sortField), order);
            rows.sort(sortOrder == Sort.DESCENDING ? byField.reversed() : byField);
        }
        return limit >= 0 && rows.size() > limit ? new ArrayList<>(rows.subList(0, (int) limit)) : rows;
    }
}
