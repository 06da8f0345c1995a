package oracle.dbtools.raptor.query;

/**
 * One named query of a query file.
 */
public class Query {
    private final String sql;

    public Query(String sql) {
        this.sql = sql;
    }

    public String getSql() {
        return sql;
    }
}
