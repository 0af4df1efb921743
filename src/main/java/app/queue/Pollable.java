/*
 * Single-method contract for removing and returning the head element.
 */
package app.queue;

public interface Pollable<E> {
    E poll();
}
