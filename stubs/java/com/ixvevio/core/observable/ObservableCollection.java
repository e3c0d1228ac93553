// Stand-in for the outside charting library com.ixvevio: a list that tells its observers of each added, replaced and removed item.
package com.ixvevio.core.observable;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ObservableCollection<T> extends AbstractList<T> {
    private final ArrayList<T> items;
    private final List<ICollectionObserver<T>> observers = new ArrayList<>();

    public ObservableCollection() {
        items = new ArrayList<>();
    }

    public ObservableCollection(int initialCapacity) {
        items = new ArrayList<>(initialCapacity);
    }

    public ObservableCollection(Collection<? extends T> c) {
        items = new ArrayList<>(c);
    }

    public final void addObserver(ICollectionObserver<T> observer) {
        observers.add(observer);
    }

    public final void removeObserver(ICollectionObserver<T> observer) {
        observers.remove(observer);
    }

    protected void notify(List<T> newItems, List<T> oldItems) {
        CollectionChangedEventArgs<T> args = new CollectionChangedEventArgs<>(newItems, oldItems);
        for (ICollectionObserver<T> observer : new ArrayList<>(observers)) {
            observer.onCollectionChanged(this, args);
        }
    }

    @Override
    public T get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public T set(int index, T item) {
        T old = items.set(index, item);
        notify(Collections.singletonList(item), Collections.singletonList(old));
        return old;
    }

    @Override
    public void add(int index, T item) {
        items.add(index, item);
        modCount++;
        notify(Collections.singletonList(item), null);
    }

    @Override
    public T remove(int index) {
        T old = items.remove(index);
        modCount++;
        notify(null, Collections.singletonList(old));
        return old;
    }

    @Override
    public void clear() {
        if (items.isEmpty()) return;
        List<T> old = new ArrayList<>(items);
        items.clear();
        modCount++;
        notify(null, old);
    }
}
