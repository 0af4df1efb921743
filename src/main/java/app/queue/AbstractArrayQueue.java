/*
 * Array queue base: an AbstractQueue that also declares Pollable, with no members of its own.
 */
package app.queue;

import java.util.AbstractQueue;

public abstract class AbstractArrayQueue<E> extends AbstractQueue<E> implements Pollable<E> {
}
