/*
 * Describes where an operation came from: a user write or a server update, a server update
 * optionally tagged with the query parameters it belongs to.
 */
package sync.operation;

import params.QueryParams;

import utilities.Assert;

public class OperationSource {

    /**
     * Shared untagged sources with no query parameters, one for user operations and one for server
     * operations.
     */
    public static final OperationSource USER_SOURCE =
            new OperationSource(SourceType.User, null, false);

    public static final OperationSource SERVER_SOURCE =
            new OperationSource(SourceType.Server, null, false);

    /**
     * Builds a tagged server source for one query; tagging is allowed only on server sources.
     */
    public static OperationSource forServer(QueryParams queryParams) {
        return new OperationSource(SourceType.Server, queryParams, true);
    }

    public enum SourceType {
        User, Server
    }

    /**
     * The {@link SourceType} of this source
     */
    public final SourceType type;

    /**
     * If it's a server source, this is the query parameters for the query
     * that the operation is from.
     */
    public final QueryParams queryParams;

    public final boolean tagged;

    public OperationSource(SourceType type, QueryParams queryParams,
                           boolean tagged) {
        this.type = type;
        this.queryParams = queryParams;
        this.tagged = tagged;
        // Fails only for a tagged user source; untagged sources of either type pass.
        Assert.check(!tagged || isServer(), "");
    }

    public boolean isServer() {
        return type == SourceType.Server;
    }

    public boolean isUser() {
        return type == SourceType.User;
    }

    @Override
    public String toString() {
        return "OperationSource{" +
                "source=" + type +
                ", queryParams=" + queryParams +
                ", tagged=" + tagged +
                '}';
    }
}
