/*
 * Abstract sa.i_2 subtype that adds no members of its own.
 */
package storage;

public abstract class StorageTaskBase extends sa.i_2 {
}
