/*
 * Operation recording that a listen completed at a path; it carries only a source, which must not
 * be a user source, and a path.
 */
package sync.operation;

import core.Path;

import snapshot.ChildKey;

import utilities.Assert;

public class ListenCompleteOperation extends Operation {

    public ListenCompleteOperation(OperationSource source, Path path) {
        super(OperationType.ListenComplete, source, path);
        Assert.check(!source.isUser(),
                "Can't have a listen complete from a user source");
    }

    @Override
    public Operation operationForChild(ChildKey childKey) {
        // Every child receives the completion: at the target with an empty path, above it with the
        // front key dropped, without checking that key against childKey.
        if (path.isEmpty()) {
            return new ListenCompleteOperation(source, Path.EMPTY_PATH);
        } else {
            return new ListenCompleteOperation(source, path.popFront());
        }
    }

    @Override
    public String toString() {
        return String.format(
                "ListenComplete { path=%s, source=%s }", path, source);
    }
}
