/*
 * Wraps an ArrayList so that each List operation runs while one ReentrantLock is held, which makes
 * single calls from different threads mutually exclusive. Every public method locks, forwards to
 * the wrapped list and unlocks. A multi-step sequence, such as checking contains before add, takes
 * the lock separately for each call, so other threads can change the list in between.
 */
package com.fennomex.tools.tools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 线程同步的ArrayList
 * @param <E>
 */
public class SynchronizedList<E>  implements List<E>
{

	/**
	 * Reentrant, so a thread that already holds it can lock again without blocking itself; each
	 * lock() must be matched by one unlock().
	 */
	private ReentrantLock lock = new ReentrantLock();
	/**
	 * Read and written only while the lock is held, except through the iterators and sublists
	 * handed out below.
	 */
	private ArrayList<E>  list = null;
	
	public SynchronizedList()
	{
		list = new ArrayList<E>();
	}
	
	/**
	 * The index-based calls and subList release in a finally block; in the other methods, if the
	 * wrapped call throws, release() is skipped and the lock stays held by this thread.
	 */
	private void acquire()
	{
		lock.lock();
	}
	
	private void release()
	{
		lock.unlock();
	}
	
	public void add(int location, E object){
		acquire();
		try {
			list.add(location,object);
		} finally {
			release();
		}
	}
	
	public boolean add(E object){
		acquire();
		boolean result = list.add(object);
		release();
		return result;
	}

	
	public boolean addAll(int location, Collection<? extends E> collection){
		acquire();
		try {
			return list.addAll(location,collection);
		} finally {
			release();
		}
	}

	
	public boolean addAll(Collection<? extends E> collection){
		acquire();
		boolean result = list.addAll(collection);
		release();
		return result;
	}

	
	public void clear(){
		acquire();
		list.clear();
		release();
	}


	public boolean contains(Object object){
		acquire();
		boolean result = list.contains(object);
		release();
		return result;
	}

	
	public boolean containsAll(Collection<?> collection){
		acquire();
		boolean result = list.containsAll(collection);
		release();
		return result;
	}

	
	/**
	 * Compares the wrapped ArrayList with the argument, so any List holding the same elements in
	 * the same order is equal.
	 */
	public boolean equals(Object object){
		acquire();
		boolean result = list.equals(object);
		release();
		return result;
	}

	
	public E get(int location){
		acquire();
		try {
			return list.get(location);
		} finally {
			release();
		}
	}

	
	public int hashCode(){
		acquire();
		int result = list.hashCode();
		release();
		return result;
	}

	
	public int indexOf(Object object){
		acquire();
		int result = list.indexOf(object);
		release();
		return result;
	}

	
	public boolean isEmpty(){
		acquire();
		boolean result = list.isEmpty();
		release();
		return result;
	}

	
	/**
	 * The iterator is backed by the wrapped list and is used after the lock is released, so
	 * iteration is not guarded. A change from another thread during iteration can make ArrayList's
	 * iterator throw ConcurrentModificationException.
	 */
	public Iterator<E> iterator(){
		acquire();
		Iterator<E> result = list.iterator();
		release();
		return result;
	}

	
	public int lastIndexOf(Object object){
		acquire();
		int result = list.lastIndexOf(object);
		release();
		return result;
	}

	
	public ListIterator<E> listIterator(){
		acquire();
		ListIterator<E> result = list.listIterator();
		release();
		return result;
	}

	
	public ListIterator<E> listIterator(int location){
		acquire();
		try {
			return list.listIterator(location);
		} finally {
			release();
		}
	}

	
	public E remove(int location){
		acquire();
		try {
			return list.remove(location);
		} finally {
			release();
		}
	}

	
	public boolean remove(Object object){
		acquire();
		 boolean result = list.remove(object);
		release();
		return result;
	}

	
	public boolean removeAll(Collection<?> collection){
		acquire();
		 boolean result = list.removeAll(collection);
		release();
		return result;
	}

	
	public boolean retainAll(Collection<?> collection){
		acquire();
		 boolean result = list.retainAll(collection);
		release();
		return result;
	}

	
	public E set(int location, E object){
		acquire();
		try {
			return list.set(location,object);
		} finally {
			release();
		}
	}

	
	public int size(){
		acquire();
		 int result = list.size();
		release();
		return result;
	}

	
	/**
	 * The returned sublist is a view into the wrapped list, and reads or writes through it happen
	 * outside the lock.
	 */
	public List<E> subList(int start, int end){
		acquire();
		try {
			return list.subList(start,end);
		} finally {
			release();
		}
	}

	
	public Object[] toArray(){
		acquire();
		 Object result[] = list.toArray();
		release();
		return result;
	}

	
	/**
	 * Follows ArrayList's rule: the given array is filled and returned when it is large enough;
	 * otherwise a new array of its runtime type is allocated.
	 */
	public <T> T[] toArray(T[] array){
		acquire();
		Object result[] = list.toArray(array);
		release();
		return (T[]) result;
	}


}
