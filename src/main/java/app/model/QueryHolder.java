/*
 * Abstract holder exposing a path string and its query source.
 */
package app.model;

import query.QuerySource;

public abstract class QueryHolder {
    public abstract String getPath();
    public abstract QuerySource getSource();
}
