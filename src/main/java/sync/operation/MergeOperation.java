/*
 * Operation applying a CompoundWrite of several child writes at a path, which operationForChild
 * narrows one key at a time.
 */
package sync.operation;

import core.CompoundWrite;
import core.Path;

import snapshot.ChildKey;

public class MergeOperation extends Operation {
    public final CompoundWrite children;

    public MergeOperation(OperationSource source,
                          Path path,
                          CompoundWrite children) {
        super(OperationType.Merge, source, path);
        this.children = children;
    }

    @Override
    public Operation operationForChild(ChildKey childKey) {
        // At the target, the child's share of the merge decides the result: nothing written gives
        // null, a value at the child's root becomes an OverwriteOperation, and anything else stays
        // a merge with an empty path.
        if (path.isEmpty()) {
            CompoundWrite childTree = children.childCompoundWrite(new Path(childKey));
            if (childTree.isEmpty()) {
                return null;
            } else if (childTree.getRootNode() != null) {
                return new OverwriteOperation(
                        this.source, Path.EMPTY_PATH, childTree.getRootNode());
            } else {
                return new MergeOperation(source, Path.EMPTY_PATH, childTree);
            }
        } else if (path.getFront().equals(childKey)) {
            // Still above the target and on its path, so the same children are passed down with
            // path.popFront().
            return new MergeOperation(source, path.popFront(), children);
        } else {
            // A child off the path to the target is not affected, so no operation is returned.
            return null;
        }
    }

    @Override
    public String toString() {
        return String.format(
                "Merge { path=%s, source=%s, children=%s }", path, source, children);
    }
}
