package sync.operation;

import core.Path;

import snapshot.ChildKey;

/**
 * Base type for a change applied at a path. Subclasses narrow it to one child through
 * operationForChild.
 */
public abstract class Operation {

    public enum OperationType {
        Overwrite, Merge, AckUserWrite, ListenComplete
    }

    /**
     * The {@link OperationType} for this Operation.
     */
    public final OperationType operationType;

    /**
     * The {@link OperationSource} for this Operation.
     */
    public final OperationSource source;

    /**
     * The {@link Path} for this Operation.
     */
    public final Path path;

    /**
     * Fields are assigned as given; no argument is checked here.
     */
    public Operation(OperationType operationType, OperationSource source, Path path) {
        this.operationType = operationType;
        this.source = source;
        this.path = path;
    }

    /**
     * Get the child's operation if the operation has an operation for a child.
     *
     * @param child The child to get the operation for.
     */
    public abstract Operation operationForChild(ChildKey child);
}
