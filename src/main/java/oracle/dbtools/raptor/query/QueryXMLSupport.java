package oracle.dbtools.raptor.query;

import java.io.InputStream;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import oracle.dbtools.common.utils.MetaResource;

/**
 * The named queries of a query file:
 * {@code <queries><query id="name"><sql><![CDATA[...]]></sql></query></queries>}.
 */
public class QueryXMLSupport {
    private final Map<String, Query> queries = new HashMap<>();

    private QueryXMLSupport() {
    }

    /**
     * Reads the file. A file that is missing or not well-formed throws IllegalStateException.
     */
    public static QueryXMLSupport getQueryXMLSupport(MetaResource resource) {
        QueryXMLSupport support = new QueryXMLSupport();
        try (InputStream in = resource.openStream()) {
            NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getElementsByTagName("query");
            for (int i = 0; i < list.getLength(); i++) {
                Element q = (Element) list.item(i);
                String sql = q.getElementsByTagName("sql").item(0).getTextContent();
                support.queries.put(q.getAttribute("id"), new Query(sql.trim()));
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the query file " + resource + ": " + e.getMessage(), e);
        }
        return support;
    }

    /**
     * The named query, or null when the file has none of that name. Every database gets the same
     * text.
     */
    public Query getQuery(String name, Connection conn) {
        return queries.get(name);
    }
}
