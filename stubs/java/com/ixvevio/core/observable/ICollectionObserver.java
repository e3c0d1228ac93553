// Stand-in for the outside charting library com.ixvevio: hears the changes of an observable collection.
package com.ixvevio.core.observable;

public interface ICollectionObserver<T> {
    void onCollectionChanged(ObservableCollection<T> sender, CollectionChangedEventArgs<T> args);
}
