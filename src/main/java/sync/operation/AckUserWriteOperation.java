package sync.operation;

import core.Path;

import snapshot.ChildKey;

import utilities.Assert;
import utilities.ImmutableTree;

/**
 * Acknowledgement or revert of a user write. It is always built with USER_SOURCE.
 */
public class AckUserWriteOperation extends Operation {
    /**
     * Whether the acknowledged write is reverted.
     */
    public final boolean revert;

    /**
     * Marks the affected locations below path. A value at the root means the whole subtree is
     * affected.
     */
    public final ImmutableTree<Boolean> affectedTree;

    public AckUserWriteOperation(
            Path path, ImmutableTree<Boolean> affectedTree, boolean revert) {
        super(OperationType.AckUserWrite,
                OperationSource.USER_SOURCE, path);
        this.affectedTree = affectedTree;
        this.revert = revert;
    }

    @Override
    public Operation operationForChild(ChildKey childKey) {
        // While path is non-empty, the child must be the path's first key. The operation is
        // reissued with path.popFront() and the same tree.
        if (!path.isEmpty()) {
            Assert.check(path.getFront().equals(childKey),
                    "operationForChild called for unrelated child.");
            return new AckUserWriteOperation(path.popFront(), affectedTree, revert);
        } else if (affectedTree.value != null) {
            Assert.check(affectedTree.children.isEmpty(),
                    "affectedTree should not have overlapping affected paths.");
            // All child locations are affected as well; just return same operation.
            return this;
        } else {
            // At the target with no root value, only the child's part of the affected tree is
            // kept.
            ImmutableTree<Boolean> childTree =
                    affectedTree.subtree(new Path(childKey));
            return new AckUserWriteOperation(Path.EMPTY_PATH,
                    childTree, revert);
        }
    }

    @Override
    public String toString() {
        return String.format(
                "AckUserWrite { path=%s, revert=%s, affectedTree=%s }",
                path, revert, affectedTree);
    }
}
