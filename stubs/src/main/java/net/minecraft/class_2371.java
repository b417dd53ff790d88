// Stand-in for Minecraft's DefaultedList (class_2371): a list.
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class class_2371<E> extends AbstractList<E> {
    private final List<E> list = new ArrayList<>();

    @Override public E get(int index) { return list.get(index); }

    @Override public int size() { return list.size(); }

    /**
     * Accepts null elements, which Minecraft's list rejects.
     */
    @Override public void add(int index, E element) { list.add(index, element); }

    @Override public E set(int index, E element) { return list.set(index, element); }
}
