/*
 * Root of the linked queue hierarchy: an AbstractQueue with no members of its own.
 */
package app.queue;

import java.util.AbstractQueue;

public abstract class AbstractBaseQueue<E> extends AbstractQueue<E> {
}
