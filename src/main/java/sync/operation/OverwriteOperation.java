/*
 * Operation replacing the node at a path with a snapshot.
 */
package sync.operation;

import core.Path;

import snapshot.ChildKey;
import snapshot.Node;

public class OverwriteOperation extends Operation {
    /**
     * The snapshot for this overwrite
     */
    public final Node snapshot;

    public OverwriteOperation(OperationSource source,
                              Path path,
                              Node snapshot) {
        super(OperationType.Overwrite, source, path);
        this.snapshot = snapshot;
    }

    @Override
    public Operation operationForChild(ChildKey childKey) {
        // At the target each child receives its own immediate child of the snapshot; above it the
        // whole snapshot is passed on with the front key dropped, without checking that key
        // against childKey.
        if (path.isEmpty()) {
            return new OverwriteOperation(source, Path.EMPTY_PATH,
                    snapshot.getImmediateChild(childKey));
        } else {
            return new OverwriteOperation(source, path.popFront(), snapshot);
        }
    }

    @Override
    public String toString() {
        return String.format(
                "Overwrite { path=%s, source=%s, snapshot=%s }", path, source,
                snapshot);
    }
}
