/*
 * Keeps items keyed by their own name field in a ConcurrentHashMap. Items go in through add, which
 * rejects a taken name, through addQuietly, which ignores one, or through set, which replaces all
 * contents. Reads return read-only snapshots or views. diff splits two collections into names only
 * in this one, names only in the other, and shared names whose items differ. Returned items follow
 * the map's iteration order, not insertion order.
 */
package com.torrerio.server.commontypes;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.torrerio.server.config.Named;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class NamedCollection<T extends Named> implements Serializable {
    private static final long serialVersionUID = 753846422333029029L;

    /**
     * Each key equals its item's name. ConcurrentHashMap rejects null keys and values, so a null
     * item or null name fails with NullPointerException.
     */
    private Map<String, T> backStore = new ConcurrentHashMap<String, T>();

    public NamedCollection<T> add(T setting) {
        // putIfAbsent returns the existing item when the name is taken, so checkArgument throws
        // IllegalArgumentException and the first item stays.
        Preconditions.checkArgument(backStore.putIfAbsent(setting.name, setting) == null);
        return this;
    }

    public NamedCollection<T> addQuietly(T setting) {
        // Any exception is swallowed, including the NullPointerException from a null item.
        try {
            add(setting);
        } catch (Exception e) {
            // duplicate names are ignored
        }
        return this;
    }

    public NamedCollection<T> remove(String[] names) {
        return remove(Arrays.asList(names));
    }

    /**
     * Returns a new collection of only the items actually removed, and skips names that are not
     * present. For example, a store of {a, b} with names [b, c] returns {b} and leaves {a}.
     */
    public NamedCollection<T> remove(Iterable<String> names) {
        NamedCollection<T> t = new NamedCollection<T>();
        for (String name : names) {
            T setting = remove(name);
            if (setting == null) {
                continue;
            }
            t.backStore.put(name, setting);
        }

        return t;
    }

    public T remove(String name) {
        return backStore.remove(name);
    }

    public Collection<T> get(String[] names) {
        // A null or empty array gives an immutable empty list without building a key set.
        if (ArrayUtils.isEmpty(names)) {
            return Collections.emptyList();
        }

        return doGet(Sets.newHashSet(names));

    }

    private Collection<T> doGet(final HashSet<String> keys) {
        // Scans every stored value and keeps those whose name is in keys, so names not present are
        // ignored. The matches are copied into a list before being wrapped, so later changes to
        // the store do not show in the result.
        return Collections.unmodifiableCollection(Lists.newArrayList(Iterables.filter(backStore.values(), new Predicate<T>() {
            public boolean apply(T setting) {
                return keys.contains(setting.name);
            }
        })));
    }

    public String[] names() {
        // The array is a snapshot of the names present at this moment.
        Set<String> keys = backStore.keySet();
        return keys.toArray(new String[keys.size()]);
    }

    public T get(String name) {
        return backStore.get(name);
    }

    public void set(String name, T t) {
        // replace only succeeds when the name is already present; otherwise it returns null and
        // checkNotNull throws NullPointerException. The key used is the name argument.
        Preconditions.checkNotNull(backStore.replace(name, t));
    }

    public Map<String, T> toMap() {
        // The view reads through to the live map, so later changes show in it.
        return Collections.unmodifiableMap(backStore);
    }

    public NamedCollection<T> set(T[] list) {

        // Clears first and then uses put, so a later array item with the same name replaces an
        // earlier one instead of failing.
        backStore.clear();
        for (T item : list) {
            backStore.put(item.name, item);

        }

        return this;
    }

    public List<T> toList() {
        return Collections.unmodifiableList(Lists.newArrayList(backStore.values()));
    }

    public <F> List<F> toList(Function<T, F> fun) {
        return Collections.unmodifiableList(Lists.newArrayList(Iterables.transform(backStore.values(), fun)));
    }

    public int size() {
        return backStore.size();
    }

    public Collection<T> get(Iterable<String> names) {
        return doGet(Sets.newHashSet(names));
    }

    /**
     * Checks the size, then the key set, then compares each pair of items by name; any nonzero
     * comparator result makes the collections unequal.
     */
    public boolean equals(NamedCollection<T> t, Comparator<T> comparator) {
        if (t.backStore.size() != this.backStore.size()) {
            return false;
        }

        if (!this.backStore.keySet().equals(t.backStore.keySet())) {
            return false;
        }

        for (Map.Entry<String, T> entry : this.backStore.entrySet()) {
            if (comparator.compare(t.backStore.get(entry.getKey()), entry.getValue()) != 0) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public boolean equals(Object other) {

        if (other == this) {
            return true;
        }

        if (!(other instanceof NamedCollection)) {
            return false;
        }

        // Items are compared with equalComparator, that is, by their own equals.
        return this.equals((NamedCollection<T>) other, (Comparator) equalComparator);
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(101, 103);
        if (backStore != null) {
            builder.append(backStore);
        }
        return builder.hashCode();
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static Comparator<Object> equalComparator = new Comparator() {

        public int compare(Object arg0, Object arg1) {
            if ((arg0 == null && arg1 == null) || arg0 == arg1) {
                return 0;
            }

            if (arg0 == null || arg1 == null) {
                return -1;
            }

            return (arg0.equals(arg1)) ? 0 : -1;
        }

    };

    public NamedCollection<T> set(List<T> list) {

        // Clears first. A null or empty list leaves the collection empty. Because add is used, a
        // duplicate name throws IllegalArgumentException with the earlier items already stored.
        backStore.clear();
        if (CollectionUtils.isEmpty(list)) {
            return this;
        }
        for (T item : list) {
            this.add(item);

        }

        return this;
    }

    /**
     * Keeps only the names listed in toRemain; listed names that are not present are ignored. For
     * example, {a, b, c} with [b, d] removes a and c and leaves {b}.
     */
    public NamedCollection<T> remain(Iterable<String> toRemain) {

        String[] oldNames = this.names();
        List<String> removeList = Lists.newLinkedList(Arrays.asList(oldNames));
        removeList.removeAll(Lists.newArrayList(toRemain));
        this.remove(removeList);
        return this;
    }

    @Override
    public String toString() {
        return this.backStore.values().toString();
    }

    @SuppressWarnings("unchecked")
    public NamedCollectionDifference<T> diff(NamedCollection<T> t, Comparator<T> comparator) {
        NamedCollectionDifference<T> returnResult = new NamedCollectionDifference<T>();

        // Names are unique, so removing elements acts as a set difference. For this {a, b} and t
        // {b, c}: removeNames is [a], addNames is [c] and potentialUpdateNames is [b].
        String removeNames[] = ArrayUtils.removeElements(this.names(), t.names());
        String addNames[] = ArrayUtils.removeElements(t.names(), this.names());
        String potentialUpdateNames[] = ArrayUtils.removeElements(t.names(), addNames);

        returnResult.removed = this.subCollection(removeNames);
        returnResult.added = t.subCollection(addNames);

        returnResult.updated = new NamedCollection<T>();

        for (String name : potentialUpdateNames) {
            if (comparator.compare(this.backStore.get(name), t.backStore.get(name)) != 0) {
                // The updated set holds the item from t, the newer side.
                returnResult.updated.add(t.backStore.get(name));
            }
        }

        return returnResult;

    }

    public NamedCollection<T> subCollection(String[] names) {

        // Names not present are skipped, so the result may be smaller than the array.
        return new NamedCollection<T>().set(Lists.newArrayList(this.get(names)));
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public NamedCollectionDifference<T> diff(NamedCollection<T> t) {
        return this.diff(t, (Comparator) equalComparator);
    }

    /**
     * Passes only if every name is present; an empty array gives true.
     */
    public boolean contains(String[] names) {
        for (String name : names) {
            if (!contains(name)) {
                return false;
            }
        }

        return true;
    }

    public boolean contains(String name) {
        return this.backStore.containsKey(name);
    }

    public boolean containsByName(T t) {
        return this.backStore.containsKey(t.name);
    }

    public boolean isNotEmpty() {
        return !this.backStore.isEmpty();
    }


    public void addAll(NamedCollection<T> interfaceSettings) {
        // Each item goes through add, so the first duplicate name throws and leaves the items
        // before it already added.
        this.addAll(interfaceSettings.toList());
    }

    public void addAll(Iterable<T> list) {
        for (T item : list) {
            this.add(item);
        }
    }

    public void addAllQuietly(NamedCollection<T> interfaceSettings) {
        this.addAllQuietly(interfaceSettings.toList());
    }

    public void addAllQuietly(Iterable<T> list) {
        for (T item : list) {
            this.addQuietly(item);
        }
    }

    public void clear() {
        this.backStore.clear();
    }

    public Collection<T> values() {
        // A live read-only view, unlike toList, which copies.
        return Collections.unmodifiableCollection(this.backStore.values());
    }

}
