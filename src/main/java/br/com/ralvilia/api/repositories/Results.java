/*
 * Holds a list of items and the callbacks that watch it. updateResults swaps the list and then
 * calls each registered callback, in the order added, with the new list.
 */
package br.com.ralvilia.api.repositories;

import java.util.ArrayList;
import java.util.List;

public class Results<T> {
    private List<T> results;

    private final List<OnDataChanged<T>> listeners = new ArrayList<OnDataChanged<T>>();

    protected Results(List<T> results) {
        this.results = results;
    }

    public List<T> get() {
        return results;
    }

    public void setOnDataChanged(OnDataChanged<T> onDataChanged) {
        // Listeners are only appended, so registering the same one twice makes it run twice per
        // update.
        listeners.add(onDataChanged);
    }

    public void updateResults(List<T> mResults) {
        results = mResults;
        notifyListeners();
    }

    private void notifyListeners() {
        for (OnDataChanged<T> listener : listeners) {
            listener.onChanged(results);
        }
    }

    public interface OnDataChanged<T> {
        public void onChanged(List<T> newList);
    }
}
